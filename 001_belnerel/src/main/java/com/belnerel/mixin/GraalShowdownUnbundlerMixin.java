package com.belnerel.mixin;

import com.belnerel.patch.ShowdownJsPatcher;
import com.cobblemon.mod.common.battles.runner.graal.GraalShowdownUnbundler;

import java.nio.file.Path;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Patches ./showdown once the host has unpacked the simulator there, before it loads it. Without
 * mega_showdown this is the only start of the patch.
 */
@Mixin(GraalShowdownUnbundler.class)
public class GraalShowdownUnbundlerMixin {

    @Inject(method = "attemptUnbundle", at = @At("RETURN"))
    private void boss$patchAfterUnbundle(CallbackInfo ci) {
        ShowdownJsPatcher.patchAll(Path.of("./showdown"));
    }
}
