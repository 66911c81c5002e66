// Stand-in for Minecraft's ServerLevel: a Level of a server, with ticking time, entity lookup and saved data.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.DefaultTerrain;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** Blocks, biomes and the structure come from DefaultTerrain. */
public class ServerLevel extends Level {
    private DimensionDataStorage dataStorage;
    private final StructureManager structureManager = new StructureManager(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) { super(server, dimension); }

    @Override public MinecraftServer getServer() { return super.getServer(); }

    /** Stand-in tick: game time and day time advance by 1. */
    public void tick() { gameTime++; dayTime++; }
    public void setDayTime(long time) { dayTime = time; }

    public Entity getEntity(UUID uuid) { pruneRemoved(); return entities.get(uuid); }
    public Iterable<Entity> getAllEntities() { pruneRemoved(); return new ArrayList<>(entities.values()); }

    public List<ServerPlayer> players() {
        pruneRemoved();
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** Saved data lives in <world>/data (overworld) or <world>/dimensions/<ns>/<path>/data. */
    public DimensionDataStorage getDataStorage() {
        if (dataStorage == null) {
            Path root;
            try { root = getServer() != null ? getServer().getWorldPath() : Files.createTempDirectory("world"); }
            catch (IOException e) { throw new UncheckedIOException(e); }
            ResourceLocation id = dimension().location();
            Path dir = dimension() == OVERWORLD ? root.resolve("data") : root.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath()).resolve("data");
            dataStorage = new DimensionDataStorage(dir, registryAccess());
        }
        return dataStorage;
    }

    public StructureManager structureManager() { return structureManager; }

    /** Stand-in only: the id of the structure containing pos, or null. */
    public ResourceLocation getStructureAt(BlockPos pos) { return DefaultTerrain.structureAt(dimension(), pos.getX(), pos.getY(), pos.getZ()); }
}
