/*
 * Mixin accessor with setters for the fields of LivingEntity.SwingState: the current swing
 * animation, its tick count, and the previous and current animation progress. It is reached by
 * casting the object that LivingEntityAccessor's getter returns.
 */
package com.melrolin.shieldbreaker.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.component.SwingAnimation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LivingEntity.SwingState.class)
public interface LivingEntitySwingStateAccessor {
    @Accessor("currentSwing")
    void shieldbreaker$setCurrentSwing(SwingAnimation swing);

    @Accessor("ticks")
    void shieldbreaker$setTicks(int ticks);

    @Accessor("oldAnimation")
    void shieldbreaker$setOldAnimation(float animation);

    @Accessor("animation")
    void shieldbreaker$setAnimation(float animation);
}
