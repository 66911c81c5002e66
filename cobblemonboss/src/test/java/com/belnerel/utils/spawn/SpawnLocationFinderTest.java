/*
 * Runs SpawnLocationFinder and UnderwaterSpawnFinder on the test server's overworld and checks
 * each returned position against the blocks around it. The first test uses the default terrain
 * near the origin: a lake to the east, a cave to the north and a lava pool to the west. The others
 * build their own terrain far from there (a flooded cross, a stone roof, a shallow sea) and check
 * that a finder reaches it or returns null. All tests share one level, so the blocks they place
 * stay for later tests.
 */
package com.belnerel.utils.spawn;

import static com.belnerel.data.PokemonBossDefinition.SpawnLocation.underwater;
import static com.belnerel.data.PokemonBossDefinition.SpawnLocation.water_surface;
import static org.junit.jupiter.api.Assertions.*;

import com.belnerel.TestServer;
import com.belnerel.data.PokemonBossDefinition.SpawnLocation;
import com.belnerel.utils.spawn.finder.UnderwaterSpawnFinder;
import java.util.Random;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each spawn location on the default terrain around the player, and where the terrain offers none. */
class SpawnLocationFinderTest {
    static ServerLevel level;

    @BeforeAll
    static void start() {
        level = new TestServer(null).server.overworld();
    }

    static BlockPos find(SpawnLocation type, BlockPos center) {
        // Radius 32 with an unseeded Random, so positions vary between runs; the checks test
        // properties and bounds rather than exact spots.
        return SpawnLocationFinder.findSpawnPosition(level, center, type, 32, new Random());
    }

    /**
     * Inclusive at both ends.
     */
    static boolean in(int v, int min, int max) {
        return v >= min && v <= max;
    }

    @Test
    void eachLocationFindsItsPlaceNearThePlayer() {
        BlockPos center = new BlockPos(0, 64, 0);

        BlockPos land = find(SpawnLocation.land, center);
        // Land needs two empty blocks above a solid one.
        assertTrue(level.isEmptyBlock(land) && level.isEmptyBlock(land.above()), "land " + land);
        assertTrue(level.getBlockState(land.below()).isSolid(), "land " + land);

        BlockPos surface = find(water_surface, center);
        // Surface water sits at y 61, inside the lake's x and z bounds.
        assertTrue(level.getFluidState(surface).is(Fluids.WATER) && surface.getY() == 61, "water " + surface);
        assertTrue(in(surface.getX(), 20, 36) && in(surface.getZ(), 0, 16), "water " + surface);

        BlockPos under = find(underwater, center);
        assertTrue(level.getFluidState(under).is(Fluids.WATER) && level.getFluidState(under.above()).is(Fluids.WATER), "underwater " + under);

        BlockPos cave = find(SpawnLocation.cave, center);
        // The cave spot lies at y 30..36, north of the origin, in an empty block with no view of
        // the sky.
        assertTrue(in(cave.getX(), 0, 16) && in(cave.getY(), 30, 36) && in(cave.getZ(), -36, -20), "cave " + cave);
        assertTrue(level.isEmptyBlock(cave) && !level.canSeeSky(cave), "cave " + cave);

        BlockPos sky = find(SpawnLocation.sky, center);
        // A sky spot is at least y 76, open to the sky, with air below it.
        assertTrue(sky.getY() >= 76 && level.canSeeSky(sky) && level.isEmptyBlock(sky.below()), "sky " + sky);

        BlockPos lava = find(SpawnLocation.lava, center);
        assertTrue(level.getFluidState(lava).is(Fluids.LAVA), "lava " + lava);
        assertTrue(in(lava.getX(), -36, -20) && in(lava.getZ(), 0, 16), "lava " + lava);
    }

    @Test
    void underwaterRingScanReachesPositiveSides() {
        // A narrow shaft over a plus-shaped chamber: no random pick qualifies, the ring scan's
        // cell at (+9, +9) does, at a depth inside the chamber.
        BlockPos center = new BlockPos(600, 64, 600);
        // A one-block water shaft at (609, 609) from y 52 to 62.
        for (int y = 52; y <= 62; y++) level.setBlock(new BlockPos(609, y, 609), Blocks.WATER.defaultBlockState(), 3);
        // Arms one block out on each side from y 52 to 57 widen only the lower part into a
        // chamber.
        for (int y = 52; y <= 57; y++) {
            for (int[] arm : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                level.setBlock(new BlockPos(609 + arm[0], y, 609 + arm[1]), Blocks.WATER.defaultBlockState(), 3);
            }
        }
        // Radius 48 reaches (609, 609), 9 blocks out on both axes.
        BlockPos found = UnderwaterSpawnFinder.findUnderwaterPosition(level, center, 48);
        // Y 53..56 lies inside the chamber, off its top and bottom layers.
        assertTrue(found != null && found.getX() == 609 && found.getZ() == 609 && in(found.getY(), 53, 56), "underwater " + found);
    }

    @Test
    void noPlaceWhereTheTerrainHasNone() {
        // Far from the lake and the lava pool, under a stone roof: no water, lava or open sky.
        BlockPos roofed = new BlockPos(300, 64, -300);
        for (int x = -80; x <= 80; x++) {
            for (int z = -80; z <= 80; z++) {
                // Stone at y 110 over a 161 by 161 area roofs everything around the centre.
                level.setBlock(roofed.offset(x, 46, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        for (SpawnLocation type : new SpawnLocation[] {water_surface, underwater, SpawnLocation.sky, SpawnLocation.lava}) {
            assertNull(find(type, roofed), type.name());
        }

        // A shallow sea under open sky: no dry ground and no cave.
        BlockPos sea = new BlockPos(-300, 64, 300);
        for (int x = -50; x <= 50; x++) {
            for (int z = -50; z <= 50; z++) {
                // Water replaces the top two layers, y 63 and 62, across 101 by 101 blocks.
                level.setBlock(sea.offset(x, -1, z), Blocks.WATER.defaultBlockState(), 3);
                level.setBlock(sea.offset(x, -2, z), Blocks.WATER.defaultBlockState(), 3);
            }
        }
        assertNull(find(SpawnLocation.land, sea));
        assertNull(find(SpawnLocation.cave, sea));
    }
}
