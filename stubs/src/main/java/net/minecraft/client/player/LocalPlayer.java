// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(String name, ClientPacketListener connection) {
        super(name);
        this.connection = connection;
    }
}
