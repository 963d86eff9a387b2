// Stand-in for Minecraft: a projectile with an owner that flies, falls and hits entities and blocks.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
	private UUID ownerUUID;
	private Entity cachedOwner;

	protected Projectile(EntityType<? extends Projectile> type, Level level) {
		super(type, level);
	}

	public void m_5602_(@Nullable Entity owner) {
		this.cachedOwner = owner;
		this.ownerUUID = owner == null ? null : owner.m_20148_();
	}

	@Nullable
	public Entity m_19749_() {
		if (cachedOwner != null && !cachedOwner.m_213877_()) {
			return cachedOwner;
		}
		if (ownerUUID != null && m_9236_() instanceof ServerLevel level) {
			cachedOwner = level.m_8791_(ownerUUID);
		}
		return cachedOwner;
	}

	public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
		Vec3 v = new Vec3(x, y, z).m_82541_().m_82520_(f_19796_.m_188583_() * 0.0075 * inaccuracy,
				f_19796_.m_188583_() * 0.0075 * inaccuracy, f_19796_.m_188583_() * 0.0075 * inaccuracy).m_82490_(velocity);
		m_20256_(v);
		m_146922_((float) (Math.atan2(v.f_82479_, v.f_82481_) * 180.0 / Math.PI));
		m_146926_((float) (Math.atan2(v.f_82480_, v.m_165924_()) * 180.0 / Math.PI));
	}

	protected float m_7139_() {
		return 0.03F;
	}

	@Override
	public void m_8119_() {
		// Minecraft's Projectile tick only tracks leaving the owner; flight and hit tests belong
		// to its subclasses there.
		super.m_8119_();
		Vec3 from = m_20182_();
		Vec3 to = from.m_82549_(m_20184_());
		HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
		if (hit.m_6662_() != HitResult.Type.MISS) {
			to = hit.m_82450_();
		}
		EntityHitResult entityHit = ProjectileUtil.m_37304_(m_9236_(), this, from, to,
				m_20191_().m_82369_(m_20184_()).m_82400_(1.0), this::m_5603_);
		if (entityHit != null) {
			hit = entityHit;
		}
		if (hit.m_6662_() != HitResult.Type.MISS && !m_9236_().f_46443_) {
			m_6532_(hit);
		}
		if (m_213877_()) {
			return;
		}
		Vec3 d = m_20184_();
		m_6034_(m_20185_() + d.f_82479_, m_20186_() + d.f_82480_, m_20189_() + d.f_82481_);
		m_20256_(d.m_82490_(0.99));
		if (!m_20068_()) {
			m_20256_(m_20184_().m_82520_(0.0, -m_7139_(), 0.0));
		}
	}

	protected boolean m_5603_(Entity target) {
		// Unlike Minecraft, the owner can never be hit, even after the projectile has flown clear
		// of it.
		return !target.m_5833_() && target.m_6084_() && target.m_6087_() && target != m_19749_();
	}

	protected void m_6532_(HitResult hit) {
		if (hit instanceof EntityHitResult e) {
			m_5790_(e);
		} else if (hit instanceof BlockHitResult b) {
			m_8060_(b);
		}
	}

	protected void m_5790_(EntityHitResult hit) {
	}

	protected void m_8060_(BlockHitResult hit) {
	}

	@Override
	protected void m_8097_() {
	}

	/**
	 * Empty here; Minecraft reads the owner id and shot state from the tag.
	 */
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
