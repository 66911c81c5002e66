/*
 * Keeps a persistent set of structure keys that have been marked as entered, saved with a level
 * under a fixed data name so it survives restarts. get fetches the level's instance from its data
 * storage or creates it. markEntered adds a key and flags the data dirty so that save writes the
 * set back as a string list.
 */
package com.belnerel.listener.teambattle;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class StructureEnteredData extends SavedData {

    private static final String DATA_NAME = "boss_team_structure_entered_data";
    private static final String TAG_ENTERED_STRUCTURES = "EnteredStructures";

    /**
     * The no-argument constructor builds fresh data and the NBT constructor loads saved data. No
     * data-fixer type is given.
     */
    private static final SavedData.Factory<StructureEnteredData> FACTORY = new SavedData.Factory<>(
            StructureEnteredData::new,
            StructureEnteredData::new,
            null
    );

    private final Set<String> enteredStructures = new HashSet<>();

    public StructureEnteredData() {
    }

    public StructureEnteredData(CompoundTag nbt, HolderLookup.Provider registries) {
        // Reads only string-typed entries. A missing tag yields an empty list, which leaves the
        // set empty.
        ListTag listTag = nbt.getList(TAG_ENTERED_STRUCTURES, Tag.TAG_STRING);
        for (Tag tag : listTag) {
            enteredStructures.add(tag.getAsString());
        }
    }

    public void markEntered(String structureUniqueKey) {
        // The set ignores duplicate keys, but the data is marked dirty even when the key was
        // already present.
        enteredStructures.add(structureUniqueKey);
        setDirty();
    }

    public boolean hasEntered(String structureUniqueKey) {
        return enteredStructures.contains(structureUniqueKey);
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registries) {
        ListTag listTag = new ListTag();
        for (String key : enteredStructures) {
            listTag.add(StringTag.valueOf(key));
        }
        nbt.put(TAG_ENTERED_STRUCTURES, listTag);
        return nbt;
    }

    /**
     * Data is stored per ServerLevel, so each dimension keeps its own entered set.
     */
    public static StructureEnteredData get(ServerLevel level) {
        DimensionDataStorage storage = level.getDataStorage();
        return storage.computeIfAbsent(FACTORY, DATA_NAME);
    }
}
