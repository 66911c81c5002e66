/*
 * Finds a water block near a center column for spawning. Three stages run in order, each only when
 * the one before returned null. First, 80 random columns are tried at depth 4 under strict checks.
 * Next, 40 random columns are tried at depth 2 under looser checks. Last, a ring scan tries every
 * depth of each column against both tiers. For each column, the code takes the highest water block
 * with no water above as the surface and counts the water below it. Candidates are scored by how
 * close they sit to depth 4 and by how much water surrounds them.
 */
package com.belnerel.utils.spawn.finder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;

public class UnderwaterSpawnFinder {
    private static final int MAX_RANDOM_ATTEMPTS = 80;
    private static final int MAX_SEARCH_RADIUS = 48;
    private static final int MIN_WATER_DEPTH = 2;
    private static final int PREFERRED_DEPTH = 4;

    public static BlockPos findUnderwaterPosition(Level level, BlockPos centerPos, int searchRadius) {
        // The requested radius is clamped to 4..48, so 2 becomes 4, 100 becomes 48, and 20 stays
        // 20.
        int actualRadius = Math.max(PREFERRED_DEPTH, Math.min(searchRadius, MAX_SEARCH_RADIUS));

        BlockPos ideal = findIdealUnderwaterPosition(level, centerPos, actualRadius);
        if (ideal != null) {
            return ideal;
        }

        BlockPos relaxed = findRelaxedUnderwaterPosition(level, centerPos, actualRadius);
        if (relaxed != null) {
            return relaxed;
        }

        return systematicUnderwaterSearch(level, centerPos, actualRadius);
    }

    private static BlockPos findIdealUnderwaterPosition(Level level, BlockPos centerPos, int searchRadius) {
        BlockPos bestPos = null;
        int bestScore = Integer.MIN_VALUE;

        for (int attempt = 0; attempt < MAX_RANDOM_ATTEMPTS; attempt++) {
            int x = centerPos.getX() + level.random.nextInt(searchRadius * 2 + 1) - searchRadius;
            int z = centerPos.getZ() + level.random.nextInt(searchRadius * 2 + 1) - searchRadius;

            BlockPos surface = findWaterSurface(level, x, z);
            if (surface == null) {
                continue;
            }

            int totalDepth = calculateWaterDepth(level, surface);
            if (totalDepth < MIN_WATER_DEPTH) {
                continue;
            }

            // Depth counts the surface block as 1, so a depth of 4 puts pos 3 blocks below the
            // surface. A column only 2 deep puts it 1 below.
            int targetDepth = Math.min(PREFERRED_DEPTH, totalDepth);
            BlockPos pos = new BlockPos(x, surface.getY() - (targetDepth - 1), z);
            if (isIdealUnderwaterPosition(level, pos, surface, totalDepth)) {
                int score = scoreUnderwaterPosition(level, pos, surface);
                if (score > bestScore) {
                    bestScore = score;
                    bestPos = pos;
                }
            }
        }

        return bestPos;
    }

    private static BlockPos findRelaxedUnderwaterPosition(Level level, BlockPos centerPos, int searchRadius) {
        BlockPos bestPos = null;
        int bestScore = Integer.MIN_VALUE;

        for (int attempt = 0; attempt < MAX_RANDOM_ATTEMPTS / 2; attempt++) {
            int x = centerPos.getX() + level.random.nextInt(searchRadius * 2 + 1) - searchRadius;
            int z = centerPos.getZ() + level.random.nextInt(searchRadius * 2 + 1) - searchRadius;

            BlockPos surface = findWaterSurface(level, x, z);
            if (surface == null) {
                continue;
            }

            int totalDepth = calculateWaterDepth(level, surface);
            if (totalDepth < MIN_WATER_DEPTH) {
                continue;
            }

            // The earlier check guarantees totalDepth is at least 2, so this is always 2, which is
            // one block under the surface.
            int targetDepth = Math.min(MIN_WATER_DEPTH, totalDepth);
            BlockPos pos = new BlockPos(x, surface.getY() - (targetDepth - 1), z);
            if (isRelaxedUnderwaterPosition(level, pos, surface, totalDepth)) {
                int score = scoreUnderwaterPosition(level, pos, surface);
                if (score > bestScore) {
                    bestScore = score;
                    bestPos = pos;
                }
            }
        }

        return bestPos;
    }

    private static BlockPos systematicUnderwaterSearch(Level level, BlockPos centerPos, int searchRadius) {
        BlockPos bestIdeal = null;
        BlockPos bestRelaxed = null;
        int bestIdealScore = Integer.MIN_VALUE;
        int bestRelaxedScore = Integer.MIN_VALUE;

        // Rings grow by 3 from radius 3 and are sampled every third block, so both edges of each
        // ring are reached. The center column itself is never tested.
        for (int radius = 3; radius <= searchRadius; radius += 3) {
            for (int dx = -radius; dx <= radius; dx += 3) {
                for (int dz = -radius; dz <= radius; dz += 3) {
                    // Points strictly inside the ring are skipped, because smaller radii already
                    // covered them.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }

                    int x = centerPos.getX() + dx;
                    int z = centerPos.getZ() + dz;
                    BlockPos surface = findWaterSurface(level, x, z);
                    if (surface == null) {
                        continue;
                    }

                    int totalDepth = calculateWaterDepth(level, surface);
                    if (totalDepth < MIN_WATER_DEPTH) {
                        continue;
                    }

                    // Starts at depth 2 and tests each depth down to the lowest water block, so
                    // deep columns cost one check per block.
                    for (int depth = Math.min(MIN_WATER_DEPTH, totalDepth); depth <= totalDepth; depth++) {
                        BlockPos pos = new BlockPos(x, surface.getY() - (depth - 1), z);
                        if (isIdealUnderwaterPosition(level, pos, surface, totalDepth)) {
                            int score = scoreUnderwaterPosition(level, pos, surface);
                            if (score > bestIdealScore) {
                                bestIdealScore = score;
                                bestIdeal = pos;
                            }
                        } else if (isRelaxedUnderwaterPosition(level, pos, surface, totalDepth)) {
                            int score = scoreUnderwaterPosition(level, pos, surface);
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

    private static BlockPos findWaterSurface(Level level, int x, int z) {
        // Scans from the top of the world downward and returns the first hit. A stray water block
        // above the main body of water is therefore taken as the surface.
        for (int y = level.getMaxBuildHeight() - 2; y > level.getMinBuildHeight() + 1; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (isWater(level, pos) && !isWater(level, pos.above())) {
                return pos;
            }
        }
        return null;
    }

    private static int calculateWaterDepth(Level level, BlockPos surface) {
        int depth = 0;
        BlockPos.MutableBlockPos pos = surface.mutable();
        // Counts contiguous water from the surface down, stopping at the first non-water block or
        // the world floor. Water spanning y 62 to 58 gives 5.
        while (pos.getY() > level.getMinBuildHeight() && isWater(level, pos)) {
            depth++;
            pos.move(0, -1, 0);
        }
        return depth;
    }

    /**
     * Ideal requires pos and the block above it to be water, depth at least 2, and a column at
     * least 3 deep. At most 6 of the 27 surrounding blocks may be non-water (27 x 0.25 = 6.75).
     */
    private static boolean isIdealUnderwaterPosition(Level level, BlockPos pos, BlockPos surface, int totalDepth) {
        if (!isWater(level, pos) || !isWater(level, pos.above())) {
            return false;
        }

        int depthFromSurface = surface.getY() - pos.getY() + 1;
        if (depthFromSurface < MIN_WATER_DEPTH) {
            return false;
        }
        // This rejects 2-deep columns that the relaxed test would still accept.
        if (totalDepth < MIN_WATER_DEPTH + 1) {
            return false;
        }

        return hasEnoughWaterSpace(level, pos, 1, 0.25f);
    }

    /**
     * Relaxed drops the water-above check and the 3-deep column, and tolerates up to 14 non-water
     * blocks in the cube (27 x 0.55 = 14.85).
     */
    private static boolean isRelaxedUnderwaterPosition(Level level, BlockPos pos, BlockPos surface, int totalDepth) {
        if (!isWater(level, pos)) {
            return false;
        }

        int depthFromSurface = surface.getY() - pos.getY() + 1;
        if (depthFromSurface < MIN_WATER_DEPTH) {
            return false;
        }
        if (totalDepth < MIN_WATER_DEPTH) {
            return false;
        }

        return hasEnoughWaterSpace(level, pos, 1, 0.55f);
    }

    /**
     * The vertical span is fixed at y-1..y+1 whatever the radius, so radius 1 always gives a total
     * of 27 blocks.
     */
    private static boolean hasEnoughWaterSpace(Level level, BlockPos pos, int radius, float maxBlockedRatio) {
        int total = 0;
        int blocked = 0;

        for (int x = -radius; x <= radius; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -radius; z <= radius; z++) {
                    total++;
                    if (!isWater(level, pos.offset(x, y, z))) {
                        blocked++;
                    }
                }
            }
        }

        return (float) blocked / total <= maxBlockedRatio;
    }

    /**
     * Depth 4 fully surrounded by water scores 40 + 27 x 2 = 94, and depth 2 with 20 water blocks
     * scores 28 + 40 = 68. Each block away from depth 4 costs 6, so beyond depth 10 the depth term
     * turns negative.
     */
    private static int scoreUnderwaterPosition(Level level, BlockPos pos, BlockPos surface) {
        int depthFromSurface = surface.getY() - pos.getY() + 1;
        int score = 0;

        // Encourage mid-water depth when possible.
        score += 40 - Math.abs(depthFromSurface - PREFERRED_DEPTH) * 6;

        int waterCount = 0;
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    if (isWater(level, pos.offset(x, y, z))) {
                        waterCount++;
                    }
                }
            }
        }

        score += waterCount * 2;
        return score;
    }

    private static boolean isWater(Level level, BlockPos pos) {
        // The check uses fluid state, so flowing water and water held in waterlogged blocks match
        // as well as source blocks.
        return level.getFluidState(pos).getType().isSame(Fluids.WATER);
    }
}
