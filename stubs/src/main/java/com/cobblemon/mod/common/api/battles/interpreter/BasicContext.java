// Stand-in for Cobblemon's BasicContext: a plain BattleContext.
package com.cobblemon.mod.common.api.battles.interpreter;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public class BasicContext implements BattleContext {
    private final String id;
    private final int turn;
    private final Type type;
    private final BattlePokemon origin;
    public BasicContext(String id, int turn, Type type, BattlePokemon origin) { this.id = id; this.turn = turn; this.type = type; this.origin = origin; }
    public String getId() { return id; }
    public int getTurn() { return turn; }
    public Type getType() { return type; }
    public BattlePokemon getOrigin() { return origin; }
}
