// Stand-in for Minecraft's Commands: the server's command dispatcher, with the built-in say and give commands.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Stand-in constructor: a dispatcher holding `say <message>` and `give <targets> <item> [count]`. */
    public Commands() {
        // Minecraft reads the message with MessageArgument, which expands entity selectors in the
        // text and sends it as say-type chat; here the raw text goes out as a system announcement.
        dispatcher.register(literal("say").requires(s -> s.hasPermission(2))
            .then(argument("message", StringArgumentType.greedyString()).executes(ctx -> {
                CommandSourceStack src = ctx.getSource();
                src.getServer().getPlayerList().broadcastSystemMessage(
                    Component.translatable("chat.type.announcement", src.getDisplayName(), StringArgumentType.getString(ctx, "message")), false);
                return 1;
            })));
        dispatcher.register(literal("give").requires(s -> s.hasPermission(2))
            .then(argument("targets", EntityArgument.players())
                .then(argument("item", ResourceLocationArgument.id())
                    .suggests((ctx, b) -> { BuiltInRegistries.ITEM.keySet().forEach(id -> { if (id.toString().startsWith(b.getRemaining()) || id.getPath().startsWith(b.getRemaining())) b.suggest(id.toString()); }); return b.buildFuture(); })
                    .executes(ctx -> give(ctx.getSource(), ResourceLocationArgument.getId(ctx, "item"), EntityArgument.getPlayers(ctx, "targets"), 1))
                    .then(argument("count", IntegerArgumentType.integer(1))
                        .executes(ctx -> give(ctx.getSource(), ResourceLocationArgument.getId(ctx, "item"), EntityArgument.getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "count")))))));
    }

    private static int give(CommandSourceStack src, ResourceLocation itemId, Collection<ServerPlayer> targets, int count) throws CommandSyntaxException {
        // Minecraft also fails with commands.give.failed.toomanyitems when count exceeds 100
        // stacks of the item; no count cap applies here.
        if (!BuiltInRegistries.ITEM.containsKey(itemId))
            throw new CommandSyntaxException(Component.translatable("argument.item.id.invalid", itemId).getString());
        Item item = BuiltInRegistries.ITEM.get(itemId);
        Component name = new ItemStack(item, count).getDisplayName();
        for (ServerPlayer player : targets) {
            ItemStack stack = new ItemStack(item, count);
            if (!player.getInventory().add(stack) && !stack.isEmpty()) { // what did not fit is dropped at the player's feet
                Vec3 pos = player.position();
                player.serverLevel().addFreshEntity(new ItemEntity(player.serverLevel(), pos.x, pos.y, pos.z, stack));
            }
        }
        if (targets.size() == 1) src.sendSuccess(() -> Component.translatable("commands.give.success.single", count, name, targets.iterator().next().getDisplayName()), true);
        else src.sendSuccess(() -> Component.translatable("commands.give.success.multiple", count, name, targets.size()), true);
        return targets.size();
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }
    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a command line (a leading '/' is dropped); errors go to the source as failure messages. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            // Minecraft follows this with a line quoting up to ten characters before the error
            // cursor and a <--[HERE] marker; only the message is sent here.
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendFailure(Component.translatable("command.failed"));
            e.printStackTrace();
        }
    }
}
