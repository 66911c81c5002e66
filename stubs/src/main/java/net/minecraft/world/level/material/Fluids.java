// Stand-in for Minecraft's Fluids.
package net.minecraft.world.level.material;

/**
 * No flowing kinds, unlike Minecraft.
 */
public class Fluids {
    public static final Fluid EMPTY = new Fluid("minecraft:empty");
    public static final Fluid WATER = new Fluid("minecraft:water");
    public static final Fluid LAVA = new Fluid("minecraft:lava");
}
