/*
 * Runs one short-lived Phoenix ability effect as a GeckoLib-animated entity whose synced kind
 * picks one of six behaviours. On the server, the tick dispatches by kind to a routine that moves
 * the entity and finds foes around it through shared helpers: valid, enemies, hurt and chip. That
 * routine spawns visuals through PhoenixFx and ends the entity when it detonates or its life runs
 * out. On the client, the same tick only emits particles. Kind, life, size parameter, roll and
 * owner UUID live in synced data written together by init, while slot, launchAt, mode, targetId,
 * targetPos and damage are plain fields read only by the server routines.
 */
package net.mcreator.umpremake.phoenix;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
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
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Phoenix ability effect entity; its kind selects spirit, crescent, cyclone, giant, after-burner or field behaviour.
 * The server runs the logic, the client spawns the particles.
 */
public class PhoenixAbilityEntity extends Entity implements GeoEntity {

    /**
     * Kind codes stored in KIND and matched by the server tick, the animation controller, the
     * culling box and clientFx; a kind with no case in the animation switch falls to STOP there.
     */
    public static final int SPIRIT = 0, CRESCENT = 1, CYCLONE = 2, GIANT = 3, AFTER = 4, FIELD = 5;

    /**
     * Synced keys registered against this class; defaults come from the data-definition method
     * below and init overwrites all five. LIFE is the age at which most kinds finish.
     */
    static final EntityDataAccessor<Integer> KIND = SynchedEntityData.m_135353_(PhoenixAbilityEntity.class, EntityDataSerializers.f_135028_);
    static final EntityDataAccessor<Integer> LIFE = SynchedEntityData.m_135353_(PhoenixAbilityEntity.class, EntityDataSerializers.f_135028_);
    /**
     * PARAM is a per-kind size: the crescent's hit-box and damage scale, the field's radius R.
     * ROLL tilts the crescent's client arc, in degrees.
     */
    static final EntityDataAccessor<Float> PARAM = SynchedEntityData.m_135353_(PhoenixAbilityEntity.class, EntityDataSerializers.f_135029_);
    static final EntityDataAccessor<Float> ROLL = SynchedEntityData.m_135353_(PhoenixAbilityEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Owner kept as a UUID so each side can resolve the player from its own level; empty until
     * init runs.
     */
    static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(PhoenixAbilityEntity.class, EntityDataSerializers.f_135041_);

    /**
     * slot offsets a spirit's orbit phase, launchAt is the age at which a spirit leaves its orbit,
     * and mode picks the field variant (0 follows the caster, 1 stays put).
     */
    public int slot, launchAt, mode;
    public java.util.UUID targetId;                       // lock-on target entity
    /**
     * The zero vector doubles as "unset": the cyclone stays where it spawned while this is still
     * zero, and a spirit flies here when its lock-on entity is gone.
     */
    public net.minecraft.world.phys.Vec3 targetPos = net.minecraft.world.phys.Vec3.f_82478_; // fallback aim point
    /**
     * Base figure each kind scales: the crescent multiplies it by min(param, 1.5), the cyclone's
     * repeated chip uses max(2, 30% of it), and the giant's field inherits 12% of it.
     */
    public float damage = 15.0f;                          // base damage
    // cyclone: launch-to-spot (horizontal arc, climb) then a steady spin-drift in place
    private net.minecraft.world.phys.Vec3 travelFrom = net.minecraft.world.phys.Vec3.f_82478_;
    /**
     * Flight endpoints of the cyclone, captured on its first tick; travelTo is replaced by the
     * ground point on the landing tick.
     */
    private net.minecraft.world.phys.Vec3 travelTo = net.minecraft.world.phys.Vec3.f_82478_;
    // giant: curved (Bezier) ascend, linger over the foe, then the long diving run
    private net.minecraft.world.phys.Vec3 ascendFrom = net.minecraft.world.phys.Vec3.f_82478_;
    /**
     * Giant's start of ascent and its hover point (46 above and 14 behind the target), both fixed
     * on the first tick.
     */
    private net.minecraft.world.phys.Vec3 apex = net.minecraft.world.phys.Vec3.f_82478_;
    /**
     * Set on the first server tick of cyclone and giant; that tick only records start points and
     * returns, so the motion phases begin on the next tick.
     */
    private boolean started;
    /**
     * Entity ids the crescent has already struck, so each foe takes at most one hit per slash even
     * though the moving box overlaps it on several ticks.
     */
    private final java.util.Set<Integer> hit = new java.util.HashSet<>();
    /**
     * Guards the spirit burst and giant impact so each runs once even if called again before the
     * entity is gone.
     */
    private boolean done;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Looping clips: the full-model trio is chained by the giant's age, the lite clips serve
     * spirit and after-burner, and the last two spin the cyclone and crescent models.
     */
    private static final RawAnimation A_FLY = RawAnimation.begin().thenLoop("animation.phoenix_full.fly");
    private static final RawAnimation A_GLIDE = RawAnimation.begin().thenLoop("animation.phoenix_full.glide");
    private static final RawAnimation A_DIVE = RawAnimation.begin().thenLoop("animation.phoenix_full.dive");
    private static final RawAnimation A_FLY_L = RawAnimation.begin().thenLoop("animation.phoenix_lite.fly");
    private static final RawAnimation A_GLIDE_L = RawAnimation.begin().thenLoop("animation.phoenix_lite.glide");
    private static final RawAnimation A_CYC = RawAnimation.begin().thenLoop("animation.phoenix_cyclone.spin");
    private static final RawAnimation A_CRE = RawAnimation.begin().thenLoop("animation.phoenix_crescent.spin");

    public PhoenixAbilityEntity(EntityType<? extends PhoenixAbilityEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
        // Defaults until init runs: a spirit with life 100, parameter 1.0, no roll and no owner.
        // Without init, the server tick finds no owner and ends the entity on its first tick.
        this.f_19804_.m_135372_(KIND, SPIRIT);
        this.f_19804_.m_135372_(LIFE, 100);
        this.f_19804_.m_135372_(PARAM, 1.0f);
        this.f_19804_.m_135372_(ROLL, 0.0f);
        this.f_19804_.m_135372_(OWNER, Optional.empty());
    }

    /**
     * Typed readers of the synced values; they work on both sides, which is why clientFx and the
     * animation predicate use them rather than the plain fields.
     */
    public int kind() { return this.f_19804_.m_135370_(KIND); }
    public int life() { return this.f_19804_.m_135370_(LIFE); }
    public float param() { return this.f_19804_.m_135370_(PARAM); }
    public float roll() { return this.f_19804_.m_135370_(ROLL); }

    /**
     * Must run before the entity's first server tick, since an owner-less entity ends at once;
     * owner is assumed non-null here.
     */
    public void init(Player owner, int kind, int life, float param, float roll) {
        this.f_19804_.m_135381_(KIND, kind);
        this.f_19804_.m_135381_(LIFE, life);
        this.f_19804_.m_135381_(PARAM, param);
        this.f_19804_.m_135381_(ROLL, roll);
        this.f_19804_.m_135381_(OWNER, Optional.of(owner.m_20148_()));
    }

    /**
     * Resolves the stored UUID to a Player through the current level; returns null when no UUID is
     * set or the lookup finds nobody, and the server tick treats that as the end of the effect.
     */
    public Player getOwner() {
        return ((Optional<UUID>) this.f_19804_.m_135370_(OWNER))
                .map((this.m_9236_())::m_46003_)
                .orElse(null);
    }

    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    /**
     * Spawn packet built by Forge NetworkHooks so clients create this custom entity type.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_20068_() { return true; }
    /**
     * Compares against 300 squared, so the argument is a squared distance: a value of 90000 is
     * already out of range.
     */
    @Override public boolean m_6783_(double distance) { return distance < 300.0D * 300.0D; }
    /**
     * Inflation is 40 blocks for the giant, 16 for the cyclone and 8 for every other kind.
     */
    @Override public AABB m_6921_() {
        // culling box widened so the larger effects stay rendered
        return this.m_20191_().m_82400_(this.kind() == GIANT ? 40 : this.kind() == CYCLONE ? 16 : 8);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar c) {
        // Controller "main" with a 3-tick blend. For the giant, the predicate reads the age each
        // frame, switching fly to glide at 22 and glide to dive at 34, the same boundaries the
        // server uses for ascent, linger and dive.
        c.add(new AnimationController<>(this, "main", 3, st -> {
            return switch (this.kind()) {
                case SPIRIT -> st.setAndContinue(A_FLY_L);
                case CRESCENT -> st.setAndContinue(A_CRE);
                case CYCLONE -> st.setAndContinue(A_CYC);
                case GIANT -> st.setAndContinue(this.f_19797_ < 22 ? A_FLY : this.f_19797_ < 34 ? A_GLIDE : A_DIVE);
                case AFTER -> st.setAndContinue(A_GLIDE_L);
                default -> PlayState.STOP;
            };
        }));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }

    // ---------------- shared helpers ----------------

    private void face(net.minecraft.world.phys.Vec3 v) {
        // Ignores vectors shorter than 0.001 (squared length under 1e-6), so a tick without
        // movement keeps the last heading instead of snapping to a zero angle; the current angles
        // are stored as previous ones before new ones are set.
        if (v.m_82556_() < 1.0e-6) return;
        // h is the horizontal length; yaw comes from -x against z and pitch from y against h,
        // negated, both converted from radians to degrees by 180/PI.
        double h = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
        this.m_146922_((float) (Mth.m_14136_(-v.f_82479_, v.f_82481_) * (180D / Math.PI)));
        this.m_146926_((float) -(Mth.m_14136_(v.f_82480_, h) * (180D / Math.PI)));
    }

    /**
     * Samples the block containing p; spirit and crescent detonate when it returns true, since
     * their positions are set directly and nothing else stops them at walls.
     */
    private boolean solidAt(net.minecraft.world.phys.Vec3 p) {
        BlockPos bp = BlockPos.m_274446_(p);
        return !this.m_9236_().m_8055_(bp).m_60812_(this.m_9236_(), bp).m_83281_();
    }

    /**
     * Target filter shared by every damage area: rejects the owner itself and any player passing
     * the ally check against the owner, plus entities failing the other two state checks.
     */
    private boolean valid(Player o, LivingEntity e) {
        return e.m_6084_() && e != o && !(e instanceof Player p && p.m_7307_(o)) && !e.m_5833_();
    }

    /**
     * All LivingEntity instances in box that pass valid; callers usually pass a point box inflated
     * by a radius, a cube whose corners reach farther than that radius.
     */
    private java.util.List<LivingEntity> enemies(Player o, AABB box) {
        return this.m_9236_().m_6443_(LivingEntity.class, box, e -> valid(o, e));
    }

    /** Full hit: routed through AwakeningEffects on the server, plain owner damage otherwise; then sets fire. */
    private void hurt(Player o, LivingEntity e, float dmg, int fire) {
        // The server path hands AwakeningEffects.hit a point at the target's mid-height (position
        // plus half its height), the fixed 0.6 and 0.4 values, and dmg.
        if (this.m_9236_() instanceof ServerLevel sl) {
            net.mcreator.umpremake.util.AwakeningEffects.hit(sl, o, e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0), 0.6, dmg, 0.4);
        } else {
            e.m_6469_(o.m_269291_().m_269075_(o), dmg);
        }
        // Fire is applied whether or not the damage went through, unlike chip.
        if (fire > 0) e.m_20254_(fire);
    }

    /** Plain owner damage without the hit effects, for repeated ticks; fire only if the hit landed. */
    private void chip(Player o, LivingEntity e, float dmg, int fire) {
        // Used for the cyclone's and the field's periodic ticks, where hurt's extra effects would
        // repeat too often.
        if (e.m_6469_(o.m_269291_().m_269075_(o), dmg) && fire > 0) e.m_20254_(fire);
    }

    /** Height of the first collider hit on a ray from y+6 down to y-24 at (x,z); y if nothing is hit. */
    private double groundY(double x, double y, double z) {
        // Fluids are ignored, so water does not stop the ray. Example: y=64 scans from 70 down to
        // 40 and returns 64 if no collider lies in that span.
        var r = this.m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(
                new net.minecraft.world.phys.Vec3(x, y + 6, z),
                new net.minecraft.world.phys.Vec3(x, y - 24, z),
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this));
        return r.m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS ? y : r.m_82450_().f_82480_;
    }

    @Override
    public void m_8119_() {
        // Parent tick first; the client then returns after particles, so all movement, damage and
        // ending below happen only on the server.
        super.m_8119_();
        if (this.m_9236_().f_46443_) { clientFx(); return; }
        Player o = getOwner();
        // An owner that was never set or is not found in this level ends the effect at once.
        if (o == null) { this.m_146870_(); return; }
        ServerLevel sl = (ServerLevel) this.m_9236_();
        // t is the entity's own age, so launchAt, life and every modulo timing below count from
        // this entity's spawn.
        int t = this.f_19797_;
        switch (this.kind()) {
            case SPIRIT -> spirit(o, sl, t);
            case CRESCENT -> crescent(o, sl, t);
            case CYCLONE -> cyclone(o, sl, t);
            case GIANT -> giant(o, sl, t);
            // The after-burner never moves and does nothing until its life elapses, then blasts
            // once and ends.
            case AFTER -> { if (t >= this.life()) afterBlast(o, sl); }
            case FIELD -> field(o, sl, t);
        }
    }

    // ---------------- 0: PHOENIX SPIRIT ----------------

    private void spirit(Player o, ServerLevel sl, int t) {
        // Orbit phase: the position is rebuilt from the owner each tick, so the spirit follows the
        // caster; velocity is set to the step just taken so clients see smooth motion.
        if (t < this.launchAt) {
            // Example: slot 1 at t=10 gives angle 0.7+3.2 = 3.9 rad and radius 2.2+0.9 = 3.1. The
            // radius stops growing at t=24 (4.36) and the climb term at t=20 (+1.0), while the
            // sine bob adds up to ±0.6.
            double ang = this.slot * 0.7 + t * 0.32, r = 2.2 + Math.min(t, 24) * 0.09;
            double y = o.m_20186_() + 1.4 + Math.sin(t * 0.2 + this.slot) * 0.6 + Math.min(t, 20) * 0.05;
            net.minecraft.world.phys.Vec3 np = new net.minecraft.world.phys.Vec3(
                    o.m_20185_() + Math.cos(ang) * r, y, o.m_20189_() + Math.sin(ang) * r);
            var mv = np.m_82546_(this.m_20182_());
            this.m_146884_(np);
            this.face(mv);
            this.m_20256_(mv);
            return;
        }
        // Linear scan over every entity in the server level to match targetId; if none matches or
        // the match fails its first check, the spirit aims at targetPos instead.
        Entity te = null;
        if (this.targetId != null) {
            for (Entity e : sl.m_142646_().m_142273_()) if (e.m_20148_().equals(this.targetId)) { te = e; break; }
        }
        net.minecraft.world.phys.Vec3 aim = te != null && te.m_6084_() ? te.m_20191_().m_82399_() : this.targetPos;
        net.minecraft.world.phys.Vec3 want = aim.m_82546_(this.m_20182_());
        double dist = want.m_82553_();
        // Homing keeps 76% of the previous velocity and adds a pull toward the aim of 0.45 at
        // launch, growing by 0.009 per tick (0.63 after 20 ticks). A straight chase settles near
        // pull/0.24, about 1.9 blocks per tick at launch.
        net.minecraft.world.phys.Vec3 v = this.m_20184_().m_82490_(0.76).m_82549_(want.m_82541_().m_82490_((1.5 + (t - this.launchAt) * 0.03) * 0.3));
        this.m_20256_(v);
        this.m_146884_(this.m_20182_().m_82549_(v));
        this.face(v);
        // dist was measured before this tick's move. Detonates within 1.9 blocks of the aim,
        // inside a block, or 90 ticks after launch, whichever comes first.
        if (dist < 1.9 || solidAt(this.m_20182_()) || t > this.launchAt + 90) spiritBoom(o, sl);
    }

    private void spiritBoom(Player o, ServerLevel sl) {
        if (this.done) return;
        this.done = true;
        var p = this.m_20182_();
        // A point box inflated by 4.5 is a cube 9 blocks across. Each foe takes the full damage
        // with 4 fire ticks, then a 0.9-strength call using the burst-minus-foe offset.
        for (LivingEntity e : enemies(o, new AABB(p, p).m_82400_(4.5))) {
            hurt(o, e, this.damage, 4);
            e.m_147240_(0.9, p.f_82479_ - e.m_20185_(), p.f_82481_ - e.m_20189_());
        }
        PhoenixFx.boom(sl, p, 1.6);
        sl.m_5594_(null, BlockPos.m_274446_(p), SoundEvents.f_11874_, SoundSource.PLAYERS, 1.4f, 1.3f);
        this.m_146870_();
    }

    // ---------------- 1: CRESCENT FLAME (Slash) ----------------

    private void crescent(Player o, ServerLevel sl, int t) {
        // Flies straight along its current pitch and yaw at 2.4 blocks per tick; nothing here
        // turns it, and position is set directly, so only solidAt stops it.
        net.minecraft.world.phys.Vec3 dir = net.minecraft.world.phys.Vec3.m_82498_(this.m_146909_(), this.m_146908_());
        double sp = 2.4;
        this.m_146884_(this.m_20182_().m_82549_(dir.m_82490_(sp)));
        this.m_20256_(dir.m_82490_(sp));
        float sc = this.param();
        // The box around the current bounds grows with param: at 1 it reaches 3.6 blocks sideways
        // and 1.8 vertically, and at 2 it reaches twice that.
        for (LivingEntity e : enemies(o, this.m_20191_().m_82377_(3.6 * sc, 1.8 * sc, 3.6 * sc))) {
            if (hit.add(e.m_19879_())) {
                // Damage scales with param but caps at 1.5x: param 0.8 gives 12 from the base 15,
                // param 2 gives 22.5.
                hurt(o, e, this.damage * Math.min(sc, 1.5f), 5);
                // Adds half the slash direction horizontally and 0.45 upward to the struck foe's
                // current velocity.
                e.m_20256_(e.m_20184_().m_82520_(dir.f_82479_ * 0.5, 0.45, dir.f_82481_ * 0.5));
                e.f_19864_ = true;
                PhoenixFx.boom(sl, e.m_20182_().m_82520_(0, e.m_20206_() / 2.0F, 0), 0.9);
            }
        }
        // Ends inside a block or once age exceeds life (strictly greater), with a final burst
        // scaled by param.
        if (solidAt(this.m_20182_()) || t > this.life()) { PhoenixFx.boom(sl, this.m_20182_(), 1.0 * sc); this.m_146870_(); }
    }

    // ---------------- 2: CYCLONE ----------------
    // Climb and fly to the spot, then become a ground column that spins and drifts slowly.

    private void cyclone(Player o, ServerLevel sl, int t) {
        // Ticks spent flying; every tick from TRAVEL onward is the ground phase.
        final int TRAVEL = 12;                      // ticks climbing + flying to the target
        // The first tick records start and destination and plays the launch sound, then returns
        // without moving.
        if (!this.started) {
            this.started = true;
            this.travelFrom = this.m_20182_();
            // A zero targetPos counts as no target, so the cyclone plants where it spawned.
            this.travelTo = this.targetPos.equals(net.minecraft.world.phys.Vec3.f_82478_) ? this.m_20182_() : this.targetPos;
            sl.m_5594_(null, this.m_20183_(), SoundEvents.f_11893_, SoundSource.PLAYERS, 2.4f, 1.2f);
            this.m_146884_(this.travelFrom);
            return;
        }
        if (t < TRAVEL) {
            // climb-then-arc to the spot: ease-out horizontal sweep + a tall sine lift, so it clearly rises then flies
            double u = Math.min(1.0, (t - 1) / 10.0);
            double e = 1.0 - Math.pow(1.0 - u, 2);
            double y = Mth.m_14139_(e, this.travelFrom.f_82480_, this.travelTo.f_82480_) + Math.sin(Math.PI * u) * 16.0;
            net.minecraft.world.phys.Vec3 old = this.m_20182_();
            this.m_6034_(Mth.m_14139_(e, this.travelFrom.f_82479_, this.travelTo.f_82479_), y,
                    Mth.m_14139_(e, this.travelFrom.f_82481_, this.travelTo.f_82481_));
            // Velocity equals the step taken this tick, for client interpolation.
            this.m_20256_(this.m_20182_().m_82546_(old));
            // Faces the overall horizontal heading from start to spot; that yaw later sets the
            // ground drift direction.
            face(new net.minecraft.world.phys.Vec3(this.travelTo.f_82479_ - this.travelFrom.f_82479_, 0,
                    this.travelTo.f_82481_ - this.travelFrom.f_82481_));
            net.minecraft.world.phys.Vec3 trail = this.m_20182_().m_82520_(0, 1.0, 0);
            PhoenixFx.flames(sl, trail, 9, 1.1, 0.06);               // flame trail along the flight
            PhoenixFx.glow(sl, trail, 3, 0.8);
            if (t % 2 == 0) PhoenixFx.feathers(sl, trail, 2, 0.6, 0.06);
            // Landing on the last travel tick: groundY gets a height 2 above the spot, so the ray
            // runs from 8 above to 22 below it; the column keeps the target height if nothing lies
            // in that span.
            if (t == TRAVEL - 1) {
                // plant at the spot on the ground + the landing discharge
                this.travelTo = new net.minecraft.world.phys.Vec3(this.travelTo.f_82479_,
                        groundY(this.travelTo.f_82479_, this.travelTo.f_82480_ + 2.0, this.travelTo.f_82481_), this.travelTo.f_82481_);
                this.m_146884_(this.travelTo);
                PhoenixFx.flash(sl, this.travelTo.m_82520_(0, 1.0, 0), 10);
                PhoenixFx.boom(sl, this.travelTo, 3.0);
                PhoenixFx.bloom(sl, this.travelTo, 9.5, 50);
                PhoenixFx.pillar(sl, this.travelTo, 16.0, 10);
                PhoenixFx.shake(sl, this.travelTo, 45, 1.5f, 14);
                sl.m_5594_(null, BlockPos.m_274446_(this.travelTo), SoundEvents.f_12090_, SoundSource.PLAYERS, 3.5f, 1.05f);
            }
            return;
        }
        // arrived: drift along the ground, pull and swirl foes inward and lift them, then release in a shockwave
        net.minecraft.world.phys.Vec3 drift = net.minecraft.world.phys.Vec3.m_82498_(0, this.m_146908_()).m_82490_(0.16);
        double nx = this.m_20185_() + drift.f_82479_, nz = this.m_20189_() + drift.f_82481_;
        this.m_6034_(nx, groundY(nx, this.m_20186_(), nz), nz);
        // Capture volume: 13 blocks to each side horizontally from the column's base, stretched 16
        // blocks along y.
        var area = new AABB(this.m_20182_(), this.m_20182_()).m_82377_(13.0, 0, 13.0).m_82363_(0, 16.0, 0);
        for (LivingEntity e : enemies(o, area)) {
            net.minecraft.world.phys.Vec3 d = new net.minecraft.world.phys.Vec3(
                    this.m_20185_() - e.m_20185_(), 0, this.m_20189_() - e.m_20189_());
            // The 0.01 floor keeps dist positive for a foe right on the axis.
            double dist = Math.max(d.m_82553_(), 0.01);
            // The inward pull grows with distance and caps: 0.030+5×0.014 = 0.1 at 5 blocks, and
            // the 0.20 cap applies from about 12.1 blocks out.
            net.minecraft.world.phys.Vec3 pull = d.m_82541_().m_82490_(Math.min(0.20, 0.030 + dist * 0.014));
            // (-dz, dx) is d turned 90 degrees about the vertical, giving a constant 0.23
            // tangential push that circles foes around the column.
            net.minecraft.world.phys.Vec3 swirl = new net.minecraft.world.phys.Vec3(-d.f_82481_, 0, d.f_82479_).m_82541_().m_82490_(0.23);
            // Keeps 62% of the foe's velocity each tick, adds pull and swirl, and lifts by 0.09
            // while the foe is less than 11 blocks above the column's base.
            e.m_20256_(e.m_20184_().m_82490_(0.62).m_82549_(pull).m_82549_(swirl)
                    .m_82520_(0, e.m_20186_() - this.m_20186_() < 11.0 ? 0.09 : 0.0, 0));
            e.f_19864_ = true;
            e.f_19789_ = 0;
            // Every 8 ticks, foes within 10 blocks horizontally take max(2, 30% of damage), which
            // is 4.5 at base 15, plus 3 fire ticks through chip.
            if (t % 8 == 0 && dist < 10.0) chip(o, e, Math.max(2.0f, this.damage * 0.3f), 3);
        }
        // Every 20 ticks, the owner and allies inside the same volume gain 1.5 health.
        if (t % 20 == 0) for (net.minecraft.world.entity.player.Player a : this.m_9236_().m_6443_(net.minecraft.world.entity.player.Player.class, area,
                p -> p == o || p.m_7307_(o))) { a.m_5634_(1.5f); a.m_20095_(); }   // allies in the vortex: slow heal
        if (t % 12 == 0) sl.m_5594_(null, this.m_20183_(), SoundEvents.f_11936_, SoundSource.PLAYERS, 2.2f, 0.5f);   // storm drone
        // When age reaches life, every foe still inside is thrown 1.5 outward and 1.1 up. A foe
        // exactly on the axis normalises to a zero horizontal direction and is only thrown up.
        if (t >= this.life()) {
            // storm ends in a shockwave: throw the caught foes outward
            net.minecraft.world.phys.Vec3 p = this.m_20182_();
            for (LivingEntity e : enemies(o, area)) {
                net.minecraft.world.phys.Vec3 d = e.m_20182_().m_82546_(p).m_82542_(1, 0, 1).m_82541_();
                hurt(o, e, this.damage, 5);
                e.m_20334_(d.f_82479_ * 1.5, 1.1, d.f_82481_ * 1.5);
                e.f_19864_ = true;
            }
            PhoenixFx.boom(sl, p, 3.2);
            PhoenixFx.pillar(sl, p, 14.0, 8);
            PhoenixFx.shake(sl, p, 40, 1.6f, 16);
            this.m_146870_();
        }
    }

    // ---------------- 3: GIANT PHOENIX ----------------
    // Bezier ascent to an apex above and behind the target, a linger there, then an accelerating
    // dive that ends in a wide impact and leaves a field behind.

    private void giant(Player o, ServerLevel sl, int t) {
        // The target point is read from targetPos, so the giant never re-aims at a moving entity.
        final net.minecraft.world.phys.Vec3 tp = this.targetPos;
        if (!this.started) {
            this.started = true;
            this.ascendFrom = this.m_20182_();
            // The apex sits 14 blocks opposite the yaw the giant had on its first tick, and 46
            // above the target.
            net.minecraft.world.phys.Vec3 back = net.minecraft.world.phys.Vec3.m_82498_(0, this.m_146908_() + 180f).m_82490_(14.0);
            this.apex = tp.m_82520_(back.f_82479_, 46.0, back.f_82481_);     // ascend OVER and BEHIND
            PhoenixFx.shake(sl, tp, 60, 0.8f, 10);
            sl.m_5594_(null, this.m_20183_(), SoundEvents.f_11893_, SoundSource.PLAYERS, 5.0f, 0.8f);
            sl.m_5594_(null, BlockPos.m_274446_(tp), SoundEvents.f_11894_, SoundSource.PLAYERS, 6.0f, 0.55f);
            this.m_146884_(this.ascendFrom);
            return;
        }
        if (t < 22) {                                                       // ARC up (easeOut quad Bezier)
            // Eased parameter: t=1 gives 0, t=11 gives 0.75 and t=21 gives 1, so the giant reaches
            // the apex on the last ascent tick. The control point 36 above the start bends the
            // path upward first, then over.
            double u = 1.0 - Math.pow(1.0 - (t - 1) / 20.0, 2);
            net.minecraft.world.phys.Vec3 ctrl = this.ascendFrom.m_82520_(0, 36.0, 0);
            net.minecraft.world.phys.Vec3 old = this.m_20182_();
            net.minecraft.world.phys.Vec3 pos = bezier(this.ascendFrom, ctrl, this.apex, u);
            this.m_146884_(pos);
            net.minecraft.world.phys.Vec3 mv = pos.m_82546_(old);
            // Stricter than face's own threshold, so the tiny steps at the end of the eased curve
            // keep the previous heading.
            if (mv.m_82556_() > 1.0e-5) face(mv);
            this.m_20256_(mv);
            PhoenixFx.flames(sl, pos, 10, 1.8, 0.05);
            PhoenixFx.glow(sl, pos, 3, 1.2);
            if (t % 3 == 0) PhoenixFx.feathers(sl, pos, 3, 1.4, 0.05);
            // Every 8 ticks of ascent and linger, a bloom and a ring mark the target area.
            if (t % 8 == 0) { PhoenixFx.bloom(sl, tp, 16.0, 14); PhoenixFx.ring(sl, tp, -0.45, 14, 16.0, true); }
            return;
        }
        // Linger for ages 22 to 33: pinned to the apex with zero velocity, facing the target with
        // its vertical part scaled by 0.3 for a shallow pitch.
        if (t < 34) {                                                       // linger at the apex, facing the target
            this.m_146884_(this.apex);
            face(tp.m_82546_(this.m_20182_()).m_82542_(1, 0.3, 1));
            this.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            if (t % 8 == 0) { PhoenixFx.bloom(sl, tp, 16.0, 14); PhoenixFx.ring(sl, tp, -0.45, 14, 16.0, true); }
            for (int i = 0; i < 3; i++) {                                   // column of golden light at the target
                net.minecraft.world.phys.Vec3 v = tp.m_82520_(0, this.f_19796_.m_188500_() * 40, 0)
                        .m_82520_((this.f_19796_.m_188500_() - 0.5) * 2, 0, (this.f_19796_.m_188500_() - 0.5) * 2);
                sl.m_8767_(PhoenixParticleTypes.GLOW, v.f_82479_, v.f_82480_, v.f_82481_, 1, 0.1, 0.1, 0.1, 0.0);
            }
            // Plays once, on the first linger tick.
            if (t == 22) sl.m_5594_(null, BlockPos.m_274446_(tp), SoundEvents.f_11736_, SoundSource.PLAYERS, 5.0f, 0.6f);
            return;
        }
        // dive at the target, accelerating every tick
        double sp = 1.0 + (t - 34) * 0.45;
        // Dive speed starts at 1 at age 34 and grows by 0.45 per tick (5.5 by age 44); the step is
        // clamped to the remaining distance, so it never passes the target.
        net.minecraft.world.phys.Vec3 old = this.m_20182_();
        net.minecraft.world.phys.Vec3 dir = tp.m_82546_(old);
        double dist = dir.m_82553_();
        dir = dir.m_82541_();
        net.minecraft.world.phys.Vec3 np = old.m_82549_(dir.m_82490_(Math.min(sp, dist)));
        this.m_146884_(np);
        face(dir);
        this.m_20256_(dir.m_82490_(sp));
        // Contrail samples every 1.4 blocks along this tick's path from the old position, so
        // faster ticks lay more bursts.
        for (double d = 0; d < sp; d += 1.4) {                             // flame contrail laid along the run
            net.minecraft.world.phys.Vec3 v = old.m_82549_(dir.m_82490_(d));
            PhoenixFx.flames(sl, v, 6, 2.5, 0.06);
            sl.m_8767_(PhoenixParticleTypes.GLOW, v.f_82479_, v.f_82480_, v.f_82481_, 2, 3.0, 1.0, 3.0, 0.0);
        }
        // Impact once the target is within this tick's speed plus one block, or when age exceeds
        // life if the dive never gets there.
        if (dist <= sp + 1.0 || t > this.life()) giantImpact(o, sl, tp);
    }

    /**
     * Quadratic Bezier (1-t)²a + 2(1-t)t·b + t²c: t=0 yields a, t=1 yields c, and t=0.5 yields a/4
     * + b/2 + c/4.
     */
    private static net.minecraft.world.phys.Vec3 bezier(net.minecraft.world.phys.Vec3 a,
            net.minecraft.world.phys.Vec3 b, net.minecraft.world.phys.Vec3 c, double t) {
        double u = 1 - t;
        return a.m_82490_(u * u).m_82549_(b.m_82490_(2 * u * t)).m_82549_(c.m_82490_(t * t));
    }

    private void giantImpact(Player o, ServerLevel sl, net.minecraft.world.phys.Vec3 tp) {
        if (this.done) return;
        this.done = true;
        sl.m_5594_(null, BlockPos.m_274446_(tp), SoundEvents.f_11913_, SoundSource.PLAYERS, 7.0f, 0.55f);
        sl.m_5594_(null, BlockPos.m_274446_(tp), SoundEvents.f_12090_, SoundSource.PLAYERS, 7.0f, 0.7f);
        PhoenixFx.flash(sl, tp.m_82520_(0, 2.0, 0), 22);
        PhoenixFx.boom(sl, tp, 6.5);
        PhoenixFx.bloom(sl, tp, 18.0, 70);
        // Seven PhoenixFx.ring calls scheduled 0, 2, …, 12 ticks later through PhoenixFx.later,
        // their arguments growing with k and the last one alternating by parity.
        for (int i = 0; i < 7; i++) {                                   // 7 staggered expanding shock rings with flame bursts
            final int k = i;
            PhoenixFx.later(sl, i * 2, () -> {
                PhoenixFx.ring(sl, tp, 0.55 + k * 0.05, 26, 1 + k, k % 2 == 0);
                PhoenixFx.flames(sl, tp.m_82520_(0, 0.5, 0), 40, 6.0 + k * 2.5, 0.12);
            });
        }
        for (int i = 0; i < 28; i++) {                                  // 28 fire pillars wall the battlefield
            // Angles are spaced 360/28 degrees apart; the distance from the impact cycles 5, 10,
            // 15 blocks by i%3 and the height argument 12, 17, 22, 27 by i%4.
            double a = i * Math.PI * 2 / 28, r = 5 + (i % 3) * 5;
            PhoenixFx.pillar(sl, tp.m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r), 12 + (i % 4) * 5, 14);
        }
        // 70 feather calls 18 blocks above the impact, one per tick for 70 ticks.
        for (int i = 0; i < 70; i++) {                                  // feather rain
            final int k = i;
            PhoenixFx.later(sl, i, () -> PhoenixFx.feathers(sl, tp.m_82520_(0, 18, 0), 8, 12.0, 0.02));
        }
        // Falloff is damage × (1 - min(d/28, 0.6)). At base 15, a foe at the centre takes 15 and
        // one 14 blocks away takes 7.5; from 16.8 blocks out the 40% floor gives 6, including cube
        // corners beyond 21.
        for (LivingEntity e : enemies(o, new AABB(tp, tp).m_82400_(21.0))) {
            double d = e.m_20182_().m_82554_(tp);
            net.minecraft.world.phys.Vec3 dir = e.m_20182_().m_82546_(tp).m_82542_(1, 0, 1).m_82541_();
            hurt(o, e, (float) (this.damage * (1.0 - Math.min(d / 28.0, 0.6))), 8);
            // Replaces each foe's velocity with a throw of 2.3 away from the impact horizontally
            // and 1.1 up.
            e.m_20334_(dir.f_82479_ * 2.3, 1.1, dir.f_82481_ * 2.3);
            e.f_19864_ = true;
        }
        // Owner and allies in the same cube gain 12 health and a 300-tick effect at amplifier 1.
        for (Player a : this.m_9236_().m_6443_(Player.class, new AABB(tp, tp).m_82400_(21.0),
                p -> p == o || p.m_7307_(o))) {
            a.m_5634_(12.0f);                                           // heal and buff allies
            a.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 300, 1));
        }
        // leave a lingering field at the impact point
        PhoenixAbilityEntity f = PhoenixAbilities.spawn(o, FIELD, tp, 0, 0, 190, 15.0f, 0);
        // spawn may return null, in which case no field is configured. Mode 1 keeps the field in
        // place, and its damage becomes 12% of the giant's (1.8 at 15).
        if (f != null) { f.mode = 1; f.damage = this.damage * 0.12f; }
        PhoenixFx.shake(sl, tp, 90, 3.4f, 40);
        this.m_146870_();
    }

    // ---------------- 4: AFTER-BURNER (brief) ----------------

    private void afterBlast(Player o, ServerLevel sl) {
        // Blast centred one block above the entity; the cube reaches 4 blocks per axis, and each
        // foe takes the full damage with 4 fire ticks.
        net.minecraft.world.phys.Vec3 p = this.m_20182_().m_82520_(0, 1.0, 0);
        for (LivingEntity e : enemies(o, new AABB(p, p).m_82400_(4.0))) {
            hurt(o, e, this.damage, 4);
            e.m_147240_(1.2, p.f_82479_ - e.m_20185_(), p.f_82481_ - e.m_20189_());
        }
        PhoenixFx.boom(sl, p, 2.2);
        sl.m_5594_(null, this.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 1.6f, 0.9f);
        this.m_146870_();
    }

    // ---------------- 5: FIELD — mode 0 follows the caster, heals, cleanses and buffs allies;
    //                  mode 1 stays in place and heals lightly. Both chip foes inside ----------------

    private void field(Player o, ServerLevel sl, int t) {
        // R is both the cylinder radius used by every check here and the radius the client draws.
        float R = this.param();
        if (this.mode == 0) { // the field follows its caster
            double dx = o.m_20185_() - this.m_20185_(), dz = o.m_20189_() - this.m_20189_();
            // Moves only when more than 0.5 blocks away horizontally (0.25 squared), closing 35%
            // of the gap per tick: a 2-block gap becomes 1.3, then 0.845. Height stays fixed.
            if (dx * dx + dz * dz > 0.25) this.m_6034_(this.m_20185_() + dx * 0.35, this.m_20186_(), this.m_20189_() + dz * 0.35);
        }
        // Query box spans R around the centre horizontally and 8 blocks up and down. The
        // squared-distance tests below cut it to a cylinder, so its corners get nothing.
        AABB box = new AABB(this.m_20182_(), this.m_20182_()).m_82377_(R, 8.0, R);
        // All heals, buffs and chips happen on ticks divisible by 8.
        if (t % 8 == 0) {
            for (net.minecraft.world.entity.player.Player a : this.m_9236_().m_6443_(net.minecraft.world.entity.player.Player.class, box,
                    p -> p == o || p.m_7307_(o))) {
                double dx = a.m_20185_() - this.m_20185_(), dz = a.m_20189_() - this.m_20189_();
                if (dx * dx + dz * dz > (double) R * R) continue;          // cylindrical boundary
                if (this.mode == 0) {
                    a.m_5634_(6.0f);
                    cleanse(a);                                            // clears non-beneficial effects
                    // Durations of 60 and 80 ticks outlast the 8-tick interval, so both effects
                    // stay active while an ally remains inside.
                    a.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 1));
                    a.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 80, 0));
                    sl.m_8767_(PhoenixParticleTypes.GLOW, a.m_20185_(), a.m_20186_() + 1.0, a.m_20189_(), 3, 0.3, 0.5, 0.3, 0.02);
                    sl.m_8767_(PhoenixParticleTypes.FLAME_GOLD, a.m_20185_(), a.m_20186_() + 0.4, a.m_20189_(), 2, 0.25, 0.2, 0.25, 0.01);
                } else {
                    a.m_5634_(1.0f);                                       // light heal
                }
                a.m_20095_();
            }
            for (LivingEntity e : enemies(o, box)) {
                double dx = e.m_20182_().f_82479_ - this.m_20185_(), dz = e.m_20182_().f_82481_ - this.m_20189_();
                // Mode 0 chips a flat 3.5 with 4 fire ticks. Mode 1 uses the field's own damage
                // with 3 fire ticks; that damage is 15 unless the giant impact lowered it.
                if (dx * dx + dz * dz <= (double) R * R)
                    chip(o, e, this.mode == 0 ? 3.5f : this.damage, this.mode == 0 ? 4 : 3);
            }
        }
        if (this.mode == 0 && t % 40 == 0) {
            sl.m_5594_(null, this.m_20183_(), SoundEvents.f_11737_, SoundSource.PLAYERS, 1.2f, 1.9f);
        }
        if (t % 40 == 0) sl.m_5594_(null, this.m_20183_(), SoundEvents.f_11936_, SoundSource.PLAYERS, 2.0f, 0.6f);
        // At the end of life, a ring of half the radius marks the collapse.
        if (t >= this.life()) { PhoenixFx.ring(sl, this.m_20182_(), 0.4, 20, R * 0.5, true); this.m_146870_(); }
    }

    /**
     * Collects the effect types into a list first, then removes them, so the active-effect
     * collection is not changed while the stream still reads it.
     */
    private static void cleanse(LivingEntity p) {
        p.m_21220_().stream().filter(e -> !e.m_19544_().m_19486_())
                .map(MobEffectInstance::m_19544_).toList().forEach(p::m_21195_);
    }

    // ---------------- client-side animation particles ----------------

    private void clientFx() {
        // Client emitter that reads only synced values (kind, param, roll, life) plus the local
        // age, so it can stage visuals on the same age boundaries the server uses, such as the
        // cyclone's tick 12.
        int t = this.f_19797_;
        Level l = this.m_9236_();
        RandomSource r = this.f_19796_;
        float sc = this.param();
        switch (this.kind()) {
            case SPIRIT -> {
                for (int i = 0; i < 3; i++)
                    l.m_7106_(PhoenixParticleTypes.FLAME, this.m_20185_() + (r.m_188500_() - 0.5) * 0.5, this.m_20186_() + (r.m_188500_() - 0.5) * 0.5, this.m_20189_() + (r.m_188500_() - 0.5) * 0.5, 0, 0.02, 0);
                l.m_7106_(PhoenixParticleTypes.FLAME_GOLD, this.m_20185_(), this.m_20186_(), this.m_20189_(), (r.m_188500_() - 0.5) * 0.05, 0.03, (r.m_188500_() - 0.5) * 0.05);
                l.m_7106_(PhoenixParticleTypes.EMBER, this.m_20185_(), this.m_20186_(), this.m_20189_(), (r.m_188500_() - 0.5) * 0.1, 0.05, (r.m_188500_() - 0.5) * 0.1);
                if (t % 3 == 0) l.m_7106_(PhoenixParticleTypes.FEATHER, this.m_20185_(), this.m_20186_(), this.m_20189_(), 0, 0, 0);
                if (t % 2 == 0) l.m_7106_(PhoenixParticleTypes.GLOW, this.m_20185_(), this.m_20186_(), this.m_20189_(), 0, 0, 0);
            }
            case CRESCENT -> { // crescent arc of flame trailing behind the slash, tilted by roll
                // Builds a frame from the heading: right is forward crossed with world up, and up
                // is right crossed with forward. The roll angle then rotates right and up within
                // that plane to give rr and uu.
                net.minecraft.world.phys.Vec3 f = net.minecraft.world.phys.Vec3.m_82498_(this.m_146909_(), this.m_146908_());
                net.minecraft.world.phys.Vec3 right = f.m_82537_(new net.minecraft.world.phys.Vec3(0, 1, 0)).m_82541_();
                net.minecraft.world.phys.Vec3 up = right.m_82537_(f).m_82541_();
                double ro = Math.toRadians(this.roll());
                net.minecraft.world.phys.Vec3 rr = right.m_82490_(Math.cos(ro)).m_82549_(up.m_82490_(Math.sin(ro)));
                net.minecraft.world.phys.Vec3 uu = up.m_82490_(Math.cos(ro)).m_82546_(right.m_82490_(Math.sin(ro)));
                // 15 sample angles from -84 to 84 degrees in 12-degree steps. lx spreads them
                // sideways and lz bends the tips back behind the blade, both scaled by param; the
                // outer six (60, 72, 84 each side) are gold, the outer four also glow, and about
                // one in four sheds an ember.
                for (int a = -84; a <= 84; a += 12) {
                    double th = Math.toRadians(a);
                    double arc = 2.2 * sc;
                    double lx = arc * Math.sin(th);
                    double lz = arc * (1 - Math.cos(th)) * 1.1 + Math.abs(Math.sin(th)) * 1.4 * sc;
                    net.minecraft.world.phys.Vec3 p = this.m_20182_().m_82549_(rr.m_82490_(lx)).m_82546_(f.m_82490_(lz)).m_82549_(uu.m_82490_(0));
                    l.m_7106_(Math.abs(a) > 55 ? PhoenixParticleTypes.FLAME_GOLD : PhoenixParticleTypes.FLAME, p.f_82479_, p.f_82480_, p.f_82481_, -f.f_82479_ * 0.12, 0.01, -f.f_82481_ * 0.12);
                    if (Math.abs(a) > 70) l.m_7106_(PhoenixParticleTypes.GLOW, p.f_82479_, p.f_82480_, p.f_82481_, 0, 0, 0);
                    if (r.m_188503_(4) == 0) l.m_7106_(PhoenixParticleTypes.EMBER, p.f_82479_, p.f_82480_, p.f_82481_, -f.f_82479_ * 0.2, 0.02, -f.f_82481_ * 0.2);
                }
            }
            case CYCLONE -> {
                // During the 12 flight ticks, only a loose flame and feather trail around the
                // body.
                if (t < 12) {
                    for (int i = 0; i < 5; i++)
                        l.m_7106_(r.m_188499_() ? PhoenixParticleTypes.FLAME : PhoenixParticleTypes.FLAME_GOLD,
                                this.m_20185_() + (r.m_188500_() - 0.5) * 1.6, this.m_20186_() + 1 + (r.m_188500_() - 0.5) * 1.6,
                                this.m_20189_() + (r.m_188500_() - 0.5) * 1.6, 0, 0.03, 0);
                    if (t % 2 == 0) l.m_7106_(PhoenixParticleTypes.FEATHER, this.m_20185_(), this.m_20186_() + 1, this.m_20189_(), 0, 0.04, 0);
                    return;
                }
                // PILLAR OF FIRE: a twisting column (radius out, height up) that cools at the very end
                double grow = Math.min(1, (t - 12) / 12.0);
                // grow ramps from 0 to 1 over ages 12 to 24, and fade drops from 1 to 0 over the
                // last 14 ticks of life; their product s scales height and radius and is clamped
                // to 0 past life.
                double fade = Math.min(1, (this.life() - t) / 14.0);
                double s = grow * Math.max(fade, 0);
                for (int i = 0; i < 9; i++) {
                    // The column widens with height: at s=1, a particle 10 up sits at radius
                    // 1.2+5.2 = 6.4, against 1.2 at the base. The angle advances 0.55 rad per tick
                    // and 0.65 per block of height, which twists it.
                    double h = r.m_188500_() * 12.5 * s;
                    double rad = (1.2 + h * 0.52) * s;
                    double ang = t * 0.55 + h * 0.65 + r.m_188500_() * 6.28;
                    double px = this.m_20185_() + Math.cos(ang) * rad;
                    double pz = this.m_20189_() + Math.sin(ang) * rad;
                    l.m_7106_(r.m_188503_(3) == 0 ? PhoenixParticleTypes.FLAME_GOLD : PhoenixParticleTypes.FLAME,
                            px, this.m_20186_() + h, pz, -Math.sin(ang) * 0.22, 0.06, Math.cos(ang) * 0.22);
                }
                if (t % 3 == 0) { // feathers thrown out of the column
                    double ang = r.m_188500_() * 6.28, h = r.m_188500_() * 10.0;
                    l.m_7106_(PhoenixParticleTypes.FEATHER, this.m_20185_(), this.m_20186_() + h, this.m_20189_(),
                            Math.cos(ang) * 0.35, 0.08, Math.sin(ang) * 0.35);
                }
                if (t % 10 == 0) l.m_7106_(PhoenixParticleTypes.RING, this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 0.22, 22.0, 2.5);
                // One-off bloom on the first ground tick.
                if (t == 12) l.m_7106_(PhoenixParticleTypes.BLOOM, this.m_20185_(), this.m_20186_() + 0.06, this.m_20189_(), 0.18, 40.0, 1.8);
                for (int i = 0; i < 2; i++) l.m_7106_(PhoenixParticleTypes.EMBER, this.m_20185_() + (r.m_188500_() - 0.5) * 14.0, this.m_20186_() + r.m_188500_() * 3.0, this.m_20189_() + (r.m_188500_() - 0.5) * 14.0, 0, 0.12, 0);
            }
            case GIANT -> {
                net.minecraft.world.phys.Vec3 f = net.minecraft.world.phys.Vec3.m_82498_(0, this.m_146908_());
                net.minecraft.world.phys.Vec3 right = f.m_82537_(new net.minecraft.world.phys.Vec3(0, 1, 0)).m_82541_();
                // Flame envelope spread up to 12 blocks to either side and swept back in a V,
                // farther back the farther out.
                for (int i = 0; i < 14; i++) {               // trailing flame envelope (wide + long)
                    double s = (r.m_188500_() * 2 - 1) * 12.0;
                    double back = Math.abs(s) * 0.35 + r.m_188500_() * 3.0;
                    net.minecraft.world.phys.Vec3 p = this.m_20182_().m_82549_(right.m_82490_(s)).m_82546_(f.m_82490_(back)).m_82520_(0, r.m_188500_() * 1.5, 0);
                    l.m_7106_(r.m_188503_(3) == 0 ? PhoenixParticleTypes.FLAME_GOLD : PhoenixParticleTypes.FLAME, p.f_82479_, p.f_82480_, p.f_82481_, 0, 0.05, 0);
                }
                // Tail particles fall 4 to 26 blocks behind along the yaw.
                for (int i = 0; i < 6; i++)                   // long fiery tail
                    l.m_7106_(PhoenixParticleTypes.FLAME, this.m_20185_() - f.f_82479_ * (4.0 + r.m_188500_() * 22.0),
                            this.m_20186_() + r.m_188500_() * 2.0, this.m_20189_() - f.f_82481_ * (4.0 + r.m_188500_() * 22.0), 0, 0.03, 0);
                if (t % 2 == 0) l.m_7106_(PhoenixParticleTypes.FEATHER, this.m_20185_() + (r.m_188500_() - 0.5) * 20, this.m_20186_(), this.m_20189_() + (r.m_188500_() - 0.5) * 20, 0, -0.02, 0);
                if (t % 3 == 0) l.m_7106_(PhoenixParticleTypes.GLOW, this.m_20185_(), this.m_20186_(), this.m_20189_(), 0, 0, 0);
            }
            case AFTER -> {
                for (int i = 0; i < 4; i++)
                    l.m_7106_(PhoenixParticleTypes.FLAME, this.m_20185_() + (r.m_188500_() - 0.5) * 1.8, this.m_20186_() + r.m_188500_() * 1.2, this.m_20189_() + (r.m_188500_() - 0.5) * 1.8, 0, 0.04, 0);
                l.m_7106_(PhoenixParticleTypes.EMBER, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(), (r.m_188500_() - 0.5) * 0.1, 0.06, (r.m_188500_() - 0.5) * 0.1);
                // Glow marks the final ticks just before the server blast at age life.
                if (t > this.life() - 6) l.m_7106_(PhoenixParticleTypes.GLOW, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 0, 0, 0);
            }
            case FIELD -> {
                float R = this.param();
                // flames rising along the rim
                for (int i = 0; i < 3; i++) {
                    double a = r.m_188500_() * 6.28, px = this.m_20185_() + Math.cos(a) * R, pz = this.m_20189_() + Math.sin(a) * R;
                    l.m_7106_(r.m_188499_() ? PhoenixParticleTypes.FLAME : PhoenixParticleTypes.FLAME_GOLD, px, this.m_20186_() + 0.1, pz, 0, 0.12 + r.m_188500_() * 0.1, 0);
                }
                for (int i = 0; i < 4; i++) { // embers drifting up across the whole floor
                    // Taking the square root of the random fraction spreads points evenly over the
                    // disc's area instead of bunching them at the centre.
                    double a = r.m_188500_() * 6.28, d = Math.sqrt(r.m_188500_()) * R;
                    l.m_7106_(PhoenixParticleTypes.EMBER, this.m_20185_() + Math.cos(a) * d, this.m_20186_() + 0.1, this.m_20189_() + Math.sin(a) * d, 0, 0.08 + r.m_188500_() * 0.06, 0);
                }
                if (t % 4 == 0) { double a = r.m_188500_() * 6.28, d = Math.sqrt(r.m_188500_()) * R;
                    l.m_7106_(PhoenixParticleTypes.FEATHER, this.m_20185_() + Math.cos(a) * d, this.m_20186_() + 0.2, this.m_20189_() + Math.sin(a) * d, 0, 0.06, 0); }
                if (t % 3 == 0) { // gold motes on a dome over the field
                    // Elevation b reaches up to 1.4 rad, and the dome's height is flattened to 0.6
                    // of R.
                    double a = r.m_188500_() * 6.28, b = r.m_188500_() * 1.4;
                    l.m_7106_(PhoenixParticleTypes.GLOW, this.m_20185_() + Math.cos(a) * Math.cos(b) * R, this.m_20186_() + Math.sin(b) * R * 0.6, this.m_20189_() + Math.sin(a) * Math.cos(b) * R, 0, 0, 0);
                }
                if (t % 24 == 0) {
                    // periodic bloom and gold ring on the floor
                    l.m_7106_(PhoenixParticleTypes.BLOOM, this.m_20185_(), this.m_20186_() + 0.06, this.m_20189_(), R * 0.5 * 0.8 / 30.0, 30.0, R * 0.5 * 0.2);
                    l.m_7106_(PhoenixParticleTypes.RING_GOLD, this.m_20185_(), this.m_20186_() + 0.08, this.m_20189_(), 0.30, 26.0, 1.0);
                }
                if (t % 2 == 0) { // rising gold motes inside the volume
                    double a = r.m_188500_() * 6.28, d = Math.sqrt(r.m_188500_()) * R * 0.8;
                    l.m_7106_(PhoenixParticleTypes.GLOW, this.m_20185_() + Math.cos(a) * d, this.m_20186_() + 0.3 + r.m_188500_() * 2.2, this.m_20189_() + Math.sin(a) * d, 0, 0.05, 0);
                }
            }
        }
    }
}
