// Stand-in for Cobblemon's PokemonSpecies registry: a small fixed species table.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import java.util.*;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/**
 * Builds a fixed table of fifteen species when INSTANCE is created, whereas Cobblemon loads its
 * species from data files. Any species not in this table gives null from getByName and
 * getByIdentifier here.
 */
public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();
    private final Map<String, Species> all = new LinkedHashMap<>();

    private PokemonSpecies() {
        // name;dex;types;hp/atk/def/spa/spd/spe;abilities;starting moves;extra forms;genderless
        String table = """
            Bulbasaur;1;grass/poison;45/49/49/65/65/45;overgrow/chlorophyll;tackle/growl/vinewhip;;
            Charmander;4;fire;39/52/43/60/50/65;blaze/solarpower;ember/growl/leer;;
            Charizard;6;fire/flying;78/84/78/109/85/100;blaze/solarpower;flamethrower/ember/roost/dragonclaw;megax/megay;
            Squirtle;7;water;44/48/65/50/64/43;torrent/raindish;tackle/watergun/growl;;
            Pikachu;25;electric;35/55/40/50/50/90;static/lightningrod;thunderbolt/quickattack/thunderwave/growl;;
            Onix;95;rock/ground;35/45/160/30/45/70;rockhead/sturdy;tackle/earthquake/screech;;
            Magikarp;129;water;20/10/55/15/20/80;swiftswim/rattled;splash/tackle;;
            Gyarados;130;water/flying;95/125/79/60/100/81;intimidate/moxie;hydropump/dragondance/taunt/earthquake;mega;
            Eevee;133;normal;55/55/50/45/65/55;runaway/adaptability;tackle/growl/quickattack;;
            Snorlax;143;normal;160/110/65/65/110/30;immunity/thickfat;rest/yawn/hyperbeam/earthquake;;
            Dragonite;149;dragon/flying;91/134/95/100/100/80;innerfocus/multiscale;dragondance/extremespeed/outrage/roost;;
            Mewtwo;150;psychic;106/110/90/154/90/130;pressure/unnerve;psychic/aurasphere/recover/calmmind;megax/megay;true
            Rayquaza;384;dragon/flying;105/150/90/150/90/95;airlock;outrage/dragondance/extremespeed/hyperbeam;mega;true
            Garchomp;445;dragon/ground;108/130/95/80/85/102;sandveil/roughskin;earthquake/dragonclaw/swordsdance/outrage;mega;
            Lucario;448;fighting/steel;70/110/70/115/70/90;steadfast/innerfocus/justified;aurasphere/closecombat/swordsdance/extremespeed;mega;""";
        Stat[] order = {Stats.HP, Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED};
        for (String row : table.split("\n")) {
            String[] f = row.trim().split(";", -1);
            String[] types = f[2].split("/"), stats = f[3].split("/");
            Map<Stat, Integer> base = new LinkedHashMap<>();
            for (int i = 0; i < 6; i++) base.put(order[i], Integer.parseInt(stats[i]));
            List<FormData> forms = new ArrayList<>(List.of(new FormData("normal")));
            if (!f[6].isEmpty()) for (String form : f[6].split("/")) forms.add(new FormData(form));
            Species s = new Species(f[0], Integer.parseInt(f[1]), ElementalTypes.get(types[0]), types.length > 1 ? ElementalTypes.get(types[1]) : null,
                    base, Stream.of(f[4].split("/")).map(Abilities::get).toList(), Stream.of(f[5].split("/")).map(Moves::getByName).toList(),
                    forms, f[7].equals("true"));
            all.put(f[0].toLowerCase(Locale.ROOT), s);
        }
    }
    /** Accepts "pikachu", "Pikachu" or "cobblemon:pikachu". */
    public Species getByName(String name) {
        if (name == null) return null;
        String n = name.toLowerCase(Locale.ROOT).trim();
        return all.get(n.startsWith("cobblemon:") ? n.substring(10) : n);
    }
    public Species getByIdentifier(ResourceLocation id) { return id != null && id.getNamespace().equals("cobblemon") ? all.get(id.getPath()) : null; }
    public Collection<Species> getSpecies() { return Collections.unmodifiableCollection(all.values()); }
}
