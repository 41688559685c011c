// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> AXES = new TagKey<>(Identifier.fromNamespaceAndPath("minecraft", "axes"));

    private ItemTags() {}
}
