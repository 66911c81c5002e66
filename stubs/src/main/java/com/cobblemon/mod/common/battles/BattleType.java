// Stand-in for Cobblemon's BattleType: name, display name, actors per side and slots per actor.
package com.cobblemon.mod.common.battles;

import net.minecraft.network.chat.MutableComponent;

public class BattleType {
    private final String name;
    private final MutableComponent displayName;
    private final int actorsPerSide, slotsPerActor;
    public BattleType(String name, MutableComponent displayName, int actorsPerSide, int slotsPerActor) {
        this.name = name; this.displayName = displayName; this.actorsPerSide = actorsPerSide; this.slotsPerActor = slotsPerActor;
    }
    public String getName() { return name; }
    public MutableComponent getDisplayName() { return displayName; }
    public int getActorsPerSide() { return actorsPerSide; }
    public int getSlotsPerActor() { return slotsPerActor; }
    public int getPokemonPerSide() { return actorsPerSide * slotsPerActor; }
}
