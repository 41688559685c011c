package com.melrolin.shieldbreaker;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/**
 * Tracks whether Shield Breaker may act and schedules the one-time "blocked" chat notice after
 * joining a multiplayer server. All state is static and is reset by onJoin and onDisconnect.
 */
public final class ShieldBreakerAllowance {

    private static boolean isSingleplayer = true;
    /**
     * Shared by the join notice and action notices, so a join notice also starts the 3000 ms
     * action cooldown.
     */
    private static long lastActionMessageMs = 0L;
    /**
     * A negative value means no join notice is pending; tick returns at once in that case.
     */
    private static long pendingJoinMessageAt = -1L;
    private static boolean pendingJoinIsBlocked = false;

    private static final long ACTION_COOLDOWN_MS = 3000L;
    private static final long JOIN_DELAY_MS = 1200L;

    private ShieldBreakerAllowance() {}

    /**
     * The mod's functionality is allowed if EITHER singleplayer-local server
     * is active OR the server has sent a handshake opt-in packet.
     */
    public static boolean isAllowed() {
        try {
            Minecraft client = Minecraft.getInstance();
            // A running local integrated server counts as singleplayer and is allowed without any
            // server opt-in.
            if (client != null && client.getSingleplayerServer() != null) return true;
        } catch (Throwable ignored) {}
        return ShieldBreakerClient.serverAllowsShieldBreaker();
    }

    /**
     * Called by the client when the server handshake packet received opt-in
     * = true. Resets the pending-join timer so the "blocked" join message
     * does not fire.
     */
    public static void onServerAllows() {
        pendingJoinMessageAt = -1L;
        pendingJoinIsBlocked = false;
    }

    public static void onJoin(Minecraft client) {
        isSingleplayer = isSingleplayerCheck(client);
        if (isSingleplayer) {
            // Auto-allow path (no server involved).
            pendingJoinMessageAt = -1L;
            pendingJoinIsBlocked = false;
            return;
        }
        // Multiplayer: defer the "blocked" message so the server-config packet
        // has a window to arrive. If it does within the delay, we cancel.
        pendingJoinMessageAt = Util.getMillis() + JOIN_DELAY_MS;
        pendingJoinIsBlocked = true;
    }

    public static void onDisconnect() {
        isSingleplayer = true;
        pendingJoinMessageAt = -1L;
        pendingJoinIsBlocked = false;
    }

    public static void tick(Minecraft client) {
        if (pendingJoinMessageAt < 0) return;
        long now = Util.getMillis();
        if (now < pendingJoinMessageAt) return;
        // Recheck: server may have opted-in by now.
        if (pendingJoinIsBlocked && !isAllowed()) {
            sendBlockedMessage(client, true);
            lastActionMessageMs = now;
        }
        pendingJoinMessageAt = -1L;
        pendingJoinIsBlocked = false;
    }

    /**
     * Call from actions that would normally do something but aren't
     * allowed on multiplayer (open GUI, toggle on/off, etc). No-op if
     * already allowed.
     */
    public static void notifyBlockedAction(Minecraft client) {
        long now = Util.getMillis();
        // The cooldown is checked before isAllowed. If the last notice was at 5000 ms and now is
        // 7000 ms, nothing is sent until 8000 ms.
        if (now - lastActionMessageMs < ACTION_COOLDOWN_MS) return;
        if (isAllowed()) return;
        sendBlockedMessage(client, false);
        lastActionMessageMs = now;
    }

    private static void sendBlockedMessage(Minecraft client, boolean isJoin) {
        // Without a player there is nowhere to show the message, so it is dropped and never
        // retried.
        if (client.player == null) return;
        String prefix = "§7[Shield Breaker] ";
        String body;
        if (isJoin) {
            body = "§cDisabled on this server. §7Server opt-in required.";
        } else {
            body = "§cBlocked on this server. §7Shield Breaker requires server opt-in (§c3.3d§7). Singleplayer works, multiplayer needs server to allow it.";
        }
        Component msg = Component.literal(prefix + body);
        // Fall back to reflective chat lookups if the direct call fails.
        try {
            client.player.sendSystemMessage(msg);
            return;
        } catch (Throwable ignored) {}
        // Reflective fallback: first find the chat via gui.getChat() or gui.hud.getChat(), then
        // try each add-message signature in turn. The first one that succeeds returns. If all
        // fail, no message is shown and no error escapes.
        try {
            Object gui = client.gui;
            if (gui == null) return;
            Object chat = null;
            try {
                chat = gui.getClass().getMethod("getChat").invoke(gui);
            } catch (Throwable ignored) {}
            if (chat == null) {
                try {
                    Object hud = gui.getClass().getField("hud").get(gui);
                    if (hud != null) {
                        chat = hud.getClass().getMethod("getChat").invoke(hud);
                    }
                } catch (Throwable ignored) {}
            }
            if (chat == null) return;
            try {
                chat.getClass().getMethod("addMessage", Component.class, boolean.class).invoke(chat, msg, false);
                return;
            } catch (Throwable ignored) {}
            try {
                chat.getClass().getMethod("addClientSystemMessage", Component.class).invoke(chat, msg);
                return;
            } catch (Throwable ignored) {}
            try {
                chat.getClass().getMethod("addMessage", Component.class).invoke(chat, msg);
            } catch (Throwable ignored) {}
        } catch (Throwable ignored) {}
    }

    private static boolean isSingleplayerCheck(Minecraft client) {
        try {
            return client.getSingleplayerServer() != null;
        } catch (Throwable e) {
            // A failed query counts as multiplayer, so onJoin schedules the blocked notice.
            return false;
        }
    }
}
