/*
 * Picks an underwater spawn point near a center position by sampling random columns and, failing
 * that, scanning square rings outward. Each column is reduced to its highest water surface. The
 * spawn point is the block two below that surface, and it must also be water. Candidates are
 * graded as ideal or relaxed and then scored. The best ideal result wins over any relaxed one,
 * whatever their scores. All methods are static and stateless, and they read the level only
 * through fluid and empty-block queries.
 */
package com.belnerel.utils.spawn.finder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;

/**
 * Finds a spawn position two blocks below a water surface that has two blocks of air above it.
 */
public class ImprovedWaterSpawnFinder {
    /**
     * Number of random columns drawn before falling back to the exhaustive ring scan.
     */
    private static final int MAX_SEARCH_ATTEMPTS = 80;
    private static final int SPAWN_DEPTH_BELOW_SURFACE = 2;

    /**
     * Returns the spawn block below the surface, not the surface itself, and returns null only
     * when the ring scan also finds nothing; radii below 4 are raised to 4 but larger ones are not
     * capped.
     */
    public static BlockPos findWaterSurfacePosition(Level level, BlockPos centerPos, int searchRadius) {
        int actualRadius = Math.max(4, searchRadius);
        BlockPos bestIdeal = null;
        BlockPos bestRelaxed = null;
        int bestIdealScore = Integer.MIN_VALUE;
        int bestRelaxedScore = Integer.MIN_VALUE;

        for (int attempt = 0; attempt < MAX_SEARCH_ATTEMPTS; attempt++) {
            // nextInt(2r+1) - r yields an offset in [-r, r]; with r = 4 that is -4..4, a 9x9
            // square around the center.
            int x = centerPos.getX() + level.random.nextInt(actualRadius * 2 + 1) - actualRadius;
            int z = centerPos.getZ() + level.random.nextInt(actualRadius * 2 + 1) - actualRadius;
            BlockPos surfacePos = findWaterSurfaceAtXZ(level, x, z);
            if (surfacePos == null) continue;

            BlockPos spawnPos = getSpawnPosBelowSurface(level, surfacePos);
            if (spawnPos == null) continue;

            // Ideal is tested first, so a column that passes it never competes in the relaxed
            // pool; strict > keeps the earliest of equal scores.
            if (isIdealWaterSurfacePosition(level, surfacePos, spawnPos)) {
                int score = scoreWaterSurfacePosition(level, surfacePos, spawnPos);
                if (score > bestIdealScore) {
                    bestIdealScore = score;
                    bestIdeal = spawnPos;
                }
            } else if (isRelaxedWaterSurfacePosition(level, surfacePos, spawnPos)) {
                int score = scoreWaterSurfacePosition(level, surfacePos, spawnPos);
                if (score > bestRelaxedScore) {
                    bestRelaxedScore = score;
                    bestRelaxed = spawnPos;
                }
            }
        }

        if (bestIdeal != null) return bestIdeal;
        if (bestRelaxed != null) return bestRelaxed;
        return systematicWaterSurfaceSearch(level, centerPos, actualRadius);
    }

    private static BlockPos systematicWaterSurfaceSearch(Level level, BlockPos centerPos, int searchRadius) {
        BlockPos bestIdeal = null;
        BlockPos bestRelaxed = null;
        int bestIdealScore = Integer.MIN_VALUE;
        int bestRelaxedScore = Integer.MIN_VALUE;

        // The ring scan visits radius 1 upward, so the center column itself is never examined
        // here.
        for (int radius = 1; radius <= searchRadius; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Keeps only cells on the ring's border, so ring r covers 8r columns, e.g. the
                    // 8 neighbours at r = 1.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                    BlockPos surfacePos = findWaterSurfaceAtXZ(level, centerPos.getX() + dx, centerPos.getZ() + dz);
                    if (surfacePos == null) continue;
                    BlockPos spawnPos = getSpawnPosBelowSurface(level, surfacePos);
                    if (spawnPos == null) continue;

                    if (isIdealWaterSurfacePosition(level, surfacePos, spawnPos)) {
                        int score = scoreWaterSurfacePosition(level, surfacePos, spawnPos);
                        if (score > bestIdealScore) {
                            bestIdealScore = score;
                            bestIdeal = spawnPos;
                        }
                    } else if (isRelaxedWaterSurfacePosition(level, surfacePos, spawnPos)) {
                        int score = scoreWaterSurfacePosition(level, surfacePos, spawnPos);
                        if (score > bestRelaxedScore) {
                            bestRelaxedScore = score;
                            bestRelaxed = spawnPos;
                        }
                    }
                }
            }
        }
        // Null when no column in the whole square had a qualifying surface.
        return bestIdeal != null ? bestIdeal : bestRelaxed;
    }

    private static BlockPos findWaterSurfaceAtXZ(Level level, int x, int z) {
        // Scans downward and returns the first water block without water above, i.e. the highest
        // surface; a solid block above also counts, and the air checks reject such columns later.
        for (int y = level.getMaxBuildHeight() - 2; y > level.getMinBuildHeight() + 1; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (isWater(level, pos) && !isWater(level, pos.above())) {
                return pos;
            }
        }
        return null;
    }

    private static BlockPos getSpawnPosBelowSurface(Level level, BlockPos surfacePos) {
        BlockPos spawnPos = surfacePos.below(SPAWN_DEPTH_BELOW_SURFACE);
        // Columns whose water is shallower than two blocks below the surface are dropped here.
        return isWater(level, spawnPos) ? spawnPos : null;
    }

    private static boolean isIdealWaterSurfacePosition(Level level, BlockPos surfacePos, BlockPos spawnPos) {
        if (!isWater(level, surfacePos) || !isWater(level, spawnPos)) return false;
        if (!isSpawnAir(level, surfacePos.above()) || !isSpawnAir(level, surfacePos.above(2))) return false;
        // Ideal also requires the block between the surface and the spawn point to be water.
        if (!isWater(level, spawnPos.above())) return false;

        int totalDepth = calculateWaterDepthFromSurface(level, surfacePos);
        int neighbors = countSurfaceWaterNeighbors(level, surfacePos, 1);
        // Ideal needs at least 4 blocks of depth and at least 3 of the 8 surface neighbours to be
        // water.
        return totalDepth >= 4 && neighbors >= 3;
    }

    private static boolean isRelaxedWaterSurfacePosition(Level level, BlockPos surfacePos, BlockPos spawnPos) {
        if (!isWater(level, surfacePos) || !isWater(level, spawnPos)) return false;
        if (!isSpawnAir(level, surfacePos.above()) || !isSpawnAir(level, surfacePos.above(2))) return false;

        int totalDepth = calculateWaterDepthFromSurface(level, surfacePos);
        int neighbors = countSurfaceWaterNeighbors(level, surfacePos, 1);
        // Relaxed accepts depth 3, meaning the surface plus the two blocks down to the spawn
        // point, and a single water neighbour.
        return totalDepth >= 3 && neighbors >= 1;
    }

    private static int calculateWaterDepthFromSurface(Level level, BlockPos surfacePos) {
        int depth = 0;
        BlockPos.MutableBlockPos pos = surfacePos.mutable();
        // Counts contiguous water from the surface downward, including the surface, and stops at
        // the first non-water block or at the minimum build height.
        while (pos.getY() > level.getMinBuildHeight() && isWater(level, pos)) {
            depth++;
            pos.move(0, -1, 0);
        }
        return depth;
    }

    private static int countSurfaceWaterNeighbors(Level level, BlockPos surfacePos, int radius) {
        int waterCount = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // The center is skipped, so the count tops out at 8 for radius 1 and at 24 for
                // radius 2.
                if (x == 0 && z == 0) continue;
                if (isWater(level, surfacePos.offset(x, 0, z))) waterCount++;
            }
        }
        return waterCount;
    }

    private static int countOpenAirNeighbors(Level level, BlockPos surfacePos, int radius) {
        int open = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // Checks the layer just above the surface and includes the center, so radius 2
                // gives at most 25.
                if (isSpawnAir(level, surfacePos.offset(x, 1, z))) open++;
            }
        }
        return open;
    }

    private static int scoreWaterSurfacePosition(Level level, BlockPos surfacePos, BlockPos spawnPos) {
        // Depth is capped at 6; e.g. depth 6, 24 water neighbours, 25 open cells and water above
        // the spawn give 60 + 96 + 25 + 12 = 193, the maximum.
        int depth = Math.min(calculateWaterDepthFromSurface(level, surfacePos), 6);
        int surfaceNeighbors = countSurfaceWaterNeighbors(level, surfacePos, 2);
        int openAir = countOpenAirNeighbors(level, surfacePos, 2);
        int score = depth * 10 + surfaceNeighbors * 4 + openAir;
        if (isWater(level, spawnPos.above())) score += 12;
        return score;
    }

    private static boolean isWater(Level level, BlockPos pos) {
        // isSame matches flowing water as well as source blocks.
        return level.getFluidState(pos).getType().isSame(Fluids.WATER);
    }

    private static boolean isSpawnAir(Level level, BlockPos pos) {
        return level.isEmptyBlock(pos);
    }
}
