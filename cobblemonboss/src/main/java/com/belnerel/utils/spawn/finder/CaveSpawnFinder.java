/*
 * Searches near a center for an enclosed cave spot where a mob can stand: two passable blocks over
 * a solid floor, no hazard within one block, a roof overhead, and enough walls and open space
 * around it. Each sampled column is scanned downward twice, once with a strict "ideal" test and
 * once with a looser "relaxed" test. Candidates are ranked by scoreCavePosition, which rewards
 * walls, open air and lush or dripstone features, and slightly penalizes distance from y = 0.
 * Random columns are tried first, and a ring scan around the center runs only when both tests
 * found nothing. Any ideal hit beats any relaxed one, and null means nothing qualified.
 */
package com.belnerel.utils.spawn.finder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class CaveSpawnFinder {
    /**
     * This is the number of random columns; each one is scanned twice, once per test.
     */
    private static final int MAX_RANDOM_ATTEMPTS = 72;
    /**
     * Columns are drawn within ±28 blocks on x and z, and the ring fallback reaches the same
     * distance.
     */
    private static final int SEARCH_RADIUS = 28;
    /**
     * This is the depth of the vertical window below startY.
     */
    private static final int MAX_VERTICAL_SCAN = 96;
    /**
     * This keeps the scan this many blocks above the world's minimum build height.
     */
    private static final int MIN_CAVE_Y = 8;

    public static BlockPos findCaveSpawnPosition(Level level, BlockPos centerPos) {
        RandomSource random = level.random;
        ResourceLocation biomeId = level.registryAccess()
                .registryOrThrow(Registries.BIOME)
                .getKey(level.getBiome(centerPos).value());
        // With no biome id the path is empty, so no feature bonus can match and scoring relies
        // only on walls, air and height.
        String biomePath = biomeId == null ? "" : biomeId.getPath();

        BlockPos bestIdeal = null;
        BlockPos bestRelaxed = null;
        int bestIdealScore = Integer.MIN_VALUE;
        int bestRelaxedScore = Integer.MIN_VALUE;
        // Example: surface top at 70 and center y 40 gives min(68, 52) = 52, so the scan starts 12
        // blocks above the center, not just under the surface.
        int startY = Math.min(level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, centerPos).getY() - 2, centerPos.getY() + 12);
        // Example: startY 52 with min build height -64 gives max(-56, -44) = -44, so columns span
        // y 52 down to -44.
        int minY = Math.max(level.getMinBuildHeight() + MIN_CAVE_Y, startY - MAX_VERTICAL_SCAN);

        for (int attempt = 0; attempt < MAX_RANDOM_ATTEMPTS; attempt++) {
            // The offset is uniform over -28..28 on each axis.
            int x = centerPos.getX() + random.nextInt(SEARCH_RADIUS * 2 + 1) - SEARCH_RADIUS;
            int z = centerPos.getZ() + random.nextInt(SEARCH_RADIUS * 2 + 1) - SEARCH_RADIUS;
            // Both tests run on every column. The relaxed best is tracked even when an ideal spot
            // exists, but it is used only when no ideal spot turned up.
            BlockPos ideal = scanColumnForCave(level, x, z, startY, minY, true, biomePath);
            if (ideal != null) {
                int score = scoreCavePosition(level, ideal, biomePath);
                if (score > bestIdealScore) {
                    bestIdealScore = score;
                    bestIdeal = ideal;
                }
            }
            BlockPos relaxed = scanColumnForCave(level, x, z, startY, minY, false, biomePath);
            if (relaxed != null) {
                int score = scoreCavePosition(level, relaxed, biomePath);
                if (score > bestRelaxedScore) {
                    bestRelaxedScore = score;
                    bestRelaxed = relaxed;
                }
            }
        }

        // An ideal spot wins over a relaxed one whatever their scores.
        if (bestIdeal != null) {
            return bestIdeal;
        }
        if (bestRelaxed != null) {
            return bestRelaxed;
        }

        // Fallback: scan square rings of growing radius around the center
        for (int radius = 2; radius <= SEARCH_RADIUS; radius += 2) {
            for (int dx = -radius; dx <= radius; dx += 2) {
                for (int dz = -radius; dz <= radius; dz += 2) {
                    // Only cells on the ring's edge are scanned, stepping by 2, so radius 2 visits
                    // 8 columns and radius 4 visits 16.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }
                    int x = centerPos.getX() + dx;
                    int z = centerPos.getZ() + dz;
                    // The best scores are still at Integer.MIN_VALUE here, so the first hit of
                    // each kind is always taken.
                    BlockPos ideal = scanColumnForCave(level, x, z, startY, minY, true, biomePath);
                    if (ideal != null) {
                        int score = scoreCavePosition(level, ideal, biomePath);
                        if (score > bestIdealScore) {
                            bestIdealScore = score;
                            bestIdeal = ideal;
                        }
                    }
                    BlockPos relaxed = scanColumnForCave(level, x, z, startY, minY, false, biomePath);
                    if (relaxed != null) {
                        int score = scoreCavePosition(level, relaxed, biomePath);
                        if (score > bestRelaxedScore) {
                            bestRelaxedScore = score;
                            bestRelaxed = relaxed;
                        }
                    }
                }
            }
        }

        // Null is returned only if the ring scan also found nothing.
        return bestIdeal != null ? bestIdeal : bestRelaxed;
    }

    private static BlockPos scanColumnForCave(Level level, int x, int z, int startY, int minY, boolean ideal, String biomePath) {
        BlockPos bestPos = null;
        int bestScore = Integer.MIN_VALUE;
        // Only every second y is tested, so a spot that qualifies only at an odd y in this window
        // is not found.
        for (int y = startY; y >= minY; y -= 2) {
            BlockPos pos = new BlockPos(x, y, z);
            boolean ok = ideal ? isIdealCavePosition(level, pos) : isRelaxedCavePosition(level, pos);
            if (!ok) {
                continue;
            }
            int score = scoreCavePosition(level, pos, biomePath);
            // The strict comparison keeps the highest y among equal scores, because the scan moves
            // downward.
            if (score > bestScore) {
                bestScore = score;
                bestPos = pos;
            }
        }
        return bestPos;
    }

    /**
     * The ideal test needs a roof within 4 blocks, at least 2 of the five counted sides solid (the
     * floor is one of them, so at least one wall), and at least 10 of the 27 cells in the 3x3x3
     * box passable.
     */
    private static boolean isIdealCavePosition(Level level, BlockPos pos) {
        if (!isPassable(level, pos) || !isPassable(level, pos.above())) {
            return false;
        }
        if (!level.getBlockState(pos.below()).isSolid()) {
            return false;
        }
        if (hasHazard(level, pos)) {
            return false;
        }
        if (!hasRoofNearby(level, pos, 4)) {
            return false;
        }
        int solidNeighbors = countSolidNeighbors(level, pos);
        int airCount = countAirInBox(level, pos, 1, 1, 1);
        return solidNeighbors >= 2 && airCount >= 10;
    }

    /**
     * This is the same shape check as the ideal test, with looser limits: a roof within 8 blocks,
     * at least one solid side and at least 6 passable cells.
     */
    private static boolean isRelaxedCavePosition(Level level, BlockPos pos) {
        if (!isPassable(level, pos) || !isPassable(level, pos.above())) {
            return false;
        }
        if (!level.getBlockState(pos.below()).isSolid()) {
            return false;
        }
        if (hasHazard(level, pos)) {
            return false;
        }
        if (!hasRoofNearby(level, pos, 8)) {
            return false;
        }
        int solidNeighbors = countSolidNeighbors(level, pos);
        int airCount = countAirInBox(level, pos, 1, 1, 1);
        return solidNeighbors >= 1 && airCount >= 6;
    }

    private static boolean isPassable(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // A block is passable when it holds no fluid and is air or has no collision shape; water
        // is therefore never passable.
        return level.getFluidState(pos).isEmpty() && (state.isAir() || state.getCollisionShape(level, pos).isEmpty());
    }

    /**
     * The 3x3x3 box includes the candidate itself and the block under it, so standing on magma is
     * rejected.
     */
    private static boolean hasHazard(Level level, BlockPos pos) {
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos check = pos.offset(x, y, z);
                    BlockState state = level.getBlockState(check);
                    if (state.getBlock() == Blocks.LAVA
                            || state.getBlock() == Blocks.FIRE
                            || state.getBlock() == Blocks.SOUL_FIRE
                            || state.getBlock() == Blocks.MAGMA_BLOCK
                            || state.getBlock() == Blocks.CAMPFIRE
                            || state.getBlock() == Blocks.SOUL_CAMPFIRE
                            || state.getBlock() == Blocks.POINTED_DRIPSTONE) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasRoofNearby(Level level, BlockPos pos, int maxUp) {
        for (int i = 1; i <= maxUp; i++) {
            if (level.getBlockState(pos.above(i)).isSolid()) {
                return true;
            }
        }
        // If nothing solid lies within maxUp, the spot still counts as roofed when the sky is not
        // visible from the block above it.
        return !level.canSeeSky(pos.above());
    }

    /**
     * This counts the four horizontal sides plus the floor, but not the ceiling, so the range is
     * 0..5.
     */
    private static int countSolidNeighbors(Level level, BlockPos pos) {
        int solid = 0;
        if (level.getBlockState(pos.relative(Direction.NORTH)).isSolid()) solid++;
        if (level.getBlockState(pos.relative(Direction.SOUTH)).isSolid()) solid++;
        if (level.getBlockState(pos.relative(Direction.EAST)).isSolid()) solid++;
        if (level.getBlockState(pos.relative(Direction.WEST)).isSolid()) solid++;
        if (level.getBlockState(pos.below()).isSolid()) solid++;
        return solid;
    }

    private static int countAirInBox(Level level, BlockPos pos, int radiusX, int radiusY, int radiusZ) {
        int air = 0;
        for (int x = -radiusX; x <= radiusX; x++) {
            for (int y = -radiusY; y <= radiusY; y++) {
                for (int z = -radiusZ; z <= radiusZ; z++) {
                    if (isPassable(level, pos.offset(x, y, z))) {
                        air++;
                    }
                }
            }
        }
        return air;
    }

    /**
     * Example: 3 solid sides, 14 passable cells, 5 feature blocks at y -30 gives 24 + 28 + 15 - 1
     * = 66.
     */
    private static int scoreCavePosition(Level level, BlockPos pos, String biomePath) {
        int score = 0;
        score += countSolidNeighbors(level, pos) * 8;
        score += countAirInBox(level, pos, 1, 1, 1) * 2;
        int featureCount = 0;
        for (int x = -3; x <= 3; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -3; z <= 3; z++) {
                    BlockState state = level.getBlockState(pos.offset(x, y, z));
                    // The biome is the center's, not the candidate's, and blocks in a 7x5x7 box
                    // earn points only when that path contains "lush_caves" or "dripstone_caves".
                    if (biomePath.contains("lush_caves")) {
                        if (state.getBlock() == Blocks.MOSS_BLOCK
                                || state.getBlock() == Blocks.ROOTED_DIRT
                                || state.getBlock() == Blocks.CLAY
                                || state.getBlock() == Blocks.CAVE_VINES
                                || state.getBlock() == Blocks.CAVE_VINES_PLANT
                                || state.getBlock() == Blocks.GLOW_LICHEN
                                || state.getBlock() == Blocks.BIG_DRIPLEAF
                                || state.getBlock() == Blocks.SMALL_DRIPLEAF) {
                            featureCount++;
                        }
                    } else if (biomePath.contains("dripstone_caves")) {
                        if (state.getBlock() == Blocks.DRIPSTONE_BLOCK
                                || state.getBlock() == Blocks.POINTED_DRIPSTONE
                                || state.getBlock() == Blocks.CALCITE) {
                            featureCount++;
                        }
                    }
                }
            }
        }
        score += featureCount * 3;
        // Integer division costs one point per full 20 blocks away from y = 0, above or below.
        score -= Math.abs(pos.getY()) / 20;
        return score;
    }
}
