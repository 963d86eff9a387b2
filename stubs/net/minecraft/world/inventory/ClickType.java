// Stand-in for Minecraft: how a slot of an open menu is clicked.
package net.minecraft.world.inventory;

public enum ClickType {
	PICKUP,
	QUICK_MOVE
}
