// Stand-in for Minecraft: a plain list of item slots.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
	private final List<ItemStack> items;

	public SimpleContainer(int size) {
		this.items = new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_));
	}

	@Override
	public int m_6643_() {
		return items.size();
	}

	@Override
	public ItemStack m_8020_(int slot) {
		return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
	}

	@Override
	public void m_6836_(int slot, ItemStack stack) {
		// The stack is stored as given, with no cap to the stack limit and no change notice, both
		// of which Minecraft applies.
		items.set(slot, stack);
	}

	@Override
	public void m_6211_() {
		for (int i = 0; i < items.size(); i++) {
			items.set(i, ItemStack.f_41583_);
		}
	}

	public ItemStack m_19173_(ItemStack stack) {
		ItemStack rest = stack.m_41777_();
		for (int i = 0; i < items.size() && !rest.m_41619_(); i++) {
			ItemStack slot = items.get(i);
			if (!slot.m_41619_() && ItemStack.m_150942_(slot, rest)) {
				int moved = Math.min(rest.m_41613_(), slot.m_41741_() - slot.m_41613_());
				if (moved > 0) {
					slot.m_41769_(moved);
					rest.m_41774_(moved);
				}
			}
		}
		for (int i = 0; i < items.size() && !rest.m_41619_(); i++) {
			if (items.get(i).m_41619_()) {
				items.set(i, rest.m_41777_());
				rest.m_41764_(0);
			}
		}
		return rest.m_41619_() ? ItemStack.f_41583_ : rest;
	}

	public ListTag m_7927_() {
		ListTag list = new ListTag();
		for (ItemStack stack : items) {
			if (!stack.m_41619_()) {
				list.add(stack.m_41739_(new CompoundTag()));
			}
		}
		return list;
	}

	public void m_7797_(ListTag list) {
		m_6211_();
		for (int i = 0; i < list.size(); i++) {
			m_19173_(ItemStack.m_41712_(list.m_128728_(i)));
		}
	}
}
