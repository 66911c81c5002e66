// Stand-in for Cobblemon's PCStore: a player's boxes (30 boxes of 30); add() fills the first empty slot.
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.*;

public class PCStore implements Iterable<Pokemon> {
    private final UUID uuid;
    private final List<PCBox> boxes = new ArrayList<>();
    public PCStore(UUID uuid) { this.uuid = uuid; for (int i = 0; i < 30; i++) boxes.add(new PCBox()); }
    public UUID getUuid() { return uuid; }
    public List<PCBox> getBoxes() { return boxes; }
    /** Sets the owner; false when every box is full. */
    public boolean add(Pokemon pokemon) {
        for (PCBox box : boxes) for (int i = 0; i < PCBox.POKEMON_PER_BOX; i++) if (box.get(i) == null) {
            box.set(i, pokemon); pokemon.setOwnerUUID(uuid); return true;
        }
        return false;
    }
    public boolean remove(Pokemon pokemon) {
        for (PCBox box : boxes) for (int i = 0; i < PCBox.POKEMON_PER_BOX; i++) if (box.get(i) == pokemon) { box.set(i, null); pokemon.setOwnerUUID(null); return true; }
        return false;
    }
    @Override public Iterator<Pokemon> iterator() { return boxes.stream().flatMap(b -> b.getNonEmptySlots().values().stream()).iterator(); }
}
