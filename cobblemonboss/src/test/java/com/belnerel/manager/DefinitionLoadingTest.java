/*
 * Checks that the boss and boss team managers load definitions from a data pack and drop invalid
 * ones. The test writes boss and team JSON into a temporary pack and builds a server-data resource
 * manager over it. It then passes that manager to both reload methods, the boss manager first and
 * the team manager second. The lookups show which files loaded and under which ids, alongside the
 * definitions that ship with the mod.
 */
package com.belnerel.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefinitionLoadingTest {
    /**
     * Template for a minimal boss definition; the %s fills in unique_id.
     */
    static final String BOSS = """
            {"unique_id": "%s", "display_name": "Frost", "species_id": "cobblemon:snorlax",
             "spawn_rule": {"spawn_weight": 1}, "reward_rule": {"reward_items": []},
             "random_configs": [{"shiny": false, "moves": ["tackle"]}]}""";

    @Test
    void managersLoadValidDefinitionsAndDropBrokenOnes(@TempDir Path pack) throws Exception {
        write(pack, "data/testpack/bosses/frost.json", BOSS.formatted("frost"));
        write(pack, "data/testpack/bosses/deep/frost_two.json", BOSS.formatted("frost_two"));
        // Removing the whole unique_id pair also removes the placeholder, so this text is written
        // without formatting.
        write(pack, "data/testpack/bosses/no_unique_id.json", BOSS.replace("\"unique_id\": \"%s\",", ""));
        write(pack, "data/testpack/boss_teams/pair.json",
                "{\"team_id\": \"pair\", \"pokemon_unique_ids\": [\"frost\", \"frost_two\"], \"defeat_rewards\": {\"reward_items\": []}}");
        write(pack, "data/testpack/boss_teams/no_members.json", "{\"team_id\": \"no_members\", \"defeat_rewards\": {\"reward_items\": []}}");
        MultiPackResourceManager resources = new MultiPackResourceManager(PackType.SERVER_DATA);
        resources.addDataPack(pack);

        PokemonBossManager.getInstance().onResourceManagerReload(resources);
        PokemonBossTeamManager.getInstance().onResourceManagerReload(resources);

        assertEquals("frost", PokemonBossManager.getPokemonBoss(ResourceLocation.parse("testpack:frost")).uniqueId());
        // A file in a subfolder loads under its folder path, so frost_two is found as
        // testpack:deep/frost_two.
        assertEquals("frost_two", PokemonBossManager.getPokemonBoss(ResourceLocation.parse("testpack:deep/frost_two")).uniqueId());
        assertNull(PokemonBossManager.getPokemonBoss(ResourceLocation.parse("testpack:no_unique_id")));
        assertNotNull(PokemonBossManager.getPokemonBossByUniqueId("charizard_boss"), "the shipped boss loads too");
        // Three bosses in total: frost, frost_two and the shipped charizard_boss. The file without
        // unique_id is not counted.
        assertEquals(3, PokemonBossManager.getAllPokemonBosses().size());

        // Teams are looked up under the cobblemonboss namespace, even though the pack's namespace
        // is testpack.
        assertEquals(2, PokemonBossTeamManager.getBossTeamDefinition(ResourceLocation.parse("cobblemonboss:pair")).getPokemonCount());
        // A team without pokemon_unique_ids is dropped.
        assertNull(PokemonBossTeamManager.getBossTeamDefinition(ResourceLocation.parse("cobblemonboss:no_members")));
        assertNotNull(PokemonBossTeamManager.getBossTeamDefinition(ResourceLocation.parse("cobblemonboss:dragon_team")));
    }

    private static void write(Path root, String path, String text) throws Exception {
        Path file = root.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }
}
