// Stand-in for Minecraft's BlockState: one state per block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Collision is a full cube or nothing, ignoring level and position, whereas Minecraft uses each
 * block's own shape.
 */
public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean isAir() { return block == Blocks.AIR; }
    public boolean isSolid() { return block.isSolid(); }
    public FluidState getFluidState() { return block.getFluid().defaultFluidState(); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return block.hasCollision() ? Shapes.block() : Shapes.empty(); }
    public String toString() { return block.toString(); }
}
