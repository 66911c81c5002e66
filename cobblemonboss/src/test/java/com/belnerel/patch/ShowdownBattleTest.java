/*
 * Drives real Showdown battles in Node against a patched copy of the simulator, and checks that
 * the boss's runtime registries reach the simulator through the packed team. setUp copies the
 * installed dist tree into a temp folder and patches it. It then loads charizard_boss, creates the
 * boss and registers its phases, stats and actions per turn under its UUID. Finally it runs a 2v1
 * and a 3v1 battle whose JSON results the tests share. battle registers the side-slot layout,
 * packs the team, writes one JSON request to showdown-battle.js on stdin and parses the JSON the
 * script prints.
 */
package com.belnerel.patch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnerel.TestServer;
import com.belnerel.battle.BossBattleModeSupport;
import com.belnerel.data.PokemonBossDefinition;
import com.belnerel.manager.PokemonBossManager;
import com.belnerel.utils.boss.PokemonBossCreator;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Battles in Node on a patched copy of the simulator. The boss is the shipped charizard_boss (custom stats, a phase at
 * 50 %, 2v1, two actions per turn); its data goes through the packTeam hook and the patched team unpacking.
 */
class ShowdownBattleTest {
    /**
     * Turns the Java lists and maps of a request into JSON trees.
     */
    static final Gson GSON = new Gson();
    /**
     * JUnit fills this static folder once for the class; every battle runs from the patched
     * simulator inside it.
     */
    @TempDir
    static Path showdown;
    /**
     * The first random config of charizard_boss: its moves, phases, custom stats, actions per turn
     * and battle mode are what the assertions compare against.
     */
    static PokemonBossDefinition.RandomBossConfig config;
    static Pokemon boss;
    /**
     * Results of the two battles run in setUp; the tests only read them.
     */
    static JsonObject twoVsOne;
    static JsonObject threeVsOne;

    @BeforeAll
    static void setUp() throws Exception {
        // Uses the same installed simulator path as the patcher test.
        Path dist = ShowdownJsPatcherTest.DIST;
        assertTrue(Files.isDirectory(dist), "missing " + dist + ": .ci/run installs it");
        try (Stream<Path> files = Files.walk(dist)) {
            // Source maps are left out of the copy. Files.walk visits a directory before its
            // contents, so each directory exists before its files are copied into it.
            for (Path from : files.filter(p -> !p.toString().endsWith(".map")).toList()) {
                Path to = showdown.resolve(dist.relativize(from).toString());
                if (Files.isDirectory(from)) Files.createDirectories(to); else Files.copy(from, to);
            }
        }
        // Only the copy is patched; the installed files stay as they were.
        ShowdownJsPatcher.patchAll(showdown);

        // The test server loads the mod and its bundled definitions, so the charizard_boss lookup
        // below can find them.
        new TestServer(null);
        PokemonBossDefinition definition = PokemonBossManager.getPokemonBossByUniqueId("charizard_boss");
        config = definition.randomConfigs().get(0);
        // Seed 1 makes the boss's random choices the same on every run.
        boss = PokemonBossCreator.createBossPokemon(definition, 50, new Random(1));
        UUID id = boss.getUuid();
        // All three registries are keyed by the boss UUID, which the packed extra value carries.
        // They must be filled before any battle packs the team.
        BossPhaseRuntimeRegistry.register(id, config.moves(), config.phaseSkills());
        BossBattleStatsRuntimeRegistry.register(id, config.customBattleStats());
        BossMultiActionRuntimeRegistry.register(id, config.actionsPerTurn());
        // The 2v1 battle uses the config's own mode in a doubles format at level 65; the 3v1
        // battle uses a triples format at level 55. Both run for 100 steps.
        twoVsOne = battle(config.battleMode(), "gen9doublescustomgame", 65, List.of("blastoise", "lapras", "pikachu"), null, 100, null);
        threeVsOne = battle(PokemonBossDefinition.BattleMode.three_vs_one, "gen6triplescustomgame", 55,
                List.of("blastoise", "lapras", "pikachu"), null, 100, null);
    }

    /** Runs showdown-battle.js with the boss's packed data for this layout; p1's Pokémon know hydropump and protect. */
    static JsonObject battle(PokemonBossDefinition.BattleMode mode, String format, int level, List<String> p1,
                             Map<String, String> p1Choices, int steps, List<Integer> p1Down) throws Exception {
        // The side-slot layout is registered on every call because each battle may use a different
        // mode, and packing reads it, so it has to come first.
        BossAsymmetricRuntimeRegistry.register(boss.getUuid(), BossBattleModeSupport.resolveSideSlots(mode, false));
        String packed = BossBattleRegistryHooks.packTeamFromHook(List.of(new BattlePokemon(boss, boss, null)));
        // The packed team is split on '|', and the seventh comma-separated value of its last field
        // is the extra value. It must equal the encoded UUID, which shows that the hook wrote it.
        String[] fields = packed.split("\\|");
        String extra = fields[fields.length - 1].split(",")[6];
        assertEquals(BossPackedExtraEncoder.encode(boss.getUuid()), extra);

        JsonObject in = new JsonObject();
        in.addProperty("dir", showdown.toString());
        in.addProperty("format", format);
        // Every p1 Pokémon gets the same level and the moves hydropump and protect; p2 is a single
        // charizard with the config's moves, nature and ability.
        in.add("p1", GSON.toJsonTree(p1.stream().map(s -> Map.of("species", s, "level", level, "moves", List.of("hydropump", "protect"))).toList()));
        in.add("p2", GSON.toJsonTree(List.of(Map.of("species", "charizard", "level", 50, "moves", config.moves(), "nature", config.nature(), "ability", config.ability()))));
        in.addProperty("extra", extra);
        // p1Choices and p1Down may be null; toJsonTree then yields a JSON null.
        in.add("p1Choices", GSON.toJsonTree(p1Choices));
        in.addProperty("steps", steps);
        in.add("p1Down", GSON.toJsonTree(p1Down));
        Path script = Path.of(ShowdownBattleTest.class.getResource("/showdown-battle.js").toURI());
        Process node = new ProcessBuilder("node", script.toString()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Closing stdin after the write ends the input, so the script receives the whole request.
        try (var stdin = node.getOutputStream()) {
            stdin.write(in.toString().getBytes());
        }
        // Stdout is read to its end before waitFor, and stderr goes to this process's own error
        // stream, so the child cannot block on a full pipe.
        String out = new String(node.getInputStream().readAllBytes());
        // A non-zero exit fails the test with the script's output as the message.
        assertEquals(0, node.waitFor(), out);
        return JsonParser.parseString(out).getAsJsonObject();
    }

    /**
     * Reads the "moves" array of one step as a list of move ids.
     */
    static List<String> moves(JsonElement step) {
        return step.getAsJsonObject().getAsJsonArray("moves").asList().stream().map(JsonElement::getAsString).toList();
    }

    /**
     * The expected object matches only if the reported stats have exactly these six fields with
     * these values.
     */
    @Test
    void customHpAndStats() {
        // hp exact 600; attack, defense, special attack, special defense minimum 150/150/200/150; speed maximum 120.
        assertEquals(JsonParser.parseString("{hp:600,atk:150,def:150,spa:200,spd:150,spe:120}"), twoVsOne.get("stats"));
    }

    @Test
    void movesSwitchToThePhaseBelowItsThreshold() {
        // Each step records the boss's hp and move list. Step 0 comes before any damage, so it
        // must show the base moves.
        JsonArray steps = twoVsOne.getAsJsonArray("steps");
        assertEquals(config.moves(), moves(steps.get(0)));
        PokemonBossDefinition.PhaseSkillConfig phase = config.phaseSkills().get(0);
        assertTrue(steps.asList().stream().anyMatch(s -> {
            int hp = s.getAsJsonObject().get("hp").getAsInt();
            // The hp is turned into a whole percent of 600, so hp 300 gives 50, which counts as
            // inside a 50 % phase. Steps with hp 0 do not count here.
            return hp > 0 && hp * 100 / 600 <= phase.hpPercent() && moves(s).equals(phase.moves());
        }), steps.toString());
        // Every step above the threshold must still show the base moves, so the switch may not
        // happen early.
        assertTrue(steps.asList().stream().allMatch(s -> s.getAsJsonObject().get("hp").getAsInt() * 100 / 600 <= phase.hpPercent()
                || moves(s).equals(config.moves())), steps.toString());
    }

    @Test
    void bossActsTwiceInATurn() {
        // Alone against three, a boss without actions_per_turn would act three times.
        List<Integer> perTurn = threeVsOne.getAsJsonArray("steps").asList().stream().map(s -> s.getAsJsonObject().get("bossMoves").getAsInt()).toList();
        // At least one turn shows two boss moves, and no turn shows more than two.
        assertTrue(perTurn.contains(2) && perTurn.stream().allMatch(n -> n <= 2), perTurn.toString());
    }

    @Test
    void threeVsOneRunsToItsEnd() {
        // Three active slots for p1 and one for the boss.
        assertEquals(JsonParser.parseString("[3,1]"), threeVsOne.get("active"));
        // A winner shows that the battle reached its end within its 100 steps.
        assertNotNull(threeVsOne.get("winner"), threeVsOne.toString());
    }

    /** With the first of three foes down, the location the boss gives each live foe still leads back to that foe. */
    @Test
    void locationsOfLiveFoesLeadBackToThemAfterAFaint() throws Exception {
        // One step, with the first foe (index 0) already down.
        JsonObject out = battle(PokemonBossDefinition.BattleMode.three_vs_one, "gen6triplescustomgame", 55,
                List.of("blastoise", "lapras", "pikachu"), null, 1, List.of(0));
        assertEquals(JsonParser.parseString("[false,true,true]"), out.get("bossLocates"));
    }

    /** Four active slots come from the boss's side slots (the format has three); the shift of the fourth lands on the third. */
    @Test
    void aShiftGoesToTheCentreOfAWiderSide() throws Exception {
        // Four foes in a triples format, so p1's fourth active slot exists only through the boss's
        // side slots. For step "1" the first three foes use move 2 and the fourth shifts; the
        // battle runs two steps.
        JsonObject out = battle(PokemonBossDefinition.BattleMode.four_vs_one, "gen6triplescustomgame", 55,
                List.of("blastoise", "lapras", "pikachu", "eevee"), Map.of("1", "move 2, move 2, move 2, shift"), 2, null);
        // The shift swaps the fourth and third: Eevee moves in ahead of Pikachu.
        assertEquals(JsonParser.parseString("['Blastoise','Lapras','Eevee','Pikachu']"), out.get("p1Active"));
    }
}
