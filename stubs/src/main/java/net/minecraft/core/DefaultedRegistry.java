// Stand-in for Minecraft's DefaultedRegistry: unknown ids resolve to a default value.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface DefaultedRegistry<T> extends Registry<T> {
    ResourceLocation getDefaultKey();
}
