/*
 * Drives server-side visual effects for a set of skills by watching each living entity's
 * persistent skill counters on every tick. onLivingTick filters entities, maps the stored skill
 * number to a supported id, reads the counters into an Nbt copy and asks countersMoving whether
 * they are still changing. SNAPS holds the last seen values and tick per entity UUID for that
 * check. Active entities go to one drive method per id, which picks a charge, release or cleanup
 * phase from cnt1 or cnt2 and spawns or refreshes ConquerorVisualEntity instances at tick-count
 * cadences. Idle entities have their glued visuals discarded, and logout drops the player's
 * snapshot.
 */
package net.mcreator.minepiecevisuals.events;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiecevisuals.entity.ConquerorVisualEntity;
import net.mcreator.minepiecevisuals.util.MpvRules;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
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

@Mod.EventBusSubscriber(modid = "umpremake")
public class ConquerorVisuals {
	/**
	 * Keys naming the glued visuals an entity can own; the same key links a refreshCustom call to
	 * the later discardGlued that clears it.
	 */
	private static final String KEY_SLASH = "mpv_conq_slash_uuid";
	private static final String KEY_RUSH = "mpv_conq_rush_uuid";
	private static final String KEY_AURA = "mpv_conq_aura_uuid";
	private static final String KEY_BEAM = "mpv_conq_beam_uuid";
	private static final String KEY_ANIME = "mpv_conq_anime_uuid";
	/**
	 * Number of ticks an unchanged snapshot still counts as active: with t at 100, counters still
	 * equal at tick 124 keep the entity active, and at tick 125 they do not.
	 */
	private static final long IDLE_CUTOFF = 24L;

	/**
	 * Last seen counter and position values for one entity, plus t, the f_19797_ value when they
	 * last changed or were confirmed; countersMoving compares them field by field.
	 */
	private static final class Snap {
		double skill;
		double cnt1;
		double cnt2;
		double cnt3;
		double cnt4;
		double cnt5;
		double cnt6;
		double cnt7;
		double cnt10;
		double xPos;
		double yPos;
		double zPos;
		long t;
	}

	/**
	 * Concurrent map keyed by entity UUID. Entries are removed on logout, when counters go dead,
	 * or once the entity is no longer loaded (swept on a stale 100-tick boundary).
	 */
	private static final Map<UUID, Snap> SNAPS = new ConcurrentHashMap<>();

	@SubscribeEvent
	public static void onLivingTick(LivingEvent.LivingTickEvent event) {
		LivingEntity e = event.getEntity();
		if (e.m_9236_().m_5776_())
			return;
		// The pattern binding gives the drive methods a ServerLevel to spawn into; other level
		// types stop here.
		if (!(e.m_9236_() instanceof ServerLevel level))
			return;
		if (e.m_213877_() || !e.m_6084_())
			return;
		if (!MpvRules.conquerorTargetOk(e))
			return;
		int ps;
		// A failure reading the skill, the counters or the activity state ends this tick for the
		// entity, while a palette failure only falls back to tint 0.
		try {
			ps = styleSkillId(e);
		} catch (Exception ex) {
			return;
		}
		// Negative means no skill, or a skill id that has no visuals here.
		if (ps < 0)
			return;
		int tint;
		try {
			tint = MpvRules.conquerorPalette(level, e);
		} catch (Exception ex) {
			tint = 0;
		}
		Nbt nbt;
		try {
			nbt = Nbt.read(e);
		} catch (Exception ex) {
			return;
		}
		boolean active;
		try {
			active = countersMoving(e, nbt);
		} catch (Exception ex) {
			return;
		}
		// Cleanup runs only when f_19797_ is a multiple of 10, so all five glued visuals are
		// discarded within 9 ticks after the counters stop.
		if (!active) {
			if (e.f_19797_ % 10 == 0) {
				ConquerorVisualEntity.discardGlued(level, e, KEY_SLASH);
				ConquerorVisualEntity.discardGlued(level, e, KEY_RUSH);
				ConquerorVisualEntity.discardGlued(level, e, KEY_AURA);
				ConquerorVisualEntity.discardGlued(level, e, KEY_BEAM);
				ConquerorVisualEntity.discardGlued(level, e, KEY_ANIME);
			}
			return;
		}
		// Ids 1656 and 1657 share the handlers of 256 and 257, and ids without a case do nothing.
		// Exceptions from a handler are swallowed here, so they do not reach the event bus.
		try {
			switch (ps) {
				case 255: {
					driveHaoshoku(level, e, nbt, tint);
					break;
				}
				case 256:
				case 1656: {
					driveSlash(level, e, nbt, tint);
					break;
				}
				case 257:
				case 1657: {
					driveAssault(level, e, nbt, tint);
					break;
				}
				case 259: {
					driveGriffon(level, e, nbt, tint);
					break;
				}
				case 260: {
					driveKamusari(level, e, nbt, tint);
					break;
				}
				case 269: {
					driveLightning(level, e, nbt, tint);
					break;
				}
				case 1660: {
					driveConquer(level, e, nbt, tint);
					break;
				}
				case 1665: {
					driveKamusariRoger(level, e, nbt, tint);
					break;
				}
				default:
					break;
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Falls back to the non-anime visuals when MpvRules throws.
	 */
	private static boolean isAnime() {
		try {
			return MpvRules.animeStyleOn();
		} catch (Exception ignored) {
			return false;
		}
	}

	/**
	 * Refreshes the single KEY_ANIME visual just above the entity's feet, pointing up. The width
	 * and radius multipliers stay at 1 if MpvRules fails, and the radius is floored at 4: radius 3
	 * with multiplier 1 gives 4, and radius 9 with multiplier 1.5 gives 13.5.
	 */
	private static void animeBurst(ServerLevel level, LivingEntity e, float radius, int tint) {
		float wMul = 1.0F;
		float rMul = 1.0F;
		try {
			wMul = MpvRules.animeWidth();
			rMul = MpvRules.animeRadius();
		} catch (Exception ignored) {
		}
		ConquerorVisualEntity.refreshCustom(level, e, KEY_ANIME, e.m_20185_(), e.m_20186_() + 0.2D, e.m_20189_(), 0.0D, 1.0D, 0.0D, Math.max(4.0F, radius * rMul), wMul, 10, tint);
	}

	/**
	 * In anime mode the tall aura is replaced by a burst on every 6th tick. Otherwise the KEY_AURA
	 * visual is refreshed on each call, with its size scaled by grow in 0..1: grow 0.5 gives
	 * radius 3.5 and height 14.
	 */
	private static void glueAura(ServerLevel level, LivingEntity e, float grow, int tint) {
		if (isAnime()) {
			if (e.f_19797_ % 6 == 0)
				animeBurst(level, e, 5.0F + grow * 3.0F, tint);
			return;
		}
		float rad = 2.6F + grow * 1.8F;
		float h = 11.0F + grow * 6.0F;
		ConquerorVisualEntity.refreshCustom(level, e, KEY_AURA, e.m_20185_(), e.m_20186_(), e.m_20189_(), 0.0D, 1.0D, 0.0D, rad, h, 9, tint);
	}

	/**
	 * Throttled to every 8th tick, so a released skill's aura can remain for up to 7 ticks.
	 */
	private static void killAura(ServerLevel level, LivingEntity e) {
		if (e.f_19797_ % 8 == 0)
			ConquerorVisualEntity.discardGlued(level, e, KEY_AURA);
	}

	/**
	 * Spawns a short visual at the hand, aimed along look. Its size grows by 0.1 per power point,
	 * so power 5 gives 1.5. The argument built from f_19797_ changes every tick, as in the other
	 * spawn helpers.
	 */
	private static void coatHand(ServerLevel level, LivingEntity e, Vec3 hand, Vec3 look, float power, int tint) {
		ConquerorVisualEntity.spawnWithHolder(level, hand.f_82479_, hand.f_82480_, hand.f_82481_, 10, 1.0F + power * 0.1F, 0.24F, 5, e.f_19797_ * 3, look.f_82479_, look.f_82480_, look.f_82481_, e.m_20149_(), tint);
	}

	/**
	 * Ring just above the feet with its axis straight up; callers shrink the radius as the charge
	 * grows.
	 */
	private static void compressRing(ServerLevel level, LivingEntity e, float radius, int tint) {
		ConquerorVisualEntity.spawnWithHolder(level, e.m_20185_(), e.m_20186_() + 0.15D, e.m_20189_(), 10, radius, 0.24F, 2, e.f_19797_ * 7, 0.0D, 1.0D, 0.0D, e.m_20149_(), tint);
	}

	/**
	 * Takes a random horizontal angle with an upward tilt between 0.4 and 1.1, so each fork points
	 * a different way; the angle is also folded into the tick-derived argument.
	 */
	private static void bodyFork(ServerLevel level, LivingEntity e, Vec3 body, float len, float w, int tint) {
		double ang = Math.random() * Math.PI * 2.0D;
		Vec3 dir = new Vec3(Math.cos(ang), 0.4D + Math.random() * 0.7D, Math.sin(ang));
		ConquerorVisualEntity.spawnWithHolder(level, body.f_82479_, body.f_82480_, body.f_82481_, 8, len, w, 6, e.f_19797_ * 11 + (int) (ang * 10.0D), dir.f_82479_, dir.f_82480_, dir.f_82481_,
				e.m_20149_(), tint);
	}

	/**
	 * Release blast. Anime mode reduces it to a burst on every 4th tick at 0.9 of the dome radius.
	 * Otherwise the dome spawns on even ticks, three wide rings on every 4th tick and two random
	 * forks on every 3rd; tick 12 fires all of these at once.
	 */
	private static void detonate(ServerLevel level, LivingEntity e, Vec3 body, float domeR, float shockR, int tint) {
		if (isAnime()) {
			if (e.f_19797_ % 4 == 0)
				animeBurst(level, e, domeR * 0.9F, tint);
			return;
		}
		String id = e.m_20149_();
		if (e.f_19797_ % 2 == 0)
			ConquerorVisualEntity.spawnWithHolder(level, body.f_82479_, body.f_82480_ - 0.4D, body.f_82481_, 18, domeR, 0.4F, 1, e.f_19797_, 0.0D, 1.0D, 0.0D, id, tint);
		if (e.f_19797_ % 4 == 0) {
			ConquerorVisualEntity.spawnWithHolder(level, e.m_20185_(), e.m_20186_() + 0.1D, e.m_20189_(), 18, shockR, 0.35F, 7, e.f_19797_ * 3, 0.0D, 1.0D, 0.0D, id, tint);
			ConquerorVisualEntity.spawnWithHolder(level, body.f_82479_, body.f_82480_ + 2.0D, body.f_82481_, 18, 34.0F, 1.4F, 8, e.f_19797_ * 11, 0.0D, 1.0D, 0.0D, id, tint);
			ConquerorVisualEntity.spawnWithHolder(level, e.m_20185_(), e.m_20186_() + 0.15D, e.m_20189_(), 14, shockR * 0.9F, 0.3F, 2, e.f_19797_ * 7, 0.0D, 1.0D, 0.0D, id, tint);
		}
		if (e.f_19797_ % 3 == 0)
			for (int i = 0; i < 2; i++) {
				double ang = Math.random() * Math.PI * 2.0D;
				// The y component ranges from -0.3 to 0.6, so these forks can aim slightly
				// downward.
				Vec3 dir = new Vec3(Math.cos(ang), -0.3D + Math.random() * 0.9D, Math.sin(ang));
				ConquerorVisualEntity.spawnWithHolder(level, body.f_82479_, body.f_82480_ + 1.0D, body.f_82481_, 10, domeR * 0.7F, 0.13F, 6, e.f_19797_ * 13 + i * 5, dir.f_82479_, dir.f_82480_,
						dir.f_82481_, id, tint);
			}
	}

	/**
	 * Phases by cnt1. Below 6 is the charge, with hand coating, a growing aura and a shrinking
	 * ring. From 6 on, the aura is removed, the small ring shows up to cnt1 9 and the large shock
	 * up to cnt1 12, after which nothing new spawns. Example: cnt1 3 gives grow 0.5 and a ring
	 * radius of 3.5.
	 */
	private static void driveSlash(ServerLevel level, LivingEntity e, Nbt n, int tint) {
		Vec3 look = e.m_20154_().m_82541_();
		Vec3 hand = fingerPos(e, e.m_146909_(), 0.75D);
		Vec3 body = new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5D, e.m_20189_());
		if (n.cnt1 < 6.0D) {
			// cnt6 is clamped to 0..5 before it scales the hand coating.
			float power = (float) Math.max(0.0D, Math.min(5.0D, n.cnt6));
			float grow = (float) Math.min(1.0D, n.cnt1 / 6.0D);
			coatHand(level, e, hand, look, power, tint);
			glueAura(level, e, grow, tint);
			if (e.f_19797_ % 3 == 0) {
				compressRing(level, e, 4.5F - grow * 2.0F, tint);
				ConquerorVisualEntity.spawnWithHolder(level, hand.f_82479_, hand.f_82480_, hand.f_82481_, 10, 3.4F, 0.22F, 2, e.f_19797_ * 7, look.f_82479_, look.f_82480_, look.f_82481_, e.m_20149_(), tint);
			}
			if (e.f_19797_ % 2 == 0)
				bodyFork(level, e, body, 3.0F, 0.14F, tint);
			if (e.f_19797_ % 8 == 0)
				ConquerorVisualEntity.discardGlued(level, e, KEY_SLASH);
		} else {
			killAura(level, e);
			if (n.cnt1 <= 9.0D && e.f_19797_ % 2 == 0)
				ConquerorVisualEntity.spawnWithHolder(level, e.m_20185_(), e.m_20186_() + 0.15D, e.m_20189_(), 10, 6.5F, 0.26F, 2, e.f_19797_ * 5, 0.0D, 1.0D, 0.0D, e.m_20149_(), tint);
			if (n.cnt1 <= 12.0D && e.f_19797_ % 4 == 0) {
				if (isAnime())
					animeBurst(level, e, 9.0F, tint);
				else
					ConquerorVisualEntity.spawnWithHolder(level, e.m_20185_(), e.m_20186_() + 0.1D, e.m_20189_(), 14, 14.0F, 0.3F, 7, e.f_19797_ * 3, 0.0D, 1.0D, 0.0D, e.m_20149_(), tint);
			}
		}
	}

	/**
	 * Phases by cnt2. Below 9 is the charge, where grow reaches 1 at 9; 9 through 20 is the rush;
	 * above 20 is cleanup only. During the rush the shock visuals need the m_20184_ vector to be
	 * longer than 0.4 and fire on every 4th tick. KEY_RUSH is cleared on every 8th tick in all
	 * phases.
	 */
	private static void driveAssault(ServerLevel level, LivingEntity e, Nbt n, int tint) {
		Vec3 look = e.m_20154_().m_82541_();
		Vec3 body = new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.55D, e.m_20189_());
		if (n.cnt2 < 9.0D) {
			Vec3 hand = fingerPos(e, e.m_146909_(), 0.75D);
			float power = (float) Math.max(0.0D, Math.min(5.0D, n.cnt6));
			float grow = (float) Math.min(1.0D, n.cnt2 / 9.0D);
			coatHand(level, e, hand, look, power, tint);
			glueAura(level, e, grow, tint);
			if (e.f_19797_ % 3 == 0)
				compressRing(level, e, 5.0F - grow * 2.2F, tint);
			if (e.f_19797_ % 3 == 0)
				bodyFork(level, e, body, 2.6F, 0.13F, tint);
			if (e.f_19797_ % 8 == 0)
				ConquerorVisualEntity.discardGlued(level, e, KEY_RUSH);
		} else if (n.cnt2 <= 20.0D) {
			killAura(level, e);
			Vec3 v = e.m_20184_();
			double vl = v.m_82553_();
			if (vl > 0.4D && e.f_19797_ % 4 == 0) {
				if (isAnime())
					animeBurst(level, e, 8.0F, tint);
				else
					ConquerorVisualEntity.spawnWithHolder(level, e.m_20185_(), e.m_20186_() + 0.1D, e.m_20189_(), 12, 12.0F, 0.28F, 7, e.f_19797_ * 3, 0.0D, 1.0D, 0.0D, e.m_20149_(), tint);
				ConquerorVisualEntity.spawnWithHolder(level, e.m_20185_(), e.m_20186_() + 0.15D, e.m_20189_(), 10, 6.0F, 0.26F, 2, e.f_19797_ * 5, 0.0D, 1.0D, 0.0D, e.m_20149_(), tint);
			}
			if (e.f_19797_ % 8 == 0)
				ConquerorVisualEntity.discardGlued(level, e, KEY_RUSH);
		} else {
			killAura(level, e);
			if (e.f_19797_ % 8 == 0)
				ConquerorVisualEntity.discardGlued(level, e, KEY_RUSH);
		}
	}

	/**
	 * Phases by cnt1. Below 18 is a charge over 18 steps, 18 through 24 detonates with dome 16 and
	 * shock 22, and above 24 is cleanup only. Power from cnt6 is clamped to 0..5 and adds 0.06 per
	 * point to the size of the body visual.
	 */
	private static void driveConquer(ServerLevel level, LivingEntity e, Nbt n, int tint) {
		Vec3 look = e.m_20154_().m_82541_();
		float power = (float) Math.max(0.0D, Math.min(5.0D, n.cnt6));
		Vec3 body = new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5D, e.m_20189_());
		if (n.cnt1 < 18.0D) {
			float grow = (float) Math.min(1.0D, n.cnt1 / 18.0D);
			ConquerorVisualEntity.spawnWithHolder(level, body.f_82479_, body.f_82480_, body.f_82481_, 10, 1.1F + grow * 0.5F + power * 0.06F, 0.24F, 5, e.f_19797_ * 3, look.f_82479_, look.f_82480_,
					look.f_82481_, e.m_20149_(), tint);
			glueAura(level, e, grow, tint);
			if (e.f_19797_ % 2 == 0)
				bodyFork(level, e, body, 3.0F + grow * 2.0F, 0.14F, tint);
			if (e.f_19797_ % 3 == 0) {
				// cnt1 9 gives grow 0.5 and a ring radius of 5.75. The downward bolt starts 10
				// above the entity at a random horizontal distance of 4 to 9.
				compressRing(level, e, 8.0F - grow * 4.5F, tint);
				double ang = Math.random() * Math.PI * 2.0D;
				double rr = 4.0D + Math.random() * 5.0D;
				Vec3 top = new Vec3(e.m_20185_() + Math.cos(ang) * rr, e.m_20186_() + 10.0D, e.m_20189_() + Math.sin(ang) * rr);
				ConquerorVisualEntity.spawnWithHolder(level, top.f_82479_, top.f_82480_, top.f_82481_, 12, 10.0F, 0.22F, 4, e.f_19797_ * 13, 0.0D, -1.0D, 0.0D, e.m_20149_(), tint);
			}
			if (e.f_19797_ % 8 == 0)
				ConquerorVisualEntity.discardGlued(level, e, KEY_SLASH);
		} else if (n.cnt1 <= 24.0D) {
			killAura(level, e);
			detonate(level, e, body, 16.0F, 22.0F, tint);
			// Two falling bolts on every 3rd tick, spread over an 18-block square around the body;
			// skipped in anime mode.
			if (e.f_19797_ % 3 == 0 && !isAnime())
				for (int i = 0; i < 2; i++) {
					double ox = body.f_82479_ + (Math.random() - 0.5D) * 18.0D;
					double oz = body.f_82481_ + (Math.random() - 0.5D) * 18.0D;
					ConquerorVisualEntity.spawnWithHolder(level, ox, body.f_82480_ + 15.0D, oz, 14, 16.0F, 0.26F, 4, e.f_19797_ * 13 + i * 7, 0.0D, -1.0D, 0.0D, e.m_20149_(), tint);
				}
		} else {
			killAura(level, e);
			if (e.f_19797_ % 8 == 0)
				ConquerorVisualEntity.discardGlued(level, e, KEY_SLASH);
		}
	}

	/**
	 * cnt1 below 13 is the charge, 13 through 20 the release and above 20 cleanup. The hand ring
	 * shrinks from 6 to 3 as grow goes from 0 to 1.
	 */
	private static void driveKamusariRoger(ServerLevel level, LivingEntity e, Nbt n, int tint) {
		Vec3 look = e.m_20154_().m_82541_();
		Vec3 hand = fingerPos(e, e.m_146909_(), 0.75D);
		Vec3 body = new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5D, e.m_20189_());
		if (n.cnt1 < 13.0D) {
			float power = (float) Math.max(0.0D, Math.min(5.0D, n.cnt6));
			float grow = (float) Math.min(1.0D, n.cnt1 / 13.0D);
			coatHand(level, e, hand, look, power, tint);
			glueAura(level, e, grow, tint);
			if (e.f_19797_ % 3 == 0)
				ConquerorVisualEntity.spawnWithHolder(level, hand.f_82479_, hand.f_82480_, hand.f_82481_, 10, 6.0F - grow * 3.0F, 0.24F, 2, e.f_19797_ * 5, look.f_82479_, look.f_82480_, look.f_82481_,
						e.m_20149_(), tint);
			if (e.f_19797_ % 2 == 0)
				bodyFork(level, e, body, 3.2F, 0.14F, tint);
			if (e.f_19797_ % 8 == 0)
				ConquerorVisualEntity.discardGlued(level, e, KEY_SLASH);
		} else if (n.cnt1 <= 20.0D) {
			killAura(level, e);
			if (e.f_19797_ % 2 == 0)
				ConquerorVisualEntity.spawnWithHolder(level, e.m_20185_(), e.m_20186_() + 0.15D, e.m_20189_(), 12, 9.0F, 0.28F, 2, e.f_19797_ * 5, 0.0D, 1.0D, 0.0D, e.m_20149_(), tint);
			if (e.f_19797_ % 4 == 0) {
				if (isAnime())
					animeBurst(level, e, 10.0F, tint);
				else
					ConquerorVisualEntity.spawnWithHolder(level, e.m_20185_(), e.m_20186_() + 0.1D, e.m_20189_(), 14, 18.0F, 0.3F, 7, e.f_19797_ * 3, 0.0D, 1.0D, 0.0D, e.m_20149_(), tint);
			}
		} else {
			killAura(level, e);
			if (e.f_19797_ % 8 == 0)
				ConquerorVisualEntity.discardGlued(level, e, KEY_SLASH);
		}
	}

	/**
	 * Driven by cnt2 rather than cnt1. Below 100 is one long active phase whose grow saturates at
	 * cnt2 40, so cnt2 20 gives 0.5; from 100 on, only the aura is removed. Anime mode returns
	 * before the non-anime visuals are drawn.
	 */
	private static void driveHaoshoku(ServerLevel level, LivingEntity e, Nbt n, int tint) {
		if (isAnime()) {
			if (n.cnt2 < 100.0D) {
				float grow = (float) Math.min(1.0D, n.cnt2 / 40.0D);
				if (e.f_19797_ % 4 == 0)
					animeBurst(level, e, 9.0F + grow * 5.0F, tint);
				if (e.f_19797_ % 6 == 0) {
					Vec3 body = new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.55D, e.m_20189_());
					bodyFork(level, e, body, 2.4F, 0.1F, tint);
				}
			} else
				killAura(level, e);
			return;
		}
		Vec3 body = new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5D, e.m_20189_());
		if (n.cnt2 < 100.0D) {
			float grow = (float) Math.min(1.0D, n.cnt2 / 40.0D);
			// The aura radius runs from 4 to 5.5 plus a sine wobble of 0.25 driven by f_19797_
			// times 0.2, so it pulses about every 31 ticks.
			ConquerorVisualEntity.refreshCustom(level, e, KEY_AURA, e.m_20185_(), e.m_20186_(), e.m_20189_(), 0.0D, 1.0D, 0.0D, 4.0F + grow * 1.5F + (float) Math.sin(e.f_19797_ * 0.2D) * 0.25F, 14.0F + grow * 4.0F,
					9, tint);
			if (e.f_19797_ % 3 == 0) {
				ConquerorVisualEntity.spawnWithHolder(level, body.f_82479_, body.f_82480_ - 0.4D, body.f_82481_, 12, 7.5F, 0.34F, 1, e.f_19797_, 0.0D, 1.0D, 0.0D, e.m_20149_(), tint);
			}
			if (e.f_19797_ % 4 == 0)
				ConquerorVisualEntity.spawnWithHolder(level, e.m_20185_(), e.m_20186_() + 0.15D, e.m_20189_(), 12, 16.0F, 0.28F, 2, e.f_19797_ * 5, 0.0D, 1.0D, 0.0D, e.m_20149_(), tint);
			if (e.f_19797_ % 6 == 0)
				ConquerorVisualEntity.spawnWithHolder(level, e.m_20185_(), e.m_20186_() + 0.1D, e.m_20189_(), 14, 20.0F, 0.3F, 7, e.f_19797_ * 3, 0.0D, 1.0D, 0.0D, e.m_20149_(), tint);
			if (e.f_19797_ % 3 == 0) {
				// Two bolts on every 3rd tick, each starting 10 above the entity at a random
				// radius of 4 to 12.
				for (int i = 0; i < 2; i++) {
					double ang = Math.random() * Math.PI * 2.0D;
					double rr = 4.0D + Math.random() * 8.0D;
					Vec3 top = new Vec3(e.m_20185_() + Math.cos(ang) * rr, e.m_20186_() + 10.0D, e.m_20189_() + Math.sin(ang) * rr);
					ConquerorVisualEntity.spawnWithHolder(level, top.f_82479_, top.f_82480_, top.f_82481_, 12, 14.0F, 0.22F, 4, e.f_19797_ * 13 + i * 7, 0.0D, -1.0D, 0.0D, e.m_20149_(),
							tint);
				}
			}
			if (e.f_19797_ % 8 == 0) {
				ConquerorVisualEntity.spawnWithHolder(level, body.f_82479_, body.f_82480_ + 8.0D, body.f_82481_, 14, 32.0F, 1.3F, 8, e.f_19797_ * 11, 0.0D, 1.0D, 0.0D, e.m_20149_(), tint);
			}
			if (e.f_19797_ % 3 == 0)
				bodyFork(level, e, body, 3.5F, 0.12F, tint);
		} else {
			killAura(level, e);
		}
	}

	/**
	 * cnt1 below 13 is the charge, 13 through 20 releases rings and above 20 is cleanup; unlike
	 * the similar handlers, it draws no compression ring while charging.
	 */
	private static void driveGriffon(ServerLevel level, LivingEntity e, Nbt n, int tint) {
		Vec3 look = e.m_20154_().m_82541_();
		Vec3 hand = fingerPos(e, e.m_146909_(), 0.75D);
		Vec3 body = new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5D, e.m_20189_());
		if (n.cnt1 < 13.0D) {
			float power = (float) Math.max(0.0D, Math.min(5.0D, n.cnt6));
			float grow = (float) Math.min(1.0D, n.cnt1 / 13.0D);
			coatHand(level, e, hand, look, power, tint);
			glueAura(level, e, grow, tint);
			if (e.f_19797_ % 3 == 0)
				bodyFork(level, e, body, 2.8F, 0.13F, tint);
			if (e.f_19797_ % 8 == 0)
				ConquerorVisualEntity.discardGlued(level, e, KEY_RUSH);
		} else if (n.cnt1 <= 20.0D) {
			killAura(level, e);
			if (e.f_19797_ % 2 == 0)
				ConquerorVisualEntity.spawnWithHolder(level, e.m_20185_(), e.m_20186_() + 0.15D, e.m_20189_(), 10, 6.5F, 0.28F, 2, e.f_19797_ * 5, 0.0D, 1.0D, 0.0D, e.m_20149_(), tint);
			if (e.f_19797_ % 4 == 0) {
				if (isAnime())
					animeBurst(level, e, 9.0F, tint);
				else
					ConquerorVisualEntity.spawnWithHolder(level, e.m_20185_(), e.m_20186_() + 0.1D, e.m_20189_(), 12, 14.0F, 0.28F, 7, e.f_19797_ * 3, 0.0D, 1.0D, 0.0D, e.m_20149_(), tint);
			}
		} else {
			killAura(level, e);
			if (e.f_19797_ % 8 == 0)
				ConquerorVisualEntity.discardGlued(level, e, KEY_RUSH);
		}
	}

	/**
	 * The phase comes from released rather than from a single threshold: cnt1 must reach 5, and
	 * either a stored power component or cnt2 must be nonzero. Example: cnt1 6 with all powers at
	 * 0 and cnt2 at 0 stays in the charge visuals, and setting cnt2 to 1 switches to the release.
	 * The charge uses a fixed grow of 0.7.
	 */
	private static void driveKamusari(ServerLevel level, LivingEntity e, Nbt n, int tint) {
		Vec3 look = e.m_20154_().m_82541_();
		Vec3 hand = fingerPos(e, e.m_146909_(), 0.75D);
		Vec3 body = new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5D, e.m_20189_());
		boolean released = n.cnt1 >= 5.0D && (hasStoredPower(n) || n.cnt2 > 0.0D);
		if (!released) {
			float power = (float) Math.max(0.0D, Math.min(5.0D, n.cnt6));
			coatHand(level, e, hand, look, power, tint);
			glueAura(level, e, 0.7F, tint);
			if (e.f_19797_ % 2 == 0)
				ConquerorVisualEntity.spawnWithHolder(level, hand.f_82479_, hand.f_82480_, hand.f_82481_, 10, 3.2F, 0.14F, 6, e.f_19797_ * 11, look.f_82479_, look.f_82480_, look.f_82481_, e.m_20149_(), tint);
			if (e.f_19797_ % 3 == 0)
				compressRing(level, e, 5.0F, tint);
			if (e.f_19797_ % 8 == 0)
				ConquerorVisualEntity.discardGlued(level, e, KEY_RUSH);
		} else {
			killAura(level, e);
			if (e.f_19797_ % 2 == 0)
				ConquerorVisualEntity.spawnWithHolder(level, e.m_20185_(), e.m_20186_() + 0.15D, e.m_20189_(), 10, 6.5F, 0.26F, 2, e.f_19797_ * 5, 0.0D, 1.0D, 0.0D, e.m_20149_(), tint);
			if (e.f_19797_ % 4 == 0) {
				if (isAnime())
					animeBurst(level, e, 9.0F, tint);
				else
					ConquerorVisualEntity.spawnWithHolder(level, e.m_20185_(), e.m_20186_() + 0.1D, e.m_20189_(), 12, 16.0F, 0.28F, 7, e.f_19797_ * 3, 0.0D, 1.0D, 0.0D, e.m_20149_(), tint);
			}
		}
	}

	/**
	 * cnt1 below 3 shows only the body visual and a half-grown aura. From 3 through 22 is the
	 * storm, which refreshes KEY_SLASH 6 above the body centre and drops three bolts on even ticks
	 * within a 26-block square. Above 22 is cleanup only.
	 */
	private static void driveLightning(ServerLevel level, LivingEntity e, Nbt n, int tint) {
		Vec3 look = e.m_20154_().m_82541_();
		Vec3 body = new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5D, e.m_20189_());
		if (n.cnt1 < 3.0D) {
			ConquerorVisualEntity.spawnWithHolder(level, body.f_82479_, body.f_82480_, body.f_82481_, 10, 1.1F, 0.24F, 5, e.f_19797_ * 3, look.f_82479_, look.f_82480_, look.f_82481_, e.m_20149_(), tint);
			glueAura(level, e, 0.5F, tint);
		} else if (n.cnt1 <= 22.0D) {
			killAura(level, e);
			if (isAnime()) {
				if (e.f_19797_ % 4 == 0)
					animeBurst(level, e, 13.0F, tint);
				if (e.f_19797_ % 3 == 0)
					bodyFork(level, e, body, 4.0F, 0.12F, tint);
			} else {
				ConquerorVisualEntity.refreshCustom(level, e, KEY_SLASH, body.f_82479_, body.f_82480_ + 6.0D, body.f_82481_, 0.0D, 1.0D, 0.0D, 5.5D, 4.2F, 1, tint);
				if (e.f_19797_ % 4 == 0) {
					ConquerorVisualEntity.spawnWithHolder(level, body.f_82479_, body.f_82480_ + 4.0D, body.f_82481_, 14, 34.0F, 1.4F, 8, e.f_19797_ * 11, 0.0D, 1.0D, 0.0D, e.m_20149_(), tint);
					ConquerorVisualEntity.spawnWithHolder(level, e.m_20185_(), e.m_20186_() + 0.1D, e.m_20189_(), 14, 20.0F, 0.32F, 7, e.f_19797_ * 3, 0.0D, 1.0D, 0.0D, e.m_20149_(), tint);
				}
				if (e.f_19797_ % 2 == 0)
					for (int i = 0; i < 3; i++) {
						double ox = body.f_82479_ + (Math.random() - 0.5D) * 26.0D;
						double oz = body.f_82481_ + (Math.random() - 0.5D) * 26.0D;
						ConquerorVisualEntity.spawnWithHolder(level, ox, body.f_82480_ + 17.0D, oz, 16, 24.0F, 0.22F, 4, e.f_19797_ * 13 + i * 7, 0.0D, -1.0D, 0.0D, e.m_20149_(), tint);
					}
				if (e.f_19797_ % 3 == 0) {
					ConquerorVisualEntity.spawnWithHolder(level, e.m_20185_(), e.m_20186_() + 0.15D, e.m_20189_(), 12, 15.0F, 0.28F, 2, e.f_19797_ * 5, 0.0D, 1.0D, 0.0D, e.m_20149_(), tint);
					double ang = Math.random() * Math.PI * 2.0D;
					// The fixed y of -0.5 makes this fork angle downward.
					Vec3 dir = new Vec3(Math.cos(ang), -0.5D, Math.sin(ang));
					ConquerorVisualEntity.spawnWithHolder(level, body.f_82479_, body.f_82480_ + 2.0D, body.f_82481_, 10, 5.5F, 0.12F, 6, e.f_19797_ * 11, dir.f_82479_, dir.f_82480_, dir.f_82481_, e.m_20149_(),
							tint);
				}
			}
		} else {
			killAura(level, e);
			if (e.f_19797_ % 8 == 0)
				ConquerorVisualEntity.discardGlued(level, e, KEY_SLASH);
		}
	}

	private static void escortSlashes(ServerLevel level, LivingEntity e, int tint, double range) {
	}

	private static void escortGryphon(ServerLevel level, LivingEntity e, int tint, double range) {
	}

	@SubscribeEvent
	public static void onEntityJoin(EntityJoinLevelEvent event) {
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
		// Removes the player's snapshot; other entities rely on the removal and the sweep in
		// countersMoving.
		try {
			SNAPS.remove(e.getEntity().m_20148_());
		} catch (Exception ignored) {
		}
	}

	/**
	 * Per-tick copy of the counters from the entity's persistent data, read fresh on each tick;
	 * the power fields only feed hasStoredPower.
	 */
	private static final class Nbt {
		double skill;
		double cnt1;
		double cnt2;
		double cnt3;
		double cnt4;
		double cnt5;
		double cnt6;
		double cnt7;
		double cnt10;
		double xPos;
		double yPos;
		double zPos;
		double xPower;
		double yPower;
		double zPower;

		static Nbt read(LivingEntity en) {
			Nbt n = new Nbt();
			CompoundTag t = en.getPersistentData();
			n.skill = t.m_128459_("skill");
			n.cnt1 = t.m_128459_("cnt1");
			n.cnt2 = t.m_128459_("cnt2");
			n.cnt3 = t.m_128459_("cnt3");
			n.cnt4 = t.m_128459_("cnt4");
			n.cnt5 = t.m_128459_("cnt5");
			n.cnt6 = t.m_128459_("cnt6");
			n.cnt7 = t.m_128459_("cnt7");
			n.cnt10 = t.m_128459_("cnt10");
			// Position keys use underscores, unlike the counter keys.
			n.xPos = t.m_128459_("x_pos");
			n.yPos = t.m_128459_("y_pos");
			n.zPos = t.m_128459_("z_pos");
			n.xPower = t.m_128459_("x_power");
			n.yPower = t.m_128459_("y_power");
			n.zPower = t.m_128459_("z_power");
			return n;
		}
	}

	/**
	 * Decides whether visuals should show. If skill, cnt1 through cnt4 and cnt10 are all zero and
	 * there is no SKILL effect, the snapshot is dropped and false is returned. With the effect,
	 * the entity is active and only t is refreshed. Otherwise a first sighting is active, changed
	 * values update the snapshot and stay active, and unchanged values stay active for IDLE_CUTOFF
	 * ticks. cnt5 through cnt7 and the positions count as change but not as liveness.
	 */
	private static boolean countersMoving(LivingEntity en, Nbt n) {
		boolean live = n.skill != 0.0D || n.cnt1 != 0.0D || n.cnt2 != 0.0D || n.cnt3 != 0.0D || n.cnt4 != 0.0D || n.cnt10 != 0.0D;
		if (!live) {
			try {
				live = en.m_21023_((MobEffect) MinepieceModMobEffects.SKILL.get());
			} catch (Exception ignored) {
			}
		}
		if (!live) {
			SNAPS.remove(en.m_20148_());
			return false;
		}
		try {
			// The effect check is repeated because the earlier one runs only when all the liveness
			// counters were zero.
			if (en.m_21023_((MobEffect) MinepieceModMobEffects.SKILL.get())) {
				Snap k = SNAPS.get(en.m_20148_());
				if (k == null) {
					k = new Snap();
					// The snapshot is seeded only when absent, and its values are not updated
					// while the effect lasts, so the first tick after the effect ends compares
					// against them.
					copy(k, n);
					SNAPS.put(en.m_20148_(), k);
				}
				k.t = en.f_19797_;
				return true;
			}
		} catch (Exception ignored) {
		}
		long now = en.f_19797_;
		Snap s = SNAPS.get(en.m_20148_());
		if (s == null) {
			s = new Snap();
			copy(s, n);
			s.t = now;
			SNAPS.put(en.m_20148_(), s);
			return true;
		}
		if (s.skill == n.skill && s.cnt1 == n.cnt1 && s.cnt2 == n.cnt2 && s.cnt3 == n.cnt3 && s.cnt4 == n.cnt4 && s.cnt5 == n.cnt5 && s.cnt6 == n.cnt6 && s.cnt7 == n.cnt7 && s.cnt10 == n.cnt10
				&& s.xPos == n.xPos && s.yPos == n.yPos && s.zPos == n.zPos) {
			boolean fresh = now - s.t <= IDLE_CUTOFF;
			// On ticks divisible by 100 the snapshots of entities no longer loaded are dropped;
			// an idle caster keeps its own, so it stays inactive.
			if (!fresh && now % 100L == 0L && en.m_9236_() instanceof ServerLevel sl)
				SNAPS.keySet().removeIf(id -> !RumbleVisuals.loadedAnywhere(sl, id));
			return fresh;
		}
		copy(s, n);
		s.t = now;
		return true;
	}

	private static void copy(Snap s, Nbt n) {
		s.skill = n.skill;
		s.cnt1 = n.cnt1;
		s.cnt2 = n.cnt2;
		s.cnt3 = n.cnt3;
		s.cnt4 = n.cnt4;
		s.cnt5 = n.cnt5;
		s.cnt6 = n.cnt6;
		s.cnt7 = n.cnt7;
		s.cnt10 = n.cnt10;
		s.xPos = n.xPos;
		s.yPos = n.yPos;
		s.zPos = n.zPos;
	}

	/**
	 * True when any of the three power components is nonzero; it feeds the release test in
	 * driveKamusari.
	 */
	private static boolean hasStoredPower(Nbt n) {
		return n.xPower != 0.0D || n.yPower != 0.0D || n.zPower != 0.0D;
	}

	/**
	 * Measures how far a ray from start along (dx,dy,dz) times maxLen can go. A block hit shortens
	 * it to 0.5 before the hit, but not below minDist. A living entity other than the caster whose
	 * box, grown by 0.35, crosses the segment shortens it to that distance, with a minimum of 1.
	 * Example: maxLen 30, a block at 10 and minDist 2 give 9.5, and an entity at 6 then gives 6.
	 * Any failure keeps the current best.
	 */
	private static double rayHit(ServerLevel level, LivingEntity caster, Vec3 start, double dx, double dy, double dz, double maxLen, double minDist) {
		Vec3 end = start.m_82520_(dx * maxLen, dy * maxLen, dz * maxLen);
		double best;
		try {
			BlockHitResult blockHit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
			best = blockHit.m_6662_() == HitResult.Type.MISS ? maxLen : Math.max(minDist, start.m_82554_(blockHit.m_82450_()) - 0.5D);
		} catch (Exception ex) {
			best = maxLen;
		}
		try {
			// The search box is the segment's bounds grown by 2, so entities beside the ray are
			// also tested.
			AABB box = new AABB(start, end).m_82400_(2.0D);
			List<LivingEntity> found = level.m_6443_(LivingEntity.class, box, en -> en != null && en != caster && en.m_6084_());
			for (LivingEntity le : found) {
				try {
					Optional<Vec3> opt = le.m_20191_().m_82400_(0.35D).m_82371_(start, end);
					if (opt.isPresent()) {
						double ed = start.m_82554_(opt.get());
						if (ed < best)
							best = Math.max(1.0D, ed);
					}
				} catch (Exception ignored) {
				}
			}
		} catch (Exception ignored) {
		}
		return best;
	}

	/**
	 * Truncates the stored skill to an int, so 256.7 maps to 256, and returns it only for the ten
	 * ids that have handlers; zero, unknown ids or a read failure give -1.
	 */
	private static int styleSkillId(LivingEntity en) {
		double sk;
		try {
			sk = en.getPersistentData().m_128459_("skill");
		} catch (Exception ex) {
			return -1;
		}
		if (sk == 0.0D)
			return -1;
		int id = (int) sk;
		if (id == 1656 || id == 1657 || id == 1660 || id == 1665)
			return id;
		if (id == 255 || id == 256 || id == 257 || id == 259 || id == 260 || id == 269)
			return id;
		return -1;
	}

	/**
	 * Returns a point beside the entity at 0.6 plus its width from the centre, turned 90 degrees
	 * from m_146908_, lowered by a positive pitch and placed at heightFrac of the m_20206_ value.
	 * Example: m_146908_ 0, pitch 0 and width 0.6 give an offset of 1.2 along z with no x offset.
	 * On failure it falls back to 1.4 above m_20182_.
	 */
	private static Vec3 fingerPos(LivingEntity e, double pitchDeg, double heightFrac) {
		try {
			double width = e.m_20205_();
			double yaw90 = Math.toRadians(e.m_146908_() + 90.0F);
			double pitch = Math.toRadians(pitchDeg);
			return new Vec3(e.m_20185_() + Math.cos(yaw90) * Math.cos(pitch) * (0.6D + width), e.m_20186_() + e.m_20206_() * heightFrac + Math.sin(pitch) * -1.0D * (0.6D + width),
					e.m_20189_() + Math.sin(yaw90) * Math.cos(pitch) * (0.6D + width));
		} catch (Exception ex) {
			return e.m_20182_().m_82520_(0.0D, 1.4D, 0.0D);
		}
	}
}
