// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.network.protocol;

/** Something the client sends to the server. */
public interface Packet {
}
