/*
 * Registers the admin command that spawns a chosen boss next to a given player. Brigadier parses
 * the player, the boss id and an optional level. spawn then looks up the definition in
 * PokemonBossManager, settles the level, builds the Pokémon with PokemonBossCreator and hands it
 * to PokemonBossSpawner. A missing definition or a failed build sends a red message and returns 0
 * without spawning anything.
 */
package com.belnerel.command;

import com.belnerel.data.PokemonBossDefinition;
import com.belnerel.manager.PokemonBossManager;
import com.belnerel.utils.boss.PokemonBossCreator;
import com.belnerel.utils.boss.PokemonBossLevelUtils;
import com.belnerel.utils.boss.PokemonBossSpawner;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class SpawnPokemonBossCommand {
    /**
     * Holds only static command registration and handlers, so it is never instantiated.
     */
    private SpawnPokemonBossCommand() {
    }

    /**
     * /spawnpokemonboss &lt;player&gt; &lt;bossUniqueId&gt; [level], for permission level 2 like
     * spawnpokemonbossat. Without a level the boss level follows the player's Pokémon, as a random
     * spawn's does; a given level (1–900) is used as it is.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The level argument's range comes from PokemonBossCreator's bounds, so Brigadier rejects
        // any value outside it before spawn runs. The boss id is parsed with word(), so only
        // unquoted characters can be entered.
        dispatcher.register(Commands.literal("spawnpokemonboss")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("bossUniqueId", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Id suggestions are filled by the same helper that
                                    // PokemonBossSpawnPointCommand uses, so both commands offer
                                    // the same list.
                                    PokemonBossSpawnPointCommand.suggestAllBossIds(builder);
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> spawn(
                                        ctx.getSource(),
                                        EntityArgument.getPlayer(ctx, "player"),
                                        StringArgumentType.getString(ctx, "bossUniqueId"),
                                        null
                                ))
                                .then(Commands.argument("level", IntegerArgumentType.integer(PokemonBossCreator.MIN_LEVEL, PokemonBossCreator.MAX_LEVEL))
                                        .executes(ctx -> spawn(
                                                ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "player"),
                                                StringArgumentType.getString(ctx, "bossUniqueId"),
                                                IntegerArgumentType.getInteger(ctx, "level")
                                        ))
                                )
                        )
                )
        );
    }

    /**
     * The boss appears three blocks in front of the player (PokemonBossSpawner). No spawn event is
     * posted: that event belongs to random spawns.
     */
    private static int spawn(CommandSourceStack source, ServerPlayer player, String bossUniqueId, Integer level) {
        PokemonBossDefinition definition = PokemonBossManager.getPokemonBossByUniqueId(bossUniqueId);
        if (definition == null) {
            source.sendFailure(Component.translatable("command.boss.spawn.boss_not_found", bossUniqueId).withStyle(ChatFormatting.RED));
            return 0;
        }

        // With no level given, the player's highest Pokémon level from getPlayerMaxPokemonLevel is
        // passed through calculateCustomBossLevel. A typed level skips both steps.
        int bossLevel = level != null
                ? level
                : PokemonBossLevelUtils.calculateCustomBossLevel(PokemonBossLevelUtils.getPlayerMaxPokemonLevel(player));
        Pokemon pokemon = PokemonBossCreator.createBossPokemon(definition, bossLevel, ThreadLocalRandom.current(), player);
        // A null result means the boss could not be built. The message names the definition's id,
        // not the id as typed.
        if (pokemon == null) {
            source.sendFailure(Component.translatable("command.boss.spawn.failed", definition.uniqueId()).withStyle(ChatFormatting.RED));
            return 0;
        }

        // Spawning comes only after creation succeeded, so a failed build leaves the world
        // untouched.
        PokemonBossSpawner.getInstance().spawnBossForPlayer(pokemon, player);
        // The final true also sends the success message to other operators, not only to the
        // sender.
        source.sendSuccess(() -> Component.translatable(
                "command.boss.spawn.success",
                definition.displayName(),
                pokemon.getLevel(),
                player.getDisplayName()
        ).withStyle(ChatFormatting.GREEN), true);
        // Brigadier counts the returned 1 as one successful execution, while the failure paths
        // return 0.
        return 1;
    }
}
