/*
 * Drives the boss battle start path for the shipped charizard_boss against a test server's player
 * and checks what the path leaves in the runtime registries. One TestServer is shared by all
 * tests, so emptyParty resets the party before each test. Each test instance gets a fresh level-50
 * boss, and each test that opens a battle ends it before the next test runs. Battles are started
 * through the fixture's start helper. Some effects only show after ts.tick lets the server
 * executor run.
 */
package com.belnerel.listener;

import static com.belnerel.BossBattleFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.belnerel.TestServer;
import com.belnerel.battle.ai.BossBattleAI;
import com.belnerel.patch.BossAsymmetricRuntimeRegistry;
import com.belnerel.patch.BossBattleStatsRuntimeRegistry;
import com.belnerel.patch.BossMultiActionRuntimeRegistry;
import com.belnerel.patch.BossPackedExtraEncoder;
import com.belnerel.patch.BossPhaseRuntimeRegistry;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleStartResult;
import com.cobblemon.mod.common.battles.ErroredBattleStart;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The shipped charizard_boss fights two_vs_one with two actions per turn, phase skills and custom stats. */
class PokemonBossAIListenerTest {
    /**
     * Static, so every test uses the same server and player; the only per-test state is the party,
     * which emptyParty clears.
     */
    private static final TestServer ts = new TestServer(null);
    private final Pokemon boss = boss("charizard_boss", 50);

    @BeforeEach
    void emptyParty() {
        clearParty(ts.player);
    }

    @Test
    void tooFewHealthyPokemonCancelsWithTheNeededCount() {
        give(ts.player, "pikachu", 50);
        // Only one of the two Pokémon is healthy, one short of the two this boss needs, so the
        // start is refused and the reason states that count.
        give(ts.player, "eevee", 50).setCurrentHealth(0);
        BattleStartResult result = start(ts.player, boss, BattleFormat.Companion.getGEN_9_SINGLES(), false);
        assertEquals("This boss is too powerful: you need at least 2 healthy Pokémon.",
                ((ErroredBattleStart) result).getReason().getString());
        // The tick runs anything queued on the server executor. It shows that the refusal
        // scheduled no restart and left no multi-action data behind.
        ts.tick(1);
        assertNull(BattleRegistry.getBattleByParticipatingPlayer(ts.player), "no rebuilt battle is queued");
        assertNull(BossMultiActionRuntimeRegistry.get(boss.getUuid()));
    }

    @Test
    void singlesBattleIsRestartedWithTwoSlotsAndGetsTheBossAi() throws Exception {
        give(ts.player, "pikachu", 50);
        give(ts.player, "eevee", 50);
        // With two healthy Pokémon this is the restart path, not the refusal: the singles request
        // is cancelled so that it can be rebuilt.
        assertInstanceOf(ErroredBattleStart.class, start(ts.player, boss, BattleFormat.Companion.getGEN_9_SINGLES(), false));
        assertNull(BattleRegistry.getBattleByParticipatingPlayer(ts.player), "the restart waits for the server executor");
        // After one tick the rebuilt battle exists, with two slots per actor instead of one.
        ts.tick(1);
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(ts.player);
        assertEquals(2, battle.getFormat().getBattleType().getSlotsPerActor());
        assertEquals("doubles", battle.getFormat().getBattleType().getName());
        assertInstanceOf(BossBattleAI.class, ((AIBattleActor) battle.getSide2().getActors()[0]).getBattleAI());
        // The boss is on side 2 here, so the list reads player side first: 2 slots for the player,
        // 1 for the boss.
        assertEquals(List.of(2, 1), BossAsymmetricRuntimeRegistry.get(boss.getUuid()).sideSlots());
        battle.end();
    }

    @Test
    void matchingBattleRegistersRuntimeDataUntilItEnds() {
        give(ts.player, "pikachu", 50);
        give(ts.player, "eevee", 50);
        // Boss on side 1: the side slots follow the sides.
        PokemonBattle battle = battle(start(ts.player, boss, BattleFormat.Companion.getGEN_9_DOUBLES(), true));
        assertInstanceOf(BossBattleAI.class, ((AIBattleActor) battle.getSide1().getActors()[0]).getBattleAI());
        // All four registries are keyed by the boss Pokémon's UUID, and ending the battle clears
        // them.
        UUID id = boss.getUuid();
        assertEquals(List.of("flamethrower", "dragonclaw", "roost", "earthquake"), BossPhaseRuntimeRegistry.get(id).baseMoves());
        assertEquals(50, BossPhaseRuntimeRegistry.get(id).phases().get(0).hpPercent());
        assertEquals(600, BossBattleStatsRuntimeRegistry.get(id).hp().value());
        // With the boss on side 1 the order flips to [1, 2]: one boss slot first, then the
        // player's two.
        assertEquals(List.of(1, 2), BossAsymmetricRuntimeRegistry.get(id).sideSlots());
        assertEquals(2, BossMultiActionRuntimeRegistry.get(id).actionsPerTurn());
        // The packed team carries them under the names the patched simulator reads.
        String packed = URLDecoder.decode(BossPackedExtraEncoder.encode(id), StandardCharsets.UTF_8);
        // The encoded team is URL-encoded, so it is decoded before the JSON fragments are matched.
        // The phase list is matched only up to its first move.
        assertTrue(packed.contains("{\"phaseData\":{\"baseMoves\":[\"flamethrower\",\"dragonclaw\",\"roost\",\"earthquake\"],"
                + "\"phases\":[{\"hpPercent\":50,\"moves\":[\"fireblast\","), packed);
        assertTrue(packed.contains("\"asymmetric\":{\"sideSlots\":[1,2]},\"multiAction\":{\"actionsPerTurn\":2}}"), packed);

        // Ending the battle must remove the boss's entry from every registry, so the same UUID
        // finds nothing afterwards.
        battle.end();
        assertNull(BossPhaseRuntimeRegistry.get(id));
        assertNull(BossBattleStatsRuntimeRegistry.get(id));
        assertNull(BossAsymmetricRuntimeRegistry.get(id));
        assertNull(BossMultiActionRuntimeRegistry.get(id));
    }
}
