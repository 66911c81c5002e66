/*
 * Declares the NeoForge config spec for defeat penalties: a top-level on/off flag, then a "Penalty
 * Chance Settings (Level Scaling)" section holding a minimum chance, a maximum chance and a level
 * scale. The static initializer fills each value handle and then builds SPEC.
 */
package com.belnerel.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 宝可梦Boss战败惩罚配置类
 * 统一管理惩罚相关配置
 */
public class PokemonBossPenaltyConfig {
    public static final ModConfigSpec SPEC;

    /** 是否启用惩罚 */
    public static final ModConfigSpec.BooleanValue ENABLE_PENALTY;
    /** 惩罚触发最小基础概率（等级1时） */
    public static final ModConfigSpec.DoubleValue MIN_PENALTY_CHANCE;
    /** 惩罚触发最大基础概率（等级达到阈值时） */
    public static final ModConfigSpec.DoubleValue MAX_PENALTY_CHANCE;
    /** 惩罚等级缩放因子 */
    public static final ModConfigSpec.IntValue PENALTY_LEVEL_SCALE;

    static {
        // Keys defined between push and pop are nested under the named section, while
        // enablePenalty is defined before push and so stays at the top level of the file.
        ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

        // 开关配置
        ENABLE_PENALTY = BUILDER
                .comment("是否启用战败惩罚（全局总开关，关闭后所有Boss的惩罚都不生效）")
                .define("enablePenalty", true);

        // 等级适配惩罚概率
        BUILDER.push("Penalty Chance Settings (Level Scaling)");

        MIN_PENALTY_CHANCE = BUILDER
                .comment("惩罚触发的最小基础概率（范围：0.0 - 1.0，等级为1时的基础概率）")
                .defineInRange("minPenaltyChance", 0.1, 0.0, 1.0);

        MAX_PENALTY_CHANCE = BUILDER
                .comment("惩罚触发的最大基础概率（范围：0.0 - 1.0，等级达到阈值时的最大概率）")
                .defineInRange("maxPenaltyChance", 1.0, 0.0, 1.0);

        PENALTY_LEVEL_SCALE = BUILDER
                .comment("惩罚概率的等级缩放因子（越高，概率随等级增长越慢；建议值：100，范围1-1000）")
                .defineInRange("penaltyLevelScale", 100, 1, 1000);

        BUILDER.pop();

        // SPEC is built only after pop has closed the section, so every key defined above is part
        // of it.
        SPEC = BUILDER.build();
    }
}
