package net.mcreator.minepiecevisuals.events;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.entity.ProjectileLaserEntity;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.mcreator.minepiecevisuals.entity.PikaVisualEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Server-side visuals for the Pika (light) skills 21-24 and 27-29. Each tick the caster's skill counters are read
// from persistent data and PikaVisualEntity effects and beams are spawned for the current stage. Entities without
// an active Pika skill return early.
@Mod.EventBusSubscriber(modid = "umpremake")
public class PikaVisuals {

	// Persistent-data key under which PikaVisualEntity tracks the caster's current beam.
	private static final String KEY_BEAM = "mpv_pika_beam_uuid";

	private static final class CounterSnap {
		double skill, cnt1, cnt2, cnt3, cnt4, cnt5, cnt6, cnt7, cnt9, cnt10, xPos, yPos, zPos;
		long lastMove;
	}
	/**
	 * Keyed by entity UUID. It holds one snapshot per caster whose counters were live during a
	 * tick.
	 */
	private static final Map<UUID, CounterSnap> SNAPS = new ConcurrentHashMap<>();

	@SubscribeEvent
	public static void onLivingTick(LivingEvent.LivingTickEvent event) {
		LivingEntity en = event.getEntity();
		// Visuals are spawned only on the logical server. Client ticks stop here.
		if (en.m_9236_().m_5776_())
			return;
		if (!(en.m_9236_() instanceof ServerLevel level))
			return;
		// Removed or dead entities spawn nothing.
		if (en.m_213877_() || !en.m_6084_())
			return;

		int ps;
		try {
			ps = pikaSkillId(en);
		} catch (Exception e) {
			return;
		}
		if (ps < 0)
			return;
		// Skill 30 passes pikaSkillId but is deliberately given no visuals in this handler.
		if (ps == 30)
			return; // skill 30 has no visuals here

		Nbt nbt;
		try {
			nbt = Nbt.read(en);
		} catch (Exception e) {
			return;
		}

		boolean active;
		try {
			active = countersMoving(en, nbt);
		} catch (Exception e) {
			return;
		}
		if (!active) {
			// Skill no longer running: drop any beam that is still tracked.
			if (en.f_19797_ % 10 == 0)
				PikaVisualEntity.discardGlued(level, en, KEY_BEAM);
			return;
		}

		try {
			switch (ps) {
				case 21 -> driveLaser(level, en, nbt, false);
				case 22 -> driveLaser(level, en, nbt, true);
				case 23 -> driveKick(level, en, nbt);
				case 24 -> driveYata(level, en, nbt);
				case 27 -> driveSpeedIsPower(level, en, nbt);
				case 28 -> driveDash(level, en, nbt);
				case 29 -> driveYasakani(level, en, nbt);
				default -> {
				}
			}
		} catch (Exception ignored) {
		}
	}

	// 21 / 22 : finger laser; 22 is the wide variant. Charge effect at the fingertip, then a beam that stops at the
	// first block or entity, with flashes at its tip.
	private static void driveLaser(ServerLevel level, LivingEntity en, Nbt nbt, boolean wide) {
		// cnt6 is clamped to 0..5 before scaling. At power 5 the narrow beam is 0.58 + 0.70 = 1.28
		// wide and reaches up to 38 + 20 = 58 blocks.
		float power = (float) Math.max(0.0, Math.min(5.0, nbt.cnt6));
		// Stages by cnt1: 21 charges up to 10 and fires 11..18; 22 charges up to 20 and fires 21..28.
		boolean charging = wide ? nbt.cnt1 <= 20.0 : nbt.cnt1 <= 10.0;
		// Values between the bands (for example cnt1 of 19 to 20 for skill 21, or above 28 for
		// skill 22) fall into the final branch and only drop the beam.
		boolean firing = wide ? nbt.cnt1 > 20.0 && nbt.cnt1 <= 28.0 : nbt.cnt1 > 10.0 && nbt.cnt1 <= 18.0;
		if (charging) {
			// Charge: periodic effect at the fingertip, growing with power; any leftover beam is dropped.
			double chargeH = wide ? 0.25 : 0.75;
			Vec3 finger = fingerPos(en, 0.0, chargeH);
			if (en.f_19797_ % 3 == 0) {
				PikaVisualEntity.spawnWithHolder(level, finger.f_82479_, finger.f_82480_, finger.f_82481_,
						10, 1.1F + power * 0.18F, 0.24F, 2,
						en.f_19797_ * 7, 0, 1, 0, en.m_20149_(), wide ? 22 : 21);
			}
			if (en.f_19797_ % 6 == 0)
				PikaVisualEntity.discardGlued(level, en, KEY_BEAM);
		} else if (firing) {
			// Direction: the stored x/y/z power if it is set, otherwise the current look vector.
			Vec3 finger = fingerPos(en, en.m_146909_(), 0.75);
			Vec3 look = en.m_20154_();
			double len = look.m_82553_();
			// A zero-length look vector falls back to straight +Z so the direction is never NaN.
			// The same fallback is repeated in each drive method.
			double dx = len < 1.0e-4 ? 0 : look.f_82479_ / len, dy = len < 1.0e-4 ? 0 : look.f_82480_ / len,
					dz = len < 1.0e-4 ? 1 : look.f_82481_ / len;
			double sx = nbt.xPower, sy = nbt.yPower, sz = nbt.zPower;
			double sl = Math.sqrt(sx * sx + sy * sy + sz * sz);
			// A stored power vector overrides the look direction only if its length exceeds 1e-4.
			// All-zero power means the beam follows the current look.
			if (sl > 1.0e-4) {
				dx = sx / sl;
				dy = sy / sl;
				dz = sz / sl;
			}
			// Width and maximum length grow with power.
			float w = (wide ? 0.72F : 0.58F) + power * 0.14F;
			double maxLen = 38.0F + power * 4.0F;
			Vec3 start = finger;
			// Once cnt2 is set, the beam starts at the stored position if that lies close to the caster.
			if (nbt.cnt2 >= 1.0 && hasStoredPos(nbt)) {
				// Distance is measured from the caster's 0.75-height point. A stored start more
				// than 4 blocks away is ignored, and the fingertip is used instead.
				double dStored = Math.sqrt((nbt.xPos - en.m_20185_()) * (nbt.xPos - en.m_20185_())
						+ (nbt.yPos - (en.m_20186_() + en.m_20206_() * 0.75)) * (nbt.yPos - (en.m_20186_() + en.m_20206_() * 0.75))
						+ (nbt.zPos - en.m_20189_()) * (nbt.zPos - en.m_20189_()));
				if (dStored < 4.0)
					start = new Vec3(nbt.xPos, nbt.yPos, nbt.zPos);
			}
			start.m_82520_(dx * maxLen, dy * maxLen, dz * maxLen);
			RayHit ray = rayHit(level, en, start, dx, dy, dz, maxLen, 3.0);
			double dist = ray.dist;
			// Beam from the start point up to the hit distance.
			PikaVisualEntity.refreshBeam(level, en, KEY_BEAM,
					start.f_82479_, start.f_82480_, start.f_82481_, dx, dy, dz, dist, w, wide ? 22 : 21);
			// Two layered flashes at the beam tip.
			if (en.f_19797_ % 2 == 0) {
				Vec3 tip = start.m_82520_(dx * dist, dy * dist, dz * dist);
				PikaVisualEntity.spawnWithHolder(level, tip.f_82479_, tip.f_82480_, tip.f_82481_,
						12, 4.5F + 0.0F, 0.30F, 2,
						en.f_19797_ * 13, dx, dy, dz, en.m_20149_(), wide ? 22 : 21);
				PikaVisualEntity.spawnWithHolder(level, tip.f_82479_, tip.f_82480_ + 0.3, tip.f_82481_,
						14, 5.0F, 0.28F, 3,
						en.f_19797_ * 9, dx, dy, dz, en.m_20149_(), wide ? 22 : 21);
			}
		} else {
			// After firing: drop the beam.
			if (en.f_19797_ % 8 == 0)
				PikaVisualEntity.discardGlued(level, en, KEY_BEAM);
		}
	}

	// 23 : kick. Foot glow while cnt1 < 8, then an impact burst and a short beam from the foot while cnt2 is 1..4.
	private static void driveKick(ServerLevel level, LivingEntity en, Nbt nbt) {
		Vec3 look = en.m_20154_();
		double ll = look.m_82553_();
		double dx = ll < 1.0e-4 ? 0 : look.f_82479_ / ll, dy = ll < 1.0e-4 ? 0 : look.f_82480_ / ll,
				dz = ll < 1.0e-4 ? 1 : look.f_82481_ / ll;
		if (nbt.cnt1 < 8.0) {
			// Wind-up: glow at the foot.
			Vec3 foot = footAnchor(en);
			if (en.f_19797_ % 2 == 0)
				PikaVisualEntity.spawnWithHolder(level, foot.f_82479_, foot.f_82480_ + 0.12, foot.f_82481_,
						10, 2.2F, 0.24F, 2,
						en.f_19797_ * 11, dx, dy, dz, en.m_20149_(), 23);
			if (en.f_19797_ % 12 == 0)
				PikaVisualEntity.discardGlued(level, en, KEY_BEAM);
		} else {
			// Impact phase: burst at the stored position if there is one, otherwise just ahead of the foot.
			boolean hasImpact = nbt.cnt2 >= 1.0 && hasStoredPos(nbt);
			Vec3 impact = hasImpact ? new Vec3(nbt.xPos, nbt.yPos, nbt.zPos) : footAnchor(en).m_82520_(0, 0.15, 0);
			if (nbt.cnt2 >= 1.0 && nbt.cnt2 <= 4.0) {
				if (en.f_19797_ % 2 == 0) {
					PikaVisualEntity.spawnWithHolder(level, impact.f_82479_, impact.f_82480_, impact.f_82481_,
							12, 5.5F, 0.30F, 2, en.f_19797_, dx, dy, dz, en.m_20149_(), 23);
					PikaVisualEntity.spawnWithHolder(level, impact.f_82479_, impact.f_82480_ + 0.15, impact.f_82481_,
							12, 6.0F, 0.26F, 3, en.f_19797_ * 7, 0, 1, 0, en.m_20149_(), 23);
				}
				// Short forward beam from the foot.
				Vec3 foot = footAnchor(en);
				PikaVisualEntity.refreshBeam(level, en, KEY_BEAM,
						foot.f_82479_, foot.f_82480_ + 0.15, foot.f_82481_, dx, dy, dz, 6.5, 0.42F, 23);
			} else if (en.f_19797_ % 8 == 0) {
				PikaVisualEntity.discardGlued(level, en, KEY_BEAM);
			}
		}
	}

	// 24 : staged by cnt3.
	//   cnt3 == 0: glow at the caster's body.
	//   cnt3 1..7: beam from the caster toward the stored position (or 10 blocks ahead), effect at the end.
	//   cnt3 == 8: burst at the caster.
	//   afterwards: the kick visuals.
	private static void driveYata(ServerLevel level, LivingEntity en, Nbt nbt) {
		Vec3 look = en.m_20154_();
		double ll = look.m_82553_();
		double dx = ll < 1.0e-4 ? 0 : look.f_82479_ / ll, dy = ll < 1.0e-4 ? 0 : look.f_82480_ / ll,
				dz = ll < 1.0e-4 ? 1 : look.f_82481_ / ll;
		if (nbt.cnt3 == 0.0) {
			Vec3 mid = new Vec3(en.m_20185_(), en.m_20186_() + en.m_20206_() * 0.5, en.m_20189_());
			if (en.f_19797_ % 3 == 0)
				PikaVisualEntity.spawnWithHolder(level, mid.f_82479_, mid.f_82480_, mid.f_82481_,
						8, 1.6F, 0.20F, 2, en.f_19797_, dx, dy, dz, en.m_20149_(), 24);
			if (en.f_19797_ % 12 == 0)
				PikaVisualEntity.discardGlued(level, en, KEY_BEAM);
		} else if (nbt.cnt3 < 8.0) {
			Vec3 base = new Vec3(en.m_20185_(), en.m_20186_() + 0.1, en.m_20189_());
			// A stored position is raised by half the caster's height so the beam meets the target
			// mid-body.
			Vec3 dest = hasStoredPos(nbt) ? new Vec3(nbt.xPos, nbt.yPos + en.m_20206_() * 0.5, nbt.zPos)
					: base.m_82520_(dx * 10.0, dy * 10.0, dz * 10.0);
			// Clamping to 1..70 keeps the division below from blowing up when the destination
			// equals the base. Farther destinations give a 70-block beam along the same direction.
			double dist = Math.max(1.0, Math.min(70.0, base.m_82554_(dest)));
			double px = (dest.f_82479_ - base.f_82479_) / dist, py = (dest.f_82480_ - base.f_82480_) / dist,
					pz = (dest.f_82481_ - base.f_82481_) / dist;
			PikaVisualEntity.refreshBeam(level, en, KEY_BEAM,
					base.f_82479_, base.f_82480_ + en.m_20206_() * 0.5, base.f_82481_, px, py, pz, dist, 0.34F, 24);
			if (en.f_19797_ % 4 == 0)
				PikaVisualEntity.spawnWithHolder(level, dest.f_82479_, dest.f_82480_, dest.f_82481_,
						10, 3.2F, 0.24F, 3, en.f_19797_ * 7, 0, 1, 0, en.m_20149_(), 24);
		} else if (nbt.cnt3 == 8.0) {
			PikaVisualEntity.discardGlued(level, en, KEY_BEAM);
			PikaVisualEntity.spawnWithHolder(level, en.m_20185_(), en.m_20186_() + 1.0, en.m_20189_(),
					14, 5.0F, 0.30F, 2, en.f_19797_, 0, 1, 0, en.m_20149_(), 24);
			PikaVisualEntity.spawnWithHolder(level, en.m_20185_(), en.m_20186_() + 0.15, en.m_20189_(),
					14, 7.0F, 0.28F, 3, en.f_19797_ * 11, 0, 1, 0, en.m_20149_(), 24);
		} else {
			// Once cnt3 passes 8, the stage is driven by cnt1 and cnt2 exactly as in skill 23.
			driveKick(level, en, nbt); // later stages reuse the kick visuals
		}
	}

	// 29 : staged by cnt1.
	//   cnt1 <= 0: glow at the caster's body.
	//   cnt1 1..10: charge effects at the fingertip.
	//   cnt1 11..39: spray of bullets from the eyes plus flashes at the muzzle and behind the caster.
	//   cnt1 50..51: burst at the stored position, or at the caster.
	private static void driveYasakani(ServerLevel level, LivingEntity en, Nbt nbt) {
		Vec3 look = en.m_20154_();
		double ll = look.m_82553_();
		double dx = ll < 1.0e-4 ? 0 : look.f_82479_ / ll, dy = ll < 1.0e-4 ? 0 : look.f_82480_ / ll,
				dz = ll < 1.0e-4 ? 1 : look.f_82481_ / ll;
		Vec3 eye = en.m_146892_();
		if (nbt.cnt1 <= 0.0) {
			if (en.f_19797_ % 3 == 0)
				PikaVisualEntity.spawnWithHolder(level, en.m_20185_(), en.m_20186_() + en.m_20206_() * 0.5, en.m_20189_(),
						10, 2.4F, 0.24F, 2, en.f_19797_, 0, 1, 0, en.m_20149_(), 29);
			if (en.f_19797_ % 12 == 0) PikaVisualEntity.discardGlued(level, en, KEY_BEAM);
		} else if (nbt.cnt1 <= 10.0) {
			Vec3 finger = fingerPos(en, en.m_146909_(), 0.75);
			if (en.f_19797_ % 2 == 0)
				PikaVisualEntity.spawnWithHolder(level, finger.f_82479_, finger.f_82480_, finger.f_82481_,
						10, 2.8F, 0.28F, 2, en.f_19797_, dx, dy, dz, en.m_20149_(), 29);
			if (en.f_19797_ % 4 == 0)
				PikaVisualEntity.spawnWithHolder(level, finger.f_82479_, finger.f_82480_, finger.f_82481_,
						10, 3.4F, 0.24F, 3, en.f_19797_ * 3, dx, dy, dz, en.m_20149_(), 29);
			if (en.f_19797_ % 8 == 0) PikaVisualEntity.discardGlued(level, en, KEY_BEAM);
		} else if (nbt.cnt1 < 40.0) {
			Vec3 muzzle = new Vec3(eye.f_82479_, eye.f_82480_ - 0.1, eye.f_82481_);
			// Opening flash on the first firing tick.
			if (nbt.cnt1 == 11.0) {
				PikaVisualEntity.spawnWithHolder(level, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
						14, 7.0F, 0.32F, 2, en.f_19797_, dx, dy, dz, en.m_20149_(), 29);
				PikaVisualEntity.spawnWithHolder(level, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
						16, 9.0F, 0.30F, 3, en.f_19797_ * 7, dx, dy, dz, en.m_20149_(), 29);
			}
			if (en.f_19797_ % 2 == 0)
				PikaVisualEntity.spawnWithHolder(level, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
						10, 5.5F, 0.30F, 2, en.f_19797_, dx, dy, dz, en.m_20149_(), 29);
			if (en.f_19797_ % 6 == 0)
				PikaVisualEntity.spawnWithHolder(level, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
						12, 4.5F, 0.26F, 3, en.f_19797_ * 5, dx, dy, dz, en.m_20149_(), 29);
			// Every 3 ticks, 5 bullets along the look direction with a rotating angular spread.
			if (en.f_19797_ % 3 == 0) {
				for (int i = 0; i < 5; i++) {
					// Each of the 5 bullets is offset by i * 2.399 radians, and the whole pattern
					// turns by 0.7 radians per tick, so successive volleys do not repeat.
					double t = ((en.f_19797_ * 0.7) + i * 2.399) % (Math.PI * 2);
					double spread = 0.30;
					double nx = dx + Math.cos(t) * spread;
					double ny = dy + Math.sin(t * 1.3) * spread;
					double nz = dz + Math.sin(t) * spread * 0.5;
					double nl = Math.sqrt(nx * nx + ny * ny + nz * nz);
					// If the perturbed direction cancels to zero, the plain look direction is used
					// so normalising never divides by zero.
					if (nl < 1.0e-4) { nx = dx; ny = dy; nz = dz; nl = 1; }
					nx /= nl; ny /= nl; nz /= nl;
					PikaVisualEntity.spawnBullet(level, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
							35, 0.90F, 0.28F, 2.2F, en.f_19797_ * 11 + i * 7, nx, ny, nz, en.m_20149_(), 29);
				}
			}
			// Flash a few blocks behind the caster, facing backwards.
			if (en.f_19797_ % 6 == 0) {
				double bw = en.m_20205_();
				double yawR = Math.toRadians(en.m_146908_() + 90.0F);
				double pitchR = Math.toRadians(en.m_146909_());
				// Mirrors fingerPos with a factor of -1, giving a point 5 + width blocks behind
				// the caster at 0.75 height, tilted by pitch.
				double bx = en.m_20185_() + Math.cos(yawR) * Math.cos(pitchR) * (5 + bw) * -1;
				double by = en.m_20186_() + en.m_20206_() * 0.75 + Math.sin(pitchR) * -1 * (5 + bw) * -1;
				double bz = en.m_20189_() + Math.sin(yawR) * Math.cos(pitchR) * (5 + bw) * -1;
				PikaVisualEntity.spawnWithHolder(level, bx, by, bz, 10, 3.0F, 0.24F, 2,
						en.f_19797_ * 3, -dx, -dy, -dz, en.m_20149_(), 29);
			}
			// During the spray this phase has no beam, so any tracked beam is discarded on every
			// tick.
			PikaVisualEntity.discardGlued(level, en, KEY_BEAM);
		} else if (nbt.cnt1 >= 50.0 && nbt.cnt1 <= 51.0) {
			PikaVisualEntity.discardGlued(level, en, KEY_BEAM);
			// Burst at the stored position, or at the caster if none is stored.
			if (hasStoredPos(nbt)) {
				PikaVisualEntity.spawnWithHolder(level, nbt.xPos, nbt.yPos + 1.0, nbt.zPos,
						14, 5.0F, 0.28F, 2, en.f_19797_, 0, 1, 0, en.m_20149_(), 29);
			} else {
				PikaVisualEntity.spawnWithHolder(level, en.m_20185_(), en.m_20186_() + 1.0, en.m_20189_(),
						14, 5.0F, 0.28F, 2, en.f_19797_, 0, 1, 0, en.m_20149_(), 29);
			}
		} else {
			if (en.f_19797_ % 8 == 0) PikaVisualEntity.discardGlued(level, en, KEY_BEAM);
		}
	}

	// 27 : staged by cnt10. 1..20: beam from the caster toward the stored target plus a marker on it;
	// 21..30: burst at the target.
	private static void driveSpeedIsPower(ServerLevel level, LivingEntity en, Nbt nbt) {
		double c10 = nbt.cnt10;
		boolean hasTarget = c10 >= 1.0 && hasStoredPos(nbt);
		Vec3 target = hasTarget ? new Vec3(nbt.xPos, nbt.yPos, nbt.zPos) : en.m_20182_();
		if (c10 < 1.0) {
			if (en.f_19797_ % 12 == 0) PikaVisualEntity.discardGlued(level, en, KEY_BEAM);
			return;
		}
		if (c10 <= 20.0) {
			// Beam only while a stored target is at a sensible distance.
			Vec3 cur = new Vec3(en.m_20185_(), en.m_20186_() + en.m_20206_() * 0.5, en.m_20189_());
			double dist = cur.m_82554_(target);
			// The lower bound of 1.5 keeps the per-axis division away from near-zero distances.
			// Without a stored target, target is the caster's own position, so no beam is drawn.
			if (hasTarget && dist > 1.5 && dist < 60.0) {
				double px = (target.f_82479_ - cur.f_82479_) / dist,
						py = (target.f_82480_ + 1.0 - cur.f_82480_) / dist,
						pz = (target.f_82481_ - cur.f_82481_) / dist;
				PikaVisualEntity.refreshBeam(level, en, KEY_BEAM, cur.f_82479_, cur.f_82480_, cur.f_82481_,
						px, py, pz, dist, 0.36F, 27);
			} else if (en.f_19797_ % 10 == 0) {
				PikaVisualEntity.discardGlued(level, en, KEY_BEAM);
			}
			if (en.f_19797_ % 3 == 0)
				PikaVisualEntity.spawnWithHolder(level, target.f_82479_, target.f_82480_ + 1, target.f_82481_,
						10, 2.6F, 0.24F, 2, en.f_19797_, 0, 1, 0, en.m_20149_(), 27);
		} else if (c10 <= 30.0) {
			PikaVisualEntity.discardGlued(level, en, KEY_BEAM);
			if (en.f_19797_ % 2 == 0) {
				PikaVisualEntity.spawnWithHolder(level, target.f_82479_, target.f_82480_ + 1, target.f_82481_,
						16, 7.0F, 0.32F, 2, en.f_19797_, 0, 1, 0, en.m_20149_(), 27);
				PikaVisualEntity.spawnWithHolder(level, target.f_82479_, target.f_82480_ + 0.20, target.f_82481_,
						16, 9.0F, 0.30F, 3, en.f_19797_ * 7, 0, 1, 0, en.m_20149_(), 27);
			}
		} else {
			if (en.f_19797_ % 8 == 0) PikaVisualEntity.discardGlued(level, en, KEY_BEAM);
		}
	}

	// 28 : dash. cnt2 < 2: glow at the body. Afterwards a beam toward the stored destination (once cnt3 >= 1) or a
	// trail behind the caster, plus body glow.
	private static void driveDash(ServerLevel level, LivingEntity en, Nbt nbt) {
		Vec3 look = en.m_20154_();
		double ll = look.m_82553_();
		double dx = ll < 1.0e-4 ? 0 : look.f_82479_ / ll, dy = ll < 1.0e-4 ? 0 : look.f_82480_ / ll,
				dz = ll < 1.0e-4 ? 1 : look.f_82481_ / ll;
		if (nbt.cnt2 < 2.0) {
			if (en.f_19797_ % 2 == 0) {
				PikaVisualEntity.spawnWithHolder(level, en.m_20185_(), en.m_20186_() + en.m_20206_() * 0.5, en.m_20189_(),
						8, 1.8F, 0.22F, 2, en.f_19797_, dx, dy, dz, en.m_20149_(), 28);
			}
			if (en.f_19797_ % 10 == 0) PikaVisualEntity.discardGlued(level, en, KEY_BEAM);
		} else {
			Vec3 cur = new Vec3(en.m_20185_(), en.m_20186_() + en.m_20206_() * 0.5, en.m_20189_());
			boolean hasDest = nbt.cnt3 >= 1.0 && hasStoredPos(nbt);
			if (hasDest) {
				Vec3 dest = new Vec3(nbt.xPos, nbt.yPos + en.m_20206_() * 0.5, nbt.zPos);
				double dist = cur.m_82554_(dest);
				// Too close (0.8 or less) or too far (40 or more) drops the beam instead. Within
				// range, the drawn length is capped at 18 blocks.
				if (dist > 0.8 && dist < 40.0) {
					double px = (dest.f_82479_ - cur.f_82479_) / dist, py = (dest.f_82480_ - cur.f_82480_) / dist,
							pz = (dest.f_82481_ - cur.f_82481_) / dist;
					PikaVisualEntity.refreshBeam(level, en, KEY_BEAM, cur.f_82479_, cur.f_82480_, cur.f_82481_,
							px, py, pz, Math.min(dist, 18.0), 0.34F, 28);
				} else if (en.f_19797_ % 8 == 0) {
					PikaVisualEntity.discardGlued(level, en, KEY_BEAM);
				}
			} else {
				// No destination yet: trail effect behind the caster.
				Vec3 back = en.m_20182_().m_82546_(look.m_82490_(1.2));
				if (en.f_19797_ % 2 == 0)
					PikaVisualEntity.spawnWithHolder(level, back.f_82479_, back.f_82480_ + 0.9, back.f_82481_,
							8, 2.0F, 0.20F, 2, en.f_19797_, -dx, -dy, -dz, en.m_20149_(), 28);
				if (en.f_19797_ % 8 == 0) PikaVisualEntity.discardGlued(level, en, KEY_BEAM);
			}
			if (en.f_19797_ % 2 == 0) {
				// Glow at the caster's body and feet.
				PikaVisualEntity.spawnWithHolder(level, en.m_20185_(), en.m_20186_() + 0.9, en.m_20189_(),
						10, 2.6F, 0.22F, 2, en.f_19797_, dx, dy, dz, en.m_20149_(), 28);
				PikaVisualEntity.spawnWithHolder(level, en.m_20185_(), en.m_20186_() + 0.14, en.m_20189_(),
						10, 4.6F, 0.26F, 3, en.f_19797_ * 13, 0, 1, 0, en.m_20149_(), 28);
			}
		}
	}

	@SubscribeEvent
	public static void onEntityJoin(EntityJoinLevelEvent event) {
		if (event.getLevel().m_5776_())
			return;
		if (!(event.getLevel() instanceof ServerLevel))
			return;
		Entity joined = event.getEntity();
		try {
			// The marker is stored in persistent data, so an entity already handled is skipped
			// when it joins a level again.
			if (joined.getPersistentData().m_128471_("mpv_pika_handled"))
				return;
		} catch (Exception ignored) {
		}

		// Projectiles of a Pika user are hidden so the visuals above replace them: yellow haki impact waves in
		// mode 2 get the "clear" texture, lasers are made invisible. Handled entities are marked in persistent data.
		try {
			String cls = joined.getClass().getName();
			if (cls.contains("EntityImpactWave")) {
				String tex = "";
				int mode = -1;
				try { tex = (String) joined.getClass().getMethod("getTexture").invoke(joined); } catch (Exception ignored) {}
				mode = readImpactModeReflect(joined);
				// Only yellow-haki waves in mode 2 are hidden. A missing getTexture leaves tex
				// empty, and an unreadable mode gives -1, so either case leaves the wave
				// untouched.
				if ("haki_yellow".equals(tex) && mode == 2) {
					if (isPikaOwned(joined)) {
						try { joined.getClass().getMethod("setTexture", String.class).invoke(joined, "clear"); } catch (Exception ignored) {}
						try { joined.getPersistentData().m_128379_("mpv_pika_handled", true); } catch (Exception ignored) {}
					}
				}
			} else if (joined instanceof ProjectileLaserEntity) {
				if (isPikaOwned(joined)) {
					// The laser is made invisible rather than removed, so it still exists as an
					// entity.
					try { joined.m_6842_(true); joined.getPersistentData().m_128379_("mpv_pika_handled", true); } catch (Exception ignored) {}
				}
			}
		} catch (Exception ignored) {
		}
	}

	private static boolean isImpactWave(Entity e) {
		try {
			return e.getClass().getName().contains("EntityImpactWave");
		} catch (Exception ex) {
			return false;
		}
	}

	private static boolean isProjectileLaser(Entity e) {
		try {
			return e instanceof ProjectileLaserEntity;
		} catch (Exception ex) {
			return false;
		}
	}

	private static int readImpactMode(Entity e) {
		return readImpactModeReflect(e);
	}

	private static int readImpactModeReflect(Entity e) {
		try {
			// DATA_mode must be a public static field holding an EntityDataAccessor, and the
			// synced value must be an Integer. Any other case yields -1.
			Field f = e.getClass().getField("DATA_mode");
			Object accessor = f.get(null);
			if (!(accessor instanceof EntityDataAccessor<?> acc))
				return -1;
			Object v = e.m_20088_().m_135370_(acc);
			if (!(v instanceof Integer i))
				return -1;
			return i;
		} catch (Exception ex) {
			return -1;
		}
	}

	private static boolean isPikaOwned(Entity vanilla) {
		try {
			String ownerUuid = "";
			try { ownerUuid = vanilla.getPersistentData().m_128461_("OWNER_UUID"); } catch (Exception ignored) {}
			Entity owner = null;
			// An arrow's own owner is tried first. The OWNER_UUID tag is used only when that gives
			// nothing.
			try { if (vanilla instanceof AbstractArrow arrow) owner = arrow.m_19749_(); } catch (Exception ignored) {}
			if (owner == null && ownerUuid != null && !ownerUuid.isEmpty()) {
				try {
					if (vanilla.m_9236_() instanceof ServerLevel sl) {
						// A malformed UUID string throws and is swallowed. The nearby scan below
						// then compares the raw string against each entity's UUID string.
						try { owner = sl.m_8791_(UUID.fromString(ownerUuid)); } catch (Exception ignored) {}
						if (owner == null) {
							// Fallback: search living entities within 60 blocks for the owner UUID.
							Vec3 p = vanilla.m_20182_();
							// The scan covers a 120-block cube centred on the projectile and finds
							// only living entities.
							List<LivingEntity> list = sl.m_45976_(LivingEntity.class,
									new AABB(p.f_82479_ - 60, p.f_82480_ - 60, p.f_82481_ - 60, p.f_82479_ + 60, p.f_82480_ + 60, p.f_82481_ + 60));
							for (LivingEntity le : list) {
								try { if (le.m_20149_().equals(ownerUuid)) { owner = le; break; } } catch (Exception ignored) {}
							}
						}
					}
				} catch (Exception ignored) {}
			}
			// Owners that are not living entities, or that cannot be found at all, never count.
			if (!(owner instanceof LivingEntity le)) return false;
			int skill = -1;
			try { skill = (int)(Math.abs(le.getPersistentData().m_128459_("skill") % 50.0)); } catch (Exception ignored) {}
			boolean pikaSkill = (skill == 21 || skill == 22 || skill == 29);
			// For skills 21, 22 and 29 a Pika user owns the projectile whatever its class.
			// Otherwise only the class checks below decide.
			if (pikaSkill && isPikaUser(le)) return true; // skills 21, 22 and 29 of a Pika user always count
			if (!isPikaUser(le)) return false;
			// Otherwise lasers count, and impact waves only with the yellow haki texture in mode 2.
			String name = vanilla.getClass().getName();
			if (name.contains("ProjectileLaser")) return true;
			if (name.contains("EntityImpactWave")) {
				try {
					String tex2 = (String) vanilla.getClass().getMethod("getTexture").invoke(vanilla);
					if (!"haki_yellow".equals(tex2)) return false;
					return readImpactModeReflect(vanilla) == 2;
				} catch (Exception ex2) {
					return false;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
		// Players are dropped from the snapshot map on logout. Other entities leave it only
		// through the idle or not-live paths in countersMoving.
		try { SNAPS.remove(e.getEntity().m_20148_()); } catch (Exception ignored) {}
	}

	private static final class Nbt {
		double skill, cnt1, cnt2, cnt3, cnt4, cnt5, cnt6, cnt7, cnt9, cnt10;
		double xPos, yPos, zPos, xPower, yPower, zPower;

		static Nbt read(LivingEntity en) {
			Nbt n = new Nbt();
			CompoundTag tag = en.getPersistentData();
			n.skill = tag.m_128459_("skill");
			n.cnt1 = tag.m_128459_("cnt1");
			n.cnt2 = tag.m_128459_("cnt2");
			n.cnt3 = tag.m_128459_("cnt3");
			n.cnt4 = tag.m_128459_("cnt4");
			n.cnt5 = tag.m_128459_("cnt5");
			n.cnt6 = tag.m_128459_("cnt6");
			n.cnt7 = tag.m_128459_("cnt7");
			n.cnt9 = tag.m_128459_("cnt9");
			n.cnt10 = tag.m_128459_("cnt10");
			n.xPos = tag.m_128459_("x_pos");
			n.yPos = tag.m_128459_("y_pos");
			n.zPos = tag.m_128459_("z_pos");
			n.xPower = tag.m_128459_("x_power");
			n.yPower = tag.m_128459_("y_power");
			n.zPower = tag.m_128459_("z_power");
			return n;
		}
	}

	// True while the SKILL mob effect is active, or while the skill counters changed within the last IDLE_CUTOFF
	// ticks.
	private static final long IDLE_CUTOFF = 24L;
	private static boolean countersMoving(LivingEntity en, Nbt n) {
		// No counters set and no SKILL effect: nothing is running.
		boolean live = n.skill != 0 || n.cnt1 != 0 || n.cnt10 != 0 || n.cnt2 != 0;
		if (!live) {
			try {
				if (en.m_21023_(MinepieceModMobEffects.SKILL.get()))
					live = true;
			} catch (Exception ignored) {
			}
		}
		if (!live) {
			// The snapshot is cleared as soon as nothing is live. When the skill starts again, the
			// first tick takes the first-sighting branch below.
			SNAPS.remove(en.m_20148_());
			return false;
		}
		// An active SKILL effect always counts, whatever the counters do.
		try {
			// While the SKILL effect is present, lastMove keeps being set to the current tick.
			// Once the effect ends, the caster therefore gets the full IDLE_CUTOFF grace before
			// going idle.
			if (en.m_21023_(MinepieceModMobEffects.SKILL.get())) {
				CounterSnap keep = SNAPS.get(en.m_20148_());
				if (keep == null) {
					keep = new CounterSnap();
					copy(keep, n);
					SNAPS.put(en.m_20148_(), keep);
				}
				keep.lastMove = en.f_19797_;
				return true;
			}
		} catch (Exception ignored) {}
		// Without the effect: compare against the last snapshot of the counters.
		long now = en.f_19797_;
		CounterSnap s = SNAPS.get(en.m_20148_());
		// The first tick seen for an entity always counts as active, even if its counters never
		// change afterwards.
		if (s == null) {
			s = new CounterSnap();
			copy(s, n);
			s.lastMove = now;
			SNAPS.put(en.m_20148_(), s);
			return true;
		}
		// x_power, y_power and z_power are not compared. A change to the stored direction alone
		// does not count as movement.
		boolean move = s.skill != n.skill || s.cnt1 != n.cnt1 || s.cnt2 != n.cnt2 || s.cnt3 != n.cnt3
				|| s.cnt4 != n.cnt4 || s.cnt5 != n.cnt5 || s.cnt6 != n.cnt6 || s.cnt7 != n.cnt7
				|| s.cnt9 != n.cnt9 || s.cnt10 != n.cnt10 || s.xPos != n.xPos || s.yPos != n.yPos || s.zPos != n.zPos;
		if (move) {
			// The snapshot is updated in place on every change, so movement is measured against
			// the previous changed state, not the first one.
			copy(s, n);
			s.lastMove = now;
			return true;
		}
		// Counters that have not changed for more than 24 ticks make the skill count as finished.
		// On ticks divisible by 100 the snapshots of entities no longer loaded are dropped; an
		// idle caster keeps its own, so it keeps reporting inactive.
		boolean fresh = now - s.lastMove <= IDLE_CUTOFF;
		if (!fresh && (now % 100L) == 0L && en.m_9236_() instanceof ServerLevel sl)
			SNAPS.keySet().removeIf(id -> !RumbleVisuals.loadedAnywhere(sl, id));
		return fresh;
	}

	private static void copy(CounterSnap s, Nbt n) {
		s.skill = n.skill;
		s.cnt1 = n.cnt1;
		s.cnt2 = n.cnt2;
		s.cnt3 = n.cnt3;
		s.cnt4 = n.cnt4;
		s.cnt5 = n.cnt5;
		s.cnt6 = n.cnt6;
		s.cnt7 = n.cnt7;
		s.cnt9 = n.cnt9;
		s.cnt10 = n.cnt10;
		s.xPos = n.xPos;
		s.yPos = n.yPos;
		s.zPos = n.zPos;
	}

	/**
	 * The origin counts as no position, so a stored position of exactly 0,0,0 is treated as
	 * absent.
	 */
	private static boolean hasStoredPos(Nbt n) { return n.xPos != 0.0 || n.yPos != 0.0 || n.zPos != 0.0; }

	private static final class RayHit { double dist; boolean entity; }

	// Casts from `start` along dx/dy/dz up to `maxLen`. A block hit gives its distance minus 0.5 (at least
	// `minDist`); a living entity whose slightly inflated box the ray crosses earlier cuts it shorter.
	private static RayHit rayHit(ServerLevel level, LivingEntity caster, Vec3 start, double dx, double dy, double dz,
								 double maxLen, double minDist) {
		RayHit r = new RayHit();
		Vec3 end = start.m_82520_(dx * maxLen, dy * maxLen, dz * maxLen);
		double best;
		try {
			BlockHitResult blockHit = level.m_45547_(new ClipContext(
					start, end, ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE, caster));
			// A block hit is pulled back 0.5 so the beam ends short of the surface, but never
			// below minDist. With minDist 3, a wall 2 blocks away still gives a 3-block beam.
			best = blockHit.m_6662_() == HitResult.Type.MISS ? maxLen
					: Math.max(minDist, start.m_82554_(blockHit.m_82450_()) - 0.5);
		} catch (Exception ex) {
			best = maxLen;
		}
		// Living entities near the ray, excluding the caster.
		boolean eHit = false;
		try {
			// The 2-block inflation only widens the broad search. Whether an entity is actually
			// hit is decided by its own box inflated by 0.35.
			AABB box = new AABB(start, end).m_82400_(2.0);
			List<LivingEntity> found = level.m_6443_(LivingEntity.class, box,
					en -> en != null && en != caster && en.m_6084_());
			for (LivingEntity le : found) {
				try {
					Optional<Vec3> opt = le.m_20191_().m_82400_(0.35).m_82371_(start, end);
					if (opt.isPresent()) {
						double ed = start.m_82554_(opt.get());
						if (ed < best) {
							// An entity hit shortens the beam only if it is closer than the block
							// result, and never below 1. This can be shorter than the block
							// minimum.
							best = Math.max(1.0, ed);
							eHit = true;
						}
					}
				} catch (Exception ignored) {
				}
			}
		} catch (Exception ignored) {
		}
		r.dist = best;
		r.entity = eHit;
		return r;
	}

	// Returns the Pika skill id (21-24, 27-30) only when the caster is a Pika user, otherwise -1.
	private static int pikaSkillId(LivingEntity en) {
		double sk;
		try {
			sk = en.getPersistentData().m_128459_("skill");
		} catch (Exception e) {
			return -1;
		}
		if (sk == 0.0)
			return -1;
		// Folds the stored value into 0..49 by absolute remainder, so 71 and 21 both give 21, and
		// -29 gives 29. Fractions are truncated, so 21.7 also counts as 21.
		int base = (int) Math.abs(sk % 50.0);
		if (base != 21 && base != 22 && base != 23 && base != 24
				&& base != 27 && base != 28 && base != 29 && base != 30)
			return -1;
		if (!isPikaUser(en))
			return -1;
		return base;
	}

	static boolean isPikaUser(LivingEntity en) {
		// The entity's devil fruit is the Pika Pika fruit.
		try {
			// Any failure in the fruit lookup is ignored, and the class-name check below still
			// runs.
			ItemStack f = ReturnCharactorDevilFrutiProcedure.execute(en);
			if (f != null && !f.m_41619_()) {
				try {
					if (f.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_PIKA_PIKA.get())
						return true;
				} catch (Exception ignored) {
				}
			}
		} catch (Exception ignored) {
		}
		// Kizaru / Borsalino entity classes count even without a fruit.
		try {
			String cls = en.getClass().getName();
			// This is a plain substring test on the class name, so any class whose name contains
			// either word qualifies.
			if (cls.contains("Kizaru") || cls.contains("Borsalino"))
				return true;
		} catch (Exception ignored) {
		}
		return false;
	}

	/**
	 * Returns a point 0.6 + width from the body centre, at yaw + 90 degrees. Positive pitch moves
	 * it down. With pitch 0 the point stays at heightFrac of the body height.
	 */
	private static Vec3 fingerPos(LivingEntity e, double pitchDeg, double heightFrac) {
		try {
			double width = e.m_20205_();
			double yaw90 = Math.toRadians(e.m_146908_() + 90.0F);
			double pitch = Math.toRadians(pitchDeg);
			return new Vec3(
					e.m_20185_() + Math.cos(yaw90) * Math.cos(pitch) * (0.6 + width),
					e.m_20186_() + e.m_20206_() * heightFrac + Math.sin(pitch) * -1 * (0.6 + width),
					e.m_20189_() + Math.sin(yaw90) * Math.cos(pitch) * (0.6 + width));
		} catch (Exception ex) {
			// If anything fails, the point falls back to 1.4 above the entity's feet.
			return e.m_20182_().m_82520_(0, 1.4, 0);
		}
	}

	private static Vec3 footAnchor(LivingEntity en) {
		// Just above the feet, pushed slightly forward along the look vector.
		try {
			Vec3 base = en.m_20182_().m_82520_(0, 0.14, 0);
			Vec3 look = en.m_20154_();
			// 0.45 blocks along the look vector, so looking down also lowers the anchor.
			return base.m_82549_(look.m_82490_(0.45));
		} catch (Exception e) {
			return en.m_20182_();
		}
	}
}
