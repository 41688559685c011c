/*
 * Drives the settings screen and the toggle key with scripted presses, clicks and screenshots,
 * then checks the screen log lines, the saved properties and pixel colours. Clicks use coordinates
 * in the 480 x 270 GUI. Shots have two image pixels per GUI pixel, so every pixel read doubles its
 * GUI coordinates. Each play runs a new game, so each script reopens the screen with OPEN first.
 */
package com.melrolin.shieldbreaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The open key, the settings screen, the toggle hotkey and the toast. The screen is
 * 250 px wide in the 480 x 270 GUI; its rows move down when stun slam is revealed on enabling.
 */
class SettingsScreenTest {
    /**
     * 228 is Right Ctrl in InputConstants' scancode table, the key that opens the screen.
     */
    private static final String OPEN = "press 228\nrelease 228\ntick 20\n";
    /**
     * Colour of the frame where nothing is drawn on top, compared with the alpha byte masked off.
     */
    private static final int BACKGROUND = 0x5A7FA8;
    /**
     * The exact colour redTextWidth counts as warning text.
     */
    private static final int RED_TEXT = 0xFF3333;

    @Test
    void theOpenKeyOpensTheScreenAndEscapeOrTheOpenKeyCloseIt(@TempDir Path dir) throws Exception {
        // The first time, Escape (41) closes the screen; the second time, the open key itself
        // closes it.
        assertEquals(List.of("screen: Shield Breaker", "screen: none", "screen: Shield Breaker", "screen: none"),
                new Game(dir).play(OPEN + "press 41\ntick\n" + OPEN + "press 228\ntick 5\n"));
    }

    @Test
    void theButtonsChangeAndSaveEachSetting(@TempDir Path dir) throws Exception {
        Game game = new Game(dir);
        // Enable (row 163 while disabled), then Notifications (row 200), Stun Slam (row 175) and Close.
        assertEquals(List.of("screen: Shield Breaker", "screen: none"),
                game.play(OPEN + "click 240 163\ntick 20\nclick 240 200\nclick 240 175\nclick 240 225\n"));
        assertEquals("true", game.settings().getProperty("enabled"));
        assertEquals("false", game.settings().getProperty("notifications"));
        assertEquals("true", game.settings().getProperty("stun_slam"));
    }

    @Test
    void stunSlamCannotBeClickedOnceDisabled(@TempDir Path dir) throws Exception {
        Game game = new Game(dir).settings("enabled=true\nkey_format=scancode\n");
        // Disable (row 150 while enabled); a tick later the stun slam row (175) no longer takes clicks.
        assertEquals(List.of("screen: Shield Breaker"), game.play(OPEN + "click 240 150\ntick\nclick 240 175\n"));
        assertEquals("false", game.settings().getProperty("enabled"));
        // stun_slam stays at its default false because the click on its row was ignored.
        assertEquals("false", game.settings().getProperty("stun_slam"));
    }

    @Test
    void theKeybindButtonCapturesAKeyAndEscapeClearsIt(@TempDir Path dir) throws Exception {
        Game game = new Game(dir);
        // The click starts capture, and the next key, G (scancode 10), is saved as toggle_key.
        game.play(OPEN + "click 240 92\npress 10\n");
        assertEquals("10", game.settings().getProperty("toggle_key"));
        // Escape while capturing clears the key and leaves the screen open.
        assertEquals(List.of("screen: Shield Breaker"), game.play(OPEN + "click 240 92\npress 41\n"));
        // -1 is the stored value for no key, the same as the default.
        assertEquals("-1", game.settings().getProperty("toggle_key"));
    }

    @Test
    void theDelaySliderIsSavedOnRelease(@TempDir Path dir) throws Exception {
        Game game = new Game(dir);
        // The 220 px slider starts at x 130 (row 130 while disabled): its middle is 8 ticks; past its end, 15.
        game.play(OPEN + "click 240 130\nunclick 240 130\nclick 240 130\ndrag 400 130\n");
        assertEquals("8", game.settings().getProperty("attack_delay"));
        // Released past the end, the slider stops at its maximum, 15.
        game.play(OPEN + "click 240 130\ndrag 400 130\nunclick 400 130\n");
        assertEquals("15", game.settings().getProperty("attack_delay"));
    }

    @Test
    void theScreenWarnsOfAMissingAxeFirstThenOfAMissingMace(@TempDir Path dir) throws Exception {
        Game game = new Game(dir).settings("enabled=true\nstun_slam=true\nkey_format=scancode\n");
        // Shots are taken with no axe, with an axe in slot 1, and with an axe and a mace in slot
        // 2, each a tick after its give.
        game.play("world\n" + OPEN + "shot none.png\ngive 1 diamond_axe\ntick\nshot axe.png\ngive 2 mace\ntick\nshot both.png\n");
        int noAxe = redTextWidth(game.shot("none.png"));
        int noMace = redTextWidth(game.shot("axe.png"));
        // "No mace in hotbar!" is one character, 6 GUI px, longer than "No axe in hotbar!".
        assertTrue(noAxe > 0);
        // One character is 6 GUI px, which is 12 image pixels at 2 image pixels per GUI pixel.
        assertEquals(noAxe + 12, noMace);
        // With both items in the hotbar, the warning row has no red text at all.
        assertEquals(0, redTextWidth(game.shot("both.png")));
    }

    @Test
    void theToggleKeyFlipsTheModOncePerPress(@TempDir Path dir) throws Exception {
        Game game = new Game(dir).settings("toggle_key=10\nkey_format=scancode\n");
        // Held for two ticks it enables once: the attack breaks the shield. A second press disables.
        assertEquals(List.of("> slot 1", "> attack Bob with diamond_axe (strength 1.00)", "> slot 0",
                        "> attack Bob with diamond_sword (strength 1.00)"),
                game.play(Game.WORLD + "press 10\ntick 2\nattack Bob\ntick 20\nrelease 10\ntick\npress 10\ntick\nattack Bob\n"));
    }

    @Test
    void aToggleKeyStillHeldWhenTheScreenClosesTogglesAgain(@TempDir Path dir) throws Exception {
        Game game = new Game(dir).settings("toggle_key=10\nkey_format=scancode\n");
        // The screen takes the press (enabled); polling waits while it is open, then sees the held key.
        game.play(OPEN + "press 10\ntick 5\n");
        assertEquals("true", game.settings().getProperty("enabled"));
        // This run starts enabled. The press in the screen disables, then Escape closes the screen
        // with the key still down, and polling sees it and enables again, so the file ends true.
        game.play(OPEN + "press 10\ntick 5\npress 41\ntick\n");
        assertEquals("true", game.settings().getProperty("enabled"));
    }

    @Test
    void theToastSlidesInAtTheTopRightAndLeavesAfterItsTime(@TempDir Path dir) throws Exception {
        Game game = new Game(dir).settings("toggle_key=10\nkey_format=scancode\n");
        // Toggles on with no screen open, shoots at 7 ticks while the toast shows, then shoots
        // again 48 ticks later.
        game.play("press 10\ntick 7\nshot in.png\ntick 48\nshot gone.png\n");
        // "Shield Breaker ENABLED" is 22 x 6 px wide, so its 156 px box ends 18 px from the right edge.
        int border = game.shot("in.png").getRGB(2 * 306, 2 * 18) & 0xFFFFFF;
        // The border pixel must be mostly green: green byte above 200 and red byte below 40. The
        // hex colour is the failure message.
        assertTrue((border >> 8 & 0xFF) > 200 && (border >> 16) < 40, Integer.toHexString(border));
        // By the later shot the toast has left, and the plain background shows at the same point.
        assertEquals(BACKGROUND, game.shot("gone.png").getRGB(2 * 306, 2 * 18) & 0xFFFFFF);

        game.settings("notifications=false\ntoggle_key=10\nkey_format=scancode\n")
                .play("press 10\ntick 7\nshot off.png\n");
        // With notifications=false the toggle still runs, but no toast is drawn there.
        assertEquals(BACKGROUND, game.shot("off.png").getRGB(2 * 306, 2 * 18) & 0xFFFFFF);
    }

    /** The width, in image pixels, of the red text in the warning row of the enabled screen. */
    private static int redTextWidth(BufferedImage frame) {
        int left = Integer.MAX_VALUE;
        int right = -1;
        // Scans GUI rows 57 to 65 across the full image width; the loop bounds are doubled to
        // image pixels.
        for (int y = 2 * 57; y < 2 * 66; y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                if ((frame.getRGB(x, y) & 0xFFFFFF) == RED_TEXT) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        // Width from the leftmost to the rightmost red pixel, inclusive, so gaps between letters
        // count. It is 0 when no pixel matched, because right stays -1.
        return right < 0 ? 0 : right - left + 1;
    }
}
