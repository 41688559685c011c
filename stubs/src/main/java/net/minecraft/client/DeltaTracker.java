// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.client;

/** How far a frame is between two ticks; the stand-in draws whole ticks only. */
public interface DeltaTracker {
}
