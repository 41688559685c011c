// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.Locale;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;
    private int carriedIndex;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** The attack goes out only when every AttackEntityCallback passes. */
    public void attack(Player player, Entity target) {
        if (AttackEntityCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, target, null) != InteractionResult.PASS) {
            return;
        }
        ensureHasSentCarriedItem();
        String name = target instanceof Player targetPlayer ? targetPlayer.getScoreboardName() : "entity " + target.getId();
        // Minecraft sends an attack packet to the server here; this stub prints the attack line
        // instead.
        System.out.printf(Locale.ROOT, "> attack %s with %s (strength %.2f)%n",
                name, player.getMainHandItem().getItem(), player.getAttackStrengthScale(0.5F));
        player.attack(target);
    }

    public void tick() {
        // Only the slot sync runs here; Minecraft's tick also ticks the connection.
        ensureHasSentCarriedItem();
    }

    /** Tells the server the selected hotbar slot, if it changed since the last one sent. */
    private void ensureHasSentCarriedItem() {
        int selected = minecraft.player.getInventory().getSelectedSlot();
        if (selected != carriedIndex) {
            carriedIndex = selected;
            connection.send(new ServerboundSetCarriedItemPacket(selected));
        }
    }
}
