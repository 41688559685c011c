// Stand-in for Minecraft: not the game, only what the mod calls.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey<T>(Identifier location) {
}
