/*
 * Chooses a boss spawn position by dispatching on the definition's location type to a
 * per-environment finder. Each finder gets up to four tries: the first at the given center, the
 * rest at randomly shifted centers that lie progressively farther out. The water-surface,
 * underwater and lava finders also get a radius derived from the clamped search radius. The land,
 * sky and cave finders are called without it. The first non-null result wins, and null means every
 * try failed.
 */
package com.belnerel.utils.spawn;

import com.belnerel.data.PokemonBossDefinition;
import com.belnerel.utils.spawn.finder.CaveSpawnFinder;
import com.belnerel.utils.spawn.finder.ImprovedWaterSpawnFinder;
import com.belnerel.utils.spawn.finder.LandSpawnFinder;
import com.belnerel.utils.spawn.finder.LavaSurfaceSpawnFinder;
import com.belnerel.utils.spawn.finder.SkySpawnFinder;
import com.belnerel.utils.spawn.finder.UnderwaterSpawnFinder;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class SpawnLocationFinder {
    public static BlockPos findSpawnPosition(ServerLevel level, BlockPos centerPos, PokemonBossDefinition.SpawnLocation locationType, int searchRadius, Random random) {
        // searchRadius is clamped to 6..64 before any radius is derived from it.
        int baseRadius = clampRadius(searchRadius);
        return switch (locationType) {
            case land -> tryLand(level, centerPos, random);
            case water_surface -> tryWaterSurface(level, centerPos, baseRadius, random);
            case underwater -> tryUnderwater(level, centerPos, baseRadius, random);
            case sky -> trySky(level, centerPos, random);
            case cave -> tryCave(level, centerPos, random);
            case lava -> tryLava(level, centerPos, baseRadius, random);
            // Any other constant falls back to the land search.
            default -> tryLand(level, centerPos, random);
        };
    }

    /**
     * Offsets grow 0, 4, 8, 12. Each shift applies independently on x and z, so the last center
     * can sit up to 12 blocks off along each axis.
     */
    private static BlockPos tryLand(ServerLevel level, BlockPos centerPos, Random random) {
        BlockPos pos = LandSpawnFinder.findLandSpawnPosition(level, centerPos);
        if (pos != null) return pos;
        pos = LandSpawnFinder.findLandSpawnPosition(level, offsetCenter(centerPos, 4, random));
        if (pos != null) return pos;
        pos = LandSpawnFinder.findLandSpawnPosition(level, offsetCenter(centerPos, 8, random));
        if (pos != null) return pos;
        return LandSpawnFinder.findLandSpawnPosition(level, offsetCenter(centerPos, 12, random));
    }

    private static BlockPos tryWaterSurface(ServerLevel level, BlockPos centerPos, int baseRadius, Random random) {
        // Example: baseRadius 20 gives radii 20, 28, 10, 34, and baseRadius 6 gives 6, 14, 6, 20.
        // The third try searches a narrower area around a farther center.
        int r1 = Math.max(6, baseRadius);
        int r2 = Math.max(8, baseRadius + 8);
        int r3 = Math.max(6, baseRadius / 2);
        int r4 = Math.max(10, baseRadius + 14);

        BlockPos pos = ImprovedWaterSpawnFinder.findWaterSurfacePosition(level, centerPos, r1);
        if (pos != null) return pos;
        pos = ImprovedWaterSpawnFinder.findWaterSurfacePosition(level, offsetCenter(centerPos, 5, random), r2);
        if (pos != null) return pos;
        pos = ImprovedWaterSpawnFinder.findWaterSurfacePosition(level, offsetCenter(centerPos, 9, random), r3);
        if (pos != null) return pos;
        return ImprovedWaterSpawnFinder.findWaterSurfacePosition(level, offsetCenter(centerPos, 14, random), r4);
    }

    private static BlockPos tryUnderwater(ServerLevel level, BlockPos centerPos, int baseRadius, Random random) {
        int r1 = Math.max(6, baseRadius);
        // The floors here are higher than for the water surface: baseRadius 6 gives 6, 14, 8, 20.
        int r2 = Math.max(10, baseRadius + 8);
        int r3 = Math.max(8, baseRadius / 2);
        int r4 = Math.max(12, baseRadius + 14);

        BlockPos pos = UnderwaterSpawnFinder.findUnderwaterPosition(level, centerPos, r1);
        if (pos != null) return pos;
        pos = UnderwaterSpawnFinder.findUnderwaterPosition(level, offsetCenter(centerPos, 5, random), r2);
        if (pos != null) return pos;
        pos = UnderwaterSpawnFinder.findUnderwaterPosition(level, offsetCenter(centerPos, 9, random), r3);
        if (pos != null) return pos;
        return UnderwaterSpawnFinder.findUnderwaterPosition(level, offsetCenter(centerPos, 14, random), r4);
    }

    /**
     * This uses the same 0, 4, 8, 12 offset sequence as the land search.
     */
    private static BlockPos trySky(ServerLevel level, BlockPos centerPos, Random random) {
        BlockPos pos = SkySpawnFinder.findSkySpawnPosition(level, centerPos);
        if (pos != null) return pos;
        pos = SkySpawnFinder.findSkySpawnPosition(level, offsetCenter(centerPos, 4, random));
        if (pos != null) return pos;
        pos = SkySpawnFinder.findSkySpawnPosition(level, offsetCenter(centerPos, 8, random));
        if (pos != null) return pos;
        return SkySpawnFinder.findSkySpawnPosition(level, offsetCenter(centerPos, 12, random));
    }

    /**
     * Cave tries shift by 5, 9 and 14 blocks, like the radius-based searches, but without passing
     * a radius.
     */
    private static BlockPos tryCave(ServerLevel level, BlockPos centerPos, Random random) {
        BlockPos pos = CaveSpawnFinder.findCaveSpawnPosition(level, centerPos);
        if (pos != null) return pos;
        pos = CaveSpawnFinder.findCaveSpawnPosition(level, offsetCenter(centerPos, 5, random));
        if (pos != null) return pos;
        pos = CaveSpawnFinder.findCaveSpawnPosition(level, offsetCenter(centerPos, 9, random));
        if (pos != null) return pos;
        return CaveSpawnFinder.findCaveSpawnPosition(level, offsetCenter(centerPos, 14, random));
    }

    private static BlockPos tryLava(ServerLevel level, BlockPos centerPos, int baseRadius, Random random) {
        // These are the same radius formulas as the water-surface search; baseRadius 64 gives 64,
        // 72, 32, 78.
        int r1 = Math.max(6, baseRadius);
        int r2 = Math.max(8, baseRadius + 8);
        int r3 = Math.max(6, baseRadius / 2);
        int r4 = Math.max(10, baseRadius + 14);

        BlockPos pos = LavaSurfaceSpawnFinder.findLavaSurfacePosition(level, centerPos, r1);
        if (pos != null) return pos;
        pos = LavaSurfaceSpawnFinder.findLavaSurfacePosition(level, offsetCenter(centerPos, 5, random), r2);
        if (pos != null) return pos;
        pos = LavaSurfaceSpawnFinder.findLavaSurfacePosition(level, offsetCenter(centerPos, 9, random), r3);
        if (pos != null) return pos;
        return LavaSurfaceSpawnFinder.findLavaSurfacePosition(level, offsetCenter(centerPos, 14, random), r4);
    }

    private static BlockPos offsetCenter(BlockPos centerPos, int maxOffset, Random random) {
        // Without this guard, a negative offset would make nextInt receive a non-positive bound
        // and throw.
        if (maxOffset <= 0) return centerPos;
        // nextInt(2n + 1) - n is uniform over -n..n; for n = 4 that is 0..8 minus 4, giving -4..4.
        // Y is never shifted.
        int dx = random.nextInt(maxOffset * 2 + 1) - maxOffset;
        int dz = random.nextInt(maxOffset * 2 + 1) - maxOffset;
        return centerPos.offset(dx, 0, dz);
    }

    private static int clampRadius(int radius) {
        // Example: 3 becomes 6, 30 stays 30, and 100 becomes 64.
        if (radius < 6) {
            return 6;
        }
        return Math.min(radius, 64);
    }
}
