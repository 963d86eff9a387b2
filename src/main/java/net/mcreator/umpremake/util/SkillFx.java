/*
 * Static helpers that skill code calls on the server: per-entity counters and vectors kept as
 * doubles in the entity's persistent data, area hits, target picking, spawning of slash, ring and
 * lightning entities, particle and sound effects, and checks on advancements and held weapons. The
 * persistent data is shared state. hit and haoshokuPulse write Damage, Range, effect and knockback
 * into it right before RangeAttackProcedure runs, so those writes must come before that call.
 * Particle types and sounds are looked up by id and kept in concurrent maps.
 */
package net.mcreator.umpremake.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity;
import net.mcreator.minepiece.entity.EntitySlashEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.LogicAttackProcedure;
import net.mcreator.minepiece.procedures.PlayAnimationEntity2Procedure;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.mcreator.minepiece.procedures.ReturnEntitySizeProcedure;
import net.mcreator.minepiece.procedures.SetSummonedEntityProcedure;
import net.mcreator.umpremake.events.ConquerorHakiEffectHandler;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/**
 * Shared skill runtime: hit delivery, status helpers and the particle/sound/attribute toolkit.
 */
public final class SkillFx {
    private SkillFx() {}

    /**
     * Colours are RGB fractions in 0..1 and the second argument is the particle scale; black is
     * the largest of the four at 1.9.
     */
    public static final DustParticleOptions DUST_BLACK  = new DustParticleOptions(new Vector3f(0.06f, 0.04f, 0.08f), 1.9f);
    public static final DustParticleOptions DUST_RED    = new DustParticleOptions(new Vector3f(0.85f, 0.05f, 0.08f), 1.5f);
    public static final DustParticleOptions DUST_WHITE  = new DustParticleOptions(new Vector3f(0.95f, 0.95f, 1.0f), 1.3f);
    public static final DustParticleOptions DUST_PURPLE = new DustParticleOptions(new Vector3f(0.45f, 0.1f, 0.65f), 1.6f);
    /**
     * Keyed by the path passed to mp. Whatever is stored first for an id stays, so a later call
     * with a different fallback still gets the first cached value.
     */
    private static final Map<String, ParticleOptions> PARTICLE_CACHE = new ConcurrentHashMap<>();
    /**
     * Keyed by the full sound id. computeIfAbsent stores nothing when the lookup yields null, so a
     * missing sound is looked up again on every call.
     */
    private static final Map<String, SoundEvent> SOUND_CACHE = new ConcurrentHashMap<>();

    /**
     * Self-tick counters: bumps cnt1/cnt2 by one and returns the new cnt1.
     */
    public static int tick(Entity e) {
        // Absent counters read as 0, so the first call on a fresh entity returns 1. cnt2 moves in
        // step with cnt1 but is not returned, and the cast drops any fraction.
        e.getPersistentData().m_128347_("cnt1", e.getPersistentData().m_128459_("cnt1") + 1);
        e.getPersistentData().m_128347_("cnt2", e.getPersistentData().m_128459_("cnt2") + 1);
        return (int) e.getPersistentData().m_128459_("cnt1");
    }

    /**
     * Returns null for any accessor that is not a ServerLevel, so callers must check for null
     * before spawning or sending particles.
     */
    public static ServerLevel serverLevel(LevelAccessor world) {
        return world instanceof ServerLevel sl ? sl : null;
    }

    /** Entity's MCreator SIZE scaled the way hit ranges scale (size attr + Strength bonus). */
    public static double sizeScale(LivingEntity e) {
        // Each Strength amplifier level adds 2.5%, capped at amplifier 50.
        int strength = 0;
        if (e.m_21023_(MobEffects.f_19600_))
            strength = Math.min(e.m_21124_(MobEffects.f_19600_).m_19564_(), 50);
        // With amplifier 3 the factor is 1 + 3 × 0.025 = 1.075. An amplifier of 80 is clamped to
        // 50, which gives 2.25.
        return ReturnEntitySizeProcedure.execute(e) * (1 + strength * 0.025);
    }

    /**
     * The point sits 65% of the bounding-box height above the entity's position; for a 1.8-tall
     * body that is 1.17 up.
     */
    public static Vec3 chestPos(LivingEntity e) {
        return e.m_20182_().m_82520_(0, e.m_20206_() * 0.65, 0);
    }

    /**
     * COOLDOWN_TICKS is truncated to an int. Zero, a negative value or an absent key adds nothing;
     * otherwise the combat cooldown lasts that many ticks at amplifier 0 and is neither ambient
     * nor visible.
     */
    public static void applyCooldown(LivingEntity e) {
        int cd = (int) e.getPersistentData().m_128459_("COOLDOWN_TICKS");
        if (cd > 0)
            e.m_7292_(new MobEffectInstance(MinepieceModMobEffects.COOLDOWN_TIME_COMBAT.get(), cd, 0, false, false));
    }

    /**
     * Adds a 5-tick slowdown at amplifier 9 and zeroes horizontal velocity. Vertical velocity is
     * capped at 0, so the entity can still fall but cannot rise.
     */
    public static void freeze(LivingEntity e) {
        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 9, false, false));
        e.m_20334_(0, Math.min(e.m_20184_().f_82480_, 0), 0);
        e.f_19864_ = true;
    }

    /**
     * Conqueror's Haki (sovereign_haki) auto-grant. On players it only applies while they have
     * Conqueror's Haki toggled on; on other entities it always applies. Never fires on the client.
     */
    public static void ensureSovereign(LivingEntity e, int amplifier, int duration) {
        if (e.m_9236_().m_5776_()) return;
        if (e instanceof Player p && !ConquerorHakiEffectHandler.isEnabled(p)) return;
        // Because the refresh test uses &&, a current effect that is weaker but lasts longer is
        // kept. For example, amplifier 0 with 100 ticks left against a request for amplifier 1
        // over 60 ticks changes nothing. The new instance is both ambient and visible.
        MobEffectInstance cur = e.m_21124_(MinepieceModMobEffects.SOVEREIGN_HAKI.get());
        // Refresh only when absent, or when the current one is both weaker and shorter-lived.
        if (cur == null || cur.m_19564_() < amplifier && cur.m_19557_() < duration)
            e.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), duration, amplifier, true, true));
    }

    // ── 3-float aim-point store ──
    public static void clearAim(Entity e, String key) {
        // Zero is the only unset marker, so getVec on a cleared key returns the origin, which
        // cannot be told apart from a real aim point at 0, 0, 0.
        e.getPersistentData().m_128347_(key + "x", 0);
        e.getPersistentData().m_128347_(key + "y", 0);
        e.getPersistentData().m_128347_(key + "z", 0);
    }

    /**
     * The key gets the suffixes x, y and z, so key "aim" writes aimx, aimy and aimz. A key whose
     * suffixed forms match other stored names overwrites them.
     */
    public static void putVec(Entity e, String key, Vec3 v) {
        e.getPersistentData().m_128347_(key + "x", v.f_82479_);
        e.getPersistentData().m_128347_(key + "y", v.f_82480_);
        e.getPersistentData().m_128347_(key + "z", v.f_82481_);
    }

    /**
     * Reads the same three suffixed keys; any unset one reads back as 0.
     */
    public static Vec3 getVec(Entity e, String key) {
        return new Vec3(
                e.getPersistentData().m_128459_(key + "x"),
                e.getPersistentData().m_128459_(key + "y"),
                e.getPersistentData().m_128459_(key + "z"));
    }

    // ── animation attribute pulse (drives the client model) ──
    public static void animate(LevelAccessor world, Entity entity, double value1, double value2) {
        // Each attribute is written only if the entity has it, and non-living entities skip
        // straight to the procedure, which runs in every case.
        if (entity instanceof LivingEntity l) {
            if (l.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_1.get()))
                l.m_21051_(MinepieceModAttributes.ANIMATION_1.get()).m_22100_(value1);
            if (l.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_2.get()))
                l.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22100_(value2);
        }
        PlayAnimationProcedure.execute(world, entity);
    }

    // ── area hit delivery (RangeAttackProcedure) ──
    public static void hit(LevelAccessor world, Entity owner, Vec3 at, double range, double damage,
                           double knockback, double effect) {
        // The owner's persistent data is the only channel to RangeAttackProcedure here: every
        // parameter is written into it before the call.
        CompoundTag data = owner.getPersistentData();
        // Each point of cnt6 adds 5% damage.
        double power = 1.0 + data.m_128459_("cnt6") * 0.05;
        // With cnt6 = 4 and damage 10, power is 1.2 and Damage is stored as 12. Range, knockback
        // and effect are stored unscaled.
        data.m_128347_("Damage", damage * power);
        data.m_128347_("Range", range);
        data.m_128347_("effect", effect);
        // Every hit from this helper sets projectile_type to 1.
        data.m_128347_("projectile_type", 1);
        data.m_128347_("knockback", knockback);
        data.m_128379_("attack", true);
        RangeAttackProcedure.execute(world, at.f_82479_, at.f_82480_, at.f_82481_, owner);
        // After the attack, effectConfirm goes back to 0 and attack is set true again, so the
        // owner is still flagged as attacking after the call.
        data.m_128347_("effectConfirm", 0);
        data.m_128379_("attack", true);
    }

    /** Haoshoku Haki pulse: a low-damage, no-knockback effect-7 area hit with "ignore" set. */
    public static void haoshokuPulse(LevelAccessor world, Entity owner, Vec3 at, double range) {
        // Unlike hit, Damage is a flat 3 with no cnt6 scaling, and projectile_type and attack keep
        // whatever values they already had.
        CompoundTag data = owner.getPersistentData();
        data.m_128347_("Range", range);
        data.m_128347_("Damage", 3);
        data.m_128347_("knockback", 0);
        data.m_128347_("effect", 7);
        // ignore is set only around the call and cleared after it, so later hits through the same
        // data do not inherit it.
        data.m_128379_("ignore", true);
        RangeAttackProcedure.execute(world, at.f_82479_, at.f_82480_, at.f_82481_, owner);
        data.m_128379_("ignore", false);
        data.m_128347_("effectConfirm", 0);
    }

    /**
     * King Haki pressure: attackable foes in {@code radius} whose max health is at most 75% of
     * the owner's are stunned; the rest are slowed and weakened. The owner never counts.
     * Returns how many were affected.
     */
    public static int pressure(LevelAccessor world, ServerLevel sl, LivingEntity owner, Vec3 centre,
                               double radius, int stunTicks) {
        int affected = 0;
        // The search box is a cube with half-width radius around centre. No spherical distance
        // check follows, so entities in its corners, up to radius × √3 away, are included.
        AABB box = new AABB(centre, centre).m_82400_(radius);
        for (LivingEntity target : sl.m_6443_(LivingEntity.class, box,
                e -> e != owner && e.m_6084_())) {
            // LogicAttackProcedure decides whether the owner may attack this target; rejected
            // entities are skipped and not counted.
            if (!LogicAttackProcedure.execute(world, owner, target)) continue;
            // Compares max health. For an owner with 40 max health, targets at 30 or less are
            // stunned and a target at 31 is slowed and weakened.
            if (target.m_21233_() <= owner.m_21233_() * 0.75f) {
                // Weaker foes are stunned outright.
                target.m_7292_(new MobEffectInstance(MinepieceModMobEffects.STUN.get(),
                        stunTicks, 1, false, true));
            } else {
                // Tougher foes are slowed and weakened instead.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, stunTicks, 1, false, true));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, stunTicks, 0, false, true));
                // Only the slowed targets get particles, placed at 60% of their height.
                sl.m_8767_(ParticleTypes.f_123808_, target.m_20185_(), target.m_20186_()
                        + target.m_20206_() * 0.6, target.m_20189_(), 10, 0.4, 0.5, 0.4, 0.2);
            }
            // Both branches count, so the result is stunned plus slowed targets.
            affected++;
        }
        return affected;
    }

    // ── target acquisition ──
    /** Nearest attackable in-range LivingEntity within the owner's view cone (dot >= minDot). */
    public static LivingEntity nearestInCone(LevelAccessor world, ServerLevel sl, LivingEntity owner,
                                             double range, double minDot) {
        // The look vector is normalised so that the dot product below is the cosine of the angle
        // to the target; a minDot of 0.5 keeps targets within 60 degrees.
        Vec3 look = owner.m_20154_().m_82541_();
        Vec3 from = owner.m_146892_();
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        // The box inflated by range only prefilters; the exact distance and angle are checked
        // below.
        for (LivingEntity t : sl.m_6443_(LivingEntity.class, owner.m_20191_().m_82400_(range),
                e -> e != owner && e.m_6084_())) {
            if (!LogicAttackProcedure.execute(world, owner, t)) continue;
            // Vector from the owner's from point to the target's mid-height.
            Vec3 to = t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0).m_82546_(from);
            double d = to.m_82553_();
            // Targets closer than 0.001 are skipped because normalising a near-zero vector gives
            // no usable direction. On equal distances the first one found is kept.
            if (d < 1.0E-3 || d > range || to.m_82541_().m_82526_(look) < minDot) continue;
            if (d < bestDist) { bestDist = d; best = t; }
        }
        // Null when no candidate passes.
        return best;
    }

    /**
     * Spawn one slash entity owned by {@code owner} at a pose (yawDeg = horizontal facing,
     * pitchDeg = tilt), with the given SIZE, texture and animation.
     */
    public static void spawnSlash(ServerLevel sl, Entity owner, double x, double y, double z,
                                  float yawDeg, float pitchDeg, double size, String texture, String anim) {
        // The entity is created at the block containing x, y, z, and its exact position is set
        // right after.
        Entity e = MinepieceModEntities.ENTITY_SLASH.get()
                .m_262455_(sl, null, null, BlockPos.m_274561_(x, y, z),
                        MobSpawnType.MOB_SUMMONED, false, false);
        // Nothing spawns when creation returns null.
        if (e == null) return;
        e.m_6034_(x, y, z);
        // The slash is linked to the owner before it enters the world.
        SetSummonedEntityProcedure.execute(owner, e);
        e.m_20331_(true);
        if (e instanceof Mob m) m.m_21557_(true);
        e.m_146922_(yawDeg);
        e.m_146926_(pitchDeg);
        // The second pair of rotation fields gets the same yaw and pitch, so both sets agree from
        // the first tick.
        e.f_19859_ = yawDeg;
        e.f_19860_ = pitchDeg;
        // Living slashes also get their body and head rotations set to the yaw, and their SIZE
        // when they carry that attribute.
        if (e instanceof LivingEntity le) {
            le.m_5618_(yawDeg);
            le.m_5616_(yawDeg);
            le.f_20884_ = yawDeg;
            le.f_20886_ = yawDeg;
            if (le.m_21204_().m_22171_(MinepieceModAttributes.SIZE.get()))
                le.m_21051_(MinepieceModAttributes.SIZE.get()).m_22100_(size);
        }
        if ((Object) e instanceof EntitySlashEntity slash) slash.setTexture(texture);
        PlayAnimationEntity2Procedure.execute(e, anim);
        // The entity joins the world only after its pose, size, texture and animation are all set.
        sl.m_7967_(e);
    }

    /** Spawns a Haoshoku Haki ring entity with a random yaw and the given size and texture. */
    public static void hakiRing(ServerLevel sl, Vec3 at, double size, String texture) {
        // Follows the same creation path as spawnSlash but sets no owner; the yaw is random in the
        // range 0 to 360 degrees.
        Entity e = MinepieceModEntities.ENTITY_HAOSHOKU_HAKI_2.get()
                .m_262455_(sl, null, null, BlockPos.m_274446_(at),
                        MobSpawnType.MOB_SUMMONED, false, false);
        if (e == null) return;
        e.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        e.m_146922_(sl.f_46441_.m_188501_() * 360f);
        if ((Object) e instanceof EntityHaoshokuHaki2Entity ring) {
            // DATA_logic_set is set to true through the entity's synced data.
            ring.m_20088_().m_135381_(EntityHaoshokuHaki2Entity.DATA_logic_set, true);
            ring.setTexture(texture);
        }
        if (e instanceof LivingEntity le && le.m_21204_().m_22171_(MinepieceModAttributes.SIZE.get()))
            le.m_21051_(MinepieceModAttributes.SIZE.get()).m_22100_(size);
        sl.m_7967_(e);
    }

    /** Visual-only lightning bolt (cosmetic, no fire or damage). */
    public static void visualLightning(ServerLevel sl, Vec3 at) {
        LightningBolt bolt = EntityType.f_20465_.m_20615_(sl);
        // If the type cannot create a bolt here, nothing spawns.
        if (bolt == null) return;
        bolt.m_6027_(at.f_82479_, at.f_82480_, at.f_82481_);
        bolt.m_20874_(true);
        sl.m_7967_(bolt);
    }

    /** Jagged particle lightning column from top to bottom. */
    public static void bolt(ServerLevel sl, Vec3 top, Vec3 bottom, ParticleOptions particle, int segments) {
        // Walks from top to bottom in segments steps. Each step emits four particles at fractions
        // k/3, so each joint gets two; 5 segments give 20 particles. Zero or negative segments
        // draw nothing.
        Vec3 prev = top;
        for (int i = 1; i <= segments; i++) {
            Vec3 next = top.m_165921_(bottom, i / (double) segments);
            // The final point is not offset, so the column ends exactly at bottom. Inner points
            // shift by up to ±0.6 sideways and ±0.2 vertically.
            if (i < segments) // jag the inner points sideways for the lightning crack
                next = next.m_82520_((sl.f_46441_.m_188500_() - 0.5) * 1.2,
                        (sl.f_46441_.m_188500_() - 0.5) * 0.4, (sl.f_46441_.m_188500_() - 0.5) * 1.2);
            for (int k = 0; k <= 3; k++) {
                Vec3 p = prev.m_165921_(next, k / 3.0);
                sl.m_8767_(particle, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
            }
            prev = next;
        }
    }

    // ── cheap geometric VFX helpers ──
    /** A horizontal ring of particles, alternating two types for a layered aura look. */
    public static void ring(ServerLevel sl, Vec3 centre, double radius, int points,
                            ParticleOptions evenParticle, ParticleOptions oddParticle) {
        for (int i = 0; i < points; i++) {
            // Points are spaced evenly by angle; 8 points give 45-degree steps. With an odd count,
            // index 0 and the last index are both even, so two evenParticle points meet at the
            // seam.
            double ang = (i / (double) points) * Math.PI * 2;
            sl.m_8767_(i % 2 == 0 ? evenParticle : oddParticle,
                    centre.f_82479_ + Math.cos(ang) * radius, centre.f_82480_,
                    centre.f_82481_ + Math.sin(ang) * radius, 1, 0.1, 0.15, 0.1, 0);
        }
    }

    /** Particle dotted line from a to b. */
    public static void line(ServerLevel sl, ParticleOptions particle, Vec3 a, Vec3 b, int points) {
        // Zero or negative points still draw both ends. The loop runs n + 1 times, so points 4
        // gives 5 particles, a and b included.
        int n = Math.max(1, points);
        for (int i = 0; i <= n; i++) {
            Vec3 v = a.m_165921_(b, i / (double) n);
            sl.m_8767_(particle, v.f_82479_, v.f_82480_, v.f_82481_, 1, 0.02, 0.02, 0.02, 0);
        }
    }

    // ── registry lookups ──
    /** A minepiece particle type by path, resolved then cached; the fallback when it isn't simple options. */
    public static ParticleOptions mp(String id, ParticleOptions fallback) {
        // The registry lookup runs once per id under the minepiece namespace. A type that is
        // itself ParticleOptions is used as is; otherwise the fallback is cached for that id.
        return PARTICLE_CACHE.computeIfAbsent(id, key -> {
            ParticleType<?> type = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", key));
            return type instanceof ParticleOptions po ? po : fallback;
        });
    }

    /**
     * id must be a full resource id, namespace included, unlike mp, which always uses minepiece.
     */
    public static void sound(ServerLevel sl, Vec3 at, String id, float volume, float pitch) {
        SoundEvent ev = SOUND_CACHE.computeIfAbsent(id,
                key -> ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(key)));
        // An unknown id plays nothing. A found sound plays for everyone nearby, in the PLAYERS
        // category.
        if (ev != null)
            sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ev, SoundSource.PLAYERS, volume, pitch);
    }

    /** Top of the MOTION_BLOCKING heightmap at x/z, or fallbackY when that is at the world bottom. */
    public static double groundY(ServerLevel sl, double x, double fallbackY, double z) {
        // Coordinates are floored, so x = -0.5 maps to column -1, not 0.
        int gy = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
        // A heightmap value at or below the world's minimum height is treated as no ground, and
        // fallbackY is returned.
        return gy > sl.m_141937_() ? gy : fallbackY;
    }

    // ── geometry helpers ──
    public static Vec3 randomDir(RandomSource rnd) {
        // Choosing y uniformly in -1..1 and the angle uniformly gives a uniform direction on the
        // unit sphere; the max keeps the square root from seeing a tiny negative.
        double a = rnd.m_188500_() * Math.PI * 2;
        double y = rnd.m_188500_() * 2 - 1;
        double r = Math.sqrt(Math.max(0, 1 - y * y));
        return new Vec3(Math.cos(a) * r, y, Math.sin(a) * r);
    }

    public static float yawDeg(Vec3 dir) {
        // (0, 0, 1) gives 0 degrees, (-1, 0, 0) gives 90 and (1, 0, 0) gives -90.
        return (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_));
    }

    public static float pitchDeg(Vec3 dir) {
        // Expects a unit vector. y is clamped so asin never gets a value outside -1..1. Straight
        // up (y = 1) returns -90, since negative pitch faces upward.
        return (float) -Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, dir.f_82480_))));
    }

    // ── advancement gates ──
    public static boolean hasHaoshokuHaki(Entity e) {
        // A Player whose ability flag f_35937_ is set passes without the advancement check.
        if (e instanceof Player p && p.m_150110_().f_35937_) return true;
        if (e instanceof ServerPlayer sp) {
            // Any exception during the lookup counts as not having the advancement.
            try {
                Advancement adv = sp.f_8924_.m_129889_()
                        .m_136041_(new ResourceLocation("minepiece", "skill_haoshoku_haki"));
                // The advancement must exist on the server and be done for this player.
                return adv != null && sp.m_8960_().m_135996_(adv).m_8193_();
            } catch (Exception ex) { return false; }
        }
        // Non-players always pass; players need the advancement.
        return !(e instanceof Player);
    }

    // ── bounty-scaled player auras ──
    /** Highest bounty-grade advancement earned, as a radius multiplier: 1.0 → 2.1. */
    public static double bountyAoEScale(Entity source) {
        // The same ability flag that bypasses hasHaoshokuHaki gives the top multiplier directly.
        if (source instanceof Player p && p.m_150110_().f_35937_) return 2.1;
        if (source instanceof ServerPlayer sp) {
            // Any exception falls back to the base multiplier 1.0.
            try {
                ServerAdvancementManager mgr = sp.f_8924_.m_129889_();
                String[] grades = {"grade_30_m", "grade_100_m", "grade_300_m", "grade_400_m",
                        "grade_500_m", "grade_1500_m", "grade_3000_m"};
                double[] mults = {1.0, 1.15, 1.3, 1.45, 1.6, 1.85, 2.1};
                double out = 1.0;
                // Every grade is checked in order and a later match overwrites an earlier one, so
                // the highest earned grade wins even when lower ones are missing. Earning
                // grade_100_m and grade_500_m gives 1.6.
                for (int i = 0; i < grades.length; i++) {
                    Advancement adv =
                            mgr.m_136041_(new ResourceLocation("minepiece", grades[i]));
                    if (adv != null && sp.m_8960_().m_135996_(adv).m_8193_()) out = mults[i];
                }
                return out;
            } catch (Exception ex) { return 1.0; }
        }
        // Non-players get 1.0 here, whereas hasHaoshokuHaki lets them pass.
        return 1.0;
    }

    // ── weapon gates for the weapon-conditional moves (by item class or registry path) ──
    public static boolean holdsSword(LivingEntity e) { return holds(e, true); }
    public static boolean holdsAxe(LivingEntity e) { return holds(e, false); }
    /**
     * Checks the two held stacks in order and returns true on the first match; empty stacks are
     * skipped.
     */
    private static boolean holds(LivingEntity e, boolean sword) {
        for (ItemStack stack : new ItemStack[] { e.m_21205_(), e.m_21206_() }) {
            if (stack == null || stack.m_41619_()) continue;
            Item item = stack.m_41720_();
            // The class check comes first; if it fails, the item's registry path is matched by
            // substring.
            if (sword ? item instanceof SwordItem
                      : item instanceof AxeItem)
                return true;
            try {
                ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
                if (key != null) {
                    String path = key.m_135815_();
                    // Matching is by substring, so any path containing "axe", pickaxe included,
                    // counts as an axe.
                    if (sword ? (path.contains("sword") || path.contains("saber") || path.contains("katana")
                                    || path.contains("cutlass") || path.contains("griffon"))
                              : path.contains("axe"))
                        return true;
                }
            } catch (Exception ignored) {}
        }
        // Reached when neither stack matches by class or by path; an exception in the registry
        // lookup only moves on to the next stack.
        return false;
    }
}
