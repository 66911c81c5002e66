package com.belnerel.mixin.compat;

import com.belnerel.patch.ShowdownJsPatcher;
import com.cobblemon.mod.common.Cobblemon;

import java.nio.file.Path;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com/github/yajatkaul/mega_showdown/utils/LoadShowdown", remap = false)
public class LoadShowdownMixin {

    @Inject(method = "load", at = @At("RETURN"), remap = false)
    private void boss$patchAfterMegaShowdownLoad(CallbackInfo ci) {
        // Errors are logged, not rethrown, so a failed patch never breaks mega_showdown loading.
        try {
            ShowdownJsPatcher.patchAll(Path.of("./showdown"));
            Cobblemon.LOGGER.info("[BossPatch] Re-patched showdown files after mega_showdown LoadShowdown.load()");
        } catch (Exception e) {
            Cobblemon.LOGGER.error("[BossPatch] Failed to re-patch showdown after mega_showdown load.", e);
        }
    }
}
