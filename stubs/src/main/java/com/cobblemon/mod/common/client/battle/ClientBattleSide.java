// Stand-in for Cobblemon's ClientBattleSide: the actors of one side as the client sees them.
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.List;

public class ClientBattleSide {
    private final List<ClientBattleActor> actors = new ArrayList<>();
    public List<ClientBattleActor> getActors() { return actors; }
    public Iterable<ActiveClientBattlePokemon> getActiveClientBattlePokemon() {
        List<ActiveClientBattlePokemon> result = new ArrayList<>();
        for (ClientBattleActor actor : actors) result.addAll(actor.getActivePokemon());
        return result;
    }
}
