/*
 * Loads and persists four client settings in a properties file inside the Fabric config directory.
 * load() reads the file if it exists, uses defaults for keys that are missing or unparsable,
 * clamps the attack delay, then saves right away, so a successful save leaves a file listing every
 * key. Setters change only memory until save() is called. Read and write errors are swallowed.
 */
package com.melrolin.shieldbreaker.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public final class ShieldBreakerConfig {
    private static final String FILE_NAME = "shieldbreaker.properties";

    private static final String ENABLED = "enabled";
    private static final String NOTIFICATIONS = "notifications";
    private static final String TOGGLE_KEY = "toggle_key";
    private static final String ATTACK_DELAY = "attack_delay";

    public static final int MIN_DELAY_TICKS = 0;
    /**
     * Both bounds are inclusive, so a stored delay lies in 0..15 ticks.
     */
    public static final int MAX_DELAY_TICKS = 15;

    private final Path path;

    private boolean enabled;
    private boolean notificationsEnabled;
    /**
     * Holds -1 when the key is absent or not an integer.
     */
    private int toggleKeyCode;
    private int attackDelayTicks;

    private ShieldBreakerConfig(Path path, boolean enabled, boolean notificationsEnabled,
            int toggleKeyCode, int attackDelayTicks) {
        this.path = path;
        this.enabled = enabled;
        this.notificationsEnabled = notificationsEnabled;
        this.toggleKeyCode = toggleKeyCode;
        this.attackDelayTicks = attackDelayTicks;
    }

    public static ShieldBreakerConfig load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        Properties properties = new Properties();

        // A missing file or failed read leaves properties empty, so every setting takes its
        // default.
        if (Files.isRegularFile(path)) {
            try (InputStream stream = Files.newInputStream(path)) {
                properties.load(stream);
            } catch (IOException ignored) {
            }
        }

        int toggleKey = -1;
        try {
            toggleKey = Integer.parseInt(properties.getProperty(TOGGLE_KEY, "-1"));
        } catch (NumberFormatException ignored) {
        }

        int attackDelay = 2;
        try {
            // A value such as "abc" throws before the clamp, keeping the default 2, which is
            // already in range.
            attackDelay = Integer.parseInt(properties.getProperty(ATTACK_DELAY, "2"));
            // Clamps out-of-range numbers: "40" becomes min(15, 40) = 15, and "-3" becomes max(0,
            // -3) = 0.
            attackDelay = Math.max(MIN_DELAY_TICKS, Math.min(MAX_DELAY_TICKS, attackDelay));
        } catch (NumberFormatException ignored) {
        }

        // parseBoolean is true only for "true" in any case, so "yes" reads as false for both
        // flags; notifications default to true only when the key is absent.
        ShieldBreakerConfig config = new ShieldBreakerConfig(path,
                Boolean.parseBoolean(properties.getProperty(ENABLED, "false")),
                Boolean.parseBoolean(properties.getProperty(NOTIFICATIONS, "true")),
                toggleKey, attackDelay);
        // Writing back replaces clamped or invalid text with the values actually in use, and
        // creates the file on first run.
        config.save();
        return config;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public int getToggleKeyCode() {
        return toggleKeyCode;
    }

    /**
     * Unlike the delay, the key code is stored without any range check.
     */
    public void setToggleKeyCode(int toggleKeyCode) {
        this.toggleKeyCode = toggleKeyCode;
    }

    public int getAttackDelayTicks() {
        return attackDelayTicks;
    }

    public void setAttackDelayTicks(int attackDelayTicks) {
        // Applies the same clamp as load(), so 20 is stored as 15.
        this.attackDelayTicks = Math.max(MIN_DELAY_TICKS, Math.min(MAX_DELAY_TICKS, attackDelayTicks));
    }

    public void save() {
        Properties properties = new Properties();
        properties.setProperty(ENABLED, Boolean.toString(enabled));
        properties.setProperty(NOTIFICATIONS, Boolean.toString(notificationsEnabled));
        properties.setProperty(TOGGLE_KEY, Integer.toString(toggleKeyCode));
        properties.setProperty(ATTACK_DELAY, Integer.toString(attackDelayTicks));

        try {
            // Creates the config directory if it is missing before the write.
            Files.createDirectories(path.getParent());
            try (OutputStream stream = Files.newOutputStream(path)) {
                properties.store(stream, "Shield Breaker");
            }
        } catch (IOException ignored) {
        }
    }
}
