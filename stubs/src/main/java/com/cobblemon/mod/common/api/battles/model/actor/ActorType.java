// Stand-in for Cobblemon's ActorType: what kind of participant a battle actor is.
package com.cobblemon.mod.common.api.battles.model.actor;

public enum ActorType { PLAYER, WILD }
