/*
 * Registers a one-boolean payload sent from server to client, and sends it set to true to every
 * player who joins. On the client, that payload is the opt-in that multiplayer use waits for.
 */
package com.melrolin.shieldbreaker;

import io.netty.buffer.ByteBuf;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Fabric main entry point. A server that runs the mod opts in: every joining player is sent an
 * OptInPayload that allows Shield Breaker.
 */
public final class ShieldBreakerServer implements ModInitializer {

    public record OptInPayload(boolean allowed) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<OptInPayload> ID =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(ShieldBreakerClient.MOD_ID, "opt_in"));
        /**
         * The wire format is a single boolean, the allowed flag. Decoding builds the record from
         * it, and encoding reads it back through allowed().
         */
        public static final StreamCodec<ByteBuf, OptInPayload> CODEC =
                ByteBufCodecs.BOOL.map(OptInPayload::new, OptInPayload::allowed);

        @Override
        public CustomPacketPayload.Type<OptInPayload> type() {
            return ID;
        }
    }

    @Override
    public void onInitialize() {
        // Registers the type with its codec for server-to-client play packets, which the send in
        // the JOIN handler below relies on.
        PayloadTypeRegistry.playS2C().register(OptInPayload.ID, OptInPayload.CODEC);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> sender.sendPacket(new OptInPayload(true)));
    }
}
