/*
 * Client-side attack automation triggered when the local player attacks another player who is
 * raising a shield and facing them. The regular flow switches to a hotbar axe, sends the attack,
 * and switches back after a configured number of ticks; part of the configured delay can be spent
 * waiting before the axe hit. If the player is falling and has both an axe and a mace in the
 * hotbar, a stun-slam sequence sends an axe hit, then a mace hit on a later tick, then restores
 * the slot. `onAttackEntity` starts these flows, and `tick` drives their countdowns and phases
 * through the shared fields. `observePlayer`, `reset` and `onStunSlamDisabled` discard in-flight
 * state.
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
     * Only hotbar slots 0 to 8 are searched or accepted for the axe and mace.
     */
    private static final int HOTBAR_SIZE = 9;
    /**
     * Fall distance must exceed this value when the player is not gliding with an elytra.
     */
    private static final double MIN_STUN_SLAM_FALL_DISTANCE = 1.5D;
    /**
     * Maximum distance to the target, used by both flows.
     */
    private static final double STUN_SLAM_REACH = 3.35D;
    /**
     * Minimum number of counted START ticks between the axe hit and the mace hit.
     */
    private static final int MACE_DELAY_TICKS = 1;

    /**
     * Pending restore for the regular flow: switch back to this slot once the countdown ends, but
     * only if `regularAutomationSlot` is still selected. -1 means none.
     */
    private int regularRestoreSlot = -1;
    private int regularAutomationSlot = -1;
    private int regularRestoreDelayTicks;
    /**
     * Deferred axe hit: the countdown plus the original slot and target that it will use.
     */
    private int regularPreAttackDelayTicks;
    private int regularOriginalSlot = -1;
    private UUID regularTargetUuid;

    /**
     * True only while `dispatchAttack` is sending an attack, so that attacks this class sends
     * itself get PASS in `onAttackEntity`.
     */
    private boolean dispatchingControlledAttack;
    /**
     * Player object that all pending state belongs to; compared by identity in `observePlayer`.
     */
    private Player sessionPlayer;
    /**
     * Incremented on each enabled START edge; it times the gap between the axe hit and the mace
     * hit.
     */
    private long clientTick;

    private StunSlamPhase stunPhase = StunSlamPhase.IDLE;
    private UUID stunTargetUuid;
    private int stunOriginalSlot = -1;
    private int stunAxeSlot = -1;
    private int stunMaceSlot = -1;
    private int stunAutomationSlot = -1;
    /**
     * Value of `clientTick` when the axe hit was sent; -1 when none.
     */
    private long axeSentTick = -1L;

    public InteractionResult onAttackEntity(
        Player player,
        Level level,
        InteractionHand hand,
        Entity entity,
        @Nullable EntityHitResult hitResult
    ) {
        // Only main-hand attacks made on the client, outside this class's own dispatches, are
        // considered.
        if (dispatchingControlledAttack || !level.isClientSide() || hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        if (!ShieldBreakerClient.config().isEnabled() || !(entity instanceof Player target)) {
            return InteractionResult.PASS;
        }

        if (!shouldBreakShield(player, target)) {
            return InteractionResult.PASS;
        }

        Minecraft client = Minecraft.getInstance();
        if (client.player != player || client.gameMode == null) {
            return InteractionResult.PASS;
        }
        // Runs before any state is read, so leftover state from an earlier player object is
        // dropped first.
        observePlayer(player);

        Inventory inventory = player.getInventory();
        int selectedSlot = inventory.getSelectedSlot();
        int axeSlot = findAxeSlot(inventory);

        // While a stun slam is running, any further qualifying attack is held back with FAIL
        // instead of starting another flow.
        if (stunPhase != StunSlamPhase.IDLE) {
            return InteractionResult.FAIL;
        }

        int maceSlot = findMaceSlot(inventory);
        if (canStartStunSlam(player, target, axeSlot, maceSlot)) {
            // If a regular swap is still pending, the slot to return to is the pre-swap slot, not
            // the axe slot that is now selected.
            int stunOriginalSlot = prepareForImmediateStunSlam(client, selectedSlot);
            armStunSlam(client, player, target, stunOriginalSlot, axeSlot, maceSlot);
            return InteractionResult.FAIL;
        }

        // With no axe, or with a regular flow already counting down, the attack proceeds
        // untouched.
        if (axeSlot < 0 || isRegularBusy()) {
            return InteractionResult.PASS;
        }

        return startRegularShieldBreaker(client, player, target, selectedSlot, axeSlot);
    }

    /**
     * Item-use reconciliation runs even when the feature is disabled. The stun slam ticks on both
     * edges, but `clientTick` only advances on START. For example, an axe hit sent at tick 10
     * waits through the END edge (elapsed 0) and sends the mace hit on the next START (tick 11,
     * elapsed 1).
     */
    public void tick(Minecraft client, TickEdge edge) {
        reconcileRemoteItemUse(client);

        if (!ShieldBreakerClient.config().isEnabled()) {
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
        if (client.level == null) {
            return;
        }

        for (Player remotePlayer : client.level.players()) {
            if (remotePlayer == client.player) {
                continue;
            }

            reconcileItemUse(remotePlayer);
        }
    }

    // Keeps a remote player's active use item in line with the item in the hand they are using.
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
        // Compares by reference, so a different stack object in hand replaces the use item and
        // resets the remaining use time to that item's full duration.
        if (!handItem.isEmpty() && activeItem != handItem) {
            accessor.shieldbreaker$setUseItem(handItem);
            accessor.shieldbreaker$setUseItemRemaining(handItem.getUseDuration(remotePlayer));
        }
    }

    private InteractionResult startRegularShieldBreaker(
        Minecraft client,
        Player player,
        Player target,
        int selectedSlot,
        int axeSlot
    ) {
        // When the axe is already selected, the player's own attack is left to go ahead.
        if (axeSlot == selectedSlot) {
            return InteractionResult.PASS;
        }

        int delayTicks = ShieldBreakerClient.config().getAttackDelayTicks();
        // A quarter of the configured delay is spent waiting before the hit, using integer
        // division. For example, a delay of 8 waits 2 ticks first, while a delay of 3 gives 0 and
        // swaps at once. The restore countdown is at least 1 tick.
        int preAttackDelay = delayTicks / 4;
        if (preAttackDelay > 0) {
            regularOriginalSlot = selectedSlot;
            regularTargetUuid = target.getUUID();
            regularPreAttackDelayTicks = preAttackDelay;
            return InteractionResult.FAIL;
        }

        regularRestoreSlot = selectedSlot;
        regularAutomationSlot = axeSlot;
        regularRestoreDelayTicks = Math.max(1, delayTicks);
        selectAndSync(client, axeSlot);
        dispatchAttack(client, target);
        return InteractionResult.FAIL;
    }

    private void tickRegularFlow(Minecraft client) {
        // The regular flow is paused while a stun slam owns the selected slot.
        if (stunPhase != StunSlamPhase.IDLE) {
            return;
        }

        if (regularPreAttackDelayTicks > 0) {
            regularPreAttackDelayTicks--;
            // When the wait ends, the shield, reach and axe slot are all checked again, because
            // any of them may have changed. The deferred state is cleared either way; if the hit
            // is skipped, no swap was made, so there is nothing to restore.
            if (regularPreAttackDelayTicks == 0) {
                Player target = resolvePlayerTarget(client, regularTargetUuid);
                if (client.player != null
                    && target != null
                    && shouldBreakShield(client.player, target)
                    && client.player.distanceTo(target) <= STUN_SLAM_REACH) {
                    int axeSlot = findAxeSlot(client.player.getInventory());
                    if (axeSlot >= 0) {
                        regularRestoreSlot = regularOriginalSlot;
                        regularAutomationSlot = axeSlot;
                        regularRestoreDelayTicks = Math.max(1, ShieldBreakerClient.config().getAttackDelayTicks());
                        selectAndSync(client, axeSlot);
                        dispatchAttack(client, target);
                    }
                }
                clearRegularPreAttack();
            }
            return;
        }

        if (regularRestoreDelayTicks <= 0) {
            return;
        }

        regularRestoreDelayTicks--;
        if (regularRestoreDelayTicks == 0) {
            // `restoreRegularSlot` switches back only if the axe slot is still selected, so a slot
            // the user picked in the meantime is kept.
            restoreRegularSlot(client);
            clearRegularRestore();
        }
    }

    private void armStunSlam(
        Minecraft client,
        Player player,
        Player target,
        int originalSlot,
        int axeSlot,
        int maceSlot
    ) {
        stunTargetUuid = target.getUUID();
        stunOriginalSlot = originalSlot;
        stunAxeSlot = axeSlot;
        stunMaceSlot = maceSlot;
        stunAutomationSlot = -1;
        axeSentTick = -1L;
        stunPhase = StunSlamPhase.AXE_ARMED;
        // Ticks at once, so the axe hit goes out within the attack callback itself rather than on
        // the next tick.
        tickStunSlam(client);
    }

    private void tickStunSlam(Minecraft client) {
        if (stunPhase == StunSlamPhase.IDLE) {
            return;
        }

        Player target = resolvePlayerTarget(client, stunTargetUuid);
        // Any failed precondition (player, world, config, target alive or in reach) ends the whole
        // sequence and restores the slot.
        if (!validateStunContext(client, target)) {
            cancelAndRestore(client);
            return;
        }

        if (stunPhase == StunSlamPhase.AXE_ARMED) {
            if (!isStillFallingForMace(client.player)
                || !slotContainsAxe(client.player.getInventory(), stunAxeSlot)) {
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

        // Reaching this point means the phase is MACE_ARMED; it waits until at least
        // `MACE_DELAY_TICKS` START ticks have passed since the axe hit.
        long elapsed = clientTick - axeSentTick;
        if (elapsed < MACE_DELAY_TICKS) {
            return;
        }

        if (!isStillFallingForMace(client.player)) {
            cancelAndRestore(client);
            return;
        }

        sendMaceAndRestore(client, target);
    }

    private void sendMaceAndRestore(Minecraft client, Player target) {
        // The mace hit is sent only if the player is still falling and the mace is still in its
        // slot. The `finally` block restores the slot and returns to IDLE in every case, including
        // when an exception is thrown.
        try {
            if (client.player != null
                && isStillFallingForMace(client.player)
                && slotContainsMace(client.player.getInventory(), stunMaceSlot)) {
                selectAndSync(client, stunMaceSlot);
                stunAutomationSlot = stunMaceSlot;
                synchronizeClientForMaceAttack(client.player);
                dispatchAttack(client, target);
            }
        } finally {
            restoreStunSlot(client);
            clearStunState();
        }
    }

    /**
     * Sets the attack-strength ticker to the current item's attack-strength delay, rounded up and
     * at least 1, and clears the swing-animation state. This happens just before the mace hit,
     * which is sent only a tick after the axe hit.
     */
    private static void synchronizeClientForMaceAttack(Player player) {
        int fullyChargedTicks = Math.max(1, (int) Math.ceil(player.getCurrentItemAttackStrengthDelay()));
        LivingEntityAccessor livingAccessor = (LivingEntityAccessor) player;
        livingAccessor.shieldbreaker$setAttackStrengthTicker(fullyChargedTicks);

        LivingEntitySwingStateAccessor swingState =
            (LivingEntitySwingStateAccessor) livingAccessor.shieldbreaker$getSwingState();
        swingState.shieldbreaker$setCurrentSwing(null);
        swingState.shieldbreaker$setTicks(0);
        swingState.shieldbreaker$setOldAnimation(0.0F);
        swingState.shieldbreaker$setAnimation(0.0F);
    }

    /**
     * Does nothing if there is no player or game mode. The flag is cleared in `finally`, so an
     * exception cannot leave `onAttackEntity` bypassed for good.
     */
    private void dispatchAttack(Minecraft client, Entity target) {
        if (client.player == null || client.gameMode == null) {
            return;
        }
        try {
            dispatchingControlledAttack = true;
            client.gameMode.attack(client.player, target);
            client.player.swing(
                InteractionHand.MAIN_HAND,
                client.player.getMainHandItem().getAttackAnimation(),
                false
            );
        } finally {
            dispatchingControlledAttack = false;
        }
    }

    private boolean validateStunContext(Minecraft client, @Nullable Player target) {
        return client.player != null
            && client.level != null
            && client.gameMode != null
            && ShieldBreakerClient.config().isEnabled()
            && ShieldBreakerClient.config().isStunSlamEnabled()
            && target != null
            && target.isAlive()
            && target.getUUID().equals(stunTargetUuid)
            && client.player.distanceTo(target) <= STUN_SLAM_REACH;
    }

    @Nullable
    private static Player resolvePlayerTarget(Minecraft client, @Nullable UUID targetUuid) {
        return client.level != null && targetUuid != null ? client.level.getPlayerByUUID(targetUuid) : null;
    }

    private void cancelAndRestore(Minecraft client) {
        restoreStunSlot(client);
        clearStunState();
    }

    /**
     * Switches back only if the slot the sequence last chose is still selected, so a manual slot
     * change by the user is respected.
     */
    private void restoreStunSlot(Minecraft client) {
        if (client.player == null || client.gameMode == null || stunOriginalSlot < 0) {
            return;
        }
        if (client.player.getInventory().getSelectedSlot() == stunAutomationSlot) {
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
        axeSentTick = -1L;
    }

    /**
     * Changes the local selection, then pushes it to the server through the accessor so that the
     * following attack uses the new slot.
     */
    private void selectAndSync(Minecraft client, int slot) {
        if (client.player == null || client.gameMode == null) {
            return;
        }
        client.player.getInventory().setSelectedSlot(slot);
        ((ClientPlayerInteractionManagerAccessor) client.gameMode).shieldbreaker$syncSelectedSlot();
    }

    /**
     * Returns the slot the stun slam should restore to, then discards any regular flow, restoring
     * its slot first if it has one.
     */
    private int prepareForImmediateStunSlam(Minecraft client, int selectedSlot) {
        int originalSlot = selectedSlot;
        if (regularRestoreSlot >= 0
            && regularAutomationSlot >= 0
            && selectedSlot == regularAutomationSlot) {
            originalSlot = regularRestoreSlot;
        }

        clearRegularPreAttack();
        restoreRegularSlot(client);
        clearRegularRestore();
        return originalSlot;
    }

    private void restoreRegularSlot(Minecraft client) {
        if (client.player == null || client.gameMode == null || regularRestoreSlot < 0) {
            return;
        }
        if (client.player.getInventory().getSelectedSlot() == regularAutomationSlot) {
            selectAndSync(client, regularRestoreSlot);
        }
    }

    /**
     * Cancels both flows, restoring any slot they switched, then re-binds the state to the current
     * player and clears diagnostics.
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
     * Any change of player object, including to or from null, drops all pending state without
     * restoring slots.
     */
    private void observePlayer(@Nullable Player player) {
        if (sessionPlayer == player) {
            return;
        }

        clearRegularPreAttack();
        clearRegularRestore();
        clearStunState();
        dispatchingControlledAttack = false;
        sessionPlayer = player;
        ShieldBreakerDiagnostics.clear();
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
     * Cheap checks come first. The use item is then reconciled so the shield test reads the item
     * actually in hand; the facing test runs last.
     */
    private static boolean shouldBreakShield(Player attacker, Player target) {
        if (target == attacker || !target.isAlive() || target.isSpectator() || !target.isUsingItem()) {
            return false;
        }

        reconcileItemUse(target);

        if (!target.getUseItem().is(Items.SHIELD)) {
            return false;
        }

        return isBlockedByShield(attacker, target);
    }

    // The shield blocks when the target is facing towards the attacker on the horizontal plane.
    private static boolean isBlockedByShield(Player attacker, Player target) {
        // Worked example: attacker at (0, 0), target at (0, 3) gives a direction of (0, 0, 1). A
        // target looking toward -z has a dot product of -1, which is below 0.5, so it counts as
        // blocking; a target looking toward +z gives 1 and does not. Two players in the same
        // horizontal position never count as blocking.
        Vec3 relative = new Vec3(target.getX() - attacker.getX(), 0.0D, target.getZ() - attacker.getZ());
        if (relative.lengthSqr() == 0.0D) {
            return false;
        }

        return relative.normalize().dot(target.getViewVector(1.0F)) < 0.5D;
    }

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
     * With an elytra equipped and fall-flying, any fall distance counts as falling as long as
     * vertical speed is below -0.05; otherwise fall distance must exceed 1.5.
     */
    private static boolean isStillFallingForMace(@Nullable Player player) {
        if (player == null) {
            return false;
        }

        boolean wearingElytra = player.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA);
        boolean glidingWithElytra = player.isFallFlying() && wearingElytra;
        if (glidingWithElytra) {
            return player.getDeltaMovement().y < -0.05D && player.fallDistance > 0.0D;
        }

        return player.fallDistance > MIN_STUN_SLAM_FALL_DISTANCE;
    }

    /**
     * Rejects out-of-range slots and empty stacks before the axe tag lookup.
     */
    private static boolean slotContainsAxe(Inventory inventory, int slot) {
        return slot >= 0
            && slot < HOTBAR_SIZE
            && !inventory.getItem(slot).isEmpty()
            && inventory.getItem(slot).typeHolder().is(ItemTags.AXES);
    }

    private static boolean slotContainsMace(Inventory inventory, int slot) {
        return slot >= 0 && slot < HOTBAR_SIZE && inventory.getItem(slot).is(Items.MACE);
    }

    /**
     * Returns the lowest hotbar slot holding an axe, or -1 if none; `findMaceSlot` does the same
     * for maces.
     */
    private static int findAxeSlot(Inventory inventory) {
        for (int slot = 0; slot < HOTBAR_SIZE; slot++) {
            if (slotContainsAxe(inventory, slot)) {
                return slot;
            }
        }
        return -1;
    }

    private static int findMaceSlot(Inventory inventory) {
        for (int slot = 0; slot < HOTBAR_SIZE; slot++) {
            if (slotContainsMace(inventory, slot)) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * IDLE means no sequence. AXE_ARMED sends the axe hit on its next tick and moves to
     * MACE_ARMED, which waits and then sends the mace hit.
     */
    private enum StunSlamPhase {
        IDLE,
        AXE_ARMED,
        MACE_ARMED
    }

    /**
     * The part of the client tick a `tick` call belongs to; only START advances `clientTick` and
     * runs the regular flow.
     */
    public enum TickEdge {
        START,
        END
    }
}
