// Stand-in for Cobblemon's ShowdownPokemon: one team entry of a request's side (uuid, active, condition like "35/100" or "0 fnt").
package com.cobblemon.mod.common.battles;

import java.util.UUID;

public class ShowdownPokemon {
    private final UUID uuid;
    private final boolean active;
    private final String condition;
    public ShowdownPokemon(UUID uuid, boolean active, String condition) { this.uuid = uuid; this.active = active; this.condition = condition; }
    public UUID getUuid() { return uuid; }
    public boolean getActive() { return active; }
    public String getCondition() { return condition; }
}
