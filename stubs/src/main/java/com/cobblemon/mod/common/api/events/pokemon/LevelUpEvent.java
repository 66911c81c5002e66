// Stand-in for Cobblemon's LevelUpEvent: a Pokémon gained levels; listeners may change the level it ends on.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class LevelUpEvent {
    private final Pokemon pokemon;
    private final int oldLevel;
    private int newLevel;
    public LevelUpEvent(Pokemon pokemon, int oldLevel, int newLevel) { this.pokemon = pokemon; this.oldLevel = oldLevel; this.newLevel = newLevel; }
    public Pokemon getPokemon() { return pokemon; }
    public int getOldLevel() { return oldLevel; }
    public int getNewLevel() { return newLevel; }
    public void setNewLevel(int newLevel) { this.newLevel = newLevel; }
}
