// Stand-in only (no host counterpart): the default world every Level generates lazily by position.
package net.minecraft.world.level;

import java.util.Arrays;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Build height y in [-64, 320). Every column: bedrock at y=-64, stone up to y=60, dirt 61-62, grass at 63, air above
 * (open sky). Bounds below are inclusive. A water lake (surface 63, 4 deep: y 60-63) over x 20..36, z 0..16; a lava
 * pool (surface 63, 4 deep: y 60-63) over x -36..-20, z 0..16; a closed, sky-less cave room of air y 30..36 over
 * x 0..16, z -36..-20. Biomes: minecraft:plains, minecraft:river over the lake, minecraft:lush_caves inside the cave
 * room (tag minecraft:is_overworld; the river also minecraft:is_river); every nether position is
 * minecraft:nether_wastes (minecraft:is_nether), every end position minecraft:the_end (minecraft:is_end).
 * One structure, minecraft:village_plains, in the overworld over x 60..90, y 60..80, z 60..90.
 */
public final class DefaultTerrain {
    private DefaultTerrain() {}

    public static final int MIN_Y = -64, HEIGHT = 384, SURFACE_Y = 63;
    public static final int LAKE_MIN_X = 20, LAKE_MAX_X = 36, LAKE_MIN_Z = 0, LAKE_MAX_Z = 16, LAKE_DEPTH = 4;
    public static final int LAVA_MIN_X = -36, LAVA_MAX_X = -20, LAVA_MIN_Z = 0, LAVA_MAX_Z = 16, LAVA_DEPTH = 4;
    public static final int CAVE_MIN_X = 0, CAVE_MAX_X = 16, CAVE_MIN_Z = -36, CAVE_MAX_Z = -20, CAVE_MIN_Y = 30, CAVE_MAX_Y = 36;
    public static final ResourceLocation STRUCTURE_ID = ResourceLocation.withDefaultNamespace("village_plains");
    public static final int STRUCTURE_MIN_X = 60, STRUCTURE_MAX_X = 90, STRUCTURE_MIN_Y = 60, STRUCTURE_MAX_Y = 80,
            STRUCTURE_MIN_Z = 60, STRUCTURE_MAX_Z = 90;
    /** The structure, registered under STRUCTURE_ID in Registries.STRUCTURE, placed over the bounds above. */
    public static final StructureStart STRUCTURE_START = new StructureStart(
            Registry.register(RegistryAccess.BUILTIN.<Structure>registryOrThrow(Registries.STRUCTURE), STRUCTURE_ID, new Structure()),
            new BoundingBox(STRUCTURE_MIN_X, STRUCTURE_MIN_Y, STRUCTURE_MIN_Z, STRUCTURE_MAX_X, STRUCTURE_MAX_Y, STRUCTURE_MAX_Z));

    public static final Holder.Reference<Biome> PLAINS = biome("plains", "is_overworld"), RIVER = biome("river", "is_overworld", "is_river"),
            LUSH_CAVES = biome("lush_caves", "is_overworld"), NETHER_WASTES = biome("nether_wastes", "is_nether"),
            THE_END = biome("the_end", "is_end");

    private static Holder.Reference<Biome> biome(String id, String... tags) {
        Holder.Reference<Biome> h = Registry.registerForHolder(RegistryAccess.BUILTIN.registryOrThrow(Registries.BIOME),
                ResourceLocation.withDefaultNamespace(id), new Biome());
        h.bindTags(Arrays.stream(tags).map(t -> TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(t))).toList());
        return h;
    }

    private static boolean in(int v, int min, int max) { return v >= min && v <= max; }
    private static boolean lake(int x, int z) { return in(x, LAKE_MIN_X, LAKE_MAX_X) && in(z, LAKE_MIN_Z, LAKE_MAX_Z); }
    private static boolean cave(int x, int y, int z) { return in(x, CAVE_MIN_X, CAVE_MAX_X) && in(z, CAVE_MIN_Z, CAVE_MAX_Z) && in(y, CAVE_MIN_Y, CAVE_MAX_Y); }

    public static BlockState blockAt(int x, int y, int z) {
        if (y < MIN_Y || y > SURFACE_Y) return Blocks.AIR.defaultBlockState();
        if (y == MIN_Y) return Blocks.BEDROCK.defaultBlockState();
        if (lake(x, z) && y > SURFACE_Y - LAKE_DEPTH) return Blocks.WATER.defaultBlockState();
        if (in(x, LAVA_MIN_X, LAVA_MAX_X) && in(z, LAVA_MIN_Z, LAVA_MAX_Z) && y > SURFACE_Y - LAVA_DEPTH) return Blocks.LAVA.defaultBlockState();
        if (cave(x, y, z)) return Blocks.AIR.defaultBlockState();
        return (y <= 60 ? Blocks.STONE : y < SURFACE_Y ? Blocks.DIRT : Blocks.GRASS_BLOCK).defaultBlockState();
    }

    public static Holder<Biome> biomeAt(ResourceKey<Level> dimension, int x, int y, int z) {
        if (dimension == Level.NETHER) return NETHER_WASTES;
        if (dimension == Level.END) return THE_END;
        return cave(x, y, z) ? LUSH_CAVES : lake(x, z) ? RIVER : PLAINS;
    }

    public static List<StructureStart> structureStarts(ResourceKey<Level> dimension) {
        return dimension == Level.OVERWORLD ? List.of(STRUCTURE_START) : List.of();
    }

    public static ResourceLocation structureAt(ResourceKey<Level> dimension, int x, int y, int z) {
        return dimension == Level.OVERWORLD && in(x, STRUCTURE_MIN_X, STRUCTURE_MAX_X) && in(y, STRUCTURE_MIN_Y, STRUCTURE_MAX_Y)
                && in(z, STRUCTURE_MIN_Z, STRUCTURE_MAX_Z) ? STRUCTURE_ID : null;
    }
}
