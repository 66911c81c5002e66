/*
 * Text helpers for spawn point displays. They split pipe-separated configuration text into lines,
 * fill placeholders in custom hologram lines, render a boss pool as a plain string or as
 * translatable components, resolve boss display names through PokemonBossManager, and format
 * durations and percentages. Every pool renderer computes a chance as weight × 100 / max(1, total
 * weight) and shows it to one decimal place.
 */
package com.belnerel.service.spawn;

import com.belnerel.data.PokemonBossDefinition;
import com.belnerel.data.spawn.PokemonBossSpawnEntry;
import com.belnerel.data.spawn.PokemonBossSpawnPoint;
import com.belnerel.manager.PokemonBossManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class BossSpawnTextFormatter {
    private BossSpawnTextFormatter() {
    }

    /**
     * Splits on a literal "|" (escaped because split takes a regex) and drops empty pieces, so "A
     * | |B" gives ["A", "B"]; null or blank input gives an empty list.
     */
    public static List<String> parseLines(String raw) {
        if (raw == null || raw.isBlank()) {
            return List.of();
        }
        return Arrays.stream(raw.split("\\|"))
                .filter(Objects::nonNull)
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .toList();
    }

    /**
     * The replace calls run in sequence, so if a value inserted earlier contains placeholder text,
     * such as a boss name containing "{x}", a later call expands it. The same game-time inputs are
     * used as in the default hologram.
     */
    public static List<String> formatCustomLines(PokemonBossSpawnPoint point, long currentGameTime) {
        long remainTicks = Math.max(0L, point.nextRespawnTick() - currentGameTime);
        String remainText = formatDuration(remainTicks / 20L);
        // With no active boss, the id is shown as "-", and resolveBossDisplayName also returns "-"
        // for the name.
        String activeBossId = point.activeBossUniqueId() == null ? "-" : point.activeBossUniqueId();
        String activeBossName = resolveBossDisplayName(point.activeBossUniqueId());
        String activeWeight = point.findBossEntry(point.activeBossUniqueId())
                .map(entry -> String.valueOf(entry.weight()))
                .orElse("-");
        String bossPoolText = buildPoolInlinePlain(point);

        return point.hologramLines().stream()
                .map(line -> line
                        .replace("{id}", point.id())
                        .replace("{level}", String.valueOf(point.bossLevel()))
                        .replace("{time}", remainText)
                        .replace("{x}", String.valueOf(point.pos().getX()))
                        .replace("{y}", String.valueOf(point.pos().getY()))
                        .replace("{z}", String.valueOf(point.pos().getZ()))
                        .replace("{dimension}", point.dimension().location().toString())
                        .replace("{boss_count}", String.valueOf(point.bossPool().size()))
                        .replace("{boss_pool}", bossPoolText)
                        .replace("{active_boss_id}", activeBossId)
                        .replace("{active_boss}", activeBossName)
                        .replace("{active_weight}", activeWeight))
                .toList();
    }

    /**
     * Entries keep pool order. For example, weights 3 and 1 give "A[3,75.0%] | B[1,25.0%]", and an
     * empty pool or null point gives "-".
     */
    public static String buildPoolInlinePlain(PokemonBossSpawnPoint point) {
        if (point == null || point.bossPool().isEmpty()) {
            return "-";
        }
        long totalWeight = Math.max(1L, point.totalWeight());
        List<String> parts = new ArrayList<>();
        for (PokemonBossSpawnEntry entry : point.bossPool()) {
            String name = resolveBossDisplayName(entry.bossUniqueId());
            double chance = (entry.weight() * 100.0D) / totalWeight;
            parts.add(name + "[" + entry.weight() + "," + formatPercent(chance) + "]");
        }
        return String.join(" | ", parts);
    }

    /**
     * Same layout as the plain version, with separators only between entries and never before the
     * first.
     */
    public static MutableComponent buildPoolInlineComponent(PokemonBossSpawnPoint point) {
        if (point == null || point.bossPool().isEmpty()) {
            return Component.translatable("command.boss.spawnpoint.pool.empty");
        }

        long totalWeight = Math.max(1L, point.totalWeight());
        MutableComponent result = Component.empty();
        for (int i = 0; i < point.bossPool().size(); i++) {
            PokemonBossSpawnEntry entry = point.bossPool().get(i);
            if (i > 0) {
                result.append(Component.literal(" | "));
            }
            result.append(buildPoolEntryComponent(entry, totalWeight));
        }
        return result;
    }

    /**
     * One component per entry, meant for listings that show one pool entry per line.
     */
    public static List<Component> buildPoolLineComponents(PokemonBossSpawnPoint point) {
        if (point == null || point.bossPool().isEmpty()) {
            return List.of(Component.translatable("command.boss.spawnpoint.pool.empty"));
        }

        long totalWeight = Math.max(1L, point.totalWeight());
        List<Component> result = new ArrayList<>();
        for (PokemonBossSpawnEntry entry : point.bossPool()) {
            result.add(buildPoolEntryComponent(entry, totalWeight));
        }
        return result;
    }

    /**
     * totalWeight is clamped here as well, so a caller passing 0 still gets a finite percentage.
     */
    public static MutableComponent buildPoolEntryComponent(PokemonBossSpawnEntry entry, long totalWeight) {
        String name = resolveBossDisplayName(entry.bossUniqueId());
        double chance = (entry.weight() * 100.0D) / Math.max(1L, totalWeight);
        return Component.translatable(
                "command.boss.spawnpoint.pool.entry",
                Component.literal(name),
                Component.literal(String.valueOf(entry.weight())),
                Component.literal(formatPercent(chance))
        );
    }

    /**
     * Tries the manager's direct lookup first, then a case-insensitive scan of every definition.
     * The scan returns the matched definition's display name, or its uniqueId when that name is
     * blank. If nothing matches, the input id itself is returned, and null or blank input gives
     * "-".
     */
    public static String resolveBossDisplayName(String bossUniqueId) {
        if (bossUniqueId == null || bossUniqueId.isBlank()) {
            return "-";
        }
        PokemonBossDefinition direct = PokemonBossManager.getPokemonBossByUniqueId(bossUniqueId);
        if (direct != null && direct.displayName() != null && !direct.displayName().isBlank()) {
            return direct.displayName();
        }
        for (PokemonBossDefinition definition : PokemonBossManager.getAllPokemonBosses()) {
            if (definition.uniqueId().equalsIgnoreCase(bossUniqueId)) {
                if (definition.displayName() != null && !definition.displayName().isBlank()) {
                    return definition.displayName();
                }
                return definition.uniqueId();
            }
        }
        return bossUniqueId;
    }

    /**
     * Negative input counts as 0. Hours appear only when non-zero and have no cap: 125 gives
     * "02:05", 3725 gives "01:02:05" and 360000 gives "100:00:00".
     */
    public static String formatDuration(long seconds) {
        long total = Math.max(0L, seconds);
        long hours = total / 3600L;
        long minutes = (total % 3600L) / 60L;
        long secs = total % 60L;
        if (hours > 0L) {
            return String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.ROOT, "%02d:%02d", minutes, secs);
    }

    /**
     * Locale.ROOT keeps "." as the decimal mark whatever the system locale, so 33.333 gives
     * "33.3%".
     */
    public static String formatPercent(double value) {
        return String.format(Locale.ROOT, "%.1f%%", value);
    }
}
