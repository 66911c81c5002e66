// Stand-in for Minecraft's LivingEntity: health, death (posts NeoForge's LivingDeathEvent), effects, brain.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    protected float maxHealth = 20.0F;
    private float health = maxHealth;
    private boolean dead;
    public float yBodyRot;
    private final Brain<?> brain = new Brain<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    public float getHealth() { return health; }
    public float getMaxHealth() { return maxHealth; }
    public boolean isDeadOrDying() { return health <= 0.0F; }
    public boolean isAlive() { return !isRemoved() && health > 0.0F; }
    public void setYBodyRot(float rot) { yBodyRot = rot; }
    public Brain<?> getBrain() { return brain; }

    /** Health is clamped to [0, max]; reaching 0 kills the entity. */
    public void setHealth(float value) {
        health = Math.max(0.0F, Math.min(value, getMaxHealth()));
        // The entity dies at once here and LivingDeathEvent is posted; in the game setHealth only
        // stores the clamped value and posts no death event.
        if (health <= 0.0F) die(new DamageSource("generic"));
    }

    public boolean hurt(DamageSource source, float amount) {
        boolean bypass = "genericKill".equals(source.getMsgId());
        if (isRemoved() || dead || amount <= 0 || (isInvulnerable() && !bypass)) return false;
        // Damage comes straight off health, with none of the armour, effects, hurt cooldown or
        // damage events that the game applies.
        health = Math.max(0.0F, health - amount);
        if (health <= 0.0F) die(source);
        return true;
    }

    public void kill() { hurt(new DamageSource("genericKill"), Float.MAX_VALUE); }

    /** Posts LivingDeathEvent; unless it is cancelled the entity is dead (and, unless a player, removed). */
    public void die(DamageSource source) {
        if (dead || isRemoved()) return;
        dead = true;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)) instanceof ICancellableEvent c && c.isCanceled()) {
            dead = false;
            return;
        }
        health = 0.0F;
        // Non-players are removed at once here; the game removes them only after their death
        // animation.
        if (!(this instanceof Player)) remove(RemovalReason.KILLED);
    }

    /**
     * Any instance of the same effect is replaced outright and no events are posted, whereas the
     * game merges it with the existing instance and may refuse the effect.
     */
    public boolean addEffect(MobEffectInstance effect) { effects.put(effect.getEffect(), effect); return true; }
    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }
    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }
}
