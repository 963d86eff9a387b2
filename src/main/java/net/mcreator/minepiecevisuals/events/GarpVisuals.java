package net.mcreator.minepiecevisuals.events;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiecevisuals.entity.GarpVisualEntity;
import net.mcreator.minepiecevisuals.util.MpvRules;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Garp school visuals: charging spiral and glued air-fist around the
 * caster, directional cones along punches, impact bursts at the hit point
 * and shockwave rings at the feet.
 *
 * Only runs for characters whose active skill id is one of Garp's
 * signatures (1458, 1459, 1460, 1464, 1465), and only while the skill's
 * NBT counters are live.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class GarpVisuals {

	private static final String KEY_SPIRAL = "mpv_garp_spiral_uuid";
	private static final String KEY_FIST = "mpv_garp_fist_uuid";
	private static final String KEY_CONE = "mpv_garp_cone_uuid";
	private static final String K_FIRE = "mpv_garp_fire_tick"; // per-press fire latch

	/* ---- tick cadence: active while the skill counters / position values
	 * keep changing, or change again within IDLE_CUTOFF ticks ---- */
	private static final long IDLE_CUTOFF = 24;
	private static final class Snap {
		/**
		 * Mirrors the Nbt fields compared in countersMoving, with power left out, so power changes
		 * never reset the idle clock.
		 */
		double skill; double cnt1; double cnt2; double cnt3; double cnt4; double cnt5; double cnt6; double cnt7; double cnt10; double xPos; double yPos; double zPos;
		long t;
	}
	private static final Map<UUID, Snap> SNAPS = new ConcurrentHashMap<>();

	@SubscribeEvent
	public static void onLivingTick(LivingEvent.LivingTickEvent event) {
		LivingEntity e = event.getEntity();
		if (e.m_9236_().m_5776_()) return;
		if (!(e.m_9236_() instanceof ServerLevel level)) return;
		if (e.m_213877_() || !e.m_6084_()) return;
		// skip entities that aren't Minepiece characters
		try { if (!MpvRules.isCharacter(e)) return; } catch (Exception ex) { return; }
		int ps;
		try { ps = styleSkillId(e); } catch (Exception ex) { return; }
		// styleSkillId returns -1 for no skill and for non-Garp skills, so other skills cost one
		// NBT read.
		if (ps < 0) return; // not a signature skill — zero work
		Nbt n;
		try { n = Nbt.read(e); } catch (Exception ex) { return; }
		boolean active;
		try { active = countersMoving(e, n); } catch (Exception ex) { return; }
		if (!active) {
			// throttled cleanup of any glued visuals left behind
			if (e.f_19797_ % 10 == 0) endGlued(level, e);
			return;
		}
		try {
			switch (ps) {
				case 1458 -> driveBlueHole(level, e, n);
				case 1459 -> driveInfinitum(level, e, n);
				case 1460 -> driveHeroFist(level, e, n);
				case 1464 -> driveDivide(level, e, n);
				case 1465 -> driveImpact(level, e, n);
			}
		} catch (Exception ignored) {
		}
	}

	/* ---- shared effect helpers ---- */

	/** charging spiral wrapping the caster */
	private static void glueSpiral(ServerLevel level, LivingEntity e, float radius) {
		GarpVisualEntity.refreshCustom(level, e, KEY_SPIRAL, e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(),
				0, 1, 0, radius, 0.30f, 0);
	}

	/** the glued air-fist at the hand */
	private static void glueFist(ServerLevel level, LivingEntity e, Vec3 fist, float progress) {
		// scales with charge progress
		double sc = 1.0 + 0.5 * Math.max(0f, Math.min(1f, progress));
		// Scale runs from 1.0 to 1.5, and progress is clamped to [0,1]. Progress 0.5 gives 1.25.
		GarpVisualEntity.refreshCustom(level, e, KEY_FIST, fist.f_82479_, fist.f_82480_, fist.f_82481_,
				0, 1, 0, sc, 0.20f, 4);
	}

	/** a directional cone along a punch */
	private static void glueCone(ServerLevel level, LivingEntity e, Vec3 fist, Vec3 dir, float len, float rad) {
		GarpVisualEntity.refreshCustom(level, e, KEY_CONE, fist.f_82479_, fist.f_82480_, fist.f_82481_,
				dir.f_82479_, dir.f_82480_, dir.f_82481_, len, rad, 5);
	}

	/** Remove every Garp-skill-driven glued visual */
	private static void endGlued(ServerLevel level, LivingEntity e) {
		GarpVisualEntity.discardGlued(level, e, KEY_SPIRAL);
		GarpVisualEntity.discardGlued(level, e, KEY_FIST);
		GarpVisualEntity.discardGlued(level, e, KEY_CONE);
	}

	/** Charge finished → drop the spiral and fist, but keep any glued cone */
	private static void endCharge(ServerLevel level, LivingEntity e) {
		GarpVisualEntity.discardGlued(level, e, KEY_SPIRAL);
		GarpVisualEntity.discardGlued(level, e, KEY_FIST);
	}

	/**
	 * Latch shared by every Garp skill so each punch bursts once. A stored 0 means "never fired",
	 * so 0 always passes.
	 */
	private static boolean fireOnce(LivingEntity e) {
		// Fires at most once per 45 ticks; re-arms when the stored tick is
		// ahead of the current tickCount (e.g. after the entity was reloaded).
		try {
			long last = e.getPersistentData().m_128454_(K_FIRE);
			// The clock going backwards (tickCount below the stored tick) re-arms the latch. With
			// last = 100, tick 130 returns false and tick 145 returns true.
			if (last == 0 || e.f_19797_ < last || e.f_19797_ - last >= 45) {
				// Stores at least 1, so a press at tick 0 is not read back as the "never fired" 0.
				e.getPersistentData().m_128356_(K_FIRE, Math.max(1, e.f_19797_));
				return true;
			}
		} catch (Exception ignored) {
			// If the tag can't be read, the burst fires instead of being suppressed.
			return true;
		}
		return false;
	}

	/** blocks between the point and the ground below (max 9), so a
	 * floating caster's burst still reaches the surface */
	private static float groundDrop(ServerLevel level, LivingEntity caster, Vec3 p) {
		try {
			Vec3 from = p.m_82520_(0, 0.4, 0);
			Vec3 to = p.m_82520_(0, -9, 0);
			// Fluids are ignored, so a burst over water measures down to the solid bottom.
			BlockHitResult hit = level.m_45547_(new ClipContext(
					from, to, ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE, caster));
			// No ground within reach yields the maximum drop of 9.
			if (hit.m_6662_() == HitResult.Type.MISS) return 9f;
			// The 0.4 start offset is subtracted back out. A hit 3.4 blocks below `from` gives a
			// drop of 3.0, and the result is clamped at 0.
			return (float) Math.max(0, from.m_82554_(hit.m_82450_()) - 0.4);
		} catch (Exception e) {
			return 9f;
		}
	}

	/** play an impact burst at a point, carrying the ground drop so the
	 * burst reaches the ground from a floating caster */
	private static void impactShow(ServerLevel level, LivingEntity e, Vec3 hit, Vec3 dir, int variant, float size, int lifetime) {
		// The seed mixes tick, entity id and variant, so two casters or two variants on the same
		// tick differ. For tick 10, id 3 and variant 2 the seed is 310 + 21 + 2 = 333.
		GarpVisualEntity.spawnShow(level, hit.f_82479_, hit.f_82480_, hit.f_82481_, lifetime, size, variant,
				e.f_19797_ * 31 + e.m_19879_() * 7 + variant,
				dir.f_82479_, dir.f_82480_, dir.f_82481_, groundDrop(level, e, hit), e.m_20149_());
	}

	/** ground‑hugging burst ring around the feet on hard hits */
	private static void feetRing(ServerLevel level, LivingEntity e, float radius) {
		GarpVisualEntity.spawnWithHolder(level, e.m_20185_(), e.m_20186_() + 0.1, e.m_20189_(),
				16, radius, 0.3f, 3, e.f_19797_ * 5, 0, 1, 0, e.m_20149_());
	}

	/** the recorded impact point (x/y/z_pos) when the skill set one,
	 * else a point `fallback` blocks along the look from the hand */
	private static Vec3 impactPoint(ServerLevel level, LivingEntity e, Nbt n, Vec3 hand, Vec3 look, double fallback) {
		// An all-zero position is read as "not recorded", so a real impact exactly at the origin
		// falls back to the look point.
		try { if (n.xPos != 0 || n.yPos != 0 || n.zPos != 0) return new Vec3(n.xPos, n.yPos, n.zPos); }
		catch (Exception ignored) {}
		return hand.m_82520_(look.f_82479_ * fallback, look.f_82480_ * fallback, look.f_82481_ * fallback);
	}

	/** the normalized punch direction (x/y/z_power) when the skill
	 * recorded one, else the look vector */
	private static Vec3 punchDir(Nbt n, Vec3 look) {
		try {
			double pl = Math.sqrt(n.xPower * n.xPower + n.yPower * n.yPower + n.zPower * n.zPower);
			// Near-zero power is treated as unrecorded, which also avoids dividing by zero.
			if (pl > 0.0001) return new Vec3(n.xPower / pl, n.yPower / pl, n.zPower / pl);
		} catch (Exception ignored) {}
		return look;
	}

	/* ---- BLUE HOLE (1458) ---- */
	private static void driveBlueHole(ServerLevel level, LivingEntity e, Nbt n) {
		Vec3 look = e.m_20154_().m_82541_();
		Vec3 fist = fingerPos(e, e.m_146909_(), 0.75);
		// PHASE 1 — charge up while cnt7 == 0.
		if (n.cnt7 == 0) {
			if (n.cnt1 < 9) {
				// fist grows (cnt1 0→9), spiral tightens around the caster
				float grow = (float) Math.min(1.0, n.cnt1 / 9.0);
				glueFist(level, e, fist, grow);
				// Radius shrinks from 8 to 4 as the charge fills. Halfway through it is 6.
				glueSpiral(level, e, 8f - grow * 4f);
			} else {
				// charge complete: drop spiral + fist and burst once off the caster
				endCharge(level, e);
				// The charge branch repeats every tick with cnt1 at 9 or above, so the latch keeps
				// this to one burst.
				if (fireOnce(e)) {
					Vec3 centre = new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_());
					impactShow(level, e, centre, new Vec3(0, 1, 0), 1, 22f, 46);
					feetRing(level, e, 16f);
				}
			}
		} else {
			// PHASE 2 — cone along the punch until cnt1 passes 20
			if (n.cnt1 <= 20) {
				Vec3 dir = punchDir(n, look);
				glueCone(level, e, fist, dir, 26f, 3.5f);
			} else { endGlued(level, e); }
		}
	}

	/* ---- THE DIVIDE (1464) ---- */
	private static void driveDivide(ServerLevel level, LivingEntity e, Nbt n) {
		Vec3 look = e.m_20154_().m_82541_();
		Vec3 fist = fingerPos(e, e.m_146909_(), 0.75);
		if (n.cnt10 == 0) {
			// PHASE 1 — charge while cnt10 == 0.
			if (n.cnt2 < 9) {
				float grow = (float) Math.min(1.0, n.cnt2 / 9.0);
				glueFist(level, e, fist, grow);
				glueSpiral(level, e, 10f - grow * 4f);
			} else { endCharge(level, e); }
		} else if (n.cnt1 <= 40) {
			// PHASE 2 — the technique (cnt10 non-zero), until cnt1 passes 40.
			Vec3 dir = punchDir(n, look);
			// The same cnt1 >= 15 gate guards the cone below. The burst is latched, but the cone
			// is refreshed every tick.
			if (n.cnt1 >= 15 && fireOnce(e)) {
				// burst at the impact point
				Vec3 hit = impactPoint(level, e, n, fist, dir, 40);
				impactShow(level, e, hit, dir, 2, 20f, 46);
				// slash effect anchored above the caster, along the punch direction
				GarpVisualEntity.spawnWithHolder(level, e.m_20185_(), e.m_20186_() + 1.2, e.m_20189_(),
						30, 16f, 0.4f, 0, e.f_19797_, dir.f_82479_, dir.f_82480_, dir.f_82481_,
						e.m_20149_());
				feetRing(level, e, 14f);
			}
			if (n.cnt1 >= 15) glueCone(level, e, fist, dir, 34f, 4f);
		} else { endGlued(level, e); }
	}

	/* ---- IMPACT (1465) ---- */
	private static void driveImpact(ServerLevel level, LivingEntity e, Nbt n) {
		Vec3 look = e.m_20154_().m_82541_();
		Vec3 fist = fingerPos(e, e.m_146909_(), 0.75);
		if (n.cnt1 < 13) {
			// PHASE 1 — the fist builds up, spiral tightening around it.
			float grow = (float) Math.min(1.0, n.cnt1 / 13.0);
			glueFist(level, e, fist, grow);
			glueSpiral(level, e, 8f - grow * 3f);
		} else if (n.cnt1 <= 50) {
			// PHASE 2 — the punch: one burst from cnt1 21, cone until cnt1 passes 50.
			endCharge(level, e);
			Vec3 dir = punchDir(n, look);
			if (n.cnt1 >= 21 && fireOnce(e)) {
				Vec3 hit = impactPoint(level, e, n, fist, dir, 36);
				impactShow(level, e, hit, dir, 3, 22f, 50);
				feetRing(level, e, 16f);
			}
			if (n.cnt1 >= 21) glueCone(level, e, fist, dir, 24f, 3.5f);
		} else { endGlued(level, e); }
	}

	/* ---- HERO FIST (1460): charge cnt1 0→20, then punch until cnt1 passes 50 ---- */
	private static void driveHeroFist(ServerLevel level, LivingEntity e, Nbt n) {
		Vec3 look = e.m_20154_().m_82541_();
		Vec3 fist = fingerPos(e, e.m_146909_(), 0.75);
		// PHASE 1 — charge up.
		if (n.cnt1 < 20) {
			float grow = (float) Math.min(1.0, n.cnt1 / 20.0);
			glueFist(level, e, fist, grow);
			// Hero Fist has no spiral. An early return keeps the charge from reaching the punch
			// code.
			return;
		}
		if (n.cnt1 > 50) { endGlued(level, e); return; }
		// PHASE 2 — full fist, one burst at the impact point, cone along the punch.
		Vec3 dir = punchDir(n, look);
		glueFist(level, e, fist, 1f);
		// cnt1 >= 20 always holds here, since smaller values returned above. Only the latch gates
		// the burst.
		if (n.cnt1 >= 20 && fireOnce(e)) {
			Vec3 hit = impactPoint(level, e, n, fist, dir, 20);
			impactShow(level, e, hit, dir, 0, 14f, 40);
			feetRing(level, e, 12f);
		}
		glueCone(level, e, fist, dir, 18f, 3f);
	}

	/* ---- INFINITUM (1459) ---- */
	private static void driveInfinitum(ServerLevel level, LivingEntity e, Nbt n) {
		Vec3 look = e.m_20154_().m_82541_();
		Vec3 fist = fingerPos(e, e.m_146909_(), 0.75);
		// PHASE 1 — fist build (cnt1 0→10).
		if (n.cnt1 < 10) {
			float grow = (float) Math.min(1.0, n.cnt1 / 10.0);
			glueFist(level, e, fist, grow);
			glueSpiral(level, e, 9f - grow * 4f);
		// PHASE 2 — continuous cone while cnt5 <= 110.
		} else if (n.cnt5 <= 110) {
			endCharge(level, e);
			Vec3 dir = punchDir(n, look);
			// periodic bursts every 6 counts of cnt1
			if (n.cnt1 % 6 == 0) {
				Vec3 hit = impactPoint(level, e, n, fist, dir, 22);
				impactShow(level, e, hit, dir, 4, 16f, 40);
			}
			glueCone(level, e, fist, dir, 20f, 3f);
		} else { endGlued(level, e); }
	}

	/* ---- player-logout cleanup so the snapshot can't leak ---- */
	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
		// The snapshot map lives across levels and is keyed by UUID. This removes player entries
		// when they leave.
		try { SNAPS.remove(e.getEntity().m_20148_()); } catch (Exception ignored) {}
	}

	/* ---- NBT + tick-gate helpers ---- */
	private static final class Nbt {
		double skill; double cnt1; double cnt2; double cnt3; double cnt4; double cnt5; double cnt6; double cnt7; double cnt10;
		double xPos; double yPos; double zPos;
		double xPower; double yPower; double zPower;
		/**
		 * A missing key reads as 0, which every caller treats as "unset".
		 */
		static Nbt read(LivingEntity en) {
			Nbt n = new Nbt();
			CompoundTag t = en.getPersistentData();
			n.skill = t.m_128459_("skill");
			n.cnt1 = t.m_128459_("cnt1"); n.cnt2 = t.m_128459_("cnt2"); n.cnt3 = t.m_128459_("cnt3");
			n.cnt4 = t.m_128459_("cnt4"); n.cnt5 = t.m_128459_("cnt5"); n.cnt6 = t.m_128459_("cnt6");
			n.cnt7 = t.m_128459_("cnt7"); n.cnt10 = t.m_128459_("cnt10");
			n.xPos = t.m_128459_("x_pos"); n.yPos = t.m_128459_("y_pos"); n.zPos = t.m_128459_("z_pos");
			n.xPower = t.m_128459_("x_power"); n.yPower = t.m_128459_("y_power"); n.zPower = t.m_128459_("z_power");
			return n;
		}
	}

	/** True while the skill is going: counters non-zero or the SKILL effect
	 * applied, and either the effect is held or the snapshot values changed
	 * within the last IDLE_CUTOFF ticks. */
	private static boolean countersMoving(LivingEntity en, Nbt n) {
		// cnt5, cnt6 and cnt7 do not make a skill live on their own, but they are compared below
		// once it is live.
		boolean live = n.skill != 0 || n.cnt1 != 0 || n.cnt2 != 0 || n.cnt3 != 0
				|| n.cnt4 != 0 || n.cnt10 != 0;
		// the SKILL effect counts as live even if every counter reads zero
		if (!live) {
			try { live = en.m_21023_(MinepieceModMobEffects.SKILL.get()); }
			catch (Exception ignored) {}
		}
		if (!live) {
			SNAPS.remove(en.m_20148_());
			return false;
		}
		// Effect held: keep the snapshot timestamp fresh and report active.
		try {
			// While the effect is held, the snapshot values are never refreshed. Only the
			// timestamp moves, so stale values carry over when the effect ends.
			if (en.m_21023_(MinepieceModMobEffects.SKILL.get())) {
				Snap s = SNAPS.get(en.m_20148_());
				if (s == null) { s = new Snap(); copy(s, n); SNAPS.put(en.m_20148_(), s); }
				s.t = en.f_19797_;
				return true;
			}
		} catch (Exception ignored) {}
		// No effect: active while values changed within IDLE_CUTOFF ticks.
		// Snapshots of entities no longer loaded are dropped occasionally.
		long now = en.f_19797_;
		Snap s = SNAPS.get(en.m_20148_());
		// The first sighting always counts as active and starts the idle clock.
		if (s == null) { s = new Snap(); copy(s, n); s.t = now; SNAPS.put(en.m_20148_(), s); return true; }
		// The power fields are left out of the comparison, so a change only in punch direction
		// does not keep the skill active.
		if (s.skill == n.skill && s.cnt1 == n.cnt1 && s.cnt2 == n.cnt2 && s.cnt3 == n.cnt3
				&& s.cnt4 == n.cnt4 && s.cnt5 == n.cnt5 && s.cnt6 == n.cnt6 && s.cnt7 == n.cnt7
				&& s.cnt10 == n.cnt10 && s.xPos == n.xPos && s.yPos == n.yPos && s.zPos == n.zPos) {
			// Equal values stay active for up to 24 ticks after the last change. At tick 124 with
			// s.t = 100 the skill is still fresh, and at tick 125 it is not.
			boolean fresh = (now - s.t) <= IDLE_CUTOFF;
			// On ticks that are multiples of 100 the snapshots of entities no longer loaded are
			// dropped; an idle caster keeps its own, so it stays inactive.
			if (!fresh && now % 100 == 0 && en.m_9236_() instanceof ServerLevel sl)
				SNAPS.keySet().removeIf(id -> !RumbleVisuals.loadedAnywhere(sl, id));
			return fresh;
		}
		copy(s, n); s.t = now; return true;
	}
	private static void copy(Snap s, Nbt n) {
		s.skill = n.skill; s.cnt1 = n.cnt1; s.cnt2 = n.cnt2; s.cnt3 = n.cnt3; s.cnt4 = n.cnt4;
		s.cnt5 = n.cnt5; s.cnt6 = n.cnt6; s.cnt7 = n.cnt7; s.cnt10 = n.cnt10;
		s.xPos = n.xPos; s.yPos = n.yPos; s.zPos = n.zPos;
	}

	/** Returns the active skill id if it's one of the Garp signatures
	 * handled here, else -1. */
	private static int styleSkillId(LivingEntity e) {
		double sk;
		try { sk = e.getPersistentData().m_128459_("skill"); } catch (Exception ex) { return -1; }
		if (sk == 0) return -1; // no active skill
		// The cast truncates, so 1458.7 is treated as 1458.
		int id = (int) sk;
		if (id == 1458 || id == 1459 || id == 1460 || id == 1464 || id == 1465) return id;
		return -1;
	}

	/* ---- fist position: (0.6 + width) out from the body along yaw + 90°,
	 * tilted by pitch, at heightFrac of the bounding-box height ---- */
	private static Vec3 fingerPos(LivingEntity e, double pitchDeg, double heightFrac) {
		try {
			double width = e.m_20205_();
			double yaw90 = Math.toRadians(e.m_146908_() + 90.0F);
			double pitch = Math.toRadians(pitchDeg);
			// The fist sits (0.6 + width) out along yaw + 90°. For width 0.6 and level pitch that
			// is 1.2 blocks sideways, and upward pitch lowers it by sin(pitch) times the same
			// reach.
			return new Vec3(e.m_20185_() + Math.cos(yaw90) * Math.cos(pitch) * (0.6 + width),
					e.m_20186_() + e.m_20206_() * heightFrac + Math.sin(pitch) * -1.0 * (0.6 + width),
					e.m_20189_() + Math.sin(yaw90) * Math.cos(pitch) * (0.6 + width));
		} catch (Exception ex) {
			// Without the hand math, the fist falls back to 1.4 above the feet.
			return e.m_20182_().m_82520_(0, 1.4, 0);
		}
	}


}
