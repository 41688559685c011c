// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.world.level;

/**
 * Subclasses answer isClientSide.
 */
public abstract class Level {
    public abstract boolean isClientSide();
}
