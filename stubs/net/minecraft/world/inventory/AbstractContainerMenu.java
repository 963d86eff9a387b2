// Stand-in for Minecraft: an open container screen's server-side menu.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
	public final int f_38840_;

	protected AbstractContainerMenu(int containerId) {
		this.f_38840_ = containerId;
	}

	public ItemStack m_142621_() {
		return ItemStack.f_41583_;
	}
}
