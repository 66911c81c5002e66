// Stand-in for Cobblemon's PokemonEntity: the Mob that shows a Pokemon in the world, with battle id and busy locks.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.entity.pokemon.effects.EffectTracker;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.*;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class PokemonEntity extends PathfinderMob {
    /** Stand-in only: the entity type. */
    public static final EntityType<PokemonEntity> TYPE = new EntityType<>("cobblemon:pokemon", 0.7F, 0.7F);
    private static final EntityDataAccessor<Optional<UUID>> BATTLE_ID = SynchedEntityData.defineId(PokemonEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Boolean> UNBATTLEABLE = SynchedEntityData.defineId(PokemonEntity.class, EntityDataSerializers.BOOLEAN);
    private final Pokemon pokemon;
    private final List<Object> busyLocks = new ArrayList<>();
    private final EffectTracker effects = new EffectTracker();

    /** Max health is the Pokemon's max HP; the entity starts at full health. */
    public PokemonEntity(Level level, Pokemon pokemon) {
        super(TYPE, level);
        this.pokemon = pokemon;
        maxHealth = pokemon.getMaxHealth();
        setHealth(maxHealth);
    }
    public static EntityDataAccessor<Optional<UUID>> getBATTLE_ID() { return BATTLE_ID; }
    public static EntityDataAccessor<Boolean> getUNBATTLEABLE() { return UNBATTLEABLE; }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(BATTLE_ID, Optional.empty());
        builder.define(UNBATTLEABLE, false);
    }
    @Override protected Component getTypeName() { return pokemon != null ? pokemon.getDisplayName() : super.getTypeName(); }

    public Pokemon getPokemon() { return pokemon; }
    public List<Object> getBusyLocks() { return busyLocks; }
    public boolean isBusy() { return !busyLocks.isEmpty(); }
    public UUID getBattleId() { return entityData.get(BATTLE_ID).orElse(null); }
    public void setBattleId(UUID battleId) { entityData.set(BATTLE_ID, Optional.ofNullable(battleId)); }
    public boolean isBattling() { return getBattleId() != null; }
    public EffectTracker getEffects() { return effects; }
    /** Starts the brain over with no memories. */
    public void remakeBrain() { getBrain().clearMemories(); }
}
