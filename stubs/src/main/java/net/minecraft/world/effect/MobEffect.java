// Stand-in for Minecraft's MobEffect: an effect kind named by id.
package net.minecraft.world.effect;

public class MobEffect {
    private final String id;

    public MobEffect(String id) { this.id = id; }

    public String toString() { return id; }
}
