/*
 * Estimates the HP damage one move would do from one battler to another, so the boss AI can
 * compare moves. The public entry turns an in-battle move id into a full move through TypeChart.
 * The package-level overload then applies the damage formula, reading stage-adjusted stats from
 * BossAICommonUtils and type effectiveness from TypeChart.
 */
package com.belnerel.battle.ai.utils;

import com.cobblemon.mod.common.api.moves.DamageCategory;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public final class PokeMath {
    private PokeMath() {
    }

    /**
     * Expected HP damage of the move, or 0 when it cannot be known or deals none.
     */
    public static double expectedDamage(BattlePokemon attacker, BattlePokemon defender, InBattleMove move) {
        return expectedDamage(attacker, defender, TypeChart.getMove(move));
    }

    /**
     * The main-series formula with the stat stages applied: ((2L/5 + 2) × power × A/D / 50 + 2),
     * then ×1.5 for a same-type move, × type effectiveness, ×0.5 for a burned physical
     * attacker, ×0.925 (the mean damage roll) and × accuracy.
     */
    static double expectedDamage(BattlePokemon attacker, BattlePokemon defender, Move move) {
        if (attacker == null || defender == null || move == null || move.getTemplate() == null) {
            return 0.0;
        }
        MoveTemplate template = move.getTemplate();
        if (template.getDamageCategory() == DamageCategory.STATUS || template.getPower() <= 0) {
            return 0.0;
        }
        boolean physical = template.getDamageCategory() == DamageCategory.PHYSICAL;
        double attack = BossAICommonUtils.getEffectiveStat(attacker, physical ? Stats.ATTACK : Stats.SPECIAL_ATTACK);
        // Defense is clamped to at least 1 so the A/D ratio can never divide by zero.
        double defense = Math.max(1, BossAICommonUtils.getEffectiveStat(defender, physical ? Stats.DEFENCE : Stats.SPECIAL_DEFENCE));
        int level = attacker.getEffectedPokemon().getLevel();

        // Example: at level 50 with power 80 and equal A and D, (22 × 80 × 1) / 50 + 2 = 37.2
        // before any multiplier.
        double damage = ((2.0 * level / 5.0 + 2.0) * template.getPower() * attack / defense) / 50.0 + 2.0;
        ElementalType type = move.getType();
        // Same-type bonus is applied at most once, even when both of the attacker's types match,
        // and types are compared by name.
        for (ElementalType own : attacker.getEffectedPokemon().getTypes()) {
            if (own != null && type != null && own.getName().equals(type.getName())) {
                damage *= 1.5;
                break;
            }
        }
        damage *= TypeChart.getEffectiveness(type, defender);
        if (physical && "brn".equals(BossAICommonUtils.getMajorStatusId(attacker))) {
            damage *= 0.5;
        }
        // An accuracy of 0 or less counts as certain to hit and keeps full damage; an 80-accuracy
        // move keeps 0.8 of it.
        double accuracy = template.getAccuracy() > 0 ? Math.min(1.0, template.getAccuracy() / 100.0) : 1.0;
        return damage * 0.925 * accuracy;
    }
}
