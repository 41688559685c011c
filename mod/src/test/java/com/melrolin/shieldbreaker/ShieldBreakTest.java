/*
 * End-to-end tests of the attack flow in a singleplayer Game.WORLD. With the mod enabled, a hit on
 * a raised shield is sent as a switch to the axe in slot 1, the axe hit, and a later switch back.
 * Each test compares the printed > lines for the slots and hits that went out, in order.
 */
package com.melrolin.shieldbreaker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The regular shield break and the stun slam, in a singleplayer world. */
class ShieldBreakTest {
    private static final String ENABLED = "enabled=true\nkey_format=scancode\n";
    private static final String AXE_HIT = "> attack Bob with diamond_axe (strength 1.00)";
    private static final String SWORD_HIT = "> attack Bob with diamond_sword (strength 1.00)";

    @Test
    void theHitGoesOutWithTheAxeAndTheSlotIsRestoredAfterTheDelay(@TempDir Path dir) throws Exception {
        Game game = new Game(dir).settings(ENABLED);
        // With the default delay of 2, one tick after the hit is too early for the restore; two
        // ticks are enough.
        assertEquals(List.of("> slot 1", AXE_HIT), game.play(Game.WORLD + "attack Bob\ntick\n"));
        assertEquals(List.of("> slot 1", AXE_HIT, "> slot 0"), game.play(Game.WORLD + "attack Bob\ntick 2\n"));
    }

    @Test
    void aDelayOfFourOrMoreCancelsTheHitAndReplaysItAQuarterOfTheDelayLater(@TempDir Path dir) throws Exception {
        Game game = new Game(dir).settings(ENABLED + "attack_delay=8\n");
        // With delay 8, the first hit is cancelled, so nothing goes out within a tick.
        assertEquals(List.of(), game.play(Game.WORLD + "attack Bob\ntick\n"));
        // The replay comes 2 ticks after the attack, a quarter of 8.
        assertEquals(List.of("> slot 1", AXE_HIT), game.play(Game.WORLD + "attack Bob\ntick 2\n"));
        // The restore comes 8 ticks after the replay, at tick 10.
        assertEquals(List.of("> slot 1", AXE_HIT, "> slot 0"), game.play(Game.WORLD + "attack Bob\ntick 10\n"));
    }

    @Test
    void theReplayIsDroppedWhenTheTargetLowersTheShieldOrLeavesReach(@TempDir Path dir) throws Exception {
        Game game = new Game(dir).settings(ENABLED + "attack_delay=8\n");
        // Lowering the shield or moving 2 blocks back before the replay drops it entirely; not
        // even the sword hit is sent.
        assertEquals(List.of(), game.play(Game.WORLD + "attack Bob\nshield Bob down\ntick 12\n"));
        assertEquals(List.of(), game.play(Game.WORLD + "attack Bob\nmove 0 0 -2\ntick 12\n"));
    }

    @Test
    void theGamesOwnHitGoesOutWhenThereIsNothingToBreakOrNoAxe(@TempDir Path dir) throws Exception {
        Game game = new Game(dir);
        // Disabled, then enabled with: the target facing away, the shield down, no axe in the hotbar, the axe already held.
        assertEquals(List.of(SWORD_HIT), game.play(Game.WORLD + "attack Bob\ntick 3\n"));
        game.settings(ENABLED);
        // Amy faces 0 instead of 180, away from us, so her raised shield leaves the game's own hit
        // untouched.
        assertEquals(List.of(SWORD_HIT.replace("Bob", "Amy")), game.play(Game.WORLD + "player Amy 0 2 0\nshield Amy up\nattack Amy\n"));
        assertEquals(List.of(SWORD_HIT), game.play(Game.WORLD + "shield Bob down\nattack Bob\ntick 3\n"));
        // Slot 9 is outside the hotbar's slots 0 to 8, and slot 1 now holds air, so there is no
        // axe to use.
        assertEquals(List.of(SWORD_HIT), game.play(Game.WORLD + "give 1 air\ngive 9 diamond_axe\nattack Bob\ntick 3\n"));
        // The slot line comes from the select itself. The axe is already in hand, so the hit needs
        // no switch and no restore follows.
        assertEquals(List.of("> slot 1", AXE_HIT), game.play(Game.WORLD + "select 1\ntick\nattack Bob\ntick 3\n"));
    }

    @Test
    void theStunSlamHitsWithTheAxeAtOnceAndAChargedMaceNextTick(@TempDir Path dir) throws Exception {
        Game game = new Game(dir).settings(ENABLED + "stun_slam=true\n");
        String falling = Game.WORLD + "give 2 mace\nfall 3\nattack Bob\n";
        // A 3-block fall with a mace in slot 2 arms the stun slam, and the axe hit goes out at
        // once.
        assertEquals(List.of("> slot 1", AXE_HIT), game.play(falling));
        // The next tick brings the mace switch and a full-strength mace hit, then the restore to
        // slot 0.
        assertEquals(List.of("> slot 1", AXE_HIT, "> slot 2", "> attack Bob with mace (strength 1.00)", "> slot 0"),
                game.play(falling + "tick\n"));
    }

    @Test
    void theStunSlamNeedsAFallOrAnElytraGlideAndStopsOnLanding(@TempDir Path dir) throws Exception {
        Game game = new Game(dir).settings(ENABLED + "stun_slam=true\n");
        String slam = Game.WORLD + "give 2 mace\n";
        List<String> regular = List.of("> slot 1", AXE_HIT, "> slot 0");
        // A 1.5-block fall is too short for the slam, so the regular break runs.
        assertEquals(regular, game.play(slam + "fall 1.5\nattack Bob\ntick 3\n"));
        // Gliding without an elytra on the chest doesn't count as a glide.
        assertEquals(regular, game.play(slam + "fall 0.5\nglide on\nattack Bob\ntick 3\n"));
        // With an elytra the glide counts, giving five lines: the axe switch and hit, then the
        // mace switch, mace hit and restore.
        assertEquals(5, game.play(slam + "give chest elytra\nfall 0.5\nglide on\nattack Bob\ntick\n").size());
        // Landing (fall 0) before the next tick cancels the mace follow-up, and only the regular
        // restore follows.
        assertEquals(regular, game.play(slam + "fall 3\nattack Bob\nfall 0\ntick 3\n"));
    }
}
