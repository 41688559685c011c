// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft;

public enum ChatFormatting {
    YELLOW(0xFFFF55),
    WHITE(0xFFFFFF),
    BOLD(-1),
    RED(0xFF5555),
    GREEN(0x55FF55);

    /** The RGB colour, or -1 for a style that is not a colour. */
    public final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    /** Drops the section-sign codes (a section sign and the character after it). */
    public static String stripFormatting(String text) {
        // Null throws here; Minecraft returns null and strips only known codes.
        return text.replaceAll("\u00a7.", "");
    }
}
