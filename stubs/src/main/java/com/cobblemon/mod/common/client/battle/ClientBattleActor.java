// Stand-in for Cobblemon's ClientBattleActor: one participant as the client sees it (showdown id like "p1", name, uuid, slots).
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.MutableComponent;

public class ClientBattleActor {
    private final String showdownId;
    private final MutableComponent displayName;
    private final UUID uuid;
    private final List<ActiveClientBattlePokemon> activePokemon = new ArrayList<>();
    public ClientBattleActor(String showdownId, MutableComponent displayName, UUID uuid) { this.showdownId = showdownId; this.displayName = displayName; this.uuid = uuid; }
    public String getShowdownId() { return showdownId; }
    public MutableComponent getDisplayName() { return displayName; }
    public UUID getUuid() { return uuid; }
    public List<ActiveClientBattlePokemon> getActivePokemon() { return activePokemon; }
}
