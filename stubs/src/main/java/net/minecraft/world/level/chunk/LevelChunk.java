// Stand-in for Minecraft's LevelChunk: a chunk position in a level (the whole world is always loaded).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public class LevelChunk {
    private final Level level;
    public final int x, z;

    public LevelChunk(Level level, int x, int z) { this.level = level; this.x = x; this.z = z; }

    public Level getLevel() { return level; }
}
