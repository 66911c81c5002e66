package com.belnerel.patch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The side.js part of the asymmetric slot chain. The battle block's runAction reads a shift
 * action's targetPosition, which stock side.js never sets: in an asymmetric layout a shift now
 * aims at the centre slot of the side's own width (slot 1 of 3, as stock triples do; slot 2 of 4).
 */
public final class AsymmetricSideJsPatcher implements ShowdownPatchModule {

    private static final String PATCH_START = "/* BOSS_ASYMMETRIC_SIDE_PATCH_START */";
    private static final String PATCH_END = "/* BOSS_ASYMMETRIC_SIDE_PATCH_END */";

    private static final String PATCH = PATCH_START + "\n"
            + "(function () {\n"
            + "  var bossOriginalChooseShift = Side.prototype.chooseShift;\n"
            + "  if (typeof bossOriginalChooseShift !== \"function\") return;\n"
            + "  Side.prototype.chooseShift = function () {\n"
            + "    var result = bossOriginalChooseShift.apply(this, arguments);\n"
            + "    var battle = this.battle;\n"
            + "    if (result && battle.bossShouldUseAsymmetricRules && battle.bossShouldUseAsymmetricRules()) {\n"
            + "      this.choice.actions[this.choice.actions.length - 1].targetPosition = Math.floor(this.active.length / 2);\n"
            + "    }\n"
            + "    return result;\n"
            + "  };\n"
            + "})();\n"
            + PATCH_END + "\n";

    @Override
    public void patch(Path showdownDir) throws IOException {
        Path sideJs = showdownDir.resolve("sim").resolve("side.js");
        if (!Files.exists(sideJs)) {
            return;
        }

        String original = ShowdownPatchUtils.read(sideJs);
        String cleaned = ShowdownPatchUtils.stripBlock(original, PATCH_START, PATCH_END);
        String patched = ShowdownPatchUtils.insertBeforeSourceMap(cleaned, PATCH);

        if (patched.equals(original)) {
            return;
        }

        ShowdownPatchUtils.backupOnce(sideJs);
        ShowdownPatchUtils.write(sideJs, patched);
    }
}
