// Stand-in for Minecraft: something that can open a container menu for a player.
package net.minecraft.world;

import net.minecraft.world.inventory.MenuConstructor;

/**
 * Lacks getDisplayName, which Minecraft's MenuProvider declares.
 */
public interface MenuProvider extends MenuConstructor {
}
