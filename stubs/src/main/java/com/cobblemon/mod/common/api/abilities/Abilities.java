// Stand-in for Cobblemon's Abilities registry: the abilities of the stand-in species table.
package com.cobblemon.mod.common.api.abilities;

import java.util.*;

public final class Abilities {
    private static final Map<String, AbilityTemplate> ALL = new LinkedHashMap<>();
    static {
        // A fixed list of names, so any other ability gives null here, while Cobblemon's registry
        // holds every ability it loads.
        for (String n : ("overgrow chlorophyll blaze solarpower torrent raindish static lightningrod rockhead sturdy swiftswim rattled"
                + " intimidate moxie runaway adaptability immunity thickfat innerfocus multiscale pressure unnerve steadfast justified"
                + " sandveil roughskin airlock").split(" ")) ALL.put(n, new AbilityTemplate(n));
    }
    private Abilities() {}
    public static AbilityTemplate get(String name) { return name == null ? null : ALL.get(name.toLowerCase(Locale.ROOT)); }
}
