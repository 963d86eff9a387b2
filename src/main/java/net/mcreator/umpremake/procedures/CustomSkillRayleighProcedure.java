package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.minepiece.procedures.DevilFruitSkill1Procedure;
import net.mcreator.minepiece.procedures.SkillAssaultProcedure;
import net.mcreator.minepiece.procedures.SkillProjectileSlashProcedure;
import net.mcreator.umpremake.kaidovfx.net.VfxId;
import net.mcreator.umpremake.kaidovfx.net.VfxNet;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.mcreator.umpremake.util.HakiVfx;
import net.mcreator.umpremake.util.SkillFx;
import net.mcreator.umpremake.util.SkillSlots;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Rayleigh's techniques, selected by the {@code skill} value (mod 50):
 *   2 Assault, 3 Projectile Slash
 *   5 Haoshoku Haki: Dark King's Decree (without Haoshoku: Dark King's Aegis)
 *   6 Haoshoku Blade: Black Thunder Dragon
 *   7 Haō Zetsu: Sovereign's Severance
 * Slots 21-30 go to the Devil Fruit skill when the entity has fruit abilities.
 * Needs the Rayleigh game rule enabled; players must hold a sword.
 * Each cast is driven per tick and ends with end().
 */
public class CustomSkillRayleighProcedure {

	// Damage tuning.
	private static final double DECREE_WAVE_DAMAGE = 11.0;     // per storm wave
	private static final double DRAGON_PASS_DAMAGE = 14.0;     // trail along the line
	private static final double DRAGON_BITE_DAMAGE = 55.0;     // final blast
	private static final double SEVER_PULSE_DAMAGE = 10.0;     // windup pulses
	private static final double SEVER_FISSURE_DAMAGE = 70.0;
	private static final double SEVER_BLAST_DAMAGE = 70.0;     // final blast
	private static final boolean SEVERANCE_BREAKS_BLOCKS = true;
	private static final int MAX_TICKS = 140;

	private static final Vec3 VZERO = new Vec3(0, 0, 0);

	private static void kv(ServerLevel sl, VfxId id, Vec3 p, Vec3 dir, float scale, float aux, float prog, int extra) {
		VfxNet.send(sl, id, p, dir, scale, aux, prog, extra);
	}

	private static void kv(ServerLevel sl, VfxId id, Vec3 p, float scale, float aux, float prog) {
		VfxNet.send(sl, id, p, VZERO, scale, aux, prog, 0);
	}

	private static void kv(ServerLevel sl, VfxId id, Vec3 p, float scale, float aux, float prog, int extra) {
		VfxNet.send(sl, id, p, VZERO, scale, aux, prog, extra);
	}

	/** True when a player has Sovereign Haki active; non-players always count. */
	private static boolean hasConq(Entity e) {
		if (e instanceof Player p) {
			if (MinepieceModMobEffects.SOVEREIGN_HAKI == null)
				return false;
			try {
				MobEffect fx = MinepieceModMobEffects.SOVEREIGN_HAKI.get();
				return fx != null && p.m_21023_(fx);
			} catch (Exception ex) {
				return false;
			}
		}
		return true;
	}

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		{
			// The skill value is read modulo 50, so 52 selects the same slot as 2; a fruit slot of
			// 21-30 hands the cast to the Devil Fruit skill before the Rayleigh game rule or the
			// sword check is consulted.
			int fruitSlot = (int) (entity.getPersistentData().m_128459_("skill") % 50.0);
			if (fruitSlot >= 21 && fruitSlot <= 30 && hasDevilFruitAbilities(entity)) {
				DevilFruitSkill1Procedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
				return;
			}
		}
		if (!GameRuleHelper.isRayleighEnabled(world)) {
			end(entity);
			return;
		}
		// Only players need a sword; any other living or non-living entity passes straight through
		// to the slot switch.
		if (entity instanceof Player p && (!(entity instanceof LivingEntity le) || !SkillFx.holdsSword(le))) {
			p.m_5661_(Component.m_237113_("\u00A7cRayleigh techniques require a sword in hand!"), true);
			end(entity);
			return;
		}
		// This re-reads the same modulo-50 slot; any value outside 2, 3, 5, 6 and 7 ends the cast
		// at once.
		int slot = (int) (entity.getPersistentData().m_128459_("skill") % 50.0);
		switch (slot) {
			case 2 :
				SkillAssaultProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
				break;
			case 3 :
				SkillProjectileSlashProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
				break;
			case 5 :
				if (!SkillFx.hasHaoshokuHaki(entity))
					castAegis(world, entity);
				else
					castDecree(world, entity);
				break;
			case 6 :
				castDragon(world, entity);
				break;
			case 7 :
				castSeverance(world, entity);
				break;
			default :
				end(entity);
				break;
		}
	}

	// =====================================================================
	// Skill 5 fallback (no Haoshoku) - Dark King's Aegis
	// Guard stance: a swelling pressure sphere that deflects projectiles and
	// pushes nearby foes back.
	// =====================================================================
	private static void castAegis(LevelAccessor world, Entity entity) {
		ServerLevel sl = SkillFx.serverLevel(world);
		if (sl == null)
			return;
		if (!(entity instanceof LivingEntity living) || !living.m_6084_()) {
			end(entity);
			return;
		}
		int t = SkillFx.tick(entity);
		// The 60-tick cap is tighter than MAX_TICKS, so MAX_TICKS never decides here; in practice
		// the aegis ends at endTick 40.
		if (t > MAX_TICKS || t > 60) {
			end(entity);
			return;
		}
		int endTick = 40;
		double sc = SkillFx.sizeScale(living);
		double aoe = SkillFx.bountyAoEScale(entity);

		Vec3 feet = living.m_20182_();
		Vec3 chest = SkillFx.chestPos(living);
		Vec3 ground = new Vec3(feet.f_82479_, HakiVfx.surface(sl, feet.f_82479_, feet.f_82480_, feet.f_82481_), feet.f_82481_);

		if (t == 1) {
			SkillFx.applyCooldown(living);
			SkillFx.animate(world, living, -19.0, 3.0);
			SkillFx.sound(sl, feet, "minepiece:haki_haoshoku", 1.2f, 1.4f);
			message(living, "\u00A79Dark King's Aegis \u00A77(no Haoshoku - guard stance)");
		}
		guard(living);
		// This reapplies a 10-tick effect at amplifier 4 every tick, one level above what guard()
		// gives, so it lasts only while the stance keeps ticking.
		living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 10, 4, false, false));
		SkillFx.freeze(living);

		// The visual progress ramps from 0 to 1 over the first 12 ticks and then holds at 1.
		float p = Math.min(1.0f, t / 12.0f);
		// The radius grows by 0.25 per tick, e.g. t=20 with both scales 1 gives 11 blocks; the
		// pulse visual is clamped to 30, but the deflect and push range is r * 0.6 with no clamp.
		double r = (6.0 + t * 0.25) * sc * aoe;
		// Dark pressure sphere that swells.
		kv(sl, VfxId.BLUEHOLE_PULSE, ground, (float) Math.min(30.0, r), 0.8f, p, 0);
		if (t % 4 == 0)
			kv(sl, VfxId.GARP_CHARGE, chest, (float) (2.5 * sc * aoe), 0.5f, p, 0);

		// Deflect projectiles, push nearby foes back.
		for (Entity pr : sl.m_6443_(Projectile.class, new AABB(ground, ground).m_82400_(r * 0.6), pr2 -> pr2.m_6084_() && pr2.m_19749_() != living)) {
			Vec3 away = pr.m_20318_(1.0f).m_82546_(chest).m_82541_();
			// A projectile sitting on the chest has no usable away vector, so it is sent along the
			// caster's gaze instead.
			if (away.m_82556_() < 1.0E-4)
				away = living.m_20154_();
			// The projectile is sent away at speed 1.6 with a 0.3 upward lift; setting the
			// hurt-marked flag makes the new velocity reach clients.
			pr.m_20256_(away.m_82490_(1.6).m_82520_(0, 0.3, 0));
			pr.f_19864_ = true;
		}
		// Foes are pushed only every 5th tick; this spaces the shoves out instead of applying one
		// every tick.
		if (t % 5 == 0) {
			for (LivingEntity foe : sl.m_6443_(LivingEntity.class, new AABB(chest, chest).m_82400_(r * 0.6), foe2 -> foe2 != living && foe2.m_6084_())) {
				Vec3 push = foe.m_20182_().m_82546_(feet);
				push = new Vec3(push.f_82479_, 0, push.f_82481_);
				// A foe standing exactly on the caster's feet has no horizontal direction and is
				// skipped, not pushed.
				if (push.m_82556_() < 1.0E-4)
					continue;
				push = push.m_82541_().m_82490_(0.9);
				// The push is flattened to the horizontal plane, then given a fixed upward
				// velocity of 0.35.
				foe.m_20334_(push.f_82479_, 0.35, push.f_82481_);
				foe.f_19864_ = true;
			}
		}

		if (t >= endTick)
			end(entity);
	}

	// =====================================================================
	// Skill 5 (Haoshoku) - Dark King's Decree
	// Charge -> Haoshoku burst with a lightning scatter -> storm waves ripple
	// outward from the caster.
	// =====================================================================
	private static void castDecree(LevelAccessor world, Entity entity) {
		ServerLevel sl = SkillFx.serverLevel(world);
		if (sl == null)
			return;
		if (!(entity instanceof LivingEntity living) || !living.m_6084_()) {
			end(entity);
			return;
		}
		int t = SkillFx.tick(entity);
		if (t > MAX_TICKS) {
			end(entity);
			return;
		}

		int release = 17;
		int endTick = 38;
		RandomSource rnd = sl.f_46441_;
		double sc = SkillFx.sizeScale(living);
		double aoe = SkillFx.bountyAoEScale(entity);

		Vec3 feet = living.m_20182_();
		Vec3 chest = SkillFx.chestPos(living);
		Vec3 ground = new Vec3(feet.f_82479_, HakiVfx.surface(sl, feet.f_82479_, feet.f_82480_, feet.f_82481_), feet.f_82481_);
		// Non-players always count as having Sovereign Haki (see hasConq), so mobs always get the
		// Sovereign visuals and variant 1.
		final boolean conq = hasConq(living);
		final ParticleOptions thunder = conq ? HakiVfx.thunder() : ParticleTypes.f_175830_;
		final int sov = conq ? 1 : 0;

		if (t == 1) {
			SkillFx.applyCooldown(living);
			SkillFx.ensureSovereign(living, 4, 200);
			SkillFx.animate(world, living, -19.0, 3.0);
			SkillFx.sound(sl, feet, "minepiece:haki_haoshoku", 2.5f, 0.8f);
			SkillFx.sound(sl, feet, "minecraft:entity.wither.spawn", 0.5f, 0.5f);
			message(living, "\u00A74\u00A7lHaoshoku: Dark King's Decree");
		}
		guard(living);

		if (t < release) {
			SkillFx.freeze(living);
			// Charge progress is t/16, so it reaches 1.0 exactly at t=16, the last charge tick
			// before release.
			float p = (float) (t / (double) (release - 1));
			kv(sl, VfxId.GARP_CHARGE, chest, (float) (2.5 * sc * aoe), 0.5f, p, sov);
			if (t % 4 == 0)
				kv(sl, VfxId.BLUEHOLE_PULSE, ground, 3.0f + t * 0.9f, 0.5f, 1.0f, sov);
			if (t == 8 || t == 14)
				SkillFx.sound(sl, feet, "minepiece:thunder_impact", 1.0f, 0.5f + p * 0.4f);
			return;
		}

		// k is 0 on the release tick; the burst block below runs once and the wave loop then runs
		// for k 0-7, i.e. ticks 17-24.
		int k = t - release;
		if (k == 0) {
			SkillFx.animate(world, living, -5.0, 2.0);
			SkillFx.sound(sl, feet, "minecraft:entity.warden.sonic_boom", 3.0f, 0.7f);
			SkillFx.sound(sl, feet, "minepiece:thunder_impact", 3.0f, 0.6f);
			SkillFx.sound(sl, feet, "minecraft:entity.generic.explode", 2.0f, 0.5f);
			SkillFx.sound(sl, feet, "minepiece:haki_haoshoku", 3.0f, 0.6f);
			SkillFx.haoshokuPulse(world, living, chest, 44.0 * sc * aoe);
			SkillFx.pressure(world, sl, living, feet, 22.0 * sc * aoe, 100);
			sl.m_8767_(ParticleTypes.f_235902_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 1, 0, 0, 0, 0);
			sl.m_8767_(ParticleTypes.f_123747_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 1, 0, 0, 0, 0);
			kv(sl, VfxId.CONQ_STRIKE, chest, (float) (8.0 * sc * aoe), 1.0f, 1.0f, sov);
			kv(sl, VfxId.CONQ_AFTER, ground, (float) (12.0 * sc * aoe), 1.0f, 1.0f, sov);
			kv(sl, VfxId.BLUEHOLE_IMPACT, ground, (float) (24.0 * sc * aoe), 1.0f, 1.0f, sov);
			// A scatter of falling storm across the arena.
			for (int i = 0; i < 7; i++) {
				// The seven bolts are spread evenly around the circle with up to 0.4 rad of
				// jitter, at 4-16 blocks out.
				double a = (i / 7.0) * Math.PI * 2 + rnd.m_188500_() * 0.4;
				double dist = 4.0 + rnd.m_188500_() * 12.0;
				Vec3 target = ground.m_82520_(Math.cos(a) * dist, 0, Math.sin(a) * dist);
				Vec3 top = target.m_82520_((rnd.m_188500_() - 0.5) * 10, 24, (rnd.m_188500_() - 0.5) * 10);
				HakiVfx.lightningTree(sl, top, target.m_82546_(top), 27.0, 2, thunder);
			}
		}

		// Storm waves ripple outward from the caster.
		if (k >= 0 && k <= 7) {
			SkillFx.freeze(living);
			// The wave radius grows by 3.2 per step times the size scale only, without the bounty
			// AoE scale: k=7 gives 25.6 at scale 1.
			double r = (k + 1) * 3.2 * sc;
			kv(sl, VfxId.CONQ_AFTER, ground.m_82520_(0, 0.4, 0), (float) r, 1.0f, 1.0f, sov);
			if (k % 2 == 0)
				kv(sl, VfxId.BLUEHOLE_PULSE, ground, (float) r, 0.6f, 1.0f, sov);
			if (k % 2 == 0) {
				double a = rnd.m_188500_() * Math.PI * 2;
				double d = r * (0.6 + rnd.m_188500_() * 0.4);
				SkillFx.visualLightning(sl, ground.m_82520_(Math.cos(a) * d, 0, Math.sin(a) * d));
			}
			if (k == 0 || k == 3 || k == 6) {
				// Damage is dealt only on k 0, 3 and 6, at ranges 18, 32 and 46 (wave * 2) times
				// the size scale; the last wave does 1.4x, i.e. 15.4.
				double wave = (k == 0 ? 9.0 : k == 3 ? 16.0 : 23.0) * sc;
				SkillFx.hit(world, living, chest, wave * 2, k == 6 ? DECREE_WAVE_DAMAGE * 1.4 : DECREE_WAVE_DAMAGE, 0.7, 1.0);
			}
		} else if (t < endTick) {
			SkillFx.freeze(living);
		}

		if (t >= endTick)
			end(entity);
	}

	// =====================================================================
	// Skill 6 - Haoshoku Blade: Black Thunder Dragon
	// Hand charges with thunder; a line is locked onto the nearest target in a
	// cone (or the gaze), the dragon flies that line, and its head ends in a
	// thunder blast at the end of the line.
	// =====================================================================
	private static void castDragon(LevelAccessor world, Entity entity) {
		ServerLevel sl = SkillFx.serverLevel(world);
		if (sl == null)
			return;
		if (!(entity instanceof LivingEntity living) || !living.m_6084_()) {
			end(entity);
			return;
		}
		int t = SkillFx.tick(entity);
		if (t > MAX_TICKS) {
			end(entity);
			return;
		}

		int lockTick = 10;      // snapshot lock tick
		int launch = 11;        // dragon launches / flies right after the lock
		RandomSource rnd = sl.f_46441_;
		double sc = SkillFx.sizeScale(living);
		double aoe = SkillFx.bountyAoEScale(entity);

		Vec3 feet = living.m_20182_();
		Vec3 chest = SkillFx.chestPos(living);
		// Facing-based local basis from yaw: fwd along the gaze, right to the hand side.
		double yaw = Math.toRadians(living.m_146908_());
		// These follow Minecraft's yaw convention, where yaw 0 faces +Z; at yaw 0, fwd is (0,0,1)
		// and right is (-1,0,0).
		Vec3 fwd = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));    // along the gaze
		Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw)); // hand side
		final boolean conq = hasConq(living);
		final ParticleOptions thunder = conq ? HakiVfx.thunder() : ParticleTypes.f_175830_;
		final int sov = conq ? 1 : 0;

		if (t == 1) {
			SkillFx.applyCooldown(living);
			SkillFx.ensureSovereign(living, 4, 200);
			SkillFx.animate(world, living, -25.0, 6.0);
			SkillFx.sound(sl, feet, "minepiece:haki_haoshoku", 1.6f, 1.2f);
			message(living, "\u00A74\u00A7lHaoshoku Blade: Black Thunder Dragon");
		}
		guard(living);

		// ---------------- phase 1: RAISE the thunder dragon in the hand ----------------
		if (t < launch) {
			SkillFx.freeze(living);
			// Progress is t/10, so it reaches 1.0 on the lock tick, the last tick of the charge
			// phase.
			double p = t / (double) lockTick;
			Vec3 hand = chest.m_82549_(right.m_82490_(0.45)).m_82549_(fwd.m_82490_(0.35));
			Vec3 look = living.m_20154_();
			kv(sl, VfxId.THUNDER_CHARGE, hand, look, 2.5f, 0.5f, (float) p, sov);
			kv(sl, VfxId.THUNDER_CHARGE, feet, (float) (2.8 * sc * aoe), 0.6f, (float) p, sov);
			if (t == 8) // overcharge flash before lock-on
				kv(sl, VfxId.THUNDER_OVERCHARGE, chest, 3.0f, 0.6f, 1.0f, sov);
			if (t == 8)
				SkillFx.sound(sl, feet, "minepiece:thunder_impact", 1.2f, 0.9f);

			// Snapshot lock on the final tick: aim at the nearest target in a cone
			// or commit to the gaze; the line stays fixed for the flight.
			if (t == lockTick) {
				// The lock happens once, on tick 10; its origin, direction and length are stored
				// in persistent data because later ticks are separate calls.
				LivingEntity target = SkillFx.nearestInCone(world, sl, living, 40.0 * sc * aoe, 0.55);
				Vec3 origin = chest;
				Vec3 dir;
				double dist;
				if (target != null) {
					Vec3 tp = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
					dir = tp.m_82546_(origin).m_82541_();
					// The extra block carries the line just past the target's mid-height; e.g. a
					// target 20 blocks away gives a 21-block line.
					dist = Math.min(tp.m_82546_(origin).m_82553_() + 1.0, 36.0); // capped at 36 blocks
				} else {
					dir = living.m_20154_().m_82541_();
					dist = 30.0;
				}
				SkillFx.putVec(living, "ray_o", origin);
				SkillFx.putVec(living, "ray_d", dir);
				living.getPersistentData().m_128347_("ray_dist", dist);
			}
			return;
		}

		Vec3 origin = SkillFx.getVec(living, "ray_o");
		Vec3 dir = SkillFx.getVec(living, "ray_d");
		double dist = living.getPersistentData().m_128459_("ray_dist");
		// A zero stored direction means no lock was found in the persistent data, so the cast
		// falls back to the current gaze and a 30-block line.
		if (dir.m_82556_() < 1.0E-4) { // safety net if the lock was lost
			dir = living.m_20154_();
			origin = chest;
			dist = 30.0;
		}
		dir = dir.m_82541_();

		// The horizontal part of the line drives the caster's shove; for a straight-up or
		// straight-down line it stays zero and the caster gets no sideways push.
		Vec3 flat = new Vec3(dir.f_82479_, 0, dir.f_82481_);
		if (flat.m_82556_() > 1.0E-4)
			flat = flat.m_82541_();

		// The flight takes at least 3 ticks; e.g. dist 30 gives ceil(7.5)=8 ticks, so the bite
		// lands on tick 19 and the cast ends on 29.
		int travelTicks = Math.max(3, (int) Math.ceil(dist / 4.0)); // ~4 blocks/tick flight
		int biteTick = launch + travelTicks;
		int endTick = biteTick + 10;

		if (t == launch) { // swing recoil, dragon bursts off the hand
			SkillFx.animate(world, living, -5.0, 1.0);
			SkillFx.sound(sl, feet, "minepiece:sword_sweep", 2.5f, 0.5f);
			SkillFx.sound(sl, feet, "minecraft:entity.ender_dragon.growl", 1.8f, 1.6f);
			SkillFx.sound(sl, feet, "minepiece:thunder_impact", 2.0f, 0.8f);
			kv(sl, VfxId.THUNDER_DASH, chest, fwd, 4.0f, 1.0f, 1.0f, sov);
			kv(sl, VfxId.THUNDER_OVERCHARGE, chest, 3.8f, 1.0f, 1.0f, sov);
			sl.m_8767_(ParticleTypes.f_123766_, chest.f_82479_ + fwd.f_82479_ * 2, chest.f_82480_, chest.f_82481_ + fwd.f_82481_ * 2, 5, 1.6, 0.4, 1.6, 0);
			kv(sl, VfxId.THUNDER_DASH, feet, fwd, 2.5f, 0.6f, 1.0f, sov);
			sl.m_8767_(ParticleTypes.f_123747_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 1, 0, 0, 0, 0);
		}

		// ---------------- phase 2: the dragon FLIES the locked line ----------------
		// The head advances along the snapshot line; the whole body is redrawn
		// behind it every tick.
		int k = t - launch;
		if (k >= 0 && k < travelTicks) {
			// The head starts 2 blocks out and moves 4 per tick, so at k = travelTicks-1 it stands
			// just short of the 2 + 4*travelTicks mark used for the bite.
			Vec3 head = origin.m_82549_(dir.m_82490_(2.0 + 4.0 * k));
			drawDragon(sl, head, dir, t, conq);
			// The return value is not used, so this surface lookup has no effect on the flight.
			HakiVfx.surface(sl, head.f_82479_, feet.f_82480_, head.f_82481_);
			kv(sl, VfxId.THUNDER_DASH, head, dir, 3.0f, 0.8f, 1.0f, sov);
			if (k % 3 == 0)
				SkillFx.sound(sl, head, "minepiece:sword_sweep", 1.4f, 0.5f + rnd.m_188501_() * 0.3f);
			SkillFx.hit(world, living, head, 8.0 * sc * aoe, DRAGON_PASS_DAMAGE, 0.4, 5.0);
			// The launch shoves the caster along the dragon's line, then glides out.
			if (k < 4) {
				Vec3 dm = living.m_20184_();
				living.m_20334_(flat.f_82479_ * 1.5, Math.max(dm.f_82480_, 0.0), flat.f_82481_ * 1.5);
				living.f_19864_ = true;
				if (k % 2 == 0 && k > 0)
					kv(sl, VfxId.THUNDER_DASH, feet, flat, 2.5f, 0.6f, 1.0f, sov);
			} else {
				Vec3 dm = living.m_20184_();
				living.m_20334_(dm.f_82479_ * 0.3, dm.f_82480_, dm.f_82481_ * 0.3);
				living.f_19864_ = true;
			}
		}

		// ---------------- phase 3: the bite - thunder blast at the end of the line ----------------
		if (t == biteTick) {
			// The bite lands at the locked distance, never past where the head could have reached
			// in the flight time.
			Vec3 p = origin.m_82549_(dir.m_82490_(Math.min(dist, 2.0 + 4.0 * travelTicks)));
			double gy = HakiVfx.surface(sl, p.f_82479_, feet.f_82480_, p.f_82481_);
			Vec3 g = new Vec3(p.f_82479_, gy, p.f_82481_);
			SkillFx.sound(sl, p, "minecraft:entity.warden.sonic_boom", 3.0f, 0.8f);
			SkillFx.sound(sl, p, "minepiece:thunder_impact", 3.0f, 0.7f);
			SkillFx.sound(sl, p, "minecraft:entity.generic.explode", 2.5f, 0.6f);
			SkillFx.hit(world, living, p, 14.0 * sc * aoe, DRAGON_BITE_DAMAGE, 1.6, 1.0);
			SkillFx.haoshokuPulse(world, living, p, 22.0 * sc * aoe);
			SkillFx.pressure(world, sl, living, p, 9.0 * sc * aoe, 60);
			sl.m_8767_(ParticleTypes.f_235902_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
			sl.m_8767_(ParticleTypes.f_123747_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
			sl.m_8767_(ParticleTypes.f_123812_, p.f_82479_, p.f_82480_, p.f_82481_, 2, 1.0, 0.5, 1.0, 0);
			kv(sl, VfxId.THUNDER_END, p, 7.0f, 1.0f, 1.0f, sov);
			kv(sl, VfxId.THUNDER_LAUNCH, p, new Vec3(0, -1, 0), 5.0f, 1.0f, 1.0f, sov);
			kv(sl, VfxId.THUNDER_OVERCHARGE, g, 7.0f, 1.0f, 1.0f, sov);
			kv(sl, VfxId.BLUEHOLE_IMPACT, g, 12.0f, 1.0f, 1.0f, sov);
			kv(sl, VfxId.ASCENT, g, 12.0f, 1.2f, 1.0f, sov);
			for (int i = 0; i < 4; i++) { // bolts forking around the bite site
				double a = rnd.m_188500_() * Math.PI * 2;
				Vec3 top = g.m_82520_(Math.cos(a) * 3.0, 20.0, Math.sin(a) * 3.0);
				HakiVfx.lightningTree(sl, top, g.m_82546_(top), 22.0, 2, thunder);
			}
			SkillFx.visualLightning(sl, g);
			SkillFx.visualLightning(sl, g.m_82520_(rnd.m_188500_() * 6 - 3, 0, rnd.m_188500_() * 6 - 3));
		}
		if (t > biteTick && t <= biteTick + 4) {
			Vec3 p = origin.m_82549_(dir.m_82490_(Math.min(dist, 2.0 + 4.0 * travelTicks)));
			double gy = HakiVfx.surface(sl, p.f_82479_, feet.f_82480_, p.f_82481_);
			double r = (t - biteTick) * 3.5;
			kv(sl, VfxId.THUNDER_OVERCHARGE, new Vec3(p.f_82479_, gy + 0.4, p.f_82481_), (float) r, 0.8f, 1.0f, sov);
		}

		// Freezing is skipped during the launch shove (ticks 11-15) so the velocity set above can
		// move the caster.
		if (t > lockTick + 5 && t < endTick)
			SkillFx.freeze(living);
		if (t >= endTick)
			end(entity);
	}

	/**
	 * Draws the thunder dragon: a coiling body of 16 segments tapering toward
	 * the tail, with spikes every third segment, a snapping jaw, horns, eyes
	 * (red with Sovereign Haki) and thunder breath at the mouth.
	 */
	private static void drawDragon(ServerLevel sl, Vec3 head, Vec3 dir, int t, boolean conq) {
		// Cross products fail for a vertical direction, so a different helper axis is used when
		// the line is nearly straight up or down.
		Vec3 up0 = Math.abs(dir.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
		Vec3 side = dir.m_82537_(up0).m_82541_();
		Vec3 up = side.m_82537_(dir).m_82541_();
		final ParticleOptions thunder = conq ? HakiVfx.thunder() : ParticleTypes.f_175830_;
		final int len = 15;
		for (int j = 0; j <= len; j++) {
			double frac = j / (double) len;
			// Coil amplitude shrinks from 1.5 at the head to about 0.83 at the tail (1.5 * 0.55).
			double amp = 1.5 * (1.0 - frac * 0.45);
			// Each segment lags the one ahead by 0.55 rad of phase, so the coil reads as
			// travelling along the body as t advances.
			double ph = t * 1.3 - j * 0.55;
			Vec3 c = head.m_82546_(dir.m_82490_(j * 0.85))
					.m_82549_(side.m_82490_(Math.sin(ph) * amp))
					.m_82549_(up.m_82490_(Math.cos(ph) * amp * 0.6));
			double thick = 0.35 * (1.0 - frac * 0.7) + 0.1;
			sl.m_8767_(thunder, c.f_82479_, c.f_82480_, c.f_82481_, 3, thick, thick, thick, 0.02);
			if (j % 3 == 0) // sparks + spikes every third segment
				sl.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_, 3, 0.4, 0.4, 0.4, 0.2);
			if (j % 3 == 0)
				SkillFx.line(sl, thunder, c, c.m_82549_(up.m_82490_(0.9 - frac * 0.6)), 2);
		}
		// Jaw SNAP: gape shuts + re-opens as it flies so it reads as a bite, not a bolt.
		double gape = 0.15 + 0.3 * (t % 2);
		SkillFx.line(sl, SkillFx.DUST_BLACK, head, head.m_82549_(dir.m_82490_(1.4)).m_82549_(up.m_82490_(0.15)), 5);
		SkillFx.line(sl, SkillFx.DUST_BLACK, head, head.m_82549_(dir.m_82490_(1.2)).m_82549_(up.m_82490_(-gape)), 5);
		for (int s = -1; s <= 1; s += 2) {
			Vec3 hornBase = head.m_82546_(dir.m_82490_(0.2)).m_82549_(up.m_82490_(0.3)).m_82549_(side.m_82490_(s * 0.25));
			Vec3 hornTip = head.m_82546_(dir.m_82490_(1.3)).m_82549_(up.m_82490_(1.0)).m_82549_(side.m_82490_(s * 0.7));
			SkillFx.line(sl, thunder, hornBase, hornTip, 5);
			Vec3 eye = head.m_82549_(dir.m_82490_(0.45)).m_82549_(up.m_82490_(0.28)).m_82549_(side.m_82490_(s * 0.3));
			sl.m_8767_(conq ? SkillFx.DUST_RED : SkillFx.DUST_WHITE, eye.f_82479_, eye.f_82480_, eye.f_82481_, 3, 0.04, 0.04, 0.04, 0);
			sl.m_8767_(SkillFx.DUST_WHITE, eye.f_82479_, eye.f_82480_, eye.f_82481_, 1, 0, 0, 0, 0);
		}
		// Thunder breath at the maw.
		Vec3 mouth = head.m_82549_(dir.m_82490_(1.5));
		sl.m_8767_(ParticleTypes.f_123799_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 8, 0.2, 0.2, 0.2, 0.03);
		sl.m_8767_(ParticleTypes.f_175830_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 12, 0.4, 0.4, 0.4, 0.4);
	}

	// =====================================================================
	// Skill 7 - Haō Zetsu: Sovereign's Severance
	// A Haki blade grows overhead while the storm builds; the blade falls
	// along the locked direction, a line of fissures erupts along it, and a
	// final Haki blast goes off around the caster.
	// =====================================================================
	private static void castSeverance(LevelAccessor world, Entity entity) {
		ServerLevel sl = SkillFx.serverLevel(world);
		if (sl == null)
			return;
		if (!(entity instanceof LivingEntity living) || !living.m_6084_()) {
			end(entity);
			return;
		}
		int t = SkillFx.tick(entity);
		if (t > MAX_TICKS) {
			end(entity);
			return;
		}

		int lockTick = 40;      // blade held overhead: ~2 seconds
		int bladeFall = 41;
		int fissureStart = 43;
		int segments = 7;
		int blastTick = 51;
		int endTick = 64;
		RandomSource rnd = sl.f_46441_;
		double sc = SkillFx.sizeScale(living);
		double aoe = SkillFx.bountyAoEScale(entity);

		Vec3 feet = living.m_20182_();
		Vec3 chest = SkillFx.chestPos(living);
		Vec3 ground = new Vec3(feet.f_82479_, HakiVfx.surface(sl, feet.f_82479_, feet.f_82480_, feet.f_82481_), feet.f_82481_);
		final boolean conq = hasConq(living);
		final ParticleOptions thunder = conq ? HakiVfx.thunder() : ParticleTypes.f_175830_;
		final int sov = conq ? 1 : 0;

		if (t == 1) {
			SkillFx.applyCooldown(living);
			SkillFx.ensureSovereign(living, 6, 240);
			SkillFx.animate(world, living, -4.0, 2.0);
			SkillFx.sound(sl, feet, "minepiece:haki_haoshoku", 3.0f, 0.6f);
			SkillFx.sound(sl, feet, "minecraft:entity.wither.spawn", 0.8f, 0.4f);
			message(living, "\u00A74\u00A7lHa\u014D Zetsu: Sovereign's Severance");
		}
		guard(living);

		// ---------------- phase 1: THE ARROGANCE (holds the blade aloft) ----------------
		if (t <= lockTick) {
			SkillFx.freeze(living);
			// Progress reaches 1.0 on tick 40; unlike the other skills, the lock tick is still
			// part of this phase because the check is <=.
			double p = t / (double) lockTick; // 0 -> 1
			Vec3 tip = new Vec3(feet.f_82479_, feet.f_82480_ + living.m_20206_() + 0.3, feet.f_82481_);

			// A rising pillar of charge around the caster.
			if (t % 2 == 0)
				kv(sl, VfxId.ASCENT, feet, Math.min(40.0f, 6.0f + t * 1.2f), 1.4f + (float) p * 1.2f, (float) p, sov);

			// The blade grows upward from above the caster's head.
			double bladeLen = Math.min(34.0, t * 0.9);
			if (t % 2 == 1) {
				SkillFx.line(sl, conq ? SkillFx.DUST_RED : SkillFx.DUST_WHITE, tip, tip.m_82520_(0, bladeLen, 0), (int) (bladeLen * 1.2));
				SkillFx.line(sl, thunder, tip, tip.m_82520_(0, bladeLen, 0), (int) (bladeLen * 0.8));
			}
			kv(sl, VfxId.THUNDER_OVERCHARGE, new Vec3(tip.f_82479_, tip.f_82480_ + bladeLen, tip.f_82481_), 3.0f, 0.8f, 1.0f, sov);
			// Rocks float around the caster.
			HakiVfx.levitatingRocks(sl, ground, 14.0, 6, 0.35);

			// Expanding windup domes.
			if (t % 8 == 4)
				kv(sl, VfxId.BLUEHOLE_WINDUP, ground, 6.0f + (float) p * 20.0f, 0.8f, (float) p, sov);
			if (t % 4 == 0) { // bolts strike around the caster
				double a = rnd.m_188500_() * Math.PI * 2;
				double d = 6.0 + rnd.m_188500_() * 14.0;
				Vec3 target = ground.m_82520_(Math.cos(a) * d, 0, Math.sin(a) * d);
				Vec3 top = target.m_82520_(0, 32, 0);
				HakiVfx.lightningTree(sl, top, target.m_82546_(top), 34.0, 2, thunder);
			}
			if (t % 6 == 0) {
				double a = rnd.m_188500_() * Math.PI * 2;
				double d = 8.0 + rnd.m_188500_() * 14.0;
				SkillFx.visualLightning(sl, ground.m_82520_(Math.cos(a) * d, 0, Math.sin(a) * d));
			}
			if (t == 10 || t == 20 || t == 30 || t == 40) {
				SkillFx.sound(sl, feet, "minepiece:thunder_impact", 2.0f, 0.5f + (float) p * 0.6f);
				kv(sl, VfxId.CONQ_AFTER, ground.m_82520_(0, 0.4, 0), 4.0f + (float) p * 14.0f, 1.0f, 1.0f, sov);
			}
			if (t == 20)
				SkillFx.sound(sl, feet, "minepiece:haki_haoshoku", 2.5f, 0.8f);
			if (t == 14 || t == 28) { // Haoshoku pulses with light damage
				SkillFx.haoshokuPulse(world, living, chest, 50.0 * sc * aoe);
				SkillFx.pressure(world, sl, living, feet, 25.0 * sc * aoe, 140);
				SkillFx.hit(world, living, chest, 40.0 * sc * aoe, SEVER_PULSE_DAMAGE, 0.3, 1.0);
				sl.m_8767_(ParticleTypes.f_235902_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 1, 0, 0, 0, 0);
				kv(sl, VfxId.CONQ_AFTER, ground.m_82520_(0, 0.4, 0), (float) (20.0 * sc * aoe), 1.0f, 1.0f, sov);
				if (conq) {
					kv(sl, VfxId.HAKI_ACTIVATE, chest, 8.0f, 1.0f, 1.0f, 1);
				} else {
					kv(sl, VfxId.BLUEHOLE_PULSE, chest, 8.0f, 1.0f, 1.0f);
				}
				SkillFx.sound(sl, feet, "minecraft:entity.warden.sonic_boom", 2.5f, 0.8f);
			}
			// The cut direction is flattened to horizontal and falls back to +Z when looking
			// straight up or down.
			if (t == 40) {
				Vec3 look = living.m_20154_();
				Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
				flat = flat.m_82556_() > 1.0E-4 ? flat.m_82541_() : new Vec3(0, 0, 1);
				SkillFx.putVec(living, "sev_d", flat); // the line the Blade will cut
				SkillFx.putVec(living, "sev_o", ground);
			}
			return;
		}
		// The caster stays frozen through the execution phase.
		if (t < endTick)
			SkillFx.freeze(living);

		Vec3 flat = SkillFx.getVec(living, "sev_d");
		Vec3 origin = SkillFx.getVec(living, "sev_o");
		// With no stored lock, the current gaze and ground are used; normalising a vertical gaze's
		// zero horizontal part gives a zero vector here.
		if (flat.m_82556_() < 1.0E-4) {
			Vec3 look = living.m_20154_();
			flat = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
			origin = ground;
		}
		Vec3 hand = new Vec3(origin.f_82479_, origin.f_82480_ + living.m_20206_() + 0.2, origin.f_82481_);

		// ---------------- phase 2a: the blade falls ----------------
		if (t >= bladeFall && t < fissureStart) {
			int f = t - bladeFall;
			// The blade comes down in two steps: 70 then 25 degrees above the line.
			double[] angles = {70, 25};
			// f is 0 or 1 because this phase spans only ticks 41 and 42; the index is clamped to
			// stay inside the two-entry table.
			double ang = Math.toRadians(angles[Math.min(f, 1)]);
			Vec3 bd = flat.m_82490_(Math.cos(ang)).m_82520_(0, Math.sin(ang), 0);
			if (f == 0) {
				SkillFx.animate(world, living, 4.0, 0.0);
				SkillFx.sound(sl, feet, "minepiece:sword_sweep", 3.5f, 0.35f);
				SkillFx.sound(sl, feet, "minecraft:entity.lightning_bolt.thunder", 3.0f, 0.6f);
				sl.m_8767_(ParticleTypes.f_123747_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 1, 0, 0, 0, 0);
			}
			// The falling blade: coloured edge, dark edge and thunder core.
			SkillFx.line(sl, conq ? SkillFx.DUST_RED : SkillFx.DUST_WHITE, hand, hand.m_82549_(bd.m_82490_(34.0)), 46);
			SkillFx.line(sl, conq ? SkillFx.DUST_BLACK : SkillFx.DUST_WHITE, hand.m_82520_(0, 0.3, 0), hand.m_82520_(0, 0.3, 0).m_82549_(bd.m_82490_(34.0)), 46);
			SkillFx.line(sl, thunder, hand, hand.m_82549_(bd.m_82490_(34.0)), 30);
			kv(sl, VfxId.THUNDER_DASH, hand.m_82549_(bd.m_82490_(30.0)), bd, 4.0f, 1.0f, 1.0f, sov);
			return;
		}

		// ---------------- phase 2b: fissure segments ----------------
		// One fissure per tick advances 8 blocks along the locked line, each
		// hitting around it, erupting Haki from the floor and breaking blocks.
		int k = t - fissureStart;
		if (k >= 0 && k < segments) {
			// Fissure centres sit 6, 14, 22 ... 54 blocks along the line for k 0-6, on ticks
			// 43-49.
			Vec3 c = origin.m_82549_(flat.m_82490_(6.0 + 8.0 * k));
			// Each fissure's ground height is looked up from the locked origin's height, not the
			// caster's current height.
			double gy = HakiVfx.surface(sl, c.f_82479_, origin.f_82480_, c.f_82481_);
			Vec3 g = new Vec3(c.f_82479_, gy, c.f_82481_);
			SkillFx.hit(world, living, new Vec3(g.f_82479_, g.f_82480_ + 2.0, g.f_82481_), 11.0 * sc * aoe, SEVER_FISSURE_DAMAGE, 1.0, 5.0);
			kv(sl, VfxId.BLUEHOLE_IMPACT, g, 10.0f, 1.0f, 1.0f, sov);
			kv(sl, VfxId.ASCENT, g, 8.0f, 1.6f, 1.0f, sov); // Haki pillar rising from the fissure
			kv(sl, VfxId.THUNDER_LAUNCH, g.m_82520_(0, 1, 0), new Vec3(0, -1, 0), 4.0f, 1.0f, 1.0f, sov);
			sl.m_8767_(ParticleTypes.f_235902_, g.f_82479_, g.f_82480_ + 1.0, g.f_82481_, 1, 0, 0, 0, 0);
			sl.m_8767_(ParticleTypes.f_123813_, g.f_82479_, g.f_82480_ + 1.0, g.f_82481_, 3, 1.5, 0.5, 1.5, 0);
			SkillFx.visualLightning(sl, g.m_82520_(rnd.m_188500_() * 4 - 2, 0, rnd.m_188500_() * 4 - 2));
			SkillFx.sound(sl, g, "minepiece:thunder_impact", 2.2f, 0.6f + rnd.m_188501_() * 0.2f);
			SkillFx.sound(sl, g, "minecraft:entity.generic.explode", 1.5f, 0.6f);
			if (SEVERANCE_BREAKS_BLOCKS)
				softBreak(world, living, g);
		}

		// ---------------- phase 3: THE COLLAPSE (Sovereign Haki blast) ----------------
		if (t == blastTick) {
			SkillFx.animate(world, living, -5.0, 2.0);
			SkillFx.sound(sl, feet, "minecraft:entity.warden.sonic_boom", 3.5f, 0.6f);
			SkillFx.sound(sl, feet, "minepiece:thunder_impact", 3.5f, 0.5f);
			SkillFx.sound(sl, feet, "minecraft:entity.generic.explode", 3.0f, 0.4f);
			SkillFx.sound(sl, feet, "minepiece:haki_haoshoku", 3.5f, 0.5f);
			SkillFx.hit(world, living, chest, 46.0 * sc * aoe, SEVER_BLAST_DAMAGE, 2.2, 1.0);
			SkillFx.haoshokuPulse(world, living, chest, 54.0 * sc * aoe);
			SkillFx.pressure(world, sl, living, feet, 27.0 * sc * aoe, 160);
			for (int i = 0; i < 3; i++) {
				Vec3 at = chest.m_82520_(0, i * 2.0, 0);
				sl.m_8767_(ParticleTypes.f_235902_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
			}
			sl.m_8767_(ParticleTypes.f_123747_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 2, 0, 0, 0, 0);
			sl.m_8767_(ParticleTypes.f_123812_, ground.f_82479_, ground.f_82480_ + 1.0, ground.f_82481_, 4, 3.0, 0.5, 3.0, 0);

			// Layered blast VFX around the caster.
			kv(sl, VfxId.CONQ_STRIKE, chest, (float) (12.0 * sc * aoe), 1.2f, 1.0f, sov);
			kv(sl, VfxId.THUNDER_END, chest, 10.0f, 1.2f, 1.0f, sov);
			if (conq) {
				kv(sl, VfxId.HAKI_BURST, chest, 10.0f, 1.0f, 1.0f, 0);
			} else {
				kv(sl, VfxId.BLUEHOLE_PULSE, chest, 10.0f, 1.2f, 1.0f);
			}
			kv(sl, VfxId.BLUEHOLE_IMPACT, ground, (float) (28.0 * sc * aoe), 1.2f, 1.0f, sov);
			kv(sl, VfxId.CONQ_AFTER, ground, (float) (16.0 * sc * aoe), 1.2f, 1.0f, sov);
			for (int i = 0; i < 10; i++) { // bolts across the whole arena
				double a = (i / 10.0) * Math.PI * 2;
				double d = 6.0 + rnd.m_188500_() * 12.0;
				Vec3 target = ground.m_82520_(Math.cos(a) * d, 0, Math.sin(a) * d);
				Vec3 top = target.m_82520_(0, 30, 0);
				HakiVfx.lightningTree(sl, top, target.m_82546_(top), 32.0, 2, thunder);
			}
			for (int i = 0; i < 8; i++) { // finishing ground-strikes
				double a = rnd.m_188500_() * Math.PI * 2;
				double d = 4.0 + rnd.m_188500_() * 20.0;
				SkillFx.visualLightning(sl, ground.m_82520_(Math.cos(a) * d, 0, Math.sin(a) * d));
			}
		}
		// Expanding rings for 8 ticks after the blast.
		if (t >= blastTick && t < blastTick + 8) {
			int b = t - blastTick;
			// Ring radius grows 4 blocks per tick, reaching 32 at b=7, scaled by size only.
			double r = (b + 1) * 4.0 * sc;
			kv(sl, VfxId.CONQ_AFTER, ground.m_82520_(0, 0.4, 0), (float) r, 1.0f, 1.0f, sov);
			if (b % 2 == 0)
				kv(sl, VfxId.BLUEHOLE_PULSE, ground, (float) r, 0.8f, 1.0f, sov);
		}

		if (t >= endTick)
			end(entity);
	}

	/** Breaks blocks around a point via the MCreator breaker, which reads
	 *  its parameters from the owner's persistent data. */
	private static void softBreak(LevelAccessor world, Entity owner, Vec3 at) {
		CompoundTag data = owner.getPersistentData();
		data.m_128347_("BlockDamage", 6.0);
		data.m_128347_("BlockRange", 8.0);
		data.m_128347_("knockback", 0.0);
		data.m_128347_("effect", 0.0);
		BlockDestroyAllDirectionProcedure.execute(world, at.f_82479_, at.f_82480_, at.f_82481_, owner);
	}

	private static void guard(LivingEntity living) {
		// This is reapplied every cast tick as a 10-tick effect at amplifier 3, so it fades soon
		// after the cast stops calling it.
		living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 10, 3, false, false));
	}

	private static void message(LivingEntity living, String text) {
		if (living instanceof Player p)
			p.m_5661_(Component.m_237113_(text), true);
	}

	/**
	 * True when the entity has a Devil Fruit equipped with its ability usage
	 * turned on; false when the capability is missing or fails.
	 */
	private static boolean hasDevilFruitAbilities(Entity entity) {
		try {
			return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
					.map(given -> {
						MinepieceModVariables.PlayerVariables v = (MinepieceModVariables.PlayerVariables) given;
						// An empty item stack counts as no fruit, even when ability usage is on.
						return v.UseDevilAbilities && v.PlayerDevilFruit != null && !v.PlayerDevilFruit.m_41619_();
					}).orElse(false);
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Resetting skill to 0 stops later ticks from reaching any slot; the stored aim vectors are
	 * cleared so the next cast starts with no lock.
	 */
	private static void end(Entity entity) {
		try {
			entity.getPersistentData().m_128347_("skill", 0.0);
			SkillFx.clearAim(entity, "ray_o");
			SkillFx.clearAim(entity, "ray_d");
			SkillFx.clearAim(entity, "sev_o");
			SkillFx.clearAim(entity, "sev_d");
		} catch (Throwable ignored) {
		}
		// This runs outside the try, so it runs even if the data cleanup above throws.
		SkillSlots.removeSkillEffect(entity);
	}
}
