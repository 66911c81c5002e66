// Stand-in for Cobblemon's ClientBattle: the client's view of a battle (format, two sides, player-vs-wild flag).
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.battles.BattleFormat;

public class ClientBattle {
    private final BattleFormat battleFormat;
    private final boolean pvW;
    private final ClientBattleSide side1 = new ClientBattleSide(), side2 = new ClientBattleSide();
    public ClientBattle(BattleFormat battleFormat, boolean pvW) { this.battleFormat = battleFormat; this.pvW = pvW; }
    public BattleFormat getBattleFormat() { return battleFormat; }
    public ClientBattleSide getSide1() { return side1; }
    public ClientBattleSide getSide2() { return side2; }
    public boolean isPvW() { return pvW; }
}
