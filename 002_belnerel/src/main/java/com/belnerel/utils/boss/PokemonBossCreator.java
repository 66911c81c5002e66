package com.belnerel.utils.boss;

import com.belnerel.data.PokemonBossDefinition;
import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.EVs;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * 精灵Boss创建器类
 */
public class PokemonBossCreator {

    /**
     * Levels are clamped to 1–900, and scale grows linearly from 1.0 at level 1 to 18.0 at level
     * 900.
     */
    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = 900;

    public static final float MIN_SCALE = 1.0f;
    public static final float MAX_SCALE = 18.0f;

    /**
     * Every boss gets this IV in all six stats listed below.
     */
    public static final int MAX_IV = 31;

    public static final List<Stat> ALL_STATS = List.of(
            Stats.HP,
            Stats.ATTACK,
            Stats.DEFENCE,
            Stats.SPECIAL_ATTACK,
            Stats.SPECIAL_DEFENCE,
            Stats.SPEED
    );

    public static Pokemon createBossPokemon(PokemonBossDefinition definition, int level, Random random, class_3222 player) {
        if (definition == null || definition.randomConfigs() == null || definition.randomConfigs().isEmpty()) {
            return null;
        }

        // Picks one config uniformly; its index is later stored on the Pokémon as
        // boss_config_index.
        int configIndex = random.nextInt(definition.randomConfigs().size());
        PokemonBossDefinition.RandomBossConfig randomConfig = definition.randomConfigs().get(configIndex);

        return createBossPokemon(definition, level, random, player, randomConfig, configIndex);
    }

    /**
     * No player is passed, so properties.create receives null.
     */
    public static Pokemon createBossPokemon(PokemonBossDefinition definition, int level, Random random) {
        return createBossPokemon(definition, level, random, null);
    }

    public static Pokemon createBossPokemon(PokemonBossDefinition definition, int level, Random random, PokemonBossDefinition.RandomBossConfig randomConfig, int configIndex) {
        return createBossPokemon(definition, level, random, null, randomConfig, configIndex);
    }

    public static Pokemon createBossPokemon(PokemonBossDefinition definition, int level, Random random, class_3222 player, PokemonBossDefinition.RandomBossConfig randomConfig, int configIndex) {
        // 参数校验
        if (definition == null || definition.randomConfigs() == null || definition.randomConfigs().isEmpty()) {
            return null;
        }
        // A config whose effort values fail their own check yields no boss.
        if (randomConfig == null || !randomConfig.isEffortValuesValid()) {
            return null;
        }

        int resolvedConfigIndex = resolveConfigIndex(definition, randomConfig, configIndex);

        if (resolvedConfigIndex < 0) {
            return null;
        }

        PokemonProperties properties = buildBossPokemonProperties(definition, level, randomConfig);
        if (!properties.hasSpecies()) {
            return null;
        }
        Pokemon pokemon = properties.create(player);
        if (pokemon == null) return null;

        configureBossExclusiveExtensions(pokemon, definition, randomConfig, resolvedConfigIndex, random);

        return pokemon;
    }

    private static int resolveConfigIndex(PokemonBossDefinition definition, PokemonBossDefinition.RandomBossConfig randomConfig, int configIndex) {
        if (definition == null || definition.randomConfigs() == null || randomConfig == null) {
            return -1;
        }

        // A given index is kept only if it points at an equal config. Otherwise the index is
        // looked up by equality, taking the first match among duplicates, and -1 means the config
        // is not in this definition.
        if (configIndex < 0 || configIndex >= definition.randomConfigs().size()
                || !randomConfig.equals(definition.randomConfigs().get(configIndex))) {
            return definition.randomConfigs().indexOf(randomConfig);
        }

        return configIndex;
    }

    private static PokemonProperties buildBossPokemonProperties(PokemonBossDefinition definition, int level, PokemonBossDefinition.RandomBossConfig randomConfig) {
        PokemonProperties properties = new PokemonProperties();
        properties.setSpecies(definition.speciesId().toString());
        properties.setLevel(clampLevel(level));

        properties.setShiny(randomConfig.shiny());
        properties.setForm(randomConfig.form());

        properties.setNickname(class_2561.method_43470(definition.displayName()));

        // Names are lower-cased and trimmed, and a blank nature falls back to serious.
        String natureName = randomConfig.nature().toLowerCase().trim();
        if (natureName.isEmpty()) {
            natureName = "serious";
        }
        properties.setNature(natureName);

        String abilityName = randomConfig.ability().toLowerCase().trim();
        // Ability names that Abilities.get does not resolve are dropped, and no ability is set.
        if (!abilityName.isEmpty()) {
            AbilityTemplate abilityTemplate = Abilities.get(abilityName);
            if (abilityTemplate != null) {
                properties.setAbility(abilityTemplate.getName());
            }
        }

        if (randomConfig.effortValues() != null && !randomConfig.effortValues().isEmpty()) {
            EVs evs = new EVs();
            for (Map.Entry<PokemonBossDefinition.EffortValueType, Integer> entry : randomConfig.effortValues().entrySet()) {
                PokemonBossDefinition.EffortValueType type = entry.getKey();
                int value = entry.getValue();
                // Zero and negative entries are skipped, and entries without a matching stat are
                // ignored.
                if (value <= 0) continue;

                Stat stat = getCobblemonStatByCustomType(type);
                if (stat != null) {
                    evs.set(stat, value);
                }
            }
            properties.setEvs(evs);
        }

        if (randomConfig.moves() != null && !randomConfig.moves().isEmpty()) {
            properties.setMoves(randomConfig.moves());
        }

        if (randomConfig.heldItems() != null && !randomConfig.heldItems().isEmpty()) {
            // Only the first held item goes into the properties; setPokemonHeldItem later swaps in
            // a random entry from the same list.
            class_2960 firstHeldItem = randomConfig.heldItems().getFirst();
            properties.setHeldItem(firstHeldItem.toString());
        }

        properties.updateAspects();

        return properties;
    }

    private static void configureBossExclusiveExtensions(Pokemon pokemon, PokemonBossDefinition definition, PokemonBossDefinition.RandomBossConfig randomConfig, int configIndex, Random random) {
        // Uses the created Pokémon's level, not the requested one, so the scale and stored level
        // match what creation produced.
        int targetLevel = pokemon.getLevel();

        setLevel(pokemon, targetLevel);

        setScaleByLevel(pokemon, targetLevel);
        setMaxIVs(pokemon);
        // The form and moves already set in the properties are applied again directly on the
        // Pokémon.
        setPokemonForm(pokemon, randomConfig.form());
        setPokemonHeldItem(pokemon, randomConfig, random);
        setPokemonMoves(pokemon, randomConfig.moves());

        addBossIdentifier(
                pokemon,
                pokemon.getSpecies().getResourceIdentifier(),
                pokemon.getLevel(),
                randomConfig.shiny()
        );

        // The marker takes the form speciesId:displayName and is written under the boss key that
        // isBoss checks.
        String bossUniqueIdForMark = definition.speciesId() + ":" + definition.displayName();
        PokemonBossUtils.addBossFieldWithProperties(
                pokemon,
                bossUniqueIdForMark,
                pokemon.getLevel(),
                randomConfig.shiny()
        );
        pokemon.getPersistentData().method_10582("boss_unique_id", definition.uniqueId());
        pokemon.getPersistentData().method_10569("boss_config_index", configIndex);
    }

    public static int clampLevel(int inputLevel) {
        return Math.max(MIN_LEVEL, Math.min(inputLevel, MAX_LEVEL));
    }

    public static void setLevel(Pokemon pokemon, int targetLevel) {
        if (pokemon == null) {
            return;
        }

        pokemon.setLevel(clampLevel(targetLevel));
    }

    public static float clampScale(float inputScale) {
        return Math.max(MIN_SCALE, Math.min(inputScale, MAX_SCALE));
    }

    public static void setScale(Pokemon pokemon, float targetScale) {
        if (pokemon == null) return;

        pokemon.setScaleModifier(clampScale(targetScale));
    }

    public static void setScaleByLevel(Pokemon pokemon, int level) {
        if (pokemon == null) return;

        int clampedLevel = clampLevel(level);
        // Example: level 450 gives ratio 449/899 ≈ 0.499 and scale ≈ 1.0 + 0.499 × 17 ≈ 9.49.
        float scaleRatio = (float) (clampedLevel - MIN_LEVEL) / (MAX_LEVEL - MIN_LEVEL);
        float targetScale = MIN_SCALE + (scaleRatio * (MAX_SCALE - MIN_SCALE));

        setScale(pokemon, targetScale);
    }

    public static void setMaxIVs(Pokemon pokemon) {
        if (pokemon == null) return;

        for (Stat stat : ALL_STATS) {
            pokemon.setIV(stat, MAX_IV);
        }
    }

    private static void setPokemonForm(Pokemon pokemon, String form) {
        // The literal string null is treated as no form.
        if (form == null || form.isEmpty() || form.equals("null")) {
            return;
        }

        // Replaces all forced aspects with this single form.
        Set<String> aspects = new HashSet<>();
        aspects.add(form);
        pokemon.setForcedAspects(aspects);
        pokemon.updateForm();
    }


    private static void setPokemonMoves(Pokemon pokemon, List<String> moves) {
        if (moves == null || moves.isEmpty()) {
            return;
        }

        MoveSet moveSet = pokemon.getMoveSet();
        moveSet.clear();

        int moveIndex = 0;
        // Blank and unknown names are skipped without using a slot. The first four valid moves
        // fill slots 0–3, and any further ones go through add.
        for (String moveName : moves) {
            if (moveName == null || moveName.isEmpty()) {
                continue;
            }

            MoveTemplate moveTemplate = Moves.getByName(moveName.toLowerCase());
            if (moveTemplate == null) {
                continue;
            }

            Move move = moveTemplate.create();
            if (moveIndex < 4 && moveSet.hasSpace()) {
                moveSet.setMove(moveIndex, move);
                moveIndex++;
            } else {
                moveSet.add(move);
            }
        }

        moveSet.update();
        pokemon.validateMoveset(true);
    }

    private static void setPokemonHeldItem(Pokemon pokemon, PokemonBossDefinition.RandomBossConfig randomConfig, Random random) {
        List<class_2960> heldItems = randomConfig.heldItems();
        if (heldItems == null || heldItems.isEmpty()) {
            return;
        }

        // Each spawn picks its held item at random, so it may differ from the one first set in the
        // properties.
        int randomIndex = random.nextInt(heldItems.size());
        class_2960 heldItemId = heldItems.get(randomIndex);
        if (heldItemId == null) {
            return;
        }

        class_1799 heldItemStack = class_1799.field_8037;
        class_1792 targetItem = class_7923.field_41178.method_10223(heldItemId);
        // An id that resolves to class_1802.field_8162 leaves the stack as class_1799.field_8037,
        // and the held item is not changed.
        if (targetItem != class_1802.field_8162) {
            heldItemStack = new class_1799(targetItem);
        }

        if (heldItemStack.method_7960()) {
            return;
        }

        pokemon.swapHeldItem(heldItemStack, true, false);
    }

    private static void addBossIdentifier(Pokemon pokemon, class_2960 speciesId, int level, boolean isShiny) {
        pokemon.getPersistentData().method_10582("boss_type", speciesId.toString());
        pokemon.getPersistentData().method_10569("boss_level", level);
        pokemon.getPersistentData().method_10556("boss_shiny", isShiny);
        pokemon.getPersistentData().method_10556("is_boss", true);
    }

    private static Stat getCobblemonStatByCustomType(PokemonBossDefinition.EffortValueType customType) {
        if (customType == null) {
            return null;
        }

        // There is no default branch, so a new EffortValueType constant makes this switch fail to
        // compile until it is mapped here.
        return switch (customType) {
            case hp -> Stats.HP;
            case attack -> Stats.ATTACK;
            case defense -> Stats.DEFENCE;
            case special_attack -> Stats.SPECIAL_ATTACK;
            case special_defense -> Stats.SPECIAL_DEFENCE;
            case speed -> Stats.SPEED;
        };
    }
}
