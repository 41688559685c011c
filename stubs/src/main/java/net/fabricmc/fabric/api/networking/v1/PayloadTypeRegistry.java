// Stand-in for Fabric API: not the real library, only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry PLAY_S2C = new PayloadTypeRegistry();

    private final Map<CustomPacketPayload.Type<?>, StreamCodec<ByteBuf, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistry() {}

    /** Payloads the server sends to clients while playing. */
    public static PayloadTypeRegistry playS2C() {
        return PLAY_S2C;
    }

    /**
     * Returns nothing, unlike Fabric API, which returns the type paired with its codec; both throw
     * on a duplicate type.
     */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> id, StreamCodec<ByteBuf, T> codec) {
        if (codecs.putIfAbsent(id, codec) != null) {
            throw new IllegalArgumentException("Payload type already registered: " + id);
        }
    }

    /** The codec registered for the type, or null. */
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> StreamCodec<ByteBuf, T> codec(CustomPacketPayload.Type<?> id) {
        return (StreamCodec<ByteBuf, T>) codecs.get(id);
    }
}
