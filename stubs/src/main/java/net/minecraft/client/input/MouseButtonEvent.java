// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.client.input;

/** A mouse button event at a point in GUI pixels. */
public record MouseButtonEvent(double x, double y) {
}
