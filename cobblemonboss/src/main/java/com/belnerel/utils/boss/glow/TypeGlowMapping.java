/*
 * Maps a Cobblemon elemental type to a ChatFormatting glow color by its lowercased type name,
 * using a static table filled once when the class loads. A null type, or a name missing from the
 * table, falls back to white.
 */
package com.belnerel.utils.boss.glow;

import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;

public class TypeGlowMapping {
    /**
     * Keys must be lowercase type names. Several types share a color (flying, psychic and fairy
     * all give LIGHT_PURPLE; poison and ghost give DARK_PURPLE), so a color cannot be mapped back
     * to a single type.
     */
    private static final Map<String, ChatFormatting> GLOW_MAP = new HashMap<>();

    static {
        GLOW_MAP.put("normal", ChatFormatting.WHITE);
        GLOW_MAP.put("fire", ChatFormatting.RED);
        GLOW_MAP.put("water", ChatFormatting.BLUE);
        GLOW_MAP.put("electric", ChatFormatting.YELLOW);
        GLOW_MAP.put("grass", ChatFormatting.GREEN);
        GLOW_MAP.put("ice", ChatFormatting.AQUA);
        GLOW_MAP.put("fighting", ChatFormatting.DARK_RED);
        GLOW_MAP.put("poison", ChatFormatting.DARK_PURPLE);
        GLOW_MAP.put("ground", ChatFormatting.GOLD);
        GLOW_MAP.put("flying", ChatFormatting.LIGHT_PURPLE);
        GLOW_MAP.put("psychic", ChatFormatting.LIGHT_PURPLE);
        GLOW_MAP.put("bug", ChatFormatting.DARK_GREEN);
        GLOW_MAP.put("rock", ChatFormatting.DARK_GRAY);
        GLOW_MAP.put("ghost", ChatFormatting.DARK_PURPLE);
        GLOW_MAP.put("dragon", ChatFormatting.DARK_BLUE);
        GLOW_MAP.put("steel", ChatFormatting.GRAY);
        GLOW_MAP.put("fairy", ChatFormatting.LIGHT_PURPLE);
        GLOW_MAP.put("dark", ChatFormatting.BLACK);
    }

    public static ChatFormatting getGlowColor(ElementalType type) {
        if (type == null) {
            return ChatFormatting.WHITE;
        }
        // Lowercasing the name means "Fire" and "fire" resolve to the same entry.
        return GLOW_MAP.getOrDefault(type.getName().toLowerCase(), ChatFormatting.WHITE);
    }
}
