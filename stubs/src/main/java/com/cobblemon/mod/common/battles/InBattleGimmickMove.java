// Stand-in for Cobblemon's InBattleGimmickMove: the gimmick form of a move (id and target).
package com.cobblemon.mod.common.battles;

public class InBattleGimmickMove {
    public String id;
    public MoveTarget target;
    public InBattleGimmickMove(String id, MoveTarget target) { this.id = id; this.target = target; }
}
