// Stand-in for Minecraft's Coordinates: a parsed position, resolved against a command source.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public interface Coordinates {
    Vec3 getPosition(CommandSourceStack source);
    default BlockPos getBlockPos(CommandSourceStack source) { Vec3 p = getPosition(source); return BlockPos.containing(p.x, p.y, p.z); }
}
