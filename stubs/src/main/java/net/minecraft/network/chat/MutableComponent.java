// Stand-in for Minecraft's MutableComponent: a Component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text, key; // exactly one is set: literal text or translation key
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public String getKey() { return key; }
    public Object[] getArgs() { return args; }
    public Style getStyle() { return style; }
    public List<Component> getSiblings() { return siblings; }
    public MutableComponent plainCopy() { return new MutableComponent(text, key, args); }

    public MutableComponent setStyle(Style style) { this.style = style; return this; }
    /**
     * Replaces the whole style in this stub; Minecraft merges s over the current style, so fields
     * that s leaves unset keep their old values.
     */
    public MutableComponent withStyle(Style s) { return setStyle(s); }
    public MutableComponent withStyle(UnaryOperator<Style> op) { return setStyle(op.apply(style)); }
    public MutableComponent withStyle(ChatFormatting f) { return setStyle(style.applyFormat(f)); }
    public MutableComponent withStyle(ChatFormatting... fs) { return setStyle(style.applyFormats(fs)); }
    public MutableComponent withColor(int rgb) { return setStyle(style.withColor(rgb)); }
    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent append(String s) { return append(Component.literal(s)); }

    public String getString() {
        StringBuilder b = new StringBuilder(text != null ? text : Lang.format(key, args));
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }

    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
            && Arrays.equals(args, c.args) && siblings.equals(c.siblings) && style.equals(c.style);
    }
    public int hashCode() { return Objects.hash(text, key, Arrays.hashCode(args), siblings, style); }
    public String toString() {
        return (text != null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}")
            + (style.isEmpty() ? "" : "[style=" + style + "]") + (siblings.isEmpty() ? "" : "[siblings=" + siblings + "]");
    }
}
