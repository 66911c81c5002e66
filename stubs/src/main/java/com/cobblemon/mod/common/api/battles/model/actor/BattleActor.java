// Stand-in for Cobblemon's BattleActor: a battle participant with its team, field slots, request and chosen responses.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.net.NetworkPacket;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.ShowdownActionRequest;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import kotlin.Pair;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public abstract class BattleActor {
    private final UUID uuid;
    private final List<BattlePokemon> pokemonList;
    private final List<ActiveBattlePokemon> activePokemon = new ArrayList<>();
    private final List<ShowdownActionResponse> responses = new ArrayList<>();
    private PokemonBattle battle;
    private BattleSide side;
    private String showdownId;
    private ShowdownActionRequest request;
    private boolean mustChoose;

    protected BattleActor(UUID uuid, List<BattlePokemon> pokemonList) {
        this.uuid = uuid;
        this.pokemonList = pokemonList;
        for (BattlePokemon bp : pokemonList) bp.actor = this;
    }

    public abstract MutableComponent getName();
    public abstract MutableComponent nameOwned(String name);
    public abstract ActorType getType();

    public UUID getUuid() { return uuid; }
    public List<BattlePokemon> getPokemonList() { return pokemonList; }
    public Iterable<UUID> getPlayerUUIDs() { return List.of(); }
    public PokemonBattle getBattle() { return battle; }
    public BattleSide getSide() { return side; }
    public boolean isInitialized() { return side != null; }
    public String getShowdownId() { return showdownId; }
    public List<ActiveBattlePokemon> getActivePokemon() { return activePokemon; }
    public ShowdownActionRequest getRequest() { return request; }
    public void setRequest(ShowdownActionRequest request) { this.request = request; }
    public List<ShowdownActionResponse> getResponses() { return responses; }
    public boolean getMustChoose() { return mustChoose; }
    public void setMustChoose(boolean mustChoose) { this.mustChoose = mustChoose; }
    public Pair<ServerLevel, Vec3> getWorldAndPosition() { return null; }
    /** No client connection in the stand-in: packets go nowhere. */
    public void sendUpdate(NetworkPacket<?> packet) {}

    /** Stand-in only (called by the PokemonBattle constructor): joins a battle and sends out the first healthy Pokémon per slot. */
    public void joinBattle(PokemonBattle battle, BattleSide side, String showdownId, int slots) {
        this.battle = battle; this.side = side; this.showdownId = showdownId;
        this.request = null; this.mustChoose = true;
        responses.clear(); activePokemon.clear();
        for (int i = 0; i < slots; i++) activePokemon.add(new ActiveBattlePokemon(this, i));
        int slot = 0;
        for (BattlePokemon bp : pokemonList) {
            bp.setGone(false);
            bp.setSentOut(slot < slots && bp.getHealth() > 0);
            if (bp.isSentOut()) activePokemon.get(slot++).setBattlePokemon(bp);
        }
    }
}
