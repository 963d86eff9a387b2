// Stand-in for Minecraft: a player's inventory (36 slots, armor, offhand, selected hotbar slot).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
	public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
	final List<ItemStack> armorSlots = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
	final List<ItemStack> offhandSlots = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
	public int f_35977_;
	private final Player player;

	public Inventory(Player player) {
		this.player = player;
	}

	public ItemStack m_36056_() {
		return f_35974_.get(f_35977_);
	}

	/**
	 * Unlike Minecraft, which tries the selected slot and the offhand first, this fills main slots
	 * 0 to 35 in order and returns true only when nothing is left.
	 */
	public boolean m_36054_(ItemStack stack) {
		if (stack.m_41619_()) {
			return false;
		}
		for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
			ItemStack slot = f_35974_.get(i);
			if (!slot.m_41619_() && ItemStack.m_150942_(slot, stack) && slot.m_41613_() < slot.m_41741_()) {
				int moved = Math.min(stack.m_41613_(), slot.m_41741_() - slot.m_41613_());
				slot.m_41769_(moved);
				stack.m_41774_(moved);
			}
		}
		for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
			if (f_35974_.get(i).m_41619_()) {
				f_35974_.set(i, stack.m_41777_());
				stack.m_41764_(0);
			}
		}
		return stack.m_41619_();
	}

	public void m_36068_() {
		for (int i = 0; i < m_6643_(); i++) {
			ItemStack stack = m_8020_(i);
			if (!stack.m_41619_()) {
				stack.m_41720_().m_6883_(stack, player.m_9236_(), player, i, i == f_35977_);
			}
		}
	}

	@Override
	public int m_6643_() {
		return f_35974_.size() + armorSlots.size() + offhandSlots.size();
	}

	private List<ItemStack> listFor(int slot) {
		return slot < 36 ? f_35974_ : slot < 40 ? armorSlots : offhandSlots;
	}

	private int indexFor(int slot) {
		return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
	}

	@Override
	public ItemStack m_8020_(int slot) {
		return listFor(slot).get(indexFor(slot));
	}

	@Override
	public void m_6836_(int slot, ItemStack stack) {
		listFor(slot).set(indexFor(slot), stack);
	}

	@Override
	public void m_6211_() {
		for (int i = 0; i < m_6643_(); i++) {
			m_6836_(i, ItemStack.f_41583_);
		}
	}

	public void m_6596_() {
	}

	public int m_18947_(Item item) {
		int count = 0;
		for (int i = 0; i < m_6643_(); i++) {
			if (m_8020_(i).m_150930_(item)) {
				count += m_8020_(i).m_41613_();
			}
		}
		return count;
	}

	/**
	 * craftSlots is ignored here; Minecraft also counts or removes matching items in that
	 * container and in the carried stack.
	 */
	public int m_36022_(Predicate<ItemStack> filter, int max, Container craftSlots) {
		int removed = 0;
		for (int i = 0; i < m_6643_() && (max <= 0 || removed < max); i++) {
			ItemStack stack = m_8020_(i);
			if (!stack.m_41619_() && filter.test(stack)) {
				int n = max <= 0 ? stack.m_41613_() : Math.min(max - removed, stack.m_41613_());
				removed += n;
				if (max != 0) {
					stack.m_41774_(n);
					if (stack.m_41619_()) {
						m_6836_(i, ItemStack.f_41583_);
					}
				}
			}
		}
		return removed;
	}
}
