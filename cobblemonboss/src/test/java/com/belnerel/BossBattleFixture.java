/*
 * Test helpers for wild boss battles. writeBoss puts a one-config definition into a data pack,
 * boss builds a Pokemon from it through PokemonBossManager, clearParty and give prepare the
 * player's party, start pits that party against the boss, and battle unwraps the result.
 */
package com.belnerel;

import com.belnerel.manager.PokemonBossManager;
import com.belnerel.utils.boss.PokemonBossCreator;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.BattleStartResult;
import com.cobblemon.mod.common.battles.PassActionResponse;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import kotlin.Unit;
import net.minecraft.server.level.ServerPlayer;

/**
 * Wild boss battles as the host starts them: the player's party against a boss actor driven by
 * the host's own AI (here one that passes).
 */
public final class BossBattleFixture {
    private BossBattleFixture() {
    }

    /** Writes a boss definition with one config into a data pack folder. */
    public static void writeBoss(Path pack, String id, String species, String mode, String moves) throws Exception {
        // The file goes under data/test/bosses, and id is used for both unique_id and
        // display_name. moves is pasted in raw, so it must already be quoted JSON strings such as
        // "tackle","ember".
        Path file = pack.resolve("data/test/bosses/" + id + ".json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, """
                {"unique_id": "%s", "display_name": "%s", "species_id": "cobblemon:%s", "spawn_rule": {"spawn_weight": 1},
                 "reward_rule": {"reward_items": []}, "random_configs": [{"shiny": false, "battle_mode": "%s", "moves": [%s]}]}"""
                .formatted(id, id, species, mode, moves));
    }

    public static Pokemon boss(String uniqueId, int level) {
        // Lookup is by unique id, so the definition must already be loaded by the manager. The
        // fixed seed keeps every random choice the same across runs, and with a single config the
        // pick is always index 0.
        return PokemonBossCreator.createBossPokemon(PokemonBossManager.getPokemonBossByUniqueId(uniqueId), level, new Random(1));
    }

    /** Empties the party (the stand-in keeps parties for the whole JVM). */
    public static void clearParty(ServerPlayer player) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        party.toGappyList().forEach(party::remove);
    }

    public static Pokemon give(ServerPlayer player, String species, int level) {
        Pokemon pokemon = new Pokemon();
        pokemon.setSpecies(PokemonSpecies.INSTANCE.getByName(species));
        pokemon.setLevel(level);
        pokemon.heal();
        Cobblemon.INSTANCE.getStorage().getParty(player).add(pokemon);
        return pokemon;
    }

    public static BattleStartResult start(ServerPlayer player, Pokemon boss, BattleFormat format, boolean bossOnSide1) {
        PlayerBattleActor playerActor = new PlayerBattleActor(player.getUUID(),
                Cobblemon.INSTANCE.getStorage().getParty(player).toBattleTeam(false, false, null));
        // The boss's AI answers every action request with PassActionResponse, so the boss never
        // chooses a move of its own.
        PokemonBattleActor bossActor = new PokemonBattleActor(boss.getUuid(), new BattlePokemon(boss, boss, e -> Unit.INSTANCE), -1F,
                (active, battle, side, moveset, forceSwitch) -> PassActionResponse.INSTANCE);
        // bossOnSide1 decides whether the boss is the first or second BattleSide given to
        // startBattle, so tests can place the boss on either side.
        return bossOnSide1
                ? BattleRegistry.startBattle(format, new BattleSide(bossActor), new BattleSide(playerActor), false)
                : BattleRegistry.startBattle(format, new BattleSide(playerActor), new BattleSide(bossActor), false);
    }

    public static PokemonBattle battle(BattleStartResult result) {
        // The cast is unchecked, so a start that did not succeed throws ClassCastException here.
        return ((SuccessfulBattleStart) result).getBattle();
    }
}
