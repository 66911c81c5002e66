// Stand-in for Minecraft's MobEffects.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffects {
    /**
     * A direct holder, not a registry reference as in the game.
     */
    public static final Holder<MobEffect> GLOWING = Holder.direct(new MobEffect("minecraft:glowing"));
}
