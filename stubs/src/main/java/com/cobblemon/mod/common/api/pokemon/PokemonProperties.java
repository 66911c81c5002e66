// Stand-in for Cobblemon's PokemonProperties: a builder of Pokemon attributes (null = not set); create() makes the Pokemon.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.EVs;
import com.cobblemon.mod.common.pokemon.IVs;
import com.cobblemon.mod.common.pokemon.Nature;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import java.util.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class PokemonProperties {
    private String species, form, nature, ability, heldItem;
    private Integer level;
    private Boolean shiny;
    private MutableComponent nickname;
    private List<String> moves;
    private EVs evs;
    private IVs ivs;
    private Set<String> aspects = new HashSet<>();

    /** Space-separated tokens: key=value (species, level/lvl, shiny, nature, ability, moves=a,b, form, helditem, nickname), "shiny", or a bare species name. */
    public static PokemonProperties parse(String text) {
        PokemonProperties p = new PokemonProperties();
        for (String token : text.trim().split("\\s+")) {
            if (token.isEmpty()) continue;
            int eq = token.indexOf('=');
            String key = eq < 0 ? token.toLowerCase(Locale.ROOT) : token.substring(0, eq).toLowerCase(Locale.ROOT), value = eq < 0 ? "" : token.substring(eq + 1);
            // Reads only these keys, whereas Cobblemon's parser also takes others such as gender
            // and friendship; any other key=value token is dropped here.
            switch (key) {
                case "species" -> p.species = value;
                case "level", "lvl" -> p.level = Integer.parseInt(value);
                case "shiny" -> p.shiny = value.isEmpty() || Boolean.parseBoolean(value) || value.equalsIgnoreCase("yes");
                case "nature" -> p.nature = value;
                case "ability" -> p.ability = value;
                case "moves" -> p.moves = List.of(value.split(","));
                case "form" -> p.form = value;
                case "helditem", "held_item" -> p.heldItem = value;
                case "nickname" -> p.nickname = Component.literal(value);
                default -> { if (eq < 0) p.species = token; }
            }
        }
        return p;
    }

    public boolean hasSpecies() { return species != null && !species.isBlank(); }
    public String getSpecies() { return species; }
    public void setSpecies(String species) { this.species = species; }
    public Integer getLevel() { return level; }
    public void setLevel(Integer level) { this.level = level; }
    public Boolean getShiny() { return shiny; }
    public void setShiny(Boolean shiny) { this.shiny = shiny; }
    public String getForm() { return form; }
    public void setForm(String form) { this.form = form; }
    public String getNature() { return nature; }
    public void setNature(String nature) { this.nature = nature; }
    public String getAbility() { return ability; }
    public void setAbility(String ability) { this.ability = ability; }
    public List<String> getMoves() { return moves; }
    public void setMoves(List<String> moves) { this.moves = moves; }
    public EVs getEvs() { return evs; }
    public void setEvs(EVs evs) { this.evs = evs; }
    public IVs getIvs() { return ivs; }
    public void setIvs(IVs ivs) { this.ivs = ivs; }
    public String getHeldItem() { return heldItem; }
    public void setHeldItem(String heldItem) { this.heldItem = heldItem; }
    public MutableComponent getNickname() { return nickname; }
    public void setNickname(MutableComponent nickname) { this.nickname = nickname; }
    public Set<String> getAspects() { return aspects; }
    /** Aspects from the set properties: "shiny" and the form name. */
    public void updateAspects() {
        aspects = new HashSet<>();
        if (Boolean.TRUE.equals(shiny)) aspects.add("shiny");
        if (form != null && !form.isBlank() && !form.equals("null")) aspects.add(form.toLowerCase(Locale.ROOT));
    }

    public Pokemon create() { return create(null); }
    /** Null when the species is unknown; unknown nature/ability/move/item names are skipped. The player is not used. */
    public Pokemon create(ServerPlayer player) {
        Species s = PokemonSpecies.INSTANCE.getByName(species);
        // Cobblemon's create always returns a Pokemon, but this stub returns null when the species
        // is missing or not in its table.
        if (s == null) return null;
        Pokemon p = new Pokemon();
        p.setSpecies(s);
        if (shiny != null) p.setShiny(shiny);
        if (form != null && !form.isBlank()) { Set<String> a = new HashSet<>(aspects); a.add(form.toLowerCase(Locale.ROOT)); p.setForcedAspects(a); p.updateForm(); }
        if (level != null) p.setLevel(level);
        Nature n = Natures.INSTANCE.getNature(nature);
        if (n != null) p.setNature(n);
        AbilityTemplate a = Abilities.get(ability);
        if (a != null) p.setAbility(a.create());
        if (nickname != null) p.setNickname(nickname);
        if (moves != null) {
            p.getMoveSet().clear();
            for (String m : moves) { MoveTemplate t = Moves.getByName(m.trim()); if (t != null) p.getMoveSet().add(t.create()); }
        }
        for (Stats st : List.of(Stats.HP, Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED)) {
            if (evs != null) p.setEV(st, evs.get(st));
            if (ivs != null) p.setIV(st, ivs.get(st));
        }
        ResourceLocation itemId = heldItem == null ? null : ResourceLocation.tryParse(heldItem);
        Item item = itemId == null ? null : BuiltInRegistries.ITEM.get(itemId);
        if (item != null && item != Items.AIR) p.swapHeldItem(new ItemStack(item), false, false);
        p.heal();
        return p;
    }
}
