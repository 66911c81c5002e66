// Stand-in for Cobblemon's ShowdownActionRequest: what an actor must decide (per active slot movesets, forced switches, wait).
package com.cobblemon.mod.common.battles;

import java.util.List;

public class ShowdownActionRequest {
    private final List<ShowdownMoveset> active;
    private final ShowdownSide side;
    private final List<Boolean> forceSwitch;
    private final boolean wait;
    public ShowdownActionRequest(List<ShowdownMoveset> active, ShowdownSide side, List<Boolean> forceSwitch, boolean wait) {
        this.active = active; this.side = side; this.forceSwitch = forceSwitch; this.wait = wait;
    }
    public List<ShowdownMoveset> getActive() { return active; }
    public ShowdownSide getSide() { return side; }
    public List<Boolean> getForceSwitch() { return forceSwitch; }
    public boolean getWait() { return wait; }
}
