// Stand-in for Cobblemon's CobblemonConfig: the two settings this code reads (getMaxPokemonLevel is a mixin target).
package com.cobblemon.mod.common.config;

public class CobblemonConfig {
    private int maxPokemonLevel = 100;
    private float defaultFleeDistance = 32F;
    public int getMaxPokemonLevel() { return maxPokemonLevel; }
    public float getDefaultFleeDistance() { return defaultFleeDistance; }
}
