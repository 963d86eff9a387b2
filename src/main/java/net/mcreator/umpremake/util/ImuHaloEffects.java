package net.mcreator.umpremake.util;

import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.umpremake.obs.init.ModMobEffects;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Halo cosmetic effect and its visibility lifecycle. */
public final class ImuHaloEffects {
	private static final String HIDDEN_UNTIL = "imu_halo_hidden_until";
	// BEHIND = gap of the halo centre behind the owner's body.
	private static final double BEHIND = 0.34;
	private static final double ABOVE = 1.45;
	private static final long MAX_HIDDEN_TICKS = 200L;
	public static final int MORPH_TICKS = 68;

	private ImuHaloEffects() {
	}

	public static void show(LivingEntity owner, int ticks) {
		if (owner == null)
			return;
		CompoundTag tag = owner.getPersistentData();
		// Setting 0 clears any pending hide so hidden() turns false at once.
		tag.m_128356_(HIDDEN_UNTIL, 0L);
		// At least 20 ticks of halo effect are always applied.
		owner.m_7292_(new MobEffectInstance(ModMobEffects.IMU_HALO.get(), Math.max(ticks, 20), 0, false, false, false));
	}

	public static void hide(LivingEntity owner) {
		if (owner == null)
			return;
		CompoundTag tag = owner.getPersistentData();
		// The hide lapses by itself after 200 ticks of game time, even without show().
		tag.m_128356_(HIDDEN_UNTIL, owner.m_9236_().m_46467_() + MAX_HIDDEN_TICKS);
		owner.m_21195_(ModMobEffects.IMU_HALO.get());
	}

	public static boolean hidden(LivingEntity owner) {
		return owner != null && owner.getPersistentData().m_128454_(HIDDEN_UNTIL) > owner.m_9236_().m_46467_();
	}

	/** Dormant->Awakened: shows the halo and applies the morph effect for
	 * {@link #MORPH_TICKS}. Server side only. */
	public static void morph(LivingEntity owner) {
		// Client-side calls are ignored; the effects must be applied on the server.
		if (owner == null || owner.m_9236_().m_5776_())
			return;
		// Four spare ticks keep the halo up past the end of the morph effect.
		show(owner, MORPH_TICKS + 4); // show() clears any hide
		owner.m_7292_(new MobEffectInstance(ModMobEffects.IMU_HALO_MORPH.get(), MORPH_TICKS, 0, false, false, false));
	}

	public static Vec3 haloCentre(LivingEntity owner) {
		// 1.58×height up, BEHIND blocks behind the body's facing
		double rad = Math.toRadians(owner.f_20883_);
		// Standard Minecraft yaw: 0 faces +Z, 90 faces -X.
		Vec3 forward = new Vec3(-Math.sin(rad), 0, Math.cos(rad));
		return owner.m_20182_().m_82520_(0.0, owner.m_20206_() * 1.58, 0.0).m_82546_(forward.m_82490_(BEHIND));
	}

	private static ParticleOptions dark() {
		return MinepieceModParticleTypes.PARTICLE_DARK.get();
	}

	/** Ring of dark particles around {@code c} in the vertical plane set by
	 * {@code yawDeg}, plus a single core particle. */
	public static void sigilBurst(ServerLevel sl, Vec3 c, double yawDeg) {
		double yaw = Math.toRadians(yawDeg);
		Vec3 right = new Vec3(Math.cos(yaw), 0, Math.sin(yaw));
		for (int i = 0; i < 48; i++) {
			double a = (i / 48.0) * Math.PI * 2.0;
			// The ring lies in the vertical plane spanned by the right vector and up.
			Vec3 d = right.m_82490_(Math.cos(a)).m_82520_(0, Math.sin(a), 0);
			// Count 0 makes the offsets act as a direction, so each particle flies outward at
			// speed 0.6.
			sl.m_8767_(dark(), c.f_82479_ + d.f_82479_ * 1.9, c.f_82480_ + d.f_82480_ * 1.9,
					c.f_82481_ + d.f_82481_ * 1.9, 0, d.f_82479_, d.f_82480_, d.f_82481_, 0.6);
			if (i % 2 == 0)
				sl.m_8767_(dark(), c.f_82479_ + d.f_82479_ * 2.0, c.f_82480_ + d.f_82480_ * 2.0,
						c.f_82481_ + d.f_82481_ * 2.0, 0, d.f_82479_, d.f_82480_, d.f_82481_, 0.3);
		}
		sl.m_8767_(dark(), c.f_82479_, c.f_82480_, c.f_82481_, 1, 0, 0, 0, 0);
	}

	/** The halo popping open: a ring flash of dark particles around the halo
	 * centre plus a core particle. Server burst. */
	public static void burst(ServerLevel sl, LivingEntity e) {
		Vec3 c = haloCentre(e);
		double yaw = Math.toRadians(e.f_20883_);
		Vec3 right = new Vec3(Math.cos(yaw), 0, Math.sin(yaw));
		// Same ring as sigilBurst but tighter (0.7) and with fewer particles (36).
		for (int i = 0; i < 36; i++) {
			double a = (i / 36.0) * Math.PI * 2.0;
			Vec3 d = right.m_82490_(Math.cos(a)).m_82520_(0, Math.sin(a), 0);
			sl.m_8767_(dark(), c.f_82479_ + d.f_82479_ * 0.7, c.f_82480_ + d.f_82480_ * 0.7,
					c.f_82481_ + d.f_82481_ * 0.7, 0, d.f_82479_, d.f_82480_, d.f_82481_, 0.5);
			if (i % 2 == 0)
				sl.m_8767_(dark(), c.f_82479_ + d.f_82479_ * 0.7, c.f_82480_ + d.f_82480_ * 0.7,
						c.f_82481_ + d.f_82481_ * 0.7, 0, d.f_82479_, d.f_82480_, d.f_82481_, 0.25);
		}
		sl.m_8767_(dark(), c.f_82479_, c.f_82480_, c.f_82481_, 1, 0, 0, 0, 0);
	}
}
