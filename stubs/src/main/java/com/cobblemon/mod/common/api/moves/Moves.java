// Stand-in for Cobblemon's Moves registry: a small fixed move table (type, category, power, accuracy (-1 = never misses), PP, target).
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.battles.MoveTarget;
import java.util.*;

/**
 * Holds a fixed table of 40 moves parsed once when the class loads, whereas Cobblemon's registry
 * holds the full move list loaded from its data. Any move not in this table gives null from
 * getByName here.
 */
public final class Moves {
    private static final Map<String, MoveTemplate> ALL = new LinkedHashMap<>();
    static {
        String table = """
            Tackle,normal,physical,40,100,35,normal|Thunderbolt,electric,special,90,100,15,normal|Flamethrower,fire,special,90,100,15,normal
            Surf,water,special,90,100,15,allAdjacent|Earthquake,ground,physical,100,100,10,allAdjacent|Ice Beam,ice,special,90,100,10,normal
            Psychic,psychic,special,90,100,10,normal|Shadow Ball,ghost,special,80,100,15,normal|Dragon Claw,dragon,physical,80,100,15,normal
            Close Combat,fighting,physical,120,100,5,normal|Recover,normal,status,0,-1,5,self|Roost,flying,status,0,-1,5,self
            Rest,psychic,status,0,-1,5,self|Substitute,normal,status,0,-1,10,self|Protect,normal,status,0,-1,10,self
            Taunt,dark,status,0,100,20,normal|Yawn,normal,status,0,-1,10,normal|Swords Dance,normal,status,0,-1,20,self
            Calm Mind,psychic,status,0,-1,20,self|Thunder Wave,electric,status,0,90,20,normal|Will-O-Wisp,fire,status,0,85,15,normal
            Toxic,poison,status,0,90,10,normal|Spore,grass,status,0,100,15,normal|Hyper Beam,normal,special,150,90,5,normal
            Quick Attack,normal,physical,40,100,30,normal|Ember,fire,special,40,100,25,normal|Water Gun,water,special,40,100,25,normal
            Vine Whip,grass,physical,45,100,25,normal|Splash,normal,status,0,-1,40,self|Hydro Pump,water,special,110,80,5,normal
            Fire Blast,fire,special,110,85,5,normal|Outrage,dragon,physical,120,100,10,randomNormal|Extreme Speed,normal,physical,80,100,5,normal
            Aura Sphere,fighting,special,80,-1,20,any|Dragon Dance,dragon,status,0,-1,20,self|Bulk Up,fighting,status,0,-1,20,self
            Growl,normal,status,0,100,40,allAdjacentFoes|Leer,normal,status,0,100,30,allAdjacentFoes|Screech,normal,status,0,85,40,normal
            Heal Bell,normal,status,0,-1,5,allyTeam""";
        for (String row : table.replace("\n", "|").split("\\|")) {
            String[] f = row.trim().split(",");
            String id = f[0].toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
            ALL.put(id, new MoveTemplate(id, f[0], ElementalTypes.get(f[1]), DamageCategory.valueOf(f[2].toUpperCase(Locale.ROOT)),
                    Double.parseDouble(f[3]), Double.parseDouble(f[4]), Integer.parseInt(f[5]), MoveTarget.valueOf(f[6])));
        }
    }
    private Moves() {}
    public static MoveTemplate getByName(String name) { return name == null ? null : ALL.get(name.toLowerCase(Locale.ROOT)); }
    public static Collection<MoveTemplate> all() { return Collections.unmodifiableCollection(ALL.values()); }
}
