// Stand-in for Minecraft's Heightmap: which blocks each heightmap type counts.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

/**
 * MOTION_BLOCKING_NO_LEAVES here matches MOTION_BLOCKING, whereas Minecraft's skips leaf blocks.
 */
public class Heightmap {
    public enum Types {
        WORLD_SURFACE(s -> !s.isAir()),
        OCEAN_FLOOR(s -> s.getBlock().hasCollision()),
        MOTION_BLOCKING(s -> s.getBlock().hasCollision() || !s.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(s -> s.getBlock().hasCollision() || !s.getFluidState().isEmpty());

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) { this.opaque = opaque; }

        public Predicate<BlockState> isOpaque() { return opaque; }
    }
}
