/*
 * Stores every fixed boss spawn point of the server in a LinkedHashMap keyed by point id, and
 * writes them to NBT as one list. The points themselves never change. Each setter builds a
 * replacement through the private modify and copy helpers and puts it back under the same id,
 * which keeps the point's place in the order. The load constructor and readPoint turn the saved
 * tags back into points, in the order that save wrote them.
 */
package com.belnerel.data.spawn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Server-wide saved set of fixed boss spawn points, kept by id in insertion order. Points span
 * dimensions, so the data lives in the overworld's data storage under DATA_NAME. Every change
 * marks the data dirty; changes to an unknown id are ignored.
 */
public class PokemonBossSpawnPointData extends SavedData {

    /**
     * The saved file is looked up by this name, so renaming it leaves points saved under the old
     * name unread.
     */
    private static final String DATA_NAME = "boss_fixed_spawn_points";
    private static final String TAG_POINTS = "Points";

    /**
     * The no-argument constructor makes empty data when nothing is saved yet, and the tag
     * constructor loads saved data; the null means no data fixer runs on the tag.
     */
    private static final SavedData.Factory<PokemonBossSpawnPointData> FACTORY = new SavedData.Factory<>(
            PokemonBossSpawnPointData::new,
            PokemonBossSpawnPointData::new,
            null
    );

    /**
     * Insertion order sets the order of getAll and of the saved list; replacing the value of an
     * existing key keeps that key's position.
     */
    private final Map<String, PokemonBossSpawnPoint> points = new LinkedHashMap<>();

    public PokemonBossSpawnPointData() {
    }

    /**
     * A missing Points list reads as empty, and a repeated id keeps the later point in the first
     * one's position.
     */
    public PokemonBossSpawnPointData(CompoundTag nbt, HolderLookup.Provider registries) {
        for (Tag tag : nbt.getList(TAG_POINTS, Tag.TAG_COMPOUND)) {
            PokemonBossSpawnPoint point = readPoint((CompoundTag) tag);
            points.put(point.id(), point);
        }
    }

    /**
     * All dimensions share the copy stored with the overworld; computeIfAbsent loads or creates it
     * once and returns the same instance afterwards.
     */
    public static PokemonBossSpawnPointData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public boolean contains(String id) {
        return points.containsKey(id);
    }

    /**
     * Returns null for an unknown id. Ids are matched with case here, unlike the boss ids inside a
     * pool.
     */
    @Nullable
    public PokemonBossSpawnPoint get(String id) {
        return points.get(id);
    }

    /**
     * This is a live read-only view: it shows later changes, and adding or removing a point while
     * iterating over it throws ConcurrentModificationException.
     */
    public Collection<PokemonBossSpawnPoint> getAll() {
        return Collections.unmodifiableCollection(points.values());
    }

    /**
     * Silently replaces any point that has the same id.
     */
    public void add(PokemonBossSpawnPoint point) {
        points.put(point.id(), point);
        setDirty();
    }

    /**
     * Only replaces a point that is already stored, so a new point must go through add. The whole
     * point is written, so state set through the other setters after the caller read its copy is
     * overwritten.
     */
    public void update(PokemonBossSpawnPoint point) {
        modify(point.id(), old -> point);
    }

    public void remove(String id) {
        // The data is marked dirty only when a point was actually removed.
        if (points.remove(id) != null) {
            setDirty();
        }
    }

    public void setNextRespawnTick(String id, long tick) {
        modify(id, p -> copy(p, tick, p.activeBossUuid(), p.activeBossUniqueId(), p.hologramEntityUuids()));
    }

    /**
     * Clears the active boss and schedules the next spawn respawnSeconds after gameTime.
     */
    public void markBossDefeated(String id, long gameTime) {
        // The 20L keeps the multiplication in long arithmetic; with respawnSeconds 300 and
        // gameTime 10000, the next spawn is due at tick 16000.
        modify(id, p -> copy(p, gameTime + p.respawnSeconds() * 20L, null, null, p.hologramEntityUuids()));
    }

    public void setActiveBoss(String id, UUID entityUuid, String bossUniqueId) {
        modify(id, p -> copy(p, p.nextRespawnTick(), entityUuid, bossUniqueId, p.hologramEntityUuids()));
    }

    /**
     * Unlike markBossDefeated, this leaves the respawn schedule as it was.
     */
    public void clearActiveBoss(String id) {
        modify(id, p -> copy(p, p.nextRespawnTick(), null, null, p.hologramEntityUuids()));
    }

    /**
     * The UUIDs are kept in hologram line order.
     */
    public void setHologramEntityUuids(String id, List<UUID> uuids) {
        modify(id, p -> copy(p, p.nextRespawnTick(), p.activeBossUuid(), p.activeBossUniqueId(), uuids));
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (PokemonBossSpawnPoint point : points.values()) {
            list.add(writePoint(point));
        }
        nbt.put(TAG_POINTS, list);
        return nbt;
    }

    /**
     * Every field change goes through here; an unknown id applies nothing and leaves the data
     * clean.
     */
    private void modify(String id, UnaryOperator<PokemonBossSpawnPoint> change) {
        PokemonBossSpawnPoint point = points.get(id);
        if (point != null) {
            points.put(id, change.apply(point));
            setDirty();
        }
    }

    /**
     * Carries every configured field over unchanged and varies only the runtime state; the record
     * constructor copies the lists.
     */
    private static PokemonBossSpawnPoint copy(PokemonBossSpawnPoint p, long nextRespawnTick, @Nullable UUID activeBossUuid,
                                              @Nullable String activeBossUniqueId, List<UUID> hologramEntityUuids) {
        return new PokemonBossSpawnPoint(p.id(), p.dimension(), p.pos(), p.bossLevel(), p.respawnSeconds(), nextRespawnTick,
                activeBossUuid, activeBossUniqueId, p.bossPool(), p.hologramLines(), hologramEntityUuids);
    }

    /**
     * Null active-boss fields are left out of the tag, and readPoint reads them back as null. The
     * active boss UUID uses the UUID tag form while hologram UUIDs are saved as strings, so this
     * method and readPoint must agree.
     */
    private static CompoundTag writePoint(PokemonBossSpawnPoint point) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Id", point.id());
        tag.putString("Dimension", point.dimension().location().toString());
        tag.putInt("X", point.pos().getX());
        tag.putInt("Y", point.pos().getY());
        tag.putInt("Z", point.pos().getZ());
        tag.putInt("BossLevel", point.bossLevel());
        tag.putInt("RespawnSeconds", point.respawnSeconds());
        tag.putLong("NextRespawnTick", point.nextRespawnTick());
        if (point.activeBossUuid() != null) {
            tag.putUUID("ActiveBossUuid", point.activeBossUuid());
        }
        if (point.activeBossUniqueId() != null) {
            tag.putString("ActiveBossUniqueId", point.activeBossUniqueId());
        }
        ListTag pool = new ListTag();
        for (PokemonBossSpawnEntry entry : point.bossPool()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putString("BossUniqueId", entry.bossUniqueId());
            entryTag.putInt("Weight", entry.weight());
            pool.add(entryTag);
        }
        tag.put("BossPool", pool);
        ListTag lines = new ListTag();
        for (String line : point.hologramLines()) {
            lines.add(StringTag.valueOf(line));
        }
        tag.put("HologramLines", lines);
        ListTag uuids = new ListTag();
        for (UUID uuid : point.hologramEntityUuids()) {
            uuids.add(StringTag.valueOf(uuid.toString()));
        }
        tag.put("HologramEntityUuids", uuids);
        return tag;
    }

    /**
     * Absent numbers read as 0. A malformed hologram UUID string makes UUID.fromString throw, and
     * an unparsable dimension makes ResourceLocation.parse throw.
     */
    private static PokemonBossSpawnPoint readPoint(CompoundTag tag) {
        List<PokemonBossSpawnEntry> pool = new ArrayList<>();
        for (Tag entry : tag.getList("BossPool", Tag.TAG_COMPOUND)) {
            CompoundTag entryTag = (CompoundTag) entry;
            pool.add(new PokemonBossSpawnEntry(entryTag.getString("BossUniqueId"), entryTag.getInt("Weight")));
        }
        List<String> lines = new ArrayList<>();
        for (Tag line : tag.getList("HologramLines", Tag.TAG_STRING)) {
            lines.add(line.getAsString());
        }
        List<UUID> uuids = new ArrayList<>();
        for (Tag uuid : tag.getList("HologramEntityUuids", Tag.TAG_STRING)) {
            uuids.add(UUID.fromString(uuid.getAsString()));
        }
        return new PokemonBossSpawnPoint(
                tag.getString("Id"),
                ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("Dimension"))),
                new BlockPos(tag.getInt("X"), tag.getInt("Y"), tag.getInt("Z")),
                tag.getInt("BossLevel"),
                tag.getInt("RespawnSeconds"),
                tag.getLong("NextRespawnTick"),
                tag.hasUUID("ActiveBossUuid") ? tag.getUUID("ActiveBossUuid") : null,
                tag.contains("ActiveBossUniqueId") ? tag.getString("ActiveBossUniqueId") : null,
                pool,
                lines,
                uuids
        );
    }
}
