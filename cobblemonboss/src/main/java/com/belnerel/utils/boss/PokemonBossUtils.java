/*
 * Marks bosses and recognises them by the "boss" key in persistent data. isBoss checks only that
 * the key is present, not its value.
 */
package com.belnerel.utils.boss;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.NotNull;

public class PokemonBossUtils {
    public static boolean isBoss(@NotNull Pokemon pokemon) {
        return pokemon.getPersistentData().contains("boss");
    }

    public static void addBossFieldWithProperties(@NotNull Pokemon pokemon, @NotNull String bossId, int level, boolean isShiny) {
        CompoundTag persistentData = pokemon.getPersistentData();
        // Only the boss id is written, under "boss".
        persistentData.putString("boss", bossId);
        pokemon.onChange(null);
    }
}
