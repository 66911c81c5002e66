// Stand-in for Cobblemon's BattlePokemon: a Pokémon taking part in a battle (original and effected copy, owner actor, field state).
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.api.battles.interpreter.ContextManager;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.UUID;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import net.minecraft.network.chat.MutableComponent;

public class BattlePokemon {
    private final Pokemon originalPokemon, effectedPokemon;
    private final Function1<? super PokemonEntity, Unit> postBattleEntityOperation;
    /**
     * The actor field starts null and getActor hands back null until a caller sets it here, unlike
     * Cobblemon, where actor is a lateinit property and reading it before it is set throws.
     */
    public BattleActor actor;
    private final ContextManager contextManager = new ContextManager();
    private boolean gone, sentOut;

    public BattlePokemon(Pokemon originalPokemon, Pokemon effectedPokemon, Function1<? super PokemonEntity, Unit> postBattleEntityOperation) {
        this.originalPokemon = originalPokemon; this.effectedPokemon = effectedPokemon; this.postBattleEntityOperation = postBattleEntityOperation;
    }

    public Pokemon getOriginalPokemon() { return originalPokemon; }
    public Pokemon getEffectedPokemon() { return effectedPokemon; }
    public Function1<? super PokemonEntity, Unit> getPostBattleEntityOperation() { return postBattleEntityOperation; }
    public BattleActor getActor() { return actor; }
    public ContextManager getContextManager() { return contextManager; }
    public UUID getUuid() { return effectedPokemon.getUuid(); }
    public MutableComponent getName() { return effectedPokemon.getDisplayName(false); }
    public int getHealth() { return effectedPokemon.getCurrentHealth(); }
    public int getMaxHealth() { return effectedPokemon.getMaxHealth(); }
    public MoveSet getMoveSet() { return effectedPokemon.getMoveSet(); }
    public PokemonEntity getEntity() { return effectedPokemon.getEntity(); }
    public boolean getGone() { return gone; }
    public void setGone(boolean gone) { this.gone = gone; }
    public boolean isSentOut() { return sentOut; }
    public void setSentOut(boolean sentOut) { this.sentOut = sentOut; }
}
