/*
 * Spawns random bosses near players on a timer. Each server tick counts toward a randomized
 * interval derived from the configured check interval. Within each interval, up to spawnFrequency
 * extra trigger ticks are scattered, at most one per equal slice, and reaching the interval end
 * triggers one more check. A check rolls spawnChance for each eligible online player, picks a
 * weighted boss that matches the player's biome and time, tries the boss's allowed location types
 * in priority order, sends the Pokémon out and posts a cancellable spawn event. All timing state
 * is static and shared server-wide.
 */
package com.belnerel.system.spawn;

import com.belnerel.api.event.PokemonBossSpawnEvent;
import com.belnerel.data.PokemonBossDefinition;
import com.belnerel.manager.ConfigManager;
import com.belnerel.manager.PokemonBossManager;
import com.belnerel.utils.boss.PokemonBossCreator;
import com.belnerel.utils.boss.PokemonBossGlow;
import com.belnerel.utils.boss.PokemonBossLevelUtils;
import com.belnerel.utils.spawn.RandomTimeUtils;
import com.belnerel.utils.spawn.SpawnLocationFinder;
import com.belnerel.utils.spawn.TimeUtils;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.Unit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 宝可梦Boss生成系统（仅全局生成模式）
 * 负责管理Boss的随机生成和全局随机生成机制
 */
public class PokemonBossSpawnSystem {
    /**
     * Ticks elapsed in the current interval; reset to 0 when the interval ends.
     */
    private static int globalTickCounter = 0;
    /**
     * Length of the current interval. Zero means not yet initialized, which triggers setup on the
     * first enabled tick.
     */
    private static int currentRandomizedInterval = 0;
    /**
     * Tick offsets within the current interval at which extra checks run. Each offset is removed
     * once used.
     */
    private static Set<Integer> randomSpawnTicks = new HashSet<>();
    private static boolean hasExecutedFixedSpawn = false;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null || !server.isRunning()) return;

        // 检查Boss生成是否启用
        if (!ConfigManager.isBossSpawnEnabled()) return;

        // 如果是第一次运行，生成随机间隔和随机生成时间
        if (currentRandomizedInterval == 0) {
            // Initial setup is deferred until spawning is enabled, so while spawning is disabled
            // the counter does not advance.
            int baseInterval = ConfigManager.getCheckIntervalTicks();
            currentRandomizedInterval = RandomTimeUtils.calculateRandomizedInterval(baseInterval);
            generateRandomSpawnTicks(currentRandomizedInterval);
            hasExecutedFixedSpawn = false;
        }

        // 增加tick计数器
        globalTickCounter++;

        // 检查是否到了随机生成时间
        if (randomSpawnTicks.contains(globalTickCounter)) {
            // Runs before the end-of-interval check, so a random tick that equals the interval
            // length would also get the end check.
            executeGlobalSpawnCheck(server);
            // 移除已使用的tick
            randomSpawnTicks.remove(globalTickCounter);
        }

        // 检查是否超过了随机间隔
        if (globalTickCounter >= currentRandomizedInterval) {
            // 如果还没执行过固定生成，执行它
            if (!hasExecutedFixedSpawn) {
                // The end of every interval runs one check in addition to any random ticks.
                executeGlobalSpawnCheck(server);
                hasExecutedFixedSpawn = true;
            }

            globalTickCounter = 0;

            // 重新计算随机间隔和随机生成时间
            int baseInterval = ConfigManager.getCheckIntervalTicks();
            // Each interval is drawn again from the current config, so changes to the check
            // interval take effect from the next cycle.
            currentRandomizedInterval = RandomTimeUtils.calculateRandomizedInterval(baseInterval);
            generateRandomSpawnTicks(currentRandomizedInterval);

            // 重置固定生成标志
            hasExecutedFixedSpawn = false;
        }
    }

    /**
     * 在给定的间隔内生成随机的生成触发时间点
     */
    private static void generateRandomSpawnTicks(int interval) {
        randomSpawnTicks.clear();

        // 获取配置的生成频率
        int spawnFrequency = ConfigManager.getSpawnFrequency();

        // Extra ticks are only added when the interval is longer than spawnFrequency; otherwise
        // only the end-of-interval check runs.
        if (spawnFrequency <= 0 || interval <= spawnFrequency) {
            // 如果频率无效或不小于间隔，则不生成随机生成时间
            // 这样会保持只在固定间隔生成
            return;
        }

        // 将间隔均分，并在每个区间内随机选择一个时间点
        int intervalStep = interval / (spawnFrequency + 1);

        ThreadLocalRandom random = ThreadLocalRandom.current();

        for (int i = 0; i < spawnFrequency; i++) {
            // 在每个时间段内随机选择一个时间点
            int minTick = i * intervalStep + 1; // 确保至少在第1 tick之后
            int maxTick = (i + 1) * intervalStep;

            int randomTick = random.nextInt(minTick, maxTick + 1);

            // 只保留早于间隔结束的随机时间点
            if (randomTick < interval) {
                // A Set drops duplicates, though separate slices cannot produce the same tick.
                randomSpawnTicks.add(randomTick);
            }
        }
    }

    /**
     * 执行全局生成检查
     */
    private static void executeGlobalSpawnCheck(MinecraftServer server) {
        if (server.getPlayerList() == null) return;

        double spawnChance = ConfigManager.getSpawnChance();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (shouldSkipPlayer(player)) continue;
            // One independent roll per player per check, so several players can get bosses from
            // the same check. A spawnChance of 0 never spawns, and 1 always tries.
            if (ThreadLocalRandom.current().nextDouble() < spawnChance) {
                attemptSpawnBossForPlayer(player);
            }
        }
    }

    /**
     * 判断是否应该跳过某个玩家
     */
    private static boolean shouldSkipPlayer(ServerPlayer player) {
        // 跳过虚拟玩家
        if (player instanceof FakePlayer) return true;

        // 跳过死亡玩家
        if (!player.isAlive()) return true;

        // 跳过客户端世界
        if (player.level().isClientSide()) return true;

        // 跳过旁观者模式
        if (player.isSpectator()) return true;

        return false;
    }

    /**
     * 尝试为某个玩家生成Boss（立即生成，无延迟）
     */
    private static void attemptSpawnBossForPlayer(ServerPlayer player) {
        // 获取玩家当前生物群系
        ResourceLocation biomeId = getPlayerBiomeId(player);
        // A biome with no registry key cannot be matched against spawn rules.
        if (biomeId == null) return;

        // 获取当前游戏内时间
        PokemonBossDefinition.SpawnTime currentSpawnTime = TimeUtils.getCurrentSpawnTime(player.serverLevel());

        // 获取可生成的Boss列表
        List<PokemonBossDefinition> availableBosses = getAvailableBossesForBiomeAndTime(biomeId, currentSpawnTime, player);
        // Each failed step below aborts silently, and there is no retry until the next trigger
        // tick.
        if (availableBosses.isEmpty()) return;

        // 按权重随机选择一个Boss
        PokemonBossDefinition selectedBoss = selectBossByWeight(availableBosses);
        if (selectedBoss == null) return;

        // 查找可用的生成位置
        BlockPos spawnPos = findSpawnPosition(player, selectedBoss);
        if (spawnPos == null) return;

        // 立即生成Boss（无需延迟）
        spawnBossImmediately(player, selectedBoss, spawnPos);
    }

    /**
     * 立即生成Boss（无延迟）
     */
    private static void spawnBossImmediately(ServerPlayer player, PokemonBossDefinition boss, BlockPos spawnPos) {
        int playerMaxLevel = PokemonBossLevelUtils.getPlayerMaxPokemonLevel(player);
        // The boss level is derived from the highest level among the player's Pokémon, using the
        // level utils.
        int bossLevel = PokemonBossLevelUtils.calculateCustomBossLevel(playerMaxLevel);
        Random random = ThreadLocalRandom.current();

        // 获取随机配置
        PokemonBossDefinition.RandomBossConfig randomConfig = boss.getRandomConfig(random);
        // A boss whose getRandomConfig returns null is not spawned.
        if (randomConfig == null) return;

        // 创建Boss宝可梦
        Pokemon bossPokemon = PokemonBossCreator.createBossPokemon(boss, bossLevel, random, player);
        if (bossPokemon == null) return;

        ServerLevel level = player.serverLevel();

        // 使用sendOut直接生成宝可梦
        Vec3 spawnVec = new Vec3(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);
        // Spawns centered on the block horizontally, at the block's base height. The callback
        // configures the entity before sendOut returns.
        PokemonEntity bossEntity = bossPokemon.sendOut(level, spawnVec, null, entity -> {
            // 设置自定义名称
            entity.setCustomName(bossPokemon.getDisplayName(true));
            entity.setCustomNameVisible(true);

            // 根据配置设置无敌
            boolean isBossImmuneEnabled = ConfigManager.isBossImmuneEnabled();
            // Read at spawn time, so a config change affects only bosses spawned afterwards.
            entity.setInvulnerable(isBossImmuneEnabled);

            Random rand = ThreadLocalRandom.current();
            // Random facing, with the body rotation aligned to it, so bosses do not all face the
            // same way.
            entity.setYRot(rand.nextFloat() * 360);
            entity.setYBodyRot(entity.getYRot());

            PokemonBossGlow.setupGlowOnly(entity, bossPokemon, level);

            // The callback's Kotlin Unit result is satisfied by returning null.
            return null;
        });

        // 成功生成Boss后发送事件
        if (bossEntity != null) {
            PokemonBossSpawnEvent spawnEvent = new PokemonBossSpawnEvent(player, boss, spawnPos, bossEntity);
            NeoForge.EVENT_BUS.post(spawnEvent);

            // The entity is already in the world when the event fires, so a cancel discards it
            // afterwards instead of preventing the spawn.
            if (spawnEvent.isCanceled()) {
                bossEntity.discard();
            }
        }
    }

    /**
     * 获取玩家当前生物群系ID
     */
    private static ResourceLocation getPlayerBiomeId(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos pos = player.blockPosition();
        Holder<Biome> biomeHolder = level.getBiome(pos);
        // registryOrThrow fails if the biome registry is absent. getKey looks up the biome
        // instance in the registry to get its id.
        return level.registryAccess().registryOrThrow(Registries.BIOME).getKey(biomeHolder.value());
    }

    /**
     * 获取可生成的Boss列表（基于生物群系和时间段）
     */
    private static List<PokemonBossDefinition> getAvailableBossesForBiomeAndTime(
            ResourceLocation biomeId,
            PokemonBossDefinition.SpawnTime currentTime,
            ServerPlayer player) {
        List<PokemonBossDefinition> availableBosses = new ArrayList<>();
        String biomeString = biomeId.toString();

        ServerLevel level = player.serverLevel();
        BlockPos playerPos = player.blockPosition();
        Holder<Biome> biomeHolder = level.getBiome(playerPos);

        for (PokemonBossDefinition boss : PokemonBossManager.getAllPokemonBosses()) {
            // Both the id string and the biome holder go to the spawn rule, which decides the
            // match. The holder is re-fetched from the player's current position.
            boolean biomeMatch = boss.spawnRule().canSpawnInBiome(biomeString, biomeHolder);
            boolean timeMatch = boss.spawnRule().canSpawnAtTime(currentTime);

            if (biomeMatch && timeMatch) {
                availableBosses.add(boss);
            }
        }

        return availableBosses;
    }

    /**
     * 按权重随机选择一个Boss
     */
    private static PokemonBossDefinition selectBossByWeight(List<PokemonBossDefinition> availableBosses) {
        if (availableBosses.isEmpty()) return null;

        // For example, weights 5, 0 and 15 give a total of 20. Draws 0–4 pick the first boss and
        // 5–19 the third, so a weight-0 boss is never picked while any weight is positive.
        int totalWeight = availableBosses.stream()
                .mapToInt(boss -> boss.spawnRule().spawnWeight())
                .sum();

        if (totalWeight <= 0) {
            // When no weight is positive, every candidate is equally likely.
            return availableBosses.get(ThreadLocalRandom.current().nextInt(availableBosses.size()));
        }

        int randomWeight = ThreadLocalRandom.current().nextInt(totalWeight);
        int currentWeight = 0;

        for (PokemonBossDefinition boss : availableBosses) {
            currentWeight += boss.spawnRule().spawnWeight();
            if (randomWeight < currentWeight) {
                return boss;
            }
        }

        // Returns the first candidate if the weighted walk finds no match.
        return availableBosses.get(0);
    }

    /**
     * 查找合适的Boss生成位置
     */
    private static BlockPos findSpawnPosition(ServerPlayer player, PokemonBossDefinition boss) {
        ServerLevel level = player.serverLevel();
        BlockPos playerPos = player.blockPosition();
        Random random = ThreadLocalRandom.current();

        // 获取允许的生成类型，已根据优先级排序
        List<PokemonBossDefinition.SpawnLocation> allowedTypes = boss.spawnRule().getPrioritizedLocations();

        // 如果没有允许的生成类型，直接返回null
        if (allowedTypes.isEmpty()) {
            return null;
        }

        // 按照优先级顺序尝试不同的位置类型
        for (PokemonBossDefinition.SpawnLocation locationType : allowedTypes) {
            // 统一使用32格的生成半径，无论哪种地形
            BlockPos spawnPos = SpawnLocationFinder.findSpawnPosition(
                    level, playerPos, locationType, 32, random);
            // The first location type that yields a position wins, so a lower-priority type is
            // tried only when every earlier type fails.
            if (spawnPos != null) return spawnPos;
        }

        return null;
    }

    /**
     * 获取玩家可生成的Boss列表
     */
    public static List<PokemonBossDefinition> getAvailableBossesForPlayer(ServerPlayer player) {
        // Applies the same biome and time filter as real spawns, without rolling chance or weight.
        ResourceLocation biomeId = getPlayerBiomeId(player);
        if (biomeId == null) return Collections.emptyList();

        PokemonBossDefinition.SpawnTime currentTime = TimeUtils.getCurrentSpawnTime(player.serverLevel());

        return getAvailableBossesForBiomeAndTime(biomeId, currentTime, player);
    }

    /**
     * 获取全局tick计数器
     */
    public static int getGlobalTickCounter() {
        // Returns the shared counter's current value; it resets whenever an interval ends.
        return globalTickCounter;
    }

    /**
     * 获取当前随机间隔
     */
    public static int getCurrentRandomizedInterval() {
        // Stays 0 until the first enabled tick initializes it.
        return currentRandomizedInterval;
    }
}
