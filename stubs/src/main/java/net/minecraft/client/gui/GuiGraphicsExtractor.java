// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import net.minecraft.ChatFormatting;

/** Draws one frame into an image: coordinates in GUI pixels, colours as ARGB. */
public class GuiGraphicsExtractor {
    private final Graphics2D graphics;
    private final int guiWidth;

    public GuiGraphicsExtractor(BufferedImage image, int guiScale) {
        this.graphics = image.createGraphics();
        this.guiWidth = image.getWidth() / guiScale;
        graphics.scale(guiScale, guiScale);
        graphics.setComposite(AlphaComposite.SrcOver);
        // Text is drawn with AWT's 10-point monospaced font rather than Minecraft's glyphs, so the
        // drawn width need not match Font.width.
        graphics.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    public int guiWidth() {
        return guiWidth;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, false);
    }

    /** The shadow is the text a pixel down and right, at a quarter of the brightness. */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        String plain = ChatFormatting.stripFormatting(text);
        if (shadow) {
            graphics.setColor(new Color(color & 0xFF000000 | (color & 0xFCFCFC) >> 2, true));
            graphics.drawString(plain, x + 1, y + 9);
        }
        graphics.setColor(new Color(color, true));
        graphics.drawString(plain, x, y + 8);
    }
}
