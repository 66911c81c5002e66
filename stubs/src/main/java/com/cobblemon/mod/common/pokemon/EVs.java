// Stand-in for Cobblemon's EVs: effort values per stat, each 0..252.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import java.util.HashMap;
import java.util.Map;

public class EVs {
    public static final int MAX_STAT_VALUE = 252;
    private final Map<Stat, Integer> values = new HashMap<>();
    public Integer get(Stat stat) { return values.getOrDefault(stat, 0); }
    /**
     * Only each stat is capped here; Cobblemon also limits the total of all EVs to 510.
     */
    public void set(Stat stat, int value) { values.put(stat, Math.max(0, Math.min(value, MAX_STAT_VALUE))); }
}
