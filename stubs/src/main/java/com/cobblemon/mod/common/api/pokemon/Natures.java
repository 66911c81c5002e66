// Stand-in for Cobblemon's Natures registry: the 25 natures (row = raised stat, column = lowered stat).
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Nature;
import java.util.*;

public final class Natures {
    public static final Natures INSTANCE = new Natures();
    private final Map<String, Nature> all = new LinkedHashMap<>();
    private Natures() {
        String[] names = "hardy lonely brave adamant naughty bold docile relaxed impish lax timid hasty serious jolly naive modest mild quiet bashful rash calm gentle sassy careful quirky".split(" ");
        Stat[] order = {Stats.ATTACK, Stats.DEFENCE, Stats.SPEED, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE};
        for (int i = 0; i < 25; i++) {
            int up = i / 5, down = i % 5;
            all.put(names[i], new Nature(names[i], up == down ? null : order[up], up == down ? null : order[down]));
        }
    }
    public Nature getNature(String name) { return name == null ? null : all.get(name.toLowerCase(Locale.ROOT).replace("cobblemon:", "")); }
    public Nature getRandomNature() { return new ArrayList<>(all.values()).get(new Random().nextInt(all.size())); }
    public Collection<Nature> all() { return Collections.unmodifiableCollection(all.values()); }
}
