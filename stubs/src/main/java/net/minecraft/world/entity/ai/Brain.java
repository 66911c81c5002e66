// Stand-in for Minecraft's Brain: a memory map that can be cleared.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.LivingEntity;

public class Brain<E extends LivingEntity> {
    private final Map<Object, Object> memories = new HashMap<>();

    public void setMemory(Object type, Object value) { memories.put(type, value); }
    public boolean hasMemoryValue(Object type) { return memories.containsKey(type); }
    public void clearMemories() { memories.clear(); }
}
