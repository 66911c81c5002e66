/*
 * Patches the files under ./showdown again with ShowdownJsPatcher.patchAll each time the targeted
 * LoadShowdown.load method returns. @Pseudo lets this mixin name a target class that is not on the
 * build classpath.
 */
package com.belnerel.mixin.compat;

import com.belnerel.patch.ShowdownJsPatcher;
import com.cobblemon.mod.common.Cobblemon;

import java.nio.file.Path;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 在 mega_showdown 的 LoadShowdown.load() 完成后，
 * 再对 showdown 文件执行一次补丁。
 */
@Pseudo
@Mixin(targets = "com.github.yajatkaul.mega_showdown.utils.LoadShowdown", remap = false)
public class LoadShowdownMixin {

    @Inject(method = "load", at = @At("RETURN"), remap = false)
    private void boss$patchAfterMegaShowdownLoad(CallbackInfo ci) {
        try {
            // Relative path, resolved against the process working directory.
            ShowdownJsPatcher.patchAll(Path.of("./showdown"));
            Cobblemon.LOGGER.info("[BossPatch] Re-patched showdown files after mega_showdown LoadShowdown.load()");
        } catch (Exception e) {
            Cobblemon.LOGGER.error("[BossPatch] Failed to re-patch showdown after mega_showdown load.", e);
        }
    }
}
