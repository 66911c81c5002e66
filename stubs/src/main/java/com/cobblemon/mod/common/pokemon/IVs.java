// Stand-in for Cobblemon's IVs: individual values per stat, each 0..31.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import java.util.HashMap;
import java.util.Map;

public class IVs {
    public static final int MAX_VALUE = 31;
    private final Map<Stat, Integer> values = new HashMap<>();
    public Integer get(Stat stat) { return values.getOrDefault(stat, 0); }
    public void set(Stat stat, int value) { values.put(stat, Math.max(0, Math.min(value, MAX_VALUE))); }
}
