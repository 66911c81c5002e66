// Stand-in for Minecraft's GuiGraphics: compile-shaped holder (nothing is drawn).
package net.minecraft.client.gui;

public class GuiGraphics {
}
