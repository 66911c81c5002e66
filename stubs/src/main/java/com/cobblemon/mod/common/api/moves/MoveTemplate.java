// Stand-in for Cobblemon's MoveTemplate: the static data of one move (id = lower-case name without spaces/dashes).
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.MoveTarget;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class MoveTemplate {
    private final String name, displayName;
    private final ElementalType elementalType;
    private final DamageCategory damageCategory;
    private final double power, accuracy;
    private final int pp;
    private final MoveTarget target;

    public MoveTemplate(String name, String displayName, ElementalType type, DamageCategory category, double power, double accuracy, int pp, MoveTarget target) {
        this.name = name; this.displayName = displayName; this.elementalType = type; this.damageCategory = category;
        this.power = power; this.accuracy = accuracy; this.pp = pp; this.target = target;
    }
    public String getName() { return name; }
    /**
     * Gives a literal component of the table's display name in this stub, whereas Cobblemon's
     * MoveTemplate gives a translatable component keyed by the move name.
     */
    public MutableComponent getDisplayName() { return Component.literal(displayName); }
    public ElementalType getElementalType() { return elementalType; }
    public DamageCategory getDamageCategory() { return damageCategory; }
    public double getPower() { return power; }
    /** -1 means the move never misses. */
    public double getAccuracy() { return accuracy; }
    public int getPp() { return pp; }
    public MoveTarget getTarget() { return target; }
    public Move create() { return create(pp); }
    public Move create(int currentPp) { return new Move(this, currentPp); }
    @Override public String toString() { return name; }
}
