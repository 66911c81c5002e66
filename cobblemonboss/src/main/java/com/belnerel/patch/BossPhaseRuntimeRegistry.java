package com.belnerel.patch;

import com.belnerel.data.PokemonBossDefinition;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Phase skills of the bosses in battle, by boss Pokemon UUID. Serialised into the packed team as
 * "phaseData" for the patched simulator.
 */
public final class BossPhaseRuntimeRegistry {
    private static final Map<UUID, BossPhaseData> DATA = new ConcurrentHashMap<>();

    private BossPhaseRuntimeRegistry() {
    }

    public static void register(UUID pokemonId, List<String> baseMoves, List<PokemonBossDefinition.PhaseSkillConfig> phases) {
        DATA.put(pokemonId, new BossPhaseData(List.copyOf(baseMoves), List.copyOf(phases), null));
    }

    public static void remove(UUID pokemonId) {
        DATA.remove(pokemonId);
    }

    public static BossPhaseData get(UUID pokemonId) {
        return DATA.get(pokemonId);
    }

    /**
     * Field names are the ones the injected JS reads: baseMoves, phases[{hpPercent, moves}],
     * currentPhase.
     */
    public record BossPhaseData(List<String> baseMoves, List<PokemonBossDefinition.PhaseSkillConfig> phases, Integer currentPhase) {
    }
}
