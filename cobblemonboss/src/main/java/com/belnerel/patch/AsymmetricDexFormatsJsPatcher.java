/*
 * Appends a JavaScript helper to Showdown's sim/dex-formats.js that gives every Format a
 * bossGetAsymmetricConfig method. The method returns the first one that is set of
 * battle.bossAsymmetric, bossSideSlots, asymmetricSideSlots or sideSlots, and null otherwise.
 * patch reads the file, strips any block between the two markers and inserts the fresh block
 * before the source map. It writes, after one backup, only when the text changed.
 */
package com.belnerel.patch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class AsymmetricDexFormatsJsPatcher implements ShowdownPatchModule {

    /**
     * The markers wrap the inserted block so that a later run can find it and strip it before
     * inserting it again.
     */
    private static final String PATCH_START =
            "/* BOSS_ASYMMETRIC_FORMAT_PATCH_START */";

    private static final String PATCH_END =
            "/* BOSS_ASYMMETRIC_FORMAT_PATCH_END */";

    private static final String PATCH = PATCH_START + "\n"
            + "Format.prototype.bossGetAsymmetricConfig = function () {\n"
            + "  if (this.battle && this.battle.bossAsymmetric) return this.battle.bossAsymmetric;\n"
            + "  if (this.battle && this.battle.bossSideSlots) return this.battle.bossSideSlots;\n"
            + "  if (this.battle && this.battle.asymmetricSideSlots) return this.battle.asymmetricSideSlots;\n"
            + "  if (this.battle && this.battle.sideSlots) return this.battle.sideSlots;\n"
            + "  return null;\n"
            + "};\n"
            + PATCH_END + "\n";

    @Override
    public void patch(Path showdownDir) throws IOException {
        Path dexFormatsJs = showdownDir.resolve("sim").resolve("dex-formats.js");
        if (!Files.exists(dexFormatsJs)) {
            return;
        }

        String original = ShowdownPatchUtils.read(dexFormatsJs);
        String cleaned = ShowdownPatchUtils.stripBlock(original, PATCH_START, PATCH_END);
        String patched = ShowdownPatchUtils.insertBeforeSourceMap(cleaned, PATCH);

        if (patched.equals(original)) {
            return;
        }

        ShowdownPatchUtils.backupOnce(dexFormatsJs);
        ShowdownPatchUtils.write(dexFormatsJs, patched);
    }
}
