/*
 * Keeps one shared first-in, first-out queue of the slot-change and attack packets the client
 * expects to send, each tagged with a chain id and purpose. The record methods add entries only
 * while a singleplayer server exists, and pollExpected takes the head only when its kind matches.
 */
package com.melrolin.shieldbreaker;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Queue of the packets the client is expected to send. Recording only happens while a local
 * integrated server is present.
 */
public final class ShieldBreakerDiagnostics {
    public enum PacketKind { SLOT, ATTACK }

    public record ExpectedPacket(long chainId, PacketKind kind, String purpose, int slot, int targetId) {}

    private static final Queue<ExpectedPacket> EXPECTED = new ConcurrentLinkedQueue<>();

    private ShieldBreakerDiagnostics() {}

    public static void recordClientSlot(long chainId, String purpose, Player player, int slot, ItemStack stack) {
        // A slot change has no target, so targetId is stored as -1.
        if (hasIntegratedServer()) EXPECTED.add(new ExpectedPacket(chainId, PacketKind.SLOT, purpose, slot, -1));
    }

    public static void recordClientAttack(long chainId, String purpose, Player player, Entity target) {
        if (hasIntegratedServer()) {
            // The slot stored is the selected slot at call time, not a passed-in value.
            EXPECTED.add(new ExpectedPacket(chainId, PacketKind.ATTACK, purpose,
                    player.getInventory().getSelectedSlot(), target.getId()));
        }
    }

    public static ExpectedPacket pollExpected(PacketKind kind) {
        ExpectedPacket p = EXPECTED.peek();
        // A mismatched head stays queued and null is returned, so polling never skips an earlier
        // entry of the other kind.
        return p != null && p.kind() == kind ? EXPECTED.poll() : null;
    }

    public static void clear() {
        EXPECTED.clear();
    }

    private static boolean hasIntegratedServer() {
        return Minecraft.getInstance().getSingleplayerServer() != null;
    }
}
