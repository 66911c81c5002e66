// Stand-in for Minecraft's DimensionArgument: a dimension id, resolved to one of the server's levels.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public class DimensionArgument implements ArgumentType<ResourceLocation> {
    public static DimensionArgument dimension() { return new DimensionArgument(); }

    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException { return ResourceLocation.read(reader); }

    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (context.getSource() instanceof CommandSourceStack src)
            for (ServerLevel level : src.getServer().getAllLevels()) {
                String id = level.dimension().location().toString();
                // Only a prefix of the full id or of its path matches here; Minecraft also matches
                // after an underscore, so "end" suggests minecraft:the_end there but not in this
                // stub.
                if (id.startsWith(builder.getRemaining()) || level.dimension().location().getPath().startsWith(builder.getRemaining())) builder.suggest(id);
            }
        return builder.buildFuture();
    }

    public static ServerLevel getDimension(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        ResourceLocation id = context.getArgument(name, ResourceLocation.class);
        ServerLevel level = context.getSource().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
        if (level == null) throw new CommandSyntaxException(Component.translatable("argument.dimension.invalid", id).getString());
        return level;
    }
}
