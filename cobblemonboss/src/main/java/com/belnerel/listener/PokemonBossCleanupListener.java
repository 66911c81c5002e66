/*
 * Removes boss Pokémon and tagged armor-stand controllers from all of the server's levels, once
 * just after the server starts and again as it stops. On start, a short-lived single-thread
 * scheduler hands one cleanup task to the server thread and then shuts itself down.
 * CURRENT_SCHEDULER holds that scheduler between the two events so a stop, or a second start, can
 * shut it down. Both paths run the boss pass before the controller pass, each over copied lists of
 * levels and entities.
 */
package com.belnerel.listener;

import com.belnerel.utils.boss.PokemonBossUtils;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

public class PokemonBossCleanupListener {

    private static final String VIRTUAL_CONTROLLER_NBT_KEY = "BossBattleVirtualController";
    /**
     * Holds the scheduler from the latest start, or null once it has shut itself down or a stop
     * has taken it; atomic updates keep the scheduler's thread and the event thread from
     * overwriting each other's value.
     */
    private static final AtomicReference<ScheduledExecutorService> CURRENT_SCHEDULER = new AtomicReference<>();

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }

        // 关闭之前的调度器（理论上不会存在，服务器重启前已经shutdown过了）
        // 但为了兼容异常情况，仍然执行关闭逻辑
        ScheduledExecutorService oldScheduler = CURRENT_SCHEDULER.getAndSet(null);
        if (oldScheduler != null && !oldScheduler.isShutdown()) {
            oldScheduler.shutdownNow();
        }

        // 创建新的调度器
        ScheduledExecutorService newScheduler = Executors.newSingleThreadScheduledExecutor();
        CURRENT_SCHEDULER.set(newScheduler);

        try {
            // The scheduler's own thread hands one cleanup pass, with no delay, to the server
            // thread, which owns the levels' entities; it does not run inside the start event.
            newScheduler.schedule(() -> {
                try {
                    // server.execute queues the cleanup for the server thread; exceptions from the
                    // cleanup itself are caught and printed inside that queued task, not by the
                    // catch around this hand-off.
                    server.execute(() -> {
                        try {
                            cleanupAllBossPokemon(server);
                            cleanupVirtualControllers(server);
                        } catch (Exception e) {
                            System.err.println("Start-up cleanup of boss Pokémon and controllers failed: " + e);
                        }
                    });
                } catch (Exception ignored) {
                } finally {
                    // 关闭并清理调度器，只处理当前这个调度器实例
                    newScheduler.shutdown();
                    // compareAndSet clears the slot only if it still holds this instance, so a
                    // scheduler installed by a later start is left in place; shutdown lets this
                    // already running task finish.
                    CURRENT_SCHEDULER.compareAndSet(newScheduler, null);
                }
            }, 0, TimeUnit.SECONDS);
        } catch (Exception ignored) {
            // 异常时，关闭当前这个调度器并清理
            newScheduler.shutdown();
            // Reached only if scheduling itself throws; the same conditional clear leaves any
            // newer scheduler untouched.
            CURRENT_SCHEDULER.compareAndSet(newScheduler, null);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }

        // On stop the cleanup runs directly on the thread delivering the event, not through a
        // scheduler; any failure is dropped so the scheduler below is still shut down.
        try {
            cleanupAllBossPokemon(server);
            cleanupVirtualControllers(server);
        } catch (Exception ignored) {
        }

        // 关闭调度器
        ScheduledExecutorService currentScheduler = CURRENT_SCHEDULER.getAndSet(null);
        if (currentScheduler != null && !currentScheduler.isShutdown()) {
            // shutdownNow discards a start task still waiting in the queue instead of letting it
            // run.
            currentScheduler.shutdownNow();
        }
    }

    private static void cleanupAllBossPokemon(MinecraftServer server) {
        int totalCleaned = 0;
        List<ServerLevel> levels = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            levels.add(level);
        }
        for (ServerLevel level : levels) {
            int cleaned = cleanupBossInLevel(level);
            totalCleaned += cleaned;
        }
    }

    private static int cleanupBossInLevel(ServerLevel level) {
        // Entities are copied first so each removal below happens outside the iteration of
        // getAllEntities.
        List<Entity> entities = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            entities.add(entity);
        }

        int cleanedCount = 0;

        for (Entity entity : entities) {
            if (entity instanceof PokemonEntity pokemonEntity) {
                Pokemon pokemon = pokemonEntity.getPokemon();

                if (PokemonBossUtils.isBoss(pokemon)) {
                    try {
                        // Before discarding, the battle id is set to empty and the busy locks are
                        // cleared, so the removed entity is no longer marked as in a battle or
                        // busy; a failure skips only that entity, and only successful removals are
                        // counted.
                        pokemonEntity.getEntityData().set(PokemonEntity.getBATTLE_ID(), Optional.empty());
                        pokemonEntity.getBusyLocks().clear();
                        pokemonEntity.remove(Entity.RemovalReason.DISCARDED);
                        cleanedCount++;
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        return cleanedCount;
    }

    private static void cleanupVirtualControllers(MinecraftServer server) {
        int totalCleaned = 0;
        List<ServerLevel> levels = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            levels.add(level);
        }
        for (ServerLevel level : levels) {
            int cleaned = cleanupVirtualInLevel(level);
            totalCleaned += cleaned;
        }
    }

    private static int cleanupVirtualInLevel(ServerLevel level) {
        List<Entity> entities = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            entities.add(entity);
        }

        int cleanedCount = 0;

        for (Entity entity : entities) {
            if (entity instanceof ArmorStand armorStand && isVirtualController(armorStand)) {
                try {
                    armorStand.remove(Entity.RemovalReason.DISCARDED);
                    cleanedCount++;
                } catch (Exception ignored) {
                }
            }
        }

        return cleanedCount;
    }

    private static boolean isVirtualController(ArmorStand armorStand) {
        CompoundTag persistentData = armorStand.getPersistentData();
        // Only stands whose persistent data holds the key with a true value count as controllers;
        // a missing key or a false value leaves the stand in the world.
        return persistentData.contains(VIRTUAL_CONTROLLER_NBT_KEY)
                && persistentData.getBoolean(VIRTUAL_CONTROLLER_NBT_KEY);
    }

}
