/*
 * Runs a GeckoLib-animated projectile whose behaviour depends on a synced mode integer. HOLD pins
 * it ahead of the owner's look vector and grows its scale. FLY moves it along its velocity, with
 * optional homing, and blasts on block or entity contact. ORBIT circles the owner and hits what it
 * brushes, and a boomerang flag turns FLY into an out-and-back path. Callers build it with create,
 * may tune it with setHoming, setCharge, setPower or setDamage, and change mode with launch,
 * launchBoomerang or startOrbit. On the server each tick checks the owner and the lifetime, then
 * dispatches on mode; the client only spawns particles from the synced kind, scale and
 * owner-is-player values.
 */
package net.mcreator.umpremake.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.umpremake.init.ImuEntities;
import net.mcreator.umpremake.util.ImuCombat;
import net.mcreator.umpremake.util.ImuSfx;
import net.mcreator.umpremake.util.ImuVfx;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Projectile drawn as a 3D model with a particle trail. Mode HOLD keeps it in
 *  front of the caster while charging, FLY sends it forward until it hits
 *  something or expires, ORBIT circles the caster. */
public class ImuProjectileEntity extends Entity implements GeoEntity {
    /**
     * Values stored in the synced MODE field; the tick switch handles HOLD and ORBIT explicitly
     * and treats every other value, FLY included, as flight.
     */
    public static final int MODE_HOLD = 0;
    public static final int MODE_FLY = 1;
    public static final int MODE_ORBIT = 2;

    /**
     * Per-kind tuning read by explode, flightVfx and clientParticles; the constant's ordinal is
     * the synced id, so byId depends on declaration order.
     */
    public enum Kind {
        // model, texture, scale, blast, dmg, knock, stun, burstKind, burstScale
        OMEN("imu_omen_orb", "imu_violet", 1.5F, 14, 8, 1.7, 50, ImuFxEntity.Kind.OMEN_BURST, 3.4F),
        ECLIPSE("imu_omen_orb", "imu_crimson", 0.55F, 3.2, 3, 0.9, 12, ImuFxEntity.Kind.CRIMSON_BURST, 1.5F),
        STAR("imu_dominion_star", "imu_crimson", 1.0F, 6.5, 8, 2.1, 40, ImuFxEntity.Kind.CRIMSON_BURST, 2.9F),
        VOID_SEED("imu_omen_orb", "imu_violet", 0.6F, 4.2, 6, 1.1, 20, ImuFxEntity.Kind.OMEN_BURST, 1.4F);

        public final String model, texture;
        public final float scale;
        public final double blastRadius;
        public final float damage;
        public final double knock;
        public final int stun;
        public final ImuFxEntity.Kind burst;
        public final float burstScale;

        Kind(String m, String t, float s, double r, float d, double k, int st, ImuFxEntity.Kind b, float bs) {
            this.model = m;
            this.texture = t;
            this.scale = s;
            this.blastRadius = r;
            this.damage = d;
            this.knock = k;
            this.stun = st;
            this.burst = b;
            this.burstScale = bs;
        }

        /**
         * Clamps instead of throwing: -3 maps to OMEN and 9 to VOID_SEED, so any integer yields a
         * kind.
         */
        public static Kind byId(int id) {
            Kind[] v = Kind.values();
            return v[Math.max(0, Math.min(v.length - 1, id))];
        }
    }

    /**
     * Synced values, given their starting values in m_8097_; the kind travels as its ordinal.
     */
    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.m_135353_(ImuProjectileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> MODE = SynchedEntityData.m_135353_(ImuProjectileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> SCALE = SynchedEntityData.m_135353_(ImuProjectileEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Set once in create from whether the owner is a Player; clientParticles reads it to spawn
     * fewer dark particles for player casters.
     */
    private static final EntityDataAccessor<Boolean> OWNER_PLAYER = SynchedEntityData.m_135353_(ImuProjectileEntity.class, EntityDataSerializers.f_135035_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Only the UUID is kept, and getOwner resolves it again every tick, so an owner that cannot be
     * found yields null rather than a stale reference.
     */
    private UUID owner;
    private int age;
    /**
     * Compared with age each tick; create, setCharge, launch and startOrbit all rewrite it, so the
     * last of these calls decides the lifetime.
     */
    private int maxAge = 80;
    private boolean homing;
    /**
     * Scale that tickHold grows toward; create sets it to the kind scale and setCharge enlarges
     * it.
     */
    private float targetScale = 1F;

    // orbit state
    private float orbitAngle;
    private float orbitSpeed = 16F;
    private double orbitRadius = 3.5;
    /**
     * Tick of the last hit per target UUID, shared by the orbit and boomerang hit loops to space
     * out repeat hits; entries are only overwritten, never removed.
     */
    private final Map<UUID, Integer> lastHit = new HashMap<>();

    // boomerang: fly out then home back to the owner and reverse-hit
    private boolean boomerang;
    private boolean returning;
    /**
     * Age at which the outbound boomerang leg ends; turnAge records the tick it actually turned,
     * which drives the return speed ramp and the 60-tick return limit.
     */
    private int outEnd;
    private int turnAge;

    /**
     * Clamped to 0..1 by setCharge; besides the multipliers it directly widens the Omen pull and
     * enlarges the Omen impact effects.
     */
    private float chargeFrac;

    public ImuProjectileEntity(EntityType<? extends ImuProjectileEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    /**
     * Builds, configures and adds the entity to the level in one call. A HOLD projectile starts at
     * one fifth of the kind scale with a 45-tick life, so OMEN starts at 1.5 * 0.2 = 0.3 and
     * tickHold grows it. Any other mode starts at full scale with 70 ticks. A null owner leaves
     * the UUID null, and a non-FLY projectile is then removed on its first server tick.
     */
    public static ImuProjectileEntity create(ServerLevel level, @Nullable LivingEntity owner, Kind kind, Vec3 pos, int mode) {
        ImuProjectileEntity e = new ImuProjectileEntity(ImuEntities.PROJECTILE.get(), level);
        e.owner = owner != null ? owner.m_20148_() : null;
        e.setKind(kind);
        e.setMode(mode);
        e.targetScale = kind.scale;
        e.setFxScale(mode == MODE_HOLD ? kind.scale * 0.2F : kind.scale);
        e.m_146884_(pos);
        e.f_19804_.m_135381_(OWNER_PLAYER, owner instanceof Player);
        if (owner != null) {
            e.m_146922_(owner.m_146908_());
            e.f_19859_ = owner.m_146908_();
        }
        e.maxAge = mode == MODE_HOLD ? 45 : 70;
        level.m_7967_(e);
        return e;
    }

    /**
     * Returns this so it can be chained after create; only tickFly reads the flag.
     */
    public ImuProjectileEntity setHoming(boolean h) {
        this.homing = h;
        return this;
    }

    /** Charge progress 0..1 power-up: grows damage, blast radius, pull radius
     *  and visuals. */
    private float dmgMul = 1F, radiusMul = 1F, fxMul = 1F;

    /**
     * Example: frac 0.5 gives dmgMul 2, radiusMul 1.3, fxMul 1.25 and targetScale of 1.55 times
     * the kind scale. This overwrites any earlier setPower values, and it extends maxAge to at
     * least 30 ticks past the current age.
     */
    public void setCharge(float frac) {
        this.chargeFrac = Mth.m_14036_(frac, 0F, 1F);
        this.dmgMul = 1F + 2.0F * chargeFrac;      // up to x3 damage
        this.radiusMul = 1F + 0.6F * chargeFrac;
        this.fxMul = 1F + 0.5F * chargeFrac;
        this.targetScale = getKind().scale * (1F + 1.1F * chargeFrac);
        this.maxAge = Math.max(this.maxAge, this.age + 30);
    }

    public float getCharge() {
        return chargeFrac;
    }

    /** Set damage, radius and visual scale multipliers directly. */
    public ImuProjectileEntity setPower(float dmg, float radius, float fx) {
        this.dmgMul = dmg;
        this.radiusMul = radius;
        this.fxMul = fx;
        return this;
    }

    /**
     * NaN marks the absence of an override; baseDamage tests it with isNaN because NaN never
     * compares equal to itself.
     */
    private float dmgOverride = Float.NaN;

    /** Set an exact base damage (overrides the Kind default). */
    public void setDamage(float dmg) {
        this.dmgOverride = dmg;
    }

    /**
     * Feeds explode (times dmgMul) and the boomerang blast and hits (times 0.7 and 0.45); orbit
     * hits ignore it and use a fixed 14.
     */
    private float baseDamage() {
        return Float.isNaN(dmgOverride) ? getKind().damage : dmgOverride;
    }

    /** Take up a circular orbit around the owner at {@code radius}, accelerating
     *  from {@code startSpeed} to 48; the orb is removed after 80 ticks. */
    public void startOrbit(double radius, float startSpeed) {
        // The start angle is the owner's yaw plus 90 degrees when the owner resolves, otherwise 0.
        // maxAge is set to an absolute 80 while age keeps counting, so an orb that is already
        // older than 80 ticks is removed on the next tick.
        this.orbitRadius = radius;
        this.orbitSpeed = startSpeed;
        this.orbitAngle = owner != null && m_9236_() instanceof ServerLevel sl && sl.m_8791_(owner) != null
                ? sl.m_8791_(owner).m_146908_() + 90F : 0F;
        setMode(MODE_ORBIT);
        this.maxAge = 80;
    }

    /** Launch in a straight direction at the given speed; explodes after {@code life} ticks. */
    public void launch(Vec3 dir, double speed, int life) {
        // The direction is normalised, so speed is the distance covered per tick; maxAge is age +
        // life, so life counts from launch even for a projectile that was held first.
        Vec3 d = dir.m_82541_();
        m_20256_(d.m_82490_(speed));
        setMode(MODE_FLY);
        setFxScale(getKind().scale * fxMul);
        this.maxAge = age + life;
        this.f_19812_ = true;
        faceMotion(d);
    }

    /** Boomerang: travels {@code outTicks} ticks, then homes back to the owner
     *  and hits anyone it passes again (double hits). */
    public void launchBoomerang(Vec3 dir, double speed, int outTicks) {
        // The 200-tick life only caps the whole trip, because tickBoomerang ends it earlier.
        // launch must run first because it sets the velocity and maxAge that the boomerang fields
        // build on; outEnd is likewise relative to the current age.
        launch(dir, speed, 200);
        this.boomerang = true;
        this.outEnd = age + outTicks;
    }

    public boolean isBoomerang() {
        return boomerang;
    }

    public boolean isHolding() {
        return getMode() == MODE_HOLD;
    }

    @Override
    protected void m_8097_() {
        // Kind id 0 is OMEN, so an entity created without setKind reads as OMEN.
        f_19804_.m_135372_(KIND, 0);
        f_19804_.m_135372_(MODE, MODE_HOLD);
        f_19804_.m_135372_(SCALE, 1F);
        f_19804_.m_135372_(OWNER_PLAYER, false);
    }

    public Kind getKind() {
        // Reads through byId, so any synced integer resolves to a valid kind.
        return Kind.byId(f_19804_.m_135370_(KIND));
    }

    public void setKind(Kind k) {
        f_19804_.m_135381_(KIND, k.ordinal());
    }

    public int getMode() {
        return f_19804_.m_135370_(MODE);
    }

    /**
     * Accepts any integer; a value other than HOLD or ORBIT ticks as flight.
     */
    public void setMode(int m) {
        f_19804_.m_135381_(MODE, m);
    }

    public float getFxScale() {
        return f_19804_.m_135370_(SCALE);
    }

    public void setFxScale(float s) {
        f_19804_.m_135381_(SCALE, s);
    }

    @Nullable
    private LivingEntity getOwner() {
        // Yields null on the client, when no UUID is stored, when no entity with that UUID is
        // found, or when the found entity is not a LivingEntity.
        if (owner != null && m_9236_() instanceof ServerLevel sl && sl.m_8791_(owner) instanceof LivingEntity le) return le;
        return null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        age++;

        // When this level flag is set, only clientParticles runs; everything below casts the level
        // to ServerLevel, and this return is what keeps that cast from running on the client.
        if (m_9236_().f_46443_) {
            clientParticles();
            return;
        }
        ServerLevel sl = (ServerLevel) m_9236_();
        LivingEntity o = getOwner();
        int mode = getMode();
        // HOLD and ORBIT need a present owner for which m_6084_ holds, and are removed without a
        // blast otherwise; FLY continues ownerless and passes a null owner to the flight and blast
        // helpers.
        if (mode != MODE_FLY && (o == null || !o.m_6084_())) {
            m_146870_();
            return;
        }
        // A plain FLY projectile blasts where it stands when its life runs out, while boomerang,
        // HOLD and ORBIT ones are removed quietly. Example: launch(dir, 1.2, 40) at age 10 sets
        // maxAge 50, and because age is incremented first, the blast happens on tick 51.
        if (age > maxAge) {
            if (mode == MODE_FLY && !boomerang) explode(sl, o, m_20182_());
            else m_146870_();
            return;
        }

        switch (mode) {
            case MODE_HOLD -> tickHold(o);
            case MODE_ORBIT -> tickOrbit(sl, o);
            default -> {
                if (boomerang) tickBoomerang(sl, o);
                else tickFly(sl, o);
            }
        }
    }

    /** Boomerang flight: rides forward, blasts where it turns (wall or end of
     *  the outbound leg), then homes back to the owner, hitting whoever stands
     *  in its path on both legs. */
    private void tickBoomerang(ServerLevel sl, @Nullable LivingEntity o) {
        // The return leg homes on the owner, so without one the boomerang is removed at once.
        if (o == null || !o.m_6084_()) {
            m_146870_();
            return;
        }
        Vec3 pos = m_20182_();
        flightVfx(sl, o, m_20184_());

        if (!returning) {
            // ---- OUTBOUND: fly along last velocity, hit terrain → turn back ----
            Vec3 dm = m_20184_();
            // Ray from the current position to one velocity step ahead, with fluids ignored; only
            // block colliders can turn it around.
            BlockHitResult bhr = sl.m_45547_(new ClipContext(pos, pos.m_82549_(dm),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            boolean wall = bhr.m_6662_() != HitResult.Type.MISS;
            // The boomerang turns at the first block struck, or when age reaches outEnd, in which
            // case it first moves one last step. The turn blast uses a fixed radius 6, knockback
            // 1.4 and stun 30, with 0.7 of base damage and no charge multipliers: 5.6 for a
            // default OMEN.
            if (wall || age >= outEnd) {
                Vec3 at = wall ? bhr.m_82450_() : pos.m_82549_(dm);
                m_146884_(at);
                returning = true;
                turnAge = age;
                ImuCombat.blast(sl, o, at, 6.0, baseDamage() * 0.7F, 1.4, 30);
                ImuVfx.megaImpact(sl, o, at, 8F, ImuVfx.Tint.CRIMSON, false);
                ImuVfx.line(sl, ImuVfx.Tint.CRIMSON.glow(1.3F), o.m_20182_().m_82520_(0, 1.2, 0), at, 0.35);
                // Returning here skips the hit loop on the turning tick.
                return;
            }
            // Position is advanced by hand while the velocity stays unchanged, so the outbound leg
            // is a straight line.
            m_146884_(pos.m_82549_(dm));
            faceMotion(dm);
        } else {
            // ---- RETURN: home to the owner, reverse-hitting on the way ----
            Vec3 home = o.m_20182_().m_82520_(0, o.m_20206_() * 0.62, 0);
            Vec3 to = home.m_82546_(pos);
            double dist = to.m_82553_();
            // The return ends within 1.8 blocks of the owner's chest height or after 60 ticks of
            // returning, whichever comes first, with a closing burst and sound instead of a second
            // blast.
            if (dist < 1.8 || age - turnAge > 60) {
                ImuVfx.burst(sl, ImuVfx.Tint.CRIMSON.dust(1.6F), pos, ImuCombat.pc(o, 24), 0.5);
                ImuVfx.flare(sl, new Vec3(pos.f_82479_, pos.f_82480_, pos.f_82481_), 3F, ImuVfx.Tint.CRIMSON);
                ImuSfx.play(sl, pos, "minepiece:crush", SoundEvents.f_11745_, 1F, 1.3F);
                m_146870_();
                return;
            }
            // Return speed is 1.08 on the first return tick and rises by 0.18 per tick, reaching
            // the 3.0 cap on the twelfth tick. The step is also limited to the remaining distance,
            // so the boomerang never overshoots home.
            double sp = Math.min(3.0, 0.9 + (age - turnAge) * 0.18);
            Vec3 step = to.m_82541_().m_82490_(Math.min(sp, dist));
            // The velocity is stored as well as applied, so next tick's flightVfx and faceMotion
            // see the homing direction.
            m_20256_(step);
            m_146884_(pos.m_82549_(step));
            faceMotion(step);
            ImuVfx.line(sl, ImuVfx.Tint.CRIMSON.glow(0.7F), home, m_20182_(), 0.5);
        }

        // Hit everyone on the path (outbound AND return → enemies get hit twice).
        for (LivingEntity t : sl.m_6443_(LivingEntity.class, m_20191_().m_82400_(1.5), e -> ImuCombat.canHit(o, e))) {
            // The default of -100 makes the first contact always pass the 6-tick gap check.
            Integer last = lastHit.getOrDefault(t.m_20148_(), -100);
            if (age - last < 6) continue;
            lastHit.put(t.m_20148_(), age);
            ImuCombat.hurt(sl, o, t, baseDamage() * 0.45F);
            ImuCombat.stun(t, 12);
            // On the return the target is yanked toward the owner at 0.5 + 0.06 * distance, capped
            // at 1.4, plus 0.2 upward: 10 blocks away gives 1.1, and 15 or more gives 1.4.
            if (returning) {
                // Drag the target along toward the owner.
                Vec3 pull = o.m_20182_().m_82546_(t.m_20182_());
                t.m_20256_(pull.m_82541_().m_82490_(Math.min(1.4, 0.5 + pull.m_82553_() * 0.06))
                        .m_82520_(0, 0.2, 0));
                t.f_19864_ = true;
            } else {
                // Outbound hits push along the projectile's own velocity instead.
                ImuCombat.knock(t, m_20184_(), 0.5, 0.25);
            }
            sl.m_8767_(ImuVfx.Tint.CRIMSON.dust(1.5F), t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5,
                    t.m_20189_(), 10, 0.3, 0.3, 0.3, 0.2);
        }
    }

    /**
     * Keeps the orb 2.3 blocks along the owner's look vector from m_146892_, lowered by 0.4, with
     * zero velocity. Each tick the scale grows by 8.5% of targetScale until it reaches it, so OMEN
     * goes from 0.3 to 1.5 in 10 ticks (1.2 / 0.1275 = 9.4). A scale already above the target is
     * left as it is.
     */
    private void tickHold(LivingEntity o) {
        Vec3 look = o.m_20154_();
        Vec3 p = o.m_146892_().m_82549_(look.m_82490_(2.3)).m_82520_(0, -0.4, 0);
        m_146884_(p);
        m_20256_(Vec3.f_82478_);
        float s = getFxScale();
        if (s < targetScale) setFxScale(Math.min(targetScale, s + targetScale * 0.085F)); // grow while held
        faceMotion(look);
    }

    /** ORBIT: circles the caster, slow at first and accelerating. Damages and
     *  knocks away anything it brushes. */
    private void tickOrbit(ServerLevel sl, LivingEntity o) {
        // Speed is in degrees per tick and rises by 1 each tick, so a start of 16 reaches 48 after
        // 32 ticks. The angle decreases, and the height bobs by up to 0.25 with sin(age * 0.4)
        // around 0.62 of the owner's height.
        orbitSpeed = Math.min(48F, orbitSpeed + 1F); // accelerates over its life
        orbitAngle -= orbitSpeed;
        Vec3 c = o.m_20182_().m_82520_(0, o.m_20206_() * 0.62, 0);
        double rad = Math.toRadians(orbitAngle);
        Vec3 p = c.m_82520_(Math.cos(rad) * orbitRadius, Math.sin(age * 0.4) * 0.25, Math.sin(rad) * orbitRadius);
        m_146884_(p);
        m_146922_((float) (Mth.m_14136_(-(p.f_82479_ - c.f_82479_), p.f_82481_ - c.f_82481_) * (180 / Math.PI)));
        m_146926_(0F);
        // hit anyone the orb brushes (capped per target)
        if (age % 2 == 0) {
            for (LivingEntity t : sl.m_6443_(LivingEntity.class, m_20191_().m_82400_(1.1), e -> ImuCombat.canHit(o, e))) {
                Integer last = lastHit.getOrDefault(t.m_20148_(), -100);
                if (age - last < 8) continue;
                lastHit.put(t.m_20148_(), age);
                ImuCombat.hurt(sl, o, t, 14F);
                ImuCombat.knock(t, t.m_20182_().m_82546_(c), 1.1, 0.35);
                ImuCombat.stun(t, 10);
                sl.m_8767_(dark(), t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5, t.m_20189_(), ImuCombat.pc(o, 8), 0.3, 0.3, 0.3, 0.2);
            }
        }
        // Plays every 5 ticks with pitch 0.55 + speed * 0.012; the 0.5 bonus cap is reached near
        // speed 41.7, so pitch tops out at 1.05.
        if (age % 5 == 0) sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, 0.9F, 0.55F + Math.min(0.5F, orbitSpeed * 0.012F));
    }

    /** Particle tint per kind. */
    private ImuVfx.Tint tint() {
        // Covers all four kinds; only clientParticles uses it.
        return switch (getKind()) {
            case OMEN, VOID_SEED -> ImuVfx.Tint.VIOLET;
            case STAR, ECLIPSE -> ImuVfx.Tint.CRIMSON;
        };
    }

    /** In-flight VFX per kind. The Omen and Void Seed also pull nearby foes
     *  toward them; the Omen and Star leave a shockwave on the ground below. */
    private void flightVfx(ServerLevel sl, @Nullable LivingEntity o, Vec3 dm) {
        // Called from both tickFly and tickBoomerang with the velocity before that tick's move;
        // the pulls change target velocities, not just visuals.
        Kind k = getKind();
        Vec3 p = m_20182_();
        if (k == Kind.OMEN) {
            float s = getFxScale();
            // Violet trail, converging particles and a helix behind the core.
            ImuVfx.trail(sl, p, ImuVfx.Tint.VIOLET, 2.2F);
            ImuVfx.converge(sl, ImuVfx.Tint.VIOLET.dust(1.5F), p, s * 1.6, 5, 0.35);
            ImuVfx.helix(sl, p.m_82546_(dm.m_82490_(0.5)).m_82520_(0, -s * 0.5, 0), s, s * 0.8, 1.0, 8, age * 0.9, ImuVfx.Tint.VIOLET.glow(1.2F));
            if (age % 3 == 0) ImuVfx.shock(sl, new Vec3(p.f_82479_, groundY(sl, p), p.f_82481_), 4F + s * 1.5F, ImuVfx.Tint.VIOLET);
            // Nudge foes toward the core; the radius grows with charge.
            double pullR = 5.0 + 3.0 * chargeFrac;
            for (LivingEntity t : sl.m_6443_(LivingEntity.class, m_20191_().m_82400_(pullR), e -> ImuCombat.canHit(o, e))) {
                Vec3 to = p.m_82546_(t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0));
                double d = Math.max(1.5, to.m_82553_());
                t.m_20256_(t.m_20184_().m_82549_(to.m_82541_().m_82490_(Math.min(0.22, 0.7 / d))));
                t.f_19864_ = true;
            }
        } else if (k == Kind.VOID_SEED) {
            // Smaller echo of the Omen: a lighter trail and a mild pull.
            ImuVfx.trail(sl, p, ImuVfx.Tint.VIOLET, 1.4F);
            ImuVfx.converge(sl, ImuVfx.Tint.VIOLET.dust(1.2F), p, 1.4, 2, 0.3);
            // A fixed 3.5-block radius and a constant 0.08 per tick, whatever the charge.
            for (LivingEntity t : sl.m_6443_(LivingEntity.class, m_20191_().m_82400_(3.5), e -> ImuCombat.canHit(o, e))) {
                Vec3 to = p.m_82546_(t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0));
                t.m_20256_(t.m_20184_().m_82549_(to.m_82541_().m_82490_(0.08)));
                t.f_19864_ = true;
            }
        } else if (k == Kind.STAR) {
            ImuVfx.trail(sl, p, ImuVfx.Tint.CRIMSON, 1.8F);
            sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_FLAME_PURPLE.get(), p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.15, 0.15, 0.15, 0.03);
            if (age % 2 == 0) ImuVfx.shock(sl, new Vec3(p.f_82479_, groundY(sl, p), p.f_82481_), 3.5F, ImuVfx.Tint.CRIMSON);
        } else {
            // Only ECLIPSE reaches this branch, with a single glow particle every other tick.
            if (age % 2 == 0) sl.m_8767_(ImuVfx.Tint.CRIMSON.glow(1.0F), p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.05, 0.05, 0.05, 0.0);
        }
    }

    /** Y of the ground directly under the projectile (so shockwaves hug terrain). */
    private static double groundY(ServerLevel sl, Vec3 p) {
        // Starts at the projectile's block and steps down at most 12 blocks to the first block
        // whose state fails m_60795_, returning its top face. Example: from y 70.4 over a block at
        // 66 it checks 70 to 66 and returns 67; when nothing is found it returns the projectile's
        // y minus 1.
        BlockPos.MutableBlockPos bp = new BlockPos.MutableBlockPos(p.f_82479_, p.f_82480_, p.f_82481_);
        for (int i = 0; i < 12; i++) {
            if (!sl.m_8055_(bp).m_60795_()) return bp.m_123342_() + 1.0;
            bp.m_122184_(0, -1, 0);
        }
        return p.f_82480_ - 1.0;
    }

    /**
     * The block ray shortens the segment first, so the entity search only covers the path up to
     * any wall, and an entity found there is hit before the block. Any hit moves the projectile
     * there and explodes it.
     */
    private void tickFly(ServerLevel sl, @Nullable LivingEntity o) {
        Vec3 dm = m_20184_();
        flightVfx(sl, o, dm);

        // Homing: steer toward the nearest hittable enemy.
        if (homing) {
            LivingEntity best = null;
            // Compares squared distances against 24² = 576, which also drops targets in the
            // corners of the inflated box that lie farther than 24 blocks away.
            double bestD = 24 * 24;
            for (LivingEntity t : sl.m_6443_(LivingEntity.class, m_20191_().m_82400_(24), e -> ImuCombat.canHit(o, e))) {
                double d = t.m_20280_(this);
                if (d < bestD) {
                    bestD = d;
                    best = t;
                }
            }
            if (best != null) {
                // The wanted velocity points at the target's box centre with the current speed;
                // blending 14% toward it turns the projectile gradually, and blending two vectors
                // of equal length can shorten the result slightly.
                Vec3 want = best.m_20191_().m_82399_().m_82546_(m_20182_()).m_82541_().m_82490_(dm.m_82553_());
                dm = dm.m_165921_(want, 0.14);
                m_20256_(dm);
            }
        }
        Vec3 from = m_20182_(), to = from.m_82549_(dm);
        BlockHitResult bhr = sl.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 hit = bhr.m_6662_() != HitResult.Type.MISS ? bhr.m_82450_() : null;
        if (hit != null) to = hit;
        // The search box is swept by the motion and inflated by 0.7, so near misses along the path
        // still count.
        EntityHitResult ehr = ProjectileUtil.m_37304_(sl, this, from, to, m_20191_().m_82369_(dm).m_82400_(0.7), e -> ImuCombat.canHit(o, e));
        if (ehr != null) hit = ehr.m_82450_();

        if (hit != null) {
            m_146884_(hit);
            explode(sl, o, hit);
        } else {
            m_146884_(to);
            faceMotion(dm);
        }
    }

    private void faceMotion(Vec3 d) {
        // Near-zero vectors keep the previous orientation, avoiding atan2 of zero; otherwise the
        // direction becomes two angles in degrees.
        if (d.m_82556_() < 1.0E-6) return;
        double h = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_);
        m_146922_((float) (Mth.m_14136_(-d.f_82479_, d.f_82481_) * (180 / Math.PI)));
        m_146926_((float) (Mth.m_14136_(-d.f_82480_, h) * (180 / Math.PI)));
    }

    /**
     * Damage, radius and visuals all scale with the multipliers. Example: a fully charged OMEN has
     * radius 14 * 1.6 = 22.4 and damage 8 * 3 = 24, and its mega impact size is min(24, 22.4 * 1.1
     * = 24.64) = 24.
     */
    private void explode(ServerLevel sl, @Nullable LivingEntity o, Vec3 at) {
        Kind k = getKind();
        ImuFxEntity.spawn(sl, k.burst, at.f_82479_, at.f_82480_, at.f_82481_, 0, k.burstScale * fxMul);
        ImuCombat.blast(sl, o, at, k.blastRadius * radiusMul, baseDamage() * dmgMul, k.knock, k.stun);

        // With multipliers of 1, OMEN (14), STAR (6.5) and VOID_SEED (4.2) count as big and
        // ECLIPSE (3.2) does not; big picks louder, lower sounds and more dark particles.
        boolean big = k.blastRadius * radiusMul > 4;
        ImuSfx.play(sl, at, "minepiece:thunder_impact", SoundEvents.f_11913_, big ? 1.5F : 0.8F, big ? 0.8F : 1.4F);
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, big ? 1.6F : 0.7F, big ? 0.7F : 1.5F);

        // Impact VFX per kind; the Omen's scales with its blast radius and charge.
        float rad = (float) (k.blastRadius * radiusMul);
        if (k == Kind.OMEN) {
            // Violet mega impact, a singularity and four fissures radiating out.
            ImuVfx.megaImpact(sl, o, at, Math.min(24F, rad * 1.1F), ImuVfx.Tint.VIOLET, true);
            ImuVfx.singularity(sl, at.m_82520_(0, 0.2, 0), 1.0F + chargeFrac * 1.2F);
            // Four fissures at 90-degree steps, each offset by a random m_188503_(30) amount.
            for (int i = 0; i < 4; i++) ImuVfx.fissure(sl, at, i * 90F + sl.f_46441_.m_188503_(30), 1.2F + chargeFrac);
        } else if (k == Kind.STAR) {
            // Crimson mega impact and three fissures.
            ImuVfx.megaImpact(sl, o, at, 10F, ImuVfx.Tint.CRIMSON, true);
            for (int i = 0; i < 3; i++) ImuVfx.fissure(sl, at, i * 120F + sl.f_46441_.m_188503_(40), 0.9F);
        } else if (k == Kind.VOID_SEED) {
            ImuVfx.shock(sl, at, 5F, ImuVfx.Tint.VIOLET);
            ImuVfx.burst(sl, ImuVfx.Tint.VIOLET.dust(1.6F), at, ImuCombat.pc(o, 20), 0.6);
            ImuVfx.expandingRing(sl, at, 5.0, 6, ImuVfx.Tint.VIOLET);
            ImuVfx.flare(sl, new Vec3(at.f_82479_, at.f_82480_, at.f_82481_), 3F, ImuVfx.Tint.CRIMSON);
        } else {
            sl.m_8767_(ImuVfx.Tint.CRIMSON.dust(1.6F), at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.3, 0.3, 0.3, 0.25);
            sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get(), at.f_82479_, at.f_82480_, at.f_82481_, 5, 0.2, 0.2, 0.2, 0.2);
            // ECLIPSE only: its ring radius grows with fxMul, to 4 when fxMul is 1.
            ImuVfx.expandingRing(sl, at, 2.0F + 2.0F * fxMul, 5, ImuVfx.Tint.CRIMSON);
        }

        int pc = ImuCombat.pc(o, big ? 70 : 18);
        sl.m_8767_(dark(), at.f_82479_, at.f_82480_, at.f_82481_, big ? 3 : 4, 0, 0, 0, 0);
        // The spread uses the kind's blastRadius without radiusMul, so charge does not widen this
        // particle cloud.
        sl.m_8767_(dark(), at.f_82479_, at.f_82480_, at.f_82481_, pc, k.blastRadius * 0.28, k.blastRadius * 0.2, k.blastRadius * 0.28, 0.12);
        // Each call path that reaches explode ends here, so a projectile explodes at most once.
        m_146870_();
    }

    private static ParticleOptions dark() {
        return MinepieceModParticleTypes.PARTICLE_DARK.get();
    }

    /**
     * few is the synced owner-is-player flag. Dust spread is at least 0.4 and otherwise half the
     * current scale, so a HOLD orb's dust widens as it grows.
     */
    private void clientParticles() {
        Level l = m_9236_();
        Kind k = getKind();
        double x = m_20185_(), y = m_20186_(), z = m_20189_();
        float s = getFxScale();
        boolean few = f_19804_.m_135370_(OWNER_PLAYER);
        // Coloured dust for every kind; extra dark particles only when the owner is not a player.
        if (l.f_46441_.m_188503_(2) == 0) {
            ImuVfx.Tint tt = tint();
            double sp = Math.max(0.4, s * 0.5);
            l.m_7106_(tt.dust(1.4F), x + (l.f_46441_.m_188500_() - 0.5) * sp, y + (l.f_46441_.m_188500_() - 0.5) * sp,
                    z + (l.f_46441_.m_188500_() - 0.5) * sp, 0, 0, 0);
        }
        if (k == Kind.STAR) {
            // Dark core with an occasional rising dark particle.
            if (!few && l.f_46441_.m_188503_(2) == 0) l.m_7106_(dark(), x, y, z, 0, 0.02, 0);
            l.m_7106_(dark(), x, y, z, 0, 0, 0);
            return;
        }
        if (k == Kind.OMEN) {
            // The black core: a rolling mass of dark particles around a dark centre.
            int n = few ? 1 : 2;
            // Dark particles are scattered within a cube the size of the current scale, with
            // random drift of up to 0.2 on each axis.
            for (int i = 0; i < n; i++) l.m_7106_(dark(), x + (l.f_46441_.m_188500_() - 0.5) * s, y + (l.f_46441_.m_188500_() - 0.5) * s, z + (l.f_46441_.m_188500_() - 0.5) * s,
                    (l.f_46441_.m_188500_() - 0.5) * 0.4, (l.f_46441_.m_188500_() - 0.5) * 0.4, (l.f_46441_.m_188500_() - 0.5) * 0.4);
            if (!few) l.m_7106_(dark(), x, y, z, 0, 0, 0);
            return;
        }
        // Other kinds: a small dark trail, plus one more at 1/3 chance if the owner is not a player.
        l.m_7106_(dark(), x, y, z, 0, 0, 0);
        if (!few && l.f_46441_.m_188503_(3) == 0) l.m_7106_(dark(), x, y, z, 0, 0, 0);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_20147_() {
        return true;
    }

    /**
     * Accepts values below 160 * 160 = 25600.
     */
    @Override
    public boolean m_6783_(double d) {
        return d < 160 * 160;
    }

    /**
     * Both tag methods are empty, so none of the fields above are stored in or restored from a
     * CompoundTag.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawning packet for this entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Runs with a transition of 0 and is evaluated again while animating, so a STAR switching
        // into ORBIT changes loops immediately; the other kinds always loop idle.
        controllers.add(new AnimationController<>(this, "main", 0, state -> {
            if (getKind() == Kind.STAR)
                // orbit while circling the caster, spinning comet otherwise
                state.getController().setAnimation(RawAnimation.begin().thenLoop(getMode() == MODE_ORBIT ? "orbit" : "thrown"));
            else state.getController().setAnimation(RawAnimation.begin().thenLoop("idle"));
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
