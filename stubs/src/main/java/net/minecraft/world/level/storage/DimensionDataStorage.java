// Stand-in for Minecraft's DimensionDataStorage: keeps SavedData by name; save() writes dirty ones to <dir>/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dir;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dir) { this(dir, null); }
    public DimensionDataStorage(Path dir, HolderLookup.Provider registries) { this.dir = dir; this.registries = registries; }

    public Path getDataFile(String name) { return dir.resolve(name + ".dat"); }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = getDataFile(name);
            try {
                // The tag is read without data-fixing by the factory's type, unlike Minecraft,
                // which upgrades old data first.
                data = Files.exists(file) ? factory.deserializer().apply(NbtIo.read(file), registries) : factory.constructor().get();
            } catch (IOException e) {
                // A read error throws here, unlike Minecraft, which logs it and starts fresh data.
                throw new UncheckedIOException(e);
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Stand-in only: writes every dirty data and clears its dirty flag. */
    public void save() {
        try {
            for (Map.Entry<String, SavedData> e : cache.entrySet()) {
                if (!e.getValue().isDirty()) continue;
                Files.createDirectories(dir);
                NbtIo.write(e.getValue().save(new CompoundTag(), registries), getDataFile(e.getKey()));
                e.getValue().setDirty(false);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
