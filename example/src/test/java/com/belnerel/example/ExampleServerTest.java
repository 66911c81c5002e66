package com.belnerel.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ExampleServerTest {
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
