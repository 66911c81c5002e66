// Stand-in for Cobblemon's BattleFormat: mod, battle type, rule set, generation, level adjustment; Companion presets.
package com.cobblemon.mod.common.battles;

import java.util.Set;

public class BattleFormat {
    public static final Companion Companion = new Companion();
    private final String mod;
    private final BattleType battleType;
    private final Set<String> ruleSet;
    private final int gen, adjustLevel;

    public BattleFormat(String mod, BattleType battleType, Set<String> ruleSet, int gen, int adjustLevel) {
        this.mod = mod; this.battleType = battleType; this.ruleSet = ruleSet; this.gen = gen; this.adjustLevel = adjustLevel;
    }
    public String getMod() { return mod; }
    public BattleType getBattleType() { return battleType; }
    public Set<String> getRuleSet() { return ruleSet; }
    public int getGen() { return gen; }
    public int getAdjustLevel() { return adjustLevel; }

    public static final class Companion {
        private final BattleFormat singles = gen9(BattleTypes.INSTANCE.getSINGLES());
        private final BattleFormat doubles = gen9(BattleTypes.INSTANCE.getDOUBLES());
        private final BattleFormat multi = gen9(BattleTypes.INSTANCE.getMULTI());
        private Companion() {}
        private static BattleFormat gen9(BattleType type) { return new BattleFormat("cobblemon", type, Set.of(), 9, 0); }
        public BattleFormat getGEN_9_SINGLES() { return singles; }
        public BattleFormat getGEN_9_DOUBLES() { return doubles; }
        public BattleFormat getGEN_9_MULTI() { return multi; }
    }
}
