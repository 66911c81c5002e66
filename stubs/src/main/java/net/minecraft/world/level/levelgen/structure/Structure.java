// Stand-in for Minecraft's Structure: a kind of structure, registered under its id in Registries.STRUCTURE.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
