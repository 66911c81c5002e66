// Stand-in for Minecraft's Util: clock helpers and the nil UUID.
package net.minecraft;

import java.util.UUID;

public final class Util {
    private Util() {}

    public static final UUID NIL_UUID = new UUID(0L, 0L);
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }
    public static long getNanos() { return System.nanoTime(); }
    public static long getEpochMillis() { return System.currentTimeMillis(); }
}
