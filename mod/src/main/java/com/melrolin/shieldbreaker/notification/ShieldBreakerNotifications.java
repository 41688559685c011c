package com.melrolin.shieldbreaker.notification;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Util;

/**
 * Corner toast showing the enabled state. It slides in over 260 ms, fades over the last 260 ms and
 * lives 2400 ms.
 */
public final class ShieldBreakerNotifications {
    private static final long DURATION_MS = 2400L;
    private static final long SLIDE_MS = 260L;

    private boolean enabledState;
    /**
     * -1 means nothing is shown.
     */
    private long startedAt = -1L;

    /**
     * A new push restarts the animation and replaces any toast already showing.
     */
    public void push(boolean enabledState) {
        this.enabledState = enabledState;
        this.startedAt = Util.getMillis();
    }

    public void render(GuiGraphicsExtractor context) {
        if (startedAt < 0L) return;
        long age = Util.getMillis() - startedAt;
        if (age >= DURATION_MS) {
            startedAt = -1L;
            return;
        }

        Minecraft client = Minecraft.getInstance();
        Font textRenderer = client.font;

        String status = enabledState ? "ENABLED" : "DISABLED";
        String message = "§lShield Breaker " + status;
        int textWidth = textRenderer.width(message);
        int boxWidth = textWidth + 24;
        int boxHeight = 22;
        int screenWidth = client.getWindow().getGuiScaledWidth();
        int targetX = screenWidth - boxWidth - 18;
        int y = 18;

        float in = clamp(age / (float) SLIDE_MS);
        // Fades over the final SLIDE_MS. For example, age 2270 gives (2400 - 2270) / 260 = 0.5.
        float out = age > DURATION_MS - SLIDE_MS ? clamp((DURATION_MS - age) / (float) SLIDE_MS) : 1.0f;
        float alpha = easeOut(in) * out;
        // Starts 34 px right of its resting spot and reaches it at age 260.
        int x = targetX + Math.round((1f - easeOut(in)) * 34f);

        int baseAlpha = Math.round(180f * alpha);
        int lineAlpha = Math.round(230f * alpha);
        int textAlpha = Math.round(255f * alpha);

        int accent = enabledState ? 0x00FF22 : 0xFF3333;
        int bgAccent = enabledState ? 0x0C2413 : 0x240C0C;

        context.fill(x + 4, y + 4, x + boxWidth + 4, y + boxHeight + 4, withAlpha(0x000000, Math.round(80f * alpha)));
        context.fill(x, y, x + boxWidth, y + boxHeight, withAlpha(bgAccent, baseAlpha));

        drawBorder(context, x, y, boxWidth, boxHeight, withAlpha(accent, lineAlpha));
        context.text(textRenderer, message, x + 12, y + 7, withAlpha(accent, textAlpha));
    }

    private static void drawBorder(GuiGraphicsExtractor context, int x, int y, int width, int height, int color) {
        context.fill(x, y, x + width, y + 2, color);
        context.fill(x, y + height - 2, x + width, y + height, color);
        context.fill(x, y, x + 2, y + height, color);
        context.fill(x + width - 2, y, x + width, y + height, color);
    }

    private static int withAlpha(int rgb, int alpha) {
        // Packs ARGB. For example, withAlpha(0x00FF22, 128) = 0x8000FF22.
        return ((alpha & 0xFF) << 24) | (rgb & 0xFFFFFF);
    }

    private static float easeOut(float value) {
        float clamped = clamp(value);
        float inverted = 1f - clamped;
        // Cubic ease-out: 0.5 maps to 1 - 0.5³ = 0.875.
        return 1f - inverted * inverted * inverted;
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
