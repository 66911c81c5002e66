// Stand-in for Cobblemon's SwitchActionResponse: switch the slot's Pokémon for the team member with this uuid.
package com.cobblemon.mod.common.battles;

import java.util.UUID;

public class SwitchActionResponse extends ShowdownActionResponse {
    private final UUID newPokemonId;
    public SwitchActionResponse(UUID newPokemonId) { this.newPokemonId = newPokemonId; }
    public UUID getNewPokemonId() { return newPokemonId; }
    /** The host writes the member's team position; the stand-in names it by uuid. */
    public String toShowdownString() { return "switch " + newPokemonId; }
}
