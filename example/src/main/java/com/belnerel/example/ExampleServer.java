/*
 * A console harness that starts a server, loads the mod on it and lets the user drive one player
 * through text verbs until "quit" or the end of input. The constructor builds the world, adds the
 * optional data pack, starts the mod through the lifecycle hooks, and adds the operator Steve with
 * three party Pokémon before ticking once. handle maps the first word of each line to an action.
 * battle, turn and end find the player's battle through BattleRegistry; nearest finds the closest
 * matching entity within 64 blocks; stats formats the six stat values. run owns the read loop and
 * stops the server afterwards.
 */
package com.belnerel.example;

import com.belnerel.CobblemonBoss;
import com.belnerel.utils.boss.PokemonBossUtils;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.PassActionResponse;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import kotlin.Unit;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * The example server: it does the host's part (a server with its overworld and one operator
 * player, the mod loaded as the host loads it) and then runs the lines it reads until "quit".
 * The optional argument names a data pack folder whose bosses and teams load beside the mod's own.
 */
public final class ExampleServer {
    /**
     * Printed at start-up and after an unknown verb.
     */
    private static final String VERBS = "/<command>, tick N, tp X Y Z, battle, turn, win, lose, flee, throw, party, exp N, inventory, entities, quit";

    /** The world is kept in world/ under the working directory, as a server keeps it. */
    private final MinecraftServer server = new MinecraftServer(Path.of("world"));
    private final ServerPlayer player;
    private final PrintStream out;

    /**
     * The data pack is added before the mod is constructed and the starting and started hooks run,
     * so its bosses load alongside the mod's own.
     */
    private ExampleServer(Path dataPack, PrintStream out) {
        this.out = out;
        if (dataPack != null) {
            server.addDataPack(dataPack);
        }
        // Messages sent to players are printed to out.
        ServerPlayer.messageSink = out::println;
        new CobblemonBoss(BusBuilder.builder().build(), new ModContainer(CobblemonBoss.MODID));
        ServerLifecycleHooks.handleServerStarting(server);
        ServerLifecycleHooks.handleServerStarted(server);
        // The player is created after the server has started, placed at 0 64 0 with permission
        // level 4 so commands run as an operator, then added to the player list and the overworld.
        player = new ServerPlayer(server, server.overworld(), "Steve");
        player.setPos(0, 64, 0);
        player.setPermissionLevel(4);
        server.getPlayerList().addPlayer(player);
        server.overworld().addFreshEntity(player);
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        // Each string is parsed as Pokémon properties giving a species and a level.
        for (String member : List.of("pikachu level=40", "charmander level=36", "squirtle level=34")) {
            party.add(PokemonProperties.parse(member).create());
        }
        // One tick runs before the first line is read.
        server.tickServer();
    }

    public static void main(String[] args) throws IOException {
        // The first argument, if given, names the data pack folder.
        run(args.length > 0 ? Path.of(args[0]) : null, new BufferedReader(new InputStreamReader(System.in)), System.out);
    }

    public static void run(Path dataPack, BufferedReader in, PrintStream out) throws IOException {
        ExampleServer example = new ExampleServer(dataPack, out);
        out.println("Steve stands at 0 64 0. Verbs: " + VERBS);
        // Reading stops at a trimmed "quit" or at the end of input; blank lines are skipped.
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            if (!line.isBlank()) {
                example.handle(line.trim());
            }
        }
        // The stopping hooks run before the server is stopped.
        ServerLifecycleHooks.handleServerStopping(example.server);
        example.server.stopServer();
    }

    private void handle(String line) {
        // Split on runs of whitespace. A missing or non-numeric argument throws out of handle and
        // ends run.
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "tick" -> {
                // "tick" without a count ticks once.
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    server.tickServer();
                }
            }
            case "tp" -> player.teleportTo(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "battle" -> battle();
            case "turn" -> turn();
            case "win", "lose", "flee" -> end(words[0]);
            // Throws at the nearest boss, and hitPokemon reports whether the ball hit it.
            case "throw" -> nearest(PokemonEntity.class, e -> PokemonBossUtils.isBoss(e.getPokemon()))
                    .ifPresentOrElse(boss -> out.println(new EmptyPokeBallEntity(player.level(), player).hitPokemon(boss)
                            ? "The ball hit " + boss.getPokemon().getDisplayName().getString() : "The ball was stopped"),
                            () -> out.println("No boss nearby"));
            case "party" -> {
                for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
                    out.println(pokemon.getSpecies().getName() + " lv" + pokemon.getLevel() + " EVs " + stats(pokemon, true)
                            + " IVs " + stats(pokemon, false));
                }
            }
            case "exp" -> {
                // Adds the experience to the first party member and prints its level afterwards.
                Pokemon first = Cobblemon.INSTANCE.getStorage().getParty(player).iterator().next();
                first.addExperience(Integer.parseInt(words[1]));
                out.println(first.getSpecies().getName() + " lv" + first.getLevel());
            }
            case "inventory" -> {
                for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                    if (!player.getInventory().getItem(slot).isEmpty()) {
                        out.println(player.getInventory().getItem(slot));
                    }
                }
            }
            // Lists Pokémon and armor stands within 64 blocks; an armor stand prints as a hologram
            // with its custom name, or blank if it has none.
            case "entities" -> server.overworld().getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(64),
                            e -> e instanceof PokemonEntity || e instanceof ArmorStand)
                    .forEach(e -> out.printf("%s %s at %.1f %.1f %.1f%n", e instanceof PokemonEntity ? "pokemon" : "hologram",
                            e instanceof PokemonEntity p ? p.getPokemon().getDisplayName().getString() + " lv" + p.getPokemon().getLevel()
                                    : e.getCustomName() == null ? "" : e.getCustomName().getString(), e.getX(), e.getY(), e.getZ()));
            default -> {
                // A line starting with "/" runs as a command from Steve's command source.
                if (line.startsWith("/")) {
                    server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
                } else {
                    out.println("Unknown verb. Verbs: " + VERBS);
                }
            }
        }
    }

    /** As the host does when a player engages a wild Pokémon: party against the Pokémon, in singles. */
    private void battle() {
        // The closest wild Pokémon within 64 blocks.
        nearest(PokemonEntity.class, e -> e.getPokemon().isWild()).ifPresentOrElse(wild -> {
            PlayerBattleActor playerActor = new PlayerBattleActor(player.getUUID(),
                    Cobblemon.INSTANCE.getStorage().getParty(player).toBattleTeam(false, false, null));
            Pokemon pokemon = wild.getPokemon();
            // The wild actor answers every request with a pass.
            PokemonBattleActor wildActor = new PokemonBattleActor(pokemon.getUuid(), new BattlePokemon(pokemon, pokemon, e -> Unit.INSTANCE),
                    -1F, (active, battle, side, moveset, forceSwitch) -> PassActionResponse.INSTANCE);
            BattleRegistry.startBattle(BattleFormat.Companion.getGEN_9_SINGLES(), new BattleSide(playerActor), new BattleSide(wildActor), false);
            // A battle the mod restarts in the boss's mode starts on the next tick.
            server.tickServer();
            // Looked up only after the tick, so a battle restarted in the boss's mode is the one
            // found.
            PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
            out.println(battle == null ? "No battle started"
                    : "Battle " + battle.getFormat().getBattleType().getName() + " against " + pokemon.getDisplayName().getString());
        }, () -> out.println("No wild Pokemon nearby"));
    }

    private void turn() {
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        if (battle == null) {
            out.println("Not in a battle");
            return;
        }
        for (BattleActor actor : battle.getActors()) {
            if (actor instanceof AIBattleActor ai) {
                // Only AI actors choose here, and each choice is printed in Showdown form.
                ai.chooseActions().forEach(choice -> out.println(actor.getName().getString() + " chooses " + choice.toShowdownString()));
            }
        }
    }

    /** Ends the battle as the host does: the losing side faints (unless the player flees), then victory or flight. */
    private void end(String how) {
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        if (battle == null) {
            out.println("Not in a battle");
            return;
        }
        // The player's side is side 1 if its first actor is a PlayerBattleActor, otherwise side 2.
        BattleSide playerSide = battle.getSide1().getActors()[0] instanceof PlayerBattleActor ? battle.getSide1() : battle.getSide2();
        BattleSide otherSide = playerSide == battle.getSide1() ? battle.getSide2() : battle.getSide1();
        if (how.equals("flee")) {
            // Fleeing returns at once, before anything faints.
            battle.flee((PlayerBattleActor) playerSide.getActors()[0]);
            return;
        }
        BattleSide losers = how.equals("win") ? otherSide : playerSide;
        for (BattleActor actor : losers.getActors()) {
            // Every Pokémon of each losing actor faints before win is called.
            actor.getPokemonList().forEach(battle::faint);
        }
        // Winners and losers are passed as lists of actors.
        battle.win(List.of((how.equals("win") ? playerSide : otherSide).getActors()), List.of(losers.getActors()));
    }

    private <T extends Entity> java.util.Optional<T> nearest(Class<T> type, java.util.function.Predicate<T> filter) {
        // The match with the smallest squared block distance to the player; empty if nothing
        // matches inside the 64-block box.
        return server.overworld().getEntitiesOfClass(type, player.getBoundingBox().inflate(64), filter).stream()
                .min(Comparator.comparingDouble(e -> e.blockPosition().distSqr(player.blockPosition())));
    }

    private static String stats(Pokemon pokemon, boolean evs) {
        StringBuilder text = new StringBuilder();
        for (Stats stat : List.of(Stats.HP, Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED)) {
            // Values appear in HP, attack, defence, special attack, special defence, speed order,
            // with a slash before each value except the first.
            text.append(text.isEmpty() ? "" : "/").append(evs ? pokemon.getEvs().get(stat) : pokemon.getIvs().get(stat));
        }
        return text.toString();
    }
}
