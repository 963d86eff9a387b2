package net.mcreator.minepiece.awakening;

import java.util.Comparator;
import java.util.List;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.LogicAttackProcedure;
import net.mcreator.umpremake.mixins.LivingEntityHurtInvoker;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** targeting / geometry / damage / knockback helpers shared by every awakening skill. */
public final class AwakeningCombat {
	private AwakeningCombat() {
	}

	// Non-zero while awakening-skill damage is being applied (see isSkillDamage).
	// Refcounted for safe nesting / re-entry.
	private static int skillDamageDepth;

	// ==================== targeting ====================

	/** a living, non-allied target other than the caster; creative/spectator players excluded, optionally the mod's own filter. */
	public static boolean isValidTarget(ServerLevel level, LivingEntity caster, Entity e) {
		if (!(e instanceof LivingEntity le) || e == caster || !le.m_6084_())
			return false;
		if (e instanceof Player p && (p.m_7500_() || p.m_5833_()))
			return false;
		if (caster.m_7307_(e))
			return false;
		return AwakeningConfig.USE_MOD_TARGET_FILTER ? LogicAttackProcedure.execute(level, caster, e) : true;
	}

	/**
	 * The box is cut to a sphere by squared distance from each target's bounding-box center, so r
	 * = 3 keeps centers within 9 squared blocks.
	 */
	public static List<LivingEntity> enemiesInRadius(ServerLevel level, LivingEntity caster, Vec3 c, double r) {
		double r2 = r * r;
		return level.m_6443_(LivingEntity.class,
				new AABB(c, c).m_82400_(r),
				e -> e.m_20191_().m_82399_().m_82557_(c) <= r2 && isValidTarget(level, caster, e));
	}

	/**
	 * Enemies inside a horizontal donut around {@code c}: {@code rMin <= horizontal dist <= rMax},
	 * and only targets at most {@code maxAbove} blocks above the center are hit.
	 */
	public static List<LivingEntity> enemiesInBand(ServerLevel level, LivingEntity caster, Vec3 c,
			double rMin, double rMax, double maxAbove) {
		double a2 = rMin * rMin, b2 = rMax * rMax;
		return level.m_6443_(LivingEntity.class,
				new AABB(c, c).m_82377_(rMax, 8.0, rMax),
				e -> {
					// Distance is measured from the entity's feet position in x and z only, so
					// height never affects the ring test.
					double dx = e.m_20185_() - c.f_82479_, dz = e.m_20189_() - c.f_82481_;
					double ds = dx * dx + dz * dz;
					return ds >= a2 && ds <= b2 && (e.m_20186_() - c.f_82480_) <= maxAbove && isValidTarget(level, caster, e);
				});
	}

	/** enemies whose body center passes within {@code radius} of the segment a&rarr;b. */
	public static List<LivingEntity> enemiesAlongSweep(ServerLevel level, LivingEntity caster, Vec3 a, Vec3 b,
			double radius) {
		AABB box = new AABB(a, b).m_82400_(radius);
		Vec3 ab = b.m_82546_(a);
		// The floor keeps a zero-length sweep (a equal to b) from dividing by zero; t then clamps
		// to 0 and the test becomes a plain sphere around a.
		double len2 = Math.max(ab.m_82556_(), 1e-6);
		double r2 = radius * radius;
		return level.m_6443_(LivingEntity.class, box, e -> {
			Vec3 p = e.m_20191_().m_82399_();
			// t is the projection of p onto the segment, clamped to [0, 1] so points beyond either
			// end measure to the nearer endpoint.
			double t = Math.max(0.0, Math.min(1.0, p.m_82546_(a).m_82526_(ab) / len2));
			Vec3 q = a.m_82549_(ab.m_82490_(t));
			return q.m_82557_(p) <= r2 && isValidTarget(level, caster, e);
		});
	}

	public static List<LivingEntity> nearestEnemies(ServerLevel level, LivingEntity caster, LivingEntity from,
			double r) {
		Vec3 c = from.m_20191_().m_82399_();
		List<LivingEntity> list = enemiesInRadius(level, caster, c, r);
		// from would otherwise appear in its own neighbour list whenever it is a valid target.
		list.remove(from);
		// Sorted nearest-first by squared distance to from; ties keep the order the level query
		// returned.
		list.sort(Comparator.comparingDouble(e -> e.m_20280_(from)));
		return list;
	}

	public static LivingEntity nearestEnemy(ServerLevel level, LivingEntity caster, Vec3 c, double r) {
		LivingEntity best = null;
		// Returns null when no valid target is within r.
		double bd = Double.MAX_VALUE;
		for (LivingEntity e : enemiesInRadius(level, caster, c, r)) {
			double d = e.m_20191_().m_82399_().m_82557_(c);
			if (d < bd) {
				bd = d;
				best = e;
			}
		}
		return best;
	}

	// ==================== damage / knockback ====================

	/** a damage number scaled by the caster's attack damage so a strong user hits harder. */
	public static float baseDamage(LivingEntity caster) {
		// Attack damage is read only when the caster has that attribute; otherwise 2.0 is used,
		// which the floor of 4.0 below then lifts.
		double atk = caster.m_21204_().m_22171_(Attributes.f_22281_)
				? caster.m_21133_(Attributes.f_22281_)
				: 2.0;
		// Example: attack 10 with DAMAGE_SCALE 1.5 gives 15; attack 2 or a missing attribute gives
		// 4 × 1.5 = 6.
		return (float) Math.max(4.0, atk) * AwakeningConfig.DAMAGE_SCALE;
	}

	/** apply awakening-skill damage; if the normal hurt left health and absorption unchanged, the damage is applied directly. */
	public static boolean hurt(ServerLevel level, LivingEntity caster, LivingEntity target, float amount) {
		DamageSource src = caster instanceof Player p
				? level.m_269111_().m_269075_(p)
				: level.m_269111_().m_269333_(caster);
		// Clearing invulnerability time lets consecutive skill hits land within the same frames
		// instead of being absorbed.
		target.f_19802_ = 0;
		// Raised before any damage call so hurt listeners reached from inside see isSkillDamage()
		// true; the finally block restores it even if hurting throws.
		skillDamageDepth++;
		try {
			float before = target.m_21223_() + target.m_6103_();
			boolean ok = target.m_6469_(src, amount);
			// Only a still-living target whose health and absorption did not drop gets the direct
			// path; a killed target, or one whose absorption soaked the hit, is never hit twice.
			if (target.m_6084_() && target.m_21223_() + target.m_6103_() >= before) {
				((LivingEntityHurtInvoker) target).umpremake$actuallyHurt(src, amount);
				// The result reports whether health or absorption actually fell on the direct path,
				// not what the first call returned.
				ok = target.m_21223_() + target.m_6103_() < before;
			}
			return ok;
		} finally {
			skillDamageDepth--;
		}
	}

	/** true while a skill is applying damage. */
	public static boolean isSkillDamage() {
		return skillDamageDepth > 0;
	}

	/** reliable clientward knockback (server velocity isn't always replicated for players). */
	public static void push(LivingEntity target, Vec3 impulse) {
		double res = target.m_21204_().m_22171_(Attributes.f_22278_)
				? target.m_21133_(Attributes.f_22278_)
				: 0.0;
		// Knockback resistance of 1 or more cancels the impulse; 0.4 keeps 60% of it, and negative
		// resistance amplifies it.
		target.m_20256_(target.m_20184_().m_82549_(impulse.m_82490_(Math.max(0.0, 1.0 - res))));
		target.f_19864_ = true; // surface the new velocity to the client
	}

	/** brief STUN (the mod's own stun effect) so a victim is held still. */
	public static void stun(LivingEntity target, int ticks) {
		// Reapplying replaces or extends an existing stun per vanilla effect-merging rules;
		// particles and icon are hidden.
		target.m_7292_(new MobEffectInstance(MinepieceModMobEffects.STUN.get(), ticks, 0, false, false));
	}

	// ==================== misc ====================

	public static void sound(Level level, Vec3 p, SoundEvent ev, float vol, float pitch) {
		level.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, ev, SoundSource.PLAYERS, vol, pitch);
	}
}
