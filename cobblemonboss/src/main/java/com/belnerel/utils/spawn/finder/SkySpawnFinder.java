/*
 * Picks an open-air position above a center point for spawning. The public method samples 40
 * random points in a square reaching 18 blocks from the center on each axis, inside a height band
 * above it, and tracks the best-scoring "ideal" point and the best "relaxed" point separately. An
 * ideal point wins over a relaxed one. If sampling finds neither, a fixed grid scan of the same
 * band runs with the same two tiers. Null means nothing qualified.
 */
package com.belnerel.utils.spawn.finder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public class SkySpawnFinder {
    private static final int MAX_RANDOM_ATTEMPTS = 40;
    private static final int SEARCH_RADIUS = 18;
    private static final int MIN_HEIGHT_ABOVE_PLAYER = 12;
    private static final int MAX_HEIGHT_ABOVE_PLAYER = 36;
    private static final int MIN_SKY_Y = 72;

    public static BlockPos findSkySpawnPosition(Level level, BlockPos centerPos) {
        // The band is 12 to 36 blocks above the center, but never below y 72 and never closer than
        // 4 to the build limit. A center at y 64 gives 76..100, while a center only a few blocks
        // under the limit pushes minY past maxY and returns null.
        int minY = Math.max(centerPos.getY() + MIN_HEIGHT_ABOVE_PLAYER, MIN_SKY_Y);
        int maxY = Math.min(centerPos.getY() + MAX_HEIGHT_ABOVE_PLAYER, level.getMaxBuildHeight() - 4);
        if (minY > maxY) {
            return null;
        }

        RandomSource random = level.random;
        BlockPos bestIdeal = null;
        BlockPos bestRelaxed = null;
        int bestIdealScore = Integer.MIN_VALUE;
        int bestRelaxedScore = Integer.MIN_VALUE;

        for (int attempt = 0; attempt < MAX_RANDOM_ATTEMPTS; attempt++) {
            // nextInt(37) yields 0..36, so after subtracting 18 the offset covers -18..18
            // inclusive.
            int x = centerPos.getX() + random.nextInt(SEARCH_RADIUS * 2 + 1) - SEARCH_RADIUS;
            int z = centerPos.getZ() + random.nextInt(SEARCH_RADIUS * 2 + 1) - SEARCH_RADIUS;
            int y = minY + random.nextInt((maxY - minY + 1));

            BlockPos pos = new BlockPos(x, y, z);
            if (isIdealSkyPosition(level, pos)) {
                int score = scoreSkyPosition(level, pos);
                if (score > bestIdealScore) {
                    bestIdealScore = score;
                    bestIdeal = pos;
                }
                // Every ideal point also passes the relaxed test, because its box and air column
                // contain the relaxed ones, so skipping avoids scoring it twice.
                continue;
            }

            if (isRelaxedSkyPosition(level, pos)) {
                int score = scoreSkyPosition(level, pos);
                if (score > bestRelaxedScore) {
                    bestRelaxedScore = score;
                    bestRelaxed = pos;
                }
            }
        }

        if (bestIdeal != null) {
            return bestIdeal;
        }
        if (bestRelaxed != null) {
            return bestRelaxed;
        }

        // Runs only when all 40 random samples failed both tiers.
        return systematicSkySearch(level, centerPos, minY, maxY);
    }

    private static BlockPos systematicSkySearch(Level level, BlockPos centerPos, int minY, int maxY) {
        BlockPos bestIdeal = null;
        BlockPos bestRelaxed = null;
        int bestIdealScore = Integer.MIN_VALUE;
        int bestRelaxedScore = Integer.MIN_VALUE;

        // Layers go from maxY down in steps of 4, so minY itself is tested only when the band
        // height is a multiple of 4 apart.
        for (int y = maxY; y >= minY; y -= 4) {
            for (int radius = 0; radius <= SEARCH_RADIUS; radius += 2) {
                for (int dx = -radius; dx <= radius; dx += 2) {
                    for (int dz = -radius; dz <= radius; dz += 2) {
                        // Only the outer edge of each ring is tested, stepping by 2. Radius 0 is
                        // the center column alone, and radius 2 gives the 8 points with offsets in
                        // {-2,0,2} other than (0,0).
                        if (radius != 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) {
                            continue;
                        }

                        BlockPos pos = new BlockPos(centerPos.getX() + dx, y, centerPos.getZ() + dz);
                        if (isIdealSkyPosition(level, pos)) {
                            int score = scoreSkyPosition(level, pos);
                            if (score > bestIdealScore) {
                                bestIdealScore = score;
                                bestIdeal = pos;
                            }
                        } else if (isRelaxedSkyPosition(level, pos)) {
                            int score = scoreSkyPosition(level, pos);
                            if (score > bestRelaxedScore) {
                                bestRelaxedScore = score;
                                bestRelaxed = pos;
                            }
                        }
                    }
                }
            }
        }

        return bestIdeal != null ? bestIdeal : bestRelaxed;
    }

    /**
     * Needs a 5x3x5 empty box (y-1..y+1) and 6 empty blocks straight below.
     */
    private static boolean isIdealSkyPosition(Level level, BlockPos pos) {
        return level.canSeeSky(pos)
                && hasRequiredClearSpace(level, pos, 2, 1, 2)
                && hasVerticalAirBelow(level, pos, 6);
    }

    /**
     * Needs only a 3x3x3 empty box and 3 empty blocks below.
     */
    private static boolean isRelaxedSkyPosition(Level level, BlockPos pos) {
        return level.canSeeSky(pos)
                && hasRequiredClearSpace(level, pos, 1, 1, 1)
                && hasVerticalAirBelow(level, pos, 3);
    }

    /**
     * The box always starts one block below pos, so the block under the spawn must be empty too.
     * Any non-empty block fails immediately.
     */
    private static boolean hasRequiredClearSpace(Level level, BlockPos pos, int radiusX, int radiusY, int radiusZ) {
        for (int x = -radiusX; x <= radiusX; x++) {
            for (int y = -1; y <= radiusY; y++) {
                for (int z = -radiusZ; z <= radiusZ; z++) {
                    if (!level.isEmptyBlock(pos.offset(x, y, z))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static boolean hasVerticalAirBelow(Level level, BlockPos pos, int depth) {
        for (int i = 1; i <= depth; i++) {
            if (!level.isEmptyBlock(pos.below(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Height dominates the score, and each bonus is worth 20 blocks of height. For example, y 90
     * with 8 air blocks below and a clear 5x4x5 box scores 130, and the same spot without the
     * wider box scores 110.
     */
    private static int scoreSkyPosition(Level level, BlockPos pos) {
        int score = pos.getY();
        if (hasVerticalAirBelow(level, pos, 8)) {
            score += 20;
        }
        if (hasRequiredClearSpace(level, pos, 2, 2, 2)) {
            score += 20;
        }

        return score;
    }
}
