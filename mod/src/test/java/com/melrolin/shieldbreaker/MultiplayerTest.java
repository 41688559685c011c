/*
 * End-to-end tests of the multiplayer opt-in. Each builds the Game.WORLD script on a remote
 * server, plain or modded, runs it in a fresh game and compares the printed packet and chat lines.
 * At 20 ticks a second, tick 24 is the 1.2 s at which the join notice appears.
 */
package com.melrolin.shieldbreaker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On a remote server the mod waits for the server's opt-in. */
class MultiplayerTest {
    private static final String ENABLED = "enabled=true\ntoggle_key=10\nkey_format=scancode\n";
    private static final String JOIN_NOTICE = "chat: [Shield Breaker] Disabled on this server. Server opt-in required.";
    private static final String BLOCKED_NOTICE = "chat: [Shield Breaker] Blocked on this server. Shield Breaker requires"
            + " server opt-in (3.3d). Singleplayer works, multiplayer needs server to allow it.";
    private static final String SWORD_HIT = "> attack Bob with diamond_sword (strength 1.00)";

    /** The world of Game.WORLD on a remote server, before its first tick. */
    private static String server(String kind) {
        // Swaps the leading world line for the server kind and drops the settling tick 20. For
        // example, server("server modded") starts with "server modded" then the gives, and each
        // test picks its own tick count after joining.
        return Game.WORLD.replace("world\n", kind + "\n").replace("tick 20\n", "");
    }

    @Test
    void aServerWithoutTheModBlocksItAndSaysSoAfterJoining(@TempDir Path dir) throws Exception {
        Game game = new Game(dir).settings(ENABLED);
        // Tick 23 is one short of the join notice, so nothing is printed yet.
        assertEquals(List.of(), game.play(server("server") + "tick 23\n"));
        // Without the opt-in, the attack goes out as the game's own sword hit, with no slot
        // switch.
        assertEquals(List.of(JOIN_NOTICE, SWORD_HIT), game.play(server("server") + "tick 24\nattack Bob\ntick 3\n"));
    }

    @Test
    void blockedNoticesOnOpenAndToggleWaitThreeSecondsAfterTheLast(@TempDir Path dir) throws Exception {
        Game game = new Game(dir).settings(ENABLED);
        // The join notice at 1.2 s starts the cooldown: the screen opens at once without a notice,
        // the toggle 3 s later gets one, the next open 1 s after that gets none.
        assertEquals(List.of(JOIN_NOTICE, "screen: Shield Breaker", "screen: none", BLOCKED_NOTICE,
                        "screen: Shield Breaker", "screen: none"),
                game.play(server("server") + "tick 24\npress 228\ntick\npress 41\ntick 60\npress 10\ntick\nrelease 10\n"
                        + "tick 20\npress 228\ntick\npress 41\n"));
        // The toggle still flips and saves the setting while blocked: enabled goes from true to
        // false.
        assertEquals("false", game.settings().getProperty("enabled"));
    }

    @Test
    void aServerRunningTheModOptsIn(@TempDir Path dir) throws Exception {
        Game game = new Game(dir).settings(ENABLED);
        // The modded server's opt-in lets the break run: a switch to the axe in slot 1, the hit,
        // and the switch back.
        assertEquals(List.of("> slot 1", "> attack Bob with diamond_axe (strength 1.00)", "> slot 0"),
                game.play(server("server modded") + "tick 30\nattack Bob\ntick 3\n"));
    }

    @Test
    void theOptInIsClearedOnLeaving(@TempDir Path dir) throws Exception {
        Game game = new Game(dir).settings(ENABLED);
        // Leaving the modded server and joining a plain one brings the join notice back and keeps
        // the sword hit, so the opt-in does not carry over to a new connection.
        assertEquals(List.of(JOIN_NOTICE, SWORD_HIT),
                game.play(server("server modded") + "tick 30\nleave\n" + server("server") + "tick 24\nattack Bob\n"));
    }
}
