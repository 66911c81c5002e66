// Stand-in for Minecraft's ArmorStand: a concrete living entity with client flags (small, arms, base plate, marker).
package net.minecraft.world.entity.decoration;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps the small, arms, base-plate and marker switches as bits of one synced byte, as Minecraft
 * does, but interaction does nothing.
 */
public class ArmorStand extends LivingEntity {
    public static final int CLIENT_FLAG_SMALL = 1, CLIENT_FLAG_SHOW_ARMS = 4, CLIENT_FLAG_NO_BASEPLATE = 8, CLIENT_FLAG_MARKER = 16;
    public static final EntityDataAccessor<Byte> DATA_CLIENT_FLAGS = SynchedEntityData.defineId(ArmorStand.class, EntityDataSerializers.BYTE);

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) { super(type, level); }

    public ArmorStand(Level level, double x, double y, double z) {
        this(EntityType.ARMOR_STAND, level);
        setPos(x, y, z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_CLIENT_FLAGS, (byte) 0);
    }

    private void setFlag(int flag, boolean on) {
        byte b = entityData.get(DATA_CLIENT_FLAGS);
        entityData.set(DATA_CLIENT_FLAGS, (byte) (on ? b | flag : b & ~flag));
    }

    private boolean hasFlag(int flag) { return (entityData.get(DATA_CLIENT_FLAGS) & flag) != 0; }

    public void setSmall(boolean v) { setFlag(CLIENT_FLAG_SMALL, v); }
    public void setShowArms(boolean v) { setFlag(CLIENT_FLAG_SHOW_ARMS, v); }
    public void setNoBasePlate(boolean v) { setFlag(CLIENT_FLAG_NO_BASEPLATE, v); }
    public void setMarker(boolean v) { setFlag(CLIENT_FLAG_MARKER, v); }
    public boolean isSmall() { return hasFlag(CLIENT_FLAG_SMALL); }
    public boolean isShowArms() { return hasFlag(CLIENT_FLAG_SHOW_ARMS); }
    public boolean isNoBasePlate() { return hasFlag(CLIENT_FLAG_NO_BASEPLATE); }
    public boolean isMarker() { return hasFlag(CLIENT_FLAG_MARKER); }

    /**
     * Always PASS here, whereas Minecraft's armor stand swaps equipment with the interacting
     * player.
     */
    public InteractionResult interactAt(Player player, Vec3 vec, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    public boolean isPickable() { return !isMarker(); }
}
