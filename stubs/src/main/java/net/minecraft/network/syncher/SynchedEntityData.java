// Stand-in for Minecraft's SynchedEntityData: an entity's typed data slots (kept locally; nothing is sent).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Object holder;
    private final Map<Integer, Object> values;
    private boolean dirty;

    private SynchedEntityData(Object holder, Map<Integer, Object> values) { this.holder = holder; this.values = values; }

    /** Ids are unique across all classes here (the host numbers them per class hierarchy). */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        return serializer.createAccessor(NEXT_ID.getAndIncrement());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Data value id " + key.id() + " is not defined for " + holder.getClass().getName());
        return (T) values.get(key.id());
    }

    public <T> void set(EntityDataAccessor<T> key, T value) { set(key, value, false); }
    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Data value id " + key.id() + " is not defined for " + holder.getClass().getName());
        // Unlike Minecraft, a change here does not notify the holder entity, and dirty is never
        // cleared because this stub has no packDirty.
        if (force || !java.util.Objects.equals(values.get(key.id()), value)) { values.put(key.id(), value); dirty = true; }
    }
    public boolean isDirty() { return dirty; }

    public static class Builder {
        private final Object holder;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Object holder) { this.holder = holder; }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
            values.put(key.id(), value);
            return this;
        }
        public SynchedEntityData build() { return new SynchedEntityData(holder, values); }
    }
}
