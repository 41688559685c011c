// Stand-in for Fabric API: not the real library, only what the mod calls.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/** Fired before the player attacks an entity; the first result other than PASS decides, and only PASS lets the attack go out. */
public interface AttackEntityCallback {
    Event<AttackEntityCallback> EVENT = new Event<>(handlers -> (player, level, hand, entity, hitResult) -> {
        for (AttackEntityCallback handler : handlers) {
            InteractionResult result = handler.interact(player, level, hand, entity, hitResult);
            if (result != InteractionResult.PASS) {
                return result;
            }
        }
        return InteractionResult.PASS;
    });

    InteractionResult interact(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hitResult);
}
