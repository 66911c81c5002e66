// Stand-in for Cobblemon's MoveTarget: the showdown move target kinds (lower-camel constant names).
package com.cobblemon.mod.common.battles;

public enum MoveTarget {
    normal, any, self, adjacentAlly, adjacentAllyOrSelf, adjacentFoe, allAdjacent, allAdjacentFoes,
    allies, allySide, allyTeam, foeSide, all, randomNormal, scripted
}
