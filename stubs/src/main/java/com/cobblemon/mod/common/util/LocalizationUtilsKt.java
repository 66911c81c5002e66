// Stand-in for Cobblemon's LocalizationUtils file facade: translatable components under the "cobblemon." key prefix.
package com.cobblemon.mod.common.util;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class LocalizationUtilsKt {
    private LocalizationUtilsKt() {}
    public static MutableComponent lang(String key, Object... objects) { return Component.translatable("cobblemon." + key, objects); }
    public static MutableComponent battleLang(String key, Object... objects) { return lang("battle." + key, objects); }
}
