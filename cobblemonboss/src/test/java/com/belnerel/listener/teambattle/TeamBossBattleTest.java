/*
 * Runs team boss battles end to end on a test server built over a temporary data pack. start
 * writes two one-boss definitions and two teams: a pair tied to village plains and a single boss
 * tied to a desert pyramid. trigger resets Steve's party and asks the battle service for a team
 * battle directly, while the structure test moves the player instead and ticks the server. The
 * other tests check the layout chosen from healthy Pokémon and nearby players, the rewards on
 * victory, the punishment on defeat and the refusal for a team of one.
 */
package com.belnerel.listener.teambattle;

import static com.belnerel.BossBattleFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.belnerel.TestServer;
import com.belnerel.battle.actor.WildTeamBattleActor;
import com.belnerel.battle.ai.TeamBossBattleAI;
import com.belnerel.manager.PokemonBossTeamManager;
import com.belnerel.patch.BossMultiActionRuntimeRegistry;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.StreamSupport;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TeamBossBattleTest {
    /**
     * Shared by every test, so each test ends or wins its battle before the next one starts
     * another.
     */
    static TestServer t;

    @BeforeAll
    static void start(@TempDir Path pack) throws Exception {
        // The definition files are written before the TestServer is created from the pack.
        writeBoss(pack, "team_a", "pikachu", "1v1", "\"tackle\"");
        writeBoss(pack, "team_b", "eevee", "1v1", "\"tackle\"");
        team(pack, "village_team", "\"team_a\", \"team_b\"", "\"minecraft:village_plains\"");
        team(pack, "solo_team", "\"team_a\"", "\"minecraft:desert_pyramid\"");
        t = new TestServer(pack);
    }

    static void team(Path pack, String id, String bosses, String structures) throws Exception {
        Path file = pack.resolve("data/test/boss_teams/" + id + ".json");
        Files.createDirectories(file.getParent());
        // Every reward and punish entry has chance 1.0, so the tests see each of them every time:
        // 2 diamonds, a command that cannot parse, 3 emeralds and a 3-level penalty.
        Files.writeString(file, """
                {"team_id": "%s", "pokemon_unique_ids": [%s], "spawn_structures": [%s],
                 "defeat_rewards": {"reward_items": [{"item_id": "minecraft:diamond", "count": 2, "chance": 1.0},
                   {"command": "no_such_command {player}", "chance": 1.0}, {"command": "give {player} minecraft:emerald 3", "chance": 1.0}]},
                 "punish_rule": {"punish_items": [{"level": 3, "chance": 1.0}]}}""".formatted(id, bosses, structures));
    }

    /** Starts the team's battle for Steve, whose party is first reset to the given species at level 20. */
    static PokemonBattle trigger(String teamId, String... party) {
        clearParty(t.player);
        for (String species : party) give(t.player, species, 20);
        PokemonBossBattleService.getInstance().triggerPokemonBossTeamBattle(t.player,
                PokemonBossTeamManager.getBossTeamDefinition("cobblemonboss:" + teamId));
        return BattleRegistry.getBattleByParticipatingPlayer(t.player);
    }

    /**
     * Counts every Pokémon entity in the overworld. A team that starts nothing must leave this
     * count unchanged.
     */
    static long bossEntities() {
        return StreamSupport.stream(t.server.overworld().getAllEntities().spliterator(), false)
                .filter(e -> e instanceof PokemonEntity).count();
    }

    @Test
    void enteringAListedStructureStartsOneTeamBattleOnce() {
        clearParty(t.player);
        give(t.player, "pikachu", 20);
        // Moves the player into a structure that village_team lists and ticks, so the structure
        // check can fire.
        t.player.teleportTo(75, 64, 75);
        t.tick(20);
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(t.player);
        assertInstanceOf(WildTeamBattleActor.class, battle.getSide2().getActors()[0]);
        assertTrue(StructureEnteredData.get(t.server.overworld()).isDirty(), "the entered structure is saved");
        // Fleeing ends the battle, so the re-entry below runs with no battle active.
        battle.flee((PlayerBattleActor) battle.getSide1().getActors()[0]);

        // The player leaves and enters again at another point, and no second battle starts, since
        // the first entry was recorded.
        t.player.teleportTo(0, 64, 0);
        t.tick(20);
        t.player.teleportTo(80, 64, 80);
        t.tick(20);
        t.player.teleportTo(0, 64, 0);
        assertNull(BattleRegistry.getBattleByParticipatingPlayer(t.player));
    }

    @Test
    void layoutsFollowHealthyPokemonAndNearbyPlayers() {
        // One healthy Pokémon gives a singles battle against one boss from the team.
        PokemonBattle single = trigger("village_team", "pikachu");
        assertSame(BattleFormat.Companion.getGEN_9_SINGLES(), single.getFormat());
        WildTeamBattleActor bosses = (WildTeamBattleActor) single.getSide2().getActors()[0];
        assertEquals(1, bosses.getPokemonList().size());
        assertInstanceOf(TeamBossBattleAI.class, bosses.getBattleAI());
        single.end();

        // Two healthy Pokémon give a doubles battle against both bosses.
        PokemonBattle doubles = trigger("village_team", "pikachu", "bulbasaur");
        assertSame(BattleFormat.Companion.getGEN_9_DOUBLES(), doubles.getFormat());
        WildTeamBattleActor pair = (WildTeamBattleActor) doubles.getSide2().getActors()[0];
        assertEquals(2, pair.getPokemonList().size());
        // The team AI aims its damaging move at a player's Pokémon, never at the other boss.
        pair.chooseActions().forEach(r -> assertTrue(r.toShowdownString().startsWith("move tackle p1"), r.toShowdownString()));
        doubles.end();

        // A second player near Steve turns the same one-Pokémon trigger into a multi battle with
        // two actors on each side.
        ServerPlayer alex = new ServerPlayer(t.server, t.server.overworld(), "Alex");
        alex.setPos(5, 64, 5);
        t.server.getPlayerList().addPlayer(alex);
        t.server.overworld().addFreshEntity(alex);
        clearParty(alex);
        give(alex, "eevee", 20);
        PokemonBattle multi = trigger("village_team", "pikachu");
        assertSame(BattleFormat.Companion.getGEN_9_MULTI(), multi.getFormat());
        assertEquals(2, multi.getSide1().getActors().length);
        assertEquals(2, multi.getSide2().getActors().length);
        multi.end();
        // Alex is discarded so that later tests see only Steve.
        alex.discard();
    }

    @Test
    void victoryGivesTheTeamRewards() {
        PokemonBattle battle = trigger("village_team", "pikachu");
        int before = t.player.getInventory().countItem(Items.DIAMOND), emeralds = t.player.getInventory().countItem(Items.EMERALD);
        // Side 1, the players, wins over side 2, the bosses.
        battle.win(List.of(battle.getSide1().getActors()), List.of(battle.getSide2().getActors()));
        assertEquals(before + 2, t.player.getInventory().countItem(Items.DIAMOND));
        // A command that does not parse is skipped, and the next one still runs.
        assertEquals(emeralds + 3, t.player.getInventory().countItem(Items.EMERALD));
    }

    @Test
    void defeatAppliesThePunishRuleAndRemovesTheTeam() {
        PokemonBattle battle = trigger("village_team", "pikachu");
        // Keeps the player's original Pokémon, not its battle copy, so its level can be checked
        // after the loss.
        Pokemon fainted = battle.getSide1().getActors()[0].getPokemonList().get(0).getOriginalPokemon();
        List<PokemonEntity> bosses = battle.getSide2().getActors()[0].getPokemonList().stream().map(bp -> bp.getEntity()).toList();
        assertNotNull(BossMultiActionRuntimeRegistry.get(bosses.get(0).getPokemon().getUuid()), "boss runtime data registered");
        battle.faint(battle.getSide1().getActors()[0].getPokemonList().get(0));
        // The bosses win. The punish rule removes 3 levels, so the level-20 Pokémon drops to 17.
        battle.win(List.of(battle.getSide2().getActors()), List.of(battle.getSide1().getActors()));
        assertEquals(17, fainted.getLevel());
        assertTrue(fainted.getPersistentData().isEmpty(), "the save does not go into the Pokémon's own data");
        bosses.forEach(boss -> assertTrue(boss.isRemoved()));
        assertNull(BossMultiActionRuntimeRegistry.get(bosses.get(0).getPokemon().getUuid()), "and cleared at the end");
    }

    @Test
    void aTeamWithFewerThanTwoBossesStartsNothing() {
        long before = bossEntities();
        // solo_team lists one boss, fewer than the two a team battle needs, so trigger finds no
        // battle and no boss entity is spawned.
        assertNull(trigger("solo_team", "pikachu"));
        assertEquals(before, bossEntities());
    }
}
