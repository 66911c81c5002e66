// Stand-in for Minecraft's Biome: identity only; ids and tags live on its registry holder (see DefaultTerrain).
package net.minecraft.world.level.biome;

public class Biome {}
