// Stand-in for Minecraft's Window: the game window's scaled size (no real window).
package com.mojang.blaze3d.platform;

public class Window {
    private int guiScaledWidth = 427, guiScaledHeight = 240;

    public int getGuiScaledWidth() { return guiScaledWidth; }
    public int getGuiScaledHeight() { return guiScaledHeight; }
}
