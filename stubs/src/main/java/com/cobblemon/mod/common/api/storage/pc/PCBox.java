// Stand-in for Cobblemon's PCBox: 30 slots.
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.Map;
import java.util.TreeMap;

public class PCBox {
    public static final int POKEMON_PER_BOX = 30;
    private final Pokemon[] slots = new Pokemon[POKEMON_PER_BOX];
    public Pokemon get(int slot) { return slots[slot]; }
    public void set(int slot, Pokemon pokemon) { slots[slot] = pokemon; }
    /** Slot index to Pokemon, empty slots left out. */
    public Map<Integer, Pokemon> getNonEmptySlots() {
        Map<Integer, Pokemon> m = new TreeMap<>();
        for (int i = 0; i < slots.length; i++) if (slots[i] != null) m.put(i, slots[i]);
        return m;
    }
}
