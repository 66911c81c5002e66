// Stand-in for Cobblemon's BattleTypes object: the built-in battle types and makeBattleType.
package com.cobblemon.mod.common.battles;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class BattleTypes {
    public static final BattleTypes INSTANCE = new BattleTypes();
    private final BattleType singles = makeBattleType("singles", Component.translatable("cobblemon.battle.type.singles"), 1, 1);
    private final BattleType doubles = makeBattleType("doubles", Component.translatable("cobblemon.battle.type.doubles"), 1, 2);
    private final BattleType triples = makeBattleType("triples", Component.translatable("cobblemon.battle.type.triples"), 1, 3);
    private final BattleType multi = makeBattleType("multi", Component.translatable("cobblemon.battle.type.multi"), 2, 1);
    private BattleTypes() {}
    public BattleType getSINGLES() { return singles; }
    public BattleType getDOUBLES() { return doubles; }
    public BattleType getTRIPLES() { return triples; }
    public BattleType getMULTI() { return multi; }
    public BattleType makeBattleType(String name, MutableComponent displayName, int actorsPerSide, int slotsPerActor) {
        return new BattleType(name, displayName, actorsPerSide, slotsPerActor);
    }
}
