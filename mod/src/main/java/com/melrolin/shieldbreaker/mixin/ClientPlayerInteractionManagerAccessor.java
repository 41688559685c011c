/*
 * Mixin invoker that exposes MultiPlayerGameMode's ensureHasSentCarriedItem to mod code, so the
 * selected hotbar slot can be pushed to the server at once.
 */
package com.melrolin.shieldbreaker.mixin;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(MultiPlayerGameMode.class)
public interface ClientPlayerInteractionManagerAccessor {
    /** Sends the selected hotbar slot to the server if it changed since the last one sent. */
    @Invoker("ensureHasSentCarriedItem")
    void shieldbreaker$syncSelectedSlot();
}
