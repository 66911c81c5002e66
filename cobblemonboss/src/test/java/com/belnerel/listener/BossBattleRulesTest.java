/*
 * Checks the mod's rules around boss battles against one shared server. A boss definition with
 * fixed-chance and level-scaled reward items, a reward command and a punish entry is written into
 * a data pack. A reward config giving rate 0 at level 1 and 1 from level 50 is loaded, and the
 * server starts. Before each case the party, the 36 main inventory slots and the chat log are
 * emptied and all three battle checks are switched on. Cases start the player's party against a
 * boss from the definition or a plain wild Pokémon, end it with win, faint or flee, and inspect
 * refusal messages, inventory, dropped items, penalties and catch results.
 */
package com.belnerel.listener;

import static org.junit.jupiter.api.Assertions.*;

import com.belnerel.TestServer;
import com.belnerel.config.PokemonBossBattleCheckConfig;
import com.belnerel.config.PokemonBossRewardConfig;
import com.belnerel.manager.PokemonBossManager;
import com.belnerel.utils.boss.PenaltyChanceCalculator;
import com.belnerel.utils.boss.PokemonBossCreator;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.*;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import kotlin.Unit;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BossBattleRulesTest {
    @TempDir static Path pack;
    static TestServer t;

    @BeforeAll
    static void start() throws Exception {
        Path boss = pack.resolve("data/test/bosses/test_boss.json");
        Files.createDirectories(boss.getParent());
        Files.writeString(boss, """
            {"unique_id": "test_boss", "display_name": "Test Boss", "species_id": "cobblemon:onix",
             "spawn_rule": {"spawn_weight": 1},
             "reward_rule": {"reward_items": [
               {"item_id": "minecraft:emerald", "count": 2, "chance": 1.0},
               {"item_id": "minecraft:ender_pearl", "chance": 1e-9},
               {"item_id": "cobblemon:rare_candy", "count": 3},
               {"command": "give {player} minecraft:gold_ingot 4", "chance": 1.0}]},
             "punish_rule": {"punish_items": [
               {"level": 3, "evs": {"attack": 10}, "ivs": {"speed": 2}, "command": "say {player} was hurt", "chance": 1.0}]},
             "random_configs": [{"shiny": false, "moves": ["tackle"]}]}""");
        // Level-scaled rate: 0 at level 1, 1 from level 50 on.
        config("boss-reward.toml", PokemonBossRewardConfig.SPEC,
                "[\"Boss Reward Settings\"]\nminDropRate = 0.0\nmaxDropRate = 1.0\nlevelScale = 50\n");
        t = new TestServer(pack);
    }

    /** Loads a config file as the host does, then removes it so no other test class sees it. */
    static void config(String file, ModConfigSpec spec, String toml) throws Exception {
        // The path is relative to the working directory and matches the name handed to
        // registerConfig, which reads it as a server config before it is deleted.
        Path p = Path.of("config/cobblemonboss", file);
        Files.createDirectories(p.getParent());
        Files.writeString(p, toml);
        new ModContainer("cobblemonboss").registerConfig(ModConfig.Type.SERVER, spec, "cobblemonboss/" + file);
        Files.delete(p);
    }

    /**
     * Rewrites the check config with each check on or off; the banned lists stay the same:
     * magikarp, nether star and splash.
     */
    static void checks(boolean pokemon, boolean item, boolean move) throws Exception {
        config("boss-battle-check.toml", PokemonBossBattleCheckConfig.SPEC, "[\"Boss Battle Check Settings\"]\n"
                + "enablePokemonCheck = " + pokemon + "\nenableItemCheck = " + item + "\nenableMoveCheck = " + move + "\n"
                + "bannedPokemon = [\"cobblemon:magikarp\"]\nbannedItems = [\"minecraft:nether_star\"]\nbannedMoves = [\"splash\"]\n");
    }

    PlayerPartyStore party() { return Cobblemon.INSTANCE.getStorage().getParty(t.player); }

    static Pokemon mon(String species, int level) {
        Pokemon p = new Pokemon();
        p.setSpecies(PokemonSpecies.INSTANCE.getByName(species));
        p.setLevel(level);
        return p;
    }

    static Pokemon boss(int level) {
        // Builds a boss from the loaded test_boss definition at the given level, with a fresh
        // Random each call.
        return PokemonBossCreator.createBossPokemon(PokemonBossManager.getPokemonBossByUniqueId("test_boss"), level, new Random());
    }

    PlayerBattleActor playerActor;
    PokemonBattleActor wildActor;

    /** Starts the player's party against a wild Pokémon as the host does; null when the start was refused. */
    PokemonBattle battle(Pokemon wild) {
        // The actors are kept in fields so cases can pass them to win, faint and flee; after a
        // refused start they still hold the refused actors.
        playerActor = new PlayerBattleActor(t.player.getUUID(), party().toBattleTeam(false, false, null));
        wildActor = new PokemonBattleActor(UUID.randomUUID(), new BattlePokemon(wild, wild, e -> Unit.INSTANCE), 32F, null);
        BattleStartResult r = BattleRegistry.startBattle(BattleFormat.Companion.getGEN_9_SINGLES(),
                new BattleSide(playerActor), new BattleSide(wildActor), false);
        // Only a SuccessfulBattleStart carries a battle; any other result counts as refused.
        return r instanceof SuccessfulBattleStart s ? s.getBattle() : null;
    }

    String lastMessage() { return t.player.receivedMessages.getLast().getString(); }
    static String tr(String key) { return Component.translatable(key).getString(); }
    int count(Item item) { return t.player.getInventory().countItem(item); }

    @BeforeEach
    void reset() throws Exception {
        // Server and player are shared across cases, so all six party slots and the 36 main
        // inventory slots are emptied here.
        for (int i = 0; i < 6; i++) party().set(i, null);
        for (int i = 0; i < 36; i++) t.player.getInventory().setItem(i, ItemStack.EMPTY);
        t.player.receivedMessages.clear();
        checks(true, true, true);
    }

    @Test
    void bannedContentCancelsBossBattleInOrderAndEachSwitchLetsItPass() throws Exception {
        Pokemon karp = mon("magikarp", 10); // knows splash
        karp.swapHeldItem(new ItemStack(Items.NETHER_STAR), false, false);
        party().add(karp);
        // With every check on, the Pokémon check reports first; switching checks off one at a time
        // reveals the item check, then the move check, and only with all three off does the battle
        // start.
        assertNull(battle(boss(50)));
        assertEquals(tr("boss.battle.banned.pokemon"), lastMessage());
        checks(false, true, true);
        assertNull(battle(boss(50)));
        assertEquals(tr("boss.battle.banned.item"), lastMessage());
        checks(false, false, true);
        assertNull(battle(boss(50)));
        assertEquals(tr("boss.battle.banned.move"), lastMessage());
        checks(false, false, false);
        assertNotNull(battle(boss(50)));
    }

    @Test
    void pokeBallCannotCatchBossButCatchesOthers() {
        Pokemon boss = boss(50);
        // The boss is sent out three blocks from the player at (0, 64, 0), within reach of the
        // thrown ball.
        PokemonEntity entity = boss.sendOut(t.server.overworld(), new Vec3(3, 64, 0), null, e -> Unit.INSTANCE);
        List<String> shown = new ArrayList<>();
        // messageSink captures what the player is shown; the refusal arrives on the action bar and
        // the boss entity stays in the world.
        ServerPlayer.messageSink = shown::add;
        assertFalse(new EmptyPokeBallEntity(t.server.overworld(), t.player).hitPokemon(entity));
        assertEquals(List.of("[actionbar] " + tr("boss.pokemon.uncatchable")), shown);
        assertFalse(entity.isRemoved());
        Pokemon wild = mon("pikachu", 5);
        assertTrue(new EmptyPokeBallEntity(t.server.overworld(), t.player)
                .hitPokemon(wild.sendOut(t.server.overworld(), new Vec3(3, 64, 0), null, e -> Unit.INSTANCE)));
        // Only the caught pikachu ends up in the otherwise empty party.
        assertEquals(List.of(wild), party().toGappyList().stream().filter(p -> p != null).toList());
    }

    @Test
    void defeatingBossGivesRewardsByChanceAndRunsCommands() {
        party().add(mon("pikachu", 30));
        PokemonBattle battle = battle(boss(50));
        battle.win(List.of(playerActor), List.of(wildActor));
        // The emerald line has chance 1.0, so its full count of 2 is given.
        assertEquals(2, count(Items.EMERALD));
        assertEquals(0, count(Items.ENDER_PEARL)); // its own chance (1e-9) replaces the level rate of 1
        assertEquals(3, count(BuiltInRegistries.ITEM.get(ResourceLocation.parse("cobblemon:rare_candy")))); // level-scaled rate 1
        // The command line runs with {player} filled in and gives 4 gold ingots.
        assertEquals(4, count(Items.GOLD_INGOT));
    }

    @Test
    void rewardsThatDoNotFitAreDroppedAtThePlayer() {
        // Every main slot holds a full stack of iron, so no reward fits in the inventory.
        for (int i = 0; i < 36; i++) t.player.getInventory().setItem(i, new ItemStack(Items.IRON_INGOT, 64));
        party().add(mon("pikachu", 30));
        battle(boss(50)).win(List.of(playerActor), List.of(wildActor));
        assertTrue(t.player.receivedMessages.stream().anyMatch(m -> m.getString().equals(tr("boss.rewards.inventory_full"))));
        int dropped = 0;
        // Dropped emeralds within one block of the player are summed; the total of 2 shows the
        // whole reward was dropped.
        for (Entity e : t.server.overworld().getAllEntities())
            if (e instanceof ItemEntity item && item.getItem().getItem() == Items.EMERALD && e.position().distanceTo(t.player.position()) < 1) dropped += item.getItem().getCount();
        assertEquals(2, dropped);
    }

    @Test
    void losingOrFleeingPunishesTheFaintedPokemon() {
        Pokemon mon = mon("pikachu", 30);
        mon.setEV(Stats.ATTACK, 100);
        mon.setIV(Stats.SPEED, 20);
        party().add(mon);
        PokemonBattle battle = battle(boss(50));
        // Fainting the only Pokémon and then losing applies the punish entry at chance 1: level 30
        // - 3 = 27, attack EV 100 - 10 = 90, speed IV 20 - 2 = 18, and the say command runs with
        // {player} as Steve.
        battle.faint(playerActor.getPokemonList().getFirst());
        battle.win(List.of(wildActor), List.of(playerActor));
        assertEquals(List.of(27, 90, 18), List.of(mon.getLevel(), mon.getEvs().get(Stats.ATTACK), mon.getIvs().get(Stats.SPEED)));
        assertTrue(t.player.receivedMessages.stream().anyMatch(m -> m.getString().contains("Steve was hurt")));
        // The injured notice comes last, after the command's output.
        assertEquals(tr("boss.penalty.injured"), lastMessage());
        assertTrue(mon.getPersistentData().isEmpty(), "the save does not go into the Pokémon's own data");

        // After healing, a faint followed by fleeing applies the same penalty again, taking level
        // 27 down to 24.
        mon.heal();
        battle = battle(boss(50));
        battle.faint(playerActor.getPokemonList().getFirst());
        battle.flee(playerActor);
        assertEquals(24, mon.getLevel());
    }

    @Test
    void penaltyNeverTakesLevelBelowOneOrStatsBelowZero() {
        // Starting values lie below the penalty amounts: level 2 - 3 stops at 1, EV 5 - 10 and IV
        // 1 - 2 stop at 0.
        Pokemon mon = mon("pikachu", 2);
        mon.setEV(Stats.ATTACK, 5);
        mon.setIV(Stats.SPEED, 1);
        party().add(mon);
        PokemonBattle battle = battle(boss(50));
        battle.faint(playerActor.getPokemonList().getFirst());
        battle.win(List.of(wildActor), List.of(playerActor));
        assertEquals(List.of(1, 0, 0), List.of(mon.getLevel(), mon.getEvs().get(Stats.ATTACK), mon.getIvs().get(Stats.SPEED)));
    }

    @Test
    void penaltyChanceRunsFromMinimumAtLevelOneToMaximumAtTheScale() {
        // The values fit a straight line from min at level 1 to max at the scale level: at level
        // 50 with scale 99, (50 - 1) / (99 - 1) = 0.5, so 0.1 + 0.5 x 0.8 = 0.5; past the scale it
        // stays at max, and a scale of 1 gives max even at level 1.
        assertEquals(0.1, PenaltyChanceCalculator.calculate(1, 0.1, 0.9, 100), 1e-9);
        assertEquals(0.5, PenaltyChanceCalculator.calculate(50, 0.1, 0.9, 99), 1e-9);
        assertEquals(0.9, PenaltyChanceCalculator.calculate(100, 0.1, 0.9, 100), 1e-9);
        assertEquals(0.9, PenaltyChanceCalculator.calculate(700, 0.1, 0.9, 100), 1e-9);
        assertEquals(0.9, PenaltyChanceCalculator.calculate(1, 0.1, 0.9, 1), 1e-9);
    }

    @Test
    void nonBossBattleIsLeftAlone() {
        Pokemon karp = mon("magikarp", 10); // banned, but only in boss battles
        party().add(karp);
        // Against a plain pikachu with no boss data the banned magikarp may battle, a win pays no
        // emeralds, and a loss after a faint leaves its level at 10 with no injured notice.
        PokemonBattle battle = battle(mon("pikachu", 50));
        assertNotNull(battle);
        battle.win(List.of(playerActor), List.of(wildActor));
        assertEquals(0, count(Items.EMERALD));
        battle = battle(mon("pikachu", 50));
        battle.faint(playerActor.getPokemonList().getFirst());
        battle.win(List.of(wildActor), List.of(playerActor));
        assertEquals(10, karp.getLevel());
        assertFalse(t.player.receivedMessages.stream().anyMatch(m -> m.getString().equals(tr("boss.penalty.injured"))));
    }
}
