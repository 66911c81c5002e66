package com.belnerel.mixin;

import com.belnerel.patch.BossBattleRegistryHooks;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands every team the host packs for the simulator through BossBattleRegistryHooks, so each
 * boss's runtime data travels in its packed set.
 */
@Mixin(BattleRegistry.class)
public class BattleRegistryMixin {

    @Inject(method = "packTeam", at = @At("HEAD"), cancellable = true)
    private void boss$packTeamWithBossData(List<BattlePokemon> team, CallbackInfoReturnable<String> cir) {
        String packed = BossBattleRegistryHooks.packTeamFromHook(team);
        if (packed != null) {
            cir.setReturnValue(packed);
        }
    }
}
