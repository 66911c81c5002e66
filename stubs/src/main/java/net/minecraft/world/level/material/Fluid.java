// Stand-in for Minecraft's Fluid: a fluid kind (one state each, always a source).
package net.minecraft.world.level.material;

public class Fluid {
    private final String id;
    private final FluidState state = new FluidState(this);

    public Fluid(String id) { this.id = id; }

    public FluidState defaultFluidState() { return state; }
    public boolean isSame(Fluid other) { return this == other; }
    public String toString() { return id; }
}
