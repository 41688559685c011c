package com.melrolin.shieldbreaker.logic;

import com.melrolin.shieldbreaker.ShieldBreakerClient;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Shield-breaking client module.
 *
 * When the local player attacks another player who is using a shield facing
 * them, and the mod is enabled and an axe is in the hotbar, this module switches
 * to the axe (either immediately or by cancelling the attack and repeating it
 * after a short delay) and restores the original hotbar slot after the
 * configured number of ticks.
 */
public final class ShieldBreakerModule {
    private static final int HOTBAR_SIZE = 9;

    private int restoreSlot = -1;
    private int axeSlotUsed = -1;
    private int restoreDelayTicks = 0;

    private int preAttackDelayTicks = 0;
    private int originalSlot = -1;
    private int axeSlotToUse = -1;
    private Entity targetEntity = null;

    /**
     * Runs on the client before the attack is sent. PASS lets the hit go ahead unchanged; FAIL
     * cancels it so it can be replayed later with the axe.
     */
    public InteractionResult onAttackEntity(Player player, Level world, InteractionHand hand, Entity entity,
            @Nullable EntityHitResult hitResult) {
        if (!world.isClientSide()) return InteractionResult.PASS;
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (!ShieldBreakerClient.config().isEnabled()) return InteractionResult.PASS;
        if (!(entity instanceof Player target)) return InteractionResult.PASS;
        if (!shouldBreakShield(player, target)) return InteractionResult.PASS;

        Minecraft client = Minecraft.getInstance();
        // Only the local player's own attack is handled, and gameMode is needed to replay a
        // delayed hit.
        if (client.player != player || client.gameMode == null) return InteractionResult.PASS;

        Inventory inventory = player.getInventory();
        int originalSlot = inventory.getSelectedSlot();
        int axeSlot = findAxeSlot(inventory);
        if (axeSlot < 0 || axeSlot == originalSlot) return InteractionResult.PASS;
        // Only one switch is tracked at a time. Starting another would overwrite restoreSlot while
        // the axe is already selected.
        if (restoreDelayTicks > 0 || preAttackDelayTicks > 0) return InteractionResult.PASS;

        int totalDelay = ShieldBreakerClient.config().getAttackDelayTicks();
        // A quarter of the configured delay goes before the hit and the full delay after it. For
        // example, 10 ticks gives 2 ticks before and a restore 10 ticks after. Values 0 to 3 give
        // 0, so the switch happens at once.
        int preDelay = totalDelay / 4;
        if (preDelay <= 0) {
            restoreSlot = originalSlot;
            axeSlotUsed = axeSlot;
            // At least 1 tick, so tick() still reaches the restore step when the configured delay
            // is 0.
            restoreDelayTicks = Math.max(1, totalDelay);

            inventory.setSelectedSlot(axeSlot);
            // The slot packet goes out before the attack continues, so the server counts the hit
            // with the axe.
            syncSelectedSlot();
            return InteractionResult.PASS;
        }

        // Cancel this attack; it is repeated with the axe once the pre-attack delay runs out.
        this.originalSlot = originalSlot;
        this.axeSlotToUse = axeSlot;
        this.targetEntity = entity;
        this.preAttackDelayTicks = preDelay;
        return InteractionResult.FAIL;
    }

    /**
     * A pending delayed attack takes priority. The restore countdown only advances once no attack
     * is waiting.
     */
    public void tick(Minecraft client) {
        if (preAttackDelayTicks > 0) {
            preAttackDelayTicks--;
            if (preAttackDelayTicks == 0) executeDelayedAttack(client);
            return;
        }

        if (restoreDelayTicks <= 0) return;

        restoreDelayTicks--;
        if (restoreDelayTicks > 0) return;

        if (client.player == null || client.gameMode == null) {
            clearRestore();
            return;
        }

        Inventory inventory = client.player.getInventory();
        // The old slot comes back only if the axe slot is still selected, so a manual slot change
        // made during the delay is kept.
        if (restoreSlot >= 0 && axeSlotUsed >= 0 && inventory.getSelectedSlot() == axeSlotUsed) {
            inventory.setSelectedSlot(restoreSlot);
            syncSelectedSlot();
        }

        clearRestore();
    }

    private void executeDelayedAttack(Minecraft client) {
        if (client.player == null || client.gameMode == null || targetEntity == null) {
            clearPreAttack();
            return;
        }
        if (!targetEntity.isAlive()) {
            clearPreAttack();
            return;
        }

        Inventory inventory = client.player.getInventory();
        // The hotbar is scanned again because it may have changed during the delay.
        int axeSlot = findAxeSlot(inventory);
        if (axeSlot < 0) {
            clearPreAttack();
            return;
        }

        restoreSlot = originalSlot;
        axeSlotUsed = axeSlot;
        int totalDelay = ShieldBreakerClient.config().getAttackDelayTicks();
        restoreDelayTicks = Math.max(1, totalDelay);

        inventory.setSelectedSlot(axeSlot);
        syncSelectedSlot();

        // If this hit reaches onAttackEntity again, the axe is already selected and
        // restoreDelayTicks is positive, so it passes through.
        client.gameMode.attack(client.player, targetEntity);
        client.player.swing(InteractionHand.MAIN_HAND);

        clearPreAttack();
    }

    private void clearPreAttack() {
        preAttackDelayTicks = 0;
        originalSlot = -1;
        axeSlotToUse = -1;
        targetEntity = null;
    }

    public boolean hasAxeInHotbar(@Nullable Player player) {
        return player != null && findAxeSlot(player.getInventory()) >= 0;
    }

    private static boolean shouldBreakShield(Player player, Player target) {
        if (target == player || !target.isAlive() || target.isSpectator()) return false;
        if (!target.isUsingItem()) return false;

        ItemStack activeStack = target.getUseItem();
        if (!activeStack.is(Items.SHIELD)) return false;

        return isBlockedByShield(player, target);
    }

    private static boolean isBlockedByShield(Player attacker, Player target) {
        Vec3 attackerPos = new Vec3(attacker.getX(), attacker.getY(), attacker.getZ());
        Vec3 targetPos = new Vec3(target.getX(), target.getY(), target.getZ());

        Vec3 diff = targetPos.subtract(attackerPos);
        // A zero vector cannot be normalized, so players at the same position count as not
        // blocked.
        if (diff.lengthSqr() == 0) return false;
        Vec3 relativeVec = diff.normalize();

        // The vertical part is dropped without renormalizing, so large height differences pull the
        // dot product toward 0.
        Vec3 horizontalRelative = new Vec3(relativeVec.x, 0.0, relativeVec.z);
        Vec3 targetLook = target.getViewVector(1.0F);

        // The vector points from attacker to target. A target looking straight back gives -1
        // (blocked), one looking away gives about 1, so blocking means an angle over 60 degrees.
        return horizontalRelative.dot(targetLook) < 0.5;
    }

    private static int findAxeSlot(Inventory inventory) {
        for (int i = 0; i < HOTBAR_SIZE; i++) {
            ItemStack stack = inventory.getItem(i);
            // The lowest-numbered hotbar axe wins.
            if (!stack.isEmpty() && stack.getItem() instanceof AxeItem) return i;
        }
        return -1;
    }

    private static void syncSelectedSlot() {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            client.player.connection.send(new ServerboundSetCarriedItemPacket(client.player.getInventory().getSelectedSlot()));
        }
    }

    private void clearRestore() {
        restoreSlot = -1;
        axeSlotUsed = -1;
        restoreDelayTicks = 0;
    }
}
