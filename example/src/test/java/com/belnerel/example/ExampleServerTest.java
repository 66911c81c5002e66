/*
 * Runs scripted console sessions through MixinHost.run, starting from a cleared world, and checks
 * the printed lines, including that the mod's max-level mixin took effect.
 */
package com.belnerel.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExampleServerTest {
    /**
     * The path is relative, so it resolves against the working directory that the example server
     * also uses.
     */
    private static final Path MAX_LEVEL_FILE = Path.of("config/cobblemonboss/pokemon-max-level.json");

    /** The example keeps its world in world/ under the working directory: start from an empty one, with no max-level file. */
    @BeforeAll
    static void emptyWorld() throws Exception {
        // Deleted first, so the file the second test reads is one written during these tests.
        Files.deleteIfExists(MAX_LEVEL_FILE);
        if (Files.exists(Path.of("world"))) {
            try (Stream<Path> files = Files.walk(Path.of("world"))) {
                // Reverse order puts each file ahead of its directory, so each directory is
                // already empty when its turn comes.
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
    }

    /** Runs the script through the example server as it starts, with the mod's server mixins applied. */
    private static String run(String script) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A null data-pack path is handed on to ExampleServer.run; the autoflushing UTF-8 stream
        // matches the UTF-8 decoding below.
        MixinHost.run(null, new BufferedReader(new StringReader(script)), new PrintStream(bytes, true, StandardCharsets.UTF_8));
        return bytes.toString(StandardCharsets.UTF_8);
    }

    @Test
    void spawnBattleAndWinShowTheSpawnAndTheReward() throws Exception {
        String out = run("/spawnpokemonboss Steve charizard_boss\nbattle\nwin\nquit\n");
        assertTrue(out.contains("Spawned Inferno Charizard (level 60) next to Steve"), out);
        assertTrue(out.contains("Battle doubles against Inferno Charizard"), out);
        assertTrue(out.contains("[Steve] Steve defeated the Inferno Charizard!"), out);
    }

    @Test
    void theMaxLevelMixinLiftsCobblemonsCapToTheModsFile() throws Exception {
        // Spawning at level 123 is expected to succeed only with the mixin lifting the cap, and
        // the file read next must hold the mod's limit of 900.
        String out = run("/spawnpokemonboss Steve charizard_boss 123\nquit\n");
        assertTrue(out.contains("Spawned Inferno Charizard (level 123) next to Steve"), out);
        assertTrue(Files.readString(MAX_LEVEL_FILE).contains("\"maxPokemonLevel\": 900"));
    }
}
