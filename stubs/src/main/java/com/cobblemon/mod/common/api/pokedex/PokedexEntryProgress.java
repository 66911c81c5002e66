// Stand-in for Cobblemon's PokedexEntryProgress: only used as a parameter type of the battle overlay.
package com.cobblemon.mod.common.api.pokedex;

public enum PokedexEntryProgress {}
