/*
 * Builds the NeoForge config spec for boss reward drop rates, placing a minimum rate, a maximum
 * rate and a level scale under one "Boss Reward Settings" section. The static block fills the
 * public value handles and then SPEC.
 */
package com.belnerel.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 宝可梦Boss奖励配置类
 */
public class PokemonBossRewardConfig {
    /**
     * The builder is a static field initializer placed before the static block, and Java runs
     * static initializers in textual order, so it already exists when the block calls push.
     */
    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    /** Boss奖励最小掉落率 */
    public static final ModConfigSpec.DoubleValue MIN_DROP_RATE;
    /** Boss奖励最大掉落率 */
    public static final ModConfigSpec.DoubleValue MAX_DROP_RATE;
    /** 等级缩放因子（越高，掉落率受等级影响越小；建议值：100，范围1-1000） */
    public static final ModConfigSpec.IntValue LEVEL_SCALE;

    static {
        BUILDER.push("Boss Reward Settings");

        MIN_DROP_RATE = BUILDER
                .comment("Minimum drop rate for boss rewards (range: 0.0 - 1.0)")
                .defineInRange("minDropRate", 0.1, 0.0, 1.0);

        MAX_DROP_RATE = BUILDER
                .comment("Maximum drop rate for boss rewards (range: 0.0 - 1.0)")
                .defineInRange("maxDropRate", 1.0, 0.0, 1.0);

        LEVEL_SCALE = BUILDER
                .comment("Level scale factor used in drop rate calculation (higher values = slower rate scaling with level)")
                .defineInRange("levelScale", 100, 1, 1000);
        
        BUILDER.pop();
        
        SPEC = BUILDER.build();
    }
}
