/*
 * Registers the mod's server config files and exposes static getters that read the current value
 * from each config spec. Most getters delegate directly. The custom level mapping is the
 * exception: it comes from a JSON file that onServerStarting loads, and its accessors throw if the
 * mapping is enabled but that event has not fired yet. initialize must run once with the mod
 * container before any spec values are read.
 */
package com.belnerel.manager;

import com.belnerel.config.LevelMappingJsonConfig;
import com.belnerel.config.PlayerLevelLimitConfig;
import com.belnerel.config.PokemonBossBattleCheckConfig;
import com.belnerel.config.PokemonBossCaptureConfig;
import com.belnerel.config.PokemonBossImmuneConfig;
import com.belnerel.config.PokemonBossLevelConfig;
import com.belnerel.config.PokemonBossPenaltyConfig;
import com.belnerel.config.PokemonBossRewardConfig;
import com.belnerel.config.PokemonBossSpawnConfig;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

public final class ConfigManager {
    /**
     * Guards initialize so that repeated calls do not register the configs a second time.
     */
    private static boolean initialized = false;

    // Set once the level mapping JSON has been loaded on server start
    private static boolean levelMappingInitialized = false;

    private ConfigManager() {
    }

    public static void initialize(ModContainer modContainer) {
        if (initialized) {
            return;
        }

        // All eight specs are SERVER-type configs, each written to its own file under a
        // cobblemonboss subfolder. A getter reads the value that its spec currently holds.
        modContainer.registerConfig(ModConfig.Type.SERVER, PokemonBossSpawnConfig.SPEC, "cobblemonboss/boss-spawn.toml");
        modContainer.registerConfig(ModConfig.Type.SERVER, PokemonBossCaptureConfig.SPEC, "cobblemonboss/boss-capture.toml");
        modContainer.registerConfig(ModConfig.Type.SERVER, PokemonBossRewardConfig.SPEC, "cobblemonboss/boss-reward.toml");
        modContainer.registerConfig(ModConfig.Type.SERVER, PokemonBossLevelConfig.SPEC, "cobblemonboss/boss-level.toml");
        modContainer.registerConfig(ModConfig.Type.SERVER, PokemonBossBattleCheckConfig.SPEC, "cobblemonboss/boss-battle-check.toml");
        modContainer.registerConfig(ModConfig.Type.SERVER, PokemonBossImmuneConfig.SPEC, "cobblemonboss/boss-immune.toml");
        modContainer.registerConfig(ModConfig.Type.SERVER, PlayerLevelLimitConfig.SPEC, "cobblemonboss/player-level-limit.toml");
        modContainer.registerConfig(ModConfig.Type.SERVER, PokemonBossPenaltyConfig.SPEC, "cobblemonboss/boss-penalty.toml");


        initialized = true;
    }

    /**
     * Loads the JSON level mapping for the starting server and sets the flag that the mapping
     * accessors check. Nothing in this class resets the flag.
     */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        MinecraftServer server = event.getServer();
        LevelMappingJsonConfig.init(server);
        levelMappingInitialized = true;
    }

    /**
     * Throws before ServerStartingEvent has loaded the mapping. Callers reach this check only when
     * custom mapping is enabled.
     */
    private static void checkLevelMappingLoaded() {
        if (!levelMappingInitialized) {
            throw new IllegalStateException("Level mapping JSON not loaded yet! Cannot access level mapping before ServerStartingEvent is triggered.");
        }
    }

    /**
     * Passes through any List value as a string list. Any non-List value, including null, gives an
     * empty immutable list.
     */
    private static List<String> safeStringList(Object value) {
        if (value instanceof List) {
            return (List<String>) value;
        }
        return Collections.emptyList();
    }

    public static int getMaxBossLevel() {
        return PokemonBossLevelConfig.getMaxBossLevel();
    }

    public static int getMinBossLevel() {
        return PokemonBossLevelConfig.getMinBossLevel();
    }

    public static double getBossLevelMultiplier() {
        return PokemonBossLevelConfig.getBossLevelMultiplier();
    }

    public static boolean includePCPokemon() {
        return PokemonBossLevelConfig.isIncludePCPokemon();
    }

    public static boolean scaleByMaxLevel() {
        return PokemonBossLevelConfig.isScaleByMaxLevel();
    }

    public static boolean isCustomLevelMappingEnabled() {
        return PokemonBossLevelConfig.isEnableCustomLevelMapping();
    }

    /**
     * The enabled check comes first, so a disabled mapping returns an empty map even before server
     * start instead of throwing.
     */
    public static Map<Integer, Integer> getCustomLevelMapping() {
        if (!isCustomLevelMappingEnabled()) {
            return Collections.emptyMap();
        }
        checkLevelMappingLoaded();
        return LevelMappingJsonConfig.getLevelMapping();
    }

    /**
     * Returns -1 when custom mapping is disabled. Otherwise the player level is resolved through
     * the loaded JSON mapping.
     */
    public static int getCustomBossLevel(int playerLevel) {
        if (!isCustomLevelMappingEnabled()) {
            return -1;
        }
        checkLevelMappingLoaded();
        return LevelMappingJsonConfig.getBossLevel(playerLevel);
    }

    /**
     * Does nothing when custom mapping is disabled. When it is enabled, it re-reads the JSON file
     * but throws if the server has not started yet.
     */
    public static void reloadLevelMapping() {
        if (!isCustomLevelMappingEnabled()) {
            return;
        }
        checkLevelMappingLoaded();
        LevelMappingJsonConfig.loadFromFile();
    }

    public static boolean isLevelRandomEnabled() {
        return PokemonBossLevelConfig.isEnableLevelRandom();
    }

    public static int getLevelRandomMin() {
        return PokemonBossLevelConfig.getRandomMin();
    }

    public static int getLevelRandomMax() {
        return PokemonBossLevelConfig.getRandomMax();
    }

    /**
     * The battle-check settings are read through the config's INSTANCE object, while the other
     * configs expose static values.
     */
    public static boolean isBattleCheckEnabled() {
        return PokemonBossBattleCheckConfig.INSTANCE.ENABLE_BATTLE_CHECK.get();
    }

    public static boolean isPokemonCheckEnabled() {
        return PokemonBossBattleCheckConfig.INSTANCE.ENABLE_POKEMON_CHECK.get();
    }

    public static boolean isItemCheckEnabled() {
        return PokemonBossBattleCheckConfig.INSTANCE.ENABLE_ITEM_CHECK.get();
    }

    public static boolean isMoveCheckEnabled() {
        return PokemonBossBattleCheckConfig.INSTANCE.ENABLE_MOVE_CHECK.get();
    }

    /**
     * The three banned lists pass through safeStringList, so a value that is not a list comes back
     * as empty rather than causing an error.
     */
    public static List<String> getBannedPokemonList() {
        return safeStringList(PokemonBossBattleCheckConfig.INSTANCE.BANNED_POKEMON_LIST.get());
    }

    public static List<String> getBannedItemsList() {
        return safeStringList(PokemonBossBattleCheckConfig.INSTANCE.BANNED_ITEMS_LIST.get());
    }

    public static List<String> getBannedMovesList() {
        return safeStringList(PokemonBossBattleCheckConfig.INSTANCE.BANNED_MOVES_LIST.get());
    }

    public static boolean isBossSpawnEnabled() {
        return PokemonBossSpawnConfig.ENABLE_BOSS_SPAWN.get();
    }

    public static int getCheckIntervalTicks() {
        return PokemonBossSpawnConfig.CHECK_INTERVAL_TICKS.get();
    }

    public static double getSpawnChance() {
        return PokemonBossSpawnConfig.SPAWN_CHANCE.get();
    }

    public static boolean isSpawnTimeRandomEnabled() {
        return PokemonBossSpawnConfig.ENABLE_SPAWN_TIME_RANDOM.get();
    }

    public static int getSpawnTimeRandomMin() {
        return PokemonBossSpawnConfig.RANDOM_VALUE_MIN.get();
    }

    public static int getSpawnTimeRandomMax() {
        return PokemonBossSpawnConfig.RANDOM_VALUE_MAX.get();
    }

    public static int getSpawnFrequency() {
        return PokemonBossSpawnConfig.SPAWN_FREQUENCY.get();
    }

    public static boolean isBossCapturePrevented() {
        return PokemonBossCaptureConfig.PREVENT_BOSS_CAPTURE.get();
    }

    public static boolean showCaptureMessage() {
        return PokemonBossCaptureConfig.SHOW_CAPTURE_MESSAGE.get();
    }

    /**
     * The minimum and maximum drop rates, together with the level scale below, are the raw reward
     * config values. How they combine is left to the callers.
     */
    public static double getMinDropRate() {
        return PokemonBossRewardConfig.MIN_DROP_RATE.get();
    }

    public static double getMaxDropRate() {
        return PokemonBossRewardConfig.MAX_DROP_RATE.get();
    }

    public static int getLevelScale() {
        return PokemonBossRewardConfig.LEVEL_SCALE.get();
    }

    public static boolean isBossImmuneEnabled() {
        return PokemonBossImmuneConfig.ENABLE_BOSS_IMMUNE.get();
    }

    public static boolean isPlayerLevelLimitEnabled() {
        return PlayerLevelLimitConfig.ENABLE_PLAYER_LEVEL_LIMIT.get();
    }

    public static int getMaxPlayerPokemonLevel() {
        return PlayerLevelLimitConfig.MAX_PLAYER_POKEMON_LEVEL.get();
    }

    public static boolean isPenaltyEnabled() {
        return PokemonBossPenaltyConfig.ENABLE_PENALTY.get();
    }

    /**
     * The minimum and maximum penalty chances and the penalty level scale are returned as stored,
     * with no clamping or ordering check here.
     */
    public static double getMinPenaltyChance() {
        return PokemonBossPenaltyConfig.MIN_PENALTY_CHANCE.get();
    }

    public static double getMaxPenaltyChance() {
        return PokemonBossPenaltyConfig.MAX_PENALTY_CHANCE.get();
    }

    public static int getPenaltyLevelScale() {
        return PokemonBossPenaltyConfig.PENALTY_LEVEL_SCALE.get();
    }
}
