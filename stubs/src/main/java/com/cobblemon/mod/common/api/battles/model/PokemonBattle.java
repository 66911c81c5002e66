// Stand-in for Cobblemon's PokemonBattle: format, two sides, turn counter, input collection, end handlers (no move simulation).
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.BattleCaptureAction;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.messages.client.battle.BattleEndPacket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import net.minecraft.server.level.ServerPlayer;

public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final BattleFormat format;
    private final BattleSide side1, side2;
    private final List<Function1<PokemonBattle, Unit>> onEndHandlers = new ArrayList<>();
    private final List<BattleCaptureAction> captureActions = new ArrayList<>();
    private int turn = 1;
    private boolean ended;

    /** Joins both sides: side 1 actors become p1, p3..., side 2 actors p2, p4...; each sends out its first healthy Pokémon per slot. */
    public PokemonBattle(BattleFormat format, BattleSide side1, BattleSide side2) {
        this.format = format; this.side1 = side1; this.side2 = side2;
        int slots = format.getBattleType().getSlotsPerActor();
        for (int s = 0; s < 2; s++) {
            BattleSide side = s == 0 ? side1 : side2;
            side.setBattle(this);
            BattleActor[] actors = side.getActors();
            for (int i = 0; i < actors.length; i++) actors[i].joinBattle(this, side, "p" + (s + 1 + 2 * i), slots);
        }
    }

    public UUID getBattleId() { return battleId; }
    public BattleFormat getFormat() { return format; }
    public BattleSide getSide1() { return side1; }
    public BattleSide getSide2() { return side2; }
    public int getTurn() { return turn; }
    public boolean getEnded() { return ended; }
    public List<Function1<PokemonBattle, Unit>> getOnEndHandlers() { return onEndHandlers; }
    public List<BattleCaptureAction> getCaptureActions() { return captureActions; }

    public List<BattleActor> getActors() {
        List<BattleActor> actors = new ArrayList<>(List.of(side1.getActors()));
        actors.addAll(List.of(side2.getActors()));
        return actors;
    }

    public List<ServerPlayer> getPlayers() {
        List<ServerPlayer> players = new ArrayList<>();
        for (BattleActor actor : getActors())
            if (actor instanceof PlayerBattleActor pa && pa.getEntity() != null) players.add(pa.getEntity());
        return players;
    }

    public BattleActor getActor(ServerPlayer player) {
        for (BattleActor actor : getActors()) for (UUID id : actor.getPlayerUUIDs()) if (id.equals(player.getUUID())) return actor;
        return null;
    }

    /** Once no actor still has to choose, the turn is dispatched: turn+1, responses cleared, everyone must choose again. */
    public void checkForInputDispatch() {
        if (ended) return;
        for (BattleActor actor : getActors()) if (actor.getMustChoose()) return;
        turn++;
        captureActions.clear();
        for (BattleActor actor : getActors()) { actor.getResponses().clear(); actor.setMustChoose(true); }
    }

    /** Stand-in only: ends the battle - BattleEndPacket to each actor, post-battle entity operations, end handlers, unregister. */
    public void end() {
        if (ended) return;
        ended = true;
        for (BattleActor actor : getActors()) {
            actor.sendUpdate(new BattleEndPacket());
            for (BattlePokemon bp : actor.getPokemonList()) {
                PokemonEntity entity = bp.getEntity();
                if (entity != null) bp.getPostBattleEntityOperation().invoke(entity);
            }
        }
        for (Function1<PokemonBattle, Unit> handler : List.copyOf(onEndHandlers)) handler.invoke(this);
        BattleRegistry.closeBattle(this);
    }

    /** Stand-in only (the host does it on Showdown's faint): the Pokémon's health drops to 0, then BATTLE_FAINTED is posted;
     *  a wild Pokémon's entity dies. */
    public void faint(BattlePokemon pokemon) {
        pokemon.getEffectedPokemon().setCurrentHealth(0);
        CobblemonEvents.BATTLE_FAINTED.post(new BattleFaintedEvent(this, pokemon));
        if (pokemon.getEffectedPokemon().isWild() && pokemon.getEntity() != null) pokemon.getEntity().setHealth(0);
    }

    /** Stand-in only (the host does it on Showdown's win): posts BATTLE_VICTORY, then ends the battle. */
    public void win(List<BattleActor> winners, List<BattleActor> losers) {
        CobblemonEvents.BATTLE_VICTORY.post(new BattleVictoryEvent(this, winners, losers));
        end();
    }

    /** Stand-in only (the host does it when a player runs from a wild battle): posts BATTLE_FLED, then ends the battle. */
    public void flee(PlayerBattleActor player) {
        CobblemonEvents.BATTLE_FLED.post(new BattleFledEvent(this, player));
        end();
    }
}
