/*
 * Builds a Cobblemon Pokemon from a boss definition, in two stages. The four public overloads all
 * reach the six-argument one; the first draws a config at random and the others pass one in or
 * leave the player out. That overload checks the template and config and finds the config's index.
 * It then builds PokemonProperties (species, clamped level, nature, ability, EVs, moves, first
 * held item), creates the Pokemon and applies post-creation changes. Those changes re-apply the
 * level, size it by level, max its IVs, force its form, pick a held item at random, rebuild its
 * moves and write boss markers into persistent data. Failed checks return null.
 */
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

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class PokemonBossCreator {

    /**
     * Level bounds shared by clampLevel and the size interpolation, where MAX_LEVEL is the level
     * that reaches MAX_SCALE.
     */
    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = 900;

    /**
     * Size multiplier range; setScaleByLevel maps MIN_LEVEL to MIN_SCALE and MAX_LEVEL to
     * MAX_SCALE in a straight line.
     */
    public static final float MIN_SCALE = 1.0f;
    public static final float MAX_SCALE = 18.0f;

    public static final int MAX_IV = 31;

    /**
     * The six stats that setMaxIVs sets to MAX_IV.
     */
    public static final List<Stat> ALL_STATS = List.of(
            Stats.HP,
            Stats.ATTACK,
            Stats.DEFENCE,
            Stats.SPECIAL_ATTACK,
            Stats.SPECIAL_DEFENCE,
            Stats.SPEED
    );

    public static Pokemon createBossPokemon(PokemonBossDefinition bossTemplate, int level, Random random, ServerPlayer player) {
        // These checks must come before nextInt, since nextInt(0) on an empty list would throw
        // IllegalArgumentException.
        if (bossTemplate == null || bossTemplate.randomConfigs() == null || bossTemplate.randomConfigs().isEmpty())
            return null;
        
        int selectedIndex = random.nextInt(bossTemplate.randomConfigs().size());
        PokemonBossDefinition.RandomBossConfig selectedRandomConfig = bossTemplate.randomConfigs().get(selectedIndex);
        // Passing the drawn index lets resolveConfigIndex accept it at once instead of searching
        // the list.
        return createBossPokemon(bossTemplate, level, random, player, selectedRandomConfig, selectedIndex);
    }

    /**
     * No player is given, so properties.create receives null.
     */
    public static Pokemon createBossPokemon(PokemonBossDefinition bossTemplate, int level, Random random) {
        return createBossPokemon(bossTemplate, level, random, null);
    }
    public static Pokemon createBossPokemon(PokemonBossDefinition bossTemplate, int level, Random random,
                                            PokemonBossDefinition.RandomBossConfig randomConfig,
                                            int configIndex) {
        return createBossPokemon(bossTemplate, level, random, null, randomConfig, configIndex);
    }
    
    public static Pokemon createBossPokemon(PokemonBossDefinition bossTemplate, int level, Random random, ServerPlayer player,
                                            PokemonBossDefinition.RandomBossConfig randomConfig,
                                            int configIndex) {
        if (bossTemplate == null || bossTemplate.randomConfigs() == null || bossTemplate.randomConfigs().isEmpty())
            return null;
        // A config that fails its own EV check produces no Pokemon.
        if (randomConfig == null || !randomConfig.isEffortValuesValid())
            return null;
        // -1 means the config is not in this template's list, which also ends creation with null.
        int actualConfigIndex = resolveConfigIndex(bossTemplate, randomConfig, configIndex);
        if (actualConfigIndex < 0)
            return null;
        // Properties are built and the Pokemon created first; the post-creation step reads the
        // created Pokemon's level and species.
        PokemonProperties properties = buildBossPokemonProperties(bossTemplate, level, randomConfig);
        if (!properties.hasSpecies()) return null;
        Pokemon pokemon = properties.create(player);
        if (pokemon == null) return null;
        configureBossExclusiveExtensions(pokemon, bossTemplate, randomConfig, actualConfigIndex, random);
        return pokemon;
    }

    /**
     * Accepts the caller's index only if it is in range and points at an equal config; otherwise
     * it falls back to indexOf, which gives the first equal entry or -1. For example, index 5 on a
     * three-entry list falls back to a search.
     */
    private static int resolveConfigIndex(PokemonBossDefinition bossTemplate,
                                          PokemonBossDefinition.RandomBossConfig randomConfig,
                                          int configIndex) {
        if (bossTemplate == null || bossTemplate.randomConfigs() == null || randomConfig == null)
            return -1;

        if (configIndex >= 0
                && configIndex < bossTemplate.randomConfigs().size()
                && randomConfig.equals(bossTemplate.randomConfigs().get(configIndex))) {
            return configIndex;
        }

        return bossTemplate.randomConfigs().indexOf(randomConfig);
    }

    private static PokemonProperties buildBossPokemonProperties(PokemonBossDefinition bossTemplate, int level,
                                                                 PokemonBossDefinition.RandomBossConfig randomConfig) {
        PokemonProperties properties = new PokemonProperties();
        properties.setSpecies(bossTemplate.speciesId().toString());
        // The level is clamped before creation, so 1200 becomes 900 and 0 becomes 1.
        properties.setLevel(clampLevel(level));
        properties.setShiny(randomConfig.shiny());
        properties.setForm(randomConfig.form());
        properties.setNickname(Component.literal(bossTemplate.displayName()));

        // The nature is lowercased and trimmed, and a blank value falls back to "serious".
        String nature = randomConfig.nature().toLowerCase().trim();
        if (nature.isEmpty()) {
            nature = "serious";
        }
        properties.setNature(nature);
        String abilityName = randomConfig.ability().toLowerCase().trim();
        // The ability is applied only when Abilities.get finds a template for the lowercased name;
        // an unknown name leaves the ability unset.
        if (!abilityName.isEmpty()) {
            AbilityTemplate abilityTemplate = 
                    Abilities.get(abilityName);
            if (abilityTemplate != null) {
                properties.setAbility(abilityTemplate.getName());
            }
        }
        if (randomConfig.effortValues() != null && !randomConfig.effortValues().isEmpty()) {
            EVs evs = new EVs();
            for (Map.Entry<PokemonBossDefinition.EffortValueType, Integer> entry : randomConfig.effortValues().entrySet()) {
                PokemonBossDefinition.EffortValueType customType = entry.getKey();
                int value = entry.getValue();
                // Zero or negative EV entries are skipped rather than written as zero.
                if (value <= 0) continue;
                Stat cobblemonStat = getCobblemonStatByCustomType(customType);
                if (cobblemonStat != null) {
                    evs.set(cobblemonStat, value);
                }
            }
            properties.setEvs(evs);
        }

        if (randomConfig.moves() != null && !randomConfig.moves().isEmpty()) {
            properties.setMoves(randomConfig.moves());
        }

        if (randomConfig.heldItems() != null && !randomConfig.heldItems().isEmpty()) {
            // Only the first listed item goes into the properties; setPokemonHeldItem later draws
            // one at random from the same list and swaps it in.
            ResourceLocation firstHeldItem = randomConfig.heldItems().getFirst();
            properties.setHeldItem(firstHeldItem.toString());
        }
        // Called after every field is set, so aspects are computed from the final shiny and form
        // values.
        properties.updateAspects();
        return properties;
    }
    private static void configureBossExclusiveExtensions(Pokemon pokemon, PokemonBossDefinition bossTemplate,
                                                          PokemonBossDefinition.RandomBossConfig randomConfig,
                                                          int actualConfigIndex, Random random) {
        // The created Pokemon's level is already clamped, so setLevel re-applies the same value.
        // It must run before setScaleByLevel, which sizes the boss from it.
        int targetLevel = pokemon.getLevel();
        setLevel(pokemon, targetLevel);
        setScaleByLevel(pokemon, targetLevel);
        setMaxIVs(pokemon);
        setPokemonForm(pokemon, randomConfig.form());
        setPokemonHeldItem(pokemon, randomConfig, random);
        setPokemonMoves(pokemon, randomConfig.moves());
        addBossIdentifier(pokemon, pokemon.getSpecies().getResourceIdentifier(), pokemon.getLevel(), randomConfig.shiny());
        // The mark joins the species id and display name with a colon, for example
        // "cobblemon:pikachu:Storm Boss".
        String bossUniqueIdForMark = bossTemplate.speciesId() + ":" + bossTemplate.displayName();
        PokemonBossUtils.addBossFieldWithProperties(pokemon, bossUniqueIdForMark, pokemon.getLevel(), randomConfig.shiny());
        // The definition's uniqueId and the resolved config index are stored so the boss can be
        // matched back to the exact config it came from.
        pokemon.getPersistentData().putString("boss_unique_id", bossTemplate.uniqueId());
        pokemon.getPersistentData().putInt("boss_config_index", actualConfigIndex);
    }

    /**
     * Clamps to 1..900, for example 950 gives 900 and -4 gives 1.
     */
    public static int clampLevel(int inputLevel) {
        return Math.max(MIN_LEVEL, Math.min(inputLevel, MAX_LEVEL));
    }

    public static void setLevel(Pokemon pokemon, int targetLevel) {
        if (pokemon == null) return;
        int clampedLevel = clampLevel(targetLevel);
        pokemon.setLevel(clampedLevel);
    }

    public static float clampScale(float inputScale) {
        return Math.max(MIN_SCALE, Math.min(inputScale, MAX_SCALE));
    }

    public static void setScale(Pokemon pokemon, float targetScale) {
        if (pokemon == null) return;
        float clampedScale = clampScale(targetScale);
        pokemon.setScaleModifier(clampedScale);
    }

    public static void setScaleByLevel(Pokemon pokemon, int level) {
        if (pokemon == null) return;

        int clampedLevel = clampLevel(level);

        // Scale grows linearly from MIN_SCALE at MIN_LEVEL to MAX_SCALE at MAX_LEVEL
        float scaleRatio = (float)(clampedLevel - MIN_LEVEL) / (MAX_LEVEL - MIN_LEVEL);

        // The cast before dividing keeps the ratio from truncating to 0 for every level under 900.
        // Level 450 gives 449/899 ≈ 0.499 and a scale of about 9.49; level 1 gives 1.0 and level
        // 900 gives 18.0.
        float targetScale = MIN_SCALE + scaleRatio * (MAX_SCALE - MIN_SCALE);

        setScale(pokemon, targetScale);
    }

    public static void setMaxIVs(Pokemon pokemon) {
        if (pokemon == null) return;
        for (Stat stat : ALL_STATS) {
            pokemon.setIV(stat, MAX_IV);
        }
    }

    /**
     * Returns early on null, on empty, or on the literal string "null". Otherwise it passes a set
     * holding only this form as forced aspects, then has updateForm recompute the form.
     */
    private static void setPokemonForm(Pokemon pokemon, String form) {
        if (form == null || form.isEmpty() || form.equals("null")) {
            return;
        }
        Set<String> aspects = new HashSet<>();
        aspects.add(form);
        pokemon.setForcedAspects(aspects);
        pokemon.updateForm();
    }

    /**
     * Clears the move set and refills it from the name list in order. Names are lowercased, and
     * blank or unknown names are skipped.
     */
    private static void setPokemonMoves(Pokemon pokemon, List<String> moves) {
        if (moves == null || moves.isEmpty()) {
            return;
        }
        MoveSet moveSet = pokemon.getMoveSet();
        moveSet.clear();
        // moveIndex counts only moves actually placed, so skipped names leave no gaps: ["",
        // "tackle"] puts tackle in slot 0.
        int moveIndex = 0;
        for (String moveName : moves) {
            if (moveName == null || moveName.isEmpty()) {
                continue;
            }
            MoveTemplate moveTemplate = Moves.getByName(moveName.toLowerCase());
            if (moveTemplate == null) {
                continue;
            }
            Move move = moveTemplate.create();
            // Slots are filled directly while the index is below MOVE_COUNT and there is space;
            // anything past that goes through moveSet.add.
            if (moveIndex < MoveSet.MOVE_COUNT && moveSet.hasSpace()) {
                moveSet.setMove(moveIndex, move);
                moveIndex++;
            } else {
                moveSet.add(move);
            }
        }
        // After the refill, update and validateMoveset(true) run once for the whole set.
        moveSet.update();
        pokemon.validateMoveset(true);
    }

    private static void setPokemonHeldItem(Pokemon pokemon, PokemonBossDefinition.RandomBossConfig randomConfig, Random random) {
        List<ResourceLocation> heldItems = randomConfig.heldItems();
        if (heldItems == null || heldItems.isEmpty()) {
            return;
        }
        // Draws one item uniformly from the configured list, independently of the first-item
        // choice made in buildBossPokemonProperties.
        int randomIndex = random.nextInt(heldItems.size());
        ResourceLocation heldItemId = heldItems.get(randomIndex);
        if (heldItemId == null) {
            return;
        }
        ItemStack heldItemStack = ItemStack.EMPTY;
        Item targetItem = BuiltInRegistries.ITEM.get(heldItemId);
        // The registry returns air for an id it does not know, so an unregistered id leaves the
        // held item unchanged.
        if (targetItem != Items.AIR) {
            heldItemStack = new ItemStack(targetItem);
        }
        if (heldItemStack.isEmpty()) {
            return;
        }
        pokemon.swapHeldItem(heldItemStack, true, false);
    }

    /**
     * These keys are separate from the "boss" key that PokemonBossUtils.isBoss checks.
     */
    private static void addBossIdentifier(Pokemon pokemon, ResourceLocation speciesId, int level, boolean isShiny) {
        pokemon.getPersistentData().putString("boss_type", speciesId.toString());
        pokemon.getPersistentData().putInt("boss_level", level);
        pokemon.getPersistentData().putBoolean("boss_shiny", isShiny);
        pokemon.getPersistentData().putBoolean("is_boss", true);
    }
    /**
     * The switch has no default, so these six cases cover every EffortValueType constant. Null
     * returns null, which makes the EV loop skip that entry.
     */
    private static Stat getCobblemonStatByCustomType(PokemonBossDefinition.EffortValueType customType) {
        if (customType == null) return null;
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
