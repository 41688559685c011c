package com.melrolin.shieldbreaker;

import com.melrolin.shieldbreaker.config.ShieldBreakerConfig;
import com.melrolin.shieldbreaker.gui.ShieldBreakerScreen;
import com.melrolin.shieldbreaker.logic.ShieldBreakerModule;
import com.melrolin.shieldbreaker.notification.ShieldBreakerNotifications;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * Client entry point. It keeps the config, module and notifications in static fields so that the
 * screen and the tick handler share the same instances.
 */
public final class ShieldBreakerClient implements ClientModInitializer {
    public static final String MOD_ID = "shieldbreaker";

    public static final KeyMapping.Category SHIELD_BREAKER_CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, "keys"));

    private static ShieldBreakerConfig config;
    private static ShieldBreakerModule module;
    private static ShieldBreakerNotifications notifications;
    private static KeyMapping openGuiKey;
    private static boolean toggleKeyHeld = false;

    @Override
    public void onInitializeClient() {
        config = ShieldBreakerConfig.load();
        module = new ShieldBreakerModule();
        notifications = new ShieldBreakerNotifications();

        // 345 is the GLFW code for right control
        openGuiKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.shieldbreaker.open", InputConstants.Type.KEYSYM,
                345, SHIELD_BREAKER_CATEGORY));

        AttackEntityCallback.EVENT.register(module::onAttackEntity);

        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(MOD_ID, "notifications"),
                (graphics, deltaTracker) -> notifications.render(graphics));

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

    /**
     * Returns early when nothing changes, so a repeated call neither writes to disk nor shows a
     * notification. The notification appears only while notifications are on.
     */
    public static void setEnabled(boolean newValue) {
        if (config.isEnabled() == newValue) {
            return;
        }

        config.setEnabled(newValue);
        config.save();

        if (config.isNotificationsEnabled()) {
            notifications.push(newValue);
        }
    }

    public static void setNotificationsEnabled(boolean newValue) {
        if (config.isNotificationsEnabled() == newValue) {
            return;
        }

        config.setNotificationsEnabled(newValue);
        config.save();
    }

    private static void onClientTick(Minecraft client) {
        module.tick(client);

        // Drains every press queued this tick. A screen opens only when none is showing, so extra
        // presses are dropped.
        while (openGuiKey.consumeClick()) {
            if (client.screen == null) {
                client.setScreen(new ShieldBreakerScreen());
            }
        }

        // A code of 0 or below (the default is -1) means no toggle key is bound. Polling pauses
        // while any screen is open.
        int toggleKeyCode = config.getToggleKeyCode();
        if (toggleKeyCode > 0 && client.screen == null && client.getWindow() != null) {
            if (InputConstants.isKeyDown(client.getWindow(), toggleKeyCode)) {
                // toggleKeyHeld makes one press flip the state once. Holding the key across ticks
                // does nothing more until the key is released.
                if (!toggleKeyHeld) {
                    toggleKeyHeld = true;
                    setEnabled(!config.isEnabled());
                }
            } else {
                toggleKeyHeld = false;
            }
        }
    }
}
