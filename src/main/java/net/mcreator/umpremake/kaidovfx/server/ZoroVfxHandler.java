/*
 * Turns server-side entity ticks into visual-effect packets for a set of sword skills and an aura
 * effect. Tiger, Ashura and tornado summons are tied to the nearest entity running the owning
 * skill and fire their spawn or tornado effects. Every other living entity is checked for a listed
 * skill number plus the SKILL mob effect. Per-skill progress lives in that entity's persistent
 * data under zvfx_ keys: a tick counter, the last position, a dash count and a bit mask of
 * one-shot latches, all reset when the skill number changes.
 */
package net.mcreator.umpremake.kaidovfx.server;

import java.util.List;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiecevisuals.util.MpvRules;
import net.mcreator.umpremake.kaidovfx.net.VfxId;
import net.mcreator.umpremake.kaidovfx.net.VfxNet;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Server-side detection of Zoro skills (and the King-of-Hell effect)
 * via the skill number each entity sets in {@code getPersistentData().
 * getDouble("skill")}, mapped to VFX packets. Charge intensity (0..1) scales
 * with {@code cnt6}; the phases of each skill follow {@code cnt1}.
 */
public class ZoroVfxHandler {

	/**
	 * Persistent-data flag marking a summon that has already been tied to an owner, so the owner
	 * search stops once it succeeds.
	 */
	private static final String TAG = "zvfx_tag";

	public static boolean isZoroSkill(int s) {
		// 3060 shares the charge, start and hit phases of 158 in the switch below.
		return s == 155 || s == 156 || s == 157 || s == 158 || s == 3060 || s == 160
				|| s == 165 || s == 168;
	}

	@SubscribeEvent
	public void onTick(LivingEvent.LivingTickEvent event) {
		if (!MpvRules.vfxZoro())
			return;
		LivingEntity entity = event.getEntity();
		// Client-side ticks are skipped, so packets are sent and NBT is written only on the
		// server.
		if (!(entity.m_9236_() instanceof ServerLevel level))
			return;

		EntityType<?> type = entity.m_6095_();
		// Any exception from the registry lookups is swallowed, and the entity is then handled as
		// a possible skill user.
		try {
			if (type == MinepieceModEntities.TIGER.get()) {
				summonWithOwner(level, entity, 156, VfxId.TIGER_SPAWN);
				return;
			}
			if (type == MinepieceModEntities.ASHURA.get()) {
				summonWithOwner(level, entity, 168, VfxId.ASHURA_SPAWN);
				return;
			}
			if (type == MinepieceModEntities.TORNADO.get()) {
				handleTornado(level, entity);
				return;
			}
		} catch (Throwable ignored) {
			// fall through to the skill checks
		}

		CompoundTag nbt = entity.getPersistentData();
		boolean koh = hasKingOfHell(entity);
		int mode = koh ? 1 : 0;
		float h = entity.m_20206_();
		float w = entity.m_20205_();
		Vec3 pos = entity.m_20182_();
		Vec3 look = entity.m_20154_();

		// King of Hell aura
		if (koh && entity.f_19797_ % 3 == 0) {
			send(level, VfxId.KOH_AURA, pos, look, h, w, 0f, 1);
		}

		int skill = (int) nbt.m_128459_("skill");
		if (isZoroSkill(skill) && hasSkillEffect(entity)) {
			// New skill: reset the per-skill state
			if (nbt.m_128451_("zvfx_skill") != skill) {
				nbt.m_128405_("zvfx_skill", skill);
				nbt.m_128405_("zvfx_t", 0);
				nbt.m_128405_("zvfx_flags", 0);
				nbt.m_128405_("zvfx_dt", 0);
				nbt.m_128347_("zvfx_lx", pos.f_82479_);
				nbt.m_128347_("zvfx_ly", pos.f_82480_);
				nbt.m_128347_("zvfx_lz", pos.f_82481_);
			}
			int t = nbt.m_128451_("zvfx_t") + 1;
			nbt.m_128405_("zvfx_t", t);

			Vec3 last = new Vec3(nbt.m_128459_("zvfx_lx"), nbt.m_128459_("zvfx_ly"),
					nbt.m_128459_("zvfx_lz"));
			// Movement since the previous skill tick; on the first tick the stored position was
			// just set to pos, so delta is zero.
			Vec3 delta = pos.m_82546_(last);
			nbt.m_128347_("zvfx_lx", pos.f_82479_);
			nbt.m_128347_("zvfx_ly", pos.f_82480_);
			nbt.m_128347_("zvfx_lz", pos.f_82481_);

			double cnt1 = nbt.m_128459_("cnt1");
			double cnt6 = nbt.m_128459_("cnt6");
			// A cnt6 of 2.5 gives 0.5; values of 5 or more clamp to 1.
			float intensity = (float) Math.min(cnt6 / 5.0, 1.0);

			switch (skill) {
				case 155:
				case 156: {
					int v = skill == 155 ? 0 : 1;
					if (cnt1 <= 8)
						send(level, VfxId.ZORO_CHARGE, pos, look, h, w, intensity, ex(mode, v));
					else {
						if (once(nbt, 1))
							send(level, VfxId.ZORO_START, pos, look, h, w, 1f, ex(mode, v));
						// A squared length above 0.001 means the entity moved more than about 0.03
						// blocks. Each such tick sends a dash along the motion and counts it.
						if (delta.m_82556_() > 1e-3) {
							nbt.m_128405_("zvfx_dt", nbt.m_128451_("zvfx_dt") + 1);
							send(level, VfxId.ZORO_DASH, pos, delta, h, w, 1f, ex(mode, v));
						} else if (nbt.m_128451_("zvfx_dt") >= 1 && once(nbt, 2)) {
							send(level, VfxId.ZORO_HIT, pos, look, h, w, 1f, ex(mode, v));
						}
						if (cnt1 >= 14 && once(nbt, 2))
							send(level, VfxId.ZORO_HIT, pos, look, h, w, 1f, ex(mode, v));
					}
					break;
				}
				case 157:
					if (cnt1 <= 8)
						send(level, VfxId.ZORO_CHARGE, pos, look, h, w, intensity, ex(mode, 2));
					if (cnt1 >= 9 && once(nbt, 1))
						send(level, VfxId.ZORO_START, pos, look, h, w, 1f, ex(mode, 2));
					if (cnt1 >= 12 && once(nbt, 2))
						send(level, VfxId.ZORO_HIT, pos, look, h, w, 1f, ex(mode, 2));
					break;
				case 158:
				case 3060:
					if (cnt1 <= 8)
						send(level, VfxId.ZORO_CHARGE, pos, look, h, w, intensity, ex(mode, 3));
					if (cnt1 >= 9 && once(nbt, 1))
						send(level, VfxId.ZORO_START, pos, look, h, w, 1f, ex(mode, 3));
					if (cnt1 >= 12 && once(nbt, 2))
						send(level, VfxId.ZORO_HIT, pos, look, h, w, 1f, ex(mode, 3));
					break;
				case 160:
					// t is already 1 on the first tick, so ignition waits one extra tick.
					if (t >= 2 && once(nbt, 1))
						send(level, VfxId.KOH_IGNITE, pos, look, h, w, 1f, 1);
					break;
				case 165:
					if (cnt1 <= 10)
						send(level, VfxId.ZORO_CHARGE, pos, look, h, w, intensity, ex(mode, 4));
					if (cnt1 >= 11 && once(nbt, 1))
						send(level, VfxId.ZORO_START, pos, look, h, w, 1f, ex(mode, 4));
					if (cnt1 >= 14 && once(nbt, 2))
						send(level, VfxId.ZORO_HIT, pos, look, h, w, 1f, ex(mode, 4));
					break;
				case 168: // Ashura
					if (cnt1 <= 20) {
						// The aura is sent every other tick, and its intensity ramps with cnt1: a
						// cnt1 of 10 gives 0.5.
						if (t % 2 == 0)
							send(level, VfxId.ASHURA_AURA, pos, look, h, w, (float) Math.min(cnt1 / 20.0, 1.0),
									ex(mode, 5));
					} else if (once(nbt, 1)) {
						send(level, VfxId.ZORO_HIT, pos, look, h, w, 1f, ex(mode, 5));
					}
					break;
				default:
					break;
			}
		} else if (nbt.m_128451_("zvfx_skill") != 0) {
			nbt.m_128405_("zvfx_skill", 0);
		}
	}

	/** Fire the effect once, shortly after the given summon entity spawns. */
	private void summonWithOwner(ServerLevel level, LivingEntity vfx, int ownerSkill, VfxId id) {
		CompoundTag nbt = vfx.getPersistentData();
		// Only the first 3 ticks of the summon's life look for an owner; if none is found by then,
		// the effect never fires.
		if (nbt.m_128471_(TAG) || vfx.f_19797_ > 3)
			return;
		LivingEntity owner = nearestUser(level, vfx, ownerSkill, 24);
		if (owner == null)
			return;
		nbt.m_128379_(TAG, true);
		int mode = hasKingOfHell(owner) ? 1 : 0;
		send(level, id, vfx.m_20182_(), owner.m_20154_(), vfx.m_20206_(), vfx.m_20205_(), 0f, mode);
	}

	private void handleTornado(ServerLevel level, LivingEntity vfx) {
		CompoundTag nbt = vfx.getPersistentData();
		if (!nbt.m_128471_(TAG)) {
			// The tornado gets a wider window of 6 ticks to find an owner running skill 157.
			if (vfx.f_19797_ > 6)
				return;
			LivingEntity owner = nearestUser(level, vfx, 157, 24);
			if (owner == null)
				return;
			nbt.m_128379_(TAG, true);
			// The mode is stored because later ticks no longer look up the owner.
			nbt.m_128405_("zvfx_m", hasKingOfHell(owner) ? 1 : 0);
		}
		// Sent on even ages below 140, which is at most 70 packets, with a zero direction.
		if (vfx.f_19797_ % 2 == 0 && vfx.f_19797_ < 140) {
			send(level, VfxId.ZTORNADO_TICK, vfx.m_20182_(), Vec3.f_82478_, vfx.m_20206_(), vfx.m_20205_(), 0f,
					nbt.m_128451_("zvfx_m"));
		}
	}

	// ---- helpers ----

	private static boolean hasKingOfHell(LivingEntity e) {
		// A failed effect lookup counts as not having the effect.
		try {
			return e.m_21023_(MinepieceModMobEffects.KING_OF_HELL.get());
		} catch (Throwable t) {
			return false;
		}
	}

	private static boolean hasSkillEffect(LivingEntity e) {
		try {
			return e.m_21023_(MinepieceModMobEffects.SKILL.get());
		} catch (Throwable t) {
			return false;
		}
	}

	private static int ex(int koh, int variant) {
		// The koh flag goes in bit 0 and the variant in bits 4 and up: mode 1 with variant 3 gives
		// 1 | 48 = 49.
		return koh | (variant << 4);
	}

	private static void send(ServerLevel level, VfxId id, Vec3 pos, Vec3 dir, float h, float w, float inten, int extra) {
		VfxNet.send(level, id, pos.f_82479_, pos.f_82480_, pos.f_82481_, dir, h, w, inten, extra);
	}

	private static LivingEntity nearestUser(ServerLevel level, LivingEntity near, int skill, double radius) {
		List<LivingEntity> list = level.m_6443_(LivingEntity.class, near.m_20191_().m_82400_(radius),
				e -> e != near && (int) e.getPersistentData().m_128459_("skill") == skill);
		LivingEntity best = null;
		double bestD = Double.MAX_VALUE;
		for (LivingEntity e : list) {
			// Squared distance is enough for picking the minimum.
			double d = e.m_20280_(near);
			if (d < bestD) {
				bestD = d;
				best = e;
			}
		}
		return best;
	}

	/** One-shot latch per bit. Returns true only the first time. */
	private static boolean once(CompoundTag nbt, int bit) {
		// Bits 1 and 2 are the latches in use; they clear only when a new skill number resets
		// zvfx_flags.
		int f = nbt.m_128451_("zvfx_flags");
		if ((f & bit) != 0)
			return false;
		nbt.m_128405_("zvfx_flags", f | bit);
		return true;
	}
}
