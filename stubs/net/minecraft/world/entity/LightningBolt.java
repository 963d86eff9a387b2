// Stand-in for Minecraft: a lightning bolt that hurts and ignites what is near it, unless visual only.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
	private boolean visualOnly;

	public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
		super(type, level);
		this.f_19811_ = true;
	}

	public void m_20874_(boolean visualOnly) {
		this.visualOnly = visualOnly;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Unlike Minecraft's bolt, this one never places fire blocks around where it strikes.
		if (f_19797_ == 1 && !visualOnly && !m_9236_().f_46443_) {
			for (Entity e : m_9236_().m_6249_(this, m_20191_().m_82377_(3.0, 3.0, 3.0).m_82363_(0.0, 6.0, 0.0), Entity::m_6084_)) {
				e.m_20254_(8);
				e.m_6469_(m_269291_().m_269548_(), 5.0F);
			}
		}
		if (f_19797_ >= 3) {
			m_146870_();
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
		// Gives null, where Minecraft returns a spawn packet.
		return null;
	}
}
