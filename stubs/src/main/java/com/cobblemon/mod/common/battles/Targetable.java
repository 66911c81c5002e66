// Stand-in for Cobblemon's Targetable: something a move can be aimed at (an active battle slot).
package com.cobblemon.mod.common.battles;

public interface Targetable {
    String getPNX();
    boolean isAllied(Targetable other);
}
