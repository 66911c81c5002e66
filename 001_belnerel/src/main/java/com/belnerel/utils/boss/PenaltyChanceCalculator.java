package com.belnerel.utils.boss;

/**
 * Penalty chance by level: the minimum chance at level 1, rising linearly to the maximum at the
 * level scale.
 */
public class PenaltyChanceCalculator {

    public static double calculate(int pokemonLevel, double minChance, double maxChance, int levelScale) {
        double progress = (double) Math.min(pokemonLevel, levelScale) / levelScale;
        double chance = minChance + (maxChance - minChance) * progress;
        return Math.max(0.0, Math.min(1.0, chance));
    }
}
