/*
 * Tests scheduled random spawning: when checks fall within an interval, that a real player gets a
 * boss, and that the spawn event can stop it. A listener on the NeoForge bus records each
 * PokemonBossSpawnEvent with the server tick it fired on, and cancels the event while cancel is
 * set. schedule runs out the current interval with spawning off. Each test therefore starts at the
 * first tick of an interval built from its own config, with spawnChance 1.0.
 */
package com.belnerel.system.spawn;

import static org.junit.jupiter.api.Assertions.*;

import com.belnerel.TestServer;
import com.belnerel.api.event.PokemonBossSpawnEvent;
import com.belnerel.config.PokemonBossSpawnConfig;
import com.belnerel.utils.boss.PokemonBossUtils;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.electronwill.nightconfig.toml.TomlParser;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Random spawns: the schedule, the player roll, the spawn event. */
class RandomBossSpawnTest {
    static TestServer ts;
    /**
     * Shared across tests; schedule clears both lists.
     */
    static final List<PokemonBossSpawnEvent> events = new ArrayList<>();
    static final List<Integer> eventTicks = new ArrayList<>();
    /**
     * Read by the listener at each event; the tests that set it put it back to false.
     */
    static boolean cancel;

    @BeforeAll
    static void start() {
        ts = new TestServer(null);
        NeoForge.EVENT_BUS.addListener((PokemonBossSpawnEvent e) -> {
            events.add(e);
            eventTicks.add(ts.server.getTickCount());
            e.setCanceled(cancel);
        });
    }

    static void spawnConfig(String toml) {
        PokemonBossSpawnConfig.SPEC.acceptConfig(new TomlParser().parse("[\"Boss Spawn Settings\"]\n" + toml));
    }

    /** Runs to the end of the current interval with no spawns, so the next one is built from this config; returns its first tick. */
    static int schedule(String toml) {
        spawnConfig(toml + "\nspawnChance = 0.0");
        // The global counter returns to 0 when an interval ends, so this loop stops on an interval
        // boundary after at least one tick.
        do ts.tick(1); while (PokemonBossSpawnSystem.getGlobalTickCounter() != 0);
        spawnConfig(toml + "\nspawnChance = 1.0");
        events.clear();
        eventTicks.clear();
        // The tick that the next tick call will run, which is the first tick of the new interval.
        return ts.server.getTickCount() + 1;
    }

    @Test
    void spawnsABossNearEachRealPlayerAtTheCheck() {
        ServerLevel level = ts.server.overworld();
        // A FakePlayer joins far away; the single event for ts.player below shows that the fake
        // player gets no boss.
        FakePlayer fake = new FakePlayer(ts.server, level, "Fake");
        fake.setPos(500, 64, 500);
        ts.server.getPlayerList().addPlayer(fake);
        level.addFreshEntity(fake);
        Pokemon mon = new Pokemon();
        mon.setLevel(40);
        Cobblemon.INSTANCE.getStorage().getParty(ts.player).add(mon);

        schedule("checkIntervalTicks = 100\nenableSpawnTimeRandom = false\nspawnFrequency = 0");
        // A 100-tick interval with no extra checks gives one check, at its end.
        ts.tick(100);

        assertEquals(1, events.size());
        PokemonBossSpawnEvent e = events.get(0);
        assertSame(ts.player, e.getPlayer());
        assertFalse(e.getBossEntity().isRemoved());
        Pokemon boss = e.getBossEntity().getPokemon();
        assertTrue(PokemonBossUtils.isBoss(boss));
        assertEquals("charizard_boss", boss.getPersistentData().getString("boss_unique_id"));
        assertEquals(60, boss.getLevel()); // ceil(40 * 1.5)
        // The boss stands within 64 blocks of the player.
        assertTrue(e.getSpawnPosition().distSqr(ts.player.blockPosition()) < 64 * 64);
        // Removes the fake player and the Pokémon so the other tests start from the same state.
        ts.server.getPlayerList().remove(fake);
        Cobblemon.INSTANCE.getStorage().getParty(ts.player).remove(mon);
    }

    @Test
    void checksAtRandomTicksInsideTheIntervalAndAtItsEnd() {
        int start = schedule("checkIntervalTicks = 1000\nenableSpawnTimeRandom = false\nspawnFrequency = 3");
        // Cancelled, so no boss stays in the world while the checks are counted.
        cancel = true;
        ts.tick(1000);
        // Turns each tick into its position 1..1000 within the interval.
        List<Integer> at = eventTicks.stream().map(t -> t - start + 1).toList();
        assertEquals(4, at.size(), at.toString());
        for (int i = 0; i < 3; i++) {
            // spawnFrequency 3 splits the 1000 ticks into three 250-tick parts with one check in
            // each; the second check, for example, falls in 251..500.
            assertTrue(at.get(i) > i * 250 && at.get(i) <= (i + 1) * 250, at.toString());
        }
        // The fourth check is the one at the end of the interval.
        assertEquals(1000, at.get(3));

        int next = schedule("checkIntervalTicks = 1000\nenableSpawnTimeRandom = true\nrandomValueMin = 300\nrandomValueMax = 300\nspawnFrequency = 0");
        int interval = PokemonBossSpawnSystem.getCurrentRandomizedInterval();
        // With min and max both 300, the offset of 300 is either added or subtracted: 1000 ± 300.
        assertTrue(interval == 700 || interval == 1300, "interval " + interval);
        ts.tick(interval);
        // Exactly one event, on the last tick of the randomized interval.
        assertEquals(List.of(next + interval - 1), eventTicks);
        cancel = false;
    }

    @Test
    void noBossWhenSpawningIsOffOrTheEventIsCancelled() {
        schedule("checkIntervalTicks = 100\nenableSpawnTimeRandom = false\nspawnFrequency = 0");
        // Keeps the interval but turns spawning off; no event fires across three intervals.
        spawnConfig("enableBossSpawn = false\nspawnChance = 1.0");
        ts.tick(300);
        assertTrue(events.isEmpty());

        // Spawning is back on and the event fires, but because it is cancelled the boss entity is
        // removed and the overworld no longer holds it.
        spawnConfig("checkIntervalTicks = 100\nenableSpawnTimeRandom = false\nspawnFrequency = 0\nspawnChance = 1.0");
        cancel = true;
        ts.tick(100);
        cancel = false;
        assertEquals(1, events.size());
        assertTrue(events.get(0).getBossEntity().isRemoved());
        assertNull(ts.server.overworld().getEntity(events.get(0).getBossEntity().getUUID()));
    }
}
