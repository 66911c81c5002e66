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

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * 精灵Boss刷新系统
 */
public class PokemonBossSpawnSystem {

    /**
     * Static state shared by every server tick; the counter runs from 1 up to the current
     * interval, then restarts at 0.
     */
    private static int globalTickCounter = 0;
    private static int currentRandomizedInterval = 0;
    private static final Set<Integer> randomSpawnTicks = new HashSet<>();
    private static boolean hasExecutedFixedSpawn = false;

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(PokemonBossSpawnSystem::onServerTick);
    }

    private static void onServerTick(MinecraftServer server) {
        if (server == null || !server.method_3806()) return;

        if (!ConfigManager.isBossSpawnEnabled()) return;

        // Zero means no cycle has been drawn yet, so the first enabled tick picks an interval and
        // its random ticks.
        if (currentRandomizedInterval == 0) {
            int baseInterval = ConfigManager.getCheckIntervalTicks();
            currentRandomizedInterval = RandomTimeUtils.calculateRandomizedInterval(baseInterval);
            generateRandomSpawnTicks(currentRandomizedInterval);
            hasExecutedFixedSpawn = false;
        }

        // Incremented before the checks, so drawn ticks (never below 1) and the interval itself
        // are both reachable.
        globalTickCounter++;

        if (randomSpawnTicks.contains(globalTickCounter)) {
            executeGlobalSpawnCheck(server);
            // Removed after firing so a tick drawn for this cycle runs at most once.
            randomSpawnTicks.remove(globalTickCounter);
        }

        // Cycle end: one fixed check, then a fresh interval and fresh random ticks for the next
        // cycle.
        if (globalTickCounter >= currentRandomizedInterval) {
            if (!hasExecutedFixedSpawn) {
                executeGlobalSpawnCheck(server);
                hasExecutedFixedSpawn = true;
            }

            globalTickCounter = 0;
            int baseInterval = ConfigManager.getCheckIntervalTicks();
            currentRandomizedInterval = RandomTimeUtils.calculateRandomizedInterval(baseInterval);
            generateRandomSpawnTicks(currentRandomizedInterval);
            hasExecutedFixedSpawn = false;
        }
    }

    /**
     * 在随机周期内生成随机执行间隔
     *
     * @param interval 基础间隔
     */
    private static void generateRandomSpawnTicks(int interval) {
        // Cleared first so ticks from the previous cycle never carry over, including when the
        // early return below adds none.
        randomSpawnTicks.clear();

        int spawnFrequency = ConfigManager.getSpawnFrequency();
        // With no frequency, or an interval too short to give each slot at least one tick, only
        // the fixed end-of-cycle check runs.
        if (spawnFrequency <= 0 || interval <= spawnFrequency) {
            return;
        }

        // The interval is split into spawnFrequency + 1 equal slots, and one tick is drawn in each
        // of the first spawnFrequency slots. For example, interval 1000 with frequency 3 gives
        // step 250 and ticks in 1–250, 251–500 and 501–750. The last slot is left to the fixed
        // check.
        int intervalStep = interval / (spawnFrequency + 1);

        ThreadLocalRandom random = ThreadLocalRandom.current();

        // Slots never overlap, so the set holds exactly one tick per slot.
        for (int i = 0; i < spawnFrequency; i++) {
            int minTick = i * intervalStep + 1;
            int maxTick = (i + 1) * intervalStep;

            int randomTick = random.nextInt(minTick, maxTick + 1);
            if (randomTick < interval) {
                randomSpawnTicks.add(randomTick);
            }
        }
    }

    private static void executeGlobalSpawnCheck(MinecraftServer server) {
        if (server.method_3760() == null) return;

        double spawnChance = ConfigManager.getSpawnChance();

        // Each eligible player gets an independent roll. nextDouble is below spawnChance with that
        // probability, so 0 never spawns and 1 or more always does.
        for (class_3222 player : server.method_3760().method_14571()) {
            if (shouldSkipPlayer(player)) continue;

            if (ThreadLocalRandom.current().nextDouble() < spawnChance) {
                attemptSpawnBossForPlayer(player);
            }
        }
    }

    private static boolean shouldSkipPlayer(class_3222 player) {
        // Fake players are matched by class name, so any class whose name contains FakePlayer is
        // skipped.
        return player.getClass().getName().contains("FakePlayer") ||
                !player.method_5805() ||
                player.method_37908().method_8608() ||
                player.method_7325();
    }

    /**
     * Each step returns quietly when it finds nothing, and no retry happens until the next check.
     */
    private static void attemptSpawnBossForPlayer(class_3222 player) {
        class_2960 biomeId = getPlayerBiomeId(player);
        if (biomeId == null) return;

        PokemonBossDefinition.SpawnTime currentSpawnTime = TimeUtils.getCurrentSpawnTime(player.method_51469());

        List<PokemonBossDefinition> availableBosses = getAvailableBossesForBiomeAndTime(biomeId, currentSpawnTime, player);
        if (availableBosses.isEmpty()) return;

        PokemonBossDefinition selectedBoss = selectBossByWeight(availableBosses);
        if (selectedBoss == null) return;

        class_2338 spawnPos = findSpawnPosition(player, selectedBoss);
        if (spawnPos == null) return;

        spawnBossImmediately(player, selectedBoss, spawnPos);
    }

    private static void spawnBossImmediately(class_3222 player, PokemonBossDefinition boss, class_2338 spawnPos) {
        int playerMaxLevel = PokemonBossLevelUtils.getPlayerMaxPokemonLevel(player);
        int bossLevel = PokemonBossLevelUtils.calculateCustomBossLevel(playerMaxLevel);

        Random random = ThreadLocalRandom.current();

        PokemonBossDefinition.RandomBossConfig randomConfig = boss.getRandomConfig(random);
        // This config is only tested for null. createBossPokemon below draws its own config with a
        // separate random index, so the two need not match.
        if (randomConfig == null) return;

        Pokemon bossPokemon = PokemonBossCreator.createBossPokemon(boss, bossLevel, random, player);
        if (bossPokemon == null) return;

        class_3218 level = player.method_51469();
        // Adding 0.5 centres the boss on the block's X and Z.
        class_243 spawnVec = new class_243(
                spawnPos.method_10263() + 0.5,
                spawnPos.method_10264(),
                spawnPos.method_10260() + 0.5
        );

        PokemonEntity bossEntity = bossPokemon.sendOut(level, spawnVec, null, entity -> {
            entity.method_5665(bossPokemon.getDisplayName(true));
            entity.method_5880(true);
            boolean isBossImmuneEnabled = ConfigManager.isBossImmuneEnabled();
            entity.method_5684(isBossImmuneEnabled);

            Random rand = ThreadLocalRandom.current();
            entity.method_36456(rand.nextFloat() * 360.0f);
            entity.method_5636(entity.method_36454());

            PokemonBossGlow.setupGlowOnly(entity, bossPokemon, level);

            return null;
        });

        // Listeners see the boss only after it is in the world; a false result discards the entity
        // rather than preventing the spawn.
        if (bossEntity != null) {
            PokemonBossSpawnEvent spawnEvent = new PokemonBossSpawnEvent(player, boss, spawnPos, bossEntity);

            boolean allowSpawn = PokemonBossSpawnEvent.EVENT.invoker().onBossSpawn(spawnEvent);

            if (!allowSpawn) {
                bossEntity.method_31472();
            }
        }
    }

    private static class_2960 getPlayerBiomeId(class_3222 player) {
        class_3218 level = player.method_51469();
        class_2338 pos = player.method_24515();

        class_6880<class_1959> biomeHolder = level.method_23753(pos);
        // Resolves the biome to its registry id; a null id stops the spawn attempt for that
        // player.
        return level.method_30349().method_30530(class_7924.field_41236).method_10221(biomeHolder.comp_349());
    }

    private static List<PokemonBossDefinition> getAvailableBossesForBiomeAndTime(
            class_2960 biomeId,
            PokemonBossDefinition.SpawnTime currentTime,
            class_3222 player) {
        List<PokemonBossDefinition> availableBosses = new ArrayList<>();
        String biomeString = biomeId.toString();

        class_3218 level = player.method_51469();
        class_2338 playerPos = player.method_24515();
        class_6880<class_1959> biomeHolder = level.method_23753(playerPos);

        // Keeps the manager's order, which decides which boss a weighted roll lands on.
        for (PokemonBossDefinition boss : PokemonBossManager.getAllPokemonBosses()) {
            if (boss.canSpawn(biomeString, biomeHolder, currentTime)) {
                availableBosses.add(boss);
            }
        }

        return availableBosses;
    }

    private static PokemonBossDefinition selectBossByWeight(List<PokemonBossDefinition> availableBosses) {
        if (availableBosses.isEmpty()) return null;

        // Cumulative weights: 5, 3 and 2 give a total of 10, and rolls 0–4, 5–7 and 8–9 pick the
        // first, second and third boss.
        int totalWeight = availableBosses.stream()
                .mapToInt(boss -> boss.spawnRule().spawnWeight())
                .sum();

        // If the total is not positive, every available boss is equally likely.
        if (totalWeight <= 0) {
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

        return availableBosses.get(0);
    }

    private static class_2338 findSpawnPosition(class_3222 player, PokemonBossDefinition boss) {
        class_3218 level = player.method_51469();
        class_2338 playerPos = player.method_24515();
        Random random = ThreadLocalRandom.current();

        List<PokemonBossDefinition.SpawnLocation> allowedTypes = boss.spawnRule().getPrioritizedLocations();
        if (allowedTypes == null || allowedTypes.isEmpty()) return null;

        // Location types are tried in the rule's priority order, and the first position found
        // wins. The value 32 is passed for every type.
        for (PokemonBossDefinition.SpawnLocation locationType : allowedTypes) {
            class_2338 spawnPos = SpawnLocationFinder.findSpawnPosition(level, playerPos, locationType, 32, random);
            if (spawnPos != null) return spawnPos;
        }

        return null;
    }

    /**
     * Applies the same biome and time filter as a real spawn, without the chance roll or
     * weighting.
     */
    public static List<PokemonBossDefinition> getAvailableBossesForPlayer(class_3222 player) {
        class_2960 biomeId = getPlayerBiomeId(player);
        if (biomeId == null) return Collections.emptyList();

        PokemonBossDefinition.SpawnTime currentTime = TimeUtils.getCurrentSpawnTime(player.method_51469());
        return getAvailableBossesForBiomeAndTime(biomeId, currentTime, player);
    }

    public static int getGlobalTickCounter() {
        return globalTickCounter;
    }

    public static int getCurrentRandomizedInterval() {
        return currentRandomizedInterval;
    }
}
