// Stand-in for Minecraft's StructureStart: one placed structure (its kind and bounds); INVALID_START when there is none.
package net.minecraft.world.level.levelgen.structure;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, null);
    private final Structure structure;
    private final BoundingBox boundingBox;

    public StructureStart(Structure structure, BoundingBox boundingBox) { this.structure = structure; this.boundingBox = boundingBox; }
    public Structure getStructure() { return structure; }
    public BoundingBox getBoundingBox() { return boundingBox; }
    public boolean isValid() { return structure != null; }
}
