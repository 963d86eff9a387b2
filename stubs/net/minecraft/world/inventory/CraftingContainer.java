// Stand-in for Minecraft: the grid of a crafting table or the player's crafting slots.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public interface CraftingContainer extends Container {
}
