// Stand-in for Minecraft's Component: styled chat text (literal or translatable) with siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    Style getStyle();
    List<Component> getSiblings();
    /** This text and its siblings', translations resolved through the en_us.json lang files on the classpath. */
    String getString();
    MutableComponent plainCopy();
    default MutableComponent copy() {
        MutableComponent c = plainCopy().setStyle(getStyle());
        getSiblings().forEach(c::append);
        return c;
    }

    static MutableComponent empty() { return literal(""); }
    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
}
