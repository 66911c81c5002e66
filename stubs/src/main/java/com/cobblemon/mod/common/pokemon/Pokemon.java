// Stand-in for Cobblemon's Pokemon: one party member with its stats, moves, held item, owner and NBT form.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.LevelUpEvent;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.Natures;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import java.util.*;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class Pokemon {
    private static final Stats[] PERMANENT = {Stats.HP, Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED};
    private static final Random RANDOM = new Random();
    private UUID uuid = UUID.randomUUID();
    private Species species;
    private FormData form;
    private int level = 1, experience = 1, currentHealth;
    private MutableComponent nickname;
    private boolean shiny;
    private Gender gender;
    private Nature nature = Natures.INSTANCE.getRandomNature();
    private Ability ability;
    private final MoveSet moveSet = new MoveSet();
    private EVs evs = new EVs();
    private IVs ivs = new IVs();
    private ItemStack heldItem = ItemStack.EMPTY;
    private CompoundTag persistentData = new CompoundTag();
    private float scaleModifier = 1F;
    private Set<String> forcedAspects = new HashSet<>();
    private UUID ownerUUID;
    private PokemonEntity entity;

    /** A level 1 Bulbasaur with random IVs and nature, at full health. */
    public Pokemon() {
        for (Stats s : PERMANENT) ivs.set(s, RANDOM.nextInt(IVs.MAX_VALUE + 1));
        moveSet.setChangeListener(() -> onChange(null));
        setSpecies(PokemonSpecies.INSTANCE.getByName("bulbasaur"));
    }

    public UUID getUuid() { return uuid; }
    public Species getSpecies() { return species; }
    /** Resets form, ability, gender, moves and health to the new species' defaults. */
    public void setSpecies(Species species) {
        this.species = species;
        form = species.getStandardForm();
        ability = species.getAbilities().get(0).create();
        gender = species.isGenderless() ? Gender.GENDERLESS : RANDOM.nextBoolean() ? Gender.MALE : Gender.FEMALE;
        moveSet.clear();
        for (MoveTemplate t : species.getInitialMoves()) moveSet.add(t.create());
        currentHealth = getMaxHealth();
    }
    public FormData getForm() { return form; }
    public void setForm(FormData form) { this.form = form; }
    public ElementalType getPrimaryType() { return species.getPrimaryType(); }
    public ElementalType getSecondaryType() { return species.getSecondaryType(); }
    public List<ElementalType> getTypes() { return species.getTypes(); }

    public int getLevel() { return level; }
    /** Clamped to 1..Cobblemon.config.getMaxPokemonLevel(); experience follows the level (level^3). */
    public void setLevel(int level) {
        applyLevel(Math.max(1, Math.min(level, Cobblemon.config.getMaxPokemonLevel())));
        // Every species gets the same level^3 curve here, so level 10 stores 1000 experience;
        // Cobblemon takes the experience for a level from the species' experience group.
        experience = this.level * this.level * this.level;
    }
    private void applyLevel(int newLevel) {
        int oldMax = getMaxHealth();
        level = newLevel;
        if (currentHealth > 0) currentHealth = Math.max(1, Math.min(currentHealth + getMaxHealth() - oldMax, getMaxHealth()));
        onChange(null);
    }
    public int getExperience() { return experience; }
    public void addExperience(int amount) {
        experience = Math.max(1, experience + amount);
        // The level is the cube root of experience for every species here, so 1000 experience
        // gives level 10 and 999 gives level 9; in Cobblemon the species' experience group decides
        // this.
        int l = (int) Math.cbrt(experience);
        while ((long) (l + 1) * (l + 1) * (l + 1) <= experience) l++;
        int newLevel = Math.max(1, Math.min(l, Cobblemon.config.getMaxPokemonLevel()));
        if (newLevel > level) { // as the host: listeners may change the level reached
            LevelUpEvent event = new LevelUpEvent(this, level, newLevel);
            CobblemonEvents.LEVEL_UP_EVENT.post(event);
            newLevel = event.getNewLevel();
        }
        applyLevel(newLevel);
    }

    public MutableComponent getNickname() { return nickname; }
    public void setNickname(MutableComponent nickname) { this.nickname = nickname; }
    /**
     * With no nickname this gives the species name as a literal component, where Cobblemon gives
     * the species' translated name.
     */
    public MutableComponent getDisplayName() { return nickname != null ? nickname.copy() : Component.literal(species.getName()); }
    /** The flag (show a title) has no effect in the stand-in. */
    public MutableComponent getDisplayName(boolean showTitle) { return getDisplayName(); }
    public boolean getShiny() { return shiny; }
    public boolean isShiny() { return shiny; }
    public void setShiny(boolean shiny) { this.shiny = shiny; }
    public Gender getGender() { return gender; }
    public void setGender(Gender gender) { this.gender = gender; }
    public Nature getNature() { return nature; }
    public void setNature(Nature nature) { this.nature = nature; }
    public Ability getAbility() { return ability; }
    public void setAbility(Ability ability) { this.ability = ability; }
    public MoveSet getMoveSet() { return moveSet; }
    /** Drops repeated moves (the stand-in has no learnsets to check against). */
    public void validateMoveset(boolean includeLegacy) {
        Set<MoveTemplate> seen = new HashSet<>();
        for (int i = 0; i < MoveSet.MOVE_COUNT; i++) if (moveSet.get(i) != null && !seen.add(moveSet.get(i).getTemplate())) moveSet.setMove(i, null);
    }
    public EVs getEvs() { return evs; }
    public IVs getIvs() { return ivs; }
    public void setIV(Stat stat, int value) { ivs.set(stat, value); }
    public void setEV(Stat stat, int value) { evs.set(stat, value); }

    /** Standard formula: HP = (2B + IV + EV/4) * L / 100 + L + 10; others ((2B + IV + EV/4) * L / 100 + 5) * nature. */
    public int getStat(Stat stat) {
        int core = (2 * species.getBaseStats().getOrDefault(stat, 0) + ivs.get(stat) + evs.get(stat) / 4) * level / 100;
        return stat == Stats.HP ? core + level + 10 : (int) ((core + 5) * nature.multiplier(stat));
    }
    public int getMaxHealth() { return getStat(Stats.HP); }
    public int getHp() { return getMaxHealth(); }
    public int getCurrentHealth() { return currentHealth; }
    public void setCurrentHealth(int health) { currentHealth = Math.max(0, Math.min(health, getMaxHealth())); }
    public boolean isFainted() { return currentHealth <= 0; }
    /** Full health and full PP. */
    public void heal() { currentHealth = getMaxHealth(); moveSet.heal(); }

    public ItemStack heldItem() { return heldItem; }
    /** Holds one item of the stack (taken from it when decrement) and returns the previously held item. */
    public ItemStack swapHeldItem(ItemStack stack, boolean decrement, boolean notify) {
        ItemStack old = heldItem;
        heldItem = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        if (decrement && !stack.isEmpty()) stack.shrink(1);
        return old;
    }
    public CompoundTag getPersistentData() { return persistentData; }
    public float getScaleModifier() { return scaleModifier; }
    public void setScaleModifier(float scale) { scaleModifier = scale; }
    public void setForcedAspects(Set<String> aspects) { forcedAspects = new HashSet<>(aspects); }
    /** Forced aspects plus "shiny" when shiny. */
    public Set<String> getAspects() { Set<String> a = new HashSet<>(forcedAspects); if (shiny) a.add("shiny"); return a; }
    /** Picks the species form named by one of the aspects, else the base form. */
    public void updateForm() {
        Set<String> aspects = getAspects();
        form = species.getForms().stream().filter(f -> aspects.contains(f.getName())).findFirst().orElse(species.getStandardForm());
    }

    public UUID getOwnerUUID() { return ownerUUID; }
    /** Stand-in only: set by the party/PC store that takes the Pokemon (null when removed). */
    public void setOwnerUUID(UUID owner) { ownerUUID = owner; }
    public ServerPlayer getOwnerPlayer() { return ownerUUID == null ? null : Cobblemon.INSTANCE.getStorage().getParty(ownerUUID).getPlayer(); }
    public boolean isPlayerOwned() { return ownerUUID != null; }
    public boolean isWild() { return ownerUUID == null; }
    /** Tells the owning party (the packet, host-side a client update, is not used). */
    public void onChange(Object packet) { if (ownerUUID != null) Cobblemon.INSTANCE.getStorage().getParty(ownerUUID).onPokemonChanged(this); }

    /** The entity from the last sendOut, while it is still in the world. */
    public PokemonEntity getEntity() { return entity != null && !entity.isRemoved() ? entity : null; }
    /** Creates the entity at the position, adds it to the level, then runs the mutation on it. The illusion is unused. */
    public PokemonEntity sendOut(ServerLevel level, Vec3 position, Object illusion, Function1<? super PokemonEntity, Unit> mutation) {
        PokemonEntity e = new PokemonEntity(level, this);
        e.setPos(position.x, position.y, position.z);
        level.addFreshEntity(e);
        entity = e;
        if (mutation != null) mutation.invoke(e);
        return e;
    }

    public CompoundTag saveToNBT(HolderLookup.Provider registries, CompoundTag nbt) {
        nbt.putUUID("UUID", uuid);
        nbt.putString("Species", species.getResourceIdentifier().toString());
        nbt.putString("Form", form.getName());
        nbt.putInt("Level", level);
        nbt.putInt("Experience", experience);
        nbt.putInt("Health", currentHealth);
        if (nickname != null) nbt.putString("Nickname", nickname.getString());
        nbt.putBoolean("Shiny", shiny);
        nbt.putString("Gender", gender.name());
        nbt.putString("Nature", nature.getName());
        nbt.putString("Ability", ability.getName());
        nbt.putFloat("Scale", scaleModifier);
        nbt.putString("ForcedAspects", String.join(",", forcedAspects));
        CompoundTag moves = new CompoundTag(), ev = new CompoundTag(), iv = new CompoundTag();
        // Moves go in as "name:pp" strings keyed by slot index, a layout of this stub's own that
        // Cobblemon's saved data does not use.
        for (int i = 0; i < MoveSet.MOVE_COUNT; i++) if (moveSet.get(i) != null) moves.putString(String.valueOf(i), moveSet.get(i).getName() + ":" + moveSet.get(i).getCurrentPp());
        for (Stats s : PERMANENT) { ev.putInt(s.getShowdownId(), evs.get(s)); iv.putInt(s.getShowdownId(), ivs.get(s)); }
        nbt.put("Moves", moves); nbt.put("EVs", ev); nbt.put("IVs", iv);
        if (!heldItem.isEmpty()) { nbt.putString("HeldItem", BuiltInRegistries.ITEM.getKey(heldItem.getItem()).toString()); nbt.putInt("HeldItemCount", heldItem.getCount()); }
        if (ownerUUID != null) nbt.putUUID("Owner", ownerUUID);
        if (nbt != persistentData) nbt.put("PersistentData", persistentData.copy());
        return nbt;
    }

    /** Reads what saveToNBT wrote into this Pokemon and returns it. */
    public Pokemon loadFromNBT(HolderLookup.Provider registries, CompoundTag nbt) {
        uuid = nbt.getUUID("UUID");
        setSpecies(PokemonSpecies.INSTANCE.getByName(nbt.getString("Species")));
        level = nbt.getInt("Level");
        experience = nbt.getInt("Experience");
        form = species.getForms().stream().filter(f -> f.getName().equals(nbt.getString("Form"))).findFirst().orElse(species.getStandardForm());
        nickname = nbt.contains("Nickname") ? Component.literal(nbt.getString("Nickname")) : null;
        shiny = nbt.getBoolean("Shiny");
        gender = Gender.valueOf(nbt.getString("Gender"));
        nature = Natures.INSTANCE.getNature(nbt.getString("Nature"));
        AbilityTemplate a = Abilities.get(nbt.getString("Ability"));
        if (a != null) ability = a.create();
        scaleModifier = nbt.getFloat("Scale");
        forcedAspects = new HashSet<>();
        for (String s : nbt.getString("ForcedAspects").split(",")) if (!s.isEmpty()) forcedAspects.add(s);
        moveSet.clear();
        CompoundTag moves = nbt.getCompound("Moves");
        for (String k : moves.getAllKeys()) {
            String[] m = moves.getString(k).split(":");
            moveSet.setMove(Integer.parseInt(k), Moves.getByName(m[0]).create(Integer.parseInt(m[1])));
        }
        for (Stats s : PERMANENT) { evs.set(s, nbt.getCompound("EVs").getInt(s.getShowdownId())); ivs.set(s, nbt.getCompound("IVs").getInt(s.getShowdownId())); }
        heldItem = nbt.contains("HeldItem") ? new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(nbt.getString("HeldItem"))), nbt.getInt("HeldItemCount")) : ItemStack.EMPTY;
        ownerUUID = nbt.hasUUID("Owner") ? nbt.getUUID("Owner") : null;
        if (nbt.contains("PersistentData")) persistentData = nbt.getCompound("PersistentData").copy();
        currentHealth = Math.min(nbt.getInt("Health"), getMaxHealth());
        return this;
    }
    @Override public String toString() { return species.getName() + " lv" + level + " " + uuid; }
}
