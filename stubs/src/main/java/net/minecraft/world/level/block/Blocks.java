// Stand-in for Minecraft's Blocks: the blocks the terrain and the spawn finders use.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Defines each block only by solid, collision and fluid, so cactus and campfires get full-cube
 * collision, though Minecraft gives them smaller shapes.
 */
public class Blocks {
    private static Block solid(String id) { return new Block("minecraft:" + id, true, true, null); }
    private static Block open(String id) { return new Block("minecraft:" + id, false, false, null); }
    private static Block fluid(String id, Fluid f) { return new Block("minecraft:" + id, false, false, f); }

    public static final Block AIR = open("air");
    public static final Block STONE = solid("stone"), GRASS_BLOCK = solid("grass_block"), DIRT = solid("dirt"),
            BEDROCK = solid("bedrock"), CALCITE = solid("calcite"), CLAY = solid("clay"), DRIPSTONE_BLOCK = solid("dripstone_block"),
            MAGMA_BLOCK = solid("magma_block"), MOSS_BLOCK = solid("moss_block"), ROOTED_DIRT = solid("rooted_dirt"),
            CACTUS = solid("cactus"), CAMPFIRE = solid("campfire"), SOUL_CAMPFIRE = solid("soul_campfire");
    public static final Block WATER = fluid("water", Fluids.WATER), LAVA = fluid("lava", Fluids.LAVA);
    public static final Block FIRE = open("fire"), SOUL_FIRE = open("soul_fire"), CAVE_VINES = open("cave_vines"),
            CAVE_VINES_PLANT = open("cave_vines_plant"), GLOW_LICHEN = open("glow_lichen"), SMALL_DRIPLEAF = open("small_dripleaf");
    public static final Block BIG_DRIPLEAF = new Block("minecraft:big_dripleaf", false, true, null),
            POINTED_DRIPSTONE = new Block("minecraft:pointed_dripstone", false, true, null);
}
