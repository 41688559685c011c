// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    /** The key mappings of the game's options: only these receive key presses. */
    private static final List<KeyMapping> OPTIONS = new ArrayList<>();

    private final InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
        // The name and category are ignored in this stub; Minecraft keeps both on the mapping.
        this.key = type.getOrCreate(code);
    }

    public static void addToOptions(KeyMapping mapping) {
        OPTIONS.add(mapping);
    }

    /** A press of the key while no screen is open: each mapping bound to it counts one click. */
    public static void click(int code) {
        for (KeyMapping mapping : OPTIONS) {
            if (mapping.key.value() == code) {
                mapping.clickCount++;
            }
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean matches(KeyEvent event) {
        return event.key() == key.value();
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
