// Stand-in for Minecraft's NumericTag: the base of the number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();
    public byte getAsByte() { return getAsNumber().byteValue(); }
    public int getAsInt() { return getAsNumber().intValue(); }
    public long getAsLong() { return getAsNumber().longValue(); }
    public float getAsFloat() { return getAsNumber().floatValue(); }
    public double getAsDouble() { return getAsNumber().doubleValue(); }
    public Tag copy() { return this; }
    /**
     * Gives the bare number with no type suffix, unlike Minecraft's text for number tags, which
     * marks bytes with b, longs with L and so on.
     */
    public String getAsString() { return getAsNumber().toString(); }
    public String toString() { return getAsString(); }
    public boolean equals(Object o) { return o instanceof NumericTag t && t.getId() == getId() && t.getAsNumber().equals(getAsNumber()); }
    public int hashCode() { return getAsNumber().hashCode() * 31 + getId(); }
}
