// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.ChatFormatting;

/** Every character is 6 pixels wide; formatting codes take no room. */
public class Font {
    private static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return ChatFormatting.stripFormatting(text).length() * CHAR_WIDTH;
    }
}
