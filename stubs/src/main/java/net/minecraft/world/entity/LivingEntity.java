// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;

/**
 * No health here, so isAlive depends only on discard, while Minecraft's living entities also die
 * at zero health.
 */
public abstract class LivingEntity extends Entity {
    /** What the entity uses; a client sees it only for its own player, other players get the flag and hand. */
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    private boolean usingItem;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private boolean fallFlying;
    protected int attackStrengthTicker;
    private final SwingState swingState = new SwingState();

    protected LivingEntity(UUID uuid) {
        super(uuid);
    }

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND
                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public boolean isUsingItem() {
        return usingItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedHand;
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    /** The using-item flag and hand, as the server reports them for another player. */
    public void setUsingItemFlag(boolean using, InteractionHand hand) {
        usingItem = using;
        usedHand = hand;
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    public void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
    }

    public void swing(InteractionHand hand) {
        swing(hand, getItemInHand(hand).getAttackAnimation(), false);
    }

    /** Starts a swing unless one is less than half done; force restarts it anyway. */
    public void swing(InteractionHand hand, SwingAnimation animation, boolean force) {
        if (force || swingState.currentSwing == null || swingState.ticks >= swingState.currentSwing.duration() / 2) {
            swingState.currentSwing = animation;
            swingState.ticks = -1;
        }
    }

    @Override
    public void tick() {
        // Only the attack charge and the arm swing advance here; Minecraft's living tick also runs
        // movement, effects and item use.
        attackStrengthTicker++;
        swingState.tick();
    }

    /** The progress of the arm swing. */
    public static class SwingState {
        private SwingAnimation currentSwing;
        private int ticks;
        private float oldAnimation;
        private float animation;

        private void tick() {
            oldAnimation = animation;
            if (currentSwing == null) {
                return;
            }
            ticks++;
            if (ticks >= currentSwing.duration()) {
                currentSwing = null;
                ticks = 0;
                animation = 0.0F;
            } else {
                animation = (float) ticks / currentSwing.duration();
            }
        }
    }
}
