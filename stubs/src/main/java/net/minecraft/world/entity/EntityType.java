// Stand-in for Minecraft's EntityType: an id and a bounding-box size.
package net.minecraft.world.entity;

import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Takes its id in the constructor and is never registered; Minecraft's EntityType gets its id from
 * the entity registry.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<ArmorStand> ARMOR_STAND = new EntityType<>("minecraft:armor_stand", 0.5F, 1.975F);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("minecraft:item", 0.25F, 0.25F);
    public static final EntityType<Player> PLAYER = new EntityType<>("minecraft:player", 0.6F, 1.8F);

    private final String id;
    private final float width, height;

    public EntityType(String id, float width, float height) { this.id = id; this.width = width; this.height = height; }

    public String getId() { return id; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public String getDescriptionId() { return "entity." + id.replace(':', '.'); }
    public String toString() { return id; }
}
