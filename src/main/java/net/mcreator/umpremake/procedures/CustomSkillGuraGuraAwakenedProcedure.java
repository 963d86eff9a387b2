package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.minepiece.init.MinepieceModSounds;
import net.mcreator.umpremake.advancement.AwakeningProgression;
import net.mcreator.umpremake.util.AwakeningEffects;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Awakened Gura Gura per-slot hooks.
 *
 * For slots 21, 22, 25, 26, 27 and 28 this adds extra hits, shockwave and glass particles,
 * ground shatter and crack lines on top of the base skill, timed off the skill's cnt counters.
 */
public class CustomSkillGuraGuraAwakenedProcedure {
	/**
	 * Not read anywhere in this class.
	 */
	private static final String LOGGED_KEY = "umpremake_awaken_logged";

	private CustomSkillGuraGuraAwakenedProcedure() {
	}

	public static boolean isGuraSlot(int slot) {
		return slot == 21 || slot == 22 // sweep / overhead
				|| slot == 25 || slot == 26 // gekishin / kabutowari
				|| slot == 27 || slot == 28; // tenchi meido / kaishin
	}

	/**
	 * Runs only on the server, for living casters, on Gura slots, with the awakening rule on and
	 * awakening level 2 active; x, y and z are not used, positions come from persistent data.
	 */
	public static void upgrade(LevelAccessor world, double x, double y, double z, Entity entity, int slot) {
		if (entity == null)
			return;
		if (!(world instanceof ServerLevel sl))
			return;
		if (!(entity instanceof LivingEntity caster))
			return;
		if (!isGuraSlot(slot))
			return;
		if (!GameRuleHelper.isAwakeningEnabled(sl))
			return;
		if (!AwakeningProgression.isActive(caster, 2))
			return;
		// Tier is fixed at 1.
		int tier = 1;
		// Any exception in an effect is logged and swallowed so one broken effect cannot stop the
		// base skill's processing.
		try {
			switch (slot) {
				case 21 -> sweep(sl, caster, tier);
				case 22 -> overhead(sl, caster, tier);
				case 25 -> gekishin(sl, caster, tier);
				case 26 -> kabutowari(sl, caster, tier);
				case 27 -> tenchiMeido(sl, caster, tier);
				case 28 -> kaishin(sl, caster, tier);
				default -> {
				}
			}
		} catch (Exception ex) {
			System.err.println("[umpremake] awakened Gura slot " + slot + " failed: " + ex);
		}
	}

	// Before cnt2 reaches 1: shimmer once cnt6 nears 5. At cnt2 == 1: hit, burst and crack line.
	private static void sweep(ServerLevel sl, LivingEntity caster, int tier) {
		double cnt2 = cnt(caster, "cnt2");
		double cnt6 = cnt(caster, "cnt6");
		if (cnt2 < 1) {
			// 4.9 rather than 5 tolerates floating-point drift in the double counter.
			if (cnt6 >= 4.9)
				glassShimmer(sl, caster, tier);
			return;
		}
		// Exact equality on a double counter: this fires only when cnt2 is stepped by whole
		// numbers and lands exactly on 1.
		if (cnt2 == 1) {
			Vec3 at = nbtPos(caster);
			// Bonus damage is a quarter of the base, here 12 × 0.25 = 3.
			AwakeningEffects.hit(sl, caster, at, 6, bonus(12, tier), 1.0);
			shockBurst(sl, at, tier, 2.0);
			glassSound(sl, at, 1.2f, 0.9f);
			stoneSound(sl, at, 1.0f, 0.8f);
			Vec3 flat = flatLook(caster);
			AwakeningEffects.crackLine(sl, at, flat, 4.0 + tier, 1.0, 1);
		}
	}

	// While cnt4 > 0: dust every call, slam at cnt1 == 1, smaller hits on odd cnt1 below 5.
	private static void overhead(ServerLevel sl, LivingEntity caster, int tier) {
		double cnt1 = cnt(caster, "cnt1");
		double cnt4 = cnt(caster, "cnt4");
		// Outside the active window only the shimmer plays once cnt1 reaches 1.
		if (cnt4 <= 0) {
			if (cnt1 >= 1.0)
				glassShimmer(sl, caster, tier);
			return;
		}
		Vec3 at = nbtPos(caster);
		dustPuff(sl, at, tier);
		if (cnt1 == 1) { // slam
			AwakeningEffects.hit(sl, caster, at, 7, bonus(24, tier), 1.2);
			shockBurst(sl, at, tier + 1, 3.0);
			glassSound(sl, at, 1.3f, 0.8f);
			stoneSound(sl, at, 1.2f, 0.7f);
			AwakeningEffects.shatterGround(sl, at, 3.0 + tier, 120);
			Vec3 flat = flatLook(caster);
			AwakeningEffects.crackLine(sl, at, flat, 5.0 + tier, 1.2, 1);
			// Unreachable while tier is fixed at 1; the second line would be perpendicular to the
			// first, since (z, 0, -x) rotates the flat look by 90 degrees.
			if (tier >= 2)
				AwakeningEffects.crackLine(sl, at, new Vec3(flat.f_82481_, 0, -flat.f_82479_), 5.0 + tier, 1.2, 1);
		} else if (cnt1 < 5 && ((int) cnt1 % 2 == 1)) { // odd steps
			AwakeningEffects.hit(sl, caster, at, 6, bonus(24, tier), 1.0);
		}
	}

	// While cnt7 >= 1: glass every call and a hit on every third cnt3 step.
	private static void gekishin(ServerLevel sl, LivingEntity caster, int tier) {
		double cnt3 = cnt(caster, "cnt3");
		double cnt7 = cnt(caster, "cnt7");
		if (cnt7 < 1.0) {
			if (cnt(caster, "cnt6") >= 4.9)
				glassShimmer(sl, caster, tier);
			return;
		}
		Vec3 at = nbtPos(caster);
		sl.m_8767_((SimpleParticleType) (MinepieceModParticleTypes.PARTICLE_BROKEN_GLASS_SMALL.get()), at.f_82479_, at.f_82480_, at.f_82481_, 2 + tier, 1.0, 1.0, 1.0, 0.05);
		// Fires at cnt3 = 0, 3, 6 and so on; the cast truncates fractional values, so 3.7 also
		// counts as step 3.
		if ((int) cnt3 % 3 == 0) {
			AwakeningEffects.hit(sl, caster, at, 5, bonus(16, tier), 1.0);
			glassSound(sl, at, 1.0f, 0.9f);
			if (tier >= 2) {
				Vec3 dir = flatPower(caster);
				AwakeningEffects.crackLine(sl, at, dir, 5.0 + tier, 1.0, 1);
			}
		}
	}

	// Needs a placed slam position: dust for cnt1 in [3, 6), slam at cnt1 == 6.
	private static void kabutowari(ServerLevel sl, LivingEntity caster, int tier) {
		double cnt1 = cnt(caster, "cnt1");
		double cnt7 = cnt(caster, "cnt7");
		if (cnt7 < 1.0) {
			if (cnt1 >= 13.0)
				glassShimmer(sl, caster, tier);
			return;
		}
		Vec3 at = nbtPos(caster);
		// Without a valid slam position the effects stay on the caster instead of at the origin or
		// a stale far-off point.
		if (!slamPlaced(caster, at)) {
			dustPuff(sl, caster.m_20182_(), tier);
			return;
		}
		if (cnt1 >= 3.0 && cnt1 < 6.0)
			dustPuff(sl, at, tier);
		// Slam damage bonus 15 × 0.25 = 3.75.
		if (cnt1 == 6.0) { // slam
			AwakeningEffects.hit(sl, caster, at, 8, bonus(15, tier), 1.2);
			shockBurst(sl, at, tier + 1, 3.0);
			glassSound(sl, at, 1.3f, 0.8f);
			stoneSound(sl, at, 1.3f, 0.6f);
			AwakeningEffects.shatterGround(sl, at, 3.0 + tier, 140);
			Vec3 flat = flatLook(caster);
			AwakeningEffects.crackLine(sl, at, flat, 5.0 + tier, 1.2, 1);
			if (tier >= 2)
				AwakeningEffects.crackLine(sl, at, new Vec3(flat.f_82481_, 0, -flat.f_82479_), 5.0 + tier, 1.2, 1);
		}
	}

	// Slam at cnt1 == 0, ring pops on every fourth step up to 15, finisher once cnt1 passes 20.
	private static void tenchiMeido(ServerLevel sl, LivingEntity caster, int tier) {
		double cnt1 = cnt(caster, "cnt1");
		double cnt7 = cnt(caster, "cnt7");
		if (cnt7 < 1.0) {
			if (cnt(caster, "cnt6") >= 4.9)
				glassShimmer(sl, caster, tier);
			return;
		}
		Vec3 at = nbtPos(caster);
		// Returns after the slam, so the ring and finisher never fire on the same step.
		if (cnt1 == 0) { // slam
			AwakeningEffects.hit(sl, caster, at, 8, bonus(18, tier), 1.0);
			shockBurst(sl, at, tier + 1, 3.5);
			glassSound(sl, at, 1.3f, 0.8f);
			stoneSound(sl, at, 1.2f, 0.7f);
			Vec3 flat = flatLook(caster);
			AwakeningEffects.crackLine(sl, at, flat, 6.0 + tier, 1.4, 1);
			return;
		}
		// Pops at cnt1 = 1, 5, 9 and 13 with ring radii 6, 18, 30 and 42 blocks.
		if (cnt1 <= 15.0 && ((int) cnt1 % 4 == 1)) { // pops with a growing glass ring
			double r = cnt1 * 3.0 + 3.0;
			for (int i = 0; i < 8; i++) {
				double ang = Math.PI * 2 * i / 8.0;
				sl.m_8767_((SimpleParticleType) (MinepieceModParticleTypes.PARTICLE_BROKEN_GLASS_SMALL
						.get()), at.f_82479_ + Math.cos(ang) * r, at.f_82480_ + 0.5, at.f_82481_ + Math.sin(ang) * r, 1, 0.3, 0.5, 0.3,
						0.05);
			}
			AwakeningEffects.hit(sl, caster, at, 6, bonus(10, tier), 0.8);
		}
		// Fires on every call while cnt1 stays above 20, not just once.
		if (cnt1 > 20.0) { // finisher
			AwakeningEffects.hit(sl, caster, at, 12, bonus(18, tier), 1.2);
			shockBurst(sl, at, tier + 1, 4.0);
			glassSound(sl, at, 1.4f, 0.7f);
			stoneSound(sl, at, 1.3f, 0.6f);
			AwakeningEffects.shatterGround(sl, at, 4.0 + tier, 160);
		}
	}

	// Waves on every third step up to 13 with a growing ring and crack line; dust otherwise up to 6.
	private static void kaishin(ServerLevel sl, LivingEntity caster, int tier) {
		double cnt1 = cnt(caster, "cnt1");
		double cnt7 = cnt(caster, "cnt7");
		if (cnt7 < 1.0) {
			if (cnt1 >= 10.0)
				glassShimmer(sl, caster, tier);
			return;
		}
		Vec3 at = nbtPos(caster);
		// Waves at cnt1 = 1, 4, 7, 10 and 13; at 13 the ring radius is 17 and the crack line
		// length 32.
		if (cnt1 <= 13.0 && ((int) cnt1 % 3 == 1)) { // waves
			AwakeningEffects.hit(sl, caster, at, 8, bonus(24, tier), 1.2);
			shockRing(sl, at, tier, 4.0 + cnt1);
			glassSound(sl, at, 1.2f, 0.8f);
			stoneSound(sl, at, 1.1f, 0.7f);
			Vec3 flat = flatLook(caster);
			AwakeningEffects.crackLine(sl, at, flat, 6.0 + cnt1 * 2.0, 1.4, 1);
			if (tier >= 3)
				AwakeningEffects.crackLine(sl, at, new Vec3(flat.f_82481_, 0, -flat.f_82479_), 6.0 + cnt1, 1.2, 1);
		} else if (cnt1 <= 6.0) {
			dustPuff(sl, at, tier);
		}
	}

	// --- helpers ---------------------------------------------------------------------------
	/** Extra damage: a quarter of the base value; the tier is not used. */
	private static double bonus(double vanilla, int tier) {
		// The tier parameter is ignored, so the bonus does not grow with tier.
		return vanilla * 0.25;
	}

	private static double cnt(LivingEntity caster, String key) {
		return caster.getPersistentData().m_128459_(key);
	}

	/** Skill position stored in x_pos/y_pos/z_pos. */
	private static Vec3 nbtPos(LivingEntity caster) {
		return new Vec3(caster.getPersistentData().m_128459_("x_pos"), caster.getPersistentData().m_128459_("y_pos"),
				caster.getPersistentData().m_128459_("z_pos"));
	}

	/** True when the stored position is set (not at the origin) and within 32 blocks of the caster. */
	private static boolean slamPlaced(LivingEntity caster, Vec3 at) {
		// A squared length under 1 means the position is within one block of the origin, which is
		// taken as unset.
		if (at.m_82556_() < 1.0)
			return false;
		return at.m_82554_(caster.m_20182_()) <= 32.0;
	}

	private static Vec3 flatLook(LivingEntity caster) {
		Vec3 look = caster.m_20154_();
		Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
		// When looking straight up or down the horizontal part is near zero, so +X is used to
		// avoid normalising a zero vector.
		if (flat.m_82556_() < 1.0E-6)
			flat = new Vec3(1, 0, 0);
		return flat.m_82541_();
	}

	/** Horizontal direction from x_power/z_power, or the look direction when that is zero. */
	private static Vec3 flatPower(LivingEntity caster) {
		Vec3 flat = new Vec3(caster.getPersistentData().m_128459_("x_power"), 0, caster.getPersistentData().m_128459_("z_power"));
		// Zero or near-zero stored power falls back to the caster's flat look.
		if (flat.m_82556_() < 1.0E-6)
			return flatLook(caster);
		return flat.m_82541_();
	}

	/** Small glass particles around the caster's body. */
	private static void glassShimmer(ServerLevel sl, LivingEntity caster, int tier) {
		sl.m_8767_((SimpleParticleType) (MinepieceModParticleTypes.PARTICLE_BROKEN_GLASS_SMALL.get()), caster.m_20185_(), caster.m_20186_() + caster.m_20206_() * 0.5,
				caster.m_20189_(), 1 + tier, caster.m_20205_() * 0.6, caster.m_20206_() * 0.4, caster.m_20205_() * 0.6,
				0.02);
	}

	/** Impact burst: glass, shockwave and smoke particles. */
	private static void shockBurst(ServerLevel sl, Vec3 at, int tier, double spread) {
		sl.m_8767_((SimpleParticleType) (MinepieceModParticleTypes.PARTICLE_BROKEN_GLASS.get()), at.f_82479_, at.f_82480_, at.f_82481_, 4 + 3 * tier, spread * 0.4, spread * 0.3,
				spread * 0.4, 0.05);
		sl.m_8767_((SimpleParticleType) (MinepieceModParticleTypes.PARTICLE_SHOCKWAVE.get()), at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 2 + tier, spread * 0.3, 0.2, spread * 0.3, 0.02);
		sl.m_8767_((SimpleParticleType) (MinepieceModParticleTypes.PARTICLE_BIG_SMOKE.get()), at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 2 + tier, spread * 0.3, spread * 0.3, spread * 0.3,
				0.03);
		if (tier >= 3) // extra fine glass at tier 3 and above
			sl.m_8767_((SimpleParticleType) (MinepieceModParticleTypes.PARTICLE_BROKEN_GLASS_SMALL.get()), at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 4 + 2 * tier, spread * 0.5, spread * 0.4,
					spread * 0.5, 0.05);
	}

	/** Ring of shockwave particles at the given radius. */
	private static void shockRing(ServerLevel sl, Vec3 at, int tier, double radius) {
		// Tier 1 gives 12 particles, evenly spaced at 30 degrees.
		int count = 8 + tier * 4;
		for (int i = 0; i < count; i++) {
			double ang = Math.PI * 2 * i / count;
			sl.m_8767_((SimpleParticleType) (MinepieceModParticleTypes.PARTICLE_SHOCKWAVE.get()), at.f_82479_ + Math.cos(ang) * radius, at.f_82480_ + 0.3, at.f_82481_ + Math.sin(ang) * radius, 1,
					0.1, 0.1, 0.1, 0.01);
		}
	}

	private static void dustPuff(ServerLevel sl, Vec3 at, int tier) {
		sl.m_8767_((SimpleParticleType) (MinepieceModParticleTypes.PARTICLE_BIG_SMOKE.get()), at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, 1 + tier, 1.5, 0.8, 1.5, 0.02);
	}

	private static void glassSound(ServerLevel sl, Vec3 at, float volume, float pitch) {
		try {
			sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, (SoundEvent) (MinepieceModSounds.GLASS_CRASH.get()), SoundSource.PLAYERS, volume,
					pitch);
		} catch (Exception ignored) {
		}
	}

	private static void stoneSound(ServerLevel sl, Vec3 at, float volume, float pitch) {
		try {
			sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, (SoundEvent) (MinepieceModSounds.STONE_CRASH.get()), SoundSource.PLAYERS, volume,
					pitch);
		} catch (Exception ignored) {
		}
	}

	/** Removes the umpremake_awaken_gura_anim tag from a living entity once it holds a positive value. */
	public static void tickGuraAnim(Entity entity) {
		if (entity == null || !(entity instanceof LivingEntity caster))
			return;
		// A zero or missing tag reads as 0 and leaves the data untouched.
		if (caster.getPersistentData().m_128454_("umpremake_awaken_gura_anim") <= 0)
			return;
		caster.getPersistentData().m_128473_("umpremake_awaken_gura_anim");
	}
}
