/*
 * Stores fixed-spawn metadata on entities as string tags and reads it back. A tag is either a bare
 * flag or a "prefix + value" string. The mark methods first strip older tags with the same
 * prefixes, so each prefix carries one value, then add the flag and value tags. The getters return
 * the text after the first tag that has the prefix, or null when it is missing or blank. The
 * weight getter turns that text into an int of at least 1.
 */
package com.belnerel.service.spawn;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;

import org.jetbrains.annotations.Nullable;

public final class BossSpawnEntityKeys {
    /**
     * Bare flag that identifies a fixed-spawn boss; it has no value part.
     */
    private static final String FIXED_SPAWN_BOSS_TAG = "boss_fixed_spawn_boss";
    /**
     * The value follows the colon directly, e.g. the prefix followed by "spawnA" for point id
     * spawnA.
     */
    private static final String FIXED_SPAWN_POINT_ID_PREFIX = "boss_fixed_spawn_point:";
    private static final String FIXED_SPAWN_BOSS_UNIQUE_ID_PREFIX = "boss_fixed_spawn_boss_unique_id:";
    private static final String FIXED_SPAWN_BOSS_WEIGHT_PREFIX = "boss_fixed_spawn_boss_weight:";

    private static final String FIXED_SPAWN_HOLOGRAM_TAG = "boss_fixed_spawn_hologram";
    private static final String FIXED_SPAWN_HOLOGRAM_POINT_ID_PREFIX = "boss_fixed_spawn_hologram_point:";

    private BossSpawnEntityKeys() {
    }

    /**
     * Clearing the three value prefixes first makes re-marking replace the old values, so a boss
     * never carries two point ids.
     */
    public static void markFixedSpawnBoss(PokemonEntity entity, String pointId, String bossUniqueId, int weight) {
        if (entity == null) {
            return;
        }
        clearTagsByPrefix(entity, FIXED_SPAWN_POINT_ID_PREFIX);
        clearTagsByPrefix(entity, FIXED_SPAWN_BOSS_UNIQUE_ID_PREFIX);
        clearTagsByPrefix(entity, FIXED_SPAWN_BOSS_WEIGHT_PREFIX);

        entity.addTag(FIXED_SPAWN_BOSS_TAG);
        // A null id is stored as an empty value, which getTagValue later reads back as null.
        entity.addTag(FIXED_SPAWN_POINT_ID_PREFIX + safe(pointId));
        entity.addTag(FIXED_SPAWN_BOSS_UNIQUE_ID_PREFIX + safe(bossUniqueId));
        // Weight is clamped to at least 1, so 0 or -5 is stored as 1.
        entity.addTag(FIXED_SPAWN_BOSS_WEIGHT_PREFIX + Math.max(1, weight));
    }

    public static boolean isFixedSpawnBoss(Entity entity) {
        return entity != null && entity.getTags().contains(FIXED_SPAWN_BOSS_TAG);
    }

    @Nullable
    public static String getFixedSpawnPointId(Entity entity) {
        return getTagValue(entity, FIXED_SPAWN_POINT_ID_PREFIX);
    }

    @Nullable
    public static String getFixedSpawnBossUniqueId(Entity entity) {
        return getTagValue(entity, FIXED_SPAWN_BOSS_UNIQUE_ID_PREFIX);
    }

    /**
     * Returns 1 when the tag is missing, blank, non-numeric, too large for an int, or below 1. For
     * example, "abc" gives 1, "0" gives 1 and "7" gives 7.
     */
    public static int getFixedSpawnBossWeight(Entity entity) {
        String value = getTagValue(entity, FIXED_SPAWN_BOSS_WEIGHT_PREFIX);
        if (value == null || value.isBlank()) {
            return 1;
        }
        try {
            return Math.max(1, Integer.parseInt(value));
        } catch (NumberFormatException ignored) {
            return 1;
        }
    }

    /**
     * Works like markFixedSpawnBoss but records only the point id.
     */
    public static void markFixedSpawnHologram(ArmorStand stand, String pointId) {
        if (stand == null) {
            return;
        }
        clearTagsByPrefix(stand, FIXED_SPAWN_HOLOGRAM_POINT_ID_PREFIX);
        stand.addTag(FIXED_SPAWN_HOLOGRAM_TAG);
        stand.addTag(FIXED_SPAWN_HOLOGRAM_POINT_ID_PREFIX + safe(pointId));
    }

    public static boolean isFixedSpawnHologram(Entity entity) {
        return entity != null && entity.getTags().contains(FIXED_SPAWN_HOLOGRAM_TAG);
    }

    @Nullable
    public static String getFixedSpawnHologramPointId(Entity entity) {
        return getTagValue(entity, FIXED_SPAWN_HOLOGRAM_POINT_ID_PREFIX);
    }

    private static void clearTagsByPrefix(Entity entity, String prefix) {
        if (entity == null || prefix == null || prefix.isEmpty()) {
            return;
        }
        // 清理带相同前缀的旧标签，避免重复 tag 污染实体。
        for (String tag : entity.getTags().stream().toList()) {
            if (tag.startsWith(prefix)) {
                entity.removeTag(tag);
            }
        }
    }

    @Nullable
    private static String getTagValue(Entity entity, String prefix) {
        if (entity == null || prefix == null || prefix.isEmpty()) {
            return null;
        }
        // Loops over the live tag set in its own order, so if several tags share a prefix, any one
        // of them may be returned. The mark methods clear old tags so only one exists.
        for (String tag : entity.getTags()) {
            if (tag.startsWith(prefix)) {
                String value = tag.substring(prefix.length());
                // A prefix with nothing after it, or only whitespace, reads as absent.
                return value.isBlank() ? null : value;
            }
        }
        return null;
    }

    /**
     * Maps null to the empty string so no value tag ever contains the text "null".
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
