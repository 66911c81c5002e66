// Stand-in for Minecraft's Entity: identity, position, tags, names, flags, synched and persistent data.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float xRot, yRot;
    public boolean noPhysics;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private Component customName;
    private boolean customNameVisible, invisible, invulnerable, noGravity, silent, glowing;
    private RemovalReason removalReason;
    protected final SynchedEntityData entityData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    protected void addAdditionalSaveData(CompoundTag tag) {}
    protected void readAdditionalSaveData(CompoundTag tag) {}

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public SynchedEntityData getEntityData() { return entityData; }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // Position and rotation.
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    /**
     * This only sets the position; the game's version also moves any passengers with the entity.
     */
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public Vec2 getRotationVector() { return new Vec2(xRot, yRot); }

    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public AABB getBoundingBox() {
        double w = type.getWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }

    // Tags (at most 1024, as the host allows).
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }
    public Set<String> getTags() { return tags; }
    public boolean hasTag(String tag) { return tags.contains(tag); }

    // Names.
    public Component getName() { return customName != null ? customName : getTypeName(); }
    protected Component getTypeName() { return Component.translatable(type.getDescriptionId()); }
    public Component getDisplayName() { return getName(); }
    public String getScoreboardName() { return uuid.toString(); }
    public void setCustomName(Component name) { this.customName = name; }
    public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
    public boolean isCustomNameVisible() { return customNameVisible; }

    // Flags.
    public void setInvisible(boolean v) { invisible = v; }
    public boolean isInvisible() { return invisible; }
    public void setInvulnerable(boolean v) { invulnerable = v; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setNoGravity(boolean v) { noGravity = v; }
    public boolean isNoGravity() { return noGravity; }
    public void setSilent(boolean v) { silent = v; }
    public boolean isSilent() { return silent; }
    public void setGlowingTag(boolean v) { glowing = v; }
    public boolean hasGlowingTag() { return glowing; }
    public boolean isPickable() { return false; }

    // Life cycle: a removed entity drops out of its level's queries.
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }
    /**
     * As in the game, only the first reason is kept, but no level callback runs here; ServerLevel
     * drops removed entities the next time it is queried.
     */
    public void remove(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    public boolean hurt(DamageSource source, float amount) { return false; }

    // Commands run as this entity.
    protected int getPermissionLevel() { return 0; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(CommandSource.NULL, position(), getRotationVector(), level instanceof ServerLevel sl ? sl : null,
                getPermissionLevel(), getName().getString(), getDisplayName(), getServer(), this);
    }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION }
}
