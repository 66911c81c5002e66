package com.belnerel.patch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Makes the simulator's team unpacking carry each boss's data: BossBattleRegistryHooks writes the
 * URI-encoded JSON into comma slot 6 of the packed set's last field (misc), and every injected
 * block reads it back as set.bossExtraData.
 */
public final class TeamsJsPatcher implements ShowdownPatchModule {

    private static final String PATCH_START = "/* BOSS_TEAMS_PATCH_START */";
    private static final String PATCH_END = "/* BOSS_TEAMS_PATCH_END */";

    /**
     * Sets are paired with the packed sets by index, as unpack reads them. Only a slot that
     * decodes to a JSON object ("%7B" is an encoded "{") is taken, so other sets keep slot 6 as
     * the host wrote it.
     */
    private static final String PATCH = PATCH_START + "\n"
            + "(function () {\n"
            + "  var bossOriginalUnpack = Teams.unpack;\n"
            + "  if (typeof bossOriginalUnpack !== \"function\") return;\n"
            + "  Teams.unpack = function (buf) {\n"
            + "    var team = bossOriginalUnpack.apply(this, arguments);\n"
            + "    if (!Array.isArray(team) || typeof buf !== \"string\" || buf.startsWith(\"[\")) return team;\n"
            + "    var packedSets = buf.split(\"]\");\n"
            + "    for (var i = 0; i < team.length && i < packedSets.length; i++) {\n"
            + "      var fields = packedSets[i].split(\"|\");\n"
            + "      var extra = fields[fields.length - 1].split(\",\")[6];\n"
            + "      if (team[i] && extra && extra.startsWith(\"%7B\")) {\n"
            + "        team[i].bossExtraData = JSON.parse(decodeURIComponent(extra));\n"
            + "      }\n"
            + "    }\n"
            + "    return team;\n"
            + "  };\n"
            + "})();\n"
            + PATCH_END + "\n";

    @Override
    public void patch(Path showdownDir) throws IOException {
        Path teamsJs = showdownDir.resolve("sim").resolve("teams.js");
        if (!Files.exists(teamsJs)) {
            return;
        }

        String original = ShowdownPatchUtils.read(teamsJs);
        String cleaned = ShowdownPatchUtils.stripBlock(original, PATCH_START, PATCH_END);
        String patched = ShowdownPatchUtils.insertBeforeSourceMap(cleaned, PATCH);

        if (patched.equals(original)) {
            return;
        }

        ShowdownPatchUtils.backupOnce(teamsJs);
        ShowdownPatchUtils.write(teamsJs, patched);
    }
}
