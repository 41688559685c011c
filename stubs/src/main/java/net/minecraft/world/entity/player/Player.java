// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.world.entity.player;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    protected Player(String name) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()));
        this.name = name;
    }

    public String getScoreboardName() {
        return name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isSpectator() {
        // Fixed false here, unlike Minecraft, which reads the player's game mode.
        return false;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND
                ? inventory.getItem(inventory.getSelectedSlot()) : equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /** Ticks from one full-strength attack to the next with the held item. */
    public float getCurrentItemAttackStrengthDelay() {
        return (float) (20.0 / getMainHandItem().getItem().attackSpeed());
    }

    public float getAttackStrengthScale(float partialTick) {
        return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay()));
    }

    /** Each attack starts the charge again. */
    public void attack(Entity target) {
        // Only the charge resets here; Minecraft's attack also deals damage and knockback.
        attackStrengthTicker = 0;
    }

    public void sendSystemMessage(Component message) {
        System.out.println("chat: " + ChatFormatting.stripFormatting(message.getString()));
    }
}
