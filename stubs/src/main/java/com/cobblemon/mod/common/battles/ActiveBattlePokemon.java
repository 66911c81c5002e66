// Stand-in for Cobblemon's ActiveBattlePokemon: one field slot of an actor (pnx like "p2a") and the Pokémon in it.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public class ActiveBattlePokemon implements Targetable {
    private final BattleActor actor;
    private final int position;
    private BattlePokemon battlePokemon;

    public ActiveBattlePokemon(BattleActor actor, int position) { this.actor = actor; this.position = position; }
    public BattleActor getActor() { return actor; }
    public int getPosition() { return position; }
    public BattlePokemon getBattlePokemon() { return battlePokemon; }
    public void setBattlePokemon(BattlePokemon battlePokemon) { this.battlePokemon = battlePokemon; }
    public BattleSide getSide() { return actor.getSide(); }
    public String getActorShowdownId() { return actor.getShowdownId(); }
    public String getPNX() { return actor.getShowdownId() + (char) ('a' + position); }
    public boolean isAlive() { return battlePokemon != null && battlePokemon.getHealth() > 0; }
    public boolean isAllied(Targetable other) { return other instanceof ActiveBattlePokemon o && o.getSide() == getSide(); }
}
