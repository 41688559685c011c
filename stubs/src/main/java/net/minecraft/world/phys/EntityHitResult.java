// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.world.phys;

/** What the player aimed at when attacking. */
public class EntityHitResult {
}
