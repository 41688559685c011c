// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.client.multiplayer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;

/** The client's connection to the server it plays on. */
public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Minecraft sends every packet to the server; this stub sends nothing and only prints the
     * carried-slot packet, dropping all others.
     */
    public void send(Packet packet) {
        if (packet instanceof ServerboundSetCarriedItemPacket carried) {
            System.out.println("> slot " + carried.slot());
        }
    }

    /** The server's end: a payload it sends crosses as bytes through its registered codec, then reaches its receiver. */
    public PacketSender serverSender() {
        return payload -> {
            StreamCodec<ByteBuf, CustomPacketPayload> codec = PayloadTypeRegistry.playS2C().codec(payload.type());
            if (codec == null) {
                throw new IllegalStateException("Payload type not registered: " + payload.type());
            }
            ByteBuf buffer = Unpooled.buffer();
            codec.encode(buffer, payload);
            ClientPlayNetworking.receive(codec.decode(buffer), minecraft);
        };
    }
}
