// Stand-in for Minecraft's Block: an id, whether it is solid, has collision, or holds a fluid.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Has exactly one state and fixed solid and collision flags, unlike Minecraft's property-driven
 * states.
 */
public class Block {
    private final String id;
    private final boolean solid, collision;
    private final Fluid fluid;
    private final BlockState state;

    public Block(String id, boolean solid, boolean collision, Fluid fluid) {
        this.id = id; this.solid = solid; this.collision = collision; this.fluid = fluid == null ? Fluids.EMPTY : fluid;
        this.state = new BlockState(this);
    }

    public BlockState defaultBlockState() { return state; }
    public boolean isSolid() { return solid; }
    public boolean hasCollision() { return collision; }
    public Fluid getFluid() { return fluid; }
    public String toString() { return "Block{" + id + "}"; }
}
