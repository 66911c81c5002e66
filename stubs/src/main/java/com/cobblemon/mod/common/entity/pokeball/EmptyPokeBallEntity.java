// Stand-in for Cobblemon's EmptyPokeBallEntity: a thrown ball, remembering who threw it.
package com.cobblemon.mod.common.entity.pokeball;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EmptyPokeBallEntity extends Entity {
    /** Stand-in only: the entity type. */
    public static final EntityType<EmptyPokeBallEntity> TYPE = new EntityType<>("cobblemon:empty_pokeball", 0.25F, 0.25F);
    private Entity owner;
    public EmptyPokeBallEntity(Level level, Entity owner) { super(TYPE, level); this.owner = owner; if (owner != null) setPos(owner.getX(), owner.getY() + 1.5, owner.getZ()); }
    public Entity getOwner() { return owner; }
    public void setOwner(Entity owner) { this.owner = owner; }

    /** Stand-in only (the host's onHitEntity): posts THROWN_POKEBALL_HIT; unless cancelled the capture succeeds at once:
     *  the Pokémon joins the throwing player's party and both entities go. Returns whether it was caught. */
    public boolean hitPokemon(PokemonEntity target) {
        ThrownPokeballHitEvent event = new ThrownPokeballHitEvent(this, target);
        CobblemonEvents.THROWN_POKEBALL_HIT.post(event);
        if (event.isCanceled()) return false;
        if (owner instanceof ServerPlayer player) Cobblemon.INSTANCE.getStorage().getParty(player).add(target.getPokemon());
        target.discard();
        discard();
        return true;
    }
}
