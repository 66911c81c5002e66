// Stand-in for Cobblemon's ShowdownMoveset: the moves one active slot may use this turn.
package com.cobblemon.mod.common.battles;

import java.util.List;

public class ShowdownMoveset {
    public List<InBattleMove> moves;
    public ShowdownMoveset(List<InBattleMove> moves) { this.moves = moves; }
    public List<InBattleMove> getMoves() { return moves; }
}
