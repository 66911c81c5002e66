/*
 * Tests which bosses the spawn system offers a player for a position and time of day, and how the
 * boss level is derived from the player's Pokémon. start writes three extra definitions into a
 * data pack before the test server loads it, so they sit beside the bundled charizard_boss. The
 * level tests rewrite the level config through its TOML spec and refill the party and PC through
 * Cobblemon storage; each call replaces what the previous one set. The mapping file goes under the
 * working directory and is deleted after the class.
 */
package com.belnerel.system.spawn;

import static org.junit.jupiter.api.Assertions.*;

import com.belnerel.TestServer;
import com.belnerel.config.PokemonBossLevelConfig;
import com.belnerel.data.PokemonBossDefinition;
import com.belnerel.manager.ConfigManager;
import com.belnerel.utils.boss.PokemonBossLevelUtils;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.electronwill.nightconfig.toml.TomlParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Which bosses fit the player's biome and time, and the boss level drawn from the player's Pokémon. */
class BossSpawnRulesTest {
    /**
     * A relative path, so the file lands under the working directory; removeMapping deletes it
     * after all tests.
     */
    static final Path MAPPING = Path.of("config/cobblemonboss/level-mapping.json");
    static TestServer ts;

    @BeforeAll
    static void start(@TempDir Path pack) throws Exception {
        // The times and biomes are spliced into the JSON exactly as given, so each arrives already
        // quoted; a leading # marks a biome tag.
        boss(pack, "noon_plains", "\"noon\"", "\"minecraft:plains\"");
        boss(pack, "river_tag", "\"all_day\"", "\"#minecraft:is_river\"");
        boss(pack, "night_overworld", "\"night\", \"midnight\"", "\"#minecraft:is_overworld\"");
        // The pack has to be written before the server starts, so that its bosses load.
        ts = new TestServer(pack);
    }

    @AfterAll
    static void removeMapping() throws Exception {
        Files.deleteIfExists(MAPPING);
    }

    static void boss(Path pack, String id, String times, String biomes) throws Exception {
        Path file = pack.resolve("data/test/bosses/" + id + ".json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, """
                {"unique_id": "%s", "display_name": "%s", "species_id": "cobblemon:pikachu",
                 "spawn_rule": {"spawn_locations": ["land"], "spawn_times": [%s], "spawn_biomes": [%s], "spawn_weight": 1},
                 "reward_rule": {"reward_items": []},
                 "random_configs": [{"shiny": false, "moves": ["thunderbolt"]}]}""".formatted(id, id, times, biomes));
    }

    /**
     * Moves the player and sets the overworld's day time before asking, so the answer reflects
     * both. The TreeSet makes the result a plain set for comparison.
     */
    static Set<String> availableAt(int x, int z, long dayTime) {
        ts.player.setPos(x, 64, z);
        ts.server.overworld().setDayTime(dayTime);
        return PokemonBossSpawnSystem.getAvailableBossesForPlayer(ts.player).stream()
                .map(PokemonBossDefinition::uniqueId).collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    void bossesFitTheBiomeByIdOrTagAndTheTimeOfDay() {
        // At day time 7000 noon_plains fits at the origin. At 25000, which is 1000 into the next
        // day, it does not, while charizard_boss fits in every case here.
        assertEquals(Set.of("charizard_boss", "noon_plains"), availableAt(0, 0, 7000));
        assertEquals(Set.of("charizard_boss"), availableAt(0, 0, 24000 + 1000));
        // The lake is a river: the is_river and is_overworld tags match, plains does not.
        assertEquals(Set.of("charizard_boss", "night_overworld", "river_tag"), availableAt(28, 8, 19000));
        // At 13000 only the all_day river boss joins charizard_boss; at 19000 night_overworld fits
        // as well.
        assertEquals(Set.of("charizard_boss", "river_tag"), availableAt(28, 8, 13000));
    }

    static void levels(String toml) {
        // Each call parses a fresh section holding only the given keys; the expected levels below
        // assume the other keys take their default values.
        PokemonBossLevelConfig.SPEC.acceptConfig(new TomlParser().parse("[\"Boss Level Settings\"]\n" + toml));
    }

    /**
     * Empties the party and PC, then adds one Pokémon per level: a positive level goes to the
     * party, a negative one to the PC at its absolute value.
     */
    static void party(int... levels) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(ts.player);
        PCStore pc = Cobblemon.INSTANCE.getStorage().getPC(ts.player);
        for (Pokemon p : party.toGappyList()) if (p != null) party.remove(p);
        for (Pokemon p : pc) pc.remove(p);
        for (int i = 0; i < levels.length; i++) {
            Pokemon p = new Pokemon();
            p.setLevel(Math.abs(levels[i]));
            if (levels[i] < 0) pc.add(p); else party.add(p);
        }
    }

    static int bossLevel() {
        // The player's highest level is passed through the level config to give the boss level.
        return PokemonBossLevelUtils.calculateCustomBossLevel(PokemonBossLevelUtils.getPlayerMaxPokemonLevel(ts.player));
    }

    @Test
    void bossLevelFollowsTheStrongestPokemonTimesTheMultiplierWithinTheClamp() {
        party(20, 33, -60); // a negative level goes to the PC
        levels("");
        assertEquals(50, bossLevel()); // ceil(33 * 1.5)
        levels("includePCPokemon = true");
        // With the PC counted, 60 is the highest: ceil(60 * 1.5) = 90.
        assertEquals(90, bossLevel());
        levels("bossLevelMultiplier = 2.0\nmaxBossLevel = 60");
        // 33 * 2.0 = 66, capped at the maxBossLevel of 60.
        assertEquals(60, bossLevel());
        levels("minBossLevel = 80");
        // ceil(33 * 1.5) = 50, raised to the minimum of 80.
        assertEquals(80, bossLevel());
        levels("scaleByMaxLevel = false\nminBossLevel = 7");
        // With scaleByMaxLevel off, the result here is the minimum, 7.
        assertEquals(7, bossLevel());
        // With an empty party and PC, ceil(1 * 1.5) gives 2.
        party();
        levels("");
        assertEquals(2, bossLevel()); // no Pokémon counts as level 1
    }

    @Test
    void customMappingThenRandomOffsetThenClamp() throws Exception {
        // Maps a highest level of 40 to boss level 99.
        Files.writeString(MAPPING, "{\"levelMapping\": {\"40\": 99}}");
        levels("enableCustomLevelMapping = true");
        // The mapping is read only on reload, so the file is written and reloaded before use.
        ConfigManager.reloadLevelMapping();
        party(33);
        // 33 has no entry in the mapping: ceil(33 * 1.5) = 50.
        assertEquals(50, bossLevel()); // unmapped: the multiplier applies
        party(33, 40);
        // The highest level is now 40, which maps to 99.
        assertEquals(99, bossLevel());

        levels("enableCustomLevelMapping = true\nenableLevelRandom = true\nrandomMin = -4\nrandomMax = -4");
        // A fixed offset of -4 applies after the mapping: 99 - 4 = 95.
        assertEquals(95, bossLevel());
        // With randomMin above randomMax, the 300 draws still cover exactly the offsets -2 to 2
        // around 99.
        levels("enableCustomLevelMapping = true\nenableLevelRandom = true\nrandomMin = 2\nrandomMax = -2");
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 300; i++) seen.add(bossLevel());
        assertEquals(Set.of(97, 98, 99, 100, 101), seen);
        levels("enableCustomLevelMapping = true\nenableLevelRandom = true\nrandomMin = 5\nrandomMax = 5\nmaxBossLevel = 100");
        // 99 + 5 = 104 is clamped to 100, so the clamp is applied after the offset.
        assertEquals(100, bossLevel());
    }
}
