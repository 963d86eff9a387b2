/*
 * All flare state lives in the caster's persistent data. startProjectile sets the variant to
 * PROJECTILE and stores position and velocity; each tickProjectile moves the fireball until it
 * hits something or its flight runs out, then switches to ZONE; tickZone counts the zone down and
 * clears everything when it ends. isProjectile and isVariantActive let a caller tell which stage
 * is running. Vectors are stored as three separate doubles through put and get.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.phoenix.PhoenixForm;
import net.mcreator.umpremake.phoenix.PhoenixFx;
import net.mcreator.umpremake.util.AwakeningEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Phoenix Flare in the phoenix form: a blue fireball flies along the look and, where it hits,
 * leaves a burning zone. Both stages are ticked by the caster while the skill stays on 26.
 */
public class PhoenixFlareProjectileProcedure {

    /**
     * Variant 0 or absent means idle, 1 means flying, 2 means a burning zone.
     */
    private static final String KEY_VARIANT = "phoenixFlareVariant";
    private static final String KEY_TICKS = "phoenixFlareTicks";
    /**
     * Stored by put as three doubles: phoenixFlarePosX, phoenixFlarePosY and phoenixFlarePosZ.
     */
    private static final String KEY_POS = "phoenixFlarePos";
    private static final String KEY_VEL = "phoenixFlareVel";
    private static final int PROJECTILE = 1, ZONE = 2;
    /**
     * Measured in blocks per tick; with 30 flight ticks the fireball covers at most 30 steps,
     * about 48 blocks.
     */
    private static final double SPEED = 1.6;
    private static final int FLIGHT_TICKS = 30;
    /**
     * Over 100 ticks the zone shows flames 50 times and deals 10 damage pulses.
     */
    private static final int ZONE_TICKS = 100;
    /**
     * Damage and flame spread use half this radius, 2.5 blocks; the full radius is used only for
     * the ring visual.
     */
    private static final double ZONE_RADIUS = 5.0;

    /** Transformed by the base mod (its FORM attribute above 0); only players can be. */
    public static boolean inPhoenixForm(Entity entity) {
        return entity instanceof Player p && PhoenixForm.minePieceForm(p) > 0;
    }

    /**
     * An absent key reads as 0, so an entity that has never cast the flare counts as inactive.
     */
    public static boolean isVariantActive(Entity entity) {
        return entity.getPersistentData().m_128451_(KEY_VARIANT) != 0;
    }

    public static boolean isProjectile(Entity entity) {
        return entity.getPersistentData().m_128451_(KEY_VARIANT) == PROJECTILE;
    }

    /**
     * Removes all eight keys, including the three parts each of position and velocity, so a later
     * start begins from empty data.
     */
    public static void clearVariant(Entity entity) {
        for (String key : new String[] {KEY_VARIANT, KEY_TICKS, KEY_POS + "X", KEY_POS + "Y", KEY_POS + "Z", KEY_VEL + "X", KEY_VEL + "Y", KEY_VEL + "Z"})
            entity.getPersistentData().m_128473_(key);
    }

    /**
     * Starts from the eye position with a velocity equal to the look direction scaled by SPEED;
     * does nothing outside a ServerLevel, so no state is written on the client.
     */
    public static void startProjectile(LevelAccessor world, Entity entity) {
        if (!(world instanceof ServerLevel level))
            return;
        CompoundTag tag = entity.getPersistentData();
        Vec3 from = entity.m_146892_();
        tag.m_128405_(KEY_VARIANT, PROJECTILE);
        tag.m_128405_(KEY_TICKS, 0);
        put(tag, KEY_POS, from);
        put(tag, KEY_VEL, entity.m_20154_().m_82490_(SPEED));
        PhoenixFx.flash(level, from, 4);
        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.5f, 1.2f);
    }

    /** Moves the fireball one step; a block, an enemy or the end of its flight turns it into the zone. */
    public static void tickProjectile(LevelAccessor world, Entity entity) {
        // Only a player caster on a ServerLevel advances the fireball; in any other case the
        // stored state stays as it is.
        if (!(world instanceof ServerLevel level) || !(entity instanceof Player p))
            return;
        CompoundTag tag = entity.getPersistentData();
        Vec3 pos = get(tag, KEY_POS);
        Vec3 next = pos.m_82549_(get(tag, KEY_VEL));
        int ticks = tag.m_128451_(KEY_TICKS) + 1;
        // The ray runs from the stored position to the next one, so a block lying between two
        // steps is still found; fluids are ignored.
        BlockHitResult block = level.m_45547_(new ClipContext(pos, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        boolean hitBlock = block.m_6662_() != HitResult.Type.MISS;
        // Enemies are searched in the box spanning both points, grown by one block; the caster,
        // dead entities, spectators and allies are excluded.
        boolean hitEnemy = !level.m_6443_(LivingEntity.class, new AABB(pos, next).m_82400_(1.0),
                e -> e != p && e.m_6084_() && !e.m_5833_() && !e.m_7307_(p)).isEmpty();
        PhoenixFx.flames(level, next, 6, 0.2, 0.02);
        // For example, with no hit on the call where ticks reaches 30, the flight ends and the
        // zone forms at the step's end point.
        if (!hitBlock && !hitEnemy && ticks < FLIGHT_TICKS) {
            put(tag, KEY_POS, next);
            tag.m_128405_(KEY_TICKS, ticks);
            return;
        }
        // A block hit explodes at the exact hit point; an enemy hit or a timeout uses the end
        // point of the step.
        Vec3 at = hitBlock ? block.m_82450_() : next;
        // The fourth argument is 16 times PhoenixBountyProcedure.getScale, so a scale of 1.5 gives
        // 24.
        AwakeningEffects.hit(level, p, at, 2.0, 16 * PhoenixBountyProcedure.getScale(entity), 0.8);
        PhoenixFx.boom(level, at, 1.8);
        level.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_11874_, SoundSource.PLAYERS, 1.6f, 1.1f);
        // The zone is anchored at the impact point, and the tick counter restarts so tickZone
        // counts from zero.
        put(tag, KEY_POS, at);
        tag.m_128405_(KEY_VARIANT, ZONE);
        tag.m_128405_(KEY_TICKS, 0);
    }

    /** The zone burns foes every 10 ticks; when it dies out the skill ends. */
    public static void tickZone(LevelAccessor world, Entity entity) {
        // The count is saved before the world and player checks, so the zone still runs out after
        // 100 calls even where no effects can play.
        CompoundTag tag = entity.getPersistentData();
        int ticks = tag.m_128451_(KEY_TICKS) + 1;
        tag.m_128405_(KEY_TICKS, ticks);
        if (world instanceof ServerLevel level && entity instanceof Player p) {
            Vec3 at = get(tag, KEY_POS);
            if (ticks % 2 == 0)
                PhoenixFx.flames(level, at, 8, ZONE_RADIUS * 0.5, 0.02);
            // Every tenth tick (10, 20, up to 100) calls hit with 4 times the scale over 2.5
            // blocks; the pulse at tick 100 lands just before the cleanup below.
            if (ticks % 10 == 0) {
                AwakeningEffects.hit(level, p, at, ZONE_RADIUS * 0.5, 4 * PhoenixBountyProcedure.getScale(entity), 0);
                PhoenixFx.ring(level, at, 0.2, 16, ZONE_RADIUS, false);
            }
        }
        // Ending clears the flare keys, sets "skill" to 0 and removes SKILL, so the next tick no
        // longer runs this skill.
        if (ticks >= ZONE_TICKS) {
            clearVariant(entity);
            tag.m_128347_("skill", 0);
            if (entity instanceof LivingEntity le)
                le.m_21195_(MinepieceModMobEffects.SKILL.get());
        }
    }

    private static void put(CompoundTag tag, String key, Vec3 v) {
        tag.m_128347_(key + "X", v.f_82479_);
        tag.m_128347_(key + "Y", v.f_82480_);
        tag.m_128347_(key + "Z", v.f_82481_);
    }

    /**
     * Missing components read as 0.0, so an unset vector comes back as the origin.
     */
    private static Vec3 get(CompoundTag tag, String key) {
        return new Vec3(tag.m_128459_(key + "X"), tag.m_128459_(key + "Y"), tag.m_128459_(key + "Z"));
    }
}
