// Stand-in for Cobblemon's ElementalTypes: the 18 types, looked up by lower-case name.
package com.cobblemon.mod.common.api.types;

import java.util.*;

public final class ElementalTypes {
    private static final Map<String, ElementalType> ALL = new LinkedHashMap<>();
    public static final ElementalType NORMAL = reg("normal"), FIRE = reg("fire"), WATER = reg("water"), GRASS = reg("grass"),
            ELECTRIC = reg("electric"), ICE = reg("ice"), FIGHTING = reg("fighting"), POISON = reg("poison"), GROUND = reg("ground"),
            FLYING = reg("flying"), PSYCHIC = reg("psychic"), BUG = reg("bug"), ROCK = reg("rock"), GHOST = reg("ghost"),
            DRAGON = reg("dragon"), DARK = reg("dark"), STEEL = reg("steel"), FAIRY = reg("fairy");
    private ElementalTypes() {}
    private static ElementalType reg(String name) { ElementalType t = new ElementalType(name); ALL.put(name, t); return t; }
    public static ElementalType get(String name) { return name == null ? null : ALL.get(name.toLowerCase(Locale.ROOT)); }
    public static Collection<ElementalType> all() { return Collections.unmodifiableCollection(ALL.values()); }
}
