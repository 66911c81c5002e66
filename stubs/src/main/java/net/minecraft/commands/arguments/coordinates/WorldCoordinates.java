// Stand-in for Minecraft's WorldCoordinates: three absolute or ~relative coordinates.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public record WorldCoordinates(Part x, Part y, Part z) implements Coordinates {
    public record Part(boolean relative, double value) {
        double get(double origin) { return relative ? origin + value : value; }
    }

    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 o = source.getPosition();
        return new Vec3(x.get(o.x), y.get(o.y), z.get(o.z));
    }

    /** Parses "x y z" of integers or ~offsets (block positions). */
    public static WorldCoordinates parseInt(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Part x = part(reader), y, z;
        if (!reader.canRead() || reader.peek() != ' ') { reader.setCursor(start); throw CommandSyntaxException.at(Component.translatable("argument.pos3d.incomplete").getString(), reader); }
        reader.skip();
        y = part(reader);
        if (!reader.canRead() || reader.peek() != ' ') { reader.setCursor(start); throw CommandSyntaxException.at(Component.translatable("argument.pos3d.incomplete").getString(), reader); }
        reader.skip();
        z = part(reader);
        return new WorldCoordinates(x, y, z);
    }

    private static Part part(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '^') throw CommandSyntaxException.at(Component.translatable("argument.pos.mixed").getString(), reader);
        boolean rel = reader.canRead() && reader.peek() == '~';
        if (rel) {
            reader.skip();
            if (!reader.canRead() || reader.peek() == ' ') return new Part(true, 0);
            int s = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            // Minecraft reads the offset with StringReader.readDouble, which takes only digits,
            // '.' and '-'; Double.parseDouble here also accepts forms such as ~1e3 (1000.0) or
            // ~2d.
            try { return new Part(true, Double.parseDouble(reader.getString().substring(s, reader.getCursor()))); }
            catch (NumberFormatException e) { reader.setCursor(s); throw CommandSyntaxException.at(Component.translatable("parsing.double.invalid", reader.getRemaining().split(" ")[0]).getString(), reader); }
        }
        if (!reader.canRead() || reader.peek() == ' ') throw CommandSyntaxException.at(Component.translatable("argument.pos.missing.int").getString(), reader);
        return new Part(false, reader.readInt());
    }
}
