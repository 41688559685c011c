// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.util;

/** The game clock: it starts at a fixed time and moves 50 ms each tick, so runs repeat exactly. */
public final class Util {
    private static long millis = 1_000_000L;

    private Util() {}

    public static long getMillis() {
        return millis;
    }

    public static void advanceMillis(long amount) {
        millis += amount;
    }
}
