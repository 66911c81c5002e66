package com.belnerel.command;

import com.belnerel.data.PokemonBossDefinition;
import com.belnerel.system.spawn.PokemonBossSpawnSystem;
import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class CheckPokemonBossCommand {
    /**
     * Holds only static command registration and handlers, so it is never instantiated.
     */
    private CheckPokemonBossCommand() {
    }

    /**
     * /checkpokemonboss [player], for permission level 2. Without a player it checks the sender,
     * which must then be a player.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("checkpokemonboss")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> check(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> check(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))
                )
        );
    }

    /**
     * Lists the bosses whose biome and time rules fit the player right now, then the time left
     * until the fixed check at the end of the current interval. Random checks inside the interval
     * may come sooner; they are not shown.
     */
    private static int check(CommandSourceStack source, ServerPlayer player) {
        List<PokemonBossDefinition> bosses = PokemonBossSpawnSystem.getAvailableBossesForPlayer(player);
        source.sendSuccess(() -> Component.translatable("command.boss.check.header", player.getDisplayName()).withStyle(ChatFormatting.GOLD), false);
        if (bosses.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("command.boss.check.none").withStyle(ChatFormatting.GRAY), false);
        }
        for (PokemonBossDefinition boss : bosses) {
            source.sendSuccess(() -> Component.translatable(
                    "command.boss.check.entry",
                    boss.displayName(),
                    boss.uniqueId(),
                    boss.spawnRule().spawnWeight()
            ).withStyle(ChatFormatting.YELLOW), false);
        }

        // The interval stays 0 until the spawn system's first enabled tick, so no check is
        // scheduled yet.
        int interval = PokemonBossSpawnSystem.getCurrentRandomizedInterval();
        if (interval <= 0) {
            source.sendSuccess(() -> Component.translatable("command.boss.check.not_scheduled").withStyle(ChatFormatting.GRAY), false);
        } else {
            // Seconds round up: 70 ticks left show as 4 s.
            int ticksLeft = Math.max(0, interval - PokemonBossSpawnSystem.getGlobalTickCounter());
            source.sendSuccess(() -> Component.translatable("command.boss.check.next", (ticksLeft + 19) / 20, ticksLeft).withStyle(ChatFormatting.AQUA), false);
        }
        return 1;
    }
}
