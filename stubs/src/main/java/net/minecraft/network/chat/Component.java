// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Text with at most a colour; styles that are not colours are kept out of the stand-in's drawing. */
public final class Component {
    private final String text;
    private final int color;

    private Component(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public static Component literal(String text) {
        return new Component(text, -1);
    }

    public Component withStyle(ChatFormatting... formats) {
        int newColor = color;
        for (ChatFormatting format : formats) {
            if (format.color >= 0) {
                newColor = format.color;
            }
        }
        return new Component(text, newColor);
    }

    public String getString() {
        return text;
    }

    /** The RGB colour given by withStyle, or -1 for none. */
    public int color() {
        return color;
    }
}
