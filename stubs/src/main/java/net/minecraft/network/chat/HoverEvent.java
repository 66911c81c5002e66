// Stand-in for Minecraft's HoverEvent: what hovering over a text shows.
package net.minecraft.network.chat;

public class HoverEvent {
    public static final class Action<T> {
        /**
         * Only SHOW_TEXT exists in this stub; Minecraft's HoverEvent also has SHOW_ITEM and
         * SHOW_ENTITY.
         */
        public static final Action<Component> SHOW_TEXT = new Action<>("show_text");
        private final String name;
        private Action(String name) { this.name = name; }
        public String getName() { return name; }
    }

    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) { this.action = action; this.value = value; }

    public Action<?> getAction() { return action; }
    @SuppressWarnings("unchecked")
    public <T> T getValue(Action<T> a) { return action == a ? (T) value : null; }
    public boolean equals(Object o) { return o instanceof HoverEvent e && e.action == action && e.value.equals(value); }
    public int hashCode() { return action.hashCode() * 31 + value.hashCode(); }
}
