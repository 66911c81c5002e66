// Stand-in for Minecraft's IntTag: a int NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntTag extends NumericTag {
    private final int value;
    private IntTag(int value) { this.value = value; }
    /**
     * Each call allocates here, while Minecraft returns cached instances for small values.
     */
    public static IntTag valueOf(int value) { return new IntTag(value); }
    public byte getId() { return TAG_INT; }
    public Number getAsNumber() { return value; }
    public void write(DataOutput out) throws IOException { out.writeInt(value); }
}
