/*
 * Defines the on/off switch and the level cap for player-owned Pokemon in one named section of a
 * NeoForge config spec, which is built once in the static block.
 */
package com.belnerel.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Level limit for player-owned Pokemon (player-level-limit.toml).
 */
public class PlayerLevelLimitConfig {
    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLE_PLAYER_LEVEL_LIMIT;
    public static final ModConfigSpec.IntValue MAX_PLAYER_POKEMON_LEVEL;

    static {
        BUILDER.push("Player Level Limit Settings");

        ENABLE_PLAYER_LEVEL_LIMIT = BUILDER
                .comment("Whether player-owned Pokemon are kept at or below maxPlayerPokemonLevel")
                .define("enablePlayerLevelLimit", true);

        MAX_PLAYER_POKEMON_LEVEL = BUILDER
                .comment("Highest level a player-owned Pokemon can reach (1 - 900)")
                .defineInRange("maxPlayerPokemonLevel", 100, 1, 900);

        BUILDER.pop();

        // This build has to come last, because a value defined on the builder after it would not
        // be part of SPEC.
        SPEC = BUILDER.build();
    }
}
