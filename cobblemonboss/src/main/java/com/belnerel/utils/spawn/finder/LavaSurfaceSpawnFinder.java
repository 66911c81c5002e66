/*
 * Chooses a spawn point submerged in lava near a center position, using the same shape as the
 * water finder: random columns first, then a ring scan. Each column's highest lava surface is
 * found, and the spawn point is the block two below it, which must also be lava. Candidates are
 * split into ideal and relaxed pools and scored, and ideal results take priority. Unlike the water
 * finder, the radius is clamped to 4..24 and the ring scan probes only every other cell.
 */
package com.belnerel.utils.spawn.finder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;

/**
 * Finds a spawn position two blocks below a lava surface that has two blocks of air above it.
 */
public class LavaSurfaceSpawnFinder {
    /**
     * Random columns sampled before falling back to the ring scan.
     */
    private static final int MAX_SEARCH_ATTEMPTS = 56;
    /**
     * Upper bound applied to the caller's radius.
     */
    private static final int SEARCH_RADIUS = 24;
    /**
     * Spawn point offset below the lava surface.
     */
    private static final int SPAWN_DEPTH_BELOW_SURFACE = 2;

    /**
     * Returns the spawn block two below the surface, or null when both phases fail.
     */
    public static BlockPos findLavaSurfacePosition(Level level, BlockPos centerPos, int searchRadius) {
        // Clamps the radius to 4..24; e.g. 40 becomes 24 and 2 becomes 4.
        int actualRadius = Math.max(4, Math.min(searchRadius, SEARCH_RADIUS));
        BlockPos bestIdeal = null;
        BlockPos bestRelaxed = null;
        int bestIdealScore = Integer.MIN_VALUE;
        int bestRelaxedScore = Integer.MIN_VALUE;

        for (int attempt = 0; attempt < MAX_SEARCH_ATTEMPTS; attempt++) {
            // nextInt(2r+1) - r gives an offset in [-r, r].
            int x = centerPos.getX() + level.random.nextInt(actualRadius * 2 + 1) - actualRadius;
            int z = centerPos.getZ() + level.random.nextInt(actualRadius * 2 + 1) - actualRadius;
            BlockPos surfacePos = findLavaSurfaceAtXZ(level, x, z);
            if (surfacePos == null) continue;

            BlockPos spawnPos = getSpawnPosBelowSurface(level, surfacePos);
            if (spawnPos == null) continue;

            // A column that passes the ideal check is never scored for the relaxed pool, and ties
            // keep the earlier candidate.
            if (isIdealLavaSurfacePosition(level, surfacePos, spawnPos)) {
                int score = scoreLavaSurfacePosition(level, surfacePos, spawnPos);
                if (score > bestIdealScore) {
                    bestIdealScore = score;
                    bestIdeal = spawnPos;
                }
            } else if (isRelaxedLavaSurfacePosition(level, surfacePos, spawnPos)) {
                int score = scoreLavaSurfacePosition(level, surfacePos, spawnPos);
                if (score > bestRelaxedScore) {
                    bestRelaxedScore = score;
                    bestRelaxed = spawnPos;
                }
            }
        }

        if (bestIdeal != null) return bestIdeal;
        if (bestRelaxed != null) return bestRelaxed;
        return systematicLavaSurfaceSearch(level, centerPos, actualRadius);
    }

    private static BlockPos systematicLavaSurfaceSearch(Level level, BlockPos centerPos, int searchRadius) {
        BlockPos bestIdeal = null;
        BlockPos bestRelaxed = null;
        int bestIdealScore = Integer.MIN_VALUE;
        int bestRelaxedScore = Integer.MIN_VALUE;

        // Odd radii only, stepping by 2; with radius 24 the last ring is 23, and r = 1 probes just
        // the 4 diagonal cells.
        for (int radius = 1; radius <= searchRadius; radius += 2) {
            for (int dx = -radius; dx <= radius; dx += 2) {
                for (int dz = -radius; dz <= radius; dz += 2) {
                    // Drops interior cells so each ring contributes only its border.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                    BlockPos surfacePos = findLavaSurfaceAtXZ(level, centerPos.getX() + dx, centerPos.getZ() + dz);
                    if (surfacePos == null) continue;
                    BlockPos spawnPos = getSpawnPosBelowSurface(level, surfacePos);
                    if (spawnPos == null) continue;

                    if (isIdealLavaSurfacePosition(level, surfacePos, spawnPos)) {
                        int score = scoreLavaSurfacePosition(level, surfacePos, spawnPos);
                        if (score > bestIdealScore) {
                            bestIdealScore = score;
                            bestIdeal = spawnPos;
                        }
                    } else if (isRelaxedLavaSurfacePosition(level, surfacePos, spawnPos)) {
                        int score = scoreLavaSurfacePosition(level, surfacePos, spawnPos);
                        if (score > bestRelaxedScore) {
                            bestRelaxedScore = score;
                            bestRelaxed = spawnPos;
                        }
                    }
                }
            }
        }
        return bestIdeal != null ? bestIdeal : bestRelaxed;
    }

    private static BlockPos findLavaSurfaceAtXZ(Level level, int x, int z) {
        // Top-down scan that returns the highest lava block without lava above; a solid cap also
        // qualifies and then fails the air checks.
        for (int y = level.getMaxBuildHeight() - 2; y > level.getMinBuildHeight() + 1; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (isLava(level, pos) && !isLava(level, pos.above())) {
                return pos;
            }
        }
        return null;
    }

    private static BlockPos getSpawnPosBelowSurface(Level level, BlockPos surfacePos) {
        BlockPos spawnPos = surfacePos.below(SPAWN_DEPTH_BELOW_SURFACE);
        // Rejects columns whose lava does not reach two blocks below the surface.
        return isLava(level, spawnPos) ? spawnPos : null;
    }

    private static boolean isIdealLavaSurfacePosition(Level level, BlockPos surfacePos, BlockPos spawnPos) {
        if (!isLava(level, surfacePos) || !isLava(level, spawnPos)) return false;
        if (!isSpawnAir(level, surfacePos.above()) || !isSpawnAir(level, surfacePos.above(2))) return false;
        // Ideal additionally requires lava between the surface and the spawn point.
        if (!isLava(level, spawnPos.above())) return false;

        int depth = calculateLavaDepthFromSurface(level, surfacePos);
        int neighbors = countSurfaceLavaNeighbors(level, surfacePos, 1);
        // Ideal needs depth of at least 4 and at least 3 of the 8 surface neighbours to be lava.
        return depth >= 4 && neighbors >= 3;
    }

    private static boolean isRelaxedLavaSurfacePosition(Level level, BlockPos surfacePos, BlockPos spawnPos) {
        if (!isLava(level, surfacePos) || !isLava(level, spawnPos)) return false;
        if (!isSpawnAir(level, surfacePos.above()) || !isSpawnAir(level, surfacePos.above(2))) return false;

        int depth = calculateLavaDepthFromSurface(level, surfacePos);
        int neighbors = countSurfaceLavaNeighbors(level, surfacePos, 1);
        // Relaxed needs depth 3, the surface down to the spawn point, and one lava neighbour.
        return depth >= 3 && neighbors >= 1;
    }

    private static int calculateLavaDepthFromSurface(Level level, BlockPos surfacePos) {
        int depth = 0;
        BlockPos.MutableBlockPos pos = surfacePos.mutable();
        // Counts contiguous lava downward from the surface, the surface included, and stops at the
        // build floor.
        while (pos.getY() > level.getMinBuildHeight() && isLava(level, pos)) {
            depth++;
            pos.move(0, -1, 0);
        }
        return depth;
    }

    private static int countSurfaceLavaNeighbors(Level level, BlockPos surfacePos, int radius) {
        int lavaCount = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // The center is skipped: at most 8 at radius 1 and 24 at radius 2.
                if (x == 0 && z == 0) continue;
                if (isLava(level, surfacePos.offset(x, 0, z))) lavaCount++;
            }
        }
        return lavaCount;
    }

    private static int countOpenAirNeighbors(Level level, BlockPos surfacePos, int radius) {
        int open = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // Checks one layer above the surface, center included, giving at most 25 at radius
                // 2.
                if (isSpawnAir(level, surfacePos.offset(x, 1, z))) open++;
            }
        }
        return open;
    }

    private static int scoreLavaSurfacePosition(Level level, BlockPos surfacePos, BlockPos spawnPos) {
        // Depth is capped at 6; e.g. depth 5, 20 lava neighbours, 25 open cells and lava above the
        // spawn give 50 + 80 + 25 + 12 = 167.
        int depth = Math.min(calculateLavaDepthFromSurface(level, surfacePos), 6);
        int surfaceNeighbors = countSurfaceLavaNeighbors(level, surfacePos, 2);
        int openAir = countOpenAirNeighbors(level, surfacePos, 2);
        int score = depth * 10 + surfaceNeighbors * 4 + openAir;
        if (isLava(level, spawnPos.above())) score += 12;
        return score;
    }

    private static boolean isLava(Level level, BlockPos pos) {
        // isSame treats flowing lava as lava too.
        return level.getFluidState(pos).getType().isSame(Fluids.LAVA);
    }

    private static boolean isSpawnAir(Level level, BlockPos pos) {
        return level.isEmptyBlock(pos);
    }
}
