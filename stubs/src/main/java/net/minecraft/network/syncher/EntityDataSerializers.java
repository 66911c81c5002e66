// Stand-in for Minecraft's EntityDataSerializers: the value kinds entity data can hold.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;

public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    /**
     * These serializers only copy values, unlike Minecraft's, which also encode them for network
     * sync.
     */
    public static final EntityDataSerializer<Byte> BYTE = v -> v;
    public static final EntityDataSerializer<Boolean> BOOLEAN = v -> v;
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = v -> v;
    public static final EntityDataSerializer<CompoundTag> COMPOUND_TAG = CompoundTag::copy;
}
