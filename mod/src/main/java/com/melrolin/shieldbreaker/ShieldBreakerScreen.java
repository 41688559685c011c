package com.melrolin.shieldbreaker;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

public final class ShieldBreakerScreen
    extends Screen {
    private static final int PANEL_WIDTH = 250;
    private static final int PANEL_HEIGHT = 210;
    private static final int GREEN = 65314;
    private static final int RED = 16724787;
    private static final int WHITE = 16777215;
    private final long openedAt = Util.getMillis();
    private long enabledFlashAt = -1L;
    private boolean waitingForKey;
    private Button keybindButton;
    private Button toggleButton;
    private Button stunSlamButton;
    private Button notificationsButton;
    private Button closeButton;
    private float stunSlamReveal = -1.0f;
    private int sliderX;
    private int sliderY;
    private int sliderWidth;
    private boolean draggingSlider;
    private double visualRatio = -1.0;
    private float trackColorTransition = -1.0f;

    public ShieldBreakerScreen() {
        super(Component.literal("Shield Breaker"));
        if (ShieldBreakerClient.config().isEnabled()) {
            // Opening the screen while already enabled plays the enable flash once.
            this.enabledFlashAt = Util.getMillis();
        }
    }

    protected void init() {
        int x = (this.width - PANEL_WIDTH) / 2;
        int y = (this.height - PANEL_HEIGHT) / 2;
        int centerX = x + 125;
        int wideWidth = 220;
        int smallWidth = 170;
        this.keybindButton = this.addRenderableWidget(Button.builder(Component.literal(this.keybindText()), button -> {
            this.waitingForKey = true;
            this.updateButtonLabels();
        }).bounds(centerX - wideWidth / 2, y + 52, wideWidth, 20).build());
        this.sliderWidth = wideWidth;
        boolean enabled = ShieldBreakerClient.config().isEnabled();
        // A reveal of -1 means it has not been set yet. init runs again on resize, and this check
        // keeps a running animation from jumping to its end value.
        if (this.stunSlamReveal < 0.0f) {
            this.stunSlamReveal = enabled ? 1.0f : 0.0f;
        }
        this.toggleButton = this.addRenderableWidget(Button.builder(Component.literal(enabled ? "\u2718 Disable" : "\u2714 Enable"), button -> {
            boolean newEnabled = !ShieldBreakerClient.config().isEnabled();
            ShieldBreakerClient.setEnabled(newEnabled);
            if (newEnabled) {
                this.enabledFlashAt = Util.getMillis();
            }
            this.updateButtonLabels();
        }).bounds(centerX - smallWidth / 2, y + 123, smallWidth, 20).build());
        this.stunSlamButton = this.addRenderableWidget(Button.builder(Component.literal(this.stunSlamText()), button -> {
            ShieldBreakerClient.setStunSlamEnabled(!ShieldBreakerClient.config().isStunSlamEnabled());
            this.updateButtonLabels();
        }).bounds(centerX - wideWidth / 2, y + 148, wideWidth, 20).build());
        this.notificationsButton = this.addRenderableWidget(Button.builder(Component.literal(this.notificationsText()), button -> {
            ShieldBreakerClient.setNotificationsEnabled(!ShieldBreakerClient.config().isNotificationsEnabled());
            this.updateButtonLabels();
        }).bounds(centerX - wideWidth / 2, y + 148, wideWidth, 20).build());
        this.closeButton = this.addRenderableWidget(Button.builder(Component.literal("Close"), button -> this.onClose()).bounds(centerX - smallWidth / 2, y + 173, smallWidth, 20).build());
        // The bounds given above are only a starting point. This call moves every button to its
        // real spot for the current animated panel height.
        this.layoutAnimatedButtons();
        this.updateButtonLabels();
    }

    private void updateButtonLabels() {
        // This returns early if called before init has created the buttons.
        if (this.keybindButton == null || this.toggleButton == null || this.stunSlamButton == null || this.notificationsButton == null) {
            return;
        }
        boolean enabled = ShieldBreakerClient.config().isEnabled();
        boolean stunSlam = ShieldBreakerClient.config().isStunSlamEnabled();
        boolean notifications = ShieldBreakerClient.config().isNotificationsEnabled();
        this.keybindButton.setMessage(Component.literal(this.keybindText()).withStyle(this.waitingForKey ? ChatFormatting.YELLOW : ChatFormatting.WHITE));
        this.toggleButton.setMessage(Component.literal(enabled ? "\u2718 Disable" : "\u2714 Enable").withStyle(ChatFormatting.BOLD, enabled ? ChatFormatting.RED : ChatFormatting.GREEN));
        this.stunSlamButton.setMessage(Component.literal(this.stunSlamText()).withStyle(ChatFormatting.BOLD, stunSlam ? ChatFormatting.RED : ChatFormatting.GREEN));
        this.notificationsButton.setMessage(Component.literal("Notifications: " + (notifications ? "ON" : "OFF")).withStyle(notifications ? ChatFormatting.GREEN : ChatFormatting.RED));
    }

    private String notificationsText() {
        return "Notifications: " + (ShieldBreakerClient.config().isNotificationsEnabled() ? "ON" : "OFF");
    }

    private String stunSlamText() {
        return ShieldBreakerClient.config().isStunSlamEnabled() ? "\u2718 Stun Slam Disable" : "\u2714 Stun Slam Enable";
    }

    private void layoutAnimatedButtons() {
        if (this.keybindButton == null || this.toggleButton == null || this.stunSlamButton == null || this.notificationsButton == null || this.closeButton == null) {
            return;
        }
        int x = (this.width - PANEL_WIDTH) / 2;
        int y = (this.height - this.currentPanelHeight()) / 2;
        int centerX = x + 125;
        int wideWidth = 220;
        int smallWidth = 170;
        // Both offsets follow the eased reveal. At reveal 0.5, smoothStep gives 0.5, so the lower
        // buttons move down 13 px (12.5 rounded) and the stun slam button sits 4 px above its
        // resting row.
        int shift = Math.round(25.0f * ShieldBreakerScreen.smoothStep(this.stunSlamReveal));
        int slideDown = Math.round(-8.0f * (1.0f - ShieldBreakerScreen.smoothStep(this.stunSlamReveal)));
        ShieldBreakerScreen.setPosition(this.keybindButton, centerX - wideWidth / 2, y + 52);
        this.sliderX = centerX - this.sliderWidth / 2;
        this.sliderY = y + 96;
        ShieldBreakerScreen.setPosition(this.toggleButton, centerX - smallWidth / 2, y + 123);
        ShieldBreakerScreen.setPosition(this.stunSlamButton, centerX - wideWidth / 2, y + 148 + slideDown);
        ShieldBreakerScreen.setPosition(this.notificationsButton, centerX - wideWidth / 2, y + 148 + shift);
        ShieldBreakerScreen.setPosition(this.closeButton, centerX - smallWidth / 2, y + 173 + shift);
        // The stun slam button only takes clicks once it is more than a third revealed and the
        // module is enabled, so a half-faded button cannot be pressed.
        this.stunSlamButton.active = ShieldBreakerClient.config().isEnabled() && this.stunSlamReveal > 0.35f;
        // Below 3% reveal the button is hidden outright rather than drawn nearly transparent.
        this.stunSlamButton.visible = this.stunSlamReveal > 0.03f;
    }

    private static void setPosition(Button button, int x, int y) {
        button.setX(x);
        button.setY(y);
    }

    private int currentPanelHeight() {
        // The panel grows from 210 to 235 px as stun slam is revealed. A reveal still at its -1
        // start value counts as 0.
        return PANEL_HEIGHT + Math.round(25.0f * ShieldBreakerScreen.smoothStep(this.stunSlamReveal < 0.0f ? 0.0f : this.stunSlamReveal));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        long now = Util.getMillis();
        // The open fade-in runs for 200 ms and eases out. Every alpha on the screen is scaled by
        // it.
        float openProgress = ShieldBreakerScreen.easeOut((now - this.openedAt) / 200.0f);
        boolean enabled = ShieldBreakerClient.config().isEnabled();
        float targetTransition = enabled ? 1.0f : 0.0f;
        if (this.trackColorTransition < 0.0f) {
            this.trackColorTransition = targetTransition;
        } else {
            this.trackColorTransition += (targetTransition - this.trackColorTransition) * 0.18f;
        }
        if (this.stunSlamReveal < 0.0f) {
            this.stunSlamReveal = enabled ? 1.0f : 0.0f;
        } else {
            // Each frame moves the reveal 22% of the way to its target, so the animation speed
            // depends on frame rate.
            this.stunSlamReveal += ((enabled ? 1.0f : 0.0f) - this.stunSlamReveal) * 0.22f;
            // An eased value only approaches its target and never lands on it. Snapping within
            // 0.01 makes the reveal settle at exactly 0 or 1.
            if (Math.abs(this.stunSlamReveal - (enabled ? 1.0f : 0.0f)) < 0.01f) {
                this.stunSlamReveal = enabled ? 1.0f : 0.0f;
            }
        }
        this.layoutAnimatedButtons();
        // The flash fades from 1 to 0 over 420 ms after enabling.
        float flash = this.enabledFlashAt < 0L ? 0.0f : 1.0f - ShieldBreakerScreen.clamp((now - this.enabledFlashAt) / 420.0f);
        if (flash <= 0.0f) {
            // The start time is cleared once the fade is over, so later frames skip the flash.
            this.enabledFlashAt = -1L;
        }
        this.renderDim(graphics, openProgress);
        int x = (this.width - PANEL_WIDTH) / 2;
        int panelHeight = this.currentPanelHeight();
        int y = (this.height - panelHeight) / 2;
        this.renderPanel(graphics, x, y, PANEL_WIDTH, panelHeight, enabled, flash, openProgress);
        this.renderContent(graphics, x, y, PANEL_WIDTH, enabled);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The hit box is the slider width by 14 px, with inclusive edges. It is tested before
        // super so that a slider click is taken here and not passed on to the widgets.
        if (event.x() >= this.sliderX && event.x() <= this.sliderX + this.sliderWidth && event.y() >= this.sliderY && event.y() <= this.sliderY + 14) {
            this.draggingSlider = true;
            this.updateSliderValue(event.x());
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (this.draggingSlider) {
            this.updateSliderValue(event.x());
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (this.draggingSlider) {
            this.draggingSlider = false;
            // The config is written once on release, not on every drag step.
            ShieldBreakerClient.config().save();
            return true;
        }
        return super.mouseReleased(event);
    }

    private void updateSliderValue(double mouseX) {
        // The mouse position maps linearly to a delay of 0 to 15 ticks. With the 220 px slider, a
        // mouse 110 px in gives 0.5, then 7.5, which rounds to 8. Dragging past either end pins
        // the delay at 0 or 15.
        float ratio = (float)(mouseX - this.sliderX) / this.sliderWidth;
        ratio = ShieldBreakerScreen.clamp(ratio);
        int newDelay = Math.round(ratio * ShieldBreakerConfig.MAX_DELAY_TICKS);
        ShieldBreakerClient.config().setAttackDelayTicks(newDelay);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (this.waitingForKey) {
            // While waiting for a key, code 41 clears the binding to -1, and the label then shows
            // "Not Set". Any other key becomes the new binding.
            if (event.key() == 41) {
                ShieldBreakerClient.config().setToggleKeyCode(-1);
            } else {
                ShieldBreakerClient.config().setToggleKeyCode(event.key());
            }
            ShieldBreakerClient.config().save();
            this.waitingForKey = false;
            this.updateButtonLabels();
            return true;
        }
        // Code 41 or the open-GUI binding closes the screen, but only when no key capture is in
        // progress.
        if (event.key() == 41 || ShieldBreakerClient.openGuiKey().matches(event)) {
            this.onClose();
            return true;
        }
        int toggleKey = ShieldBreakerClient.config().getToggleKeyCode();
        // Codes of 0 or below count as unbound. The toggle key still works while this screen is
        // open because widgets never hold focus.
        if (toggleKey > 0 && event.key() == toggleKey) {
            boolean newEnabled = !ShieldBreakerClient.config().isEnabled();
            ShieldBreakerClient.setEnabled(newEnabled);
            if (newEnabled) {
                this.enabledFlashAt = Util.getMillis();
            }
            this.updateButtonLabels();
            return true;
        }
        return super.keyPressed(event);
    }

    // Never let a widget keep focus, so key presses always reach keyPressed.
    @Override
    public void setFocused(GuiEventListener element) {
        super.setFocused(null);
    }

    public void onClose() {
        // This leaves the game with no screen, not the screen that came before.
        Minecraft.getInstance().gui.setScreen(null);
    }

    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    private void renderDim(GuiGraphicsExtractor graphics, float openProgress) {
        int alpha = Math.round(150.0f * openProgress);
        // Only the alpha byte is set, so the dim is black at up to 150 alpha.
        graphics.fill(0, 0, this.width, this.height, alpha << 24 & 0xFF000000);
    }

    private void renderPanel(GuiGraphicsExtractor graphics, int x, int y, int width, int height, boolean enabled, float flash, float openProgress) {
        int border = enabled ? GREEN : 2961459;
        int panelBaseColor = enabled ? 801564 : 1973790;
        int flashColor = 1006119;
        int panel = ShieldBreakerScreen.lerpRgb(panelBaseColor, flashColor, flash);
        int finalPanelColor = ShieldBreakerScreen.withAlpha(panel, Math.round(240.0f * openProgress));
        int finalBorderColor = ShieldBreakerScreen.withAlpha(border, Math.round(255.0f * openProgress));
        // The drop shadow is offset 4 px down and to the right.
        graphics.fill(x + 4, y + 4, x + width + 4, y + height + 4, ShieldBreakerScreen.withAlpha(0, Math.round(100.0f * openProgress)));
        if (enabled) {
            // The glow alpha runs from 40 to 100 as the flash rises. It is drawn as a 1 px ring 2
            // px outside the panel.
            int glow = Math.round((40.0f + 60.0f * flash) * openProgress);
            ShieldBreakerScreen.drawBorder(graphics, x - 2, y - 2, width + 4, height + 4, ShieldBreakerScreen.withAlpha(GREEN, glow), 1);
        }
        // The border is a full-size fill with the body drawn 2 px inset over it, so this order
        // matters.
        graphics.fill(x, y, x + width, y + height, finalBorderColor);
        graphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, finalPanelColor);
    }

    private void renderContent(GuiGraphicsExtractor graphics, int x, int y, int width, boolean enabled) {
        int centerX = x + width / 2;
        this.drawCentered(graphics, "\u00a7l\u2694 SHIELD BREAKER \u2694", centerX, y + 6, WHITE);
        graphics.fill(x + 20, y + 16, x + width - 20, y + 17, -7434610);
        String status = enabled ? "\u00a7l\u2714 ENABLED" : "\u00a7l\u2718 DISABLED";
        this.drawCentered(graphics, status, centerX, y + 28, enabled ? GREEN : RED);
        String warning = null;
        // When both weapons are missing, the axe warning wins. The mace warning only appears when
        // stun slam is on.
        boolean noAxe = enabled && !ShieldBreakerClient.module().hasAxeInHotbar(Minecraft.getInstance().player);
        if (noAxe) {
            warning = "No axe in hotbar!";
        } else if (enabled && ShieldBreakerClient.config().isStunSlamEnabled() && !ShieldBreakerClient.module().hasMaceInHotbar(Minecraft.getInstance().player)) {
            warning = "No mace in hotbar!";
        }
        if (warning != null) {
            this.drawCentered(graphics, warning, centerX, y + 40, RED);
        }
        this.renderDelaySlider(graphics, x, width);
        if (this.waitingForKey) {
            // This matches the 220 px keybind button at y + 52. A height of 22 outlines its 20 px
            // height with 1 px to spare on each side.
            int buttonWidth = width - 30;
            int bx = centerX - buttonWidth / 2;
            int by = y + 52;
            ShieldBreakerScreen.drawBorder(graphics, bx - 1, by - 1, buttonWidth + 2, 22, -1, 1);
        }
    }

    private void renderDelaySlider(GuiGraphicsExtractor graphics, int x, int width) {
        int delayTicks = ShieldBreakerClient.config().getAttackDelayTicks();
        // One tick is 50 ms, so the largest delay of 15 ticks shows as 750 ms.
        int delayMs = delayTicks * 50;
        float ratio = delayTicks / (float) ShieldBreakerConfig.MAX_DELAY_TICKS;
        if (this.visualRatio < 0.0) {
            this.visualRatio = ratio;
        } else {
            // The drawn fill trails the stored delay by 22% per frame. It snaps to the target
            // within 0.001, so it settles exactly.
            this.visualRatio += (ratio - this.visualRatio) * 0.22;
            if (Math.abs(this.visualRatio - ratio) < 0.001) {
                this.visualRatio = ratio;
            }
        }
        int trackHeight = 6;
        int totalHeight = 14;
        int trackY = this.sliderY + (totalHeight - trackHeight) / 2;
        this.drawCentered(graphics, "Delay: " + delayMs + "ms", x + width / 2, this.sliderY - 11, 14671839);
        int col_fill_bg = ShieldBreakerScreen.lerpRgb(1973790, 801564, this.trackColorTransition);
        int col_border = ShieldBreakerScreen.lerpRgb(2961459, GREEN, this.trackColorTransition);
        float openProgress = ShieldBreakerScreen.easeOut((Util.getMillis() - this.openedAt) / 200.0f);
        int finalSliderBg = ShieldBreakerScreen.withAlpha(col_fill_bg, Math.round(240.0f * openProgress));
        int finalSliderBorder = ShieldBreakerScreen.withAlpha(col_border, Math.round(255.0f * openProgress));
        graphics.fill(this.sliderX - 1, this.sliderY - 1, this.sliderX + this.sliderWidth + 1, this.sliderY + totalHeight + 1, finalSliderBorder);
        graphics.fill(this.sliderX, this.sliderY, this.sliderX + this.sliderWidth, this.sliderY + totalHeight, finalSliderBg);
        int col_bg_full = ShieldBreakerScreen.lerpRgb(3355443, 469779, this.trackColorTransition);
        graphics.fill(this.sliderX, trackY, this.sliderX + this.sliderWidth, trackY + trackHeight, ShieldBreakerScreen.withAlpha(col_bg_full, Math.round(240.0f * openProgress)));
        int col_fill_line = ShieldBreakerScreen.lerpRgb(5921370, 1604665, this.trackColorTransition);
        // The fill follows the animated ratio, not the stored one.
        int fillWidth = Math.round((float)this.visualRatio * this.sliderWidth);
        if (fillWidth > 0) {
            graphics.fill(this.sliderX, trackY, this.sliderX + fillWidth, trackY + trackHeight, ShieldBreakerScreen.withAlpha(col_fill_line, Math.round(240.0f * openProgress)));
        }
        // The 8 px handle is centred on the end of the fill and clamped so it never leaves the
        // track.
        int handleX = this.sliderX + fillWidth - 4;
        handleX = Math.max(this.sliderX, Math.min(handleX, this.sliderX + this.sliderWidth - 8));
        int handleBorder = ShieldBreakerScreen.lerpRgb(3355443, 18954, this.trackColorTransition);
        graphics.fill(handleX, this.sliderY, handleX + 8, this.sliderY + totalHeight, ShieldBreakerScreen.withAlpha(handleBorder, Math.round(255.0f * openProgress)));
        int col_handle = ShieldBreakerScreen.lerpRgb(7105644, 39189, this.trackColorTransition);
        int col_handle_light = ShieldBreakerScreen.lerpRgb(8947848, 47898, this.trackColorTransition);
        graphics.fill(handleX + 1, this.sliderY + 1, handleX + 7, this.sliderY + totalHeight - 1, ShieldBreakerScreen.withAlpha(col_handle, Math.round(255.0f * openProgress)));
        graphics.fill(handleX + 2, this.sliderY + 2, handleX + 6, this.sliderY + totalHeight - 2, ShieldBreakerScreen.withAlpha(col_handle_light, Math.round(255.0f * openProgress)));
    }

    private String keybindText() {
        if (this.waitingForKey) {
            return "Keybind: [Press key...]";
        }
        int code = ShieldBreakerClient.config().getToggleKeyCode();
        if (code <= 0) {
            return "Keybind: Not Set";
        }
        String name = InputConstants.Type.KEYBOARD.getOrCreate(code).getDisplayName().getString();
        // Single-character key names are upper-cased. Longer names are left as given.
        if (name.length() == 1) {
            name = name.toUpperCase(Locale.ROOT);
        }
        return "Keybind: " + name;
    }

    private void drawCentered(GuiGraphicsExtractor graphics, String text, int centerX, int y, int color) {
        int textWidth = this.font.width(text);
        // Alpha is forced to opaque, so callers pass plain RGB.
        graphics.text(this.font, text, centerX - textWidth / 2, y, 0xFF000000 | color, true);
    }

    private static void drawBorder(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color, int thickness) {
        graphics.fill(x, y, x + width, y + thickness, color);
        graphics.fill(x, y + height - thickness, x + width, y + height, color);
        graphics.fill(x, y, x + thickness, y + height, color);
        graphics.fill(x + width - thickness, y, x + width, y + height, color);
    }

    private static int withAlpha(int rgb, int alpha) {
        // Only the low 8 bits of alpha are kept, and any alpha already in rgb is dropped. For
        // example, alpha 256 gives a fully transparent colour.
        return (alpha & 0xFF) << 24 | rgb & 0xFFFFFF;
    }

    /**
     * The amount is clamped to 0–1 and the result carries no alpha. Callers add it with withAlpha.
     */
    private static int lerpRgb(int from, int to, float amount) {
        float t = ShieldBreakerScreen.clamp(amount);
        int red = Math.round((from >> 16 & 0xFF) + ((to >> 16 & 0xFF) - (from >> 16 & 0xFF)) * t);
        int green = Math.round((from >> 8 & 0xFF) + ((to >> 8 & 0xFF) - (from >> 8 & 0xFF)) * t);
        int blue = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        return red << 16 | green << 8 | blue;
    }

    private static float easeOut(float value) {
        float t = 1.0f - ShieldBreakerScreen.clamp(value);
        // This is a cubic ease-out. An input of 0.5 gives 0.875, so most of the motion happens
        // early.
        return 1.0f - t * t * t;
    }

    private static float smoothStep(float value) {
        float t = ShieldBreakerScreen.clamp(value);
        // Input is clamped to 0–1. For example, 0.25 gives 0.15625 and 0.5 gives 0.5.
        return t * t * (3.0f - 2.0f * t);
    }

    private static float clamp(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }
}
