// Stand-in for Minecraft's FloatTag: a float NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag extends NumericTag {
    private final float value;
    private FloatTag(float value) { this.value = value; }
    /**
     * Each call allocates here, while Minecraft returns a shared instance for zero.
     */
    public static FloatTag valueOf(float value) { return new FloatTag(value); }
    public byte getId() { return TAG_FLOAT; }
    public Number getAsNumber() { return value; }
    public void write(DataOutput out) throws IOException { out.writeFloat(value); }
}
