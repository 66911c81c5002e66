// Stand-in for Minecraft's DoubleTag: a double NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    private final double value;
    private DoubleTag(double value) { this.value = value; }
    /**
     * Each call allocates here, while Minecraft returns a shared instance for zero.
     */
    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }
    public byte getId() { return TAG_DOUBLE; }
    public Number getAsNumber() { return value; }
    public void write(DataOutput out) throws IOException { out.writeDouble(value); }
}
