// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.component.SwingAnimation;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean isEmpty() {
        // No count here; Minecraft's stack is also empty at a count of zero.
        return item == Items.AIR;
    }

    public Item getItem() {
        return item;
    }

    public boolean is(Item other) {
        return item == other;
    }

    public Holder<Item> typeHolder() {
        return item.holder();
    }

    public int getUseDuration(LivingEntity entity) {
        return item.useDuration();
    }

    public SwingAnimation getAttackAnimation() {
        return SwingAnimation.DEFAULT;
    }
}
