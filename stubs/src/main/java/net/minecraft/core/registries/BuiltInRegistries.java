// Stand-in for Minecraft's BuiltInRegistries: the item registry (items are registered by the Items class).
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final DefaultedRegistry<Item> ITEM = new DefaultedMappedRegistry<>("minecraft:air", Registries.ITEM);

    static { // bootstrap: make sure the vanilla items are registered before the first lookup
        try { Class.forName("net.minecraft.world.item.Items", true, BuiltInRegistries.class.getClassLoader()); } catch (ClassNotFoundException ignored) {}
    }
}
