// Stand-in for Minecraft's Level: a sparse block grid over DefaultTerrain, biomes, time and the entities in it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

/**
 * Keeps only changed blocks, in a map over the fixed DefaultTerrain, and every in-bounds position
 * counts as loaded, whereas Minecraft loads and saves chunks.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld"), NETHER = key("the_nether"), END = key("the_end");
    private static final Map<Object, Scoreboard> SCOREBOARDS = new WeakHashMap<>(); // one per server
    private static final int WORLD_LIMIT = 30_000_000;

    public final RandomSource random = RandomSource.create();
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, Integer> columnTop = new HashMap<>(); // highest y set in each column
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    protected long gameTime, dayTime;

    protected Level(MinecraftServer server, ResourceKey<Level> dimension) { this.server = server; this.dimension = dimension; }

    private static ResourceKey<Level> key(String path) { return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path)); }
    private static long key(int x, int y, int z) { return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL; }
    private static long column(int x, int z) { return (long) x << 32 | (z & 0xFFFFFFFFL); }

    public ResourceKey<Level> dimension() { return dimension; }
    public MinecraftServer getServer() { return server; }
    public boolean isClientSide() { return false; }
    public RegistryAccess registryAccess() { return server != null ? server.registryAccess() : RegistryAccess.BUILTIN; }
    public Scoreboard getScoreboard() { synchronized (SCOREBOARDS) { return SCOREBOARDS.computeIfAbsent(server != null ? server : this, k -> new Scoreboard()); } }

    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }

    // Blocks.
    public int getMinBuildHeight() { return DefaultTerrain.MIN_Y; }
    public int getMaxBuildHeight() { return DefaultTerrain.MIN_Y + DefaultTerrain.HEIGHT; }
    public boolean isOutsideBuildHeight(int y) { return y < getMinBuildHeight() || y >= getMaxBuildHeight(); }
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos.getY()) && Math.abs(pos.getX()) < WORLD_LIMIT && Math.abs(pos.getZ()) < WORLD_LIMIT; }
    /**
     * Builds a fresh chunk object on each call rather than returning a cached, loaded chunk as
     * Minecraft does.
     */
    public LevelChunk getChunkAt(BlockPos pos) { return new LevelChunk(this, pos.getX() >> 4, pos.getZ() >> 4); }

    public BlockState getBlockState(BlockPos pos) {
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        BlockState s = isOutsideBuildHeight(y) ? null : blocks.get(key(x, y, z));
        return s != null ? s : DefaultTerrain.blockAt(x, y, z);
    }

    /**
     * The flags argument is ignored, so no neighbor updates or client sync happen, unlike
     * Minecraft.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        if (!isLoaded(pos)) return false;
        blocks.put(key(x, y, z), state);
        columnTop.merge(column(x, z), y, Math::max);
        return true;
    }

    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    /** One above the highest block the heightmap type counts (the minimum build height if none). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // With no stored heightmap, the scan starts at the higher of the surface and the highest y
        // ever set in the column; a block set at y 100 makes it start at 100.
        int top = Math.max(DefaultTerrain.SURFACE_Y, columnTop.getOrDefault(column(x, z), getMinBuildHeight()));
        for (int y = Math.min(top, getMaxBuildHeight() - 1); y >= getMinBuildHeight(); y--)
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        return getMinBuildHeight();
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ()); }
    public boolean canSeeSky(BlockPos pos) { return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()); }
    public Holder<Biome> getBiome(BlockPos pos) { return DefaultTerrain.biomeAt(dimension, pos.getX(), pos.getY(), pos.getZ()); }

    // Entities: removed ones are dropped on the next query.
    public boolean addFreshEntity(Entity entity) {
        pruneRemoved();
        if (entity == null || entity.isRemoved() || entities.containsKey(entity.getUUID())) return false;
        entities.put(entity.getUUID(), entity);
        return true;
    }

    protected void pruneRemoved() { entities.values().removeIf(Entity::isRemoved); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        pruneRemoved();
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities.values()))
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
}
