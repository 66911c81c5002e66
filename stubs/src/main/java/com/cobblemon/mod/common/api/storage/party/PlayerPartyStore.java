// Stand-in for Cobblemon's PlayerPartyStore: a player's six party slots, kept in memory; iteration skips empty slots.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.*;
import kotlin.Unit;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public class PlayerPartyStore implements Iterable<Pokemon> {
    public static final int SLOTS = 6;
    private final UUID playerUUID;
    private final Pokemon[] slots = new Pokemon[SLOTS];
    private ServerPlayer player;

    public PlayerPartyStore(UUID playerUUID) { this.playerUUID = playerUUID; }
    public UUID getPlayerUUID() { return playerUUID; }
    /** Stand-in only: the online player, known once the party was asked for by ServerPlayer. */
    public ServerPlayer getPlayer() { return player; }
    public void setPlayer(ServerPlayer player) { this.player = player; }

    /** The number of slots (6), empty ones included. */
    public int size() { return SLOTS; }
    public Pokemon get(int slot) { return slot >= 0 && slot < SLOTS ? slots[slot] : null; }
    public void set(int slot, Pokemon pokemon) {
        if (slots[slot] != null) slots[slot].setOwnerUUID(null);
        slots[slot] = pokemon;
        if (pokemon != null) pokemon.setOwnerUUID(playerUUID);
    }
    /** Into the first empty slot, else into the PC; sets the owner. False when both are full. */
    public boolean add(Pokemon pokemon) {
        for (int i = 0; i < SLOTS; i++) if (slots[i] == null) { set(i, pokemon); return true; }
        return getOverflowPC(null).add(pokemon);
    }
    public boolean remove(Pokemon pokemon) {
        for (int i = 0; i < SLOTS; i++) if (slots[i] == pokemon) { set(i, null); return true; }
        return false;
    }
    /** All six slots, null for empty ones. */
    public List<Pokemon> toGappyList() { return Arrays.asList(slots.clone()); }
    @Override public Iterator<Pokemon> iterator() { return Arrays.stream(slots).filter(Objects::nonNull).toList().iterator(); }
    public void heal() { for (Pokemon p : this) p.heal(); }
    /** Nothing to persist: the store lives in memory. */
    public void onPokemonChanged(Pokemon pokemon) {}
    public PCStore getOverflowPC(HolderLookup.Provider registries) { return Cobblemon.INSTANCE.getStorage().getPC(playerUUID); }

    /** One BattlePokemon per party member, the leading one first; clone battles with NBT copies, healPokemon heals the battlers. */
    public List<BattlePokemon> toBattleTeam(boolean clone, boolean healPokemon, UUID leadingPokemon) {
        List<BattlePokemon> team = new ArrayList<>();
        for (Pokemon p : this) {
            Pokemon battler = clone ? new Pokemon().loadFromNBT(null, p.saveToNBT(null, new CompoundTag())) : p;
            if (healPokemon) battler.heal();
            BattlePokemon bp = new BattlePokemon(p, battler, e -> Unit.INSTANCE);
            if (p.getUuid().equals(leadingPokemon)) team.add(0, bp); else team.add(bp);
        }
        return team;
    }
}
