/*
 * Holds the mod's settings in memory and mirrors them to shieldbreaker.properties in Fabric's
 * config directory. load reads the file, uses defaults for missing or unparsable values, clamps
 * the attack delay, and then saves at once, so the file always holds every key. The setters change
 * only memory, so callers must call save to persist a change. I/O errors are ignored silently: a
 * failed read gives defaults, and a failed write is dropped.
 */
package com.melrolin.shieldbreaker;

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
    private static final String STUN_SLAM = "stun_slam";
    /**
     * Inclusive tick bounds, applied by both load and setAttackDelayTicks.
     */
    public static final int MIN_DELAY_TICKS = 0;
    public static final int MAX_DELAY_TICKS = 15;

    private final Path path;
    private boolean enabled;
    private boolean notificationsEnabled;
    private int toggleKeyCode;
    private int attackDelayTicks;
    private boolean stunSlamEnabled;

    private ShieldBreakerConfig(Path path, boolean enabled, boolean notificationsEnabled, int toggleKeyCode, int attackDelayTicks, boolean stunSlamEnabled) {
        this.path = path;
        this.enabled = enabled;
        this.notificationsEnabled = notificationsEnabled;
        this.toggleKeyCode = toggleKeyCode;
        this.attackDelayTicks = attackDelayTicks;
        this.stunSlamEnabled = stunSlamEnabled;
    }

    public static ShieldBreakerConfig load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        Properties properties = new Properties();
        // With no file, properties stays empty and every value below takes its default.
        if (Files.isRegularFile(path)) {
            try (InputStream input = Files.newInputStream(path)) {
                properties.load(input);
            } catch (IOException ignored) {
            }
        }

        int toggleKey;
        try {
            // The default of -1 means no toggle key is bound.
            toggleKey = Integer.parseInt(properties.getProperty(TOGGLE_KEY, "-1"));
        } catch (NumberFormatException ignored) {
            toggleKey = -1;
        }

        int attackDelay;
        try {
            attackDelay = Integer.parseInt(properties.getProperty(ATTACK_DELAY, "2"));
            // Clamps to the range, so 40 becomes 15 and -3 becomes 0.
            attackDelay = Math.max(MIN_DELAY_TICKS, Math.min(MAX_DELAY_TICKS, attackDelay));
        } catch (NumberFormatException ignored) {
            // A non-numeric value falls back to 2, which is already inside the range.
            attackDelay = 2;
        }

        ShieldBreakerConfig config = new ShieldBreakerConfig(
            path,
            Boolean.parseBoolean(properties.getProperty(ENABLED, "false")),
            Boolean.parseBoolean(properties.getProperty(NOTIFICATIONS, "true")),
            toggleKey,
            attackDelay,
            Boolean.parseBoolean(properties.getProperty(STUN_SLAM, "false"))
        );
        // Writing back normalizes the file: it creates it on first launch, adds missing keys and
        // replaces out-of-range delays with their clamped values.
        config.save();
        return config;
    }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isNotificationsEnabled() { return notificationsEnabled; }
    public void setNotificationsEnabled(boolean notificationsEnabled) { this.notificationsEnabled = notificationsEnabled; }
    public int getToggleKeyCode() { return toggleKeyCode; }
    public void setToggleKeyCode(int toggleKeyCode) { this.toggleKeyCode = toggleKeyCode; }
    public int getAttackDelayTicks() { return attackDelayTicks; }
    /**
     * Clamps the same way load does, so the range holds whatever the caller passes.
     */
    public void setAttackDelayTicks(int attackDelayTicks) { this.attackDelayTicks = Math.max(MIN_DELAY_TICKS, Math.min(MAX_DELAY_TICKS, attackDelayTicks)); }
    public boolean isStunSlamEnabled() { return stunSlamEnabled; }
    public void setStunSlamEnabled(boolean stunSlamEnabled) { this.stunSlamEnabled = stunSlamEnabled; }

    public void save() {
        Properties properties = new Properties();
        properties.setProperty(ENABLED, Boolean.toString(enabled));
        properties.setProperty(NOTIFICATIONS, Boolean.toString(notificationsEnabled));
        properties.setProperty(TOGGLE_KEY, Integer.toString(toggleKeyCode));
        properties.setProperty(ATTACK_DELAY, Integer.toString(attackDelayTicks));
        properties.setProperty(STUN_SLAM, Boolean.toString(stunSlamEnabled));

        try {
            // The config directory may not exist yet; createDirectories does nothing if it is
            // already there.
            Files.createDirectories(path.getParent());
            try (OutputStream output = Files.newOutputStream(path)) {
                // The whole file is rewritten each time, so any keys not listed above are dropped.
                properties.store(output, "Shield Breaker");
            }
        } catch (IOException ignored) {
        }
    }
}
