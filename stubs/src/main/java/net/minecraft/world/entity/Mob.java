// Stand-in for Minecraft's Mob: AI switch and attack target.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * The no-AI switch is a plain field here, whereas Minecraft keeps it in synced entity data.
 */
public abstract class Mob extends LivingEntity {
    private boolean noAi;
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public boolean isNoAi() { return noAi; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public LivingEntity getTarget() { return target; }
}
