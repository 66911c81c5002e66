/*
 * Keeps a column of invisible marker armor stands above a fixed spawn point, one stand per text
 * line, in step with the point's data. syncHologram first discards stands tagged for the point but
 * not in its stored UUID list, then builds the desired lines. It then either updates the tracked
 * stands in place or rebuilds every stand when the line count changes or a stand is gone, and
 * writes the stand UUIDs back into PokemonBossSpawnPointData. removeHologram discards stands found
 * by stored UUID and by point tag, then empties the stored list. Tag searches cover a box around
 * the point, so stray stands that were never tracked are removed too.
 */
package com.belnerel.service.spawn;

import com.belnerel.data.spawn.PokemonBossSpawnEntry;
import com.belnerel.data.spawn.PokemonBossSpawnPoint;
import com.belnerel.data.spawn.PokemonBossSpawnPointData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.AABB;

/**
 * 固定刷新点全息的同步服务（纯文本 ArmorStand 版本）。
 */
public final class BossSpawnHologramService {
    private static final double BASE_Y_OFFSET = 2.6D;
    private static final double LINE_SPACING = 0.28D;
    // 残留全息清理范围。
    private static final double CLEANUP_RADIUS_XZ = 4.0D;
    /**
     * Half-height of the search box, large enough to hold the 2.6 offset above the block.
     */
    private static final double CLEANUP_RADIUS_Y = 6.0D;

    private BossSpawnHologramService() {
    }

    /**
     * Does nothing when the server, data or point is null, when the dimension is unknown, or when
     * the point's chunk is not loaded, so holograms are only refreshed in loaded chunks.
     */
    public static void syncHologram(MinecraftServer server, PokemonBossSpawnPointData data, PokemonBossSpawnPoint point) {
        if (server == null || data == null || point == null) {
            return;
        }
        ServerLevel level = server.getLevel(point.dimension());
        if (level == null) {
            return;
        }
        if (!level.isLoaded(point.pos())) {
            return;
        }

        // Runs before the count comparison so strays do not survive next to the stands that are
        // tracked.
        cleanupResidualHolograms(level, point);

        List<Component> desiredLines = buildLines(level, point);
        // An empty line list, for example custom text with no lines, means no hologram at all.
        if (desiredLines.isEmpty()) {
            removeHologram(server, data, point);
            return;
        }

        // Tracked UUIDs that no longer resolve to an armor stand are dropped, so one lost stand
        // makes the count differ and forces a full rebuild.
        List<ArmorStand> existingDisplays = resolveDisplays(level, point.hologramEntityUuids());
        if (existingDisplays.size() != desiredLines.size()) {
            // 行数变化后直接重建。
            removeHologram(server, data, point);
            createHologram(server, data, point, desiredLines);
            return;
        }

        List<UUID> uuids = new ArrayList<>();
        for (int i = 0; i < existingDisplays.size(); i++) {
            ArmorStand stand = existingDisplays.get(i);
            // 原地刷新已有实体的内容；实体失效时整体重建。
            if (stand == null || !stand.isAlive() || stand.isRemoved()) {
                removeHologram(server, data, point);
                createHologram(server, data, point, desiredLines);
                return;
            }
            stand.setCustomName(desiredLines.get(i));
            stand.setCustomNameVisible(true);
            // Each stand is moved back to its line slot, so the spacing is restored without
            // respawning the stand.
            stand.setPos(point.pos().getX() + 0.5D,
                    point.pos().getY() + BASE_Y_OFFSET - (i * LINE_SPACING),
                    point.pos().getZ() + 0.5D);
            uuids.add(stand.getUUID());
        }
        // UUIDs are rewritten in line order, matching the order they were resolved in.
        data.setHologramEntityUuids(point.id(), uuids);
    }

    public static void removeHologram(MinecraftServer server, PokemonBossSpawnPointData data, PokemonBossSpawnPoint point) {
        if (server == null || data == null || point == null) {
            return;
        }
        ServerLevel level = server.getLevel(point.dimension());
        if (level == null) {
            // Without the level, only the stored UUIDs can be cleared.
            clearTrackedHologramState(data, point.id());
            return;
        }
        // Forces the point's chunk to load before the UUID and tag lookups below.
        level.getChunkAt(point.pos());

        for (UUID uuid : point.hologramEntityUuids()) {
            Entity entity = level.getEntity(uuid);
            if (entity != null) {
                entity.discard();
            }
        }

        // 按点位标签清理该位置的其余全息实体。
        removeAllPointHolograms(level, point.id(), point.pos());
        clearTrackedHologramState(data, point.id());
    }

    /**
     * Stands are placed top to bottom, with line i at BASE_Y_OFFSET minus i times LINE_SPACING.
     */
    private static void createHologram(MinecraftServer server,
                                       PokemonBossSpawnPointData data,
                                       PokemonBossSpawnPoint point,
                                       List<Component> lines) {
        ServerLevel level = server.getLevel(point.dimension());
        if (level == null) {
            return;
        }
        // 重建前先清旧实体，避免重复叠加。
        removeAllPointHolograms(level, point.id(), point.pos());

        List<UUID> uuids = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            ArmorStand stand = new ArmorStand(
                    level,
                    point.pos().getX() + 0.5D,
                    point.pos().getY() + BASE_Y_OFFSET - (i * LINE_SPACING),
                    point.pos().getZ() + 0.5D
            );
            stand.setCustomName(lines.get(i));
            stand.setCustomNameVisible(true);
            applyHologramArmorStandFlags(stand);
            BossSpawnEntityKeys.markFixedSpawnHologram(stand, point.id());

            // Only stands the level accepts are recorded; if one is rejected, fewer UUIDs are
            // stored and the next sync sees a count mismatch and rebuilds.
            if (level.addFreshEntity(stand)) {
                uuids.add(stand.getUUID());
            }
        }

        data.setHologramEntityUuids(point.id(), uuids);
    }

    /**
     * Custom text becomes literal lines. The default text is a title, then the active boss or the
     * cooldown, then the level and coordinates, then one line per pool entry or an empty-pool
     * notice.
     */
    private static List<Component> buildLines(ServerLevel level, PokemonBossSpawnPoint point) {
        if (!point.usesDefaultHologramText()) {
            return BossSpawnTextFormatter.formatCustomLines(point, level.getGameTime()).stream()
                    .<Component>map(Component::literal)
                    .toList();
        }

        List<Component> result = new ArrayList<>();
        result.add(Component.translatable("hologram.boss.fixed.title")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));

        if (point.hasActiveBoss()) {
            String activeBossName = BossSpawnTextFormatter.resolveBossDisplayName(point.activeBossUniqueId());
            // Shows "-" when the active boss id has no entry in the pool.
            String activeWeight = point.findBossEntry(point.activeBossUniqueId())
                    .map(PokemonBossSpawnEntry::weight)
                    .map(String::valueOf)
                    .orElse("-");
            result.add(Component.translatable(
                            "hologram.boss.fixed.active",
                            Component.literal(activeBossName),
                            Component.literal(activeWeight)
                    )
                    .withStyle(ChatFormatting.GREEN));
        } else {
            // Clamped at 0 once the respawn tick has passed. Ticks become seconds at 20 per
            // second, so 1250 ticks gives 62 seconds, shown as "01:02".
            long remainTicks = Math.max(0L, point.nextRespawnTick() - level.getGameTime());
            String remainTime = BossSpawnTextFormatter.formatDuration(remainTicks / 20L);
            result.add(Component.translatable(
                            "hologram.boss.fixed.cooldown",
                            Component.literal(remainTime)
                    )
                    .withStyle(ChatFormatting.YELLOW));
        }

        result.add(Component.translatable(
                        "hologram.boss.fixed.meta",
                        Component.literal(String.valueOf(point.bossLevel())),
                        Component.literal(String.valueOf(point.pos().getX())),
                        Component.literal(String.valueOf(point.pos().getY())),
                        Component.literal(String.valueOf(point.pos().getZ()))
                )
                .withStyle(ChatFormatting.AQUA));

        if (point.bossPool().isEmpty()) {
            result.add(Component.translatable("hologram.boss.fixed.pool.empty")
                    .withStyle(ChatFormatting.RED));
            return result;
        }

        // The floor of 1 prevents division by zero. With weights 3 and 1 the total is 4, giving
        // 75.0% and 25.0%.
        long totalWeight = Math.max(1L, point.totalWeight());
        for (PokemonBossSpawnEntry entry : point.bossPool()) {
            String bossName = BossSpawnTextFormatter.resolveBossDisplayName(entry.bossUniqueId());
            double chance = (entry.weight() * 100.0D) / totalWeight;
            result.add(Component.translatable(
                            "hologram.boss.fixed.pool.entry",
                            Component.literal(bossName),
                            Component.literal(String.valueOf(entry.weight())),
                            Component.literal(BossSpawnTextFormatter.formatPercent(chance))
                    )
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        return result;
    }

    /**
     * Marker armor stands have no hitbox, so the hologram cannot be hit or pushed.
     */
    private static void applyHologramArmorStandFlags(ArmorStand stand) {
        stand.setInvisible(true);
        stand.setInvulnerable(true);
        stand.setNoGravity(true);
        stand.setSilent(true);
        stand.setNoBasePlate(true);

        // 设为小型、无底座的 marker 盔甲架，不产生碰撞箱。
        var flags = stand.getEntityData().get(ArmorStand.DATA_CLIENT_FLAGS);
        flags = (byte) (flags | ArmorStand.CLIENT_FLAG_SMALL);
        flags = (byte) (flags | ArmorStand.CLIENT_FLAG_MARKER);
        flags = (byte) (flags | ArmorStand.CLIENT_FLAG_NO_BASEPLATE);
        stand.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, flags);
    }

    /**
     * Stands in the stored list are left alone so syncHologram can reuse them.
     */
    private static void cleanupResidualHolograms(ServerLevel level, PokemonBossSpawnPoint point) {
        // 比对当前追踪列表，删除任何未被登记的同点位实体（防止多重叠加）。
        Set<UUID> tracked = new HashSet<>(point.hologramEntityUuids());
        for (ArmorStand stand : findPointHolograms(level, point.id(), point.pos())) {
            if (!tracked.contains(stand.getUUID())) {
                stand.discard();
            }
        }
    }

    private static void removeAllPointHolograms(ServerLevel level, String pointId, BlockPos pos) {
        for (ArmorStand stand : findPointHolograms(level, pointId, pos)) {
            stand.discard();
        }
    }

    /**
     * The box spans x-4 to x+5 and z-4 to z+5, one block-width wider on the positive side to cover
     * the block itself, and y-6 to y+6. Only stands carrying the hologram flag and this exact
     * point id match.
     */
    private static List<ArmorStand> findPointHolograms(ServerLevel level, String pointId, BlockPos pos) {
        AABB box = new AABB(
                pos.getX() - CLEANUP_RADIUS_XZ,
                pos.getY() - CLEANUP_RADIUS_Y,
                pos.getZ() - CLEANUP_RADIUS_XZ,
                pos.getX() + CLEANUP_RADIUS_XZ + 1.0D,
                pos.getY() + CLEANUP_RADIUS_Y,
                pos.getZ() + CLEANUP_RADIUS_XZ + 1.0D
        );
        return level.getEntitiesOfClass(ArmorStand.class, box,
                stand -> BossSpawnEntityKeys.isFixedSpawnHologram(stand)
                        && pointId.equals(BossSpawnEntityKeys.getFixedSpawnHologramPointId(stand))
        );
    }

    /**
     * UUIDs whose entity is not loaded or is not an armor stand are skipped without notice.
     */
    private static List<ArmorStand> resolveDisplays(ServerLevel level, List<UUID> uuids) {
        List<ArmorStand> result = new ArrayList<>();
        for (UUID uuid : uuids) {
            Entity entity = level.getEntity(uuid);
            if (entity instanceof ArmorStand stand) {
                result.add(stand);
            }
        }
        return result;
    }

    /**
     * Writes only when the point still exists in the data.
     */
    private static void clearTrackedHologramState(PokemonBossSpawnPointData data, String pointId) {
        if (data.contains(pointId)) {
            data.setHologramEntityUuids(pointId, List.of());
        }
    }
}
