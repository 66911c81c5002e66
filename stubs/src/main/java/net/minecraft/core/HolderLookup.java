// Stand-in for Minecraft's HolderLookup: only its Provider type is used (RegistryAccess is one).
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
