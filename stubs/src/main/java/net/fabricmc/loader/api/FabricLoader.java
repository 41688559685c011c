// Stand-in for Fabric Loader: not the real loader, only what the mod calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The config folder of the game directory: the system property game.dir, else the working directory. */
    public Path getConfigDir() {
        return Path.of(System.getProperty("game.dir", ".")).resolve("config");
    }
}
