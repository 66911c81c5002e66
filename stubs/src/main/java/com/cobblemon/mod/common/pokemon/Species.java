// Stand-in for Cobblemon's Species: name, dex number, types, base stats, abilities, starting moves and forms.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.types.ElementalType;
import java.util.*;
import net.minecraft.resources.ResourceLocation;

public class Species {
    private final String name;
    private final int nationalPokedexNumber;
    private final ElementalType primaryType, secondaryType;
    private final Map<Stat, Integer> baseStats;
    private final List<AbilityTemplate> abilities;
    private final List<MoveTemplate> initialMoves;
    private final List<FormData> forms;
    private final boolean genderless;

    public Species(String name, int dexNumber, ElementalType primaryType, ElementalType secondaryType, Map<Stat, Integer> baseStats,
                   List<AbilityTemplate> abilities, List<MoveTemplate> initialMoves, List<FormData> forms, boolean genderless) {
        this.name = name; this.nationalPokedexNumber = dexNumber; this.primaryType = primaryType; this.secondaryType = secondaryType;
        this.baseStats = baseStats; this.abilities = abilities; this.initialMoves = initialMoves; this.forms = forms; this.genderless = genderless;
    }
    public String getName() { return name; }
    public ResourceLocation getResourceIdentifier() { return ResourceLocation.fromNamespaceAndPath("cobblemon", name.toLowerCase(Locale.ROOT)); }
    public int getNationalPokedexNumber() { return nationalPokedexNumber; }
    public ElementalType getPrimaryType() { return primaryType; }
    public ElementalType getSecondaryType() { return secondaryType; }
    public List<ElementalType> getTypes() { return secondaryType == null ? List.of(primaryType) : List.of(primaryType, secondaryType); }
    public Map<Stat, Integer> getBaseStats() { return baseStats; }
    public List<AbilityTemplate> getAbilities() { return abilities; }
    public List<MoveTemplate> getInitialMoves() { return initialMoves; }
    /** The first form is the base form "normal". */
    public List<FormData> getForms() { return forms; }
    /**
     * Throws IndexOutOfBoundsException when forms is empty; in Cobblemon the standard form is
     * built from the species itself rather than taken from the forms list.
     */
    public FormData getStandardForm() { return forms.get(0); }
    public boolean isGenderless() { return genderless; }
    @Override public String toString() { return name; }
}
