// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/**
 * Only these eleven items exist here.
 */
public final class Items {
    private static final Map<String, Item> BY_ID = new HashMap<>();

    public static final Item AIR = register(new Item("air", 4.0, 0));
    public static final Item WOODEN_AXE = register(new AxeItem("wooden_axe", 0.8));
    public static final Item STONE_AXE = register(new AxeItem("stone_axe", 0.8));
    public static final Item IRON_AXE = register(new AxeItem("iron_axe", 0.9));
    public static final Item GOLDEN_AXE = register(new AxeItem("golden_axe", 1.0));
    public static final Item DIAMOND_AXE = register(new AxeItem("diamond_axe", 1.0));
    public static final Item NETHERITE_AXE = register(new AxeItem("netherite_axe", 1.0));
    public static final Item DIAMOND_SWORD = register(new Item("diamond_sword", 1.6, 0));
    public static final Item MACE = register(new Item("mace", 0.6, 0));
    public static final Item SHIELD = register(new Item("shield", 4.0, 72000));
    public static final Item ELYTRA = register(new Item("elytra", 4.0, 0));

    private Items() {}

    private static Item register(Item item) {
        BY_ID.put(item.toString(), item);
        return item;
    }

    /** The item with this id, or null. */
    public static Item byId(String id) {
        // An unknown id gives null here, whereas the game's item registry gives air.
        return BY_ID.get(id);
    }
}
