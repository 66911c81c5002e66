// Stand-in for Cobblemon's BattleGUI: the battle screen; shows one action-selection subscreen and records chosen actions.
package com.cobblemon.mod.common.client.gui.battle;

import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleActionSelection;

public class BattleGUI {
    private BattleActionSelection currentActionSelection;
    public BattleActionSelection getCurrentActionSelection() { return currentActionSelection; }
    public void changeActionSelection(BattleActionSelection selection) { this.currentActionSelection = selection; }
    /** Stores the response on the request and closes the subscreen. */
    public void selectAction(SingleActionRequest request, ShowdownActionResponse response) {
        request.setResponse(response);
        changeActionSelection(null);
    }
}
