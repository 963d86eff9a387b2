/*
 * Short-lived leg entity whose position is computed from time rather than simulated. fire spawns
 * one leg per owner and side at the hip, with synched start angle, arc, reach and size.
 * sweepAngle, extAt and footAt turn the leg's age into a foot position. lashDamage goes over each
 * leg of an owner and hits living targets near the segment from hip to foot. On the server a leg
 * is discarded when its owner is gone, dead or in another level, or when its age passes LIFE. On
 * the client, each tick records in a per-side map that the owner has an active leg.
 */
package net.mcreator.umpremake.gear5;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * 기어5 다리 엔티티. 주인의 엉덩이에서 뻗어 나와 호를 그리며 적을 쓸어 날린다.
 */
public class Gear5LegEntity extends Entity {
    /**
     * Phase lengths in ticks are 2, 7 and 3, so extension is zero from age 12; a LIFE of 14 leaves
     * two idle ticks before removal.
     */
    public static final int EXTEND_TICKS = 2;
    public static final int HOLD_TICKS = 7;
    public static final int RETRACT_TICKS = 3;
    public static final int LIFE = 14;
    /** 발 궤적의 스윕 시간. */
    public static final int SWEEP_TICKS = HOLD_TICKS;
    public static final float SEG_LAG = 3.5f;

    /**
     * Every shape parameter is synched, so the client can compute the same curve from age alone.
     */
    private static final EntityDataAccessor<Integer> OWNER_ID =
            SynchedEntityData.m_135353_(Gear5LegEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> RIGHT =
            SynchedEntityData.m_135353_(Gear5LegEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> ANG0 =
            SynchedEntityData.m_135353_(Gear5LegEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> ARC =
            SynchedEntityData.m_135353_(Gear5LegEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> REACH =
            SynchedEntityData.m_135353_(Gear5LegEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.m_135353_(Gear5LegEntity.class, EntityDataSerializers.f_135029_);

    /** 클라이언트: 다리가 활성인 주인 id → 주인의 틱 수. 오른다리/왼다리 별도. */
    public static final Map<Integer, Integer> ACTIVE_RIGHT_LEG = new ConcurrentHashMap<>();
    /**
     * Filled only by the client branch of the tick, keyed by owner id, with the owner's tick count
     * at the leg's last tick.
     */
    public static final Map<Integer, Integer> ACTIVE_LEFT_LEG = new ConcurrentHashMap<>();

    public Gear5LegEntity(EntityType<? extends Gear5LegEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    /**
     * Accepts any distance and reports a box grown by 96 each way, since the entity sits at the
     * hip while the foot can be reach blocks away.
     */
    @Override public boolean m_6783_(double distance) { return true; }
    @Override public AABB m_6921_() { return m_20191_().m_82400_(96); }

    public static Gear5LegEntity fire(LivingEntity owner, boolean right, double startAngle, double arc, double reach) {
        Level level = owner.m_9236_();
        // Spawns only on the server and only once LEG is set; otherwise it returns null.
        if (level.f_46443_ || Gear5Entities.LEG == null) return null;
        // Any earlier leg of the same owner and side within 64 blocks is discarded first, so each
        // side keeps one leg there.
        for (Gear5LegEntity old : level.m_6443_(Gear5LegEntity.class,
                owner.m_20191_().m_82400_(64),
                e -> e.ownerId() == owner.m_19879_() && e.isRight() == right))
            old.m_146870_();
        // Size example: at 5× giant scale this gives 1.7 × (1 + 4 × 0.5) = 5.1, and at normal size
        // it gives 1.7.
        float giant = Gear5Giant.scaleOf(owner);
        Gear5LegEntity e = new Gear5LegEntity(Gear5Entities.LEG, level);
        e.f_19804_.m_135381_(OWNER_ID, owner.m_19879_());
        e.f_19804_.m_135381_(RIGHT, right);
        e.f_19804_.m_135381_(ANG0, (float) startAngle);
        e.f_19804_.m_135381_(ARC, (float) arc);
        e.f_19804_.m_135381_(REACH, (float) reach);
        // 기본 크기 1.7, 거대화 배율 증가분의 절반만큼 추가 성장.
        e.f_19804_.m_135381_(SIZE, 1.7f * (1.0f + (giant - 1.0f) * 0.5f));
        // The hip is only the spawn point; the foot is always derived from the owner and the leg's
        // age, never from this entity's motion.
        Vec3 hip = Gear5State.hip(owner, right, 1.0f);
        e.m_6034_(hip.f_82479_, hip.f_82480_, hip.f_82481_);
        level.m_7967_(e);
        return e;
    }

    public static void release(LivingEntity owner) {
        // Discards the legs of both sides for this owner within 64 blocks.
        for (Gear5LegEntity old : owner.m_9236_().m_6443_(Gear5LegEntity.class,
                owner.m_20191_().m_82400_(64),
                e -> e.ownerId() == owner.m_19879_()))
            old.m_146870_();
    }

    @Override
    protected void m_8097_() {
        // Defaults that apply only until fire sets the real values.
        f_19804_.m_135372_(OWNER_ID, -1);
        f_19804_.m_135372_(RIGHT, true);
        f_19804_.m_135372_(ANG0, 0f);
        f_19804_.m_135372_(ARC, 3.8f);
        f_19804_.m_135372_(REACH, 9f);
        f_19804_.m_135372_(SIZE, 1.7f);
    }

    /**
     * Both tag hooks are empty, so nothing beyond the base entity data is stored; a leg lives for
     * only LIFE ticks anyway.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    public int ownerId() { return f_19804_.m_135370_(OWNER_ID); }
    public boolean isRight() { return f_19804_.m_135370_(RIGHT); }
    public float size() { return f_19804_.m_135370_(SIZE); }
    public double ang0() { return f_19804_.m_135370_(ANG0); }
    public double arc() { return f_19804_.m_135370_(ARC); }
    public double footReach() { return f_19804_.m_135370_(REACH); }

    /**
     * The owner is looked up by id on each call, and the method returns null when that id no
     * longer resolves to a living entity.
     */
    public LivingEntity getOwner() {
        Entity e = m_9236_().m_6815_(ownerId());
        return e instanceof LivingEntity l ? l : null;
    }

    //발 각도 궤적 — easeOutCubic: 쏘는 순간 빠르고 끝에서 감속.
    public static double sweepAngle(double age, double ang0, double arc) {
        // The sweep starts at age 1 and completes at age 8: age 4.5 gives k = 0.5 and 1 − 0.5³ =
        // 0.875 of the arc, and later ages stay at the full arc.
        float k = Mth.m_14036_((float) ((age - 1) / HOLD_TICKS), 0f, 1f);
        float e = 1 - (1 - k) * (1 - k) * (1 - k);
        return ang0 + arc * e;
    }

    public double angleNow(float pt) {
        // Adding the partial tick keeps the angle smooth between ticks.
        return sweepAngle(f_19797_ + pt, f_19804_.m_135370_(ANG0), f_19804_.m_135370_(ARC));
    }

    //보간 포함 연장도(0~1) — 사다리꼴.
    public float extension(float pt) { return extAt(f_19797_ + pt); }

    /**
     * Age 1 gives 0.5, ages 2 through 9 give 1, age 10.5 gives 1 − 1.5/3 = 0.5, and from age 12
     * the result is 0.
     */
    public static float extAt(double age) {
        if (age <= EXTEND_TICKS) return (float) (age / EXTEND_TICKS);
        if (age <= EXTEND_TICKS + HOLD_TICKS) return 1.0f;
        if (age <= EXTEND_TICKS + HOLD_TICKS + RETRACT_TICKS)
            return 1.0f - (float) ((age - EXTEND_TICKS - HOLD_TICKS) / RETRACT_TICKS);
        return 0f;
    }

    //시간함수로 계산하는 발 위치.
    public static Vec3 footAt(LivingEntity owner, double angle, double reach, double ext) {
        // Foot height scales with owner height against 1.8, so a 1.8-tall owner gets 0.72 and one
        // 9 tall gets 3.6; horizontally the foot lies reach × ext along the angle, in radians.
        double k = owner.m_20206_() / 1.8;
        return new Vec3(
                owner.m_20185_() + Math.cos(angle) * reach * ext,
                owner.m_20186_() + 0.72 * k,
                owner.m_20189_() + Math.sin(angle) * reach * ext);
    }

    /** 한 틱의 다리 타격 — 엉덩이에서 발까지의 선분 주변 대상을 때리고 밀어낸다. */
    public static void lashDamage(ServerLevel sl, LivingEntity owner, DamageSource src, float dmg, double knock) {
        // Each leg of the owner within 64 blocks is checked separately, so both legs can hit the
        // same target in one call.
        int id = owner.m_19879_();
        for (Gear5LegEntity leg : sl.m_6443_(Gear5LegEntity.class,
                owner.m_20191_().m_82400_(64), e -> e.ownerId() == id)) {
            double ext = extAt(leg.f_19797_);
            // Skips legs at zero extension, for example at age 0 or from age 12 on.
            if (ext <= 0.01) continue;
            Vec3 hip = Gear5State.hip(owner, leg.isRight(), 1f);
            Vec3 foot = footAt(owner, sweepAngle(leg.f_19797_,
                    leg.ang0(), leg.arc()), leg.footReach(), (float) ext);
            // Hit radius around the hip-to-foot segment is 1 + size, so 2.7 at normal size and 6.1
            // at 5×.
            double fr = 1.0 + leg.size();
            // The segment's bounds grown by the radius act as a coarse prefilter; the exact
            // distance test follows.
            AABB box = new AABB(Math.min(hip.f_82479_, foot.f_82479_) - fr,
                    Math.min(hip.f_82480_, foot.f_82480_) - fr,
                    Math.min(hip.f_82481_, foot.f_82481_) - fr,
                    Math.max(hip.f_82479_, foot.f_82479_) + fr,
                    Math.max(hip.f_82480_, foot.f_82480_) + fr,
                    Math.max(hip.f_82481_, foot.f_82481_) + fr);
            // Excludes the owner, entities allied with it, and players for whom either of the two
            // checks holds.
            for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, x -> x.m_6084_() && x != owner
                    && !x.m_7307_(owner) && !(x instanceof Player pl && (pl.m_5833_() || pl.m_7500_())))) {
                Vec3 center = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
                Vec3 closest = closestPoint(hip, foot, center);
                Vec3 push = center.m_82546_(closest);
                // Targets whose centre lies farther than fr from the segment are skipped even when
                // inside the box.
                if (push.m_82556_() > fr * fr) continue;
                double l = push.m_82553_();
                // A centre lying on the segment has no push direction, so it gets only the fixed
                // upward push.
                Vec3 n = l < 1.0e-3 ? new Vec3(0, 0, 0)
                        : push.m_82490_(1.0 / l);
                e.m_6469_(src, dmg);
                // Knockback is horizontal along the push direction times knock, plus a fixed 0.45
                // added to vertical motion whatever the distance.
                e.m_20256_(e.m_20184_().m_82520_(n.f_82479_ * knock, 0.45, n.f_82481_ * knock));
                e.f_19864_ = true;
            }
        }
    }

    private static Vec3 closestPoint(Vec3 a, Vec3 b, Vec3 p) {
        Vec3 ab = b.m_82546_(a);
        double denom = ab.m_82556_();
        // When hip and foot coincide, the hip itself is returned.
        if (denom < 1.0e-8) return a;
        // The projection is clamped onto the segment: a = (0,0,0), b = (10,0,0), p = (4,3,0) gives
        // t = 0.4, the point (4,0,0) and a distance of 3.
        double t = Mth.m_14008_(p.m_82546_(a).m_82526_(ab) / denom, 0.0, 1.0);
        return a.m_82549_(ab.m_82490_(t));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client branch only records activity; removal is decided on the server.
        if (m_9236_().f_46443_) {
            LivingEntity o = getOwner();
            if (o != null) (isRight() ? ACTIVE_RIGHT_LEG : ACTIVE_LEFT_LEG).put(o.m_19879_(), o.f_19797_);
            return;
        }
        LivingEntity owner = getOwner();
        // A leg past LIFE goes on its next tick, so age 15 is the first age at which it is
        // removed.
        if (owner == null || !owner.m_6084_() || owner.m_9236_() != m_9236_() || f_19797_ > LIFE) {
            m_146870_();
        }
    }
}
