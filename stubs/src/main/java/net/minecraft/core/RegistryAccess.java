// Stand-in for Minecraft's RegistryAccess: looks registries up by their key.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    interface Frozen extends RegistryAccess {}

    /**
     * Stand-in: the registries every server shares. Built-in ones come from BuiltInRegistries; any other key
     * (biomes, structures, dimensions...) gets an empty MappedRegistry on first use, filled by whoever registers into it.
     */
    Frozen BUILTIN = new Frozen() {
        private final Map<ResourceKey<?>, Registry<?>> registries = new ConcurrentHashMap<>(Map.of(BuiltInRegistries.ITEM.key(), BuiltInRegistries.ITEM));

        @SuppressWarnings({"unchecked", "rawtypes"})
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.of((Registry<E>) registries.computeIfAbsent(key, k -> new MappedRegistry((ResourceKey) k)));
        }
    };
}
