// Stand-in for Minecraft's StringTag: a string NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class StringTag implements Tag {
    private final String value;
    private StringTag(String value) { this.value = value; }
    public static StringTag valueOf(String value) { return new StringTag(value); }
    public byte getId() { return TAG_STRING; }
    public Tag copy() { return this; }
    public String getAsString() { return value; }
    public void write(DataOutput out) throws IOException { out.writeUTF(value); }
    /**
     * Always quotes with double quotes, where Minecraft switches to single quotes for text holding
     * double but no single quotes.
     */
    public String toString() { return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
    public boolean equals(Object o) { return o instanceof StringTag t && t.value.equals(value); }
    public int hashCode() { return value.hashCode(); }
}
