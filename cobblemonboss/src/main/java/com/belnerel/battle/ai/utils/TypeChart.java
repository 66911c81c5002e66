/*
 * Holds the type matchup table the boss AI uses and turns in-battle move ids into full moves. The
 * static initializer parses the chart text once into a map from attacking type to a row of
 * defending-type multipliers. getEffectiveness multiplies the row entries over the target's types,
 * and PokeMath calls both helpers when it estimates damage.
 */
package com.belnerel.battle.ai.utils;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class TypeChart {
    /**
     * One line per attacking type: the types it hits for double damage, then those it hits for
     * half, then those it cannot hit. Pairs not listed are neutral.
     */
    private static final String CHART = """
            normal:/rock steel/ghost
            fire:grass ice bug steel/fire water rock dragon/
            water:fire ground rock/water grass dragon/
            electric:water flying/electric grass dragon/ground
            grass:water ground rock/fire grass poison flying bug dragon steel/
            ice:grass ground flying dragon/fire water ice steel/
            fighting:normal ice rock dark steel/poison flying psychic bug fairy/ghost
            poison:grass fairy/poison ground rock ghost/steel
            ground:fire electric poison rock steel/grass bug/flying
            flying:grass fighting bug/electric rock steel/
            psychic:fighting poison/psychic steel/dark
            bug:grass psychic dark/fire fighting poison flying ghost steel fairy/
            rock:fire ice flying bug/fighting ground steel/
            ghost:psychic ghost/dark/normal
            dragon:dragon/steel/fairy
            dark:psychic ghost/fighting dark fairy/
            steel:ice rock fairy/fire water electric steel/
            fairy:fighting dragon dark/fire poison steel/""";
    /**
     * Indexed by a group's position in a chart line: the first group gets 2.0, the second 0.5 and
     * the third 0.0.
     */
    private static final double[] MULTIPLIERS = {2.0, 0.5, 0.0};
    private static final Map<String, Map<String, Double>> CHART_MAP = new HashMap<>();

    static {
        // Each line reads attacker:double/half/none in lowercase names, which is why
        // getEffectiveness lowercases both type names before it looks them up.
        for (String line : CHART.split("\n")) {
            String[] head = line.trim().split(":");
            // Empty groups are kept, so each type's position still picks its multiplier: for
            // normal the first group is empty, rock and steel get 0.5 and ghost gets 0.
            String[] groups = head[1].split("/", -1);
            Map<String, Double> row = new HashMap<>();
            for (int i = 0; i < groups.length; i++) {
                for (String defending : groups[i].trim().split(" ")) {
                    // Splitting an empty group yields one empty string, which is skipped here so
                    // no blank key enters the row.
                    if (!defending.isEmpty()) {
                        row.put(defending, MULTIPLIERS[i]);
                    }
                }
            }
            CHART_MAP.put(head[0], row);
        }
    }

    private TypeChart() {
    }

    /**
     * The move behind an in-battle move id, or null when the id is unknown.
     */
    public static Move getMove(InBattleMove move) {
        if (move == null || move.id == null) {
            return null;
        }
        MoveTemplate template = Moves.getByName(move.id);
        return template != null ? template.create() : null;
    }

    /**
     * The product over the target's types: 0 means immune, then 0.25 up to 4. An unknown type on
     * either side counts as neutral.
     */
    public static double getEffectiveness(ElementalType moveType, BattlePokemon target) {
        if (moveType == null || target == null || target.getEffectedPokemon() == null) {
            return 1.0;
        }
        // An attacking type missing from the chart gets an empty row, so every matchup for it
        // falls back to 1.0.
        Map<String, Double> row = CHART_MAP.getOrDefault(moveType.getName().toLowerCase(Locale.ROOT), Map.of());
        double multiplier = 1.0;
        // Example: a ground move against an electric/flying target gives 2.0 × 0.0 = 0, and a fire
        // move against grass/bug gives 2.0 × 2.0 = 4.
        for (ElementalType defending : target.getEffectedPokemon().getTypes()) {
            if (defending != null) {
                multiplier *= row.getOrDefault(defending.getName().toLowerCase(Locale.ROOT), 1.0);
            }
        }
        return multiplier;
    }
}
