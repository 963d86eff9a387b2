// Stand-in for Minecraft: the player's own inventory menu with its 2x2 crafting grid and result slot (slot 0).
package net.minecraft.world.inventory;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class InventoryMenu extends AbstractContainerMenu {
	private final CraftingContainer craftSlots = new Grid();
	private ItemStack result = ItemStack.f_41583_;
	private ItemStack carried = ItemStack.f_41583_;

	public InventoryMenu() {
		super(0);
	}

	public CraftingContainer m_39730_() {
		return craftSlots;
	}

	public void m_6199_(Container container) {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		result = server == null ? ItemStack.f_41583_
				: server.m_129894_().m_44015_(RecipeType.f_44107_, craftSlots, server.m_129783_())
						.map(r -> r.m_5874_(craftSlots, server.m_129783_().m_9598_())).orElse(ItemStack.f_41583_);
	}

	/**
	 * Only the result slot reacts here, and each grid slot loses one item, unlike Minecraft's
	 * menu, which handles every slot and leaves recipe remainders such as empty buckets in the
	 * grid.
	 */
	public void m_150399_(int slot, int button, ClickType type, Player player) {
		if (slot != 0 || result.m_41619_() || type == ClickType.PICKUP && !carried.m_41619_())
			return;
		ItemStack crafted = result;
		if (type == ClickType.QUICK_MOVE) {
			// A shift-click moves the result into the inventory first, then reports a copy of it.
			crafted = result.m_41777_();
			player.m_150109_().m_36054_(result);
		} else {
			carried = result;
		}
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, crafted, craftSlots));
		for (int i = 0; i < craftSlots.m_6643_(); i++)
			craftSlots.m_8020_(i).m_41774_(1);
		m_6199_(craftSlots);
	}

	public ItemStack m_142621_() {
		return carried;
	}

	public void m_142503_(ItemStack stack) {
		carried = stack;
	}

	private class Grid extends SimpleContainer implements CraftingContainer {
		Grid() {
			super(4);
		}

		@Override
		public void m_6836_(int slot, ItemStack stack) {
			super.m_6836_(slot, stack);
			m_6199_(this);
		}
	}
}
