// Stand-in for Cobblemon's BattleActionSelection: base of the battle subscreens (the GUI and the request being answered).
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import net.minecraft.client.sounds.SoundManager;

public abstract class BattleActionSelection {
    private final BattleGUI battleGUI;
    private final SingleActionRequest request;
    protected BattleActionSelection(BattleGUI battleGUI, SingleActionRequest request) { this.battleGUI = battleGUI; this.request = request; }
    public BattleGUI getBattleGUI() { return battleGUI; }
    public SingleActionRequest getRequest() { return request; }
    public boolean mousePrimaryClicked(double mouseX, double mouseY) { return false; }
    /** The stand-in plays no sounds. */
    public void playDownSound(SoundManager soundManager) {}
}
