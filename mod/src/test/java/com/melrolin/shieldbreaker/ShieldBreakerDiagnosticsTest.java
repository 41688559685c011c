/*
 * Calls ShieldBreakerDiagnostics directly in this JVM, using the game's Main and the Minecraft
 * singleton. Expected packets are polled per kind only from the head of the recording order, a
 * module reset clears them, and after a server is joined nothing is recorded.
 */
package com.melrolin.shieldbreaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.melrolin.shieldbreaker.ShieldBreakerDiagnostics.ExpectedPacket;
import com.melrolin.shieldbreaker.ShieldBreakerDiagnostics.PacketKind;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The queue of expected packets, called directly with the stand-in game in this JVM. */
class ShieldBreakerDiagnosticsTest {
    @Test
    void packetsAreRecordedOnlyInSingleplayerPolledInOrderAndClearedOnReset() throws Exception {
        Main game = new Main();
        Minecraft client = Minecraft.getInstance();
        game.command("world");
        game.command("player Bob 0 2 180");
        game.command("select 1");
        Player bob = client.level.getPlayerByName("Bob");

        ShieldBreakerDiagnostics.recordClientSlot(1L, "axe", client.player, 1, ItemStack.EMPTY);
        ShieldBreakerDiagnostics.recordClientAttack(1L, "axe hit", client.player, bob);
        // The head of the queue is the slot record, so polling for ATTACK returns null rather than
        // skipping past it.
        assertNull(ShieldBreakerDiagnostics.pollExpected(PacketKind.ATTACK));
        // A slot record carries the slot, 1, and -1 in the field where an attack keeps its
        // target's entity id.
        assertEquals(new ExpectedPacket(1L, PacketKind.SLOT, "axe", 1, -1), ShieldBreakerDiagnostics.pollExpected(PacketKind.SLOT));
        assertEquals(new ExpectedPacket(1L, PacketKind.ATTACK, "axe hit", 1, bob.getId()),
                ShieldBreakerDiagnostics.pollExpected(PacketKind.ATTACK));
        assertNull(ShieldBreakerDiagnostics.pollExpected(PacketKind.SLOT));

        ShieldBreakerDiagnostics.recordClientSlot(2L, "restore", client.player, 0, ItemStack.EMPTY);
        // The reset discards the pending restore record.
        new ShieldBreakerModule().reset(client);
        assertNull(ShieldBreakerDiagnostics.pollExpected(PacketKind.SLOT));

        game.command("server");
        ShieldBreakerDiagnostics.recordClientSlot(3L, "axe", client.player, 1, ItemStack.EMPTY);
        // Once a server is joined, new records are not kept.
        assertNull(ShieldBreakerDiagnostics.pollExpected(PacketKind.SLOT));
    }
}
