/*
 * Routes clicks on the battle move list through the boss target selection flow when the active
 * Pokémon calls for boss targeting. The handler runs at the head of
 * BattleMoveSelection.mousePrimaryClicked and finds the hovered move tile. It then does one of
 * three things: sends a forced single-target response, opens a BossBattleTargetSelection
 * subscreen, or sends the tile's own response. Each of those paths plays the click sound and sets
 * the return value to true, which cancels the rest of the screen's handler. The screen's own
 * handling still runs when no tile is hovered, there is no request or active Pokémon, boss
 * targeting does not apply, or the tile has no move.
 */
package com.belnerel.mixin.client.compat;

import com.belnerel.battle.BossAsymmetricTargeting;
import com.belnerel.client.gui.battle.BossBattleTargetSelection;
import com.belnerel.mixin.client.BattleActionSelectionAccessor;
import com.cobblemon.mod.common.battles.InBattleGimmickMove;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection.MoveTile;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * MegaShowdown 兼容：
 * 点击招式时改走 Boss 目标选择流程。
 */
@Mixin(value = BattleMoveSelection.class, priority = 2000, remap = false)
public abstract class MegaShowdownCompatBattleMoveSelectionMixin {

    /**
     * The screen's move tiles, scanned in list order; the first hovered one is the clicked tile.
     */
    @Shadow(remap = false)
    @Final
    private List<MoveTile> moveTiles;

    @Shadow(remap = false)
    public abstract void playDownSound(SoundManager soundManager);

    /**
     * Cancellable at HEAD so that setting a return value stops the screen's own click logic from
     * running after this one.
     */
    @Inject(
            method = "mousePrimaryClicked",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void boss$compatUseBossTargetSelection(double mouseX, double mouseY, CallbackInfoReturnable<Boolean> cir) {
        // The cast goes through Object because the mixin class is not a subtype of
        // BattleMoveSelection at compile time.
        BattleMoveSelection self = (BattleMoveSelection) (Object) this;
        // The same instance also implements the accessor, which exposes the pending request and
        // the owning BattleGUI.
        BattleActionSelectionAccessor accessor = (BattleActionSelectionAccessor) self;
        SingleActionRequest request = accessor.boss$getRequest();
        BattleGUI battleGUI = accessor.boss$getBattleGUI();

        MoveTile hoveredMove = null;
        // If tiles overlap, the break makes the earlier tile in the list win.
        for (MoveTile tile : moveTiles) {
            if (tile.isHovered(mouseX, mouseY)) {
                hoveredMove = tile;
                break;
            }
        }

        // A click outside every tile is left to the screen's own handler.
        if (hoveredMove == null) {
            return;
        }

        // An unselectable tile consumes the click with no action, and this check runs before the
        // boss-targeting check, so it holds in every battle.
        if (!hoveredMove.getSelectable()) {
            cir.setReturnValue(true);
            return;
        }

        if (request == null || request.getActivePokemon() == null) {
            return;
        }
        // Battles where the active Pokémon does not need boss targeting keep the screen's normal
        // move flow.
        if (!BossAsymmetricTargeting.shouldUseBossTargeting(request.getActivePokemon())) {
            return;
        }

        InBattleMove inBattleMove = hoveredMove.getMove();
        if (inBattleMove == null) {
            return;
        }

        MoveActionResponse baseResponse = hoveredMove.getResponse();
        InBattleGimmickMove gimmickMove = inBattleMove.getGimmickMove();

        // A non-null result means the target is fixed, so the move is sent at once and no target
        // screen is shown.
        MoveActionResponse forced = BossBattleTargetSelection.tryBuildForcedSingleTargetResponse(
                request,
                inBattleMove,
                baseResponse.getGimmickID(),
                gimmickMove
        );
        if (forced != null) {
            // The pending gimmick is recorded from the forced response's gimmick ID, which may
            // differ from the tile's.
            BossBattleTargetSelection.markPendingGimmickIfNeeded(forced.getGimmickID());
            playDownSound(Minecraft.getInstance().getSoundManager());
            battleGUI.selectAction(request, forced);
            cir.setReturnValue(true);
            return;
        }

        if (BossBattleTargetSelection.shouldOpenTargetSelection(
                request,
                inBattleMove,
                baseResponse.getGimmickID(),
                gimmickMove
        )) {
            // Only the subscreen is swapped here; the move is sent later from the target selection
            // screen.
            battleGUI.changeActionSelection(
                    new BossBattleTargetSelection(
                            battleGUI,
                            request,
                            inBattleMove,
                            baseResponse.getGimmickID(),
                            gimmickMove
                    )
            );
            playDownSound(Minecraft.getInstance().getSoundManager());
            cir.setReturnValue(true);
            return;
        }

        // Fallback: no forced target and no target screen is needed, so the tile's own response is
        // sent unchanged.
        BossBattleTargetSelection.markPendingGimmickIfNeeded(baseResponse.getGimmickID());
        playDownSound(Minecraft.getInstance().getSoundManager());
        battleGUI.selectAction(request, baseResponse);
        cir.setReturnValue(true);
    }

}
