// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** A registered value, as far as the tags it belongs to. */
public final class Holder<T> {
    private final Set<TagKey<T>> tags;

    public Holder(Set<TagKey<T>> tags) {
        this.tags = tags;
    }

    public boolean is(TagKey<T> tag) {
        return tags.contains(tag);
    }
}
