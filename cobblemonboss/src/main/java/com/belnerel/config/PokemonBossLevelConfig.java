/*
 * Defines the boss level settings in one section of a config spec: a level range, a multiplier on
 * the player's highest Pokemon level, switches for the level source and for mapping, and a random
 * offset range. The value fields are private and are read only through the static getters. Each
 * getter reads the value afresh on every call, so this class keeps no copy of its own.
 */
package com.belnerel.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Boss level settings (boss-level.toml). Read through static getters.
 */
public class PokemonBossLevelConfig {
    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    private static final ModConfigSpec.IntValue MAX_BOSS_LEVEL;
    private static final ModConfigSpec.IntValue MIN_BOSS_LEVEL;
    private static final ModConfigSpec.DoubleValue BOSS_LEVEL_MULTIPLIER;
    private static final ModConfigSpec.BooleanValue INCLUDE_PC_POKEMON;
    private static final ModConfigSpec.BooleanValue SCALE_BY_MAX_LEVEL;
    private static final ModConfigSpec.BooleanValue ENABLE_CUSTOM_LEVEL_MAPPING;
    private static final ModConfigSpec.BooleanValue ENABLE_LEVEL_RANDOM;
    private static final ModConfigSpec.IntValue RANDOM_MIN;
    private static final ModConfigSpec.IntValue RANDOM_MAX;

    static {
        BUILDER.push("Boss Level Settings");

        MAX_BOSS_LEVEL = BUILDER
                .comment("Highest level a boss can have (1 - 900)")
                .defineInRange("maxBossLevel", 900, 1, 900);

        MIN_BOSS_LEVEL = BUILDER
                .comment("Lowest level a boss can have (1 - 900); the level when scaleByMaxLevel is off")
                .defineInRange("minBossLevel", 1, 1, 900);

        // By the formula in its key comment, the default 1.5 turns a highest player level of 41
        // into ceil(61.5) = 62; the 0.1 floor keeps the multiplier above zero.
        BOSS_LEVEL_MULTIPLIER = BUILDER
                .comment("Boss level = ceil(highest player Pokemon level * multiplier)")
                .defineInRange("bossLevelMultiplier", 1.5, 0.1, 100.0);

        INCLUDE_PC_POKEMON = BUILDER
                .comment("Whether Pokemon in the PC count towards the player's highest level")
                .define("includePCPokemon", false);

        SCALE_BY_MAX_LEVEL = BUILDER
                .comment("Whether the boss level follows the player's highest Pokemon level")
                .define("scaleByMaxLevel", true);

        ENABLE_CUSTOM_LEVEL_MAPPING = BUILDER
                .comment("Whether config/cobblemonboss/level-mapping.json maps player levels to boss levels")
                .define("enableCustomLevelMapping", false);

        ENABLE_LEVEL_RANDOM = BUILDER
                .comment("Whether a random offset in [randomMin, randomMax] is added to the boss level")
                .define("enableLevelRandom", false);

        // Each offset is checked only against its own range of -900 to 900; the defaults give
        // offsets from -3 to 5 when enableLevelRandom is on.
        RANDOM_MIN = BUILDER
                .comment("Lowest random offset (may be negative)")
                .defineInRange("randomMin", -3, -900, 900);

        RANDOM_MAX = BUILDER
                .comment("Highest random offset (may be negative)")
                .defineInRange("randomMax", 5, -900, 900);

        BUILDER.pop();

        // Every value above must be defined before this build, or it would not be part of SPEC.
        SPEC = BUILDER.build();
    }

    /**
     * Each getter returns the loaded value, and NeoForge config values cannot be read before their
     * config file has loaded.
     */
    public static int getMaxBossLevel() {
        return MAX_BOSS_LEVEL.get();
    }

    public static int getMinBossLevel() {
        return MIN_BOSS_LEVEL.get();
    }

    public static double getBossLevelMultiplier() {
        return BOSS_LEVEL_MULTIPLIER.get();
    }

    public static boolean isIncludePCPokemon() {
        return INCLUDE_PC_POKEMON.get();
    }

    public static boolean isScaleByMaxLevel() {
        return SCALE_BY_MAX_LEVEL.get();
    }

    public static boolean isEnableCustomLevelMapping() {
        return ENABLE_CUSTOM_LEVEL_MAPPING.get();
    }

    public static boolean isEnableLevelRandom() {
        return ENABLE_LEVEL_RANDOM.get();
    }

    public static int getRandomMin() {
        return RANDOM_MIN.get();
    }

    public static int getRandomMax() {
        return RANDOM_MAX.get();
    }
}
