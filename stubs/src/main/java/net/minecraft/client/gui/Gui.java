// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private Screen screen;

    public Screen screen() {
        return screen;
    }

    /** Opens the screen laid out for the window, or closes any with null. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(Minecraft.getInstance().getWindow().getGuiScaledWidth(), Minecraft.getInstance().getWindow().getGuiScaledHeight());
        }
        // Prints each screen change to stdout, which Minecraft does not do.
        System.out.println("screen: " + (screen == null ? "none" : screen.getTitle().getString()));
    }
}
