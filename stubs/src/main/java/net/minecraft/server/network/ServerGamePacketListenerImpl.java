// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.server.network;

/** The server's side of one player's connection. */
public class ServerGamePacketListenerImpl {
}
