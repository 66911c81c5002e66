/*
 * Checks that config files an operator places under config/cobblemonboss take effect. The test
 * writes two TOML files and a level-mapping JSON, initializes ConfigManager for a mod container,
 * registers it on the NeoForge bus and posts a server-starting event, then reads the resulting
 * settings back. cleanUp deletes the whole config tree afterwards.
 */
package com.belnerel.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ConfigFilesTest {
    static final Path DIR = Path.of("config/cobblemonboss");

    @Test
    void operatorFilesUnderConfigApply() throws Exception {
        Files.createDirectories(DIR);
        Files.writeString(DIR.resolve("boss-spawn.toml"), """
                ["Boss Spawn Settings"]
                enableBossSpawn = false
                checkIntervalTicks = 200
                """);
        Files.writeString(DIR.resolve("boss-level.toml"), """
                ["Boss Level Settings"]
                enableCustomLevelMapping = true
                """);
        // Maps only boss level 30, to 45, so any other level, 31 for example, reports -1.
        Files.writeString(DIR.resolve("level-mapping.json"), "{\"levelMapping\": {\"30\": 45}}");

        ConfigManager.initialize(new ModContainer("cobblemonboss"));
        NeoForge.EVENT_BUS.register(ConfigManager.class);
        // The files are read here, after the manager is registered on the bus and the starting
        // event is posted.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(new MinecraftServer()));

        assertFalse(ConfigManager.isBossSpawnEnabled());
        assertEquals(200, ConfigManager.getCheckIntervalTicks());
        assertTrue(ConfigManager.isPokemonCheckEnabled(), "no file keeps the defaults");
        assertEquals(45, ConfigManager.getCustomBossLevel(30));
        assertEquals(-1, ConfigManager.getCustomBossLevel(31));
    }

    @AfterAll
    static void cleanUp() throws Exception {
        try (var files = Files.walk(Path.of("config"))) {
            // Reverse order visits children before their parents, so each directory is already
            // empty when it is deleted.
            files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
