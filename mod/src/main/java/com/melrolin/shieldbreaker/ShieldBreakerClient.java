/*
 * Wires the mod into the Fabric client. On init it loads the config, builds the module and the
 * notification overlay, registers the GUI key, the attack callback, the HUD layer, both tick
 * handlers and the opt-in receiver. The module is ticked at the start and at the end of each
 * client tick, and the end handler also drives the allowance timer and key input. The
 * serverAllowsShieldBreaker flag is cleared on every join and disconnect and set from the server's
 * opt-in payload. The static setters persist each change through the config at once, and the
 * accessors return null until onInitializeClient has run.
 */
package com.melrolin.shieldbreaker;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public final class ShieldBreakerClient implements ClientModInitializer {
    public static final String MOD_ID = "shieldbreaker";

    public static final KeyMapping.Category SHIELD_BREAKER_CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, "keys"));

    private static ShieldBreakerConfig config;
    private static ShieldBreakerModule module;
    private static ShieldBreakerNotifications notifications;
    private static KeyMapping openGuiKey;
    /**
     * Toggle key state from the previous tick, so that holding the key flips enabled once per
     * press instead of on every tick.
     */
    private static boolean toggleKeyHeld;

    // Server handshake state.
    private static volatile boolean serverAllowsShieldBreaker = false;

    @Override
    public void onInitializeClient() {
        config = ShieldBreakerConfig.load();
        module = new ShieldBreakerModule();
        notifications = new ShieldBreakerNotifications();

        openGuiKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.shieldbreaker.open",
            InputConstants.Type.KEYBOARD,
            228,
            SHIELD_BREAKER_CATEGORY
        ));

        AttackEntityCallback.EVENT.register(module::onAttackEntity);
        HudElementRegistry.addLast(
            Identifier.fromNamespaceAndPath(MOD_ID, "notifications"),
            (graphics, tickCounter) -> notifications.extractRenderState(graphics)
        );
        // The START edge is ticked here and the END edge inside onClientTick, so the module sees
        // both edges once per client tick.
        ClientTickEvents.START_CLIENT_TICK.register(client -> module.tick(client, ShieldBreakerModule.TickEdge.START));
        ClientTickEvents.END_CLIENT_TICK.register(ShieldBreakerClient::onClientTick);

        // Server opt-in receiver; the state is applied on the client thread.
        try {
            // If registration throws, the flag can never become true, and multiplayer stays
            // blocked.
            ClientPlayNetworking.registerGlobalReceiver(
                ShieldBreakerServer.OptInPayload.ID,
                (payload, context) -> {
                    // The update runs on the client thread, where the tick handlers and isAllowed
                    // read the flag.
                    context.client().execute(() -> {
                        serverAllowsShieldBreaker = payload.allowed();
                        // Only an opt-in cancels the pending "blocked" join message; a false
                        // payload just clears the flag.
                        if (payload.allowed()) {
                            ShieldBreakerAllowance.onServerAllows();
                        }
                    });
                });
        } catch (Throwable ignored) {}

        // Cleared before onJoin so an opt-in from the previous server cannot carry over; onJoin
        // then arms the delayed message for multiplayer.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            serverAllowsShieldBreaker = false;
            ShieldBreakerAllowance.onJoin(client);
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            serverAllowsShieldBreaker = false;
            ShieldBreakerAllowance.onDisconnect();
        });
    }

    public static ShieldBreakerConfig config() { return config; }

    public static ShieldBreakerModule module() { return module; }

    public static KeyMapping openGuiKey() { return openGuiKey; }

    /**
     * Whether the connected server explicitly opted in to Shield Breaker
     * functionality on multiplayer. Resets on every join and disconnect.
     */
    public static boolean serverAllowsShieldBreaker() {
        return serverAllowsShieldBreaker;
    }

    public static void setEnabled(boolean enabled) {
        // Returns early when nothing changes, so no reset, save or duplicate notification happens.
        if (config.isEnabled() == enabled) return;
        // The module is reset before the flag is turned off.
        if (!enabled) module.reset(Minecraft.getInstance());
        config.setEnabled(enabled);
        config.save();
        if (config.isNotificationsEnabled()) notifications.push(enabled);
    }

    public static void setNotificationsEnabled(boolean enabled) {
        config.setNotificationsEnabled(enabled);
        config.save();
    }

    public static void setStunSlamEnabled(boolean enabled) {
        // The module cleans up stun-slam state before the setting is cleared.
        if (!enabled) module.onStunSlamDisabled(Minecraft.getInstance());
        config.setStunSlamEnabled(enabled);
        config.save();
    }

    private static void onClientTick(Minecraft client) {
        module.tick(client, ShieldBreakerModule.TickEdge.END);
        ShieldBreakerAllowance.tick(client);
        // Reads the key only while no screen is open; consumeClick takes one queued press. The
        // blocked notice is rate-limited, and the screen opens in either case.
        if (client.gui.screen() == null && openGuiKey.consumeClick()) {
            if (!ShieldBreakerAllowance.isAllowed()) ShieldBreakerAllowance.notifyBlockedAction(client);
            client.gui.setScreen(new ShieldBreakerScreen());
        }
        // A value of 0 or less means no toggle key is bound (the config default is -1).
        int key = config.getToggleKeyCode();
        if (key > 0 && client.gui.screen() == null) {
            boolean down = InputConstants.isKeyDown(key);
            // Edge detection: the toggle fires only on the tick where the key goes from up to
            // down.
            if (down && !toggleKeyHeld) {
                if (!ShieldBreakerAllowance.isAllowed()) ShieldBreakerAllowance.notifyBlockedAction(client);
                setEnabled(!config.isEnabled());
            }
            toggleKeyHeld = down;
        } else {
            // Resetting here means a key that is still held when a screen closes counts as a fresh
            // press on the next tick.
            toggleKeyHeld = false;
        }
    }
}
