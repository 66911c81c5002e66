// Stand-in for Minecraft's BlockPosArgument: "x y z" (integers or ~offsets) as a block position.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static BlockPosArgument blockPos() { return new BlockPosArgument(); }

    /**
     * Minecraft reads input starting with ^ as local coordinates; here it is rejected.
     */
    public Coordinates parse(StringReader reader) throws CommandSyntaxException { return WorldCoordinates.parseInt(reader); }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> ctx, String name) {
        return ctx.getArgument(name, Coordinates.class).getBlockPos(ctx.getSource());
    }
    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return getLoadedBlockPos(ctx, ctx.getSource().getLevel(), name);
    }
    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> ctx, ServerLevel level, String name) throws CommandSyntaxException {
        BlockPos pos = getBlockPos(ctx, name);
        // Minecraft also throws argument.pos.outofworld outside the build height.
        if (!level.isLoaded(pos)) throw new CommandSyntaxException(Component.translatable("argument.pos.unloaded").getString());
        return pos;
    }
}
