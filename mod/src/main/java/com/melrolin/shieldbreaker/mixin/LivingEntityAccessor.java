/*
 * Mixin accessor that lets mod code set three LivingEntity fields: the item being used, its
 * remaining use ticks and the attack strength ticker. It can also read the swing state, which
 * LivingEntitySwingStateAccessor edits.
 */
package com.melrolin.shieldbreaker.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LivingEntity.class)
public interface LivingEntityAccessor {
    @Accessor("useItem")
    void shieldbreaker$setUseItem(ItemStack stack);

    @Accessor("useItemRemaining")
    void shieldbreaker$setUseItemRemaining(int ticks);

    @Accessor("attackStrengthTicker")
    void shieldbreaker$setAttackStrengthTicker(int ticks);

    /** Cast the result to LivingEntitySwingStateAccessor to change it. */
    @Accessor("swingState")
    LivingEntity.SwingState shieldbreaker$getSwingState();
}
