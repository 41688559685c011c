/*
 * Checks the settings file round trip. The game writes defaults on its first start, rewrites bad
 * or unknown values in normal form, and converts an old-style toggle key exactly once.
 */
package com.melrolin.shieldbreaker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The game starts the mod, which reads and writes config/shieldbreaker.properties. */
class SettingsTest {
    @Test
    void startingTheGameRunsTheModWhichWritesItsDefaultSettings(@TempDir Path dir) throws Exception {
        Game game = new Game(dir);
        // An empty script still starts and stops the game, which prints nothing but saves the
        // defaults.
        assertEquals(List.of(), game.play(""));
        assertEquals(Map.of("enabled", "false", "notifications", "true", "toggle_key", "-1",
                "attack_delay", "2", "stun_slam", "false", "key_format", "scancode"), game.settings());
    }

    @Test
    void badValuesAreReadAsDefaultsOrClampedAndRewrittenInNormalForm(@TempDir Path dir) throws Exception {
        Game game = new Game(dir).settings("""
                enabled=yes
                notifications=maybe
                toggle_key=G
                attack_delay=40
                stun_slam=TRUE
                key_format=scancode
                colour=red
                """);
        game.play("");
        // Booleans read true only for true in any case: yes and maybe both give false, even though
        // notifications defaults to true. G is not a number, so the key is -1. 40 is clamped to
        // 15. The unknown colour key is dropped.
        assertEquals(Map.of("enabled", "false", "notifications", "false", "toggle_key", "-1",
                "attack_delay", "15", "stun_slam", "true", "key_format", "scancode"), game.settings());

        game.settings("attack_delay=soon\nkey_format=scancode\n").play("");
        // A non-number delay falls back to the default 2 instead of being clamped.
        assertEquals("2", game.settings().getProperty("attack_delay"));
    }

    @Test
    void aLegacyToggleKeyIsConvertedOnceToTheScancodeOfTheSameKey(@TempDir Path dir) throws Exception {
        // 71 is G and 345 Right Ctrl in the old key codes; their scancodes are 10 and 228.
        Game game = new Game(dir).settings("toggle_key=71\n");
        // Without key_format, 71 is taken as an old key code. A press of scancode 10 then enables
        // the mod, which shows the converted key works.
        game.play("press 10\ntick\n");
        assertEquals("10", game.settings().getProperty("toggle_key"));
        assertEquals("true", game.settings().getProperty("enabled"));
        // The file now carries key_format, so a second run leaves 10 alone.
        game.play("");
        assertEquals("10", game.settings().getProperty("toggle_key"));

        game.settings("toggle_key=345\n").play("");
        assertEquals("228", game.settings().getProperty("toggle_key"));
        game.settings("toggle_key=71\nkey_format=scancode\n").play("");
        // With key_format=scancode already present, 71 is taken as a scancode and kept.
        assertEquals("71", game.settings().getProperty("toggle_key"));
    }
}
