package com.belnerel.data.spawn;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A fixed boss spawn point. It is immutable: every wither returns a new point, which the caller
 * stores through PokemonBossSpawnPointData.update. Boss ids in the pool match without regard to
 * case. An empty hologramLines list means the default hologram text is shown.
 */
public record PokemonBossSpawnPoint(
        String id,
        ResourceKey<Level> dimension,
        BlockPos pos,
        int bossLevel,
        int respawnSeconds,
        long nextRespawnTick,
        @Nullable UUID activeBossUuid,
        @Nullable String activeBossUniqueId,
        List<PokemonBossSpawnEntry> bossPool,
        List<String> hologramLines,
        List<UUID> hologramEntityUuids
) {
    public PokemonBossSpawnPoint {
        bossPool = List.copyOf(bossPool);
        hologramLines = List.copyOf(hologramLines);
        hologramEntityUuids = List.copyOf(hologramEntityUuids);
    }

    /**
     * A new point has an empty pool and no active boss. Its first spawn is due respawnSeconds
     * after creation; the trigger command brings it forward.
     */
    public static PokemonBossSpawnPoint createNew(String id, ResourceKey<Level> dimension, BlockPos pos, int bossLevel,
                                                  int respawnSeconds, List<String> lines, long gameTime) {
        return new PokemonBossSpawnPoint(id, dimension, pos, bossLevel, respawnSeconds,
                gameTime + respawnSeconds * 20L, null, null, List.of(), lines, List.of());
    }

    public boolean hasActiveBoss() {
        return activeBossUuid != null;
    }

    public boolean hasBosses() {
        return !bossPool.isEmpty();
    }

    public boolean usesDefaultHologramText() {
        return hologramLines.isEmpty();
    }

    public long totalWeight() {
        long total = 0L;
        for (PokemonBossSpawnEntry entry : bossPool) {
            total += entry.weight();
        }
        return total;
    }

    /**
     * A null id finds nothing.
     */
    public Optional<PokemonBossSpawnEntry> findBossEntry(@Nullable String bossUniqueId) {
        if (bossUniqueId == null) {
            return Optional.empty();
        }
        return bossPool.stream().filter(entry -> entry.bossUniqueId().equalsIgnoreCase(bossUniqueId)).findFirst();
    }

    public PokemonBossSpawnPoint withBossAdded(PokemonBossSpawnEntry entry) {
        List<PokemonBossSpawnEntry> pool = new ArrayList<>(bossPool);
        pool.add(entry);
        return withPool(pool);
    }

    public PokemonBossSpawnPoint withBossRemoved(String bossUniqueId) {
        List<PokemonBossSpawnEntry> pool = new ArrayList<>(bossPool);
        pool.removeIf(entry -> entry.bossUniqueId().equalsIgnoreCase(bossUniqueId));
        return withPool(pool);
    }

    /**
     * The entry keeps its place in the pool.
     */
    public PokemonBossSpawnPoint withBossWeight(String bossUniqueId, int weight) {
        List<PokemonBossSpawnEntry> pool = new ArrayList<>(bossPool);
        pool.replaceAll(entry -> entry.bossUniqueId().equalsIgnoreCase(bossUniqueId)
                ? new PokemonBossSpawnEntry(entry.bossUniqueId(), weight)
                : entry);
        return withPool(pool);
    }

    public PokemonBossSpawnPoint withText(List<String> lines) {
        return new PokemonBossSpawnPoint(id, dimension, pos, bossLevel, respawnSeconds, nextRespawnTick,
                activeBossUuid, activeBossUniqueId, bossPool, lines, hologramEntityUuids);
    }

    public PokemonBossSpawnPoint clearText() {
        return withText(List.of());
    }

    private PokemonBossSpawnPoint withPool(List<PokemonBossSpawnEntry> pool) {
        return new PokemonBossSpawnPoint(id, dimension, pos, bossLevel, respawnSeconds, nextRespawnTick,
                activeBossUuid, activeBossUniqueId, pool, hologramLines, hologramEntityUuids);
    }
}
