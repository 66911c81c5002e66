// Stand-in for Cobblemon's ContextManager: the battle effects recorded on a Pokémon, by context type (one BOOST/UNBOOST per stage).
package com.cobblemon.mod.common.api.battles.interpreter;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ContextManager {
    private final Map<BattleContext.Type, ConcurrentLinkedQueue<BattleContext>> contexts = new ConcurrentHashMap<>();
    public void add(BattleContext... added) { for (BattleContext c : added) contexts.computeIfAbsent(c.getType(), t -> new ConcurrentLinkedQueue<>()).add(c); }
    /** Null when nothing of the type was recorded. */
    public Collection<BattleContext> get(BattleContext.Type type) { return contexts.get(type); }
}
