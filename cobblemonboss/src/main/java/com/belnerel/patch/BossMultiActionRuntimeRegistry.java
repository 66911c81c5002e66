/*
 * Holds each boss's actions per turn in a concurrent map keyed by boss Pokemon UUID. Entries are
 * dropped by BossBattleLifecycleHooks when a battle that touched the boss closes, and get returns
 * null after that.
 */
package com.belnerel.patch;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Actions per turn of the bosses in battle, by boss Pokemon UUID.
 */
public final class BossMultiActionRuntimeRegistry {
    private static final Map<UUID, MultiActionData> DATA = new ConcurrentHashMap<>();

    private BossMultiActionRuntimeRegistry() {
    }

    /**
     * The count is stored as given, with no range check, replacing any earlier entry.
     */
    public static void register(UUID pokemonId, int actionsPerTurn) {
        DATA.put(pokemonId, new MultiActionData(actionsPerTurn));
    }

    public static void remove(UUID pokemonId) {
        DATA.remove(pokemonId);
    }

    public static MultiActionData get(UUID pokemonId) {
        return DATA.get(pokemonId);
    }

    public record MultiActionData(int actionsPerTurn) {
    }
}
