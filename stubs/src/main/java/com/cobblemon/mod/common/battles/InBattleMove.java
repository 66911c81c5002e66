// Stand-in for Cobblemon's InBattleMove: a move as offered in a request (id, pp, target kind, disabled, gimmick form).
package com.cobblemon.mod.common.battles;

import java.util.ArrayList;
import java.util.List;

public class InBattleMove {
    public String id;
    public int pp, maxpp;
    public MoveTarget target;
    public boolean disabled;
    public InBattleGimmickMove gimmickMove;

    public InBattleMove(String id, int pp, int maxpp, MoveTarget target, boolean disabled) {
        this.id = id; this.pp = pp; this.maxpp = maxpp; this.target = target; this.disabled = disabled;
    }
    public String getId() { return id; }
    public MoveTarget getTarget() { return target; }
    public InBattleGimmickMove getGimmickMove() { return gimmickMove; }
    public boolean canBeUsed() { return !disabled && pp > 0; }

    /** Slots the user may pick for this move, or null when the move picks its own targets (adjacency is ignored). */
    public List<Targetable> getTargets(ActiveBattlePokemon user) {
        if (target == null) return null;
        boolean foes, allies, self;
        switch (target) {
            case normal, any -> { foes = true; allies = true; self = false; }
            case adjacentFoe -> { foes = true; allies = false; self = false; }
            case adjacentAlly -> { foes = false; allies = true; self = false; }
            case adjacentAllyOrSelf -> { foes = false; allies = true; self = true; }
            default -> { return null; }
        }
        List<Targetable> result = new ArrayList<>();
        for (ActiveBattlePokemon slot : user.getSide().getActivePokemon())
            if (slot.getBattlePokemon() != null && (slot == user ? self : allies)) result.add(slot);
        if (foes) for (ActiveBattlePokemon slot : user.getSide().getOppositeSide().getActivePokemon())
            if (slot.getBattlePokemon() != null) result.add(slot);
        return result;
    }
}
