// Stand-in for Cobblemon's EffectTracker: the visual effects running on a Pokemon entity.
package com.cobblemon.mod.common.entity.pokemon.effects;

import java.util.ArrayList;
import java.util.List;

public class EffectTracker {
    private final List<Object> effects = new ArrayList<>();
    public List<Object> getEffects() { return effects; }
    public void wipe() { effects.clear(); }
}
