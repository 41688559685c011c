// Stand-in for Minecraft's Blaze3D platform layer: not the game, only what the mod calls.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;

/** The keyboard. Key codes are USB HID scancodes: 4..29 A..Z, 30..39 1..0, 41 Escape, 44 Space, 224..231 Ctrl, Shift, Alt, Super left then right. */
public final class InputConstants {
    private static final Set<Integer> DOWN = new HashSet<>();
    private static final String[] MODIFIERS = {"Control", "Shift", "Alt", "Super"};

    private InputConstants() {}

    /**
     * Reads a set that setKeyDown fills, unlike the game, which asks GLFW for the key's state in a
     * window.
     */
    public static boolean isKeyDown(int key) {
        return DOWN.contains(key);
    }

    public static void setKeyDown(int key, boolean down) {
        if (down) {
            DOWN.add(key);
        } else {
            DOWN.remove(key);
        }
    }

    public enum Type {
        KEYBOARD;

        public Key getOrCreate(int code) {
            return new Key(this, code);
        }
    }

    public record Key(Type type, int value) {
        public Component getDisplayName() {
            return Component.literal(name(value));
        }

        private static String name(int code) {
            if (code >= 4 && code <= 29) {
                return String.valueOf((char) ('a' + code - 4));
            }
            if (code >= 30 && code <= 39) {
                return String.valueOf((code - 29) % 10);
            }
            if (code >= 224 && code <= 231) {
                return (code < 228 ? "Left " : "Right ") + MODIFIERS[(code - 224) % 4];
            }
            return switch (code) {
                case 41 -> "Escape";
                case 44 -> "Space";
                default -> String.valueOf(code);
            };
        }
    }
}
