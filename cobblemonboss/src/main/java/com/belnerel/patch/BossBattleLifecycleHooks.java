package com.belnerel.patch;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers which bosses had runtime data registered for a battle, and removes that data from the
 * runtime registries when the battle closes.
 */
public final class BossBattleLifecycleHooks {
    private static final Map<UUID, Set<UUID>> TOUCHED = new ConcurrentHashMap<>();

    private BossBattleLifecycleHooks() {
    }

    public static void markTouched(PokemonBattle battle, UUID pokemonId) {
        TOUCHED.computeIfAbsent(battle.getBattleId(), id -> ConcurrentHashMap.newKeySet()).add(pokemonId);
    }

    public static void onCloseBattle(PokemonBattle battle) {
        Set<UUID> touched = TOUCHED.remove(battle.getBattleId());
        if (touched == null) {
            return;
        }
        for (UUID pokemonId : touched) {
            BossPhaseRuntimeRegistry.remove(pokemonId);
            BossBattleStatsRuntimeRegistry.remove(pokemonId);
            BossAsymmetricRuntimeRegistry.remove(pokemonId);
            BossMultiActionRuntimeRegistry.remove(pokemonId);
        }
    }
}
