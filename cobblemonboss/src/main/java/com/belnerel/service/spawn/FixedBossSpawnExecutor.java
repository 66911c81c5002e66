/*
 * Keeps at most one boss alive per fixed spawn point. spawn reuses any live boss tagged for the
 * point inside a box around it and discards extra copies; only when none is found does it pick a
 * weighted pool entry, build the Pokémon and send it out at the block centre. The stored
 * spawn-point data keeps the active boss UUID and unique id, and the hologram is resynced after
 * each change to that record. The discard methods remove tagged bosses and the recorded UUID, then
 * clear the record.
 */
package com.belnerel.service.spawn;

import com.belnerel.data.PokemonBossDefinition;
import com.belnerel.data.spawn.PokemonBossSpawnEntry;
import com.belnerel.data.spawn.PokemonBossSpawnPoint;
import com.belnerel.data.spawn.PokemonBossSpawnPointData;
import com.belnerel.manager.ConfigManager;
import com.belnerel.manager.PokemonBossManager;
import com.belnerel.utils.boss.PokemonBossCreator;
import com.belnerel.utils.boss.PokemonBossGlow;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class FixedBossSpawnExecutor {
    /**
     * Blocks added on every side of the point's one-block box when scanning, so the search covers
     * a 33-block cube (16 + 1 + 16).
     */
    private static final double POINT_SCAN_RADIUS = 16.0D;

    private FixedBossSpawnExecutor() {
    }

    /**
     * Returns the reused or new boss, or null when the server or point is missing, the chunk is
     * not loaded, the pool is empty, no entry or definition resolves, or sending out fails.
     */
    public static PokemonEntity spawn(MinecraftServer server, PokemonBossSpawnPoint point) {
        if (server == null || point == null) {
            return null;
        }

        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(server);
        ServerLevel level = server.getLevel(point.dimension());
        // isLoaded only checks and does not load, so a point in an unloaded chunk is skipped until
        // a later call.
        if (level == null || !level.isLoaded(point.pos())) {
            return null;
        }

        if (!point.hasBosses()) {
            return null;
        }

        // Reusing first stops repeated calls from stacking bosses on the same point.
        PokemonEntity existingBoss = resolveExistingBoss(server, data, point, level);
        if (existingBoss != null) {
            return existingBoss;
        }

        PokemonBossSpawnEntry selectedEntry = selectWeightedBoss(point);
        if (selectedEntry == null) {
            return null;
        }

        PokemonBossDefinition definition = resolveBossDefinition(selectedEntry.bossUniqueId());
        if (definition == null) {
            return null;
        }

        Random random = ThreadLocalRandom.current();
        // The drawn config is not used here; a null result stops the spawn before any Pokémon is
        // built.
        if (definition.getRandomConfig(random) == null) {
            return null;
        }

        Pokemon bossPokemon = PokemonBossCreator.createBossPokemon(definition, point.bossLevel(), random);
        if (bossPokemon == null) {
            return null;
        }

        // Centres on the block in x and z and keeps the block's y; for example pos (10, 64, -3)
        // gives (10.5, 64, -2.5).
        Vec3 spawnVec = new Vec3(point.pos().getX() + 0.5D, point.pos().getY(), point.pos().getZ() + 0.5D);
        PokemonEntity spawned = bossPokemon.sendOut(level, spawnVec, null, entity -> {
            entity.setCustomName(bossPokemon.getDisplayName(true));
            entity.setCustomNameVisible(true);
            entity.setInvulnerable(ConfigManager.isBossImmuneEnabled());

            float rotation = random.nextFloat() * 360.0F;
            entity.setYRot(rotation);
            entity.setYBodyRot(rotation);

            PokemonBossGlow.setupGlowOnly(entity, bossPokemon, level);
            // These tags are what findTrackedBosses matches on later, so an entity spawned without
            // them would not be found for reuse or discard.
            BossSpawnEntityKeys.markFixedSpawnBoss(entity, point.id(), selectedEntry.bossUniqueId(), selectedEntry.weight());
            return null;
        });

        if (spawned == null) {
            return null;
        }

        // Storing the UUID lets resolveExistingBoss prefer this entity later and lets discard find
        // it by UUID even outside the scan box.
        data.setActiveBoss(point.id(), spawned.getUUID(), selectedEntry.bossUniqueId());
        // Reads the stored point back after the update so the hologram gets the new active boss
        // rather than the argument's values.
        PokemonBossSpawnPoint updatedPoint = data.get(point.id());
        if (updatedPoint != null) {
            BossSpawnHologramService.syncHologram(server, data, updatedPoint);
        }

        return spawned;
    }

    public static void discardActiveBoss(MinecraftServer server, PokemonBossSpawnPoint point) {
        discardActiveBossInternal(server, point, true);
    }

    /**
     * Same removal and record clearing as discardActiveBoss, but without the hologram sync.
     */
    public static void discardActiveBossSilently(MinecraftServer server, PokemonBossSpawnPoint point) {
        discardActiveBossInternal(server, point, false);
    }

    private static void discardActiveBossInternal(MinecraftServer server, PokemonBossSpawnPoint point, boolean syncHologram) {
        if (server == null || point == null) {
            return;
        }

        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(server);

        ServerLevel level = server.getLevel(point.dimension());
        if (level != null) {
            // Loads the chunk so entities standing there can be found and discarded, unlike spawn,
            // which skips unloaded points.
            level.getChunkAt(point.pos());

            List<PokemonEntity> tracked = findTrackedBosses(level, point);
            for (PokemonEntity entity : tracked) {
                entity.discard();
            }

            // The UUID lookup also catches the recorded boss if it has left the scan box or lost
            // its tags.
            if (point.activeBossUuid() != null) {
                Entity entity = level.getEntity(point.activeBossUuid());
                if (entity != null) {
                    entity.discard();
                }
            }
        }

        // Entities are discarded even for a point no longer in the data, but only a stored point
        // has a record to clear.
        if (!data.contains(point.id())) {
            return;
        }

        data.clearActiveBoss(point.id());
        if (syncHologram) {
            PokemonBossSpawnPoint updatedPoint = data.get(point.id());
            if (updatedPoint != null) {
                BossSpawnHologramService.syncHologram(server, data, updatedPoint);
            }
        }
    }

    /**
     * With no tracked boss, clears a stale record and returns null. Otherwise it keeps the entity
     * whose UUID is recorded, or the first one found, discards the rest and rewrites the record
     * around the keeper.
     */
    private static PokemonEntity resolveExistingBoss(MinecraftServer server, PokemonBossSpawnPointData data, PokemonBossSpawnPoint point, ServerLevel level) {
        List<PokemonEntity> tracked = findTrackedBosses(level, point);
        if (tracked.isEmpty()) {
            if (point.hasActiveBoss() || point.activeBossUniqueId() != null) {
                data.clearActiveBoss(point.id());
                PokemonBossSpawnPoint updatedPoint = data.get(point.id());
                if (updatedPoint != null) {
                    BossSpawnHologramService.syncHologram(server, data, updatedPoint);
                }
            }
            return null;
        }

        PokemonEntity keeper = null;
        if (point.activeBossUuid() != null) {
            for (PokemonEntity entity : tracked) {
                if (point.activeBossUuid().equals(entity.getUUID())) {
                    keeper = entity;
                    break;
                }
            }
        }
        if (keeper == null) {
            keeper = tracked.get(0);
        }

        for (PokemonEntity entity : tracked) {
            if (entity != keeper) {
                entity.discard();
            }
        }

        // The entity's own tag wins; a null or blank tag falls back to the unique id already
        // stored for the point.
        String bossUniqueId = BossSpawnEntityKeys.getFixedSpawnBossUniqueId(keeper);
        if (bossUniqueId == null || bossUniqueId.isBlank()) {
            bossUniqueId = point.activeBossUniqueId();
        }
        data.setActiveBoss(point.id(), keeper.getUUID(), bossUniqueId);
        PokemonBossSpawnPoint updatedPoint = data.get(point.id());
        if (updatedPoint != null) {
            BossSpawnHologramService.syncHologram(server, data, updatedPoint);
        }
        return keeper;
    }

    private static List<PokemonEntity> findTrackedBosses(ServerLevel level, PokemonBossSpawnPoint point) {
        AABB box = new AABB(point.pos()).inflate(POINT_SCAN_RADIUS);
        // Keeps only living entities tagged as fixed-spawn bosses whose point id equals this
        // point's, copied into a new list.
        return new ArrayList<>(level.getEntitiesOfClass(
                PokemonEntity.class,
                box,
                entity -> entity.isAlive()
                        && BossSpawnEntityKeys.isFixedSpawnBoss(entity)
                        && point.id().equals(BossSpawnEntityKeys.getFixedSpawnPointId(entity))
        ));
    }

    private static PokemonBossSpawnEntry selectWeightedBoss(PokemonBossSpawnPoint point) {
        if (point == null || point.bossPool().isEmpty()) {
            return null;
        }

        long totalWeight = point.totalWeight();
        if (totalWeight <= 0L) {
            return null;
        }

        // Roll is in 1..totalWeight and is matched against running sums. With weights 3, 1, 6
        // (total 10), a roll of 4 passes 3, stops at 4 and picks the second entry. If the weights
        // sum to less than totalWeight, no entry matches and the last entry is returned.
        long roll = ThreadLocalRandom.current().nextLong(totalWeight) + 1L;
        long cursor = 0L;
        for (PokemonBossSpawnEntry entry : point.bossPool()) {
            cursor += entry.weight();
            if (roll <= cursor) {
                return entry;
            }
        }
        return point.bossPool().get(point.bossPool().size() - 1);
    }

    /**
     * Tries the exact unique id first, then a case-insensitive scan of every definition, and
     * returns null if neither matches.
     */
    private static PokemonBossDefinition resolveBossDefinition(String bossUniqueId) {
        PokemonBossDefinition direct = PokemonBossManager.getPokemonBossByUniqueId(bossUniqueId);
        if (direct != null) {
            return direct;
        }

        for (PokemonBossDefinition definition : PokemonBossManager.getAllPokemonBosses()) {
            if (definition.uniqueId().equalsIgnoreCase(bossUniqueId)) {
                return definition;
            }
        }
        return null;
    }
}
