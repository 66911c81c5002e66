/*
 * Checks ShowdownJsPatcher.patchAll and ShowdownPatchUtils on simulator files copied from the
 * installed package. BLOCKS lists, for each file, the marked blocks that must appear and their
 * order, and MARKER pulls the block names out of a patched file. The tests cover a first run, a
 * second run that must change nothing, a folder where files are absent, and insertBeforeSourceMap
 * and stripBlock on plain strings.
 */
package com.belnerel.patch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** patchAll on a copy of the simulator's files that .ci/run installs (pokemon-showdown 0.11.9). */
class ShowdownJsPatcherTest {
    /**
     * Resolved against the working directory, three levels up; ShowdownBattleTest reads the same
     * path.
     */
    static final Path DIST = Path.of("../../../.showdown/node_modules/pokemon-showdown/dist").toAbsolutePath().normalize();
    /**
     * Each list gives the order in which the start markers must appear in the patched file.
     */
    static final Map<String, List<String>> BLOCKS = Map.of(
            "pokemon.js", List.of("ASYMMETRIC_POKEMON", "PHASE"),
            "battle.js", List.of("ASYMMETRIC_BATTLE"),
            "teams.js", List.of("TEAMS"),
            "side.js", List.of("ASYMMETRIC_SIDE"),
            "dex-formats.js", List.of("ASYMMETRIC_FORMAT"));
    /**
     * Group 1 is the block name between BOSS_ and _PATCH_START.
     */
    static final Pattern MARKER = Pattern.compile("/\\* BOSS_(\\w+)_PATCH_START \\*/");

    /**
     * Copies only the named files into a sim folder under the target, mirroring the dist layout.
     */
    static void copySim(Path to, String... files) throws Exception {
        assertTrue(Files.isDirectory(DIST), "missing " + DIST + ": .ci/run installs it");
        Files.createDirectories(to.resolve("sim"));
        for (String file : files) {
            Files.copy(DIST.resolve("sim").resolve(file), to.resolve("sim").resolve(file));
        }
    }

    @Test
    void eachBlockGoesInOnceBeforeTheSourceMapAndASecondRunWritesNothing(@TempDir Path dir) throws Exception {
        copySim(dir, BLOCKS.keySet().toArray(String[]::new));
        ShowdownJsPatcher.patchAll(dir);
        for (Map.Entry<String, List<String>> e : BLOCKS.entrySet()) {
            Path file = dir.resolve("sim").resolve(e.getKey());
            String text = Files.readString(file);
            Matcher m = MARKER.matcher(text);
            List<String> found = m.results().map(r -> r.group(1)).toList();
            assertEquals(e.getValue(), found, e.getKey());
            // The text must end with a block's end marker, a newline, the source map line and an
            // optional final newline, so every block sits before the source map.
            assertTrue(text.matches("(?s).*_PATCH_END \\*/\n//# sourceMappingURL=[^\n]*\n?"), e.getKey());
            // The .boss-backup beside each file holds the file's unpatched text.
            assertEquals(Files.readString(DIST.resolve("sim").resolve(e.getKey())), Files.readString(dir.resolve("sim").resolve(e.getKey() + ".boss-backup")));
        }

        // Every file gets the same old timestamp. If the second run rewrote a file or added a
        // backup, a timestamp or the file count would change.
        FileTime old = FileTime.fromMillis(1_000_000_000_000L);
        List<Path> files;
        try (Stream<Path> s = Files.list(dir.resolve("sim"))) {
            files = s.toList();
        }
        for (Path f : files) {
            Files.setLastModifiedTime(f, old);
        }
        ShowdownJsPatcher.patchAll(dir);
        try (Stream<Path> s = Files.list(dir.resolve("sim"))) {
            assertEquals(files.size(), s.count());
        }
        for (Path f : files) {
            assertEquals(old, Files.getLastModifiedTime(f), f.toString());
        }
    }

    @Test
    void missingFilesAreSkipped(@TempDir Path dir) throws Exception {
        // On an empty folder patchAll creates nothing, not even sim.
        ShowdownJsPatcher.patchAll(dir);
        assertFalse(Files.exists(dir.resolve("sim")));

        copySim(dir, "teams.js");
        ShowdownJsPatcher.patchAll(dir);
        try (Stream<Path> s = Files.list(dir.resolve("sim"))) {
            // Only teams.js is patched and backed up; the absent files cause no error.
            assertEquals(List.of("teams.js", "teams.js.boss-backup"), s.map(p -> p.getFileName().toString()).sorted().toList());
        }
        assertTrue(Files.readString(dir.resolve("sim/teams.js")).contains("BOSS_TEAMS_PATCH_END"));
    }

    @Test
    void withoutASourceMapBlocksAreAppendedAndStripUndoesInsert() {
        String a = "/* BOSS_A_PATCH_START */\na();\n/* BOSS_A_PATCH_END */\n";
        String b = "/* BOSS_B_PATCH_START */\nb();\n/* BOSS_B_PATCH_END */\n";
        String once = ShowdownPatchUtils.insertBeforeSourceMap(
                ShowdownPatchUtils.insertBeforeSourceMap("code();", b), a);
        // With no source map line the blocks follow the text, after a newline is added to
        // "code();", and a ends up ahead of b even though b was inserted first.
        assertEquals("code();\n" + a + b, once);
        assertEquals("code();\n" + b, ShowdownPatchUtils.stripBlock(once, "/* BOSS_A_PATCH_START */", "/* BOSS_A_PATCH_END */"));
        for (String block : List.of(a, b)) {
            String start = block.substring(0, block.indexOf('\n'));
            String end = start.replace("START", "END");
            // Stripping either block and inserting it again gives back the same text.
            assertEquals(once, ShowdownPatchUtils.insertBeforeSourceMap(ShowdownPatchUtils.stripBlock(once, start, end), block));
        }
        // A start marker with no end marker leaves the text unchanged.
        assertEquals("x /* BOSS_A_PATCH_START */ y", ShowdownPatchUtils.stripBlock("x /* BOSS_A_PATCH_START */ y", "/* BOSS_A_PATCH_START */", "/* BOSS_A_PATCH_END */"));
    }
}
