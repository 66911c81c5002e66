// Stand-in for Cobblemon's SingleActionRequest: the client's pending choice for one active slot, and the chosen response.
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;

public class SingleActionRequest {
    private final ActiveClientBattlePokemon activePokemon;
    private final ShowdownMoveset moveSet;
    private final boolean forceSwitch;
    private ShowdownActionResponse response;
    public SingleActionRequest(ActiveClientBattlePokemon activePokemon, ShowdownMoveset moveSet, boolean forceSwitch) {
        this.activePokemon = activePokemon; this.moveSet = moveSet; this.forceSwitch = forceSwitch;
    }
    public ActiveClientBattlePokemon getActivePokemon() { return activePokemon; }
    public ShowdownMoveset getMoveSet() { return moveSet; }
    public boolean getForceSwitch() { return forceSwitch; }
    public ShowdownActionResponse getResponse() { return response; }
    public void setResponse(ShowdownActionResponse response) { this.response = response; }
}
