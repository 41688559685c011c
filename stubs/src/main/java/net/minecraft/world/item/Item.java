// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;

public class Item {
    private final String id;
    private final double attackSpeed;
    private final int useDuration;
    private final Holder<Item> holder;

    @SafeVarargs
    public Item(String id, double attackSpeed, int useDuration, TagKey<Item>... tags) {
        this.id = id;
        this.attackSpeed = attackSpeed;
        this.useDuration = useDuration;
        this.holder = new Holder<>(Set.of(tags));
    }

    /** Attacks a second at full strength. */
    public double attackSpeed() {
        return attackSpeed;
    }

    public int useDuration() {
        return useDuration;
    }

    public Holder<Item> holder() {
        return holder;
    }

    @Override
    public String toString() {
        return id;
    }
}
