/*
 * Runs the Gear Four Kong Organ attack on the server. It aims at the nearest eligible living
 * entity within 12 blocks or at a point 12 blocks ahead, then scatters BARRAGE_COUNT Strike
 * entities at random offsets around that point, each with particles. It then stores attack
 * parameters on the caster and calls RangeAttackProcedure once and KnockbackProcedure three times
 * at the center. findNearest and playSound match the Culverin helpers, and the method ends by
 * clearing the caster's skill state.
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
 * Gear Four Kong Organ: a barrage of Strike entities scattered around the nearest
 * target (or a point ahead), followed by a range attack at the center.
 */
public class GearFourKongOrganProcedure {
    /**
     * This is the number of Strike entities per use; the first and last also get an extra burst of
     * the second particle type.
     */
    private static final int BARRAGE_COUNT = 8;

    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(entity instanceof LivingEntity user)) return;

        // Nothing runs outside a ServerLevel, so skill and g4_active are reset only on the server
        // path.
        if (world instanceof ServerLevel lvl) {
            double scale = ReturnEntitySizeProcedure.execute(entity);
            double multiplier = GetWeaponSizeProcedure.execute(entity);
            // This is the same damage base as Culverin: scale 1 and multiplier 1 give 3, so Damage
            // becomes 36 and each Strike's SIZE 4.5.
            double dmg = scale * scale * Math.sqrt(multiplier * 9.0);

            // Find nearest living entity (or aim point 12 blocks away)
            LivingEntity target = findNearest(world, user, 12.0);
            double tx, ty, tz;
            if (target != null) {
                tx = target.m_20185_(); ty = target.m_20186_() + target.m_20206_() * 0.5; tz = target.m_20189_();
            } else {
                Vec3 look = user.m_20154_();
                // Unlike Culverin, the fallback ignores the look vector's y, keeping the point at
                // half the user's m_20206_ above y.
                tx = x + look.f_82479_ * 12.0; ty = y + user.m_20206_() * 0.5; tz = z + look.f_82481_ * 12.0;
            }

            // Spawn BARRAGE_COUNT strike entities scattered around the target
            for (int i = 0; i < BARRAGE_COUNT; i++) {
                // Offsets lie within ±1.5·scale horizontally and ±1·scale vertically, so at scale
                // 1 the strikes fall in a 3 × 2 × 3 box around the aim point; Math.random makes
                // each use different.
                double offsetX = (Math.random() - 0.5) * 3.0 * scale;
                double offsetZ = (Math.random() - 0.5) * 3.0 * scale;
                double punchX = tx + offsetX;
                double punchY = ty + (Math.random() - 0.5) * 2.0 * scale;
                double punchZ = tz + offsetZ;

                Entity strike = MinepieceModEntities.ENTITY_STRIKE.get().m_262451_(lvl, null, null,
                    BlockPos.m_274561_(punchX, punchY, punchZ), MobSpawnType.MOB_SUMMONED, false, false);
                if (strike != null) {
                    // The strike is moved to the exact punch point because the spawn call takes
                    // only a whole-block position.
                    strike.m_6021_(punchX, punchY, punchZ);
                    net.mcreator.minepiece.procedures.RotateEntityProcedure.execute(punchX, punchY, punchZ, strike);
                    if (strike instanceof LivingEntity strike_living && strike_living.m_21204_().m_22171_(MinepieceModAttributes.SIZE.get()))
                        strike_living.m_21051_(MinepieceModAttributes.SIZE.get()).m_22100_(dmg * 1.5);
                    if (strike instanceof EntityStrikeEntity) {
                        ((EntityStrikeEntity) strike).setTexture("armament_haki");
                        PlayAnimationEntity2Procedure.execute(strike, "idle3");
                    }
                    lvl.m_7967_(strike);
                }
                // These particles appear whether or not the strike spawned.
                lvl.m_8767_(ParticleTypes.f_123766_, punchX, punchY, punchZ, 3, 0.5, 0.5, 0.5, 0.01);
                // With BARRAGE_COUNT 8, this matches i == 0 and i == 7.
                if (i == 0 || i == BARRAGE_COUNT - 1) {
                    lvl.m_8767_(ParticleTypes.f_123812_, punchX, punchY, punchZ, 2, 0.8, 0.8, 0.8, 0.1);
                }
            }
            // Central impact particles
            double centX = tx, centY = ty, centZ = tz;
            lvl.m_8767_(ParticleTypes.f_123812_, centX, centY, centZ, 8, 2.0, 1.5, 2.0, 0.1);
            lvl.m_8767_(ParticleTypes.f_123766_, centX, centY, centZ, 20, 2.5, 2.0, 2.5, 0.1);

            // Range attack at the center
            entity.getPersistentData().m_128347_("x_pos", tx);
            entity.getPersistentData().m_128347_("y_pos", ty);
            entity.getPersistentData().m_128347_("z_pos", tz);
            entity.getPersistentData().m_128347_("Damage", dmg * 12.0);
            entity.getPersistentData().m_128347_("knockback", 1.5);
            entity.getPersistentData().m_128347_("effect", 3);
            entity.getPersistentData().m_128347_("projectile_type", 1);
            entity.getPersistentData().m_128379_("attack", true);
            RangeAttackProcedure.execute(world, tx, ty, tz, entity);
            if (target != null) {
                // With a target, KnockbackProcedure runs three times in a row at the same center;
                // with the fallback point it never runs.
                for (int k = 0; k < 3; k++) KnockbackProcedure.execute(world, tx, ty, tz, entity);
            }
            playSound(world, entity, "entity.player.attack.sweep", 1.2f, 1.6f);
            playSound(world, entity, "entity.generic.explode", 0.8f, 2.0f);
            // SKILL is removed only when m_5776_ is false; skill and g4_active are zeroed either
            // way.
            if (!user.m_9236_().m_5776_()) user.m_21195_(MinepieceModMobEffects.SKILL.get());
            entity.getPersistentData().m_128347_("skill", 0);
            entity.getPersistentData().m_128347_("g4_active", 0);
            return;
        }
    }

    /**
     * This works the same as Culverin's findNearest: it keeps the nearest living non-user entity
     * that passes m_6084_, excludes players with m_150110_().f_35937_ set, keeps the first of
     * equal distances and returns null when none is found.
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
        // A missing sound id skips that sound without error.
        SoundEvent s = (SoundEvent) ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(id));
        if (s == null) return;
        BlockPos p = BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        // Sounds come from the caster's block position, not the barrage center.
        lvl.m_5594_(null, p, s, SoundSource.NEUTRAL, vol, pitch);
    }
}
