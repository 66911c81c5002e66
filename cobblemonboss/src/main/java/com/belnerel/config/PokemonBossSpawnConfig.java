/*
 * Builds the NeoForge config spec for the boss spawn timer. It holds an on/off switch, a base
 * check interval with a per-check chance, an optional random shift of that interval, and the
 * number of extra random chances inside each interval. Every key sits in the "Boss Spawn Settings"
 * section. The static block fills the value handles in order and builds SPEC last from the shared
 * builder.
 */
package com.belnerel.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Boss生成配置类
 */
public class PokemonBossSpawnConfig {
    /**
     * The builder is created by a field initializer ahead of the static block, so it is ready when
     * the block runs; it stays reachable as a public field after the spec is built.
     */
    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;
    
    /** 是否启用Boss生成系统 */
    public static final ModConfigSpec.BooleanValue ENABLE_BOSS_SPAWN;
    /** 生成检查间隔（tick为单位，20 tick = 1秒） */
    public static final ModConfigSpec.IntValue CHECK_INTERVAL_TICKS;
    /** 每次检查的生成概率（0.0 - 1.0） */
    public static final ModConfigSpec.DoubleValue SPAWN_CHANCE;
    /** 是否启用生成时间随机值 */
    public static final ModConfigSpec.BooleanValue ENABLE_SPAWN_TIME_RANDOM;
    /** 生成时间随机范围最小值（tick） */
    public static final ModConfigSpec.IntValue RANDOM_VALUE_MIN;
    /** 生成时间随机范围最大值（tick） */
    public static final ModConfigSpec.IntValue RANDOM_VALUE_MAX;
    /** 生成频率（每个检查间隔内的随机生成机会次数，最后还有一次固定检查） */
    public static final ModConfigSpec.IntValue SPAWN_FREQUENCY;
    
    static {
        // Every key defined until the matching pop is stored under this section name rather than
        // at the top level of the file.
        BUILDER.push("Boss Spawn Settings");
        
        ENABLE_BOSS_SPAWN = BUILDER
                .comment("Whether to enable the boss spawn system")
                .define("enableBossSpawn", true);
        
        CHECK_INTERVAL_TICKS = BUILDER
                .comment("Spawn check interval (in ticks). 20 ticks = 1 second. Default: 10 minutes (12000 ticks)",
                         "Range: 5 seconds (100 ticks) to 1 hour (72000 ticks)")
                .defineInRange("checkIntervalTicks", 12000, 100, 72000);
        
        SPAWN_CHANCE = BUILDER
                .comment("Spawn probability per check (0.0 - 1.0). Default: 10% (0.1)")
                .defineInRange("spawnChance", 0.1, 0.0, 1.0);
        
        ENABLE_SPAWN_TIME_RANDOM = BUILDER
                .comment("Whether to enable random time adjustment for boss spawn (add or subtract random value on base interval)")
                .define("enableSpawnTimeRandom", true);
        
        // Each end of the random range is validated only against 1 to 10000, not against the other
        // end, so a setting such as min=5000 with max=2000 passes the spec.
        RANDOM_VALUE_MIN = BUILDER
                .comment("Minimum value of random time adjustment (in ticks). Default: 1000",
                         "This value will be used to subtract from or add to the base check interval")
                .defineInRange("randomValueMin", 1000, 1, 10000);
        
        RANDOM_VALUE_MAX = BUILDER
                .comment("Maximum value of random time adjustment (in ticks). Default: 3000",
                         "Example: set min=2000, max=7000 to get random value between 2000-7000; min=3000, max=8000 for 3000-8000")
                .defineInRange("randomValueMax", 3000, 1, 10000);
        
        // Counting the fixed check at the end of each interval, the upper bound of 100 allows up
        // to 101 spawn chances per interval.
        SPAWN_FREQUENCY = BUILDER
                .comment("Number of random spawn chances in a single check interval",
                         "0 = no mid-interval random spawn, only the fixed spawn check at the end of the interval",
                         "1 = 1 random spawn chance + 1 fixed spawn at end (total 2 chances in interval)",
                         "2 = 2 random spawn chances + 1 fixed spawn at end (total 3 chances in interval)",
                         "Range: 0 - 100 (recommended to avoid excessive boss spawns)")
                .defineInRange("spawnFrequency", 1, 0, 100);
        
        BUILDER.pop();
        
        SPEC = BUILDER.build();
    }
}
