// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

/** Another player as this client sees it. */
public class RemotePlayer extends Player {
    /**
     * Built from a name alone; Minecraft's RemotePlayer takes the client level and a game profile.
     */
    public RemotePlayer(String name) {
        super(name);
    }
}
