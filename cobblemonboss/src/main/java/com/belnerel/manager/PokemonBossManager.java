/*
 * Holds the boss definitions loaded from resources and serves static lookups over them. The
 * manager is a reload listener with nothing to prepare: apply clears the cache and refills it from
 * PokemonBossDefinitionLoader, so removed definitions disappear on reload. The id lookup is a
 * direct map access. The display-name, species and unique-id lookups scan every loaded definition.
 */
package com.belnerel.manager;

import com.belnerel.data.PokemonBossDefinition;
import com.belnerel.manager.loader.PokemonBossDefinitionLoader;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jetbrains.annotations.NotNull;

public class PokemonBossManager extends SimplePreparableReloadListener<Void> {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final PokemonBossManager INSTANCE = new PokemonBossManager();

    public static PokemonBossManager getInstance() {
        return INSTANCE;
    }

    // Boss definitions keyed by boss id
    private final Map<ResourceLocation, PokemonBossDefinition> pokemonBossCache = new HashMap<>();

    private PokemonBossManager() {
    }

    /**
     * The unmodifiable view is backed by the cache, so later reloads show through it.
     */
    public static Collection<PokemonBossDefinition> getAllPokemonBosses() {
        return Collections.unmodifiableCollection(getInstance().pokemonBossCache.values());
    }

    public static PokemonBossDefinition getPokemonBoss(ResourceLocation bossId) {
        if (bossId == null) return null;
        return getInstance().pokemonBossCache.get(bossId);
    }

    /**
     * Looks up a boss definition by its id string; returns null if the id cannot be parsed.
     */
    public static PokemonBossDefinition getPokemonBoss(String bossId) {
        if (bossId == null || bossId.isEmpty()) return null;
        try {
            ResourceLocation resourceId = ResourceLocation.parse(bossId);
            return getPokemonBoss(resourceId);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static PokemonBossDefinition getPokemonBossByDisplayName(String displayName) {
        if (displayName == null || displayName.isEmpty()) return null;
        // If several bosses share a display name, the first one in map iteration order is
        // returned.
        return getAllPokemonBosses().stream()
                .filter(boss -> displayName.equals(boss.displayName()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Returns an immutable list of every boss whose species id matches, or an empty list when none
     * does.
     */
    public static List<PokemonBossDefinition> getPokemonBossesBySpeciesId(ResourceLocation speciesId) {
        if (speciesId == null) return Collections.emptyList();
        return getAllPokemonBosses().stream()
                .filter(boss -> speciesId.equals(boss.speciesId()))
                .collect(Collectors.toUnmodifiableList());
    }


    @Override
    protected @NotNull Void prepare(@NotNull ResourceManager resourceManager, @NotNull ProfilerFiller profiler) {
        // No off-thread preparation is done. All loading happens in apply.
        return null;
    }

    @Override
    protected void apply(@NotNull Void prepared, @NotNull ResourceManager resourceManager, @NotNull ProfilerFiller profiler) {

        // Clearing before putAll makes a reload a full replacement rather than a merge.
        pokemonBossCache.clear();

        pokemonBossCache.putAll(PokemonBossDefinitionLoader.loadPokemonBossDefinitions(resourceManager));
    }

    public void onResourceManagerReload(ResourceManager resourceManager) {
        // Runs the reload directly with null prepared data and profiler, neither of which apply
        // reads.
        this.apply(null, resourceManager, null);
    }

    public static PokemonBossDefinition getPokemonBossByUniqueId(String uniqueId) {
        // Uses isBlank, so an id made only of whitespace also returns null.
        if (uniqueId == null || uniqueId.isBlank()) return null;
        return getAllPokemonBosses().stream()
                .filter(boss -> uniqueId.equals(boss.uniqueId()))
                .findFirst()
                .orElse(null);
    }
}
