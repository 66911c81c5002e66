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
    /** The example keeps its world in world/ under the working directory: start from an empty one. */
    @BeforeAll
    static void emptyWorld() throws Exception {
        if (Files.exists(Path.of("world"))) {
            try (Stream<Path> files = Files.walk(Path.of("world"))) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
    }

    @Test
    void spawnBattleAndWinShowTheSpawnAndTheReward() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String script = "/spawnpokemonboss Steve charizard_boss\nbattle\nwin\nquit\n";
        ExampleServer.run(null, new BufferedReader(new StringReader(script)), new PrintStream(bytes, true, StandardCharsets.UTF_8));
        String out = bytes.toString(StandardCharsets.UTF_8);
        assertTrue(out.contains("Spawned Inferno Charizard (level 60) next to Steve"), out);
        assertTrue(out.contains("Battle doubles against Inferno Charizard"), out);
        assertTrue(out.contains("[Steve] Steve defeated the Inferno Charizard!"), out);
    }
}
