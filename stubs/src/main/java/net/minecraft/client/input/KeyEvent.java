// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.client.input;

/** A key press; key is the HID scancode. */
public record KeyEvent(int key) {
}
