/*
 * Shows a small status box near the top-right of the screen for 2.4 seconds after `push` is
 * called, saying whether Shield Breaker is enabled or disabled. `push` stores the state and a
 * start time. `extractRenderState` is called once per frame and works out the box's position and
 * opacity from the time elapsed since then. It clears the start time once the box has expired, so
 * nothing is drawn until the next `push`.
 */
package com.melrolin.shieldbreaker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Util;

public final class ShieldBreakerNotifications {
    /**
     * Total time the box stays visible; once `age` reaches this, `startedAt` is reset and drawing
     * stops.
     */
    private static final long DURATION_MS = 2400L;
    /**
     * Length of both the slide-in/fade-in window at the start and the fade-out window at the end.
     */
    private static final long SLIDE_MS = 260L;
    private boolean enabledState;
    /**
     * -1 means no notification is showing; any other value is the `Util.getMillis()` time of the
     * last `push`.
     */
    private long startedAt = -1L;

    public void push(boolean enabledState) {
        this.enabledState = enabledState;
        this.startedAt = Util.getMillis();
    }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        if (startedAt < 0L) {
            return;
        }

        long age = Util.getMillis() - startedAt;
        if (age >= DURATION_MS) {
            startedAt = -1L;
            return;
        }

        Minecraft client = Minecraft.getInstance();
        Font font = client.font;
        String status = enabledState ? "ENABLED" : "DISABLED";
        String message = "§lShield Breaker " + status;
        int textWidth = font.width(message);
        int boxWidth = textWidth + 24;
        int boxHeight = 22;
        int targetX = graphics.guiWidth() - boxWidth - 18;
        int y = 18;

        // Worked example at age 130 ms: in = 0.5, easeOut(0.5) = 1 - 0.5³ = 0.875, so alpha is
        // 0.875 and the box sits round(0.125 * 34) = 4 px right of its target. Fade-out starts
        // after 2140 ms; at 2270 ms, out = 130/260 = 0.5.
        float in = clamp(age / (float) SLIDE_MS);
        float out = age > DURATION_MS - SLIDE_MS ? clamp((DURATION_MS - age) / (float) SLIDE_MS) : 1F;
        float alpha = easeOut(in) * out;
        int x = targetX + Math.round((1F - easeOut(in)) * 34F);

        int bg = enabledState ? 0x0C2413 : 0x240C0C;
        int accent = enabledState ? 0x00FF22 : 0xFF3333;
        int shadow = 0x000000;
        int baseAlpha = Math.round(180F * alpha);
        int lineAlpha = Math.round(230F * alpha);
        int textAlpha = Math.round(255F * alpha);

        // The drop shadow is offset by 4 px and drawn first, so the box and border are painted
        // over it.
        graphics.fill(x + 4, y + 4, x + boxWidth + 4, y + boxHeight + 4, withAlpha(shadow, Math.round(80F * alpha)));
        graphics.fill(x, y, x + boxWidth, y + boxHeight, withAlpha(bg, baseAlpha));
        drawBorder(graphics, x, y, boxWidth, boxHeight, withAlpha(accent, lineAlpha));
        graphics.text(font, message, x + 12, y + 7, withAlpha(accent, textAlpha), true);
    }

    private static void drawBorder(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x, y, x + width, y + 2, color);
        graphics.fill(x, y + height - 2, x + width, y + height, color);
        graphics.fill(x, y, x + 2, y + height, color);
        graphics.fill(x + width - 2, y, x + width, y + height, color);
    }

    /**
     * Puts `alpha` in the top byte over a 24-bit RGB value; for example `withAlpha(0x00FF22, 230)`
     * gives `0xE600FF22`.
     */
    private static int withAlpha(int rgb, int alpha) {
        return (alpha & 0xFF) << 24 | (rgb & 0x00FFFFFF);
    }

    /**
     * Cubic ease-out that starts fast and slows near 1; its input is clamped first, so the result
     * stays in 0..1.
     */
    private static float easeOut(float value) {
        float t = 1F - clamp(value);
        return 1F - t * t * t;
    }

    private static float clamp(float value) {
        return Math.max(0F, Math.min(1F, value));
    }
}
