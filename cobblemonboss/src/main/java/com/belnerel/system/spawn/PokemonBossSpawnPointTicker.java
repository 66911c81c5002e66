/*
 * Once every 20 server ticks, walks every saved fixed boss spawn point and advances its cycle. For
 * each point in a loaded position, it marks the boss defeated if the tracked entity is gone,
 * spawns a new boss once game time reaches nextRespawnTick, and then syncs the point's hologram.
 * The handler is an instance method, so it is an instance that must be registered on the event
 * bus.
 */
package com.belnerel.system.spawn;

import com.belnerel.data.spawn.PokemonBossSpawnPoint;
import com.belnerel.data.spawn.PokemonBossSpawnPointData;
import com.belnerel.service.spawn.BossSpawnHologramService;
import com.belnerel.service.spawn.FixedBossSpawnExecutor;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class PokemonBossSpawnPointTicker {

    /**
     * Counts ticks since the last pass. It is per instance, so each registered ticker keeps its
     * own schedule.
     */
    private int tickCounter = 0;

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null || !server.isRunning()) return;

        tickCounter++;
        if (tickCounter < 20) return;
        tickCounter = 0;

        tick(server);
    }

    private void tick(MinecraftServer server) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(server);
        // Iterates a copy, so spawning or marking defeat during processing cannot disturb the
        // loop. Each point is then re-read by id to get its current state.
        List<PokemonBossSpawnPoint> snapshot = List.copyOf(data.getAll());

        for (PokemonBossSpawnPoint snapshotPoint : snapshot) {
            processPoint(server, data, snapshotPoint.id());
        }
    }

    private void processPoint(MinecraftServer server, PokemonBossSpawnPointData data, String pointId) {
        // A point removed after the snapshot was taken is skipped.
        PokemonBossSpawnPoint point = data.get(pointId);
        if (point == null) return;

        ServerLevel level = server.getLevel(point.dimension());
        // Points in unloaded dimensions or chunks are left alone. There the entity lookup would
        // fail, and a live boss would wrongly be marked defeated.
        if (level == null || !level.isLoaded(point.pos())) return;

        if (point.hasActiveBoss()
                && !isActiveBossAlive(level, point.activeBossUuid())) {
            // Records the defeat at the current game time. The point is then re-fetched so that
            // the respawn check sees the cleared boss and the new respawn tick.
            data.markBossDefeated(point.id(), level.getGameTime());
            point = data.get(point.id());
            if (point == null) return;
        }

        // A spawn needs three things: no tracked boss, at least one boss configured, and game time
        // at or past nextRespawnTick. A defeat marked just above can therefore lead to a respawn
        // in the same pass if its delay is zero.
        if (!point.hasActiveBoss()
                && point.hasBosses()
                && level.getGameTime() >= point.nextRespawnTick()) {
            FixedBossSpawnExecutor.spawn(server, point);
            point = data.get(point.id());
            if (point == null) return;
        }

        // Runs for every loaded point, whether or not anything changed, so the hologram follows
        // the latest stored state.
        BossSpawnHologramService.syncHologram(server, data, point);
    }

    private boolean isActiveBossAlive(ServerLevel level, UUID uuid) {
        if (uuid == null) return false;
        Entity entity = level.getEntity(uuid);
        // An entity that is still loaded but dead or removed counts as gone, so a boss that is
        // being despawned does not block the respawn.
        return entity != null && entity.isAlive() && !entity.isRemoved();
    }
}
