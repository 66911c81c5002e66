package com.belnerel.battle.ai.utils;

/**
 * The role a battler plays, judged from its damaging moves and, on a tie, its attack stats.
 * SUPPORT means it knows no damaging move.
 */
public enum TargetType {
    PHYSICAL,
    SPECIAL,
    MIXED,
    SUPPORT
}
