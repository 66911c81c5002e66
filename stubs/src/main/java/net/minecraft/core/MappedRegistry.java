// Stand-in for Minecraft's MappedRegistry: a writable registry kept in insertion order.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<T, Holder.Reference<T>> byValue = Collections.synchronizedMap(new IdentityHashMap<>());

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /** Registering the same value under the same id again returns the existing holder. */
    public Holder.Reference<T> register(ResourceKey<T> k, T value) {
        synchronized (byId) {
            Holder.Reference<T> old = byId.get(k.location());
            if (old != null) {
                // Registering the same value under an id it already holds returns the existing
                // holder in this stub, while Minecraft throws for any duplicate key; this stub
                // also has no frozen state, so registering never fails because the registry was
                // frozen.
                if (old.value() == value) return old;
                throw new IllegalStateException("Adding duplicate key '" + k + "' to registry");
            }
            if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
            Holder.Reference<T> h = new Holder.Reference<>(k, value);
            byId.put(k.location(), h);
            byValue.put(value, h);
            return h;
        }
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }
    public ResourceLocation getKey(T value) { Holder.Reference<T> h = byValue.get(value); return h == null ? null : h.key().location(); }
    public T get(ResourceLocation id) { Holder.Reference<T> h = id == null ? null : byId.get(id); return h == null ? null : h.value(); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public Set<ResourceLocation> keySet() { synchronized (byId) { return Set.copyOf(byId.keySet()); } }
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) { return Optional.ofNullable(byId.get(k.location())); }
    public Stream<T> stream() { synchronized (byId) { return byId.values().stream().map(Holder::value).toList().stream(); } }
    public Iterator<T> iterator() { return stream().iterator(); }
    public String toString() { return "Registry[" + key.location() + "]"; }
}
