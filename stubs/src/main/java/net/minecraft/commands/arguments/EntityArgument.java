// Stand-in for Minecraft's EntityArgument: a player name, UUID or @p/@a/@r/@s/@e selector (no [..] options).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single, playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) { this.single = single; this.playersOnly = playersOnly; }

    public static EntityArgument entity() { return new EntityArgument(true, false); }
    public static EntityArgument entities() { return new EntityArgument(false, false); }
    public static EntityArgument player() { return new EntityArgument(true, true); }
    public static EntityArgument players() { return new EntityArgument(false, true); }

    public static Entity getEntity(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, EntitySelector.class).findSingleEntity(ctx.getSource());
    }
    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        Collection<? extends Entity> found = ctx.getArgument(name, EntitySelector.class).findEntities(ctx.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException(Component.translatable("argument.entity.notfound.entity").getString());
        return found;
    }
    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, EntitySelector.class).findSinglePlayer(ctx.getSource());
    }
    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = ctx.getArgument(name, EntitySelector.class).findPlayers(ctx.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException(Component.translatable("argument.entity.notfound.player").getString());
        return found;
    }

    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            // Minecraft reports a bare "@" with argument.entity.selector.missing; this stub reads
            // a blank kind and reports argument.entity.selector.unknown instead.
            char kind = reader.canRead() ? reader.read() : ' ';
            if ("parse".indexOf(kind) < 0 || reader.canRead() && reader.peek() != ' ') {
                reader.setCursor(start);
                throw CommandSyntaxException.at(Component.translatable("argument.entity.selector.unknown", reader.getRemaining().split(" ")[0]).getString(), reader);
            }
            selector = new EntitySelector(kind, null, playersOnly);
        } else {
            String token = reader.readUnquotedString();
            // Minecraft caps tokens that are not UUIDs at 16 characters; this stub accepts up to
            // 36 for any token, so a 20-letter name parses here but fails there.
            if (token.isEmpty() || token.length() > 36) {
                reader.setCursor(start);
                throw CommandSyntaxException.at(Component.translatable("argument.entity.invalid").getString(), reader);
            }
            selector = new EntitySelector(' ', token, playersOnly);
        }
        if (single && selector.getMaxResults() > 1) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(Component.translatable(playersOnly ? "argument.player.toomany" : "argument.entity.toomany").getString(), reader);
        }
        if (playersOnly && selector.includesEntities()) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(Component.translatable("argument.player.entities").getString(), reader);
        }
        return selector;
    }

    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (context.getSource() instanceof CommandSourceStack src) {
            List<String> options = new ArrayList<>(src.getOnlinePlayerNames());
            if (src.hasPermission(2)) options.addAll(playersOnly ? List.of("@p", "@a", "@r", "@s") : List.of("@p", "@a", "@r", "@s", "@e"));
            String typed = builder.getRemainingLowerCase();
            for (String o : options) if (o.toLowerCase().startsWith(typed)) builder.suggest(o);
        }
        return builder.buildFuture();
    }
}
