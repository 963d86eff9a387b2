package net.mcreator.minepiece.mochi;

import java.util.List;

import net.mcreator.minepiece.awakening.AwakeningCombat;
import net.mcreator.minepiece.awakening.AwakeningSkill;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Targeting helpers for the Mochi skills. Candidate targets come from
 * {@link AwakeningCombat#enemiesInRadius}.
 */
public final class MochiTarget {
	private MochiTarget() {}

	/** Mean position of the (non-empty) entity list. */
	public static Vec3 centroid(List<LivingEntity> entities) {
		// On an empty list n is 0, and each sum / 0 yields NaN, not an exception, so callers must
		// check emptiness first.
		double sx = 0, sy = 0, sz = 0;
		for (LivingEntity e : entities) {
			sx += e.m_20185_();
			sy += e.m_20186_();
			sz += e.m_20189_();
		}
		int n = entities.size();
		return new Vec3(sx / n, sy / n, sz / n);
	}

	/** Closest entity to {@code pos}, or null if empty. */
	public static LivingEntity nearest(List<LivingEntity> entities, Vec3 pos) {
		LivingEntity best = null;
		double bestDistance = Double.MAX_VALUE;
		for (LivingEntity e : entities) {
			double distance = e.m_20182_().m_82557_(pos);
			// A strict < keeps the first of several equally close entities.
			if (distance < bestDistance) {
				bestDistance = distance;
				best = e;
			}
		}
		return best;
	}

	/** Ground-snap under {@code entity}, or its own position if it's already grounded. */
	public static Vec3 groundPos(ServerLevel level, LivingEntity entity) {
		if (entity.m_20096_()) return entity.m_20182_();
		// The probe starts 2 blocks above the entity's feet, so a target slightly below the
		// surface still lands on top.
		return AwakeningSkill.snapToGround(level, new Vec3(entity.m_20185_(), entity.m_20186_() + 2.0, entity.m_20189_()), 14);
	}

	/**
	 * Aim-assist resolve. Prefer the centroid of enemies within {@code crossRadius} of the
	 * crosshair; else the enemy within {@code searchRadius} of the owner that is closest to
	 * the crosshair; failing that, the crosshair itself. A target point is snapped to the
	 * ground. Then {@code current} is lerped toward the desired point by {@code lerp};
	 * a null or zero {@code current} snaps straight to it.
	 */
	public static Vec3 magnet(ServerLevel level, LivingEntity owner, Vec3 crosshair, Vec3 current, double crossRadius, double searchRadius, double lerp) {
		Vec3 desired = crosshair;
		List<LivingEntity> nearCursor = AwakeningCombat.enemiesInRadius(level, owner, crosshair, crossRadius);
		if (!nearCursor.isEmpty()) {
			desired = centroid(nearCursor);
		} else {
			// Enemies are gathered around the owner but ranked by closeness to the crosshair.
			LivingEntity target = nearest(AwakeningCombat.enemiesInRadius(level, owner, owner.m_20182_(), searchRadius), crosshair);
			if (target != null) desired = target.m_20182_();
		}
		// This is a reference comparison: a point taken from an enemy is snapped, but the raw
		// crosshair is returned unsnapped.
		if (desired != crosshair) {
			desired = AwakeningSkill.snapToGround(level, new Vec3(desired.f_82479_, desired.f_82480_ + 2.0, desired.f_82481_), 14);
		}
		// A current at or near the origin counts as unset. Example: current x=10, desired x=18,
		// lerp 0.25 gives x=12.
		if (current == null || current.m_82556_() < 1.0E-6) return desired;
		return current.m_82549_(desired.m_82546_(current).m_82490_(lerp));
	}
}
