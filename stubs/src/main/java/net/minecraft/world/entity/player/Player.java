// Stand-in for Minecraft's Player: a named living entity with an inventory.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);

    /** The UUID is the offline-mode one derived from the name, so it is stable across runs. */
    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Inventory getInventory() { return inventory; }
    @Override public Component getName() { return Component.literal(name); }
    @Override public String getScoreboardName() { return name; }
    public boolean isSpectator() { return false; }
    public boolean isCreative() { return false; }
    public void displayClientMessage(Component message, boolean actionBar) {}
}
