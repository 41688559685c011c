// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.network.codec;

import java.util.function.Function;

/** Writes values to a buffer and reads them back. */
public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);

    /** The same wire form, read as O: from turns a read V into O, to turns O back into V for writing. */
    default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> from, Function<? super O, ? extends V> to) {
        StreamCodec<B, V> codec = this;
        return new StreamCodec<>() {
            @Override
            public O decode(B buffer) {
                return from.apply(codec.decode(buffer));
            }

            @Override
            public void encode(B buffer, O value) {
                codec.encode(buffer, to.apply(value));
            }
        };
    }
}
