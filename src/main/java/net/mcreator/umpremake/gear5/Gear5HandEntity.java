package net.mcreator.umpremake.gear5;

import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.mcreator.umpremake.util.AwakeningEffects;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A giant stretched hand owned by a Gear5 user. GRAB reaches for a target, grips, lifts and squeezes
 * it, then slams down; SLAM and FIST drop from the sky onto a ground point (FIST after a long charge);
 * PUNCH flies out, hits once and retracts; CATCH flies to a fixed point and holds there. Every hand
 * finally retracts to the owner's shoulder and discards itself.
 */
public class Gear5HandEntity extends Entity {

    public enum Mode {
        GRAB, SLAM, PUNCH, FIST, CATCH;
        public static Mode of(int i) {
            // Out-of-range ordinals, such as a bad synced value, are clamped to the nearest end
            // and do not throw.
            return values()[net.minecraft.util.Mth.m_14045_(i, 0, values().length - 1)];
        }
    }

    // phases
    public static final int REACH = 0, GRIP = 1, LIFT = 2, SQUEEZE = 3, SMASH = 4, HOLD = 5, RETRACT = 6;

    private static final EntityDataAccessor<Integer> OWNER_ID =
            SynchedEntityData.m_135353_(Gear5HandEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> MODE =
            SynchedEntityData.m_135353_(Gear5HandEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.m_135353_(Gear5HandEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> RIGHT =
            SynchedEntityData.m_135353_(Gear5HandEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> HOLDING =
            SynchedEntityData.m_135353_(Gear5HandEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.m_135353_(Gear5HandEntity.class, EntityDataSerializers.f_135029_);

    /** Client-side: owner id → the owner's tick count when one of their right/left hands last ticked. */
    public static final java.util.Map<Integer, Integer> ACTIVE_RIGHT = new java.util.concurrent.ConcurrentHashMap<>();
    public static final java.util.Map<Integer, Integer> ACTIVE_LEFT = new java.util.concurrent.ConcurrentHashMap<>();

    private int phaseStart;
    private net.minecraft.world.phys.Vec3 dir = new net.minecraft.world.phys.Vec3(0, 0, 1);
    private net.minecraft.world.phys.Vec3 goal = net.minecraft.world.phys.Vec3.f_82478_;
    /** ground point the FIST was last retargeted onto */
    private net.minecraft.world.phys.Vec3 aimGround = net.minecraft.world.phys.Vec3.f_82478_;
    private net.minecraft.world.entity.LivingEntity target;
    private net.minecraft.world.entity.LivingEntity held;
    private double travelled;
    private boolean smashDone;
    /** full FIST size; the hand charges from a tenth of it up to it during the windup */
    private float fullSize = 0f;

    public Gear5HandEntity(EntityType<? extends Gear5HandEntity> type, Level level) {
        super(type, level);
        // No-clip: the hand moves by position changes and does its own block checks.
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    @Override
    public boolean m_6783_(double d) {
        // Always rendered, at any distance, so giant hands do not pop out of view.
        return true;
    }

    @Override
    public net.minecraft.world.phys.AABB m_6921_() {
        // The render culling box is padded by 96 on each side, so the large model stays drawn when
        // its small hitbox is off screen.
        return this.m_20191_().m_82400_(96);
    }

    /** Spawn a hand for {@code owner}; returns null on the client or when the entity type isn't registered. */
    public static Gear5HandEntity fire(net.minecraft.world.entity.LivingEntity owner, Mode mode, boolean right) {
        return fire(owner, mode, right, 0f);
    }

    /** {@code aimSpread} randomly offsets the look direction on each axis by up to ±aimSpread. */
    public static Gear5HandEntity fire(net.minecraft.world.entity.LivingEntity owner, Mode mode,
                                       boolean right, float aimSpread) {
        return fire(owner, mode, right, aimSpread, 1f);
    }

    /** {@code sizeMul} scales the size of PUNCH hands only. */
    public static Gear5HandEntity fire(net.minecraft.world.entity.LivingEntity owner, Mode mode,
                                       boolean right, float aimSpread, float sizeMul) {
        Level level = owner.m_9236_();
        // Spawning happens only on the server, and only once the HAND type is registered. Callers
        // must allow for a null result.
        if (level.f_46443_ || Gear5Entities.HAND == null) return null;
        boolean punch = mode == Mode.PUNCH;
        // PUNCH keeps at most 12 fists (the oldest one goes); every other mode replaces the owner's
        // previous non-punch hands
        java.util.List<Gear5HandEntity> mine = level.m_6443_(Gear5HandEntity.class,
                owner.m_20191_().m_82400_(160), e -> e.ownerId() == owner.m_19879_());
        if (punch) {
            java.util.List<Gear5HandEntity> fists = new java.util.ArrayList<>();
            for (Gear5HandEntity h : mine)
                if (h.mode() == Mode.PUNCH) fists.add(h);
            if (fists.size() >= 12) {
                Gear5HandEntity oldest = fists.get(0);
                // The fist with the highest tick count is the one that has lived longest, so it is
                // discarded to keep the count under 12.
                for (Gear5HandEntity h : fists) if (h.f_19797_ > oldest.f_19797_) oldest = h;
                oldest.m_146870_();
            }
        } else {
            for (Gear5HandEntity old : mine) {
                if (old.mode() == Mode.PUNCH) continue; // punches keep their own allowance
                // Each replaced hand drops its held body before it is discarded, so nothing stays
                // pinned.
                old.release();
                old.m_146870_();
            }
        }
        // hand size grows with half of the owner's giant scale
        float s = Gear5Giant.scaleOf(owner);
        float baseSize = mode == Mode.GRAB ? 3f : punch ? 1.7f : mode == Mode.FIST ? 40f : 7f;
        // Example: at giant scale 3, GRAB is 3 × 2 = 6. FIST is 40 × 2 = 80 and starts charging
        // from 8.
        float size = baseSize * (1f + (s - 1f) * 0.5f) * (punch ? sizeMul : 1f);
        Gear5HandEntity e = new Gear5HandEntity(Gear5Entities.HAND, level);
        e.f_19804_.m_135381_(OWNER_ID, owner.m_19879_());
        e.f_19804_.m_135381_(MODE, mode.ordinal());
        e.f_19804_.m_135381_(RIGHT, right);
        e.f_19804_.m_135381_(SIZE, size);
        if (mode == Mode.GRAB || punch) {
            net.minecraft.world.phys.Vec3 s0 = Gear5State.shoulder(owner, right, 1f);
            e.m_6034_(s0.f_82479_, s0.f_82480_, s0.f_82481_);
            net.minecraft.world.phys.Vec3 look = owner.m_20154_();
            // random cone spread around the look direction
            if (aimSpread > 0f) look = look.m_82520_(
                    (owner.m_217043_().m_188501_() - 0.5f) * 2f * aimSpread,
                    (owner.m_217043_().m_188501_() - 0.5f) * 2f * aimSpread,
                    (owner.m_217043_().m_188501_() - 0.5f) * 2f * aimSpread);
            e.dir = look.m_82541_();
            e.face(e.dir);
            e.target = e.findTarget(owner);
            level.m_7967_(e);
            e.setPhase(REACH);
        } else if (mode == Mode.FIST) {
            // the fist starts high above the ground point and comes down after its windup
            boolean fist = mode == Mode.FIST;
            net.minecraft.world.phys.Vec3 ground = e.slamPoint(owner);
            e.goal = ground.m_82520_(0, size * (fist ? 0.3 : 0.22), 0);
            // start height grows a little with the giant scale, capped below the build limit
            double h = fist ? 58.0 : 20.0;
            // Example: with goal y 70 and scale 3, the FIST starts at 70 + 58 × 1.6 = 162.8,
            // unless that is more than two below the build height.
            double top = Math.min(e.goal.f_82480_ + h * (1f + (s - 1f) * 0.3f),
                    level.m_151558_() - 2);
            e.m_6034_(e.goal.f_82479_, top, e.goal.f_82481_);
            if (fist) {
                // the size charges from a tenth up to full during the windup
                e.fullSize = size;
                // The synced size starts at a tenth. fullSize keeps the target, and fistCharge
                // grows the size toward it.
                e.f_19804_.m_135381_(SIZE, size * 0.1f);
            }
            e.m_146922_(owner.m_146908_());
            e.m_146926_(0f);
            e.f_19859_ = e.m_146908_();
            e.f_19860_ = 0f;
            level.m_7967_(e);
            e.setPhase(SMASH);
        } else { // SLAM
            net.minecraft.world.phys.Vec3 ground = e.slamPoint(owner);
            // the goal sits above the ground contact so the big hand rests on the slam point
            e.goal = ground.m_82520_(0, size * 0.22, 0);
            double top = Math.min(e.goal.f_82480_ + 20.0 * (1f + (s - 1f) * 0.3f), level.m_151558_() - 2);
            e.m_6034_(e.goal.f_82479_, top, e.goal.f_82481_);
            e.m_146922_(owner.m_146908_());
            e.m_146926_(0f);
            e.f_19859_ = e.m_146908_();
            e.f_19860_ = 0f;
            level.m_7967_(e);
            e.setPhase(SMASH);
        }
        // stretch sound for the big hands, a punch cue for punches
        if (!punch) {
            // The custom sound is looked up through a registry object. Any failure while fetching
            // or playing it is ignored, so the hand still spawns.
            try {
                level.m_6263_(null, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
                        (net.minecraft.sounds.SoundEvent) umpremakeSoundEvents.LUFFY_ARM_STRETCH.get(),
                        net.minecraft.sounds.SoundSource.PLAYERS,
                        1.2f, 0.8f);
            } catch (Exception ignored) {
            }
        } else {
            level.m_6263_(null, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
                    net.minecraft.sounds.SoundEvents.f_12317_,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.8f,
                    1.5f + owner.m_217043_().m_188501_() * 0.3f);
        }
        owner.m_21011_(right ? net.minecraft.world.InteractionHand.MAIN_HAND
                : net.minecraft.world.InteractionHand.OFF_HAND, true);
        // owner arm animation per mode
        switch (mode) {
            case GRAB -> net.mcreator.umpremake.gear5.Gear5Anims.play(owner, 2, !right);
            case SLAM -> net.mcreator.umpremake.gear5.Gear5Anims.play(owner, 5, !right);
            case FIST -> net.mcreator.umpremake.gear5.Gear5Anims.play(owner,
                    owner instanceof net.minecraft.server.level.ServerPlayer ? 16 : 10, !right);
            default -> {
            }
        }
        return e;
    }

    /** CATCH hand: replaces the owner's previous catch hand and flies from the shoulder to
     *  {@code goal}, where it holds. Hand size grows with half of the owner's giant scale. */
    public static Gear5HandEntity fireCatch(net.minecraft.world.entity.LivingEntity owner,
                                            net.minecraft.world.phys.Vec3 goal, boolean right) {
        return fireCatch(owner, goal, right, 1f);
    }

    /** {@code sizeMul} scales the catch hand's size. */
    public static Gear5HandEntity fireCatch(net.minecraft.world.entity.LivingEntity owner,
                                            net.minecraft.world.phys.Vec3 goal, boolean right, float sizeMul) {
        Level level = owner.m_9236_();
        if (level.f_46443_ || Gear5Entities.HAND == null) return null;
        // Only one CATCH hand per owner: earlier ones drop their hold and are discarded first.
        releaseCatch(owner);
        float s = Gear5Giant.scaleOf(owner);
        Gear5HandEntity e = new Gear5HandEntity(Gear5Entities.HAND, level);
        e.f_19804_.m_135381_(OWNER_ID, owner.m_19879_());
        e.f_19804_.m_135381_(MODE, Mode.CATCH.ordinal());
        e.f_19804_.m_135381_(RIGHT, right);
        e.f_19804_.m_135381_(SIZE, 3f * (1f + (s - 1f) * 0.5f) * sizeMul);
        net.minecraft.world.phys.Vec3 s0 = Gear5State.shoulder(owner, right, 1f);
        e.m_6034_(s0.f_82479_, s0.f_82480_, s0.f_82481_);
        net.minecraft.world.phys.Vec3 d = goal.m_82546_(s0);
        // If the goal is nearly at the shoulder there is no usable direction, so the owner's look
        // is used.
        e.dir = d.m_82556_() < 1e-4 ? owner.m_20154_() : d.m_82541_();
        e.face(e.dir);
        e.goal = goal;
        level.m_7967_(e);
        e.setPhase(REACH);
        try {
            level.m_6263_(null, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
                    (net.minecraft.sounds.SoundEvent) umpremakeSoundEvents.LUFFY_ARM_STRETCH.get(),
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.2f, 0.8f);
        } catch (Exception ignored) {
        }
        owner.m_21011_(right ? net.minecraft.world.InteractionHand.MAIN_HAND
                : net.minecraft.world.InteractionHand.OFF_HAND, true);
        return e;
    }

    /** Release anything held and discard the owner's catch hands. */
    public static void releaseCatch(net.minecraft.world.entity.LivingEntity owner) {
        // Same 160-block search limit as in fire(); catch hands further away stay.
        for (Gear5HandEntity h : owner.m_9236_().m_6443_(Gear5HandEntity.class,
                owner.m_20191_().m_82400_(160),
                e -> e.ownerId() == owner.m_19879_() && e.mode() == Mode.CATCH)) {
            h.release();
            h.m_146870_();
        }
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(OWNER_ID, -1);
        f_19804_.m_135372_(MODE, 0);
        f_19804_.m_135372_(PHASE, 0);
        f_19804_.m_135372_(RIGHT, true);
        f_19804_.m_135372_(HOLDING, false);
        f_19804_.m_135372_(SIZE, 3f);
    }

    @Override
    public void m_7350_(net.minecraft.network.syncher.EntityDataAccessor<?> p) {
        // client-side phase change → restart the phase clock
        if (PHASE.equals(p)) phaseStart = f_19797_;
        super.m_7350_(p);
    }

    /**
     * Nothing is saved or loaded. Hands are short-lived, and a reloaded hand has OWNER_ID -1, so
     * it finds no owner and discards itself on its first tick.
     */
    @Override
    protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
    }

    @Override
    protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
    }

    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_5654_() {
        return net.minecraftforge.network.NetworkHooks.getEntitySpawningPacket(this);
    }

    // ===== accessors =====
    public int ownerId() {
        return f_19804_.m_135370_(OWNER_ID);
    }

    public Mode mode() {
        return Mode.of(f_19804_.m_135370_(MODE));
    }

    public int phase() {
        return f_19804_.m_135370_(PHASE);
    }

    public boolean isRight() {
        return f_19804_.m_135370_(RIGHT);
    }

    public boolean isHolding() {
        return f_19804_.m_135370_(HOLDING);
    }

    public float size() {
        return f_19804_.m_135370_(SIZE);
    }

    /** the charge's ceiling — {@link #size} grows toward this during the FIST windup */
    public float fullSize() {
        // Falls back to the synced size for hands that are not charging, where fullSize stays 0.
        return fullSize > 0 ? fullSize : size();
    }

    /** sets the synced size */
    public void setSize(float s) {
        f_19804_.m_135381_(SIZE, s);
    }

    /** the hand's current destination */
    public net.minecraft.world.phys.Vec3 goal() {
        return goal;
    }

    /** ground point the FIST was last retargeted onto */
    public net.minecraft.world.phys.Vec3 aimGround() {
        return aimGround;
    }

    /**
     * Server, FIST during its windup only: moves the fist horizontally by {@code f} toward
     * {@code aim} and re-aims its ground point and goal there.
     */
    public void retarget(net.minecraft.world.phys.Vec3 aim, double f) {
        // Ignored on the client, for other modes, and outside the SMASH phase.
        if (!m_9236_().f_46443_ && mode() == Mode.FIST && phase() == SMASH) {
            // once the windup is over the fist no longer follows
            if (f_19797_ - phaseStart >= 70) return;
            double nx = net.minecraft.util.Mth.m_14139_(f, m_20185_(), aim.f_82479_);
            double nz = net.minecraft.util.Mth.m_14139_(f, m_20189_(), aim.f_82481_);
            net.minecraft.world.entity.LivingEntity oc = getOwner();
            if (oc != null) {
                // keep the fist at least max(8, 0.8 × full size) away from the caster, pushed out
                // along the caster→point direction (or the caster's look when that is degenerate)
                double min = Math.max(8.0, fullSize() * 0.8f);
                double dx = nx - oc.m_20185_(), dz = nz - oc.m_20189_();
                // The distances are compared squared, so no square root is needed unless the fist
                // really is too close.
                if (dx * dx + dz * dz < min * min) {
                    double l = Math.sqrt(dx * dx + dz * dz);
                    if (l < 1e-4) {
                        net.minecraft.world.phys.Vec3 la = oc.m_20154_();
                        dx = la.f_82479_; dz = la.f_82481_; l = Math.sqrt(dx * dx + dz * dz);
                    }
                    // Last fallback for an owner looking straight up or down: push the fist out
                    // along +Z.
                    if (l < 1e-4) { dx = 0; dz = 1; l = 1; }
                    nx = oc.m_20185_() + dx / l * min;
                    nz = oc.m_20189_() + dz / l * min;
                }
            }
            // The ground point is found from the moved, clamped position, not from the raw aim.
            net.minecraft.world.phys.Vec3 g = groundAt(new net.minecraft.world.phys.Vec3(nx, aim.f_82480_, nz));
            float full = fullSize > 0 ? fullSize : size();
            aimGround = g;
            goal = g.m_82520_(0, full * 0.30, 0);
            // Only X and Z follow the aim. Height stays where the windup has put it.
            m_6034_(nx, m_20186_(), nz);
            return;
        }
    }

    /** ticks since the current phase began plus a partial-tick — animations key on this */
    public float phaseAge(float partialTick) {
        return (f_19797_ - phaseStart) + partialTick;
    }

    public net.minecraft.world.entity.LivingEntity getOwner() {
        Entity e = m_9236_().m_6815_(ownerId());
        return e instanceof net.minecraft.world.entity.LivingEntity le ? le : null;
    }

    /** how closed the fingers are: 0 = open, 1 = closed fist */
    public float closure(float partialTick) {
        // These modes always draw a closed fist. Only GRAB and SLAM animate their fingers by
        // phase.
        if (mode() == Mode.PUNCH || mode() == Mode.FIST || mode() == Mode.CATCH) return 1f;
        float t = phaseAge(partialTick);
        boolean grab = mode() == Mode.GRAB;
        return switch (phase()) {
            case REACH -> grab ? 0.12f : 0f;
            // The fingers close over 8 ticks, the same length as the server's GRIP phase.
            case GRIP -> net.minecraft.util.Mth.m_14036_(t / 8f, 0f, 1f);
            case LIFT, SQUEEZE -> 1f;
            case SMASH -> grab ? 1f : 0f;
            case HOLD -> grab ? 1f - net.minecraft.util.Mth.m_14036_(t / 6f, 0f, 1f) : 0f;
            default -> grab ? 0.25f * (1f - net.minecraft.util.Mth.m_14036_(t / 10f, 0f, 1f))
                    : 0f;
        };
    }

    private void setPhase(int p) {
        f_19804_.m_135381_(PHASE, p);
        // phaseStart counts ticks from the moment of the phase change. Every phase timer compares
        // f_19797_ - phaseStart against it.
        phaseStart = f_19797_;
    }

    private void face(net.minecraft.world.phys.Vec3 d) {
        float yaw = (float) (net.minecraft.util.Mth.m_14136_(-d.f_82479_, d.f_82481_) * 180.0 / Math.PI);
        float pitch = (float) -(net.minecraft.util.Mth.m_14136_(d.f_82480_,
                Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)) * 180.0 / Math.PI);
        m_146922_(yaw);
        m_146926_(pitch);
        // On the first tick there is no earlier rotation, so the old yaw and pitch are set the
        // same. Without this the hand would swing in from 0° on its first frame.
        if (f_19797_ == 0) {
            f_19859_ = yaw;
            f_19860_ = pitch;
        }
    }

    // ===== tick =====
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            clientTick();
            return;
        }
        net.minecraft.world.entity.LivingEntity owner = getOwner();
        // This is a hard lifetime of 320 ticks in every phase. It also covers a CATCH hand holding
        // forever and an owner who has died, left or changed dimension.
        if (owner == null || !owner.m_6084_() || owner.m_9236_() != m_9236_() || f_19797_ > 320) {
            release();
            m_146870_();
            return;
        }
        switch (phase()) {
            case REACH -> reach(owner);
            case GRIP -> {
                // The grip lasts 8 ticks before lifting, matching the closing animation.
                if (f_19797_ - phaseStart >= 8) {
                    setPhase(LIFT);
                    m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                            SoundEvents.f_12057_, net.minecraft.sounds.SoundSource.PLAYERS,
                            1.5f, 0.6f);
                }
            }
            case LIFT -> lift(owner);
            case SQUEEZE -> squeeze(owner);
            case SMASH -> smash(owner);
            case HOLD -> {
                // A CATCH hand stays in HOLD until it is replaced, released or times out at 320
                // ticks.
                if (mode() != Mode.CATCH && f_19797_ - phaseStart >= 10) setPhase(RETRACT); // catch hands hold until released
            }
            default -> retract(owner);
        }
        // This runs after the phase logic, so the held body follows the hand's final position for
        // this tick.
        pinHeld();
    }

    /** REACH phase: fly along {@code dir} (steering toward the target), grab or punch the first body hit */
    private void reach(net.minecraft.world.entity.LivingEntity owner) {
        net.minecraft.world.phys.Vec3 pos = m_20182_();
        if (mode() == Mode.CATCH) { // fly straight to the goal point and hold there
            net.minecraft.world.phys.Vec3 d = goal.m_82546_(pos);
            double dist = d.m_82553_();
            // 3.2 is the per-tick step, so arriving within one step snaps to the goal and does not
            // overshoot.
            if (dist <= 3.2) {
                m_6034_(goal.f_82479_, goal.f_82480_, goal.f_82481_);
                setPhase(HOLD);
                m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        SoundEvents.f_12316_, net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.6f);
            } else {
                net.minecraft.world.phys.Vec3 np = pos.m_82549_(d.m_82490_(3.2 / dist));
                m_6034_(np.f_82479_, np.f_82480_, np.f_82481_);
                face(d.m_82541_());
            }
            return;
        }
        // A lost or dead target is replaced by a new cone search every tick.
        if (target == null || !target.m_6084_()) target = findTarget(owner);
        if (target != null && target.m_6084_()) {
            net.minecraft.world.phys.Vec3 want = target.m_20191_().m_82399_().m_82546_(pos);
            // Steering is skipped when the hand sits on the target's centre, to avoid normalising
            // a zero vector.
            if (want.m_82556_() > 1e-4) {
                want = want.m_82541_();
                // turn rate limited to 10° per tick
                double ang = Math.acos(net.minecraft.util.Mth.m_14008_(dir.m_82526_(want), -1.0, 1.0));
                double maxTurn = Math.toRadians(10);
                // When the angle to the target is 30°, t = 1/3, and the direction is blended a
                // third of the way toward it. Mixing the two vectors and normalising turns by a
                // little less than 10°, not by exactly 10°.
                double t = (ang <= maxTurn || ang < 1e-4) ? 1.0 : maxTurn / ang;
                dir = dir.m_82490_(1.0 - t).m_82549_(want.m_82490_(t)).m_82541_();
            }
        }
        double spd = mode() == Mode.PUNCH ? 4.6 : 3.2; // punches fly faster
        net.minecraft.world.phys.Vec3 next = pos.m_82549_(dir.m_82490_(spd));
        // the hand can't pass through walls
        net.minecraft.world.phys.BlockHitResult clip = m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(pos,
                next, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this));
        boolean blocked = clip.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS;
        if (blocked) next = clip.m_82450_();
        // The swept box grows by half the hand size, so the catch area grows with the hand.
        double radius = 0.5 * size();
        net.minecraft.world.phys.AABB box =
                new net.minecraft.world.phys.AABB(pos, next).m_82400_(radius);
        java.util.List<Entity> hits = m_9236_().m_6249_(this, box, e ->
                e instanceof net.minecraft.world.entity.LivingEntity le && le != owner && le.m_6084_()
                        && !le.m_7307_(owner)
                        && !(le instanceof net.minecraft.world.entity.player.Player p
                        && (p.m_7500_() || p.m_5833_())));
        // The hit list is taken before the move, using the swept box from the old to the new
        // position, so fast hands do not pass through bodies. The nearest hit is measured from the
        // old position.
        m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        face(dir);
        travelled += pos.m_82554_(next);
        if (!hits.isEmpty()) {
            Entity first = hits.get(0);
            for (Entity e : hits)
                if (e.m_20238_(pos) < first.m_20238_(pos)) first = e;
            if (mode() == Mode.PUNCH) {
                punchHit((net.minecraft.world.entity.LivingEntity) first, owner);
                setPhase(RETRACT);
            } else {
                held = (net.minecraft.world.entity.LivingEntity) first;
                // HOLDING is synced so clients can draw the grip. held itself is only known on the
                // server.
                f_19804_.m_135381_(HOLDING, true);
                setPhase(GRIP);
                m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        SoundEvents.f_12316_, net.minecraft.sounds.SoundSource.PLAYERS,
                        1.5f, 0.6f);
                sparks(30);
            }
        } else if (blocked || travelled >= (mode() == Mode.PUNCH ? 30.0 : 52.0)) {
            setPhase(RETRACT); // blocked or out of range: pull back
        }
    }

    /** PUNCH contact: one area hit where the fist lands */
    private void punchHit(net.minecraft.world.entity.LivingEntity victim,
                          net.minecraft.world.entity.LivingEntity owner) {
        if (!(m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        float g = Gear5Giant.scaleOf(owner);
        net.minecraft.world.phys.Vec3 at = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.5, 0);
        // radius and damage grow with the giant scale
        AwakeningEffects.hit(sl, owner, at, 2.2 + 0.3 * g,
                5.0 * (1.0 + 0.2 * (g - 1.0)), 0.9);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_,
                at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.3, 0.3, 0.3, 0.4);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123759_,
                at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.3, 0.3, 0.3, 0.12);
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, net.minecraft.sounds.SoundEvents.f_12316_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.9f, 1.3f);
    }

    private void lift(net.minecraft.world.entity.LivingEntity owner) {
        if (held != null && held.m_6084_()) {
            // carry the held body up in front of the owner, then start squeezing
            net.minecraft.world.phys.Vec3 look = owner.m_20154_();
            net.minecraft.world.phys.Vec3 flat = new net.minecraft.world.phys.Vec3(look.f_82479_, 0,
                    look.f_82481_);
            // When the owner looks straight up or down, the flattened look has no length, so +Z is
            // used.
            flat = flat.m_82556_() < 1e-4 ? new net.minecraft.world.phys.Vec3(0, 0, 1)
                    : flat.m_82541_();
            float s = size();
            net.minecraft.world.phys.Vec3 lg = owner.m_20182_().m_82549_(flat.m_82490_(s * 1.6 + 2.0))
                    .m_82520_(0, owner.m_20206_() * 0.9 + s * 0.9, 0);
            net.minecraft.world.phys.Vec3 d = lg.m_82546_(m_20182_());
            double dist = d.m_82553_();
            if (dist > 0.001) {
                // The hand moves at most 1.8 blocks per tick toward the lift point.
                net.minecraft.world.phys.Vec3 np = m_20182_().m_82549_(d.m_82490_(Math.min(dist, 1.8) / dist));
                m_6034_(np.f_82479_, np.f_82480_, np.f_82481_);
            }
            // The hand squeezes once it is within 0.8 of the lift point, or after 16 ticks even if
            // it has not arrived.
            if (dist < 0.8 || f_19797_ - phaseStart >= 16) {
                goal = net.minecraft.world.phys.Vec3.f_82478_;
                setPhase(SQUEEZE);
            }
            return;
        }
        // This branch only runs when the first check fails, so the throw is never reached; a dead
        // or missing held body just falls through to release and retract.
        if (held != null && held.m_6084_()) {
            // throw the held body along the owner's look
            net.minecraft.world.phys.Vec3 hurl = owner.m_20154_().m_82541_().m_82490_(2.0 + size() * 0.6);
            held.m_20256_(hurl);
            if (m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)
                sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        SoundEvents.f_12313_, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.4f);
        }
        release();
        setPhase(RETRACT);
    }

    private void squeeze(net.minecraft.world.entity.LivingEntity owner) {
        int age = f_19797_ - phaseStart;
        // Damage pulses come at ages 0, 6, 12, 18 and 24, five pulses of 4 damage, before the slam
        // at age 26.
        if (age % 6 == 0) {
            damageHeld(owner, 4f);
            sparks(14);
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_12388_, net.minecraft.sounds.SoundSource.PLAYERS,
                    1.2f, 0.7f);
        }
        if (age % 12 == 0 && m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)
            Gear5Network.shake(sl, m_20182_(), 32.0, 0.25f);
        if (age >= 26) {
            // slam down just ahead along the owner's horizontal look
            net.minecraft.world.phys.Vec3 look = owner.m_20154_();
            net.minecraft.world.phys.Vec3 flat = new net.minecraft.world.phys.Vec3(look.f_82479_, 0,
                    look.f_82481_);
            flat = flat.m_82556_() < 1e-4 ? new net.minecraft.world.phys.Vec3(0, 0, 1)
                    : flat.m_82541_();
            net.minecraft.world.phys.Vec3 spot = m_20182_().m_82549_(flat.m_82490_(size() * 0.8));
            goal = groundAt(spot).m_82520_(0, size() * 0.22, 0); // ground contact + rest offset
            setPhase(SMASH);
        }
    }

    private void smash(net.minecraft.world.entity.LivingEntity owner) {
        // GRAB also reaches this phase after squeezing, and falls at speed 4.2 with no windup.
        boolean sky = mode() == Mode.SLAM || mode() == Mode.FIST;
        // sky drops wait out a windup first: a long charge for FIST, a short pause for SLAM
        int windup = mode() == Mode.FIST ? 70 : 8;
        if (sky && f_19797_ - phaseStart < windup) {
            if (mode() == Mode.FIST) {
                int age = f_19797_ - phaseStart;
                fistCharge(age);
                // the last 8 windup ticks raise the fist a little before it drops
                if (windup - age <= 8) m_6034_(m_20185_(), m_20186_() + size() * 0.012, m_20189_());
            } else {
                if (f_19797_ % 2 == 0) sparks(6);
            }
            return;
        }
        double speed = mode() == Mode.FIST ? 1.8 : mode() == Mode.SLAM ? 5.0 : 4.2;
        if (mode() == Mode.FIST) {
            // the fist accelerates over the first 25 ticks of its fall
            int fallAge = (f_19797_ - phaseStart) - windup;
            // Speed runs from 0.9 at fallAge 0 up to 2.52 from fallAge 25 on (1.8 × 0.5 to 1.8 ×
            // 1.4), so the fist starts slowly and then speeds up.
            speed *= 0.5 + 0.9 * Math.min(1.0, fallAge / 25.0);
        }
        net.minecraft.world.phys.Vec3 d = goal.m_82546_(m_20182_());
        double dist = d.m_82553_();
        // Snapping once within one step keeps the hand from overshooting or circling the goal.
        if (dist <= speed) {
            m_6034_(goal.f_82479_, goal.f_82480_, goal.f_82481_);
            impact(owner);
            setPhase(HOLD);
        } else {
            net.minecraft.world.phys.Vec3 np = m_20182_().m_82549_(d.m_82490_(speed / dist));
            m_6034_(np.f_82479_, np.f_82480_, np.f_82481_);
        }
    }

    private void impact(net.minecraft.world.entity.LivingEntity owner) {
        // smashDone makes the impact happen once per hand, even if smash() reaches the goal again.
        if (smashDone || !(m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        smashDone = true;
        float s = size();
        boolean fist = mode() == Mode.FIST;
        boolean slam = mode() == Mode.SLAM || fist;
        // the ground contact below the goal's rest offset
        net.minecraft.world.phys.Vec3 at = new net.minecraft.world.phys.Vec3(
                m_20185_(), goal.f_82480_ - s * (fist ? 0.3 : 0.22), m_20189_());
        double hitR = fist ? 30.0 : slam ? 8.0 : 5.0;
        double dmg = fist ? 90.0 : slam ? 34.0 : 20.0;
        // A body still held at impact takes an extra 14 damage before it is let go.
        if (held != null && held.m_6084_()) damageHeld(owner, 14f);
        release();
        // Sets a flag on the owner's persistent data, so other code can see that a FIST has
        // landed.
        if (fist) owner.getPersistentData().m_128379_("g5_fhit", true);
        AwakeningEffects.hit(sl, owner, at, hitR, dmg, slam ? 2.2 : 1.6);
        Gear5Shockwave.spawn(sl, owner, at, fist ? 60.0 : slam ? 20.0 : 11.0, fist ? 40f : slam ? 18f : 10f);
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_,
                net.minecraft.sounds.SoundSource.PLAYERS, 3f, 0.6f);
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11668_,
                net.minecraft.sounds.SoundSource.PLAYERS, 3f, 0.5f);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123812_,
                at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 1, 0, 0, 0, 0);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_,
                at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 50, s * 0.5, 0.2, s * 0.5, 0.15);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123759_,
                at.f_82479_, at.f_82480_ + 0.6, at.f_82481_, 40, s * 0.5, 0.6, s * 0.5, 0.15);
        Gear5Network.shake(sl, at, fist ? 160.0 : 64.0, fist ? 1.0f : slam ? 0.9f : 0.6f);
        if (fist) fistExtras(sl, owner, at);
        // crater visual for the fist
        if (fist) try {
            net.mcreator.umpremake.kaidovfx.net.VfxNet.send(sl,
                    net.mcreator.umpremake.kaidovfx.net.VfxId.GI_SLAM, at,
                    new net.minecraft.world.phys.Vec3(0, -1, 0), 3.5f, s, 1f, 1);
        } catch (Throwable ignored)
        {
        }
    }

    /** FIST windup: grows the size ease-out from a tenth to full with a small pulse, plus charge
     *  sounds, particles, screen shake and visuals. */
    private void fistCharge(int age) {
        if (!(m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        float full = fullSize > 0 ? fullSize : size();
        float k = net.minecraft.util.Mth.m_14036_(age / 70f, 0f, 1f);
        float g = k * (2f - k); // ease-out
        // a 3% swell at the start of every 8-tick beat, fading quickly
        float beat = 1f + 0.03f * (float) Math.exp(-(age % 8) / 2.0);
        // Example: at age 35, k = 0.5 and g = 0.75, so the size is full × 0.775 times the beat. At
        // age 70 it reaches full × 1.03 because of the swell on that beat.
        f_19804_.m_135381_(SIZE, full * (0.1f + 0.9f * g) * beat);
        float s = size();
        if (age == 0)
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_11894_, net.minecraft.sounds.SoundSource.PLAYERS,
                    6f, 0.5f);
        if (age % 8 == 0) // one beat every 8 ticks, rising in pitch with the charge
            sl.m_6263_(null, goal.f_82479_, goal.f_82480_, goal.f_82481_, SoundEvents.f_215762_,
                    net.minecraft.sounds.SoundSource.PLAYERS, 5f, 0.5f + 0.4f * k);
        // charge ring of ten particles circling the fist
        for (int i = 0; i < 10; i++) {
            // The ring turns 0.35 rad per tick with ten evenly spaced particles. The count of 0
            // makes each particle use the given offsets as its motion, tangent to the circle.
            double ang = age * 0.35 + i * (Math.PI * 2 / 10);
            double r = s * (0.9 + 0.4 * Math.sin(age * 0.2 + i));
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_,
                    m_20185_() + Math.cos(ang) * r, m_20186_() - s * 0.1,
                    m_20189_() + Math.sin(ang) * r,
                    0, -Math.sin(ang), 0.05, Math.cos(ang), 0.6);
        }
        sparks(4 + (int) (10f * k));
        // the shake grows with the charge
        if (age % 4 == 0) Gear5Network.shake(sl,
                new net.minecraft.world.phys.Vec3(goal.f_82479_, goal.f_82480_, goal.f_82481_), 90.0, 0.12f + 0.3f * k);
        if (age % 4 == 0) try {
            net.mcreator.umpremake.kaidovfx.net.VfxNet.send(sl,
                    net.mcreator.umpremake.kaidovfx.net.VfxId.GI_CHARGE,
                    new net.minecraft.world.phys.Vec3(m_20185_(), m_20186_() - s * 0.4, m_20189_()),
                    new net.minecraft.world.phys.Vec3(0, 1, 0), 3.5f, s, k, 1);
        } catch (Throwable ignored)
        {
        }
    }

    /** FIST impact extras: when mobGriefing is on, digs a bowl-shaped crater (radius 14, at most
     *  ~4500 blocks, skipping block entities and unbreakable blocks), then extra particles and sounds. */
    private void fistExtras(net.minecraft.server.level.ServerLevel sl,
                            net.minecraft.world.entity.LivingEntity owner, net.minecraft.world.phys.Vec3 at) {
        boolean grief = sl.m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46132_);
        int cr = 14;
        if (grief) {
            int cx = net.minecraft.util.Mth.m_14107_(at.f_82479_), cy = net.minecraft.util.Mth.m_14107_(at.f_82480_),
                    cz = net.minecraft.util.Mth.m_14107_(at.f_82481_);
            int removed = 0;
            // The 4500 cap is checked only between dx columns, so the final count can go a little
            // over it.
            for (int dx = -cr; dx <= cr && removed < 4500; dx++)
                for (int dz = -cr; dz <= cr; dz++) {
                    double d = Math.sqrt((double) dx * dx + dz * dz);
                    if (d > cr) continue;
                    // The depth is 8 blocks at the centre and 2 at the rim; for example, at d = 7
                    // it is round(3) + 2 = 5.
                    int depth = (int) Math.round((1 - d / cr) * 6.0) + 2; // deepest at the centre
                    for (int dy = 0; dy < depth; dy++) {
                        net.minecraft.core.BlockPos bp = new net.minecraft.core.BlockPos(cx + dx, cy - 1 - dy, cz + dz);
                        net.minecraft.world.level.block.state.BlockState st = sl.m_8055_(bp);
                        // Air and block entities are skipped, and so is any block with negative
                        // hardness, so unbreakable blocks are left in place.
                        if (!st.m_60795_() && !st.m_155947_() && st.m_60800_(sl, bp) >= 0) {
                            sl.m_7731_(bp, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
                            removed++;
                        }
                    }
                }
        }
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123812_,
                at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 6, 6.0, 1.0, 6.0, 0.0);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_,
                at.f_82479_, at.f_82480_ + 2.0, at.f_82481_, 220, 8.0, 6.0, 8.0, 0.35);
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_,
                net.minecraft.sounds.SoundSource.PLAYERS, 8f, 0.4f);
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11668_,
                net.minecraft.sounds.SoundSource.PLAYERS, 8f, 0.4f);
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11894_,
                net.minecraft.sounds.SoundSource.PLAYERS, 5f, 0.6f);
    }

    private void retract(net.minecraft.world.entity.LivingEntity owner) {
        net.minecraft.world.phys.Vec3 shoulder = Gear5State.shoulder(owner, isRight(), 1f);
        net.minecraft.world.phys.Vec3 d = shoulder.m_82546_(m_20182_());
        double dist = d.m_82553_();
        // The hand is done when it is within one step plus 0.4 × size of the shoulder, or after 90
        // ticks of retracting.
        if (dist <= 6.5 + size() * 0.4 || f_19797_ - phaseStart > 90) {
            release();
            m_146870_();
            return;
        }
        // The hand moves a fixed 6.5 blocks per tick toward the shoulder.
        net.minecraft.world.phys.Vec3 np = m_20182_().m_82549_(d.m_82490_(6.5 / dist));
        m_6034_(np.f_82479_, np.f_82480_, np.f_82481_);
        if (mode() == Mode.GRAB || mode() == Mode.PUNCH) face(d.m_82541_().m_82490_(-1)); // keep facing away from the shoulder
    }

    // ===== grip =====
    /** Server: pin the held body at the palm and cancel its motion and fall distance. */
    private void pinHeld() {
        if (held == null) return;
        if (!held.m_6084_()) {
            release();
            return;
        }
        // body centred just under the palm
        double hx = m_20185_();
        double hy = m_20186_() - held.m_20206_() * 0.5;
        double hz = m_20189_();
        // Clearing motion and fall distance every tick stops fall damage when the body is let go.
        held.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        held.f_19789_ = 0f;
        if (held instanceof net.minecraft.server.level.ServerPlayer sp) {
            // players need a synced teleport
            sp.f_8906_.m_9774_(hx, hy, hz, sp.m_146908_(), sp.m_146909_());
        } else {
            held.m_7678_(hx, hy, hz, held.m_146908_(), held.m_146909_());
        }
        // Marks the body's motion as changed, so the zeroed velocity reaches clients.
        held.f_19864_ = true;
    }

    /** Drops whatever the hand holds. */
    void release() {
        held = null;
        f_19804_.m_135381_(HOLDING, false);
    }

    private void damageHeld(net.minecraft.world.entity.LivingEntity owner, float amount) {
        if (held == null || !held.m_6084_()) return;
        net.minecraft.world.damagesource.DamageSource src = owner instanceof net.minecraft.world.entity.player.Player p
                ? m_9236_().m_269111_().m_269075_(p) : m_9236_().m_269111_().m_269333_(owner);
        // Clearing invulnerability ticks lets every squeeze pulse land, even 6 ticks apart.
        held.f_19802_ = 0; // ignore hurt invulnerability
        held.m_6469_(src, amount);
    }

    /**
     * Picks the living entity in a wide cone along the owner's look with the lowest
     * {@code distance × (2 − cos)} score, so closer and better-aligned targets win.
     */
    private net.minecraft.world.entity.LivingEntity findTarget(net.minecraft.world.entity.LivingEntity owner) {
        double range = 41.6;
        net.minecraft.world.phys.Vec3 look = owner.m_20154_();
        net.minecraft.world.phys.Vec3 eye = owner.m_146892_();
        net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(eye,
                eye.m_82549_(look.m_82490_(range))).m_82400_(10.0);
        net.minecraft.world.entity.LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        for (net.minecraft.world.entity.LivingEntity e : m_9236_().m_6443_(
                net.minecraft.world.entity.LivingEntity.class, area, e -> e != owner && e.m_6084_()
                        && !e.m_7307_(owner)
                        && !(e instanceof net.minecraft.world.entity.player.Player p
                        && (p.m_7500_() || p.m_5833_())))) {
            net.minecraft.world.phys.Vec3 to = e.m_20191_().m_82399_().m_82546_(eye);
            double dist = to.m_82553_();
            // Targets closer than 0.5 are skipped, because their direction is unstable. The search
            // box can hold bodies up to 12 blocks past the range.
            if (dist < 0.5 || dist > range + 12.0) continue;
            double cos = look.m_82526_(to.m_82490_(1.0 / dist));
            // A cosine of at least 0.2 means within about 78° of the look.
            if (cos < 0.2) continue; // ~78° half-angle
            // Example: a body 10 away and straight ahead scores 10, one 8 away at cos 0.5 scores
            // 12, so the aligned one wins.
            double score = dist * (2.0 - cos);
            if (score < bestScore) {
                bestScore = score;
                best = e;
            }
        }
        return best;
    }

    /** Slam ground point: the best-scored living body along the owner's look, else the aimed point,
     *  dropped onto the ground. The FIST always uses the ground under the owner. */
    private net.minecraft.world.phys.Vec3 slamPoint(net.minecraft.world.entity.LivingEntity owner) {
        if (mode() == Mode.FIST) return groundAt(owner.m_20182_());
        double range = 40.0;
        net.minecraft.world.entity.LivingEntity t = null;
        net.minecraft.world.phys.Vec3 eye = owner.m_146892_();
        net.minecraft.world.phys.Vec3 look = owner.m_20154_();
        double best = Double.MAX_VALUE;
        net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(eye,
                eye.m_82549_(look.m_82490_(range))).m_82400_(8.0);
        for (net.minecraft.world.entity.LivingEntity e : m_9236_().m_6443_(
                net.minecraft.world.entity.LivingEntity.class, area, e -> e != owner && e.m_6084_()
                        && !e.m_7307_(owner)
                        && !(e instanceof net.minecraft.world.entity.player.Player p
                        && (p.m_7500_() || p.m_5833_())))) {
            net.minecraft.world.phys.Vec3 to = e.m_20191_().m_82399_().m_82546_(eye);
            double dist = to.m_82553_();
            if (dist < 0.5) continue;
            double cos = look.m_82526_(to.m_82490_(1.0 / dist));
            // The slam cone is narrower than the grab cone: cos 0.5, about 60°.
            if (cos < 0.5) continue;
            double score = dist * (2.0 - cos);
            if (score < best) {
                best = score;
                t = e;
            }
        }
        net.minecraft.world.phys.Vec3 spot = t != null
                ? t.m_20182_()
                : net.mcreator.umpremake.util.AwakeningEffects.aimPoint(owner, range);
        return groundAt(spot);
    }

    /** Top of the first block with a collision shape scanning down from two blocks above the spot,
     *  falling back to the motion-blocking heightmap. */
    private net.minecraft.world.phys.Vec3 groundAt(net.minecraft.world.phys.Vec3 p) {
        int bx = net.minecraft.util.Mth.m_14107_(p.f_82479_), bz = net.minecraft.util.Mth.m_14107_(p.f_82481_);
        int y0 = net.minecraft.util.Mth.m_14107_(p.f_82480_) + 2;
        // The scan stops at the world's minimum height. An empty column falls back to the
        // heightmap.
        for (int y = y0; y > m_9236_().m_141937_(); y--) {
            net.minecraft.core.BlockPos bp = new net.minecraft.core.BlockPos(bx, y, bz);
            if (!m_9236_().m_8055_(bp)
                    .m_60812_(m_9236_(), bp).m_83281_())
                return new net.minecraft.world.phys.Vec3(p.f_82479_, y + 1.0, p.f_82481_);
        }
        // nothing solid in the column below the spot
        var surf = m_9236_().m_5452_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                new net.minecraft.core.BlockPos(bx, 0, bz));
        return new net.minecraft.world.phys.Vec3(p.f_82479_, surf.m_123342_() + 1.0, p.f_82481_);
    }

    private void sparks(int n) {
        if (m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
            float s = size();
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123759_,
                    m_20185_(), m_20186_(), m_20189_(), n, s * 0.4, s * 0.3, s * 0.4, 0.08);
        }
    }

    private void clientTick() {
        net.minecraft.world.entity.LivingEntity o = getOwner();
        // Client only: records the owner's current tick per side, so other client code can tell
        // which arm has a hand out.
        if (o != null) (isRight() ? ACTIVE_RIGHT : ACTIVE_LEFT).put(o.m_19879_(), o.f_19797_);
        float s = size();
        if (f_19796_.m_188503_(2) == 0)
            m_9236_().m_7106_(net.minecraft.core.particles.ParticleTypes.f_123759_,
                    m_20185_() + (f_19796_.m_188500_() - 0.5) * s,
                    m_20186_() + (f_19796_.m_188500_() - 0.5) * s * 0.6,
                    m_20189_() + (f_19796_.m_188500_() - 0.5) * s,
                    (f_19796_.m_188500_() - 0.5) * 0.4, (f_19796_.m_188500_() - 0.5) * 0.4,
                    (f_19796_.m_188500_() - 0.5) * 0.4);
        if (f_19796_.m_188503_(4) == 0)
            m_9236_().m_7106_(net.minecraft.core.particles.ParticleTypes.f_123796_,
                    m_20185_() + (f_19796_.m_188500_() - 0.5) * s,
                    m_20186_() + (f_19796_.m_188500_() - 0.5) * s * 0.5,
                    m_20189_() + (f_19796_.m_188500_() - 0.5) * s,
                    0, 0.02, 0);
    }
}
