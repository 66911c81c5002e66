/*
 * Exercises /spawnpokemonbossat on a new server for each test. createWithBoss makes point p1 in
 * the overworld at (5, 64, 5) with level 50 and a 10-second respawn, and adds charizard_boss to
 * its pool with weight 3. The cases follow a point from trigger and spawn through kill and respawn
 * countdown, and read list and info output after weight and text edits. Others save the server and
 * read the point back from the world folder, or give the command unknown and duplicate ids.
 */
package com.belnerel.command;

import static org.junit.jupiter.api.Assertions.*;

import com.belnerel.TestServer;
import com.belnerel.data.spawn.PokemonBossSpawnPoint;
import com.belnerel.data.spawn.PokemonBossSpawnPointData;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class PokemonBossSpawnPointCommandTest {
    /**
     * A field initializer, so JUnit's new instance per test gives each test its own server and
     * points.
     */
    private final TestServer ts = new TestServer(null);

    private List<PokemonEntity> bosses() {
        // Two blocks out from the point's block, so only bosses standing at this point are
        // counted.
        return ts.server.overworld().getEntitiesOfClass(PokemonEntity.class, new AABB(new BlockPos(5, 64, 5)).inflate(2));
    }

    private PokemonBossSpawnPoint point() {
        return PokemonBossSpawnPointData.get(ts.server).get("p1");
    }

    private void createWithBoss() {
        ts.run("/spawnpokemonbossat create p1 minecraft:overworld 5 64 5 50 10");
        ts.run("/spawnpokemonbossat addboss p1 charizard_boss 3");
    }

    @Test
    void triggeredBossSpawnsAtLevelAndRespawnsAfterDefeat() {
        createWithBoss();
        ts.tick(20);
        assertTrue(bosses().isEmpty(), "first spawn waits respawnSeconds");
        ts.run("/spawnpokemonbossat trigger p1");
        ts.tick(20);
        List<PokemonEntity> spawned = bosses();
        assertEquals(1, spawned.size());
        PokemonEntity boss = spawned.get(0);
        assertEquals(50, boss.getPokemon().getLevel());
        // The point records the live entity's UUID and the id of the definition it came from.
        assertEquals(boss.getUUID(), point().activeBossUuid());
        assertEquals("charizard_boss", point().activeBossUniqueId());
        ts.tick(40);
        assertEquals(1, bosses().size(), "one live boss per point");
        // With the default text, four armor stands stand about two blocks above the point while
        // the boss is alive.
        assertEquals(4, ts.server.overworld().getEntitiesOfClass(ArmorStand.class, new AABB(new BlockPos(5, 66, 5)).inflate(2)).size());

        // Killing the boss clears the active UUID and sets the next respawn to the current game
        // time plus 200 ticks, the 10 respawn seconds at 20 ticks each.
        boss.kill();
        assertNull(point().activeBossUuid());
        assertEquals(ts.server.overworld().getGameTime() + 200, point().nextRespawnTick());
        // 180 ticks leave it 20 short, so nothing has spawned; 40 more pass the mark and a new
        // entity with a different UUID appears.
        ts.tick(180);
        assertTrue(bosses().isEmpty());
        ts.tick(40);
        assertEquals(1, bosses().size());
        assertNotEquals(boss.getUUID(), bosses().get(0).getUUID());
    }

    @Test
    void listAndInfoShowPoolAndWeights() {
        createWithBoss();
        assertTrue(ts.run("/spawnpokemonbossat list").contains("Pool: Inferno Charizard - weight 3 (100.0%)"));
        // Pool ids match without regard to case; the stored id is the definition's own.
        ts.run("/spawnpokemonbossat setweight p1 CHARIZARD_BOSS 7");
        List<String> info = ts.run("/spawnpokemonbossat info p1");
        assertTrue(info.contains("Inferno Charizard - weight 7 (100.0%)"), info::toString);
        assertTrue(info.contains("Level: 50"));
        // settext splits the text at |, and info numbers the lines and keeps placeholders such as
        // {level} as typed.
        ts.run("/spawnpokemonbossat settext p1 Boss {id} | lv {level}");
        assertTrue(ts.run("/spawnpokemonbossat info p1").contains("2. lv {level}"));
        // Removal matches in mixed case too, leaving the pool empty.
        ts.run("/spawnpokemonbossat removeboss p1 Charizard_Boss");
        assertTrue(point().bossPool().isEmpty());
    }

    @Test
    void pointsSurviveSaveAndReload() {
        createWithBoss();
        ts.run("/spawnpokemonbossat settext p1 Boss {id} | lv {level}");
        ts.run("/spawnpokemonbossat trigger p1");
        ts.tick(20);
        PokemonBossSpawnPoint before = point();
        assertNotNull(before.activeBossUuid());
        assertEquals(2, before.hologramEntityUuids().size());
        // The point read back through a new server on the same world path must equal the one
        // before stopping, active boss and hologram UUIDs included.
        ts.server.stopServer();

        MinecraftServer reloaded = new MinecraftServer(ts.server.getWorldPath());
        assertEquals(before, PokemonBossSpawnPointData.get(reloaded).get("p1"));
    }

    @Test
    void rejectsUnknownPointDuplicatePointUnknownBossAndBossNotInPool() {
        assertEquals(List.of("No boss spawn point with id nope"), ts.run("/spawnpokemonbossat info nope"));
        createWithBoss();
        // A second create with the same id is refused even with other coordinates, and the point
        // keeps its first position.
        assertEquals(List.of("A boss spawn point with id p1 already exists"),
                ts.run("/spawnpokemonbossat create p1 minecraft:overworld 0 64 0 10 5"));
        assertEquals(List.of("No boss with unique id nobody"), ts.run("/spawnpokemonbossat addboss p1 nobody 1"));
        ts.run("/spawnpokemonbossat removeboss p1 charizard_boss");
        // The second removal is refused because the first already emptied the pool.
        assertEquals(List.of("Boss charizard_boss is not in this spawn point's pool"),
                ts.run("/spawnpokemonbossat removeboss p1 charizard_boss"));
        assertEquals(new BlockPos(5, 64, 5), point().pos());
        assertTrue(point().bossPool().isEmpty());
    }
}
