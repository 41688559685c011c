package com.melrolin.shieldbreaker;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * Holds the single config, module and notification popup as statics. Every accessor returns null
 * until onInitializeClient has run.
 */
public final class ShieldBreakerClient implements ClientModInitializer {

    public static final String MOD_ID = "shieldbreaker";

    private static ShieldBreakerConfig config;
    private static ShieldBreakerModule module;
    private static ShieldBreakerNotifications notifications;
    private static KeyMapping openGuiKey;

    /** Edge-detection state for the configurable hotkey (set outside GUI/chat). */
    private static boolean toggleKeyHeld;

    @Override
    public void onInitializeClient() {
        config = ShieldBreakerConfig.load();
        module = new ShieldBreakerModule();
        notifications = new ShieldBreakerNotifications();

        openGuiKey = new KeyMapping(
                "key.shieldbreaker.open",
                InputConstants.Type.KEYBOARD,
                228,
                new KeyMapping.Category(Identifier.fromNamespaceAndPath(MOD_ID, "keys")));

        AttackEntityCallback.EVENT.register(module::onAttackEntity);

        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath(MOD_ID, "notifications"),
                (graphics, tickCounter) -> notifications.extractRenderState(graphics));

        // The module runs at both tick edges: START here, and END from onClientTick before any key
        // handling.
        ClientTickEvents.START_CLIENT_TICK.register(client -> module.tick(client, ShieldBreakerModule.TickEdge.START));
        ClientTickEvents.END_CLIENT_TICK.register(ShieldBreakerClient::onClientTick);
    }

    public static ShieldBreakerConfig config() {
        return config;
    }

    public static ShieldBreakerModule module() {
        return module;
    }

    public static KeyMapping openGuiKey() {
        return openGuiKey;
    }

    /** Flips the module on/off, persists it, and (if notifications are enabled) plays the popup. */
    public static void setEnabled(boolean enabled) {
        // The early return keeps a repeated request from resetting the module, rewriting the file
        // or showing a second popup.
        if (config.isEnabled() == enabled) return;
        // The module is reset only when switching off, and this happens before the new flag is
        // stored and saved.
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
        // There is no early return here. Turning stun-slam off always calls the module hook, even
        // when it was already off, and every call saves.
        if (!enabled) module.onStunSlamDisabled(Minecraft.getInstance());
        config.setStunSlamEnabled(enabled);
        config.save();
    }

    private static void onClientTick(Minecraft client) {
        module.tick(client, ShieldBreakerModule.TickEdge.END);

        // Keybind-triggered GUI: only opens when no other screen is open.
        if (client.gui.screen() == null && openGuiKey.consumeClick()) {
            client.gui.setScreen(new ShieldBreakerScreen());
        }

        // Configurable global hotkey: edge-detected (one toggle per press, not per frame held), and
        // suppressed while any GUI is open so binding or typing never flips the module.
        int key = config.getToggleKeyCode();
        // A value of 0 or below, such as -1 for unbound, never polls the keyboard. Clearing
        // toggleKeyHeld while a screen is open means a key still held when the screen closes
        // counts as a fresh press on the next tick.
        if (key > 0 && client.gui.screen() == null) {
            boolean down = InputConstants.isKeyDown(key);
            if (down && !toggleKeyHeld) {
                setEnabled(!config.isEnabled());
            }
            toggleKeyHeld = down;
        } else {
            toggleKeyHeld = false;
        }
    }
}
