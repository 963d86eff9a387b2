// Stand-in for Minecraft: the trading menu of a merchant.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.trading.Merchant;

public class MerchantMenu extends AbstractContainerMenu {
	private final Merchant trader;

	public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
		super(containerId);
		this.trader = trader;
	}
}
