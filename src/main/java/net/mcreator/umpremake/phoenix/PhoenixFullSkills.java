package net.mcreator.umpremake.phoenix;

import net.mcreator.umpremake.util.AwakeningEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side effects for the seven FULL-form skills. They only run while
 * {@link PhoenixForm#isFull(net.minecraft.server.level.ServerPlayer)}.
 *
 *   21 Spirit Volley   nine phoenix spirits bloom around you and crash in
 *   22 Wing Slash      a fan of feather blades
 *   23 Firestorm       fire sent toward the aimed ground point
 *   25 Blink           dash forward, burning enemies along the path
 *   26 Healing Flames  healing field, self heal + cleanse, allies healed too
 *   28 Skyfall         a meteor called onto the target or your aim point
 *   29 Rebirth         full revive, then burn and push back nearby foes
 *
 * Most spawn PhoenixAbilityEntity instances that carry the damage, plus PhoenixFx effects.
 */
public final class PhoenixFullSkills {
	private PhoenixFullSkills() {}

	/** @return true if the player is in full form and the skill is one of the full-form skills. */
	public static boolean handle(LevelAccessor world, Entity entity, int skill, double s) {
		// Only a server player in a server level can cast; client calls report false so the caller
		// does not treat the key as handled.
		if (!(entity instanceof ServerPlayer p) || !(world instanceof ServerLevel l))
			return false;
		if (!PhoenixForm.isFull(p))
			return false;
		// Clamp the scale to a floor of 0.6, so a tiny or negative bounty scale still leaves
		// damage at least 60% of base; a base of 16 gives 9.6.
		s = Math.max(0.6, s);
		switch (skill) {
			case 21 -> barrage(p, l, s);
			case 22 -> cutter(p, l, s);
			case 23 -> cyclone(p, l, s);
			case 25 -> flashStep(p, l, s);
			case 26 -> sanctuary(p, l, s);
			case 28 -> judgment(p, l, s);
			case 29 -> rebirth(p, l, s);
			// The skill ids 24 and 27 fall through here and report false like any unknown id, so
			// another handler can take them.
			default -> { return false; }
		}
		return true;
	}

	/** Ground-burst particle effect and sound at the player. */
	public static void burstParticlesAt(ServerPlayer p, double r) {
		ServerLevel l = p.m_284548_();
		Vec3 c = p.m_20182_();
		PhoenixFx.bloom(l, c, 4.0, 40);
		PhoenixFx.boom(l, c, r / 2.5);
		l.m_5594_(null, p.m_20183_(), SoundEvents.f_11705_, net.minecraft.sounds.SoundSource.PLAYERS, 1.6f, 0.6f);
	}

	/** Runs Rebirth outside of the skill keys, scaled by the player's bounty. */
	public static void autoRebirth(ServerPlayer p) {
		// Does nothing when the player is not in a server level.
		if (p.m_9236_() instanceof ServerLevel l)
			rebirth(p, l, Math.max(0.6, net.mcreator.umpremake.procedures.PhoenixBountyProcedure.computeBountyScale(p)));
	}

	/** Plays a body-overlay anim clip on the player's phoenix form entities nearby. */
	private static void anim(ServerPlayer p, ServerLevel l, String clip) {
		// Only form entities owned by this player within 32 blocks receive the clip.
		for (PhoenixFormEntity body : l.m_6443_(PhoenixFormEntity.class, p.m_20191_().m_82400_(32.0),
				e -> e.getOwner() == p))
			PhoenixNet.sendAnim(body, clip);
	}

	// ---------- targeting helpers ----------
	private static Vec3 aimPoint(ServerPlayer p, double range) {
		Vec3 eye = p.m_146892_();
		Vec3 end = eye.m_82549_(p.m_20154_().m_82490_(range));
		BlockHitResult r = p.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
		// A miss returns the full-range point, so the aim point is always at most range away.
		return r.m_6662_() == HitResult.Type.MISS ? end : r.m_82450_();
	}

	private static Vec3 groundBelow(ServerPlayer p, Vec3 v) {
		// The ray is cast from 2 above to 40 below; with no hit the original point is returned
		// unchanged.
		BlockHitResult r = p.m_9236_().m_45547_(new ClipContext(v.m_82520_(0, 2, 0), v.m_82520_(0, -40, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
		return r.m_6662_() == HitResult.Type.MISS ? v : r.m_82450_();
	}

	private static LivingEntity findTarget(ServerPlayer p, double range) {
		Vec3 eye = p.m_146892_();
		Vec3 end = eye.m_82549_(p.m_20154_().m_82490_(range));
		// The first pass is a ray hit on a living, non-spectator, non-allied entity along the look
		// within range, inflated by 2 blocks so near misses still register.
		EntityHitResult hr = ProjectileUtil.m_37304_(p.m_9236_(), p, eye, end,
				p.m_20191_().m_82369_(p.m_20154_().m_82490_(range)).m_82400_(2.0), e -> e instanceof LivingEntity le && le.m_6084_() && !le.m_5833_() && !(le instanceof Player o && o.m_7307_(p)));
		if (hr != null && hr.m_82443_() instanceof LivingEntity le)
			return le;
		// nearest enemy in front
		LivingEntity best = null;
		double bd = Double.MAX_VALUE;
		for (LivingEntity e : p.m_9236_().m_6443_(LivingEntity.class, p.m_20191_().m_82400_(40),
				x -> x != p && x.m_6084_() && !(x instanceof Player o && o.m_7307_(p)))) {
			Vec3 d = e.m_20182_().m_82546_(p.m_20182_());
			double dot = d.m_82541_().m_82526_(p.m_20154_());
			double dist = d.m_82553_();
			// The fallback picks the nearest enemy within 40 blocks whose direction is within
			// about 72 degrees of the look (cosine above 0.3). The 40-block box ignores the range
			// argument.
			if (dot > 0.3 && dist < bd) {
				bd = dist;
				best = e;
			}
		}
		return best;
	}

	private static java.util.List<LivingEntity> enemies(ServerLevel l, ServerPlayer p, AABB box) {
		return l.m_6443_(LivingEntity.class, box, e -> e != p && e.m_6084_() && !e.m_5833_() && !e.m_7307_(p));
	}

	private static void cleanse(LivingEntity e) {
		// Only harmful effects are removed. The list is copied with toList first so that removing
		// effects does not modify the map while it is being streamed.
		e.m_21220_().stream().filter(x -> x.m_19544_().m_19483_() == MobEffectCategory.HARMFUL).map(MobEffectInstance::m_19544_).toList().forEach(e::m_21195_);
	}

	// =====================================================================
	// 21 SPIRIT VOLLEY — nine spirits bloom around you, launched one by one
	// =====================================================================
	private static void barrage(ServerPlayer p, ServerLevel l, double s) {
		anim(p, l, "burst");
		LivingEntity tgt = findTarget(p, 50);
		Vec3 tp = tgt != null ? tgt.m_20191_().m_82399_() : aimPoint(p, 45);
		for (int i = 0; i < 9; i++) {
			PhoenixAbilityEntity e = PhoenixAbilities.spawn(p, 0,
					p.m_20182_().m_82520_(0, 1.5, 0), p.m_146908_(), 0, 140, 1.0f, 0.0f);
			if (e != null) {
				e.slot = i;
				// Spirits launch 3 ticks apart starting at tick 26, so spirit 8 launches at tick
				// 50; the sound loop below uses the same schedule.
				e.launchAt = 26 + i * 3;
				// A per-spirit jitter of up to ±1 block horizontally and ±0.5 vertically keeps the
				// nine impacts from stacking on one point.
				e.targetPos = tp.m_82520_((l.f_46441_.m_188500_() - 0.5) * 2, l.f_46441_.m_188500_() - 0.5, (l.f_46441_.m_188500_() - 0.5) * 2);
				e.targetId = tgt != null ? tgt.m_20148_() : null;
				e.damage = (float) (16 * s);
			}
		}
		PhoenixFx.bloom(l, p.m_20182_(), 4.2, 44);
		PhoenixFx.flash(l, p.m_20182_().m_82520_(0, 1.5, 0), 5);
		PhoenixFx.ring(l, p.m_20182_(), 0.35, 20, 0.5, false);
		PhoenixFx.feathers(l, p.m_20182_().m_82520_(0, 1.5, 0), 24, 1.6, 0.18);
		for (int i = 0; i < 9; i++) {
			int k = i;
			// The pitch rises by 0.07 per spirit, from 1.1 up to 1.66, matching each launch.
			PhoenixFx.later(l, 26 + i * 3, () -> l.m_5594_(null, p.m_20183_(), SoundEvents.f_11705_, net.minecraft.sounds.SoundSource.PLAYERS, 1.2f, 1.1f + k * 0.07f));
		}
		l.m_5594_(null, p.m_20183_(), SoundEvents.f_11893_, net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 1.3f);
	}

	// =====================================================================
	// 22 WING SLASH — fan of five feather blades
	// =====================================================================
	private static void cutter(ServerPlayer p, ServerLevel l, double s) {
		anim(p, l, "talon");
		Vec3 origin = p.m_146892_().m_82549_(p.m_20154_().m_82490_(1.8)).m_82520_(0, -0.4, 0);
		// The three arrays are indexed together; they must stay the same length as the loop count
		// of 5.
		float[] yawOff = { -34, -17, 0, 17, 34 };
		float[] roll = { -38, -19, 0, 19, 38 };
		float[] scale = { 1.0f, 1.15f, 1.7f, 1.15f, 1.0f }; // centre blade is the big one
		for (int i = 0; i < 5; i++) {
			PhoenixAbilityEntity e = PhoenixAbilities.spawn(p, 1, origin,
					p.m_146908_() + yawOff[i], p.m_146909_(), 26, scale[i], roll[i]);
			if (e != null)
				e.damage = (float) (16 * s);
		}
		PhoenixFx.flash(l, origin, 6);
		PhoenixFx.ring(l, p.m_20182_(), 0.5, 14, 0.5, true);
		PhoenixFx.flames(l, origin, 50, 1.2, 0.2);
		l.m_5594_(null, p.m_20183_(), SoundEvents.f_12317_, net.minecraft.sounds.SoundSource.PLAYERS, 2.5f, 0.5f);
		l.m_5594_(null, p.m_20183_(), SoundEvents.f_11893_, net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 1.5f);
		PhoenixFx.shake(l, p.m_20182_(), 12, 0.7f, 6);
	}

	// =====================================================================
	// 23 FIRESTORM — fire sent from you toward the aimed ground point
	// =====================================================================
	private static void cyclone(ServerPlayer p, ServerLevel l, double s) {
		anim(p, l, "burst");
		Vec3 at = groundBelow(p, aimPoint(p, 35));
		Vec3 from = p.m_20182_();
		PhoenixAbilityEntity e = PhoenixAbilities.spawn(p, 2, from,
				p.m_146908_(), 0.0f, 190, 1.0f, 0.0f);
		if (e != null) {
			e.damage = (float) (14 * s);
			e.targetPos = at;
		}
		PhoenixFx.bloom(l, from, 5, 40);
		PhoenixFx.flash(l, from.m_82520_(0, 1.5, 0), 8);
		PhoenixFx.boom(l, from, 2.5);
		PhoenixFx.bloom(l, at, 9.5, 50);
		for (int i = 0; i < 4; i++) {
			int k = i;
			PhoenixFx.later(l, 12 + i * 4, () -> PhoenixFx.ring(l, at, 0.3 + k * 0.05, 24, 1.0, k % 2 == 1));
		}
		PhoenixFx.later(l, 12, () -> {
			PhoenixFx.flash(l, at.m_82520_(0, 1, 0), 9);
			PhoenixFx.boom(l, at, 2.2);
			l.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_12090_, net.minecraft.sounds.SoundSource.PLAYERS, 3, 1.1f);
			PhoenixFx.shake(l, at, 40, 1.1f, 12);
		});
		l.m_5594_(null, p.m_20183_(), SoundEvents.f_11894_, net.minecraft.sounds.SoundSource.PLAYERS, 3.0f, 1.4f);
	}

	// =====================================================================
	// 25 BLINK — dash up to 20 blocks along the look direction, hitting and
	// burning every enemy close to the path.
	// =====================================================================
	private static void flashStep(ServerPlayer p, ServerLevel l, double s) {
		anim(p, l, "burst");
		Vec3 look = p.m_20154_();
		Vec3 start = p.m_20182_().m_82520_(0, 0.10, 0);
		Vec3 eye = p.m_146892_();
		BlockHitResult r = l.m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(20)),
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
		// On a block hit the end is pulled back 1.1 blocks along the look so the player is not
		// placed inside the wall. The result is then lowered 1.0 so that it sits near foot level
		// rather than eye level.
		Vec3 end = (r.m_6662_() == HitResult.Type.MISS ? eye.m_82549_(look.m_82490_(20))
				: r.m_82450_().m_82546_(look.m_82490_(1.1))).m_82492_(0, 1.0, 0);

		// Four flame segments spaced along the path, later ones lasting longer.
		for (int i = 0; i < 4; i++) {
			// Segments sit at 0, 1/4, 2/4 and 3/4 of the path, never at the end itself; their
			// lifetimes are 14, 19, 24 and 29 ticks.
			Vec3 pos = start.m_82549_(end.m_82546_(start).m_82490_(i / 4.0));
			PhoenixAbilityEntity e = PhoenixAbilities.spawn(p, 4,
					pos, p.m_146908_(), p.m_146909_(), 14 + i * 5, 1.0f, 0.0f);
			if (e != null)
				e.damage = (float) (10 * s);
		}
		// Hit enemies whose distance to the nearest point on the dash segment is under 3.6.
		Vec3 seg = end.m_82546_(start);
		for (LivingEntity e : l.m_6443_(LivingEntity.class, new AABB(start, end).m_82400_(3.5),
				x -> x != p && x.m_6084_() && !(x instanceof Player o && o.m_7307_(p)))) {
			// Projection of the enemy onto the dash segment, clamped to 0..1 so enemies past
			// either end measure to the nearest endpoint. If start and end coincide, seg has zero
			// length and the division yields NaN, which fails the 3.6 check.
			double t = Mth.m_14008_(e.m_20182_().m_82546_(start).m_82526_(seg) / seg.m_82556_(), 0, 1);
			Vec3 closest = start.m_82549_(seg.m_82490_(t));
			if (e.m_20182_().m_82554_(closest) < 3.6) {
				AwakeningEffects.hit(l, p, e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0), 0.6, 14 * s, 0.8);
				e.m_20254_(4);
				e.m_147240_(1.0, -look.f_82479_, -look.f_82481_);
			}
		}
		// Flame trail along the dash.
		for (double d = 0; d < seg.m_82553_(); d += 0.7) {
			Vec3 v = start.m_82549_(seg.m_82541_().m_82490_(d)).m_82520_(0, 1, 0);
			PhoenixFx.flames(l, v, 4, 0.5, 0.04);
			PhoenixFx.glow(l, v, 2, 0.4);
			// Feathers appear on every fifth 0.7-block step, which is about every 3.5 blocks.
			if ((int) (d / 0.7) % 5 == 0)
				PhoenixFx.feathers(l, v, 2, 0.5, 0.08);
		}
		PhoenixFx.boom(l, start, 2);
		PhoenixFx.flash(l, end.m_82520_(0, 1, 0), 8);

		// The teleport comes after the hit scan and the trail, so both use the pre-dash start; the
		// sounds that follow are played at the new position.
		p.m_6021_(end.f_82479_, end.f_82480_, end.f_82481_);
		p.m_20256_(look.m_82490_(0.9));
		p.f_19864_ = true;
		// Clearing fall distance after the teleport keeps a dash off a ledge from counting the
		// drop as one long fall.
		p.f_19789_ = 0.0f;
		p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 14, 4));
		PhoenixFx.boom(l, end, 2.6);
		PhoenixFx.ring(l, end, 0.5, 18, 1.0, true);
		l.m_5594_(null, p.m_20183_(), SoundEvents.f_11893_, net.minecraft.sounds.SoundSource.PLAYERS, 3.0f, 1.9f);
		l.m_5594_(null, p.m_20183_(), SoundEvents.f_11874_, net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 0.7f);
		PhoenixFx.shake(l, end, 16, 1.0f, 8);
	}

	// =====================================================================
	// 26 HEALING FLAMES — a healing field at your feet, an immediate self
	// heal + cleanse, and allies within 14 blocks healed and cleansed too.
	// =====================================================================
	private static void sanctuary(ServerPlayer p, ServerLevel l, double s) {
		anim(p, l, "burst");
		Vec3 c = groundBelow(p, p.m_20182_());
		PhoenixAbilityEntity f = PhoenixAbilities.spawn(p, 5, c, 0, 0, 340, 14.0f, 0);
		if (f != null) {
			f.mode = 0;
			f.damage = (float) (1.5 * s);
		}

		PhoenixFx.bloom(l, c, 14.5, 90);
		PhoenixFx.flash(l, c.m_82520_(0, 1, 0), 12);
		PhoenixFx.boom(l, c, 3.4);
		for (int i = 0; i < 6; i++) {
			int k = i;
			PhoenixFx.later(l, i * 3, () -> PhoenixFx.ring(l, c, 0.5 + k * 0.05, 26, 1.0, k % 2 == 0));
		}
		// Pillars marking the 14-block radius.
		for (int i = 0; i < 20; i++) {
			double a = i * Math.PI * 2 / 20;
			PhoenixFx.pillar(l, c.m_82520_(Math.cos(a) * 14, 0, Math.sin(a) * 14), 10, 12);
		}

		// The phoenix heals immediately.
		p.m_21153_(Math.min(p.m_21233_(), p.m_21223_() + Math.max(10f, p.m_21233_() * 0.20f)));
		cleanse(p);
		p.m_20095_();
		p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 160, 1));
		p.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 240, 1));
		p.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 400, 0));
		// The ally box is centred on the field point c, which may be below the player, not on the
		// player.
		for (Player ally : l.m_6443_(Player.class, new AABB(c, c).m_82400_(14),
				o -> o != p && o.m_7307_(p))) {
			// Allies heal the larger of 6 or 15% of their own max health, also capped.
			ally.m_21153_(Math.min(ally.m_21233_(), ally.m_21223_() + Math.max(6f, ally.m_21233_() * 0.15f)));
			cleanse(ally);
			ally.m_20095_();
			ally.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 120, 1));
		}
		l.m_5594_(null, p.m_20183_(), SoundEvents.f_11736_, net.minecraft.sounds.SoundSource.PLAYERS, 3.0f, 1.4f);
		l.m_5594_(null, p.m_20183_(), SoundEvents.f_11894_, net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 1.8f);
		PhoenixFx.shake(l, c, 30, 0.9f, 10);
	}

	// =====================================================================
	// 28 SKYFALL — a meteor called down on the target or your aim point
	// =====================================================================
	private static void judgment(ServerPlayer p, ServerLevel l, double s) {
		anim(p, l, "burst");
		LivingEntity tgt = findTarget(p, 70);
		// The target is snapped to the ground beneath it, so an airborne target still draws the
		// meteor to the floor beneath.
		Vec3 tp = groundBelow(p, tgt != null ? tgt.m_20182_() : aimPoint(p, 55));
		PhoenixAbilityEntity g = PhoenixAbilities.spawn(p, 3,
				p.m_20182_().m_82520_(0, 1.2, 0), p.m_146908_(), 8, 240, 1.0f, 0.0f);
		if (g != null) {
			g.targetPos = tp;
			g.damage = (float) (48 * s);
		}
		p.m_5661_(Component.m_237113_("\u00a7b\u00a7l\u2736 SKYFALL \u2736"), true);
		PhoenixFx.flash(l, p.m_20182_().m_82520_(0, 1.5, 0), 10);
		PhoenixFx.boom(l, p.m_20182_(), 3.0);
		PhoenixFx.bloom(l, tp, 16, 60);
		PhoenixFx.pillar(l, p.m_20182_(), 28, 10);
		for (int i = 0; i < 8; i++) {
			double a = i * Math.PI * 2 / 8;
			PhoenixFx.pillar(l, p.m_20182_().m_82520_(Math.cos(a) * 3, 0, Math.sin(a) * 3), 18, 12);
		}
		l.m_5594_(null, p.m_20183_(), SoundEvents.f_11739_, net.minecraft.sounds.SoundSource.PLAYERS, 3.0f, 0.7f);
		l.m_5594_(null, p.m_20183_(), SoundEvents.f_11893_, net.minecraft.sounds.SoundSource.PLAYERS, 4.0f, 0.85f);
	}

	// =====================================================================
	// 29 REBIRTH — after a short charge: full heal, full hunger, cleanse
	// harmful effects, extinguish, and every living enemy around you is
	// burned + knocked back.
	// =====================================================================
	private static void rebirth(ServerPlayer p, ServerLevel l, double s) {
		anim(p, l, "rebirth");
		p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 80, 4));
		l.m_5594_(null, p.m_20183_(), PhoenixSounds.REBIRTH_CHARGE, net.minecraft.sounds.SoundSource.PLAYERS, 3.5f, 1.0f);
		Vec3 c0 = p.m_20182_();
		PhoenixFx.bloom(l, c0, 6, 80);
		// A column of fire builds around you: three spiralling strands that rise
		// and tighten as they climb.
		for (int t = 0; t < 34; t++) {
			int tt = t;
			PhoenixFx.later(l, t, () -> {
				// The position is read when each tick's task runs, so the fire column follows the
				// player as they move during the charge.
				Vec3 c = p.m_20182_();
				for (int k = 0; k < 3; k++) {
					double a = tt * 0.55 + k * Math.PI * 2 / 3;
					double y = tt * 0.12;
					// The radius shrinks from 3.6 to about 0.96 by tick 33 while the height rises
					// 0.12 per tick, to about 4 blocks.
					double r = 3.6 - tt * 0.08;
					PhoenixFx.flames(l, c.m_82520_(Math.cos(a) * r, y, Math.sin(a) * r), 3, 0.05, 0.0);
				}
				PhoenixFx.glow(l, c.m_82520_(0, 1, 0), 2, 2.5);
				if (tt % 4 == 0)
					PhoenixFx.ring(l, c, -0.12, 14, 4.0, tt % 8 == 0);
			});
		}
		// The burst lands 4 ticks after the last charge frame. If the player died in the meantime
		// nothing happens, so Rebirth does not revive a dead player.
		PhoenixFx.later(l, 38, () -> {
			if (!p.m_6084_())
				return;
			Vec3 c = p.m_20182_();
			// Full revive: heal, cleanse, extinguish, full hunger, regeneration + absorption.
			p.m_21153_(p.m_21233_());
			// This is the same harmful-only removal as cleanse().
			p.m_21220_().stream().filter(e -> e.m_19544_().m_19483_() == MobEffectCategory.HARMFUL).map(MobEffectInstance::m_19544_).toList().forEach(p::m_21195_);
			p.m_20095_();
			p.m_36324_().m_38705_(20);
			p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 2));
			p.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 400, 3));

			PhoenixFx.flash(l, c.m_82520_(0, 1.5, 0), 16);
			PhoenixFx.boom(l, c, 5.0);
			for (int i = 0; i < 9; i++) {
				int k = i;
				PhoenixFx.later(l, k * 2, () -> PhoenixFx.ring(l, c, 0.35 + k * 0.04, 26, 1.0, k % 2 == 0));
			}
			for (int i = 0; i < 16; i++) { // ring of pillars around you
				double a = i * Math.PI * 2 / 16;
				PhoenixFx.pillar(l, c.m_82520_(Math.cos(a) * 5, 0, Math.sin(a) * 5), 16, 12);
			}
			// Consuming blaze for every enemy around you.
			for (LivingEntity e : enemies(l, p, new AABB(c, c).m_82400_(12))) {
				AwakeningEffects.hit(l, p, e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0), 0.6, 12 * s, 1.2);
				e.m_20254_(5);
				// Knockback takes the vector from the enemy toward the centre, which the engine
				// applies as a push away from the player.
				e.m_147240_(2.2, c.f_82479_ - e.m_20185_(), c.f_82481_ - e.m_20189_());
			}
			// Allies nearby are healed as well.
			for (Player ally : l.m_6443_(Player.class, new AABB(c, c).m_82400_(12),
					o -> o != p && o.m_7307_(p)))
				ally.m_5634_(12.0f);
			l.m_5594_(null, p.m_20183_(), PhoenixSounds.REBIRTH_BURST, net.minecraft.sounds.SoundSource.PLAYERS, 5.0f, 1.0f);
			PhoenixFx.shake(l, c, 50, 2.4f, 30);
		});
	}

	/**
	 * Unknown ids fall back to the generic name instead of an error.
	 */
	public static String moveName(int skill) {
		return switch (skill) {
			case 21 -> "Spirit Volley";
			case 22 -> "Wing Slash";
			case 23 -> "Firestorm";
			case 25 -> "Blink";
			case 26 -> "Healing Flames";
			case 28 -> "Skyfall";
			case 29 -> "Rebirth";
			default -> "Phoenix";
		};
	}
}
