// Stand-in for Minecraft's ListTag: a list of NBT values that all share one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public ListTag() {}

    public byte getId() { return TAG_LIST; }
    public byte getElementType() { return type; }
    public int size() { return list.size(); }
    public Tag get(int i) { return list.get(i); }

    private void check(Tag t) {
        if (t.getId() == TAG_END) throw new UnsupportedOperationException("Can't add an end tag to a list");
        if (type != TAG_END && t.getId() != type)
            throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
    }
    /**
     * With exactly one element the type check is skipped, so any tag type is accepted and the list
     * takes on its type; Minecraft rejects a set whose tag type differs from the list's.
     */
    public Tag set(int i, Tag t) { if (list.size() != 1) check(t); Tag old = list.set(i, t); type = t.getId(); return old; }
    public void add(int i, Tag t) { check(t); list.add(i, t); type = t.getId(); }
    public Tag remove(int i) { Tag old = list.remove(i); if (list.isEmpty()) type = TAG_END; return old; }

    public CompoundTag getCompound(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public String getString(int i) { return i >= 0 && i < size() ? (get(i) instanceof StringTag s ? s.getAsString() : get(i).getAsString()) : ""; }
    public int getInt(int i) { return i >= 0 && i < size() && get(i) instanceof NumericTag n ? n.getAsInt() : 0; }

    public ListTag copy() { ListTag c = new ListTag(); for (Tag t : list) c.add(t.copy()); return c; }
    public String getAsString() { return toString(); }
    public String toString() { return list.toString(); }

    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }
}
