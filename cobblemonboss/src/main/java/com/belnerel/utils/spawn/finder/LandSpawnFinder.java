/*
 * Finds a standing spot on land near a center position: two blocks of headroom over a solid floor,
 * away from fire, lava, magma and cactus. Random columns within 20 blocks are tried first, and a
 * sparse ring scan follows if that fails. Outside the Nether a column's candidate comes from the
 * heightmap, nudged up or down by up to three blocks. In the Nether a capped vertical scan is used
 * instead, since the heightmap would hit the roof there. Candidates are split into ideal and
 * relaxed pools and scored, and any ideal result beats every relaxed one.
 */
package com.belnerel.utils.spawn.finder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class LandSpawnFinder {
    /**
     * Random columns tried before the ring scan.
     */
    private static final int MAX_RANDOM_ATTEMPTS = 64;
    /**
     * Half-width of the square searched by both phases; offsets range over -20..20.
     */
    private static final int SEARCH_RADIUS = 20;

    /**
     * Returns the feet position of the spawn, or null when neither phase finds a relaxed-valid
     * spot.
     */
    public static BlockPos findLandSpawnPosition(Level level, BlockPos centerPos) {
        RandomSource random = level.random;
        BlockPos bestIdeal = null;
        BlockPos bestRelaxed = null;
        int bestIdealScore = Integer.MIN_VALUE;
        int bestRelaxedScore = Integer.MIN_VALUE;

        for (int attempt = 0; attempt < MAX_RANDOM_ATTEMPTS; attempt++) {
            int x = centerPos.getX() + random.nextInt(SEARCH_RADIUS * 2 + 1) - SEARCH_RADIUS;
            int z = centerPos.getZ() + random.nextInt(SEARCH_RADIUS * 2 + 1) - SEARCH_RADIUS;
            BlockPos candidate = findSurfaceCandidate(level, x, z);
            if (candidate == null) continue;

            if (isIdealLandPosition(level, candidate)) {
                int score = scoreLandPosition(level, candidate);
                if (score > bestIdealScore) {
                    bestIdealScore = score;
                    bestIdeal = candidate;
                }
            } else if (isRelaxedLandPosition(level, candidate)) {
                int score = scoreLandPosition(level, candidate);
                if (score > bestRelaxedScore) {
                    bestRelaxedScore = score;
                    bestRelaxed = candidate;
                }
            }
        }

        if (bestIdeal != null) return bestIdeal;
        if (bestRelaxed != null) return bestRelaxed;
        return systematicLandSearch(level, centerPos);
    }

    private static BlockPos systematicLandSearch(Level level, BlockPos centerPos) {
        BlockPos bestIdeal = null;
        BlockPos bestRelaxed = null;
        int bestIdealScore = Integer.MIN_VALUE;
        int bestRelaxedScore = Integer.MIN_VALUE;

        // Rings and cells step by 2, so only odd radii 1..19 and every other border cell are
        // probed; r = 1 gives the 4 diagonal cells and r = 3 gives 12.
        for (int radius = 1; radius <= SEARCH_RADIUS; radius += 2) {
            for (int dx = -radius; dx <= radius; dx += 2) {
                for (int dz = -radius; dz <= radius; dz += 2) {
                    // Skips interior cells so that each ring contributes only its border.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                    BlockPos candidate = findSurfaceCandidate(level, centerPos.getX() + dx, centerPos.getZ() + dz);
                    if (candidate == null) continue;

                    if (isIdealLandPosition(level, candidate)) {
                        int score = scoreLandPosition(level, candidate);
                        if (score > bestIdealScore) {
                            bestIdealScore = score;
                            bestIdeal = candidate;
                        }
                    } else if (isRelaxedLandPosition(level, candidate)) {
                        int score = scoreLandPosition(level, candidate);
                        if (score > bestRelaxedScore) {
                            bestRelaxedScore = score;
                            bestRelaxed = candidate;
                        }
                    }
                }
            }
        }

        // Null when no probed column produced a valid candidate.
        return bestIdeal != null ? bestIdeal : bestRelaxed;
    }

    private static BlockPos findSurfaceCandidate(Level level, int x, int z) {
        if (isNether(level)) {
            return findNetherCandidate(level, x, z);
        }

        // The heightmap gives the block just above the highest motion-blocking non-leaf block, so
        // the y passed in is ignored.
        BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
        return adjustCandidateY(level, top);
    }

    private static BlockPos findNetherCandidate(Level level, int x, int z) {
        // Bounds the scan away from the build limits; e.g. with build heights 0..256 the scan
        // covers y 110 down to 20.
        int startY = Math.min(level.getMaxBuildHeight() - 4, 110);
        int minY = Math.max(level.getMinBuildHeight() + 2, 20);
        for (int y = startY; y >= minY; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            // The first, and therefore highest, relaxed-valid spot in the column is returned.
            if (isRelaxedLandPosition(level, pos)) {
                return pos;
            }
        }
        return null;
    }

    private static BlockPos adjustCandidateY(Level level, BlockPos pos) {
        if (isRelaxedLandPosition(level, pos)) {
            return pos;
        }
        // Probes in the order -1, +1, -2, +2, -3, +3, so the lower spot wins at equal distance;
        // null if all seven fail.
        for (int offset = 1; offset <= 3; offset++) {
            BlockPos down = pos.below(offset);
            if (isRelaxedLandPosition(level, down)) return down;
            BlockPos up = pos.above(offset);
            if (isRelaxedLandPosition(level, up)) return up;
        }
        return null;
    }

    private static boolean isIdealLandPosition(Level level, BlockPos pos) {
        if (!isRelaxedLandPosition(level, pos)) return false;
        // Ideal requires at least 5 of the 8 same-level neighbours to be open and at least 5 of
        // the 9 floor blocks to be solid.
        return countOpenNeighbors(level, pos, 1) >= 5
                && countSolidFoundation(level, pos.below()) >= 5;
    }

    private static boolean isRelaxedLandPosition(Level level, BlockPos pos) {
        // Both the feet and head blocks must be passable.
        if (!isSpawnAir(level, pos) || !isSpawnAir(level, pos.above())) return false;
        BlockState floor = level.getBlockState(pos.below());
        if (!floor.isSolid()) return false;
        // Magma and cactus count as solid, so they are rejected explicitly as floors.
        if (floor.getBlock() == Blocks.MAGMA_BLOCK || floor.getBlock() == Blocks.CACTUS) return false;
        return !isHazard(level, pos);
    }

    private static boolean isSpawnAir(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Passable means no fluid and either air or a block with an empty collision shape.
        return level.getFluidState(pos).isEmpty() && (state.isAir() || state.getCollisionShape(level, pos).isEmpty());
    }

    private static boolean isHazard(Level level, BlockPos pos) {
        // Checks the 27-block cube centred on the feet, which covers the floor layer and the head
        // layer.
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    BlockState state = level.getBlockState(pos.offset(x, y, z));
                    if (state.getBlock() == Blocks.LAVA
                            || state.getBlock() == Blocks.FIRE
                            || state.getBlock() == Blocks.SOUL_FIRE
                            || state.getBlock() == Blocks.MAGMA_BLOCK
                            || state.getBlock() == Blocks.CAMPFIRE
                            || state.getBlock() == Blocks.SOUL_CAMPFIRE
                            || state.getBlock() == Blocks.CACTUS) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static int countOpenNeighbors(Level level, BlockPos pos, int radius) {
        int open = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // The center is excluded, so radius 2 yields at most 24.
                if (x == 0 && z == 0) continue;
                if (isSpawnAir(level, pos.offset(x, 0, z))) open++;
            }
        }
        return open;
    }

    private static int countSolidFoundation(Level level, BlockPos floorPos) {
        int solid = 0;
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                // Includes the block directly under the feet, with at most 9.
                if (level.getBlockState(floorPos.offset(x, 0, z)).isSolid()) solid++;
            }
        }
        return solid;
    }

    private static int scoreLandPosition(Level level, BlockPos pos) {
        // E.g. 24 open neighbours and 9 solid floor blocks give 72 + 45 = 117, the maximum.
        return countOpenNeighbors(level, pos, 2) * 3
                + countSolidFoundation(level, pos.below()) * 5;
    }

    private static boolean isNether(Level level) {
        // Compares the level's dimension key with the Nether key.
        return level.dimension() == Level.NETHER;
    }
}
