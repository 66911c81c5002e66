/*
 * Builds the boss extra for one Pokémon by looking up its phase, custom stat, asymmetric slot and
 * multi-action data in the runtime registries by UUID. The parts that are present go into an
 * ordered map, which Gson serializes to JSON before the result is percent-encoded. It returns null
 * for a null UUID or when no registry has data, and the caller then leaves that Pokémon's packed
 * set alone.
 */
package com.belnerel.patch;

import com.belnerel.data.PokemonBossDefinition;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BossPackedExtraEncoder {

    private static final Gson GSON = new Gson();

    private BossPackedExtraEncoder() {
    }

    public static String encode(UUID pokemonId) {
        if (pokemonId == null) {
            return null;
        }

        // LinkedHashMap keeps keys in insertion order, so the JSON lists phaseData, battleStats,
        // asymmetric and multiAction in that order whenever they are present.
        Map<String, Object> root = new LinkedHashMap<>();

        BossPhaseRuntimeRegistry.BossPhaseData phaseData = BossPhaseRuntimeRegistry.get(pokemonId);
        if (phaseData != null) {
            root.put("phaseData", phaseData);
        }

        PokemonBossDefinition.CustomBattleStats customBattleStats = BossBattleStatsRuntimeRegistry.get(pokemonId);
        if (customBattleStats != null) {
            Map<String, Object> battleStats = new LinkedHashMap<>();

            Map<String, Object> hp = encodeStat(customBattleStats.hp());
            Map<String, Object> atk = encodeStat(customBattleStats.attack());
            Map<String, Object> def = encodeStat(customBattleStats.defense());
            Map<String, Object> spa = encodeStat(customBattleStats.specialAttack());
            Map<String, Object> spd = encodeStat(customBattleStats.specialDefense());
            Map<String, Object> spe = encodeStat(customBattleStats.speed());

            // Only stats that have a rule are written, and battleStats is left out entirely when
            // none of the six has one.
            if (hp != null) {
                battleStats.put("hp", hp);
            }
            if (atk != null) {
                battleStats.put("atk", atk);
            }
            if (def != null) {
                battleStats.put("def", def);
            }
            if (spa != null) {
                battleStats.put("spa", spa);
            }
            if (spd != null) {
                battleStats.put("spd", spd);
            }
            if (spe != null) {
                battleStats.put("spe", spe);
            }

            if (!battleStats.isEmpty()) {
                root.put("battleStats", battleStats);
            }
        }

        BossAsymmetricRuntimeRegistry.AsymmetricData asymmetricData = BossAsymmetricRuntimeRegistry.get(pokemonId);
        if (asymmetricData != null
                && asymmetricData.sideSlots() != null
                && !asymmetricData.sideSlots().isEmpty()) {
            Map<String, Object> asymmetric = new LinkedHashMap<>();
            // List.copyOf stores a snapshot of the slots and throws if any slot entry is null.
            asymmetric.put("sideSlots", List.copyOf(asymmetricData.sideSlots()));
            root.put("asymmetric", asymmetric);
        }

        BossMultiActionRuntimeRegistry.MultiActionData multiActionData = BossMultiActionRuntimeRegistry.get(pokemonId);
        if (multiActionData != null && multiActionData.actionsPerTurn() > 0) {
            Map<String, Object> multiAction = new LinkedHashMap<>();
            // Clamped to at most 6 actions per turn, so a configured 9 is sent as 6.
            multiAction.put("actionsPerTurn", Math.max(1, Math.min(6, multiActionData.actionsPerTurn())));
            root.put("multiAction", multiAction);
        }

        if (root.isEmpty()) {
            return null;
        }

        String json = GSON.toJson(root);
        return encodeURIComponentCompatible(json);
    }

    private static Map<String, Object> encodeStat(PokemonBossDefinition.BattleStatRule statRule) {
        if (statRule == null) {
            return null;
        }

        Map<String, Object> stat = new LinkedHashMap<>();
        stat.put("value", statRule.value());
        stat.put("mode", statRule.mode().name());
        return stat;
    }

    /**
     * URLEncoder does form encoding, which writes spaces as '+' and escapes ! ' ( ) ~. The
     * replacements turn spaces into %20 and restore those five characters, as JavaScript's
     * encodeURIComponent writes them. A literal '+' is already %2B, so the first replace touches
     * only spaces.
     */
    private static String encodeURIComponentCompatible(String input) {
        return URLEncoder.encode(input, StandardCharsets.UTF_8)
                .replace("+", "%20")
                .replace("%21", "!")
                .replace("%27", "'")
                .replace("%28", "(")
                .replace("%29", ")")
                .replace("%7E", "~");
    }
}
