// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Button implements GuiEventListener {
    public boolean active = true;
    public boolean visible = true;
    private int x;
    private int y;
    private final int width;
    private final int height;
    private Component message;
    private final OnPress onPress;

    private Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Any mouse button presses the button here, whereas Minecraft's widgets take only the left
        // button and play a click sound.
        if (!active || !visible || event.x() < x || event.y() < y || event.x() >= x + width || event.y() >= y + height) {
            return false;
        }
        onPress.onPress(this);
        return true;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }
        graphics.fill(x, y, x + width, y + height, active ? 0xFF000000 : 0xFF333333);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, active ? 0xFF6F6F6F : 0xFF2C2C2C);
        int color = !active ? 0xA0A0A0 : message.color() >= 0 ? message.color() : 0xFFFFFF;
        String text = message.getString();
        int textWidth = Minecraft.getInstance().font.width(text);
        // The text is centred using Font.width, which gives 6 pixels a character. For example,
        // "Done" is 24 wide in a 150 by 20 button, so it is drawn at x + 63 and y + 6.
        graphics.text(Minecraft.getInstance().font, text, x + (width - textWidth) / 2, y + (height - 8) / 2, 0xFF000000 | color, true);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
