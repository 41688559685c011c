// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

/** The server a singleplayer world runs in the client. */
public class IntegratedServer extends MinecraftServer {
}
