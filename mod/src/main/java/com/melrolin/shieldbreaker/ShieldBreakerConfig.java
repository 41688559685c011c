package com.melrolin.shieldbreaker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Persisted module settings in {@code config/shieldbreaker.properties}: the enabled state, whether the
 * enable/disable popup is shown, the key that toggles the module, the attack delay and the stun-slam
 * mode. Values are read/written directly (no config library).
 * Setters change only memory; callers must call save to persist.
 */
public final class ShieldBreakerConfig {

    /**
     * The file is resolved under the Fabric config directory on every load.
     */
    private static final String FILE_NAME = "shieldbreaker.properties";

    private static final String ENABLED = "enabled";
    private static final String NOTIFICATIONS = "notifications";
    private static final String TOGGLE_KEY = "toggle_key";
    private static final String ATTACK_DELAY = "attack_delay";
    private static final String STUN_SLAM = "stun_slam";
    /**
     * Every save writes this marker. When it is absent, load runs the one-time legacy key
     * conversion.
     */
    private static final String KEY_FORMAT = "key_format";

    /** Delay range, in client ticks (20/sec). */
    public static final int MIN_DELAY_TICKS = 0;
    /**
     * Both load and setAttackDelayTicks clamp into this range, so 40 becomes 15 and -3 becomes 0.
     * At 20 ticks per second, 15 ticks is 0.75 s.
     */
    public static final int MAX_DELAY_TICKS = 15;

    private final Path path;

    private boolean enabled;
    private boolean notificationsEnabled;
    /** Key scancode bound as the in-game toggle; -1 = unbound. */
    private int toggleKeyCode;
    /** Attack delay in client ticks. 0 = no delay. */
    private int attackDelayTicks;
    /** Whether stun-slam mode is on. */
    private boolean stunSlamEnabled;

    private ShieldBreakerConfig(Path path, boolean enabled, boolean notificationsEnabled,
                                int toggleKeyCode, int attackDelayTicks, boolean stunSlamEnabled) {
        this.path = path;
        this.enabled = enabled;
        this.notificationsEnabled = notificationsEnabled;
        this.toggleKeyCode = toggleKeyCode;
        this.attackDelayTicks = attackDelayTicks;
        this.stunSlamEnabled = stunSlamEnabled;
    }

    /**
     * This never throws. A missing or unreadable file yields defaults, and the result is always
     * saved, so a file that could not be read is replaced by defaults.
     */
    public static ShieldBreakerConfig load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        Properties props = new Properties();
        // A missing or unreadable file leaves the properties empty, so every value falls back to
        // its default.
        if (Files.isRegularFile(path)) {
            try (InputStream in = Files.newInputStream(path)) {
                props.load(in);
            } catch (IOException ignored) {
                // Fall through to defaults; the file is rewritten below.
            }
        }
        int toggleKey;
        try {
            // A missing or non-numeric value becomes -1, meaning unbound.
            toggleKey = Integer.parseInt(props.getProperty(TOGGLE_KEY, "-1"));
        } catch (NumberFormatException e) {
            toggleKey = -1;
        }
        // toggle_key is stored as a key scancode. Configs without the format marker stored a GLFW key
        // code instead; convert those once.
        if (!"scancode".equals(props.getProperty(KEY_FORMAT))) {
            // This also runs when there is no file at all, where -1 maps back to -1. After the
            // save below the marker is present, so the value is not converted again.
            toggleKey = glfwKeyToScancode(toggleKey);
        }
        int attackDelay;
        try {
            // A missing or non-numeric value falls back to 2 ticks. That fallback skips clamping,
            // and 2 already lies inside the range.
            attackDelay = Integer.parseInt(props.getProperty(ATTACK_DELAY, "2"));
            attackDelay = Math.max(MIN_DELAY_TICKS, Math.min(MAX_DELAY_TICKS, attackDelay));
        } catch (NumberFormatException e) {
            attackDelay = 2;
        }
        // Defaults: disabled out of the box; the on/off popup defaults to shown.
        ShieldBreakerConfig config = new ShieldBreakerConfig(
                path,
                Boolean.parseBoolean(props.getProperty(ENABLED, "false")),
                Boolean.parseBoolean(props.getProperty(NOTIFICATIONS, "true")),
                toggleKey,
                attackDelay,
                Boolean.parseBoolean(props.getProperty(STUN_SLAM, "false")));
        // Boolean.parseBoolean treats anything other than "true" (in any case) as false. A
        // malformed notifications entry therefore turns the popup off instead of using its default
        // of true.
        // Saving right after load creates the file on first run and rewrites clamped or invalid
        // values in normalized form.
        config.save(); // write back so the file always exists with the full set of keys
        return config;
    }

    /**
     * Maps a legacy GLFW key code to the scancode stored by the current format. Keys without a mapping
     * (and unbound, -1) map to -1.
     */
    private static int glfwKeyToScancode(int key) {
        // Codes 65..90 (A..Z) shift down to 4..29, so 65 gives 4 and 90 gives 29. Codes 49..57
        // (1..9) give 30..38, and 48 (0) gives 39.
        if (key >= 65 && key <= 90) return key - 61;
        if (key >= 48 && key <= 57) return key == 48 ? 39 : key - 19;
        return switch (key) {
            case 32 -> 44;
            case 256 -> 41;
            case 257 -> 40;
            case 258 -> 43;
            case 259 -> 42;
            case 260 -> 73;
            case 261 -> 76;
            case 262 -> 79;
            case 263 -> 80;
            case 264 -> 81;
            case 265 -> 82;
            case 266 -> 75;
            case 267 -> 78;
            case 268 -> 74;
            case 269 -> 77;
            case 280 -> 57;
            case 281 -> 71;
            case 282 -> 83;
            case 283 -> 70;
            case 284 -> 72;
            case 285 -> 76;
            case 286 -> 77;
            case 287 -> 78;
            case 288 -> 79;
            case 289 -> 80;
            case 290 -> 58;
            case 291 -> 59;
            case 292 -> 60;
            case 293 -> 61;
            case 294 -> 62;
            case 295 -> 63;
            case 296 -> 64;
            case 297 -> 65;
            case 298 -> 66;
            case 299 -> 67;
            case 300 -> 68;
            case 301 -> 69;
            case 302 -> 104;
            case 303 -> 105;
            case 304 -> 106;
            case 305 -> 107;
            case 306 -> 108;
            case 307 -> 109;
            case 308 -> 110;
            case 309 -> 111;
            case 310 -> 112;
            case 311 -> 113;
            case 312 -> 114;
            case 313 -> 115;
            case 314 -> 115;
            case 334 -> 87;
            case 335 -> 88;
            case 336 -> 103;
            case 340 -> 225;
            case 341 -> 224;
            case 342 -> 226;
            case 343 -> 227;
            case 344 -> 229;
            case 345 -> 228;
            case 346 -> 230;
            case 347 -> 231;
            case 348 -> 101;
            case 349 -> 45;
            case 350 -> 46;
            case 351 -> 47;
            case 352 -> 48;
            case 353 -> 49;
            case 354 -> 51;
            case 355 -> 52;
            case 356 -> 53;
            default -> -1;
        };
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

    public void setToggleKeyCode(int toggleKeyCode) {
        this.toggleKeyCode = toggleKeyCode;
    }

    public int getAttackDelayTicks() {
        return attackDelayTicks;
    }

    public void setAttackDelayTicks(int attackDelayTicks) {
        this.attackDelayTicks = Math.max(MIN_DELAY_TICKS, Math.min(MAX_DELAY_TICKS, attackDelayTicks));
    }

    public boolean isStunSlamEnabled() {
        return stunSlamEnabled;
    }

    public void setStunSlamEnabled(boolean stunSlamEnabled) {
        this.stunSlamEnabled = stunSlamEnabled;
    }

    /** Writes the current settings back to disk. */
    public void save() {
        // A fresh Properties is built on each call, so only these six keys are written and any
        // other entries in the file are dropped.
        Properties props = new Properties();
        props.setProperty(ENABLED, Boolean.toString(enabled));
        props.setProperty(NOTIFICATIONS, Boolean.toString(notificationsEnabled));
        props.setProperty(TOGGLE_KEY, Integer.toString(toggleKeyCode));
        props.setProperty(ATTACK_DELAY, Integer.toString(attackDelayTicks));
        props.setProperty(STUN_SLAM, Boolean.toString(stunSlamEnabled));
        props.setProperty(KEY_FORMAT, "scancode");
        try {
            // Any IOException from creating the directory or writing the file is swallowed, so
            // callers cannot tell whether the write reached disk.
            // Creates the config directory if it does not exist yet.
            Files.createDirectories(path.getParent());
            try (OutputStream out = Files.newOutputStream(path)) {
                props.store(out, "Shield Breaker");
            }
        } catch (IOException ignored) {
            // Best-effort persistence; the in-memory state still governs the current session.
        }
    }
}
