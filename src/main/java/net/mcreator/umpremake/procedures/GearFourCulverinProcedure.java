/*
 * Runs the Gear Four Culverin attack on the server. It aims at the nearest eligible living entity
 * within 20 blocks or, failing that, at a point along the user's look vector. It lays a spiralling
 * line of Gomu arm entities from the user to that point and spawns a sized Strike entity there. It
 * then writes attack parameters into the caster's persistent data, calls RangeAttackProcedure and
 * KnockbackProcedure at the same point, and ends by clearing the caster's skill state; findNearest
 * and playSound are its helpers.
 */
package net.mcreator.umpremake.procedures;

import java.util.List;

import net.mcreator.minepiece.entity.EntityGomuArmEntity;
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
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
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
 * Gear Four Culverin: spawns a coiling chain of Gomu arms from the user toward the
 * nearest target (or a point ahead), then a Strike entity and a range attack at the end point.
 */
public class GearFourCulverinProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        // Non-living callers return at once with no effect and no state change.
        if (!(entity instanceof LivingEntity user)) return;

        // Off a ServerLevel nothing happens, including the reset of skill and g4_active at the
        // end, so such a call leaves the skill state as it was.
        if (world instanceof ServerLevel lvl) {
            double scale = ReturnEntitySizeProcedure.execute(entity);
            double multiplier = GetWeaponSizeProcedure.execute(entity);
            // The damage base grows with the square of scale and the square root of the weapon
            // multiplier: scale 1 and multiplier 1 give 1·1·√9 = 3, so the range attack below gets
            // Damage 54 and the Strike gets SIZE 6.
            double dmg = scale * scale * Math.sqrt(multiplier * 9.0);

            // Find nearest living entity (or aim point 20 blocks away)
            LivingEntity target = findNearest(world, user, 20.0);
            double tx, ty, tz;
            // With a target, the aim point is its position raised by half its m_20206_;
            // findNearest returns null when nothing qualifies.
            if (target != null) {
                tx = target.m_20185_(); ty = target.m_20186_() + target.m_20206_() * 0.5; tz = target.m_20189_();
            } else {
                // The fallback point is 20 blocks along the look vector's x and z but 10 along its
                // y, added on top of half the user's m_20206_ above y.
                Vec3 look = user.m_20154_();
                tx = x + look.f_82479_ * 20.0; ty = y + user.m_20206_() * 0.5 + look.f_82480_ * 10.0; tz = z + look.f_82481_ * 20.0;
            }

            // Spawn a chain of Gomu arms coiling from user to target
            int segments = Math.max(4, (int)(6.0 * scale));
            for (int i = 0; i < segments; i++) {
                // t runs from 1/segments up to exactly 1, so the first arm is already one step out
                // from the user and the last lands on the aim point.
                double t = (i + 1.0) / segments;
                double segX = x + (tx - x) * t;
                // Every segment starts 0.3 of the user's m_20206_ above y, so at t = 1 the last
                // arm sits that much above ty.
                double segY = y + user.m_20206_() * 0.3 + (ty - y) * t;
                double segZ = z + (tz - z) * t;

                // Coil offset (spiral) plus a vertical wave
                double spiral = 4.0;
                // The spiral radius (1 − t)·2 shrinks to 0 at the target, tightening the coil
                // toward the end; with 4 segments, t = 0.5 gives sin(2π) = 0 and cos(2π) = 1, an
                // offset of 0 on x and +1 on z.
                segX += Math.sin(t * Math.PI * spiral) * (1.0 - t) * 2.0;
                // This adds three half-waves over the chain with amplitude 0.5, and sin(3π) at t =
                // 1 is effectively 0.
                segY += Math.sin(t * Math.PI * 3.0) * 0.5;
                segZ += Math.cos(t * Math.PI * spiral) * (1.0 - t) * 2.0;

                Entity arm = MinepieceModEntities.ENTITY_GOMU_ARM.get().m_262451_(lvl, null, null,
                    BlockPos.m_274561_(segX, segY, segZ), MobSpawnType.MOB_SUMMONED, false, false);
                // A failed spawn skips that segment, including its particle.
                if (arm != null) {
                    if (arm instanceof LivingEntity arm_living) {
                        arm_living.m_21008_(InteractionHand.MAIN_HAND, user.m_21205_().m_41777_());
                    }
                    net.mcreator.minepiece.procedures.RotateEntityProcedure.execute(tx, ty, tz, arm);
                    // SIZE is written only when the arm has that attribute, as the user's m_20205_
                    // times 1.5 times scale.
                    if (arm instanceof LivingEntity arm_living2 && arm_living2.m_21204_().m_22171_(MinepieceModAttributes.SIZE.get()))
                        arm_living2.m_21051_(MinepieceModAttributes.SIZE.get()).m_22100_(user.m_20205_() * 1.5 * scale);
                    if (arm instanceof LivingEntity arm_living3 && !arm_living3.m_9236_().m_5776_())
                        arm_living3.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 10, 3, false, false));
                    // cnt_life is reset to 0 on every new arm before it is added to the level.
                    arm.getPersistentData().m_128347_("cnt_life", 0);
                    if (arm instanceof EntityGomuArmEntity) ((EntityGomuArmEntity) arm).setTexture("armament_haki");
                    lvl.m_7967_(arm);
                    lvl.m_8767_(ParticleTypes.f_123766_, segX, segY, segZ, 1, 0.3, 0.3, 0.3, 0.01);
                }
            }

            // Spawn a Strike entity at the end point for the main hit
            double fx = tx, fy = ty, fz = tz;
            Entity strike = MinepieceModEntities.ENTITY_STRIKE.get().m_262451_(lvl, null, null,
                BlockPos.m_274561_(fx, fy, fz), MobSpawnType.MOB_SUMMONED, false, false);
            if (strike != null) {
                // The spawn call takes a whole-block position, so the strike is moved to the exact
                // end point before rotation and adding.
                strike.m_6021_(fx, fy, fz);
                net.mcreator.minepiece.procedures.RotateEntityProcedure.execute(fx, fy, fz, strike);
                if (strike instanceof LivingEntity strike_living && strike_living.m_21204_().m_22171_(MinepieceModAttributes.SIZE.get()))
                    strike_living.m_21051_(MinepieceModAttributes.SIZE.get()).m_22100_(dmg * 2.0);
                if (strike instanceof EntityStrikeEntity) {
                    ((EntityStrikeEntity) strike).setTexture("armament_haki");
                    PlayAnimationEntity2Procedure.execute(strike, "idle3");
                }
                lvl.m_7967_(strike);
            }
            lvl.m_8767_(ParticleTypes.f_123812_, fx, fy, fz, 3, 1.0, 1.0, 1.0, 0.1);
            lvl.m_8767_(ParticleTypes.f_123766_, fx, fy, fz, 8, 1.5, 1.5, 1.5, 0.1);

            // Range attack at the end point
            entity.getPersistentData().m_128347_("x_pos", fx);
            entity.getPersistentData().m_128347_("y_pos", fy);
            entity.getPersistentData().m_128347_("z_pos", fz);
            entity.getPersistentData().m_128347_("Damage", dmg * 18.0);
            entity.getPersistentData().m_128347_("knockback", 2.0);
            entity.getPersistentData().m_128347_("effect", 4);
            entity.getPersistentData().m_128347_("projectile_type", 1);
            entity.getPersistentData().m_128379_("attack", true);
            RangeAttackProcedure.execute(world, fx, fy, fz, entity);
            // Knockback runs once, and only when a real target was found, never for the look-based
            // fallback point.
            if (target != null) {
                KnockbackProcedure.execute(world, fx, fy, fz, entity);
            }
            playSound(world, entity, "entity.player.attack.sweep", 0.8f, 0.9f);
            playSound(world, entity, "entity.wither.shoot", 0.6f, 1.5f);
            // Clear skill state
            if (!user.m_9236_().m_5776_()) user.m_21195_(MinepieceModMobEffects.SKILL.get());
            entity.getPersistentData().m_128347_("skill", 0);
            entity.getPersistentData().m_128347_("g4_active", 0);
            return;
        }
    }

    /**
     * Scans the box built from the user's block position and range for entities other than the
     * user that pass m_6084_, then skips non-living ones and players whose m_150110_().f_35937_ is
     * set. It keeps the smallest GetDistanceIteratorProcedure value, the strict < keeps the first
     * of equal distances, and an empty scan returns null.
     */
    private static LivingEntity findNearest(LevelAccessor world, LivingEntity user, double range) {
        if (!(world instanceof Level lvl)) return null;
        BlockPos c = BlockPos.m_274561_(user.m_20185_(), user.m_20186_(), user.m_20189_());
        List<Entity> list = lvl.m_6443_(Entity.class,
            new AABB(c, c).m_82400_(range), e -> e != user && e.m_6084_());
        LivingEntity best = null; double bestDist = Double.MAX_VALUE;
        for (Entity e : list) {
            if (!(e instanceof LivingEntity)) continue;
            if (e instanceof Player pl && pl.m_150110_().f_35937_) continue;
            double d = GetDistanceIteratorProcedure.execute(user, e);
            if (d < bestDist) { bestDist = d; best = (LivingEntity) e; }
        }
        return best;
    }

    private static void playSound(LevelAccessor world, Entity entity, String id, float vol, float pitch) {
        if (!(world instanceof Level lvl)) return;
        // An unknown sound id resolves to null, and that sound is skipped without failing the
        // attack.
        SoundEvent s = (SoundEvent) ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(id));
        if (s == null) return;
        BlockPos p = BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        // The sound plays at the caster's block position, not at the aim point, with a null player
        // argument.
        lvl.m_5594_(null, p, s, SoundSource.NEUTRAL, vol, pitch);
    }
}
