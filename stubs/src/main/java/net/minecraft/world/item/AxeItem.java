// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.tags.ItemTags;

public class AxeItem extends Item {
    public AxeItem(String id, double attackSpeed) {
        super(id, attackSpeed, 0, ItemTags.AXES);
    }
}
