/*
 * Intercepts the local player's main-hand attack on another player whose raised shield faces the
 * attacker, switches the selected hotbar slot to an axe for the hit, and later switches back.
 * onAttackEntity picks one of two paths. The regular path sends the axe hit at once or after a
 * quarter of the configured delay, then restores the slot after a countdown in tick. The stun-slam
 * path, used while falling with both an axe and a mace in the hotbar, sends an axe hit and, at
 * least one tick later, a mace hit before restoring. Pending state lives in instance fields tied
 * to one session player and is dropped when that player changes. Every slot change goes through
 * selectAndSync.
 */
package com.melrolin.shieldbreaker;

import com.melrolin.shieldbreaker.mixin.ClientPlayerInteractionManagerAccessor;
import com.melrolin.shieldbreaker.mixin.LivingEntityAccessor;
import com.melrolin.shieldbreaker.mixin.LivingEntitySwingStateAccessor;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class ShieldBreakerModule {
    /**
     * Only hotbar slots 0 to 8 are scanned or accepted for the axe and mace.
     */
    private static final int HOTBAR_SIZE = 9;
    /**
     * Outside elytra gliding, fallDistance must be strictly greater than this, so exactly 1.5 does
     * not count.
     */
    private static final double MIN_STUN_SLAM_FALL_DISTANCE = 1.5;
    /**
     * Reach in blocks, checked with distanceTo. It is used for stun-slam arming and validation,
     * and for the delayed regular attack.
     */
    private static final double STUN_SLAM_REACH = 3.35;
    /**
     * The mace goes out once clientTick - axeSentTick >= 1. An axe sent at clientTick 40 is
     * followed by the END edge of tick 40 (elapsed 0, wait), then the START edge of tick 41
     * (elapsed 1, mace).
     */
    private static final int MACE_DELAY_TICKS = 1;

    public enum TickEdge {
        START,
        END
    }

    private enum StunSlamPhase {
        IDLE,
        AXE_ARMED,
        MACE_ARMED
    }

    /**
     * Slot to return to after a regular axe hit, or -1. The return happens only while the selected
     * slot still equals regularAutomationSlot, so a slot the player picks by hand is left alone.
     */
    private int regularRestoreSlot = -1;
    private int regularAutomationSlot = -1;
    /**
     * START-edge ticks left before restoreRegularSlot runs. 0 means no restore is pending.
     */
    private int regularRestoreDelayTicks;
    /**
     * START-edge ticks left before the delayed regular axe hit. While it is positive,
     * regularOriginalSlot and regularTargetUuid hold that hit's data.
     */
    private int regularPreAttackDelayTicks;
    private int regularOriginalSlot = -1;
    private UUID regularTargetUuid;
    /**
     * True only inside dispatchAttack, so onAttackEntity returns PASS for any call made while the
     * module's own attack is being sent.
     */
    private boolean dispatchingControlledAttack;
    /**
     * Player the pending state belongs to, compared by reference in observePlayer.
     */
    private Player sessionPlayer;
    /**
     * Counts START edges only, which gives the stun-slam mace its tick-based delay.
     */
    private long clientTick;
    private StunSlamPhase stunPhase = StunSlamPhase.IDLE;
    private UUID stunTargetUuid;
    private int stunOriginalSlot = -1;
    private int stunAxeSlot = -1;
    private int stunMaceSlot = -1;
    private int stunAutomationSlot = -1;
    /**
     * Value of clientTick when the stun-slam axe hit was sent, or -1 when none was sent.
     */
    private long axeSentTick = -1;

    /**
     * PASS lets the original attack go ahead untouched. FAIL cancels it, because the module has
     * sent or scheduled its own hit, or because an armed stun slam owns the attack.
     */
    public InteractionResult onAttackEntity(Player player, Level level, InteractionHand hand, Entity entity, @Nullable EntityHitResult hitResult) {
        if (!ShieldBreakerAllowance.isAllowed()
                || dispatchingControlledAttack
                || !level.isClientSide()
                || hand != InteractionHand.MAIN_HAND
                || !ShieldBreakerClient.config().isEnabled()
                || !(entity instanceof Player target)
                || !shouldBreakShield(player, target)) {
            return InteractionResult.PASS;
        }

        Minecraft client = Minecraft.getInstance();
        // Only the local player's own attacks are handled, and gameMode is needed to send packets.
        if (client.player != player || client.gameMode == null) {
            return InteractionResult.PASS;
        }

        // Runs before any pending state is read, so state left from a previous player is cleared
        // first.
        observePlayer(player);
        Inventory inventory = player.getInventory();
        int originalSlot = inventory.getSelectedSlot();
        int axeSlot = findAxeSlot(inventory);

        // An armed stun slam owns the primary attack until it finishes.
        if (stunPhase != StunSlamPhase.IDLE) {
            return InteractionResult.FAIL;
        }

        int maceSlot = findMaceSlot(inventory);
        if (canStartStunSlam(player, target, axeSlot, maceSlot)) {
            // Cancels any regular flow first, and may replace originalSlot with the slot that flow
            // was holding for restoration.
            originalSlot = prepareForImmediateStunSlam(client, originalSlot);
            armStunSlam(client, player, target, originalSlot, axeSlot, maceSlot);
            return InteractionResult.FAIL;
        }

        // Without a hotbar axe, or while a regular hit or restore is pending, the original attack
        // is not intercepted.
        if (axeSlot < 0 || isRegularBusy()) {
            return InteractionResult.PASS;
        }

        return startRegularShieldBreaker(client, player, target, originalSlot, axeSlot);
    }

    /**
     * Remote use-item reconciliation runs even when the module is disabled. The regular countdowns
     * run only on the START edge, so they drop once per tick. The stun slam is checked on both
     * edges.
     */
    public void tick(Minecraft client, TickEdge edge) {
        reconcileRemoteItemUse(client);

        if (!ShieldBreakerClient.config().isEnabled()) {
            return;
        }
        if (!ShieldBreakerAllowance.isAllowed()) {
            return;
        }

        if (edge == TickEdge.START) {
            clientTick++;
            observePlayer(client.player);
            tickRegularFlow(client);
        }
        tickStunSlam(client);
    }

    private static void reconcileRemoteItemUse(Minecraft client) {
        if (client.level == null) return;
        for (Player remotePlayer : client.level.players()) {
            if (remotePlayer == client.player) continue;
            reconcileItemUse(remotePlayer);
        }
    }

    /**
     * Makes the client-side use item agree with isUsingItem. When the player is not using an item,
     * a leftover stack is cleared and the remaining use time set to 0. When using, if the stored
     * stack is not the same object as the stack in the used hand, the hand stack is copied in with
     * its full use duration. shouldBreakShield relies on this before it reads getUseItem.
     */
    private static void reconcileItemUse(Player remotePlayer) {
        ItemStack activeItem = remotePlayer.getUseItem();
        LivingEntityAccessor accessor = (LivingEntityAccessor) remotePlayer;
        if (!remotePlayer.isUsingItem()) {
            if (!activeItem.isEmpty()) {
                accessor.shieldbreaker$setUseItem(ItemStack.EMPTY);
                accessor.shieldbreaker$setUseItemRemaining(0);
            }
            return;
        }

        ItemStack handItem = remotePlayer.getItemInHand(remotePlayer.getUsedItemHand());
        if (!handItem.isEmpty() && activeItem != handItem) {
            accessor.shieldbreaker$setUseItem(handItem);
            accessor.shieldbreaker$setUseItemRemaining(handItem.getUseDuration(remotePlayer));
        }
    }

    private InteractionResult startRegularShieldBreaker(Minecraft client, Player player, Player target, int originalSlot, int axeSlot) {
        if (axeSlot == originalSlot) {
            // The axe is already held; do not intercept.
            return InteractionResult.PASS;
        }

        int normalDelay = ShieldBreakerClient.config().getAttackDelayTicks();
        // Integer division: a delay of 10 waits 2 ticks before the axe hit, while a delay of 3
        // gives 0 and hits at once.
        int preAttackDelay = normalDelay / 4;
        if (preAttackDelay > 0) {
            // Only the original slot and the target are stored. The axe slot is searched again
            // when the delay runs out.
            regularOriginalSlot = originalSlot;
            regularTargetUuid = target.getUUID();
            regularPreAttackDelayTicks = preAttackDelay;
            return InteractionResult.FAIL;
        }

        regularRestoreSlot = originalSlot;
        regularAutomationSlot = axeSlot;
        // At least 1, so the axe stays selected until at least the next START edge even with a
        // configured delay of 0.
        regularRestoreDelayTicks = Math.max(1, normalDelay);
        selectAndSync(client, axeSlot);
        dispatchAttack(client, target);
        return InteractionResult.FAIL;
    }

    /**
     * Counts down either the pre-attack delay or the restore delay, never both in one call. The
     * pre-attack delay takes priority.
     */
    private void tickRegularFlow(Minecraft client) {
        // Paused entirely while a stun slam is armed.
        if (stunPhase != StunSlamPhase.IDLE) {
            return;
        }

        if (regularPreAttackDelayTicks > 0) {
            regularPreAttackDelayTicks--;
            if (regularPreAttackDelayTicks == 0) {
                Player quarterDelayTarget = resolvePlayerTarget(client, regularTargetUuid);
                // The target must still be found, still blocking toward the attacker and within
                // reach when the delay ends, otherwise the hit is dropped.
                if (client.player == null || quarterDelayTarget == null
                        || !shouldBreakShield(client.player, quarterDelayTarget)
                        || client.player.distanceTo(quarterDelayTarget) > STUN_SLAM_REACH) {
                    clearRegularPreAttack();
                    return;
                }
                int axeSlot = findAxeSlot(client.player.getInventory());
                // If the axe has left the hotbar, no hit is sent, but the pending state is still
                // cleared.
                if (axeSlot >= 0) {
                    regularRestoreSlot = regularOriginalSlot;
                    regularAutomationSlot = axeSlot;
                    regularRestoreDelayTicks = Math.max(1, ShieldBreakerClient.config().getAttackDelayTicks());
                    selectAndSync(client, axeSlot);
                    dispatchAttack(client, quarterDelayTarget);
                }
                clearRegularPreAttack();
            }
            return;
        }

        if (regularRestoreDelayTicks <= 0) {
            return;
        }

        // With a delay of 10, the slot is restored on the tenth START edge after the axe hit.
        regularRestoreDelayTicks--;
        if (regularRestoreDelayTicks == 0) {
            restoreRegularSlot(client);
            clearRegularRestore();
        }
    }

    /**
     * Arms the stun slam and ticks it at once, so the axe hit is sent within the same
     * onAttackEntity call.
     */
    private void armStunSlam(Minecraft client, Player player, Player target, int originalSlot, int axeSlot, int maceSlot) {
        stunTargetUuid = target.getUUID();
        stunOriginalSlot = originalSlot;
        stunAxeSlot = axeSlot;
        stunMaceSlot = maceSlot;
        stunAutomationSlot = -1;
        axeSentTick = -1;
        stunPhase = StunSlamPhase.AXE_ARMED;
        tickStunSlam(client);
    }

    private void tickStunSlam(Minecraft client) {
        if (stunPhase == StunSlamPhase.IDLE) {
            return;
        }

        Player target = resolvePlayerTarget(client, stunTargetUuid);
        // A missing or invalid context in either phase cancels the slam and restores the original
        // slot.
        if (!validateStunContext(client, target)) {
            cancelAndRestore(client);
            return;
        }

        if (stunPhase == StunSlamPhase.AXE_ARMED) {
            // In the axe phase, the player must still be falling and the stored slot must still
            // hold an axe.
            if (!isStillFallingForMace(client.player) || !slotContainsAxe(client.player.getInventory(), stunAxeSlot)) {
                cancelAndRestore(client);
                return;
            }
            selectAndSync(client, stunAxeSlot);
            stunAutomationSlot = stunAxeSlot;
            dispatchAttack(client, target);
            axeSentTick = clientTick;
            stunPhase = StunSlamPhase.MACE_ARMED;
            return;
        }

        long elapsed = clientTick - axeSentTick;
        if (elapsed < MACE_DELAY_TICKS) {
            return;
        }

        // Falling is checked again after the delay, so landing between the two hits cancels the
        // mace.
        if (!isStillFallingForMace(client.player)) {
            cancelAndRestore(client);
            return;
        }

        sendMaceAndRestore(client, target);
    }

    /**
     * The finally block restores the slot and clears stun state on every path: mace sent,
     * precondition failed, or exception.
     */
    private void sendMaceAndRestore(Minecraft client, Player target) {
        try {
            if (client.player == null || !isStillFallingForMace(client.player)
                    || !slotContainsMace(client.player.getInventory(), stunMaceSlot)) {
                return;
            }

            selectAndSync(client, stunMaceSlot);
            stunAutomationSlot = stunMaceSlot;
            synchronizeClientForMaceAttack(client.player);
            dispatchAttack(client, target);
        } finally {
            restoreStunSlot(client);
            clearStunState();
        }
    }

    /**
     * Marks the client's attack strength as fully charged and clears the swing state
     * before the automated mace attack is dispatched.
     */
    private static void synchronizeClientForMaceAttack(Player player) {
        // Rounds the attack-strength delay up, with a minimum of 1. A delay of 1.67 gives 2, so
        // the ticker is set to at least the full delay.
        int fullyChargedTicks = Math.max(1, (int) Math.ceil(player.getCurrentItemAttackStrengthDelay()));
        LivingEntityAccessor livingAccessor = (LivingEntityAccessor) player;
        livingAccessor.shieldbreaker$setAttackStrengthTicker(fullyChargedTicks);
        LivingEntitySwingStateAccessor swingState =
                (LivingEntitySwingStateAccessor) livingAccessor.shieldbreaker$getSwingState();
        swingState.shieldbreaker$setCurrentSwing(null);
        swingState.shieldbreaker$setTicks(0);
        // Clear the swing animation progress so this attack starts a clean swing.
        swingState.shieldbreaker$setOldAnimation(0.0F);
        swingState.shieldbreaker$setAnimation(0.0F);
    }

    /**
     * Sends the attack through gameMode and plays a main-hand swing. The finally block resets the
     * guard flag even if the attack throws.
     */
    private void dispatchAttack(Minecraft client, Entity target) {
        if (client.player == null || client.gameMode == null) {
            return;
        }
        try {
            dispatchingControlledAttack = true;
            client.gameMode.attack(client.player, target);
            client.player.swing(InteractionHand.MAIN_HAND, client.player.getMainHandItem().getAttackAnimation(), false);
        } finally {
            dispatchingControlledAttack = false;
        }
    }

    /**
     * The target must be the stored UUID, alive and within reach, and the stun slam must still be
     * enabled in config.
     */
    private boolean validateStunContext(Minecraft client, @Nullable Player target) {
        return client.player != null && client.level != null && client.gameMode != null
                && ShieldBreakerClient.config().isEnabled()
                && ShieldBreakerClient.config().isStunSlamEnabled()
                && target != null && target.isAlive()
                && target.getUUID().equals(stunTargetUuid)
                && client.player.distanceTo(target) <= STUN_SLAM_REACH;
    }

    /**
     * Returns null when there is no level, no UUID, or no player with that UUID in the level.
     */
    private static @Nullable Player resolvePlayerTarget(Minecraft client, @Nullable UUID targetUuid) {
        if (client.level == null || targetUuid == null) {
            return null;
        }
        return client.level.getPlayerByUUID(targetUuid);
    }

    private void cancelAndRestore(Minecraft client) {
        restoreStunSlot(client);
        clearStunState();
    }

    /**
     * Before the axe is sent, stunAutomationSlot is -1 and never equals a selected slot, so
     * cancelling then changes no slot.
     */
    private void restoreStunSlot(Minecraft client) {
        if (client.player != null && client.gameMode != null && stunOriginalSlot >= 0
                && client.player.getInventory().getSelectedSlot() == stunAutomationSlot) {
            selectAndSync(client, stunOriginalSlot);
        }
    }

    private void clearStunState() {
        stunPhase = StunSlamPhase.IDLE;
        stunTargetUuid = null;
        stunOriginalSlot = -1;
        stunAxeSlot = -1;
        stunMaceSlot = -1;
        stunAutomationSlot = -1;
        axeSentTick = -1;
    }

    /**
     * Sets the selected hotbar slot locally and then calls the accessor's sync method. It does
     * nothing without a player or gameMode.
     */
    private void selectAndSync(Minecraft client, int slot) {
        if (client.player == null || client.gameMode == null) {
            return;
        }
        client.player.getInventory().setSelectedSlot(slot);
        ((ClientPlayerInteractionManagerAccessor) client.gameMode).shieldbreaker$syncSelectedSlot();
    }

    /**
     * For example, if a regular hit moved the selection from slot 5 to an axe in slot 2 and the
     * player attacks again while falling on slot 2, slot 5 is returned and reselected before the
     * slam arms.
     */
    private int prepareForImmediateStunSlam(Minecraft client, int currentSlot) {
        int originalSlot = currentSlot;
        // If the current client slot is a regular automation's shadow slot, the real original slot is known.
        if (regularRestoreSlot >= 0 && regularAutomationSlot >= 0 && currentSlot == regularAutomationSlot) {
            originalSlot = regularRestoreSlot;
        }
        clearRegularPreAttack();
        restoreRegularSlot(client);
        clearRegularRestore();
        return originalSlot;
    }

    private void restoreRegularSlot(Minecraft client) {
        if (client.player != null && client.gameMode != null && regularRestoreSlot >= 0
                && client.player.getInventory().getSelectedSlot() == regularAutomationSlot) {
            selectAndSync(client, regularRestoreSlot);
        }
    }

    /**
     * Restores and clears both flows, then records the current player as the session player so the
     * next observePlayer call does not clear the state again.
     */
    public void reset(Minecraft client) {
        cancelAndRestore(client);
        clearRegularPreAttack();
        restoreRegularSlot(client);
        clearRegularRestore();
        dispatchingControlledAttack = false;
        sessionPlayer = client.player;
        ShieldBreakerDiagnostics.clear();
    }

    public void onStunSlamDisabled(Minecraft client) {
        cancelAndRestore(client);
    }

    /**
     * On a player change, all pending state is dropped without reselecting any slot.
     */
    private void observePlayer(@Nullable Player player) {
        if (sessionPlayer != player) {
            clearRegularPreAttack();
            clearRegularRestore();
            clearStunState();
            dispatchingControlledAttack = false;
            sessionPlayer = player;
            ShieldBreakerDiagnostics.clear();
        }
    }

    public boolean hasAxeInHotbar(@Nullable Player player) {
        return player != null && findAxeSlot(player.getInventory()) >= 0;
    }

    public boolean hasMaceInHotbar(@Nullable Player player) {
        return player != null && findMaceSlot(player.getInventory()) >= 0;
    }

    private boolean isRegularBusy() {
        return regularRestoreDelayTicks > 0 || regularPreAttackDelayTicks > 0;
    }

    private void clearRegularPreAttack() {
        regularPreAttackDelayTicks = 0;
        regularOriginalSlot = -1;
        regularTargetUuid = null;
    }

    private void clearRegularRestore() {
        regularRestoreSlot = -1;
        regularAutomationSlot = -1;
        regularRestoreDelayTicks = 0;
    }

    /**
     * Reconciles the target's use item before reading it, so a stale stack is not mistaken for a
     * raised shield.
     */
    private static boolean shouldBreakShield(Player attacker, Player target) {
        if (target == attacker || !target.isAlive() || target.isSpectator() || !target.isUsingItem()) {
            return false;
        }
        reconcileItemUse(target);
        return target.getUseItem().is(Items.SHIELD) && isBlockedByShield(attacker, target);
    }

    /**
     * Builds the horizontal direction from attacker to target and compares it with the target's
     * full view vector. A target looking straight at the attacker gives a dot product near -1,
     * which counts as blocked. A target facing away gives near 1, which does not. The same
     * horizontal position returns false.
     */
    private static boolean isBlockedByShield(Player attacker, Player target) {
        Vec3 fromAttackerToTarget = new Vec3(
                target.getX() - attacker.getX(),
                0.0D,
                target.getZ() - attacker.getZ());
        if (fromAttackerToTarget.lengthSqr() == 0.0D) {
            return false;
        }

        Vec3 shieldForward = target.getViewVector(1.0F);
        return fromAttackerToTarget.normalize().dot(shieldForward) < 0.5D;
    }

    /**
     * Needs the stun-slam setting, an axe and a mace in the hotbar, a falling player and the
     * target within reach.
     */
    private static boolean canStartStunSlam(Player player, Player target, int axeSlot, int maceSlot) {
        return ShieldBreakerClient.config().isStunSlamEnabled()
                && axeSlot >= 0
                && maceSlot >= 0
                && isFallingForArming(player)
                && player.distanceTo(target) <= STUN_SLAM_REACH;
    }

    private static boolean isFallingForArming(Player player) {
        return isStillFallingForMace(player);
    }

    /**
     * With an elytra worn and fall-flying, a downward speed below -0.05 and any positive fall
     * distance are enough. Otherwise fallDistance must exceed 1.5.
     */
    private static boolean isStillFallingForMace(@Nullable Player player) {
        if (player == null) {
            return false;
        }

        boolean wearingElytra = player.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA);
        boolean glidingWithElytra = player.isFallFlying() && wearingElytra;
        if (glidingWithElytra) {
            // While gliding, require downward motion as well as some fall distance.
            return player.getDeltaMovement().y < -0.05D && player.fallDistance > 0.0D;
        }

        return player.fallDistance > MIN_STUN_SLAM_FALL_DISTANCE;
    }

    /**
     * Axes are matched by the item tag, so any item in ItemTags.AXES counts, not one specific
     * item.
     */
    private static boolean slotContainsAxe(Inventory inventory, int slot) {
        return slot >= 0 && slot < HOTBAR_SIZE && !inventory.getItem(slot).isEmpty()
                && inventory.getItem(slot).typeHolder().is(ItemTags.AXES);
    }

    private static boolean slotContainsMace(Inventory inventory, int slot) {
        return slot >= 0 && slot < HOTBAR_SIZE && inventory.getItem(slot).is(Items.MACE);
    }

    /**
     * Returns the lowest hotbar slot holding an axe, or -1 if there is none.
     */
    private static int findAxeSlot(Inventory inventory) {
        for (int slot = 0; slot < HOTBAR_SIZE; slot++) {
            if (slotContainsAxe(inventory, slot)) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Returns the lowest hotbar slot holding a mace, or -1 if there is none.
     */
    private static int findMaceSlot(Inventory inventory) {
        for (int slot = 0; slot < HOTBAR_SIZE; slot++) {
            if (slotContainsMace(inventory, slot)) {
                return slot;
            }
        }
        return -1;
    }
}
