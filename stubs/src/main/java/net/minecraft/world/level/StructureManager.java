// Stand-in for Minecraft's StructureManager: the structures placed in a level, looked up by position.
package net.minecraft.world.level;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final Level level;

    public StructureManager(Level level) { this.level = level; }

    /** The structure with a piece at pos (stand-in: inside its bounds) whose holder passes the predicate, else INVALID_START. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, Predicate<Holder<Structure>> predicate) {
        Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        for (StructureStart start : DefaultTerrain.structureStarts(level.dimension())) {
            if (!start.getBoundingBox().isInside(pos)) continue;
            if (predicate.test(registry.getHolder(ResourceKey.create(Registries.STRUCTURE, registry.getKey(start.getStructure()))).orElseThrow())) return start;
        }
        return StructureStart.INVALID_START;
    }
}
