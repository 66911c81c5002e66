/*
 * Defines two boss capture switches, one for stopping Poke Ball throws at bosses and one for
 * telling the thrower, in one section of a config spec built once in the static block.
 */
package com.belnerel.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Boss capture settings (boss-capture.toml).
 */
public class PokemonBossCaptureConfig {
    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue PREVENT_BOSS_CAPTURE;
    public static final ModConfigSpec.BooleanValue SHOW_CAPTURE_MESSAGE;

    static {
        BUILDER.push("Boss Capture Settings");

        PREVENT_BOSS_CAPTURE = BUILDER
                .comment("Whether Poke Balls thrown at bosses are stopped")
                .define("preventBossCapture", true);

        SHOW_CAPTURE_MESSAGE = BUILDER
                .comment("Whether the thrower is told that the boss cannot be caught")
                .define("showCaptureMessage", true);

        BUILDER.pop();

        // SPEC is built after both values are defined, so both are part of it.
        SPEC = BUILDER.build();
    }
}
