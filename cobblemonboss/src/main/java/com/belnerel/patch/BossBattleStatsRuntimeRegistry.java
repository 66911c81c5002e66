/*
 * Holds each boss's custom battle stats in a concurrent map keyed by boss Pokemon UUID. A second
 * register for the same UUID replaces the first, and get returns null for any UUID never
 * registered or already removed. BossBattleLifecycleHooks removes the entry when a battle that
 * touched the boss closes.
 */
package com.belnerel.patch;

import com.belnerel.data.PokemonBossDefinition;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Custom battle stats of the bosses in battle, by boss Pokemon UUID.
 */
public final class BossBattleStatsRuntimeRegistry {
    private static final Map<UUID, PokemonBossDefinition.CustomBattleStats> DATA = new ConcurrentHashMap<>();

    private BossBattleStatsRuntimeRegistry() {
    }

    public static void register(UUID pokemonId, PokemonBossDefinition.CustomBattleStats stats) {
        DATA.put(pokemonId, stats);
    }

    public static void remove(UUID pokemonId) {
        DATA.remove(pokemonId);
    }

    public static PokemonBossDefinition.CustomBattleStats get(UUID pokemonId) {
        return DATA.get(pokemonId);
    }
}
