// Stand-in for Minecraft's Blaze3D platform layer: not the game, only what the mod calls.
package com.mojang.blaze3d.platform;

/** The game window; the GUI is laid out in pixels of guiScale window pixels each. */
public final class Window {
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        // Rounds down; the game rounds a fractional scaled width up.
        return width / guiScale;
    }

    public int getGuiScaledHeight() {
        return height / guiScale;
    }
}
