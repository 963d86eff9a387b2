/*
 * Runs a timed spell that sinks a living target into the ground, holds it there, then raises it as
 * a demon bound to the caster for a set time before restoring it. begin checks the target, counts
 * the spell against the caster in ACTIVE, saves the victim's prior state in a Victim (and, for
 * non-players, in persistent data), then hands a per-step callback to ImuFxScheduler. tick routes
 * each step to sink, submerge, emerge or demonTick, and cleanup runs once the victim dies, is
 * removed or its demon time runs out. An emergence can start the same spell on nearby targets. Two
 * event handlers repair victims that loaded again after being saved mid-spell and reset the shared
 * sets at server stop.
 */
package net.mcreator.umpremake.util;

import java.util.List;

import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.umpremake.entity.ImuFxEntity;
import net.mcreator.umpremake.entity.UmpImuEntity;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus so onJoin and onStopped receive events; everything else is
 * static helpers.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ImuDomiReversi {
	// Persistent-data keys: the bound demon's owner, a victim currently under the spell, and the
	// flags and height a non-player victim had before the spell, kept until it emerges.
	public static final String OWNER = "imu_demon_owner";
	/**
	 * Set from begin until cleanup; canTarget refuses any entity carrying it, so no entity is held
	 * by two spells at once.
	 */
	public static final String BUSY = "imu_demon_busy";
	private static final String WAS = "imu_demon_was";

	private ImuDomiReversi() {
	}

	/**
	 * Fixed id, so the max-health modifier added in emerge can be found and removed by id in
	 * cleanup and onJoin.
	 */
	private static final java.util.UUID HP_MOD = java.util.UUID.fromString("7a3c1c52-5b7e-4d1e-9a52-1d0a3f6e2b11");
	/**
	 * Phase lengths in scheduler steps: steps 0 to 25 sink, 26 to 35 stay submerged, 36 emerges,
	 * and from 37 on the demon phase runs.
	 */
	public static final int SINK_TICKS = 26;
	public static final int SUBMERGE_TICKS = 10;
	/**
	 * Demon lifetime measured against level game time, not scheduler steps: 800 ticks for
	 * non-players, 200 for players.
	 */
	public static final int DEMON_TICKS_MOB = 800, DEMON_TICKS_PLAYER = 200;
	/**
	 * Upper bound on pickTargets' result, the primary target included.
	 */
	public static final int MAX_TARGETS = 5;
	/**
	 * Checked only by canCastMore; begin itself does not consult it.
	 */
	public static final int MAX_ACTIVE = 8;
	/**
	 * Most targets a single emergence can chain into.
	 */
	public static final int MAX_CHAIN = 3;
	/**
	 * Caster id to running-spell count; raised in begin and lowered in cleanup.
	 */
	private static final java.util.Map<java.util.UUID, Integer> ACTIVE = new java.util.concurrent.ConcurrentHashMap<>();
	// Victims a running spell holds; any other entity that joins a level marked BUSY was saved
	// mid-spell.
	private static final java.util.Set<Entity> HELD = java.util.concurrent.ConcurrentHashMap.newKeySet();

	/**
	 * A caster with no entry counts as zero, so it can always cast its first spell.
	 */
	public static boolean canCastMore(Entity caster) {
		return ACTIVE.getOrDefault(caster.m_20148_(), 0) < MAX_ACTIVE;
	}

	public static boolean isDemon(Entity e) {
		return e.getPersistentData().m_128403_(OWNER);
	}

	/**
	 * Null when the entity carries no owner, that is, when it is not a demon.
	 */
	public static java.util.UUID demonOwner(Entity e) {
		return e.getPersistentData().m_128403_(OWNER) ? e.getPersistentData().m_128342_(OWNER) : null;
	}

	/**
	 * True only for a demon whose stored owner id matches the target's, so callers can tell a
	 * demon striking its own caster.
	 */
	public static boolean isBoundDemonOf(Entity attacker, Entity target) {
		if (attacker == null || target == null)
			return false;
		java.util.UUID owner = demonOwner(attacker);
		return owner != null && owner.equals(target.m_20148_());
	}

	/**
	 * Besides the listed exclusions, demons and victims already marked BUSY are refused here,
	 * which also keeps the chain in emerge from re-catching current victims; ImuCombat.canHit has
	 * the final word.
	 */
	public static boolean canTarget(LivingEntity caster, LivingEntity v) {
		if (v == caster || !v.m_6084_() || v.m_213877_())
			return false;
		if (v instanceof UmpImuEntity)
			return false;
		if (v instanceof EnderDragon || v instanceof WitherBoss)
			return false;
		if (v instanceof Player p && (p.m_7500_() || p.m_5833_()))
			return false;
		if (v.getPersistentData().m_128471_(BUSY) || isDemon(v))
			return false;
		return ImuCombat.canHit(caster, v);
	}

	/**
	 * Compares the amplifiers of the same effect on caster and target; a caster without it never
	 * qualifies. Players need a lead of 10, UmpImuEntity a lead of 7, unless the target is near
	 * death (10% of max health for UmpImuEntity, 5% otherwise); any other caster qualifies once it
	 * has the effect. Example: a player at amplifier 12 against a target without it gives 12 - 0 =
	 * 12, which passes.
	 */
	public static boolean canCastDomiReversi(LivingEntity caster, LivingEntity target) {
		net.minecraft.world.effect.MobEffectInstance casterStr = caster.m_21124_(MobEffects.f_19600_);
		if (casterStr == null)
			return false;
		int casterAmp = casterStr.m_19564_();
		float nearDeathPct = (caster instanceof UmpImuEntity) ? 0.10F : 0.05F;
		boolean targetNearDeath = target.m_21223_() <= target.m_21233_() * nearDeathPct;
		net.minecraft.world.effect.MobEffectInstance targetStr = target.m_21124_(MobEffects.f_19600_);
		int targetAmp = (targetStr != null) ? targetStr.m_19564_() : 0;
		if (caster instanceof Player) {
			return targetNearDeath || (casterAmp - targetAmp) >= 10;
		}
		if (caster instanceof UmpImuEntity) {
			return targetNearDeath || (casterAmp - targetAmp) >= 7;
		}
		return true;
	}

	/**
	 * Chooses a primary target in three tries: the first valid entity along a 40-block ray from
	 * the eyes; otherwise a mob caster's current target if it is valid; otherwise the nearest
	 * valid entity within 24 blocks roughly ahead. Valid neighbours within 8 blocks of the
	 * primary, closest first, then fill the list up to MAX_TARGETS. No primary gives an empty
	 * list.
	 */
	public static List<LivingEntity> pickTargets(ServerLevel sl, LivingEntity caster) {
		LivingEntity primary = null;
		Vec3 eye = caster.m_146892_();
		Vec3 look = caster.m_20154_();
		Vec3 end = eye.m_82549_(look.m_82490_(40));
		// Caster's box stretched along the whole 40-block look vector and grown by 1.5, so the ray
		// search considers entities near the line.
		AABB sweep = caster.m_20191_().m_82369_(look.m_82490_(40)).m_82400_(1.5);
		EntityHitResult ehr = net.minecraft.world.entity.projectile.ProjectileUtil.m_37304_(sl, caster, eye, end, sweep,
				candidate -> candidate instanceof LivingEntity living && canTarget(caster, living));
		if (ehr != null && ehr.m_82443_() instanceof LivingEntity le)
			primary = le;
		if (primary == null && caster instanceof Mob m && m.m_5448_() != null && canTarget(caster, m.m_5448_()))
			primary = m.m_5448_();
		if (primary == null) {
			double best = Double.MAX_VALUE;
			for (LivingEntity x : sl.m_6443_(LivingEntity.class, caster.m_20191_().m_82400_(24), v -> canTarget(caster, v))) {
				Vec3 to = x.m_20182_().m_82546_(caster.m_20182_());
				// Skips candidates whose normalized offset has a dot product below 0.3 with the
				// look vector; one standing on the caster's own position has no direction and is
				// kept.
				if (to.m_82556_() > 1.0E-4 && to.m_82541_().m_82526_(look) < 0.3)
					continue;
				double dd = to.m_82556_();
				if (dd < best) {
					best = dd;
					primary = x;
				}
			}
		}
		if (primary == null)
			return List.of();
		// Effectively final copy, needed by the lambdas below.
		LivingEntity first = primary;
		List<LivingEntity> out = new java.util.ArrayList<>();
		out.add(first);
		List<LivingEntity> near = sl.m_6443_(LivingEntity.class, first.m_20191_().m_82400_(8), candidate -> candidate != first && canTarget(caster, candidate));
		// Ordered by squared distance to the primary so the nearest are added first when
		// MAX_TARGETS cuts the list.
		near.sort(java.util.Comparator.comparingDouble(candidate -> candidate.m_20280_(first)));
		for (LivingEntity x : near) {
			if (out.size() >= MAX_TARGETS)
				break;
			out.add(x);
		}
		return out;
	}

	public static void announce(ServerLevel sl, Vec3 at, String text, ChatFormatting color) {
		for (Player p : sl.m_6907_()) {
			// 3600 is a squared distance, so only players within 60 blocks of the point see the
			// text.
			if (p.m_20182_().m_82557_(at) < 3600)
				p.m_5661_(net.minecraft.network.chat.Component.m_237113_(text).m_130944_(color, ChatFormatting.BOLD), true);
		}
	}

	/**
	 * Per-spell state filled in by begin and emerge and read by every phase and by cleanup.
	 */
	private static final class Victim {
		final LivingEntity v;
		final java.util.UUID casterId;
		final boolean player;
		boolean wasNoAi;
		boolean wasInv;
		boolean wasInvisible;
		boolean demon;
		double y0;
		ImuFxEntity gear;
		ImuFxEntity horns;
		/**
		 * Revives used in the demon phase; demonTick allows at most two.
		 */
		int revives;
		/**
		 * Game time at which the demon phase ends.
		 */
		long until;
		/**
		 * Health at emergence, before the modifier and healing; caps the health cleanup gives
		 * back.
		 */
		float hpBefore;
		/**
		 * Effects given to a non-player demon, removed again in cleanup; stays null for players.
		 */
		java.util.Set<net.minecraft.world.effect.MobEffect> demonBuffs;

		Victim(LivingEntity v, java.util.UUID casterId) {
			this.v = v;
			this.casterId = casterId;
			this.player = v instanceof Player;
		}
	}

	/**
	 * skip shifts the phase clock: with skip 14 the first call gets t = 14, so sinking lasts only
	 * steps 14 to 25.
	 */
	public static void begin(ServerLevel sl, LivingEntity caster, LivingEntity v, int skip) {
		if (!canTarget(caster, v))
			return;
		if (!canCastDomiReversi(caster, v))
			return;
		// Counted before any state changes; cleanup lowers the count again.
		ACTIVE.merge(caster.m_20148_(), 1, Integer::sum);
		Victim s = new Victim(v, caster.m_20148_());
		// Marked at once so canTarget refuses this victim for other spells; HELD tells onJoin that
		// a running spell still owns it.
		v.getPersistentData().m_128379_(BUSY, true);
		HELD.add(v);
		s.wasInv = v.m_20147_();
		s.wasInvisible = v.m_20145_();
		s.y0 = v.m_20186_();
		// Only non-players are made invulnerable; players stay hittable and get two effects
		// instead.
		if (!s.player)
			v.m_20331_(true);
		if (v instanceof Mob m) {
			s.wasNoAi = m.m_21525_();
			// AI off and target cleared, so the mob stands still while sink moves it.
			m.m_21557_(true);
			m.m_6710_(null);
		}
		if (s.player) {
			// Two effects for 90 ticks at amplifiers 4 and 9, shown without particles.
			v.m_7292_(new net.minecraft.world.effect.MobEffectInstance(MobEffects.f_19606_, 90, 4, false, false));
			v.m_7292_(new net.minecraft.world.effect.MobEffectInstance(MobEffects.f_19597_, 90, 9, false, false));
		} else {
			// Kept on the victim too, so one saved mid-spell (chunk unload, server stop) gets them
			// back when it loads again (onJoin).
			CompoundTag was = new CompoundTag();
			was.m_128379_("invulnerable", s.wasInv);
			was.m_128379_("invisible", s.wasInvisible);
			was.m_128379_("no_ai", s.wasNoAi);
			was.m_128347_("y", s.y0);
			v.getPersistentData().m_128365_(WAS, was);
		}
		ImuCombat.stun(v, 80);
		ImuVfx.abyss(sl, v.m_20182_(), Math.max(2.2F, v.m_20205_() * 1.7F + 1.3F));
		ImuSfx.play(sl, v.m_20182_(), "minepiece:unlimited_void", net.minecraft.sounds.SoundEvents.f_11850_, 0.8F, 0.5F);
		// tick returns false once cleanup has run; that value is what the callback hands back to
		// ImuFxScheduler.until.
		ImuFxScheduler.until(sl, 0, step -> tick(sl, s, step + skip));
	}

	// Phases: sink into the ground, stay submerged, emerge as a demon, then the demon phase.
	private static boolean tick(ServerLevel sl, Victim s, int t) {
		LivingEntity v = s.v;
		// Checked first in every phase, so a victim that dies or is removed at any point ends the
		// spell through cleanup.
		if (v.m_213877_() || !v.m_6084_()) {
			cleanup(sl, s);
			return false;
		}
		// Example: t = 30 gives submerge step 4, t = 36 emerges, and t = 37 gives demonTick step
		// 0.
		if (t < SINK_TICKS) {
			sink(sl, s, t);
			return true;
		}
		if (t < SINK_TICKS + SUBMERGE_TICKS) {
			submerge(sl, s, t - SINK_TICKS);
			return true;
		}
		if (t == SINK_TICKS + SUBMERGE_TICKS) {
			emerge(sl, s);
			return true;
		}
		return demonTick(sl, s, t - SINK_TICKS - SUBMERGE_TICKS - 1);
	}

	private static void sink(ServerLevel sl, Victim s, int t) {
		LivingEntity v = s.v;
		double p = t / (double) SINK_TICKS;
		// Smoothstep easing: p = 0.5 gives 0.5, and the ends give 0 and 1, so sinking starts and
		// stops gently.
		double ease = p * p * (3 - 2 * p);
		// Depth is capped at 1.9 blocks or 95% of height; a 1.8-tall mob reaches 1.71, and at t =
		// 13 (p = 0.5) it is at 0.855.
		double depth = Math.min(1.9, v.m_20206_() * 0.95) * ease;
		if (!s.player) {
			// Set again every step and cleared in emerge and cleanup.
			v.f_19794_ = true;
			v.m_6034_(v.m_20185_(), s.y0 - depth, v.m_20189_());
			v.m_20256_(Vec3.f_82478_);
			v.f_19789_ = 0;
			// Hidden once more than 80% of its height is below the start level; a 1.8-tall mob
			// hides past 1.44.
			if (depth > v.m_20206_() * 0.8)
				v.m_6842_(true);
		} else {
			// Players are not moved; horizontal speed is zeroed and upward speed removed, so they
			// can only fall.
			v.m_20334_(0, Math.min(0, v.m_20184_().f_82480_), 0);
		}
		// Effects stay at the original ground level y0, not on the sinking body.
		Vec3 feet = new Vec3(v.m_20185_(), s.y0, v.m_20189_());
		sl.m_8767_(ImuVfx.dark(), feet.f_82479_, feet.f_82480_ + 0.1, feet.f_82481_, 3, v.m_20205_() * 0.6, 0.1, v.m_20205_() * 0.6, 0.02);
		sl.m_8767_(MinepieceModParticleTypes.PARTICLE_DARK.get(), feet.f_82479_, feet.f_82480_ + 0.2, feet.f_82481_, 2, v.m_20205_() * 0.5, 0.2, v.m_20205_() * 0.5, 0.03);
		if (t % 3 == 0)
			ImuVfx.converge(sl, ImuVfx.Tint.VIOLET.dust(1.4F), feet.m_82520_(0, 0.3, 0), 2.5 + v.m_20205_(), 4, 0.25);
		// The afterimage fires once, at step 12.
		if (t == 12)
			ImuVfx.afterimage(sl, v, ImuVfx.Tint.VIOLET);
	}

	private static void submerge(ServerLevel sl, Victim s, int t) {
		LivingEntity v = s.v;
		if (!s.player) {
			v.f_19794_ = true;
			// Held at the full sink depth, the value sink reaches when its easing is 1.
			v.m_6034_(v.m_20185_(), s.y0 - Math.min(1.9, v.m_20206_() * 0.95), v.m_20189_());
			v.m_20256_(Vec3.f_82478_);
			v.m_6842_(true);
		}
		Vec3 c = new Vec3(v.m_20185_(), s.y0, v.m_20189_());
		if (t == 0)
			sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, net.minecraft.sounds.SoundEvents.f_215762_, net.minecraft.sounds.SoundSource.HOSTILE, 1.4F, 0.6F);
		if (t % 2 == 0) {
			// Ring radius grows 0.25 per step: 0.6 at step 0, 2.6 at step 8.
			ImuVfx.ringOut(sl, ImuVfx.Tint.VIOLET.dust(1.5F), c.m_82520_(0, 0.2, 0), 0.6 + t * 0.25, 14, 0.12, 0.05);
			sl.m_8767_(ImuVfx.dark(), c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, 4, 0.5, 0.2, 0.5, 0.05);
		}
	}

	private static void emerge(ServerLevel sl, Victim s) {
		LivingEntity v = s.v;
		// Emerges at the original ground level y0.
		Vec3 p = new Vec3(v.m_20185_(), s.y0, v.m_20189_());
		v.f_19794_ = false;
		// Saved flags come back before the demon phase; WAS is removed below so onJoin has nothing
		// left to reapply.
		v.m_6842_(s.wasInvisible);
		v.m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
		v.m_20334_(0, 0.8, 0);
		v.f_19864_ = true;
		v.f_19789_ = 0;
		if (!s.player)
			v.m_20331_(s.wasInv);
		if (v instanceof Mob m)
			m.m_21557_(s.wasNoAi);
		v.getPersistentData().m_128473_(WAS);
		Entity casterEntity = sl.m_8791_(s.casterId);
		// OWNER is written only at emergence. Before that, the victim is marked by BUSY, not OWNER,
		// so isDemon stays false during the sinking and submerged phases.
		v.getPersistentData().m_128362_(OWNER, s.casterId);
		int ticks = s.player ? DEMON_TICKS_PLAYER : DEMON_TICKS_MOB;
		// Stored as game time, so demonTick's timeout does not depend on how many scheduler steps
		// ran.
		s.until = sl.m_46467_() + ticks;
		s.demon = true;
		s.hpBefore = v.m_21223_();
		net.minecraft.world.entity.ai.attributes.AttributeInstance hp = v.m_21051_(Attributes.f_22276_);
		if (hp != null) {
			// Removed first because adding a modifier whose id is already on the attribute is
			// refused.
			hp.m_22120_(HP_MOD);
			// Multiplies the total max health: a player at 20 drops to 14 (-30%), a mob at 20
			// rises to 40.
			hp.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(HP_MOD, "imu_domi_reversi", s.player ? -0.30 : 1.00,
					net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL));
		}
		if (s.player) {
			// A player's health is lowered to the reduced maximum.
			if (v.m_21223_() > v.m_21233_())
				v.m_21153_(v.m_21233_());
			v.m_7292_(new net.minecraft.world.effect.MobEffectInstance(MobEffects.f_19613_, ticks, 1, false, true));
			v.m_7292_(new net.minecraft.world.effect.MobEffectInstance(MobEffects.f_19597_, ticks, 1, false, true));
			v.m_7292_(new net.minecraft.world.effect.MobEffectInstance(MobEffects.f_19604_, 120, 0, false, true));
			v.m_7292_(new net.minecraft.world.effect.MobEffectInstance(MobEffects.f_19619_, ticks, 0, false, false));
		} else {
			// Non-players are healed to the raised maximum.
			v.m_21153_(v.m_21233_());
			s.demonBuffs = new java.util.HashSet<>();
			// Buffs outlast the demon time by 20 ticks so they are still active when cleanup
			// removes them.
			giveDemonBuff(s.demonBuffs, v, MobEffects.f_19600_, ticks + 20, 5);
			giveDemonBuff(s.demonBuffs, v, MobEffects.f_19605_, ticks + 20, 3);
			giveDemonBuff(s.demonBuffs, v, MobEffects.f_19606_, ticks + 20, 1);
			giveDemonBuff(s.demonBuffs, v, MobEffects.f_19596_, ticks + 20, 1);
		}
		// Counts as humanoid when height is at least 1.55 times width. Example: 1.8 tall and 0.6
		// wide is humanoid with scale 1.8 / 1.8 = 1.0; 1.4 wide and 0.9 tall is not, giving
		// max(1.4, 0.675) / 0.95 ≈ 1.47; the clamp keeps scale in 0.45 to 7.0.
		boolean humanoid = v.m_20206_() >= v.m_20205_() * 1.55F;
		float scale = humanoid ? v.m_20206_() / 1.8F : Math.max(v.m_20205_(), v.m_20206_() * 0.75F) / 0.95F;
		scale = Mth.m_14036_(scale, 0.45F, 7.0F);
		s.horns = ImuFxEntity.spawn(sl, ImuFxEntity.Kind.DEMON_HORNS, v.m_146892_().f_82479_, v.m_146892_().f_82480_, v.m_146892_().f_82481_, v.f_20885_,
				humanoid ? scale : scale * 0.8F);
		s.horns.followHead(v);
		double wingUp = humanoid ? v.m_20206_() * 0.72 : v.m_20206_() * 0.9;
		double wingBack = humanoid ? v.m_20205_() * 0.5 : v.m_20205_() * 0.1;
		s.gear = ImuFxEntity.spawn(sl, ImuFxEntity.Kind.DEMON_WINGS, p.f_82479_, p.f_82480_ + wingUp, p.f_82481_, v.f_20883_, humanoid ? scale : scale * 0.95F);
		s.gear.follow(v, wingBack, wingUp);
		ImuVfx.Tint tint = ImuVfx.Tint.VIOLET;
		ImuVfx.flare(sl, p.m_82520_(0, v.m_20206_() * 0.6, 0), 2.5F + scale * 1.5F, ImuVfx.Tint.SHADOW);
		ImuVfx.shock(sl, p, 4.0F + scale * 2.0F, tint);
		ImuVfx.pillar(sl, p, Math.max(0.8F, scale * 0.6F), ImuVfx.Tint.SHADOW);
		ImuVfx.burst(sl, tint.dust(1.8F), p.m_82520_(0, 0.6, 0), 40, 0.9);
		ImuVfx.burst(sl, ImuVfx.dark(), p.m_82520_(0, 0.6, 0), 30, 0.7);
		sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, net.minecraft.sounds.SoundEvents.f_12363_, net.minecraft.sounds.SoundSource.HOSTILE, 1.6F, 0.55F);
		sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, net.minecraft.sounds.SoundEvents.f_11894_, net.minecraft.sounds.SoundSource.HOSTILE, 1.0F, 0.6F);
		ImuSfx.impact(sl, p, 0.5F);
		if (v instanceof Player pl)
			pl.m_5661_(net.minecraft.network.chat.Component.m_237113_("Domi Reversi").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
		// Chains only while the caster is loaded and living: up to MAX_CHAIN valid targets within
		// 3 blocks of the victim, each started with skip 14. It stops early once the caster
		// reaches MAX_ACTIVE; the return is safe because the loop ends the method.
		if (casterEntity instanceof LivingEntity caster) {
			int caught = 0;
			for (LivingEntity nearby : sl.m_6443_(LivingEntity.class, v.m_20191_().m_82400_(3), x -> canTarget(caster, x))) {
				if (caught >= MAX_CHAIN || !canCastMore(caster))
					return;
				begin(sl, caster, nearby, 14);
				caught++;
			}
		}
	}

	private static boolean demonTick(ServerLevel sl, Victim s, int dt) {
		LivingEntity v = s.v;
		// Timeout by game time ends the spell through cleanup.
		if (sl.m_46467_() >= s.until) {
			cleanup(sl, s);
			return false;
		}
		// dt counts from 0 at the first demon step after emergence.
		if (dt % 3 == 0) {
			double w = v.m_20205_() * 0.6;
			sl.m_8767_(ImuVfx.dark(), v.m_20185_(), v.m_20186_() + 0.2, v.m_20189_(), 2, w, 0.1, w, 0.01);
			sl.m_8767_(ImuVfx.Tint.SHADOW.dust(1.2F), v.m_20185_(), v.m_20186_() + v.m_20206_() * 0.7, v.m_20189_(), 1, w, v.m_20206_() * 0.4, w, 0.0);
		}
		if (dt % 5 == 0) {
			Vec3 eye = v.m_146892_();
			double up = Math.max(0.3, v.m_20206_() * 0.22);
			sl.m_8767_(ImuVfx.Tint.CRIMSON.glow(0.8F), eye.f_82479_, eye.f_82480_ + up, eye.f_82481_, 1, v.m_20205_() * 0.3, 0.15, v.m_20205_() * 0.3, 0.01);
			sl.m_8767_(ImuVfx.dark(), v.m_20185_(), v.m_20186_() + v.m_20206_() * 0.7, v.m_20189_(), 1, v.m_20205_() * 0.9, 0.3, v.m_20205_() * 0.9, 0.01);
		}
		// Player demons get only the visuals: no orders and no revives.
		if (s.player)
			return true;
		if (dt % 5 == 0 && v instanceof Mob m)
			orders(sl, s, m);
		// At most two revives: below 20% of max health the demon is set to 60%. Example: max 40,
		// so below 8 it jumps to 24.
		if (s.revives < 2 && v.m_21223_() < v.m_21233_() * 0.20F) {
			s.revives++;
			v.m_21153_(v.m_21233_() * 0.60F);
			Vec3 anchor = v.m_20182_().m_82520_(0, v.m_20206_() * 0.5, 0);
			ImuVfx.flare(sl, anchor, 2.5F, ImuVfx.Tint.SHADOW);
			ImuVfx.burst(sl, ImuVfx.Tint.SHADOW.dust(1.6F), anchor, 30, 0.7);
			sl.m_6263_(null, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, net.minecraft.sounds.SoundEvents.f_12363_, net.minecraft.sounds.SoundSource.HOSTILE, 1.0F, 0.7F);
		}
		return true;
	}

	/**
	 * Keeps the demon's current target unless it is the owner, a demon or dead. Otherwise it
	 * tries, in order, the owner's m_21188_ entity, a mob owner's own target and the owner's
	 * m_21214_ entity, each only if alive and not a demon. Last comes the nearest non-demon within
	 * 20 blocks (squared 400) that the owner can hit. With no loaded living owner, a discarded
	 * target stays cleared.
	 */
	private static void orders(ServerLevel sl, Victim s, Mob m) {
		Entity casterEntity = sl.m_8791_(s.casterId);
		LivingEntity owner = (casterEntity instanceof LivingEntity le && le.m_6084_()) ? le : null;
		LivingEntity tgt = m.m_5448_();
		if (tgt != null && (tgt == owner || isDemon(tgt) || !tgt.m_6084_()))
			tgt = null;
		if (tgt == null && owner != null) {
			LivingEntity hb = owner.m_21188_();
			if (hb != null && hb.m_6084_() && hb != owner && !isDemon(hb))
				tgt = hb;
			else if (owner instanceof Mob om && om.m_5448_() != null && om.m_5448_().m_6084_() && !isDemon(om.m_5448_()))
				tgt = om.m_5448_();
			else {
				LivingEntity lt = owner.m_21214_();
				if (lt != null && lt.m_6084_() && lt != owner && !isDemon(lt))
					tgt = lt;
			}
		}
		if (tgt == null && owner != null) {
			double best = 400;
			for (LivingEntity x : sl.m_6443_(LivingEntity.class, m.m_20191_().m_82400_(20), candidate -> candidate != m && candidate != owner && candidate.m_6084_() && !isDemon(candidate) && ImuCombat.canHit(owner, candidate))) {
				double dd = x.m_20280_(m);
				if (dd < best) {
					best = dd;
					tgt = x;
				}
			}
		}
		m.m_6710_(tgt);
		// With nothing to fight, a demon more than 8 blocks (squared 64) from its owner paths back
		// at speed 1.3.
		if (tgt == null && owner != null && m.m_20280_(owner) > 64)
			m.m_21573_().m_5624_(owner, 1.3);
	}

	/**
	 * Records each effect so cleanup removes exactly what emerge gave.
	 */
	private static void giveDemonBuff(java.util.Set<net.minecraft.world.effect.MobEffect> bag, LivingEntity v, net.minecraft.world.effect.MobEffect effect, int duration, int amp) {
		v.m_7292_(new net.minecraft.world.effect.MobEffectInstance(effect, duration, amp, false, false));
		bag.add(effect);
	}

	private static void cleanup(ServerLevel sl, Victim s) {
		LivingEntity v = s.v;
		v.f_19794_ = false;
		// Flags are restored only on a victim that is still present and alive.
		if (!v.m_213877_() && v.m_6084_()) {
			v.m_6842_(s.wasInvisible);
			if (!s.player)
				v.m_20331_(s.wasInv);
			if (v instanceof Mob m) {
				m.m_21557_(s.wasNoAi);
				if (s.demon)
					m.m_6710_(null);
			}
		}
		// Demon health is scaled down to the restored maximum and capped at hpBefore. Example: max
		// 20 raised to 40, 30 health at the end: 30 × 20 / 40 = 15, min(15, 20) = 15, clamped to 1
		// to 20 gives 15. For a player the demon max was lower, so health carries over and is only
		// capped.
		if (s.demon) {
			net.minecraft.world.entity.ai.attributes.AttributeInstance hp = v.m_21051_(Attributes.f_22276_);
			if (hp != null) {
				double demonMax = hp.m_22135_();
				double demonHp = v.m_21223_();
				hp.m_22120_(HP_MOD);
				if (!v.m_213877_() && v.m_6084_()) {
					double restoredMax = hp.m_22135_();
					double recovered = demonMax > restoredMax ? demonHp * restoredMax / demonMax : demonHp;
					recovered = Math.min(recovered, s.hpBefore);
					v.m_21153_((float) Mth.m_14008_(recovered, 1.0, restoredMax));
				}
			}
			if (s.demonBuffs != null && !v.m_213877_()) {
				for (net.minecraft.world.effect.MobEffect effect : s.demonBuffs)
					v.m_21195_(effect);
			}
			s.demonBuffs = null;
		} else {
			net.minecraft.world.entity.ai.attributes.AttributeInstance hp = v.m_21051_(Attributes.f_22276_);
			if (hp != null) {
				hp.m_22120_(HP_MOD);
				if (!v.m_213877_() && v.m_6084_() && v.m_21223_() > v.m_21233_())
					v.m_21153_(v.m_21233_());
			}
		}
		// With both marks gone the entity can be targeted again and is no longer seen as a demon.
		v.getPersistentData().m_128473_(OWNER);
		v.getPersistentData().m_128473_(BUSY);
		HELD.remove(v);
		if (s.gear != null)
			s.gear.m_146870_();
		if (s.horns != null)
			s.horns.m_146870_();
		// Lowers the caster's count; the remapping keeps an existing count from going below zero.
		ACTIVE.merge(s.casterId, -1, (total, delta) -> Math.max(0, total + delta));
		// The ending burst appears only for victims that became demons.
		if (s.demon) {
			Vec3 c = v.m_20182_().m_82520_(0, v.m_20206_() * 0.5, 0);
			ImuVfx.flare(sl, c, 3.0F, ImuVfx.Tint.SHADOW);
			ImuVfx.shock(sl, v.m_20182_(), 4.0F, ImuVfx.Tint.SHADOW);
			ImuVfx.burst(sl, MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get(), c, 24, 0.5);
			sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, net.minecraft.sounds.SoundEvents.f_11738_, net.minecraft.sounds.SoundSource.HOSTILE, 1.2F, 0.7F);
		}
	}

	// A victim saved mid-spell (chunk unload, server stop) loads again without the spell that held
	// it, so what the spell changed on it is put back here.
	@SubscribeEvent
	public static void onJoin(EntityJoinLevelEvent e) {
		// Skips client levels, non-living entities, entities without BUSY, and victims a running
		// spell still holds in HELD.
		if (e.getLevel().m_5776_() || !(e.getEntity() instanceof LivingEntity v) || !v.getPersistentData().m_128471_(BUSY) || HELD.contains(v))
			return;
		CompoundTag pd = v.getPersistentData();
		// Only non-players have a saved record; it puts back the original height and flags.
		if (pd.m_128441_(WAS)) {
			CompoundTag was = pd.m_128469_(WAS);
			v.m_6034_(v.m_20185_(), was.m_128459_("y"), v.m_20189_());
			v.m_20331_(was.m_128471_("invulnerable"));
			v.m_6842_(was.m_128471_("invisible"));
			if (v instanceof Mob m)
				m.m_21557_(was.m_128471_("no_ai"));
		}
		// Drops any demon health modifier and clamps health to the restored maximum.
		net.minecraft.world.entity.ai.attributes.AttributeInstance hp = v.m_21051_(Attributes.f_22276_);
		if (hp != null) {
			hp.m_22120_(HP_MOD);
			if (v.m_21223_() > v.m_21233_())
				v.m_21153_(v.m_21233_());
		}
		// Clearing all three marks returns the entity to an ordinary one.
		pd.m_128473_(WAS);
		pd.m_128473_(OWNER);
		pd.m_128473_(BUSY);
	}

	@SubscribeEvent
	public static void onStopped(ServerStoppedEvent e) {
		// The scheduler drops the running spells at stop without their cleanup, so their counts and
		// victims are released here.
		ACTIVE.clear();
		HELD.clear();
	}
}
