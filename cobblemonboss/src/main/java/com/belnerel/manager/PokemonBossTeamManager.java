/*
 * Holds the boss team definitions loaded from resources and answers static lookups by team id,
 * spawn structure and reward item. As a reload listener with an empty prepare step, apply clears
 * the map and refills it from PokemonBossTeamDefinitionLoader. The id-string helpers turn team ids
 * into full or namespace-free strings, and back into definitions.
 */
package com.belnerel.manager;

import com.belnerel.data.PokemonBossTeamDefinition;
import com.belnerel.manager.loader.PokemonBossTeamDefinitionLoader;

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

public class PokemonBossTeamManager extends SimplePreparableReloadListener<Void> {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final PokemonBossTeamManager INSTANCE = new PokemonBossTeamManager();

    public static PokemonBossTeamManager getInstance() {
        return INSTANCE;
    }

    private final Map<ResourceLocation, PokemonBossTeamDefinition> bossTeamDefinitions = new HashMap<>();

    public static Collection<PokemonBossTeamDefinition> getAllBossTeamDefinitions() {
        // Returns the map's live values view rather than a copy, so it changes on reload.
        return getInstance().bossTeamDefinitions.values();
    }

    public static List<PokemonBossTeamDefinition> getBossTeamsBySpawnStructure(ResourceLocation structureId) {
        if (structureId == null) return Collections.emptyList();
        // Keeps each team whose canSpawnInStructure accepts the structure id. The result is an
        // unmodifiable list.
        return getAllBossTeamDefinitions().stream()
                .filter(team -> team.canSpawnInStructure(structureId))
                .toList();
    }

    public static PokemonBossTeamDefinition getBossTeamDefinition(ResourceLocation teamId) {
        return getInstance().bossTeamDefinitions.get(teamId);
    }

    public static PokemonBossTeamDefinition getBossTeamDefinition(String teamId) {
        if (teamId == null || teamId.isEmpty()) return null;
        // Parse errors from ResourceLocation.parse are not caught here and propagate to the
        // caller.
        return getBossTeamDefinition(ResourceLocation.parse(teamId));
    }

    public static List<PokemonBossTeamDefinition> getBossTeamsByRewardItem(ResourceLocation itemId) {
        if (itemId == null) return Collections.emptyList();
        // Keeps teams that give at least one of the item as a reward.
        return getAllBossTeamDefinitions().stream()
                .filter(team -> team.getRewardCountForItem(itemId) > 0)
                .toList();
    }

    @Override
    protected @NotNull Void prepare(@NotNull ResourceManager resourceManager, @NotNull ProfilerFiller profiler) {
        return null;
    }

    @Override
    protected void apply(@NotNull Void prepared, @NotNull ResourceManager resourceManager, @NotNull ProfilerFiller profiler) {
        // Clearing first makes a reload a full replacement, so deleted team files leave no stale
        // entries.
        bossTeamDefinitions.clear();

        bossTeamDefinitions.putAll(PokemonBossTeamDefinitionLoader.loadBossTeamDefinitions(resourceManager));
    }

    public void onResourceManagerReload(ResourceManager resourceManager) {
        apply(null, resourceManager, null);
    }

    /**
     * Returns all team ids as full ResourceLocation strings, including the namespace.
     */
    public static Collection<String> getAllBossTeamIdsFromConfig() {
        // Collects into a new list, so the result does not change when the definitions are
        // reloaded.
        return getAllBossTeamDefinitions().stream()
                .map(d -> d.teamId().toString())
                .collect(Collectors.toList());
    }

    public static PokemonBossTeamDefinition getBossTeamDefinitionByConfigId(String teamIdStr) {
        if (teamIdStr == null || teamIdStr.isEmpty()) return null;

        ResourceLocation configTeamId = ResourceLocation.parse(teamIdStr);

        // Compares the parsed id with each definition's own teamId rather than looking up the map
        // key. If no team matches, it returns null.
        return getAllBossTeamDefinitions().stream()
                .filter(d -> d.teamId().equals(configTeamId))
                .findFirst()
                .orElse(null);
    }

    /**
     * Returns all team ids without their namespace.
     */
    public static Collection<String> getAllBossTeamIdsPathOnly() {
        // Teams from different namespaces that share a path produce the same string here.
        return getAllBossTeamDefinitions().stream()
                .map(PokemonBossTeamDefinition::getTeamIdPath)
                .collect(Collectors.toList());
    }

}
