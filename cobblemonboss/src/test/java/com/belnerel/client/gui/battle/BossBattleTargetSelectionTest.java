/*
 * Checks the client-side target picker for boss battles without any server. Each case builds a
 * ClientBattle and sets it as the client's current battle. It fills the player side and the boss
 * side with the given numbers of active Pokémon and makes a move request for the player's first
 * slot. BossBattleTargetSelection is asked whether the move's target is forced, in which case a
 * ready response comes back, or whether the picker must open. The picker is then clicked to check
 * that the chosen slot lands in the request's response. Further cases check how Z-moves and
 * Terastal change aiming and the pending gimmick mark, and that a one-against-one battle is left
 * alone.
 */
package com.belnerel.client.gui.battle;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleTypes;
import com.cobblemon.mod.common.battles.InBattleGimmickMove;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class BossBattleTargetSelectionTest {
    /**
     * Two moves with different target kinds: tackle aims at one foe, helping hand at one ally.
     */
    private static final InBattleMove TACKLE = new InBattleMove("tackle", 35, 35, MoveTarget.normal, false);
    private static final InBattleMove HELPING_HAND = new InBattleMove("helpinghand", 20, 20, MoveTarget.adjacentAlly, false);

    /** A client battle as the player sees it: the player's three slots against the given number. */
    private static List<ActiveClientBattlePokemon> battle(int players, int bosses) {
        // The slot count is the larger side, so three player slots against one boss still builds a
        // three-slot battle type.
        var type = BattleTypes.INSTANCE.makeBattleType("triples", Component.literal("t"), 1, Math.max(players, bosses));
        ClientBattle battle = new ClientBattle(new BattleFormat("cobblemon", type, Set.of(), 9, 0), true);
        // Set as the client's current battle before any selection call; each case replaces the one
        // set by the case before.
        CobblemonClient.INSTANCE.setBattle(battle);
        fill(battle.getSide1(), "p1", players);
        fill(battle.getSide2(), "p2", bosses);
        // The active Pokémon of the player side's first actor; the request is built from one of
        // them.
        return battle.getSide1().getActors().get(0).getActivePokemon();
    }

    private static void fill(ClientBattleSide side, String id, int count) {
        ClientBattleActor actor = new ClientBattleActor(id, Component.literal(id), UUID.randomUUID());
        for (int i = 0; i < count; i++) {
            // Each Pokémon gets slot index i, which appears as a, b, c in Showdown ids such as
            // p1c, and a name made of the side id and the index.
            actor.getActivePokemon().add(new ActiveClientBattlePokemon(actor, i,
                    new ClientBattlePokemon(UUID.randomUUID(), null, Component.literal(id + i), 50, null, 1F, 1F, false)));
        }
        side.getActors().add(actor);
    }

    private static SingleActionRequest request(ActiveClientBattlePokemon active) {
        return new SingleActionRequest(active, new ShowdownMoveset(List.of(TACKLE, HELPING_HAND)), false);
    }

    @Test
    void aLoneLegalTargetIsSentAtOnce() {
        SingleActionRequest request = request(battle(3, 1).get(0));
        // Against a lone boss tackle has one legal target, so the response is built at once as p2a
        // and the picker is not needed.
        MoveActionResponse forced = BossBattleTargetSelection.tryBuildForcedSingleTargetResponse(request, TACKLE, null, null);
        assertEquals("move tackle p2a", forced.toShowdownString());
        assertFalse(BossBattleTargetSelection.shouldOpenTargetSelection(request, TACKLE, null, null));
    }

    @Test
    void severalLegalTargetsOpenTheSelectionWhichSendsTheClickedOne() {
        List<ActiveClientBattlePokemon> players = battle(3, 1);
        SingleActionRequest request = request(players.get(0));
        // With two living allies helping hand has two choices, so no forced response comes back.
        assertNull(BossBattleTargetSelection.tryBuildForcedSingleTargetResponse(request, HELPING_HAND, null, null));
        assertTrue(BossBattleTargetSelection.shouldOpenTargetSelection(request, HELPING_HAND, null, null));

        BattleGUI gui = new BattleGUI();
        BossBattleTargetSelection selection = new BossBattleTargetSelection(gui, request, HELPING_HAND, null, null);
        // Clicks are screen coordinates; the one at x 100 selects slot c's tile and writes the
        // response into the request itself.
        assertFalse(selection.mousePrimaryClicked(200, 10), "beside the two tiles");
        assertTrue(selection.mousePrimaryClicked(100, 10));
        assertEquals("move helpinghand p1c", request.getResponse().toShowdownString());

        // A fainted ally is no target, so the one left is forced.
        players.get(2).getBattlePokemon().setHpValue(0);
        // The same request is reused: the forced answer follows the battle state at call time, not
        // the earlier click.
        MoveActionResponse forced = BossBattleTargetSelection.tryBuildForcedSingleTargetResponse(request, HELPING_HAND, null, null);
        assertEquals("move helpinghand p1b", forced.toShowdownString());
    }

    @Test
    void zMovesAimAsTheirGimmickFormAndMarkTheGimmick() {
        SingleActionRequest request = request(battle(3, 1).get(0));
        // The gimmick form's normal target applies only for the Z-move: with terastal helping hand
        // still aims at allies and needs the picker, while with zmove it aims at the lone boss, is
        // forced to p2a and has the gimmick id appended.
        InBattleGimmickMove zForm = new InBattleGimmickMove("zhelp", MoveTarget.normal);
        assertTrue(BossBattleTargetSelection.shouldOpenTargetSelection(request, HELPING_HAND, "terastal", zForm), "tera keeps the move's target");
        MoveActionResponse forced = BossBattleTargetSelection.tryBuildForcedSingleTargetResponse(request, HELPING_HAND, "zmove", zForm);
        assertEquals("move helpinghand p2a zmove", forced.toShowdownString());

        // Nothing is pending at first; an unknown id such as ultra leaves it unset, while the
        // forced response's zmove id is stored as z.
        assertNull(BossBattleTargetSelection.getPendingGimmick());
        BossBattleTargetSelection.markPendingGimmickIfNeeded("ultra");
        assertNull(BossBattleTargetSelection.getPendingGimmick(), "not one of the four gimmicks");
        BossBattleTargetSelection.markPendingGimmickIfNeeded(forced.getGimmickID());
        assertEquals("z", BossBattleTargetSelection.getPendingGimmick());
    }

    @Test
    void symmetricBattlesKeepTheHostsTargeting() {
        // With one slot per side no forced response is built and no picker opens, so targeting
        // stays with the host.
        SingleActionRequest request = request(battle(1, 1).get(0));
        assertNull(BossBattleTargetSelection.tryBuildForcedSingleTargetResponse(request, TACKLE, null, null));
        assertFalse(BossBattleTargetSelection.shouldOpenTargetSelection(request, TACKLE, null, null));
    }
}
