// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** The client: 20 ticks a second, each drawing a frame of the HUD and then the open screen. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    private final Window window = new Window(960, 540, 2);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private IntegratedServer singleplayerServer;
    private ClientPacketListener connection;
    private BufferedImage frame = new BufferedImage(960, 540, BufferedImage.TYPE_INT_ARGB);

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** The server of the singleplayer world being played, or null on a remote server. */
    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public Window getWindow() {
        return window;
    }

    /** Runs the task on the client thread at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Joins a singleplayer world (its integrated server runs this game's mods) or a remote server that may run them. */
    public void join(boolean singleplayer, boolean serverRunsMods) {
        if (level != null) {
            leave();
        }
        singleplayerServer = singleplayer ? new IntegratedServer() : null;
        connection = new ClientPacketListener(this);
        level = new ClientLevel();
        player = new LocalPlayer("Player", connection);
        level.addPlayer(player);
        gameMode = new MultiPlayerGameMode(this, connection);
        // The client-side JOIN sender drops every payload it is given, while the server-side JOIN
        // gets connection.serverSender() from the client listener.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, payload -> {}, this);
        if (serverRunsMods) {
            MinecraftServer server = singleplayer ? singleplayerServer : new MinecraftServer();
            ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new ServerGamePacketListenerImpl(), connection.serverSender(), server);
        }
    }

    public void leave() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        level.players().forEach(Entity::discard);
        player = null;
        level = null;
        gameMode = null;
        connection = null;
        singleplayerServer = null;
    }

    /** The player's left click on an entity. */
    public void startAttack(Entity target) {
        gameMode.attack(player, target);
        player.swing(InteractionHand.MAIN_HAND);
    }

    public void tick() {
        // Each tick moves Util's clock by 50 ms, which is one tick at 20 ticks a second.
        Util.advanceMillis(50L);
        while (!tasks.isEmpty()) {
            tasks.poll().run();
        }
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (gameMode != null) {
            gameMode.tick();
            level.players().forEach(Player::tick);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        // Each tick draws into a fresh 960 by 540 image, so nothing from the previous frame
        // carries over; the fill then paints the whole GUI area before the HUD and the screen.
        frame = new BufferedImage(960, 540, BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(frame, window.getGuiScale());
        graphics.fill(0, 0, window.getGuiScaledWidth(), window.getGuiScaledHeight(), 0xFF5A7FA8);
        HudElementRegistry.extractAll(graphics, new DeltaTracker() {});
        if (gui.screen() != null) {
            gui.screen().extractRenderState(graphics, 0, 0, 0.0F);
        }
    }

    /** The last frame drawn. */
    public BufferedImage frame() {
        return frame;
    }
}
