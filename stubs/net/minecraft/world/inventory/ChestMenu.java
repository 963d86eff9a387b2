// Stand-in for Minecraft: a chest-like menu showing a container.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
	private final Container container;

	private ChestMenu(int containerId, Container container) {
		super(containerId);
		this.container = container;
	}

	public static ChestMenu m_39237_(int containerId, Inventory inventory, Container container) {
		// This stub only stores the container, unlike Minecraft, which checks its size and adds
		// slots for it and the player's inventory.
		return new ChestMenu(containerId, container);
	}
}
