// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.world.entity;

/**
 * Three slots only; Minecraft's enum also has feet, legs, head and body.
 */
public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    CHEST
}
