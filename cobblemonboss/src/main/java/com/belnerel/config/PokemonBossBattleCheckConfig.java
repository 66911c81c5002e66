/*
 * Holds the boss battle party-check settings as instance fields of a single INSTANCE.
 * ModConfigSpec.Builder.configure creates that instance by calling the private constructor with a
 * fresh builder, then builds SPEC from the same builder. Four on/off switches sit beside three
 * string lists of banned entries, all in one section.
 */
package com.belnerel.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Banned Pokemon, items and moves for boss battles (boss-battle-check.toml).
 */
public class PokemonBossBattleCheckConfig {
    public static final PokemonBossBattleCheckConfig INSTANCE;
    public static final ModConfigSpec SPEC;

    public final ModConfigSpec.BooleanValue ENABLE_BATTLE_CHECK;
    public final ModConfigSpec.BooleanValue ENABLE_POKEMON_CHECK;
    public final ModConfigSpec.BooleanValue ENABLE_ITEM_CHECK;
    public final ModConfigSpec.BooleanValue ENABLE_MOVE_CHECK;
    public final ModConfigSpec.ConfigValue<List<? extends String>> BANNED_POKEMON_LIST;
    public final ModConfigSpec.ConfigValue<List<? extends String>> BANNED_ITEMS_LIST;
    public final ModConfigSpec.ConfigValue<List<? extends String>> BANNED_MOVES_LIST;

    static {
        // configure runs the constructor before it builds the spec, so every value the constructor
        // defines belongs to SPEC; the left side of the pair is that one instance.
        var pair = new ModConfigSpec.Builder().configure(PokemonBossBattleCheckConfig::new);
        INSTANCE = pair.getLeft();
        SPEC = pair.getRight();
    }

    /**
     * The constructor is private, so the only instance is the one configure builds in the static
     * block.
     */
    private PokemonBossBattleCheckConfig(ModConfigSpec.Builder builder) {
        builder.push("Boss Battle Check Settings");

        ENABLE_BATTLE_CHECK = builder
                .comment("Whether parties are checked before a boss battle starts")
                .define("enableBattleCheck", true);
        ENABLE_POKEMON_CHECK = builder
                .comment("Whether banned Pokemon are checked")
                .define("enablePokemonCheck", true);
        ENABLE_ITEM_CHECK = builder
                .comment("Whether banned held items are checked")
                .define("enableItemCheck", true);
        ENABLE_MOVE_CHECK = builder
                .comment("Whether banned moves are checked")
                .define("enableMoveCheck", true);

        // Each list defaults to empty, so nothing is banned until the file lists entries; the
        // validator accepts only string elements.
        BANNED_POKEMON_LIST = builder
                .comment("Banned Pokemon: species id (cobblemon:mewtwo) or species name")
                .defineListAllowEmpty("bannedPokemon", List.of(), o -> o instanceof String);
        BANNED_ITEMS_LIST = builder
                .comment("Banned held items: item id (minecraft:nether_star) or display name")
                .defineListAllowEmpty("bannedItems", List.of(), o -> o instanceof String);
        BANNED_MOVES_LIST = builder
                .comment("Banned moves: move name (swordsdance) or display name")
                .defineListAllowEmpty("bannedMoves", List.of(), o -> o instanceof String);

        builder.pop();
    }
}
