// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.world.item.component;

/** How long an arm swing with an item lasts, in ticks. */
public record SwingAnimation(int duration) {
    public static final SwingAnimation DEFAULT = new SwingAnimation(6);
}
