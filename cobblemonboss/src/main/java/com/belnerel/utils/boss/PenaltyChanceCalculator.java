package com.belnerel.utils.boss;

/**
 * Penalty chance by level: the minimum chance at level 1, rising linearly to the maximum at the
 * level scale.
 */
public class PenaltyChanceCalculator {

    public static double calculate(int pokemonLevel, double minChance, double maxChance, int levelScale) {
        // Level 1 gives progress 0 and the level scale (or above) gives 1; a scale of 1 is reached at once.
        double progress = levelScale <= 1 ? 1.0
                : (double) (Math.min(Math.max(pokemonLevel, 1), levelScale) - 1) / (levelScale - 1);
        double chance = minChance + (maxChance - minChance) * progress;
        return Math.max(0.0, Math.min(1.0, chance));
    }
}
