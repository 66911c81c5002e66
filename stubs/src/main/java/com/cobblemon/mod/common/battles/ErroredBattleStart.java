// Stand-in for Cobblemon's ErroredBattleStart: the start was refused (reason from the cancelled pre-event, may be null).
package com.cobblemon.mod.common.battles;

import net.minecraft.network.chat.MutableComponent;

public class ErroredBattleStart extends BattleStartResult {
    private final MutableComponent reason;
    public ErroredBattleStart(MutableComponent reason) { this.reason = reason; }
    public MutableComponent getReason() { return reason; }
}
