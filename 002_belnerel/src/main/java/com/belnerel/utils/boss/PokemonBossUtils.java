package com.belnerel.utils.boss;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_2487;

import org.jetbrains.annotations.NotNull;

public class PokemonBossUtils {
    public static boolean isBoss(@NotNull Pokemon pokemon) {
        // Only the boss key counts; the is_boss flag that PokemonBossCreator writes is not
        // consulted.
        return pokemon.getPersistentData().method_10545("boss");
    }

    public static void addBossFieldWithProperties(@NotNull Pokemon pokemon,
                                                  @NotNull String bossId,
                                                  int level,
                                                  boolean isShiny) {
        // 获取持久化数据
        class_2487 persistentData = pokemon.getPersistentData();

        // 添加字段（覆盖同名字段）
        persistentData.method_10582("boss", bossId);

        // 触发事件来保存更改
        pokemon.onChange(null);
    }
}
