// Stand-in for Minecraft: an item lying in the world that falls, ages and is picked up by players.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ItemEntity extends Entity {
	private ItemStack item = ItemStack.f_41583_;
	private int pickupDelay;
	private int age;

	public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
		super(type, level);
	}

	public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
		this(EntityType.f_20461_, level);
		m_6034_(x, y, z);
		m_146922_(f_19796_.m_188501_() * 360.0F);
		m_20334_(f_19796_.m_188500_() * 0.2 - 0.1, 0.2, f_19796_.m_188500_() * 0.2 - 0.1);
		this.item = stack;
	}

	public ItemStack m_32055_() {
		return item;
	}

	public void m_32010_(int ticks) {
		this.pickupDelay = ticks;
	}

	public void m_32060_() {
		this.pickupDelay = 10;
	}

	public void m_149678_() {
		this.pickupDelay = 0;
	}

	@Override
	public void m_8119_() {
		// Minecraft's tick also merges nearby stacks, floats in water and pushes out of blocks;
		// this one only falls, slows and ages.
		if (item.m_41619_()) {
			m_146870_();
			return;
		}
		super.m_8119_();
		if (pickupDelay > 0 && pickupDelay != 32767) {
			pickupDelay--;
		}
		if (!m_20068_()) {
			m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
		}
		m_6478_(MoverType.SELF, m_20184_());
		// Ground friction is fixed at 0.588 here; Minecraft uses the friction of the block
		// underneath.
		double f = m_20096_() ? 0.588 : 0.98;
		Vec3 d = m_20184_();
		m_20334_(d.f_82479_ * f, d.f_82480_ * 0.98, d.f_82481_ * f);
		if (!m_9236_().f_46443_ && ++age >= 6000) {
			m_146870_();
		}
	}

	@Override
	public void m_6123_(Player player) {
		if (m_9236_().f_46443_ || pickupDelay != 0) {
			return;
		}
		ItemStack copy = item.m_41777_();
		if (player.m_150109_().m_36054_(item)) {
			MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemPickupEvent(player, this, copy));
			if (item.m_41619_()) {
				m_146870_();
			}
		}
	}

	@Override
	protected void m_8097_() {
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return null;
	}
}
