/*
 * Represents a group of wild Pokémon entities as one AI-controlled wild side in a Cobblemon
 * battle. The factory takes the first entity as the core, spawns a hidden, invulnerable armor
 * stand at its position, and uses that stand's UUID both as the actor UUID and as the battle ID
 * stored on the stand. Each team entity gets a "battle" busy lock. When a BattleEndPacket passes
 * through sendUpdate, every team entity is reset, the battle ID is removed from the stand, and the
 * stand is discarded once it holds no IDs. The stand is the actor's entity and world position for
 * the whole battle.
 */
package com.belnerel.battle.actor;

import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.FleeableBattleActor;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.api.net.NetworkPacket;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.messages.client.battle.BattleEndPacket;
import com.cobblemon.mod.common.util.LocalizationUtilsKt;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kotlin.Pair;
import kotlin.Unit;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WildTeamBattleActor extends AIBattleActor implements EntityBackedBattleActor<ArmorStand>,
        FleeableBattleActor {
    private final ResourceLocation bossTeamId;
    @NotNull
    private final VirtualController virtualController;
    private final List<BattlePokemon> teamPokemons;
    /**
     * Returned as is by getFleeDistance.
     */
    private final float fleeDistance;
    private static final String TEAM_NAME_KEY = "boss.battle.wild_team.name";
    /**
     * The core entity's position when the actor was built; the stand is placed at the same point.
     */
    private final Vec3 initialPos;
    /**
     * Always the first entity of the list given to the factory; it supplies the level and the
     * position.
     */
    private final PokemonEntity coreEntity;
    private static final String VIRTUAL_CONTROLLER_NBT_KEY = "BossBattleVirtualController";


    /**
     * Throws IllegalArgumentException on an empty list. The cast to ServerLevel means the core
     * entity must be in a server level, or a ClassCastException follows.
     */
    public static WildTeamBattleActor fromPokemonEntities(
            @NotNull List<PokemonEntity> teamPokemons,
            @NotNull BattleAI battleAI,
            float fleeDistance,
            @Nullable ResourceLocation bossTeamId) {
        if (teamPokemons.isEmpty()) {
            throw new IllegalArgumentException(LocalizationUtilsKt.lang("boss.battle.error.empty_team").toString());
        }
        PokemonEntity coreEntity = teamPokemons.get(0);
        // No post-battle entity operation is needed for team members
        List<BattlePokemon> battlePokemons = teamPokemons.stream()
                .map(entity -> new BattlePokemon(entity.getPokemon(), entity.getPokemon(), (__) -> Unit.INSTANCE))
                .collect(Collectors.toList());
        ServerLevel level = (ServerLevel) coreEntity.level();
        Vec3 initialPos = coreEntity.position();
        VirtualController controller = new VirtualController(level, initialPos);
        // The stand is added to the world before the actor exists, so getWorldAndPosition has a
        // live entity from the start.
        level.addFreshEntity(controller);
        UUID battleId = controller.getUUID();
        // The first and usually only battle ID is the stand's own UUID, the same value sendUpdate
        // later removes through getUuid.
        controller.addBattleID(battleId);
        // cleanPokemonState later clears all busy locks, so this lock does not need to be removed
        // by name.
        teamPokemons.forEach(entity -> entity.getBusyLocks().add("battle"));
        return new WildTeamBattleActor(
                controller,
                battlePokemons,
                battleAI,
                fleeDistance,
                initialPos,
                coreEntity,
                bossTeamId);
    }
    
    public static WildTeamBattleActor fromPokemonEntities(
            @NotNull List<PokemonEntity> teamPokemons,
            @NotNull BattleAI battleAI,
            float fleeDistance) {
        return fromPokemonEntities(teamPokemons, battleAI, fleeDistance, null);
    }

    private WildTeamBattleActor(VirtualController controller, List<BattlePokemon> teamPokemons, 
                               BattleAI battleAI, float fleeDistance, Vec3 initialPos, 
                               PokemonEntity coreEntity, @Nullable ResourceLocation bossTeamId) {
        // Giving the stand's UUID to the superclass ties getUuid to the ID stored in the stand.
        super(controller.getUUID(), teamPokemons, battleAI);
        this.virtualController = controller;
        this.teamPokemons = teamPokemons;
        this.fleeDistance = fleeDistance;
        this.initialPos = initialPos;
        this.coreEntity = coreEntity;
        this.bossTeamId = bossTeamId;
    }
    
    @Nullable
    public ResourceLocation getBossTeamId() {
        return this.bossTeamId;
    }

    @Override
    public MutableComponent getName() {
        return LocalizationUtilsKt.lang(TEAM_NAME_KEY);
    }

    @Override
    public MutableComponent nameOwned(String name) {
            return LocalizationUtilsKt.battleLang("owned_pokemon", this.getName(), name);
    }

    @Override
    public float getFleeDistance() {
        return this.fleeDistance;
    }

    @Override
    @Nullable
    public Pair<ServerLevel, Vec3> getWorldAndPosition() {
        // Returns null once the stand is removed or is not in a server level.
        if (virtualController.isAlive() && virtualController.level() instanceof ServerLevel serverLevel) {
            return new Pair<>(serverLevel, virtualController.position());
        }
        return null;
    }
    
    @Override
    public ActorType getType() {
        return ActorType.WILD;
    }

    @Nullable
    public Vec3 getInitialPos() {
        return this.initialPos;
    }

    @Override
    @Nullable
    public ArmorStand getEntity() {
        // The battle's entity is the stand, not any Pokémon.
        return virtualController;
    }

    @Override
    public void sendUpdate(NetworkPacket<?> packet) {
        // The packet is forwarded first, so the end packet is handled normally before cleanup
        // runs.
        super.sendUpdate(packet);
        if (packet instanceof BattleEndPacket) {
                UUID battleId = this.getUuid();
                // The core is reset here, and the loop skips it by UUID so it is not reset twice.
                // Members whose BattlePokemon has no entity are skipped.
                cleanPokemonState(coreEntity);
                teamPokemons.forEach(battlePokemon -> {
                    PokemonEntity entity = battlePokemon.getEntity();
                    if (entity != null && !entity.getUUID().equals(coreEntity.getUUID())) {
                        cleanPokemonState(entity);
                    }
                });
                if (virtualController.isAlive()) {
                    virtualController.removeBattleID(battleId);
                }
                // The stand is discarded only when no battle IDs are left; if other IDs were
                // added, it stays.
                if (virtualController.isAlive() && !virtualController.isRemoved() &&
                        virtualController.getBattleIDs().isEmpty()) {
                    virtualController.remove(Entity.RemovalReason.DISCARDED);
                }
        }
    }
    
    private void cleanPokemonState(PokemonEntity entity) {
        // Dead or null entities are left alone. A live one loses every busy lock, becomes
        // battleable again, drops its target, has its brain memories cleared and the brain
        // rebuilt, and has its effects wiped.
        if (entity != null && entity.isAlive()) {
                entity.getBusyLocks().clear();
                entity.getEntityData().set(PokemonEntity.getUNBATTLEABLE(), false);
                entity.setTarget(null);
                if (entity.getBrain() != null) {
                    entity.getBrain().clearMemories();
                    entity.remakeBrain();
                }
            entity.getEffects().wipe();
        }
    }
    
    public List<BattlePokemon> getTeamPokemons() {
        // Returns an unmodifiable copy, so callers cannot change the team list.
        return List.copyOf(teamPokemons);
    }
    
    public List<BattlePokemon> getTeam() {
        return getTeamPokemons();
    }
    
    public boolean hasAlivePokemon() {
        // True only if some member has a live entity and health above zero. Members without an
        // entity do not count, and an empty team gives false.
        return teamPokemons.stream()
                .anyMatch(bp -> {
                    PokemonEntity entity = bp.getEntity();
                    return entity != null && entity.isAlive() && bp.getHealth() > 0;
                });
    }

    /**
     * An armor stand made invisible, silent, invulnerable, gravity-free and unpickable, used only
     * as the team's anchor in the world and as the holder of its battle IDs.
     */
    @SuppressWarnings("UnstableApiUsage")
    private static class VirtualController extends ArmorStand {
        /**
         * A synced compound tag that maps each battle UUID's string form to that UUID.
         */
        private static final EntityDataAccessor<CompoundTag> BATTLE_IDS = SynchedEntityData.defineId(
                VirtualController.class, EntityDataSerializers.COMPOUND_TAG);

        public VirtualController(ServerLevel level, Vec3 pos) {
            super(EntityType.ARMOR_STAND, level);
            this.setPos(pos.x, pos.y, pos.z);
            this.setInvisible(true);
            this.setInvulnerable(true);
            this.noPhysics = true;
            this.setSilent(true);
            this.setNoGravity(true);
            this.setNoBasePlate(true);
            this.setShowArms(false);
            // Replaces the default from defineSynchedData with a fresh empty tag for this
            // instance.
            this.getEntityData().set(BATTLE_IDS, new CompoundTag());
            CompoundTag nbt = this.getPersistentData();
            // The marker flag is kept in persistent data and written to and read from saves by the
            // overrides below.
            nbt.putBoolean(VIRTUAL_CONTROLLER_NBT_KEY, true);
        }

        @Override
        protected void defineSynchedData(SynchedEntityData.Builder builder) {
            super.defineSynchedData(builder);
            builder.define(BATTLE_IDS, new CompoundTag());
        }

        /**
         * Builds a new set on each call. Keys whose values are not UUIDs are skipped.
         */
        public Set<UUID> getBattleIDs() {
            Set<UUID> battleIDs = new HashSet<>();
            CompoundTag tag = this.getEntityData().get(BATTLE_IDS);
            for (String key : tag.getAllKeys()) {
                if (tag.hasUUID(key)) {
                    battleIDs.add(tag.getUUID(key));
                }
            }
            return battleIDs;
        }

        public void addBattleID(UUID battleId) {
            CompoundTag tag = this.getEntityData().get(BATTLE_IDS);
            // The key is the UUID's string form, so adding the same ID twice leaves a single
            // entry.
            tag.putUUID(battleId.toString(), battleId);
            this.getEntityData().set(BATTLE_IDS, tag);
        }

        public void removeBattleID(UUID battleId) {
            CompoundTag tag = this.getEntityData().get(BATTLE_IDS);
            tag.remove(battleId.toString());
            this.getEntityData().set(BATTLE_IDS, tag);
        }

        /**
         * Damage is refused, and die and kill below do nothing, so the stand can only leave the
         * world through remove.
         */
        @Override
        public boolean hurt(DamageSource source, float amount) {
            return false;
        }

        @Override
        public void die(DamageSource source) {
        }

        @Override
        public void kill() {
        }

        @Override
        public void addAdditionalSaveData(CompoundTag compound) {
            super.addAdditionalSaveData(compound);
            CompoundTag persistentData = this.getPersistentData();
            if (persistentData.contains(VIRTUAL_CONTROLLER_NBT_KEY)) {
                compound.putBoolean(VIRTUAL_CONTROLLER_NBT_KEY, persistentData.getBoolean(VIRTUAL_CONTROLLER_NBT_KEY));
            }
            CompoundTag battleIdTag = this.getEntityData().get(BATTLE_IDS);
            // An empty ID tag is not written to the save.
            if (!battleIdTag.isEmpty()) {
                compound.put("BattleIDs", battleIdTag);
            }
        }

        @Override
        public void readAdditionalSaveData(CompoundTag compound) {
            super.readAdditionalSaveData(compound);
            if (compound.contains(VIRTUAL_CONTROLLER_NBT_KEY)) {
                CompoundTag persistentData = this.getPersistentData();
                persistentData.putBoolean(VIRTUAL_CONTROLLER_NBT_KEY, compound.getBoolean(VIRTUAL_CONTROLLER_NBT_KEY));
            }
            // IDs are restored only if the saved entry is a compound tag; otherwise the tag set in
            // the constructor stays.
            if (compound.contains("BattleIDs", Tag.TAG_COMPOUND)) {
                CompoundTag battleIdTag = compound.getCompound("BattleIDs");
                this.getEntityData().set(BATTLE_IDS, battleIdTag);
            }
        }

        @Override
        public InteractionResult interactAt(Player player, Vec3 vec, InteractionHand hand) {
            return InteractionResult.PASS;
        }

        @Override
        public boolean isPickable() {
            return false;
        }
    }
}
