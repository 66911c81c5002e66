// Stand-in for Cobblemon's BattleContext: one recorded battle effect (status, volatile, stat stage) on a Pokémon.
package com.cobblemon.mod.common.api.battles.interpreter;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public interface BattleContext {
    /** The showdown id of the effect, e.g. "par", "taunt" or, for one stat stage, "atk". */
    String getId();
    int getTurn();
    Type getType();
    BattlePokemon getOrigin();

    enum Type { STATUS, VOLATILE, BOOST, UNBOOST }
}
