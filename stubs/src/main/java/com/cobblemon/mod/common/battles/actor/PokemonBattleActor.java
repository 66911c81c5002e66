// Stand-in for Cobblemon's PokemonBattleActor: a wild Pokémon (and its entity) fighting on its own, driven by a BattleAI.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.FleeableBattleActor;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import java.util.List;
import java.util.UUID;
import kotlin.Pair;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class PokemonBattleActor extends AIBattleActor implements EntityBackedBattleActor<PokemonEntity>, FleeableBattleActor {
    private final BattlePokemon pokemon;
    private final float fleeDistance;

    public PokemonBattleActor(UUID uuid, BattlePokemon pokemon, float fleeDistance, BattleAI battleAI) {
        super(uuid, List.of(pokemon), battleAI);
        this.pokemon = pokemon;
        this.fleeDistance = fleeDistance;
    }

    public BattlePokemon getPokemon() { return pokemon; }
    public PokemonEntity getEntity() { return pokemon.getEntity(); }
    public float getFleeDistance() { return fleeDistance; }
    public ActorType getType() { return ActorType.WILD; }
    public MutableComponent getName() { return pokemon.getName(); }
    public MutableComponent nameOwned(String name) { return Component.literal(name); }
    public Pair<ServerLevel, Vec3> getWorldAndPosition() {
        PokemonEntity entity = getEntity();
        return entity != null && entity.level() instanceof ServerLevel level ? new Pair<>(level, entity.position()) : null;
    }
}
