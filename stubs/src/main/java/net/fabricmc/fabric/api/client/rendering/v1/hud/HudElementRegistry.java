// Stand-in for Fabric API: not the real library, only what the mod calls.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {}

    public static void addLast(Identifier id, HudElement element) {
        if (ELEMENTS.putIfAbsent(id, element) != null) {
            throw new IllegalArgumentException("HUD element already registered: " + id);
        }
    }

    /** Draws every element, in the order they were added. */
    public static void extractAll(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        ELEMENTS.values().forEach(element -> element.extractRenderState(graphics, tickCounter));
    }
}
