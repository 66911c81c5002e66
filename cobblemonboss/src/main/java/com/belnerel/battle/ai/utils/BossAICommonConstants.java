package com.belnerel.battle.ai.utils;

import java.util.Random;

public final class BossAICommonConstants {
    /**
     * Shared by every boss AI for margins, tie breaks and the score of unclassified moves.
     */
    public static final Random RNG = new Random();

    private BossAICommonConstants() {
    }
}
