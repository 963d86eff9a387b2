package net.mcreator.umpremake.snakeman;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.gear5.Gear5Anims;
import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.mcreator.umpremake.util.AwakeningEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

public class SnakemanArmEntity extends Entity {
    // ---- Mode / phase ----
    public enum Mode { PYTHON, KING_COBRA; public static Mode of(int i){ return values()[Mth.m_14045_(i,0,values().length-1)]; } }
    public static final int COIL = 0, EXTEND = 1, RETRACT = 2;

    private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.m_135353_(SnakemanArmEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> MODE = SynchedEntityData.m_135353_(SnakemanArmEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.m_135353_(SnakemanArmEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> RIGHT = SynchedEntityData.m_135353_(SnakemanArmEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> TURN = SynchedEntityData.m_135353_(SnakemanArmEntity.class, EntityDataSerializers.f_135028_);
    // Corner stack encoded as raw floats (3 per corner) so the renderer sees exact vertices.
    private static final EntityDataAccessor<CompoundTag> CORNERS = SynchedEntityData.m_135353_(SnakemanArmEntity.class, EntityDataSerializers.f_135042_);
    // Snapshot of the owner's coat captured at fire.
    private static final EntityDataAccessor<Boolean> WHITE = SynchedEntityData.m_135353_(SnakemanArmEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> G4COAT = SynchedEntityData.m_135353_(SnakemanArmEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> CONQ = SynchedEntityData.m_135353_(SnakemanArmEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> SIZEMUL = SynchedEntityData.m_135353_(SnakemanArmEntity.class, EntityDataSerializers.f_135029_);

    // Client side: owner entity id -> owner tick count of the last tick an arm on that side was active.
    public static final Map<Integer, Integer> ACTIVE_RIGHT = new ConcurrentHashMap<>();
    public static final Map<Integer, Integer> ACTIVE_LEFT = new ConcurrentHashMap<>();

    // Ordered corner points the chain has bent around (authoritative on the server).
    private final List<Vec3> corners = new ArrayList<>();
    private List<Vec3> clientCorners = new ArrayList<>();

    private final Random rng = new Random();

    private int phaseStart;
    private double speed;          // current chain speed (server)
    private double travelled;      // total distance travelled while extending
    private double legRemaining;   // distance left on the current zig leg
    private Vec3 dir = new Vec3(0, 0, 1);   // current travel direction (the "fist" leg)
    private Vec3 aim = new Vec3(0, 0, 1);   // locked aim vector at fire
    private LivingEntity target;
    private int legsLeft;          // zig legs remaining
    private int legIndex;          // how many legs bent so far
    private boolean finalLeg;      // final charge at a locked target
    private int coilTicks = 22;    // wind-up length for this shot (set from the zig count)
    public boolean playThrowAnim = false;
    private float dmgMul = 1f;
    private int scuffed;           // terrain-scuff budget used this shot
    private Vec3 anchor;           // shoulder point locked at fire; the retract goal

    public SnakemanArmEntity(EntityType<? extends SnakemanArmEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    /**
     * The arm always renders, at any distance, because its chain can stretch far beyond its own
     * position.
     */
    @Override public boolean m_6783_(double d) { return true; }
    /**
     * The culling box is the hitbox grown by 96 blocks on every side, so the chain and its corners
     * are not culled while the fist head is off screen.
     */
    @Override public AABB m_6921_() { return m_20191_().m_82400_(96); }

    /** Fire an arm from {@code owner}. Returns the spawned arm, or null if not server-side. */
    public static SnakemanArmEntity fire(LivingEntity owner, Mode mode, boolean right) {
        return fire(owner, mode, right, 1f);
    }

    /** Fire with a coat colour and size multiplier (non-positive size falls back to 1). */
    public static SnakemanArmEntity fire(LivingEntity owner, Mode mode, boolean right, float dmgMul, boolean white, float sizeMul) {
        SnakemanArmEntity e = fire(owner, mode, right, dmgMul);
        if (e != null) {
            e.f_19804_.m_135381_(WHITE, white);
            e.f_19804_.m_135381_(SIZEMUL, sizeMul <= 0f ? 1f : sizeMul);
            // The first call already took a coat snapshot before WHITE was set, so it runs again
            // here to apply the rule that a white coat suppresses the G4 coat.
            snapshotCoat(owner, e); // re-snapshot now that WHITE is known
        }
        return e;
    }

    private static void snapshotCoat(LivingEntity owner, SnakemanArmEntity e) {
        try {
            RegistryObject<MobEffect> gearReg = MinepieceModMobEffects.GEAR;
            RegistryObject<MobEffect> sovReg = MinepieceModMobEffects.SOVEREIGN_HAKI;
            MobEffect gear = gearReg == null ? null : gearReg.get();
            MobEffect sov = sovReg == null ? null : sovReg.get();
            boolean white = e.f_19804_.m_135370_(WHITE);
            MobEffectInstance gi = gear != null ? owner.m_21124_(gear) : null;
            // The G4 coat is only set when the coat is not white and the GEAR effect is at
            // amplifier 3 exactly; any other amplifier leaves it false.
            e.f_19804_.m_135381_(G4COAT, !white && gi != null && gi.m_19564_() == 3);
            e.f_19804_.m_135381_(CONQ, sov != null && owner.m_21023_(sov));
        } catch (Throwable ignored) {}
    }

    /** Create + spawn the arm, play the stretch sound and swing the firing hand. */
    public static SnakemanArmEntity fire(LivingEntity owner, Mode mode, boolean right, float dmgMul) {
        Level level = owner.m_9236_();
        // Arms are created only on the server; clients receive them through the spawn packet.
        if (level.f_46443_) return null;
        SnakemanArmEntity e = new SnakemanArmEntity(SnakemanEntities.ARM, level);
        e.f_19804_.m_135381_(OWNER_ID, owner.m_19879_());
        e.f_19804_.m_135381_(MODE, mode.ordinal());
        e.f_19804_.m_135381_(RIGHT, right);
        e.dmgMul = dmgMul;
        snapshotCoat(owner, e);
        // Start at the firing shoulder and keep it as the retract anchor.
        Vec3 shoulder = SnakemanPath.shoulder(owner, right, 1F);
        e.m_6034_(shoulder.f_82479_, shoulder.f_82480_, shoulder.f_82481_);
        e.anchor = shoulder;
        e.aim = owner.m_20154_().m_82541_();
        e.dir = e.aim;
        if (mode == Mode.KING_COBRA) {
            e.target = e.findTarget(owner, mode.ordinal());
            // For King Cobra the target is picked before spawning, so the zig count and the
            // wind-up length can depend on its distance.
            e.coilTicks = e.coilFor(e.legsFor(mode.ordinal(), owner));
        }
        level.m_7967_(e);
        // The phase is set after spawning so the change reaches tracking clients and restarts
        // phaseStart there.
        if (mode == Mode.KING_COBRA) e.setPhase(COIL);
        else e.beginExtend(owner); // python: instant launch, no coil
        // Stretch sound on launch.
        try {
            SoundEvent s = umpremakeSoundEvents.LUFFY_ARM_STRETCH.get();
            level.m_6263_(null, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), s, SoundSource.PLAYERS, 1f, 1f);
        } catch (Exception ignored) {}
        // swing the firing hand briefly
        owner.m_21011_(right ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, true);
        return e;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(OWNER_ID, -1);
        this.f_19804_.m_135372_(MODE, 0);
        this.f_19804_.m_135372_(PHASE, EXTEND);
        this.f_19804_.m_135372_(RIGHT, true);
        this.f_19804_.m_135372_(TURN, 0);
        this.f_19804_.m_135372_(CORNERS, new CompoundTag());
        this.f_19804_.m_135372_(WHITE, false);
        this.f_19804_.m_135372_(G4COAT, false);
        this.f_19804_.m_135372_(CONQ, false);
        this.f_19804_.m_135372_(SIZEMUL, 1f);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        // phaseStart is local and not synced, so each client resets it when the PHASE value
        // arrives. This keeps phaseAge roughly in step with the server.
        if (PHASE.equals(key)) this.phaseStart = this.f_19797_;
        if (CORNERS.equals(key) && this.m_9236_().f_46443_) readCorners();
        super.m_7350_(key);
    }

    /**
     * Nothing is saved, so an arm is never restored after a reload; it is a short-lived effect.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
    @Override public boolean m_20147_() { return true; }
    @Override public boolean m_6673_(DamageSource source) { return true; }

    // ---- Accessors (client + server) ----
    public int ownerId() { return this.f_19804_.m_135370_(OWNER_ID); }
    public Mode mode() { return Mode.of(this.f_19804_.m_135370_(MODE)); }
    public int phase() { return this.f_19804_.m_135370_(PHASE); }
    public boolean isRight() { return this.f_19804_.m_135370_(RIGHT); }
    public int turn() { return this.f_19804_.m_135370_(TURN); }
    /**
     * Python always shows the trail; King Cobra only shows it once at least 4 bends have landed.
     */
    public boolean rainbowOn() { return mode() != Mode.KING_COBRA || turn() >= 4; }
    public float phaseAge(float pt) { return this.f_19797_ - this.phaseStart + pt; }

    /** Ordered corners (synced). Server returns its authoritative list; client its mirror. */
    public List<Vec3> corners() { return this.m_9236_().f_46443_ ? this.clientCorners : Collections.unmodifiableList(this.corners); }

    private void setPhase(int p) { this.f_19804_.m_135381_(PHASE, p); this.phaseStart = this.f_19797_; }

    public LivingEntity getOwner() {
        Entity e = this.m_9236_().m_6815_(this.ownerId());
        return e instanceof LivingEntity l ? l : null;
    }

    // ---- Haki snapshot accessors (renderer) ----
    public boolean isWhite() { return this.f_19804_.m_135370_(WHITE); }
    public boolean isG4Coat() { return this.f_19804_.m_135370_(G4COAT); }
    public boolean isConq() { return this.f_19804_.m_135370_(CONQ); }
    /**
     * A stored size of zero or less reads back as 1, the same guard used when firing.
     */
    public float sizeMul() { float s = this.f_19804_.m_135370_(SIZEMUL); return s <= 0f ? 1f : s; }

    /** Fist scale, eased by phase: balled during the coil, easing to the mode size while extending, shrinking back on retract. */
    public float fistScale(float pt) {
        float base = SnakemanConfig.FIST[mode().ordinal()];
        float a = phaseAge(pt);
        float s;
        switch (phase()) {
            // The coil scale always eases over a fixed 22 ticks, not over coilTicks (8 to 14). The
            // fist is usually still mid-ease when it launches.
            case COIL -> { float c = Mth.m_14036_(a / 22f, 0f, 1f); s = Mth.m_14179_(c, 1.2f, mode() == Mode.KING_COBRA ? 2.4f : 1.9f); } // balled, flick out
            case RETRACT -> { float r = Mth.m_14036_(a / 8f, 0f, 1f); s = Mth.m_14179_(r, base, 1.2f); }               // wind back into the sleeve
            default -> { float g = Mth.m_14036_(a / 14f, 0f, 1f); s = Mth.m_14179_(g, mode() == Mode.KING_COBRA ? 1.9f : 1.4f, base); }
        }
        return s * this.sizeMul();
    }

    // ---- Capture hold ----
    private Vec3 holdPoint = null;

    /** Hold the arm frozen at {@code p}: the arm does not recoil until released. */
    public void holdAt(Vec3 p) { this.holdPoint = p; if (!corners.isEmpty()) { corners.clear(); syncCorners(); } }

    /** Release the hold: the arm retracts home. */
    public void releaseHold() { this.holdPoint = null; if (phase() == EXTEND) setPhase(RETRACT); }

    // ---- Corner sync ----
    private void syncCorners() {
        CompoundTag t = new CompoundTag();
        int[] a = new int[corners.size() * 3];
        for (int i = 0; i < corners.size(); i++) {
            Vec3 c = corners.get(i);
            // Positions are narrowed to float and stored as raw bits, so clients rebuild exactly
            // the same float vertices. There are 3 ints per corner, so 4 corners take 12 ints.
            a[i * 3] = Float.floatToIntBits((float) c.f_82479_);
            a[i * 3 + 1] = Float.floatToIntBits((float) c.f_82480_);
            a[i * 3 + 2] = Float.floatToIntBits((float) c.f_82481_);
        }
        t.m_128385_("c", a);
        this.f_19804_.m_135381_(CORNERS, t);
    }

    private void readCorners() {
        int[] a = this.f_19804_.m_135370_(CORNERS).m_128465_("c");
        // Build fresh, then swap. Flash when a new corner lands.
        List<Vec3> nc = new ArrayList<>(a.length / 3);
        // Requiring i + 2 to be in range drops any trailing partial triple. A tag with no "c"
        // array reads as empty and gives no corners.
        for (int i = 0; i + 2 < a.length; i += 3) {
            nc.add(new Vec3(Float.intBitsToFloat(a[i]), Float.intBitsToFloat(a[i + 1]), Float.intBitsToFloat(a[i + 2])));
        }
        // The flash fires only when the count rises. Corners popped during retract, or cleared all
        // at once, never flash.
        boolean grew = nc.size() > clientCorners.size();
        this.clientCorners = nc;
        if (grew && !nc.isEmpty()) cornerFlash(nc.get(nc.size() - 1));
    }

    private void cornerFlash(Vec3 c) {
        // Particle cue at a newly landed corner.
        this.m_9236_().m_7106_(ParticleTypes.f_123747_, c.f_82479_, c.f_82480_, c.f_82481_, 0, 0, 0);
    }

    // ---- Tick ----
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) { clientTick(); return; }

        LivingEntity owner = getOwner();
        // This is a hard lifetime cap of 300 ticks, whatever the phase, so a stuck arm cannot live
        // forever.
        if (this.f_19797_ > 300) { this.m_146870_(); return; }
        // If the owner is gone or dead, the arm still rewinds to its locked anchor, with no owner
        // needed.
        if (owner == null || !owner.m_6084_()) {
            if (this.phase() == EXTEND) setPhase(RETRACT);
            retract(null);
            return;
        }
        // The hold takes priority over every phase. The arm stays pinned and reports EXTEND, so
        // releaseHold can move it to retract.
        if (this.holdPoint != null) {
            // Frozen hold: stay put, shed any bend, never recoil.
            this.m_6034_(this.holdPoint.f_82479_, this.holdPoint.f_82480_, this.holdPoint.f_82481_);
            if (!this.corners.isEmpty()) { this.corners.clear(); syncCorners(); }
            if (this.phase() != EXTEND) setPhase(EXTEND);
            return;
        }
        int mIdx = mode().ordinal();
        switch (this.phase()) {
            case COIL -> {
                // The +1 makes the first coil tick show progress already. With coilTicks 10,
                // progress runs 0.1, 0.2 and so on, and reaches 1 on the tick before launch.
                float c = Math.min(1f, (this.f_19797_ - this.phaseStart + 1F) / this.coilTicks);
                // Move the balled hand along the coil path.
                Vec3 p = SnakemanPath.coilPoint(owner, this.isRight(), c, 1F, 1F);
                this.m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
                if (this.f_19797_ - this.phaseStart >= this.coilTicks) {
                    // The aim is locked again at launch, so the shot follows where the owner looks
                    // at the end of the wind-up, not at the press.
                    this.aim = owner.m_20154_().m_82541_();
                    this.dir = this.aim;
                    beginExtend(owner);
                    if (this.playThrowAnim) Gear5Anims.play(owner, 21, !this.isRight());
                }
            }
            case EXTEND -> extend(owner, mIdx);
            default -> retract(owner);
        }
    }

    // ---- Extend: zig → chase, with gradual acceleration ----
    private void beginExtend(LivingEntity owner) {
        int m = mode().ordinal();
        // Starting from an empty corner list keeps any coil-time state from leaking into the drawn
        // chain.
        this.corners.clear(); syncCorners();
        this.travelled = 0; this.legIndex = 0; this.finalLeg = false;
        this.speed = SnakemanConfig.START_SPEED[m];
        this.f_19804_.m_135381_(TURN, 0);
        // For King Cobra the first entry of the cobra speed table replaces START_SPEED.
        if (m == Mode.KING_COBRA.ordinal()) this.speed = SnakemanConfig.COBRA_SPEED[0];
        this.target = findTarget(owner, m);
        this.legsLeft = legsFor(m, owner);
        if (m == Mode.KING_COBRA.ordinal()) this.coilTicks = coilFor(this.legsLeft);
        // With zero legs there are no bends, so the arm charges straight along the locked aim.
        if (this.legsLeft <= 0) { this.finalLeg = true; this.dir = this.aim; }
        else beginLeg(m);
        if (this.phase() != EXTEND) setPhase(EXTEND);
    }

    /** Required zig count for this shot. King Cobra: distance-based + clamped. Python: config. */
    private int legsFor(int m, LivingEntity owner) {
        if (m != Mode.KING_COBRA.ordinal()) return SnakemanConfig.ZIGS[m];
        double dist = (this.target != null && this.target.m_6084_()) ? this.target.m_20191_().m_82399_().m_82554_(this.m_20182_()) : (SnakemanConfig.RANGE[m] * 0.5D);
        // There is about one leg per 9 blocks. A target 30 blocks away gives ceil(3.33) = 4 legs,
        // and with no target half the range is used.
        int need = (int) Math.ceil(dist / 9D); // ~9 blocks per leg
        return Mth.m_14045_(need, 4, SnakemanConfig.ZIGS[m]); // at least 4, at most the configured count
    }

    /** Wind-up/flick length (ticks) for {@code legs} zig-zags — short, snappy. */
    private int coilFor(int legs) { return Mth.m_14045_(4 + legs, 8, 14); }

    /** Pick the next zig leg: a direction deviating from the line toward the target (or the aim). */
    private void beginLeg(int m) {
        Vec3 pos = this.m_20182_();
        Vec3 toward = (target != null && target.m_6084_()) ? target.m_20191_().m_82399_().m_82546_(pos) : aim;
        // With a target the planned distance is at least 4 blocks, so a very close target still
        // yields legs of usable length.
        double baseDist = target != null ? Math.max(4, toward.m_82553_()) : SnakemanConfig.RANGE[m] * 0.45D;
        // A near-zero vector to the target cannot be normalised, so the locked aim is used
        // instead.
        toward = toward.m_82556_() < 1e-4 ? aim : toward.m_82541_();
        double ang = Math.toRadians(Mth.m_14139_(rng.nextDouble(), SnakemanConfig.ZIG_ANGLE_MIN[m], SnakemanConfig.ZIG_ANGLE_MAX[m]));
        // Orthonormal basis around 'toward'
        Vec3 up = new Vec3(0, 1, 0);
        // The cross product with straight up vanishes when the arm aims vertically, so a fixed X
        // axis is used for the basis in that case.
        Vec3 a = toward.m_82537_(up); if (a.m_82556_() < 1e-4) a = new Vec3(1, 0, 0); a = a.m_82541_();
        Vec3 b = a.m_82537_(toward).m_82541_();
        // The roll is uniform in about ±0.75 radians. It rotates the side direction around the
        // travel axis, so the legs do not all bend in one plane.
        double roll = (rng.nextDouble() - 0.5D) * 1.5D; // swirl around the wind axis
        Vec3 side = a.m_82490_(Math.cos(roll)).m_82549_(b.m_82490_(Math.sin(roll)));
        this.legIndex++;
        int turnDir = rng.nextBoolean() ? 1 : -1;
        // End up between side and toward, at angle 'ang' from toward.
        this.dir = toward.m_82490_(Math.cos(ang)).m_82549_(side.m_82490_(Math.sin(ang) * turnDir)).m_82541_();
        // Leg length: a share of the distance split over the remaining legs, stretched for the deviation angle.
        this.legRemaining = Math.max(this.speed * 2.0D, (baseDist * 0.55D) / Math.max(1, this.legsLeft) / Math.max(0.3D, Math.cos(ang)));
    }

    /** One server tick of extension along the current segment. */
    private void extend(LivingEntity owner, int m) {
        Vec3 pos = this.m_20182_();
        if (!this.finalLeg) {
            if (this.legRemaining <= 0D) {
                // Corner reached: commit it to the stack + sync, then bend toward the next leg.
                this.corners.add(pos);
                syncCorners();
                this.legsLeft--;
                int t = this.f_19804_.m_135370_(TURN) + 1;
                this.f_19804_.m_135381_(TURN, t);
                // Cobra speed is indexed by the number of bends and stays at the last table entry
                // after that. Python speed grows by a factor per bend up to MAX_SPEED.
                this.speed = (m == Mode.KING_COBRA.ordinal()) ? SnakemanConfig.COBRA_SPEED[Math.min(t, SnakemanConfig.COBRA_SPEED.length - 1)]
                        : Math.min(SnakemanConfig.MAX_SPEED[m], this.speed * SnakemanConfig.SPEED_GAIN[m]);
                if (target == null || !target.m_6084_()) target = findTarget(owner, m);
                // Stretch sound at each bend, with a slightly random pitch.
                try {
                    SoundEvent s = umpremakeSoundEvents.LUFFY_ARM_STRETCH.get();
                    this.m_9236_().m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, s, SoundSource.PLAYERS, 1f, 0.9f + rng.nextFloat() * 0.2f);
                } catch (Exception ignored) {}
                // After the last zig the arm aims straight at the target. With no target it keeps
                // its current direction.
                if (this.legsLeft <= 0) {
                    this.finalLeg = true;
                    target = (target != null && target.m_6084_()) ? target : findTarget(owner, m);
                    if (target != null) { dir = target.m_20191_().m_82399_().m_82546_(pos).m_82541_(); }
                } else {
                    beginLeg(m);
                }
            }
        } else {
            // Final charge: accelerate; home toward the target if the mode allows it.
            this.speed = Math.min(SnakemanConfig.MAX_SPEED[m], this.speed + 0.08D);
            double h = SnakemanConfig.HOMING_DEG[m];
            if (h > 0) {
                if (target == null || !target.m_6084_()) target = findTarget(owner, m);
                if (target != null) {
                    Vec3 want = target.m_20191_().m_82399_().m_82546_(pos);
                    if (want.m_82556_() > 1e-4) {
                        want = want.m_82541_();
                        double ang = Math.acos(Mth.m_14008_(dir.m_82526_(want), -1D, 1D));
                        double max = Math.toRadians(h);
                        // Within the turn limit, k = 1 snaps straight onto the target. Otherwise
                        // the blend weight is max/ang; with a 2.5° limit and a 10° error, k =
                        // 0.25.
                        double k = (ang <= max || ang < 1e-4) ? 1D : (max / ang);
                        dir = dir.m_82490_(1D - k).m_82549_(want.m_82490_(k)).m_82541_();
                    }
                }
            }
        }
        // Soft lock-on toward a live target, also during zigs.
        if (target != null && target.m_6084_()) {
            Vec3 want = target.m_20191_().m_82399_().m_82546_(pos);
            if (want.m_82556_() > 1e-4) {
                want = want.m_82541_();
                double ang = Math.acos(Mth.m_14008_(dir.m_82526_(want), -1D, 1D));
                double max = Math.toRadians(2.5D);
                double k = (ang <= max || ang < 1e-4) ? 1D : (max / ang);
                dir = dir.m_82490_(1D - k).m_82549_(want.m_82490_(k)).m_82541_();
            }
        }
        // Advance
        Vec3 next = pos.m_82549_(dir.m_82490_(speed));
        // The smash radius grows with size but is capped at twice the base radius.
        smashThrough(owner, pos, next, SnakemanConfig.SMASH_RADIUS[m] * Math.min(2.0D, this.sizeMul()));
        // Swept hit: box from the segment start to the next position, inflated by the fist size.
        double fist = 0.6D * SnakemanConfig.FIST[m] * this.sizeMul();
        AABB sweep = new AABB(pos, next).m_82400_(fist);
        // Hits are queried on the swept box before the arm moves, so a fast fist cannot skip over
        // a thin target between ticks.
        List<Entity> hits = this.m_9236_().m_6249_(this, sweep,
                e -> e instanceof LivingEntity le && le != owner && le.m_6084_() && !le.m_7307_(owner) && !untargetable(le));
        this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        this.travelled += speed;
        this.legRemaining -= speed;

        if (!hits.isEmpty()) {
            Entity first = hits.get(0);
            // Of all the entities swept this tick, only the one closest to the segment start is
            // struck. The arm then recoils, so each shot hits one victim directly.
            for (Entity h : hits) if (h.m_20238_(pos) < first.m_20238_(pos)) first = h;
            hit((LivingEntity) first, owner, m);
            setPhase(RETRACT);
            return;
        }
        // Range counts the path length travelled, zig legs included, not the straight-line
        // distance from the shoulder.
        if (this.travelled >= SnakemanConfig.RANGE[m]) setPhase(RETRACT);
    }

    /** Breaks soft blocks along the swept segment, capped per tick and per shot. */
    private void smashThrough(LivingEntity owner, Vec3 from, Vec3 to, double radius) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        if (!sl.m_46469_().m_46207_(GameRules.f_46132_)) return;
        // At most 12 blocks break per shot and at most 4 per tick.
        int budget = 12 - this.scuffed;
        if (budget <= 0) return;
        budget = Math.min(budget, 4);
        int done = 0;
        BlockPos lo = BlockPos.m_274561_(from.f_82479_ - radius, from.f_82480_ - radius, from.f_82481_ - radius);
        BlockPos hi = BlockPos.m_274561_(to.f_82479_ + radius, to.f_82480_ + radius, to.f_82481_ + radius);
        for (BlockPos p : BlockPos.m_121940_(lo, hi)) {
            if (done >= budget) break;
            // Blocks within 3 blocks of the owner (distance squared 9) are skipped, so the owner's
            // own footing is left alone.
            if (p.m_203198_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_()) <= 9) continue;
            BlockState s = sl.m_8055_(p);
            // Air and any block holding fluid are left alone.
            if (s.m_60795_() || !sl.m_6425_(p).m_76178_()) continue;
            float hard = s.m_60800_(sl, p);
            // A negative hardness means unbreakable. Anything harder than 1.2 is also skipped.
            if (hard < 0 || hard > 1.2f) continue;
            int top = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p.m_123341_(), p.m_123343_());
            if (p.m_123342_() < top - 2) continue; // never dig more than 2 below the surface
            // The false argument breaks the block without dropping items.
            if (sl.m_46961_(p, false)) {
                done++;
                this.scuffed++;
                if (this.scuffed >= 12) break;
            }
        }
    }

    /** Snap back along the chain corners to the anchor, then discard. */
    private void retract(LivingEntity owner) {
        // The goal falls back to the locked anchor, then to the live shoulder, then to the arm's
        // current position.
        Vec3 end = this.anchor != null ? this.anchor : (owner != null ? SnakemanPath.shoulder(owner, isRight(), 1F) : m_20182_());
        Vec3 goal = corners.isEmpty() ? end : corners.get(corners.size() - 1);
        Vec3 d = goal.m_82546_(this.m_20182_());
        double step = SnakemanConfig.RETRACT_SPEED[this.mode().ordinal()];
        double len = d.m_82553_();
        // The arm is discarded once all corners are popped and it is within 1.1 blocks of home, or
        // after 100 ticks of retracting, so it cannot hang forever.
        if (corners.isEmpty() && (len < 1.1D || this.f_19797_ - phaseStart > 100)) { this.m_146870_(); return; }
        // On reaching a corner the arm snaps to it and pops it, so the chain shortens one bend at
        // a time in reverse order.
        if (len <= step) {
            this.m_6034_(goal.f_82479_, goal.f_82480_, goal.f_82481_);
            if (!corners.isEmpty()) { corners.remove(corners.size() - 1); syncCorners(); }
        } else {
            Vec3 np = this.m_20182_().m_82549_(d.m_82490_(step / len));
            this.m_6034_(np.f_82479_, np.f_82480_, np.f_82481_);
        }
    }

    // ---- Target selection: bias toward the aim cone ----
    private LivingEntity findTarget(LivingEntity owner, int m) {
        // Mobs prefer their attack target when in reach; otherwise pick the best entity in the aim cone.
        double reach = SnakemanConfig.RANGE[m] * 0.7D;
        if (owner instanceof Mob mob) {
            LivingEntity t = mob.m_5448_();
            if (t != null && t.m_6084_() && !t.m_7307_(owner) && !untargetable(t)
                    && t.m_20238_(this.m_20182_()) <= (reach + 12) * (reach + 12)) return t;
        }
        Vec3 look = aim;
        // The search box runs along the aim out to the reach and is grown by 9 blocks, so targets
        // slightly off axis are included.
        AABB area = new AABB(this.m_20182_(), this.m_20182_().m_82549_(look.m_82490_(reach))).m_82400_(9D);
        LivingEntity best = null; double bestScore = Double.MAX_VALUE;
        for (LivingEntity e : this.m_9236_().m_6443_(LivingEntity.class, area,
                e -> e != owner && e.m_6084_() && !e.m_7307_(owner) && !untargetable(e))) {
            Vec3 to = e.m_20191_().m_82399_().m_82546_(this.m_20182_());
            double dist = to.m_82553_();
            if (dist < 0.5 || dist > reach + 12) continue;
            double cos = look.m_82526_(to.m_82490_(1D / dist));
            // A cosine below 0.15 means more than about 81° off the aim, and such entities are
            // ignored.
            if (cos < 0.15) continue;
            // Off-axis targets are penalised by distance. Dead ahead at 10 blocks scores 10, while
            // 8 blocks at cos 0.5 scores 12, so the first wins.
            double score = dist * (2.0D - cos);
            if (score < bestScore) { bestScore = score; best = e; }
        }
        return best;
    }

    private static boolean untargetable(LivingEntity e) {
        // Spectator and creative players are never targeted or hit.
        return e instanceof Player p && (p.m_5833_() || p.m_7500_());
    }

    /** Server: area damage around the victim; otherwise direct damage and knockback on the victim. */
    private void hit(LivingEntity victim, LivingEntity owner, int m) {
        if (this.m_9236_() instanceof ServerLevel sl) {
            Vec3 hp = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.5D, 0);
            double radius = 2.0D + SnakemanConfig.FIST[m] * this.sizeMul() * 0.5D;
            double dmg = SnakemanConfig.DAMAGE[m] * this.dmgMul * hakiMul(owner);
            AwakeningEffects.hit(sl, owner, hp, radius, (float) dmg, SnakemanConfig.KNOCKBACK[m]);
            // Clearing hurt invulnerability lets the next arm's hit land right away.
            victim.f_19802_ = 0; // clear invulnerability so follow-up hits register
        } else {
            DamageSource src = owner instanceof Player pl
                    ? this.m_9236_().m_269111_().m_269075_(pl)
                    : this.m_9236_().m_269111_().m_269333_(owner);
            victim.m_6469_(src, SnakemanConfig.DAMAGE[m] * this.dmgMul * hakiMul(owner));
            victim.m_147240_(SnakemanConfig.KNOCKBACK[m], -dir.f_82479_, -dir.f_82481_);
            victim.f_19802_ = 0;
        }
        // The upward pop grows with the mode ordinal: 0.25 for Python and 0.35 for King Cobra.
        victim.m_20256_(victim.m_20184_().m_82520_(0, 0.25 + 0.1 * m, 0));
        victim.f_19864_ = true;
        impactFx(m);
    }

    private static float hakiMul(LivingEntity owner) {
        double mul = 1.0;
        try {
            var arm = MinepieceModMobEffects.ARMAMENT_HAKI;
            var sov = MinepieceModMobEffects.SOVEREIGN_HAKI;
            // Armament adds 0.04 per level, so amplifier 1 gives ×1.08, and Sovereign adds a
            // further 0.1.
            if (arm != null) { var e = owner.m_21124_(arm.get()); if (e != null) mul += 0.04 * (e.m_19564_() + 1); }
            if (sov != null && owner.m_21023_(sov.get())) mul += 0.1;
        } catch (Throwable ignored) {}
        return (float) mul;
    }

    private void impactFx(int m) {
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_(), this.m_20189_(), m == 1 ? 3 : 1, 0.2, 0.2, 0.2, 0);
            sl.m_8767_(ParticleTypes.f_123797_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 18, 0.4, 0.4, 0.4, 0.35);
        }
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12316_, SoundSource.PLAYERS, 1.2f, m == 1 ? 0.5f : 0.85f);
    }

    // ---- Client side ----
    private void clientTick() {
        LivingEntity o = getOwner();
        if (o != null) {
            (this.isRight() ? ACTIVE_RIGHT : ACTIVE_LEFT).put(o.m_19879_(), o.f_19797_);
        }

        // King Cobra trail: alternating pink/blue while coiling, gold once launched.
        if (this.mode() == Mode.KING_COBRA && rainbowOn()) {
            // For the first 3 ticks after launch the coil colours still show, and only then does
            // the trail turn gold.
            boolean karmaActive = this.phase() != COIL && this.phaseAge(0F) > 3f;
            for (int j = 0; j < 2; j++) {
                Vector3f c;
                if (karmaActive) c = new Vector3f(1.0F, 0.82F, 0.25F);
                else c = (j == 0) ? new Vector3f(1.0F, 0.45F, 0.75F) : new Vector3f(0.35F, 0.65F, 1.0F);
                this.m_9236_().m_7106_(new DustParticleOptions(c, 1.1F),
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * 0.7D,
                        this.m_20186_() + (this.f_19796_.m_188500_() - 0.5D) * 0.7D,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * 0.7D, 0, 0, 0);
            }
        }
    }
}
