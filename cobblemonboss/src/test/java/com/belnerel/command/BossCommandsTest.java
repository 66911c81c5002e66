/*
 * Runs both boss commands as the operator player on one server shared by the class and compares
 * the chat lines they send back. The spawn case counts boss entities in a box around the player
 * and reads the stored boss id and level from the newest one. It also checks that an unknown id is
 * reported and that a player without permission spawns nothing. The check case loads a spawn
 * config with a 100-tick interval and zero chance, ticks 30 times and expects the countdown in the
 * last line.
 */
package com.belnerel.command;

import static org.junit.jupiter.api.Assertions.*;

import com.belnerel.TestServer;
import com.belnerel.config.PokemonBossSpawnConfig;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.electronwill.nightconfig.toml.TomlParser;
import java.util.List;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /spawnpokemonboss and /checkpokemonboss through the server's dispatcher. */
class BossCommandsTest {
    static TestServer ts;

    @BeforeAll
    static void start() {
        ts = new TestServer(null);
    }

    static List<PokemonEntity> bosses() {
        // A box 20 wide and 10 high around the player at (0, 64, 0), large enough to hold bosses
        // placed beside it.
        return ts.server.overworld().getEntitiesOfClass(PokemonEntity.class, new AABB(-10, 60, -10, 10, 70, 10));
    }

    @Test
    void spawnPutsTheChosenBossBesideThePlayer() {
        Pokemon mon = new Pokemon();
        mon.setLevel(40);
        // A level-40 party member is added first; the default spawn then comes out at level 60,
        // and an explicit 90 overrides it.
        Cobblemon.INSTANCE.getStorage().getParty(ts.player).add(mon);

        assertEquals(List.of("Spawned Inferno Charizard (level 60) next to Steve"), ts.run("/spawnpokemonboss Steve charizard_boss"));
        assertEquals(List.of("Spawned Inferno Charizard (level 90) next to Steve"), ts.run("/spawnpokemonboss @s charizard_boss 90"));
        List<PokemonEntity> bosses = bosses();
        assertEquals(2, bosses.size());
        // Index 1 is read as the second spawn, the one asked for at level 90; the distance check
        // allows three blocks.
        assertEquals("charizard_boss", bosses.get(1).getPokemon().getPersistentData().getString("boss_unique_id"));
        assertEquals(90, bosses.get(1).getPokemon().getLevel());
        assertTrue(bosses.get(1).position().distanceTo(ts.player.position()) <= 3.01);

        assertEquals(List.of("No boss with unique id nope"), ts.run("/spawnpokemonboss Steve nope"));
        // At permission level 0 the command spawns nothing, so the count afterwards stays at 2.
        ts.player.setPermissionLevel(0);
        ts.run("/spawnpokemonboss Steve charizard_boss");
        ts.player.setPermissionLevel(4);
        assertEquals(2, bosses().size());
    }

    @Test
    void checkListsTheBossesHereAndTheTimeToTheNextCheck() {
        // Index 2 is the third reply line, which before any spawn config is loaded reports that no
        // check is scheduled.
        assertEquals("No spawn check is scheduled", ts.run("/checkpokemonboss").get(2));
        PokemonBossSpawnConfig.SPEC.acceptConfig(new TomlParser().parse(
                "[\"Boss Spawn Settings\"]\ncheckIntervalTicks = 100\nenableSpawnTimeRandom = false\nspawnChance = 0.0"));
        // After 30 of the 100 interval ticks 70 remain, which the reply shows as 4 s.
        ts.tick(30);
        assertEquals(List.of(
                "Bosses that can spawn for Steve here and now:",
                "Inferno Charizard (charizard_boss) - weight 10",
                "Next fixed spawn check in 4 s (70 ticks)"), ts.run("/checkpokemonboss Steve"));
    }
}
