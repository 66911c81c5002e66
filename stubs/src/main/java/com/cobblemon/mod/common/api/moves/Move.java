// Stand-in for Cobblemon's Move: a move a Pokemon knows, with its remaining PP.
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.types.ElementalType;
import net.minecraft.network.chat.MutableComponent;

public class Move {
    private final MoveTemplate template;
    private int currentPp;
    public Move(MoveTemplate template, int currentPp) { this.template = template; setCurrentPp(currentPp); }
    public MoveTemplate getTemplate() { return template; }
    public String getName() { return template.getName(); }
    public MutableComponent getDisplayName() { return template.getDisplayName(); }
    public ElementalType getType() { return template.getElementalType(); }
    public int getMaxPp() { return template.getPp(); }
    public int getCurrentPp() { return currentPp; }
    public void setCurrentPp(int pp) { currentPp = Math.max(0, Math.min(pp, getMaxPp())); }
    @Override public String toString() { return template.getName() + " " + currentPp + "/" + getMaxPp(); }
}
