// Stand-in for Cobblemon's Nature: raises one stat by 10% and lowers another (neutral natures change nothing).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;

public class Nature {
    private final String name;
    private final Stat increasedStat, decreasedStat;
    public Nature(String name, Stat increasedStat, Stat decreasedStat) { this.name = name; this.increasedStat = increasedStat; this.decreasedStat = decreasedStat; }
    public String getName() { return name; }
    public Stat getIncreasedStat() { return increasedStat; }
    public Stat getDecreasedStat() { return decreasedStat; }
    public double multiplier(Stat stat) { return stat == increasedStat ? 1.1 : stat == decreasedStat ? 0.9 : 1.0; }
}
