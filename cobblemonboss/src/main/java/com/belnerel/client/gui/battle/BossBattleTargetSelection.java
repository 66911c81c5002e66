package com.belnerel.client.gui.battle;

import com.belnerel.battle.BossAsymmetricTargeting;
import com.cobblemon.mod.common.battles.InBattleGimmickMove;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleActionSelection;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Target screen for asymmetric boss battles. It offers only the targets the patched simulator
 * accepts for the move (BossAsymmetricTargeting) and sends the move at the one clicked.
 */
public class BossBattleTargetSelection extends BattleActionSelection {
    /**
     * One tile per target, side by side in list order, in GUI-scaled pixels.
     */
    private static final float TILE_WIDTH = 90;
    private static final float TILE_HEIGHT = 24;

    /**
     * The kind of the last gimmick sent with a move (mega, tera, z or dynamax), null before any.
     */
    private static volatile String pendingGimmick;

    private final BattleGUI battleGUI;
    private final SingleActionRequest request;
    private final InBattleMove move;
    private final String gimmickID;
    private final List<ActiveClientBattlePokemon> targets;

    public BossBattleTargetSelection(BattleGUI battleGUI, SingleActionRequest request, InBattleMove move,
                                     @Nullable String gimmickID, @Nullable InBattleGimmickMove gimmickMove) {
        super(battleGUI, request);
        this.battleGUI = battleGUI;
        this.request = request;
        this.move = move;
        this.gimmickID = gimmickID;
        List<ActiveClientBattlePokemon> legal = legalTargets(request, move, gimmickID, gimmickMove);
        this.targets = legal == null ? List.of() : legal;
    }

    /**
     * A click on a target tile sends the move at that target; a click beside the tiles is not
     * handled.
     */
    @Override
    public boolean mousePrimaryClicked(double mouseX, double mouseY) {
        if (mouseX < 0 || mouseY < 0 || mouseY >= TILE_HEIGHT || mouseX >= targets.size() * TILE_WIDTH) {
            return false;
        }
        ActiveClientBattlePokemon target = targets.get((int) (mouseX / TILE_WIDTH));
        markPendingGimmickIfNeeded(gimmickID);
        playDownSound(Minecraft.getInstance().getSoundManager());
        battleGUI.selectAction(request, new MoveActionResponse(move.getId(), target.getPNX(), gimmickID));
        return true;
    }

    /**
     * The response aimed at the only legal target, or null when boss targeting does not apply or
     * there is not exactly one.
     */
    public static @Nullable MoveActionResponse tryBuildForcedSingleTargetResponse(SingleActionRequest request, InBattleMove move,
                                                                                 @Nullable String gimmickID,
                                                                                 @Nullable InBattleGimmickMove gimmickMove) {
        List<ActiveClientBattlePokemon> legal = legalTargets(request, move, gimmickID, gimmickMove);
        if (legal == null || legal.size() != 1) {
            return null;
        }
        return new MoveActionResponse(move.getId(), legal.get(0).getPNX(), gimmickID);
    }

    /**
     * True when boss targeting applies and the player has more than one legal target to pick from.
     */
    public static boolean shouldOpenTargetSelection(SingleActionRequest request, InBattleMove move,
                                                    @Nullable String gimmickID, @Nullable InBattleGimmickMove gimmickMove) {
        List<ActiveClientBattlePokemon> legal = legalTargets(request, move, gimmickID, gimmickMove);
        return legal != null && legal.size() > 1;
    }

    /**
     * Marks the gimmick of a move about to be sent as pending; ids of no known gimmick, and null,
     * leave the mark as it is.
     */
    public static void markPendingGimmickIfNeeded(@Nullable String gimmickID) {
        String kind = gimmickKind(gimmickID);
        if (kind != null) {
            pendingGimmick = kind;
        }
    }

    public static @Nullable String getPendingGimmick() {
        return pendingGimmick;
    }

    /**
     * A Z-move or max move aims as its gimmick form does; mega and tera keep the move's own target.
     */
    private static @Nullable List<ActiveClientBattlePokemon> legalTargets(SingleActionRequest request, InBattleMove move,
                                                                          @Nullable String gimmickID,
                                                                          @Nullable InBattleGimmickMove gimmickMove) {
        if (request == null || move == null || !BossAsymmetricTargeting.shouldUseBossTargeting(request.getActivePokemon())) {
            return null;
        }
        String kind = gimmickKind(gimmickID);
        boolean gimmickForm = gimmickMove != null && gimmickMove.target != null && ("z".equals(kind) || "dynamax".equals(kind));
        MoveTarget target = gimmickForm ? gimmickMove.target : move.getTarget();
        return BossAsymmetricTargeting.targetList(request.getActivePokemon(), target);
    }

    private static @Nullable String gimmickKind(@Nullable String gimmickID) {
        if (gimmickID == null) {
            return null;
        }
        String id = gimmickID.toLowerCase(Locale.ROOT);
        if (id.startsWith("mega")) {
            return "mega";
        }
        if (id.startsWith("tera")) {
            return "tera";
        }
        if (id.equals("z") || id.startsWith("zmove")) {
            return "z";
        }
        if (id.equals("dynamax") || id.equals("max")) {
            return "dynamax";
        }
        return null;
    }
}
