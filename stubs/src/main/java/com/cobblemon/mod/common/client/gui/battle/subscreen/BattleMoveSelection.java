// Stand-in for Cobblemon's BattleMoveSelection: one tile per move of the request (two columns); a click on a usable tile sends it.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundManager;

public class BattleMoveSelection extends BattleActionSelection {
    public static final float TILE_WIDTH = 90, TILE_HEIGHT = 24;
    private final List<MoveTile> moveTiles = new ArrayList<>();

    public BattleMoveSelection(BattleGUI battleGUI, SingleActionRequest request) {
        super(battleGUI, request);
        List<InBattleMove> moves = request.getMoveSet() != null && request.getMoveSet().moves != null ? request.getMoveSet().moves : List.of();
        for (int i = 0; i < moves.size(); i++) moveTiles.add(new MoveTile(moves.get(i), (i % 2) * TILE_WIDTH, (i / 2) * TILE_HEIGHT));
    }

    public boolean mousePrimaryClicked(double mouseX, double mouseY) {
        for (MoveTile tile : moveTiles) {
            if (!tile.isHovered(mouseX, mouseY)) continue;
            if (tile.getSelectable()) {
                playDownSound(Minecraft.getInstance().getSoundManager());
                // The move is sent at once with no target; Cobblemon first opens a target choice
                // when the battle offers more than one target.
                getBattleGUI().selectAction(getRequest(), tile.getResponse());
            }
            return true;
        }
        return false;
    }

    /** Declared here as well, as the host's class overrides it; the stand-in plays no sounds. */
    @Override
    public void playDownSound(SoundManager soundManager) {}

    public static class MoveTile {
        private final InBattleMove move;
        private final float x, y;
        public MoveTile(InBattleMove move, float x, float y) { this.move = move; this.x = x; this.y = y; }
        public InBattleMove getMove() { return move; }
        public boolean getSelectable() { return move.canBeUsed(); }
        public MoveActionResponse getResponse() { return new MoveActionResponse(move.id, null, null); }
        public boolean isHovered(double mouseX, double mouseY) { return mouseX >= x && mouseX < x + TILE_WIDTH && mouseY >= y && mouseY < y + TILE_HEIGHT; }
    }
}
