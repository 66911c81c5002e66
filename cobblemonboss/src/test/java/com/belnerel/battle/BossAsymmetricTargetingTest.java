/*
 * Checks the boss-side lane targeting in a three-against-one battle. A boss definition written
 * into a temporary data pack is loaded by a fresh server, and the player's three Pokémon are sent
 * in against it. BossAsymmetricTargeting.targetList is then compared with the expected list for
 * several move target kinds. One player Pokémon is then fainted to show that fainted slots drop
 * out of the lists. Last, the battle is ended to show that boss targeting no longer applies once
 * it is over.
 */
package com.belnerel.battle;

import static com.belnerel.BossBattleFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.belnerel.TestServer;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.cobblemon.mod.common.battles.Targetable;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BossAsymmetricTargetingTest {
    @Test
    void threeVsOneTargetsFollowTheLaneRules(@TempDir Path pack) throws Exception {
        writeBoss(pack, "trio", "snorlax", "3v1", "\"tackle\"");
        TestServer ts = new TestServer(pack);
        give(ts.player, "pikachu", 50);
        give(ts.player, "eevee", 50);
        give(ts.player, "magikarp", 50);
        start(ts.player, boss("trio", 50), BattleFormat.Companion.getGEN_9_SINGLES(), false);
        // One server tick runs between starting the battle and looking it up; all assertions below
        // read the battle as it stands after that tick.
        ts.tick(1);
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(ts.player);
        List<ActiveBattlePokemon> players = battle.getSide1().getActivePokemon();
        // Slots are read in side order, so a is the first lane and c the far lane of the player
        // side.
        ActiveBattlePokemon a = players.get(0), b = players.get(1), c = players.get(2);
        ActiveBattlePokemon boss = battle.getSide2().getActivePokemon().get(0);
        assertTrue(BossAsymmetricTargeting.shouldUseBossTargeting(a));

        // A single-target boss move may reach every one of the three player Pokémon, listed in
        // slot order.
        assertEquals(List.of(a, b, c), targets(boss, MoveTarget.normal));
        assertEquals(List.of(boss), targets(a, MoveTarget.adjacentFoe));
        // Against a lone boss every ally is adjacent, the far lane included.
        assertEquals(List.of(b, c), targets(a, MoveTarget.adjacentAlly));
        assertEquals(List.of(a, b, c), targets(a, MoveTarget.adjacentAllyOrSelf));
        // any reaches both allies and the boss but not the user itself.
        assertEquals(List.of(b, c, boss), targets(a, MoveTarget.any));
        assertNull(BossAsymmetricTargeting.targetList(a, MoveTarget.allAdjacentFoes), "the simulator picks spread targets");

        // Setting b's current health to 0 counts it as fainted; the boss's choices and a's ally
        // choices both skip it and keep slot order.
        b.getBattlePokemon().getEffectedPokemon().setCurrentHealth(0);
        assertEquals(List.of(a, c), targets(boss, MoveTarget.normal));
        assertEquals(List.of(c), targets(a, MoveTarget.adjacentAlly));

        battle.end();
        assertFalse(BossAsymmetricTargeting.shouldUseBossTargeting(a), "no boss data once the battle ends");
    }

    /**
     * Thin wrapper so each assertion reads as user and target kind.
     */
    private static List<Targetable> targets(ActiveBattlePokemon user, MoveTarget target) {
        return BossAsymmetricTargeting.targetList(user, target);
    }
}
