// Stand-in for Cobblemon's EmptyPokeBallEntity: a thrown ball, remembering who threw it.
package com.cobblemon.mod.common.entity.pokeball;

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
}
