// Stand-in for Cobblemon's BattleStartResult: SuccessfulBattleStart or ErroredBattleStart.
package com.cobblemon.mod.common.battles;

public abstract class BattleStartResult {}
