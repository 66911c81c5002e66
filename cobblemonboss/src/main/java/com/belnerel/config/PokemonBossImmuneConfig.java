/*
 * Defines a single switch, on by default, for boss invulnerability outside battle, as one section
 * of a config spec built once in the static block.
 */
package com.belnerel.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Boss immunity settings (boss-immune.toml).
 */
public class PokemonBossImmuneConfig {
    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLE_BOSS_IMMUNE;

    static {
        BUILDER.push("Boss Immune Settings");

        ENABLE_BOSS_IMMUNE = BUILDER
                .comment("Whether bosses are invulnerable outside battle")
                .define("enableBossImmune", true);

        BUILDER.pop();

        SPEC = BUILDER.build();
    }
}
