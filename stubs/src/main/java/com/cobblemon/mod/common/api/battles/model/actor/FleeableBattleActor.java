// Stand-in for Cobblemon's FleeableBattleActor: an actor players can flee from by getting far enough away.
package com.cobblemon.mod.common.api.battles.model.actor;

import kotlin.Pair;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public interface FleeableBattleActor {
    float getFleeDistance();
    Pair<ServerLevel, Vec3> getWorldAndPosition();
}
