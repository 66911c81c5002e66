/*
 * Loads a map from player level to boss level out of a JSON file in the config folder and keeps it
 * as an immutable snapshot in a volatile field. loadFromFile writes a default file when none
 * exists, parses the levelMapping entries into a fresh map and swaps it in with one assignment.
 * Readers on other threads therefore see either the old map or the new one, never a half-filled
 * map.
 */
package com.belnerel.config;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Player level to boss level mapping, read from config/cobblemonboss/level-mapping.json.
 * A default file is written when none exists.
 */
public class LevelMappingJsonConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(LevelMappingJsonConfig.class);
    /**
     * Starts empty, so every lookup made before init returns -1.
     */
    private static volatile Map<Integer, Integer> levelMapping = Collections.emptyMap();

    public static void init(MinecraftServer server) {
        loadFromFile();
    }

    public static Map<Integer, Integer> getLevelMapping() {
        return levelMapping;
    }

    /**
     * Returns -1 when the player level has no entry.
     */
    public static int getBossLevel(int playerLevel) {
        // Only exact keys match: with the default file, player level 50 gives 75 but level 51
        // gives -1.
        return levelMapping.getOrDefault(playerLevel, -1);
    }

    public static void loadFromFile() {
        Path configPath = FMLPaths.CONFIGDIR.get().resolve("cobblemonboss/level-mapping.json");
        try {
            if (!Files.exists(configPath)) {
                String defaultConfig = """
                    {
                      "configName": "Boss Level Mapping",
                      "description": "Maps the player's highest Pokemon level to the boss level",
                      "levelMapping": {
                        "50": 75,
                        "100": 150
                      }
                    }""";
                Files.createDirectories(configPath.getParent());
                Files.writeString(configPath, defaultConfig);
            }
            JsonObject config = JsonParser.parseString(Files.readString(configPath)).getAsJsonObject();
            Map<Integer, Integer> mapping = new HashMap<>();
            if (config.has("levelMapping")) {
                config.getAsJsonObject("levelMapping").entrySet()
                        .forEach(e -> mapping.put(Integer.parseInt(e.getKey().trim()), e.getValue().getAsInt()));
            }
            levelMapping = Collections.unmodifiableMap(mapping);
        } catch (Exception e) {
            LOGGER.error("Failed to load level mapping from {}", configPath, e);
            // Any read or parse failure leaves an empty map rather than the previously loaded one.
            levelMapping = Collections.emptyMap();
        }
    }
}
