// Stand-in for Cobblemon's ShowdownSide: the requesting actor's team as the engine sees it.
package com.cobblemon.mod.common.battles;

import java.util.List;

public class ShowdownSide {
    private final List<ShowdownPokemon> pokemon;
    public ShowdownSide(List<ShowdownPokemon> pokemon) { this.pokemon = pokemon; }
    public List<ShowdownPokemon> getPokemon() { return pokemon; }
}
