/*
 * Performs one area strike for a living user on a server level: it picks an aim point, steps at
 * most a few blocks toward it, spawns a strike entity there with particles, and runs an area
 * attack. The impact point and attack values are written to the caster's persistent data just
 * before RangeAttackProcedure receives that same entity. Knockback follows only if a target was
 * found. Afterwards it plays two sounds, removes the SKILL effect and zeroes the skill flags, so
 * the hit happens in a single call.
 */
package net.mcreator.umpremake.procedures;

import java.util.List;

import net.mcreator.minepiece.entity.EntityStrikeEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.GetDistanceIteratorProcedure;
import net.mcreator.minepiece.procedures.GetWeaponSizeProcedure;
import net.mcreator.minepiece.procedures.KnockbackProcedure;
import net.mcreator.minepiece.procedures.PlayAnimationEntity2Procedure;
import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.mcreator.minepiece.procedures.ReturnEntitySizeProcedure;
import net.mcreator.minepiece.procedures.RotateEntityProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Rhino Schneider: a single area hit in front of the user, moved toward the
 * nearest living entity within TARGET_RANGE, or along the look vector when
 * there is none. A strike entity is spawned at the impact point as the visual,
 * and the skill ends right after the hit.
 */
public class GearFourRhinoSchneiderProcedure {

	// Max radius of nearest-enemy candidate search around the player.
	private static final double TARGET_RANGE = 8.0;
	// Fallback projection when no enemy is close: aim this far
	// along the player's look vector.
	private static final double AUTO_RANGE = 8.0;
	// Knockback + effect payload
	private static final double DAMAGE = 35.0;
	/**
	 * Stored unchanged, unlike DAMAGE, which is multiplied by charge.
	 */
	private static final double KNOCKBACK = 3.5;
	// Effect id passed to RangeAttackProcedure.
	private static final double EFFECT_TYPE = 8.0;

	/**
	 * Does nothing unless entity is a LivingEntity and world is a ServerLevel.
	 */
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity instanceof LivingEntity user) {
			if (world instanceof ServerLevel serverLevel) {
				double size = ReturnEntitySizeProcedure.execute(entity);
				double damageMultiplier = GetWeaponSizeProcedure.execute(entity);
				// Both size and weapon multiplier scale the hit; with size 1 and multiplier 1,
				// charge = 1·1·√9 = 3, giving damage 105 and a strike SIZE of 9.
				double charge = size * size * Math.sqrt(damageMultiplier * 9);

				// Aim at the nearest living entity; otherwise at a point
				// along the look vector.
				LivingEntity target = findNearest(world, user, TARGET_RANGE);
				// A found target is aimed at its mid-height.
				double tx, ty, tz;
				if (target != null) {
					tx = target.m_20185_();
					ty = target.m_20186_() + target.m_20206_() * 0.5;
					tz = target.m_20189_();
				} else {
					Vec3 look = user.m_20154_();
					tx = x + look.f_82479_ * AUTO_RANGE;
					// The fallback uses only the horizontal look components, so looking up or down
					// does not tilt the aim; height is fixed at 0.3 of the user's height.
					ty = y + user.m_20206_() * 0.3;
					tz = z + look.f_82481_ * AUTO_RANGE;
				}

				// Move toward the target, at most 4 blocks (2 for the
				// vertical part).
				double dx = tx - x;
				double dy = ty - y;
				double dz = tz - z;
				double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
				// Forcing dist to 1 avoids dividing by a near-zero length when the aim point sits
				// on the user.
				if (dist < 0.1)
					dist = 1.0;
				// Each axis is capped on its own. Example: dx=4, dy=3, dz=0 gives dist 5, so
				// impactX = x + 0.8·4 = x+3.2 and impactY = y + 0.6·2 = y+1.2.
				double impactX = x + (dx / dist) * Math.min(dist, 4.0);
				double impactY = y + (dy / dist) * Math.min(dist, 2.0);
				double impactZ = z + (dz / dist) * Math.min(dist, 4.0);

				// Spawn the strike visual at the impact point.
				Entity schneiderStrike = MinepieceModEntities.ENTITY_STRIKE.get().m_262451_(serverLevel, null,
						null, BlockPos.m_274561_(impactX, impactY, impactZ), MobSpawnType.MOB_SUMMONED, false, false);
				// The strike is only a visual, so a failed spawn skips it while the attack still
				// runs.
				if (schneiderStrike != null) {
					schneiderStrike.m_6021_(impactX, impactY, impactZ);
					RotateEntityProcedure.execute(impactX, impactY, impactZ, schneiderStrike);
					// SIZE is set only when the strike has that attribute.
					if (schneiderStrike instanceof LivingEntity _livEntSchneiderArmor
							&& _livEntSchneiderArmor.m_21204_().m_22171_(MinepieceModAttributes.SIZE.get()))
						_livEntSchneiderArmor.m_21051_(MinepieceModAttributes.SIZE.get()).m_22100_(3 * charge);
					if (schneiderStrike instanceof EntityStrikeEntity _schneiderStrikeEntity) {
						_schneiderStrikeEntity.setTexture("armament_haki");
						PlayAnimationEntity2Procedure.execute(schneiderStrike, "idle3");
					}
					// The strike is added to the level only after its position, size, texture and
					// animation are set.
					serverLevel.m_7967_(schneiderStrike);
				}

				// Impact particles.
				serverLevel.m_8767_(ParticleTypes.f_123812_, impactX, impactY, impactZ, 5, 1.5, 1.0, 1.5, 0.1);
				serverLevel.m_8767_(ParticleTypes.f_123766_, impactX, impactY, impactZ, 15, 2.0, 1.5, 2.0, 0.1);
				serverLevel.m_8767_(ParticleTypes.f_123777_, impactX, impactY, impactZ, 20, 2.0, 1.0, 2.0, 0.05);

				// Area attack at the impact point.
				entity.getPersistentData().m_128347_("x_pos", impactX);
				entity.getPersistentData().m_128347_("y_pos", impactY);
				entity.getPersistentData().m_128347_("z_pos", impactZ);
				entity.getPersistentData().m_128347_("Damage", DAMAGE * charge);
				entity.getPersistentData().m_128347_("knockback", KNOCKBACK);
				entity.getPersistentData().m_128347_("effect", EFFECT_TYPE);
				entity.getPersistentData().m_128347_("projectile_type", 1);
				entity.getPersistentData().m_128379_("attack", true);
				RangeAttackProcedure.execute(world, impactX, impactY, impactZ, entity);
				// With no target, the strike still deals area damage but skips KnockbackProcedure.
				if (target != null) {
					KnockbackProcedure.execute(world, impactX, impactY, impactZ, entity);
				}
				// Impact sounds, then end the skill.
				playSound(world, entity, "entity.wither.shoot", 1.0f, 0.5f);
				playSound(world, entity, "entity.generic.explode", 1.0f, 1.2f);
				if (!user.m_9236_().m_5776_())
					user.m_21195_(MinepieceModMobEffects.SKILL.get());
				// Zeroing skill and g4_active ends the skill immediately after the single hit.
				entity.getPersistentData().m_128347_("skill", 0);
				entity.getPersistentData().m_128347_("g4_active", 0);
			}
		}
	}

	/**
	 * Searches a cube, not a sphere, of half-width range around the user's block position,
	 * excluding the user and entities failing m_6084_. Non-living entities and players whose
	 * f_35937_ flag is set are skipped. The strict < comparison keeps the first of equally near
	 * entities. It returns null when nothing qualifies or world is not a Level.
	 */
	private static LivingEntity findNearest(LevelAccessor world, LivingEntity user, double range) {
		if (world instanceof Level level) {
			BlockPos c = BlockPos.m_274561_(user.m_20185_(), user.m_20186_(), user.m_20189_());
			List<Entity> list = level.m_6443_(Entity.class,
					new AABB(c, c).m_82400_(range),
					e1 -> (e1 != user && e1.m_6084_()));
			LivingEntity best = null;
			double bestDist = Double.MAX_VALUE;
			for (Entity e : list) {
				if (!(e instanceof LivingEntity))
					continue;
				if (e instanceof Player p && p.m_150110_().f_35937_)
					continue;
				double d = GetDistanceIteratorProcedure.execute(user, e);
				if (d < bestDist) {
					bestDist = d;
					best = (LivingEntity) e;
				}
			}
			return best;
		}
		return null;
	}

	/**
	 * An id missing from the sound registry is silently ignored; otherwise the sound plays at the
	 * entity's block position with a null player argument.
	 */
	private static void playSound(LevelAccessor world, Entity entity, String id, float vol, float pitch) {
		if (world instanceof Level level) {
			SoundEvent s = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(id));
			if (s == null)
				return;
			BlockPos p = BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
			level.m_5594_(null, p, s, SoundSource.NEUTRAL, vol, pitch);
		}
	}
}
