package com.belnerel.listener.teambattle;

import com.belnerel.data.PokemonBossDefinition;
import com.belnerel.patch.BossBattleStatsRuntimeRegistry;
import com.belnerel.patch.BossMultiActionRuntimeRegistry;
import com.belnerel.patch.BossPhaseRuntimeRegistry;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers and clears the runtime data (phases, custom battle stats, actions per turn) of team
 * bosses, keyed by the boss Pokémon's UUID. Team battles never pass through PokemonBossAIListener,
 * which does the same for a single boss; they have no asymmetric slots.
 */
public class PokemonBossRuntimeDataService {

    private static PokemonBossRuntimeDataService INSTANCE;

    private PokemonBossRuntimeDataService() {
    }

    public static PokemonBossRuntimeDataService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PokemonBossRuntimeDataService();
        }
        return INSTANCE;
    }

    /**
     * Entries left from an earlier registration of the same Pokémon are cleared first.
     */
    public void registerPokemonBossRuntimeData(Pokemon pokemon, PokemonBossDefinition.RandomBossConfig config) {
        clearPokemonBossRuntimeData(pokemon);
        if (pokemon == null || config == null) {
            return;
        }
        List<String> baseMoves = config.moves() != null ? new ArrayList<>(config.moves()) : Collections.emptyList();
        if (config.phaseSkills() != null && !config.phaseSkills().isEmpty()) {
            BossPhaseRuntimeRegistry.register(pokemon.getUuid(), baseMoves, config.phaseSkills());
        }
        if (config.customBattleStats() != null) {
            BossBattleStatsRuntimeRegistry.register(pokemon.getUuid(), config.customBattleStats());
        }
        BossMultiActionRuntimeRegistry.register(pokemon.getUuid(), config.actionsPerTurn());
    }

    public void clearPokemonBossRuntimeData(Pokemon pokemon) {
        if (pokemon == null) {
            return;
        }
        BossPhaseRuntimeRegistry.remove(pokemon.getUuid());
        BossBattleStatsRuntimeRegistry.remove(pokemon.getUuid());
        BossMultiActionRuntimeRegistry.remove(pokemon.getUuid());
    }

    public void clearPokemonBossRuntimeData(List<PokemonEntity> entities) {
        if (entities == null) {
            return;
        }
        for (PokemonEntity entity : entities) {
            if (entity != null) {
                clearPokemonBossRuntimeData(entity.getPokemon());
            }
        }
    }
}
