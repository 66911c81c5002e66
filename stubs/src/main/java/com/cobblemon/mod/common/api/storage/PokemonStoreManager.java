// Stand-in for Cobblemon's PokemonStoreManager: in-memory party and PC per player UUID.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.level.ServerPlayer;

public class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new ConcurrentHashMap<>();
    private final Map<UUID, PCStore> pcs = new ConcurrentHashMap<>();

    /** Also remembers the player on the party (for Pokemon.getOwnerPlayer). */
    public PlayerPartyStore getParty(ServerPlayer player) { PlayerPartyStore p = getParty(player.getUUID()); p.setPlayer(player); return p; }
    /**
     * New stores start empty and are never saved or loaded, unlike Cobblemon's, which persist.
     */
    public PlayerPartyStore getParty(UUID playerUUID) { return parties.computeIfAbsent(playerUUID, PlayerPartyStore::new); }
    public PCStore getPC(ServerPlayer player) { return getPC(player.getUUID()); }
    public PCStore getPC(UUID playerUUID) { return pcs.computeIfAbsent(playerUUID, PCStore::new); }
}
