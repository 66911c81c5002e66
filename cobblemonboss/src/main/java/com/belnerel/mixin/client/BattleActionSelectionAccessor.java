package com.belnerel.mixin.client;

import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleActionSelection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the request and the battle screen of any battle subscreen, such as the move selection.
 */
@Mixin(value = BattleActionSelection.class, remap = false)
public interface BattleActionSelectionAccessor {

    @Accessor(value = "request", remap = false)
    SingleActionRequest boss$getRequest();

    @Accessor(value = "battleGUI", remap = false)
    BattleGUI boss$getBattleGUI();
}
