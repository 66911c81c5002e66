// Stand-in for NeoForge's ModConfigSpec: typed config values with defaults, filled from a loaded config file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import org.apache.commons.lang3.tuple.Pair;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = List.copyOf(values); }

    /** Stand-in only: takes each value from the config; a missing, mistyped or out-of-range entry leaves the default. */
    public void acceptConfig(UnmodifiableConfig config) {
        values.forEach(v -> v.load(config.get(v.path)));
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();

        /**
         * The comment text is dropped here, unlike NeoForge, which keeps it for the written config
         * file.
         */
        public Builder comment(String... comment) { return this; }
        /**
         * The translation key is ignored here, unlike NeoForge, which attaches it to the next
         * value.
         */
        public Builder translation(String key) { return this; }

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            return this;
        }

        public Builder pop() {
            currentPath.removeLast();
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(path(path), defaultValue, o -> defaultValue.getClass().isInstance(o) ? (T) o : null));
        }

        public BooleanValue define(String path, boolean defaultValue) { return add(new BooleanValue(path(path), defaultValue)); }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), defaultValue, o -> integral(o, min, max) ? ((Number) o).intValue() : null));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(path(path), defaultValue, o -> integral(o, min, max) ? ((Number) o).longValue() : null));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(path), defaultValue,
                    o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return list(path, defaultValue, elementValidator, false);
        }

        /**
         * newElement is ignored here, unlike NeoForge, which keeps it to create new list entries.
         */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Supplier<T> newElement, Predicate<Object> elementValidator) {
            return list(path, defaultValue, elementValidator, false);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return list(path, defaultValue, elementValidator, true);
        }

        /**
         * As above, newElement is ignored.
         */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Supplier<T> newElement, Predicate<Object> elementValidator) {
            return list(path, defaultValue, elementValidator, true);
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T holder = consumer.apply(this);
            return Pair.of(holder, build());
        }

        /** A list is taken only when every element is valid (and, unless allowed, when it is not empty). */
        @SuppressWarnings("unchecked")
        private <T> ConfigValue<List<? extends T>> list(String path, List<? extends T> defaultValue, Predicate<Object> valid, boolean allowEmpty) {
            return add(new ConfigValue<>(path(path), defaultValue,
                    o -> o instanceof List<?> l && (allowEmpty || !l.isEmpty()) && l.stream().allMatch(valid) ? (List<? extends T>) List.copyOf(l) : null));
        }

        private static boolean integral(Object o, long min, long max) {
            return (o instanceof Integer || o instanceof Long) && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max;
        }

        private List<String> path(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(Arrays.asList(path.split("\\.")));
            return full;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Function<Object, T> reader;
        /**
         * Null until loaded, so get() gives the default even before any config is read, whereas
         * NeoForge throws when a value is read before its config is loaded.
         */
        private T value;

        ConfigValue(List<String> path, T defaultValue, Function<Object, T> reader) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.reader = reader;
        }

        /** The loaded value, or the default when none was loaded. */
        public T get() { return value != null ? value : defaultValue; }

        void load(Object raw) { value = raw == null ? null : reader.apply(raw); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) { super(path, defaultValue, o -> o instanceof Boolean b ? b : null); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, Function<Object, Integer> reader) { super(path, defaultValue, reader); }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, long defaultValue, Function<Object, Long> reader) { super(path, defaultValue, reader); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, Function<Object, Double> reader) { super(path, defaultValue, reader); }
    }
}
