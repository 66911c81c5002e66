// Stand-in for Minecraft's Items: a handful of items, registered in BuiltInRegistries.ITEM (with a few of Cobblemon's).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public class Items {
    public static final Item AIR = register("minecraft:air", 64);
    public static final Item DIAMOND = register("minecraft:diamond", 64);
    public static final Item EMERALD = register("minecraft:emerald", 64);
    public static final Item GOLD_INGOT = register("minecraft:gold_ingot", 64);
    public static final Item IRON_INGOT = register("minecraft:iron_ingot", 64);
    public static final Item NETHER_STAR = register("minecraft:nether_star", 64);
    public static final Item EXPERIENCE_BOTTLE = register("minecraft:experience_bottle", 64);
    public static final Item ENDER_PEARL = register("minecraft:ender_pearl", 16);

    static { // Cobblemon's items that rewards and held items name
        for (String id : new String[]{"rare_candy", "poke_ball", "great_ball", "ultra_ball", "master_ball", "exp_candy_l", "leftovers"})
            register("cobblemon:" + id, 64);
    }

    private static Item register(String id, int maxStackSize) { return Registry.register(BuiltInRegistries.ITEM, id, new Item(maxStackSize)); }
}
