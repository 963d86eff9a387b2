/*
 * Server-side whip attack entity that follows its owner for a short charge, then flies along the
 * owner's live aim, breaking terrain and damaging entities along its path, and ends in an area
 * slam. spawnWhip or spawnVisualWhip create it with an owner id, a start position and a charge
 * level. On each update m_8119_ resolves the owner by UUID and pins the whip to the owner's hand
 * for CHARGE_TICKS. After that it advances DASH_SPEED blocks per update until DASH_TICKS pass or
 * the owner is gone; then slam runs and the entity is removed. Aim, dash state, colour and owner
 * id are mirrored into synced entity data, which the visual* accessors and the GeckoLib animation
 * predicate read. Visual-only whips follow the same motion and particles but skip carving, damage
 * and the slam.
 */
package net.mcreator.umpremake.entity;

import javax.annotation.Nullable;

import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.init.umpremakeModParticleTypes;
import net.mcreator.umpremake.util.StringFruitHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A PathfinderMob subclass used only as a moving attack: several inherited hooks are overridden to
 * be empty or return constants, and all behaviour is driven from m_8119_ on the server.
 */
public class StringOverheatEntity extends PathfinderMob implements GeoEntity {
    /**
     * The charge phase ends on the third update after spawn, because ageTicks is incremented
     * before it is compared with this value.
     */
    private static final int CHARGE_TICKS = 3;
    /**
     * ageTicks restarts at 0 when the dash begins and is incremented before the check, so the whip
     * moves on dash updates 1 through 80 and slams on update 81, covering at most 80 × 3.4 = 272
     * blocks.
     */
    private static final int DASH_TICKS = 80;
    /**
     * Blocks moved per update along the owner's normalised look vector; also the length of each
     * segment that carvePath and spawnDashParticles sample.
     */
    private static final double DASH_SPEED = 3.4;
    /**
     * Base slam radius, scaled by slamRadius: charge 1 gives 6.65, charge 4 gives 10.85.
     */
    private static final double SLAM_RADIUS = 7.0;
    /**
     * Used both as the sphere radius in carvePath and as the half-width of the damage cube in
     * damagePassed.
     */
    private static final double CARVE_RADIUS = 1.8;
    /**
     * Slam damage is SLAM_DAMAGE plus SLAM_PERCENT of the target's m_21233_ value, times
     * chargeMult; a target reporting 20 at charge 4 gets (11 + 0.2) × 2.5 = 28 before any owner
     * scaling.
     */
    private static final double SLAM_DAMAGE = 11.0;
    private static final double SLAM_PERCENT = 0.01;
    /**
     * Dash damage has the same form with DASH_PERCENT: a target reporting 20 at charge 1 gets (3 +
     * 0.1) × 1.15 ≈ 3.57 before any owner scaling.
     */
    private static final double DASH_DAMAGE = 3.0;
    private static final double DASH_PERCENT = 0.005;
    /**
     * slam applies only 30% of this as the outward push, giving a vector of length 0.6 plus 0.5
     * upward.
     */
    private static final double KNOCKBACK = 2.0;
    /**
     * Passed to m_20254_ for every target hit by either the dash or the slam.
     */
    private static final int FIRE_SECONDS = 3;

    /**
     * Per-instance GeckoLib animation state, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private static final EntityDataAccessor<Integer> DATA_PLACEHOLDER_INT = SynchedEntityData.m_135353_(StringOverheatEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_PLACEHOLDER_FLOAT = SynchedEntityData.m_135353_(StringOverheatEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Normalised owner aim, written on every server update so clients can orient the whip; read
     * back through visualDirection.
     */
    private static final EntityDataAccessor<Float> DATA_DIR_X = SynchedEntityData.m_135353_(StringOverheatEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DIR_Y = SynchedEntityData.m_135353_(StringOverheatEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DIR_Z = SynchedEntityData.m_135353_(StringOverheatEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Client-visible copy of the dashed field; set when charging ends and restored on load.
     */
    private static final EntityDataAccessor<Boolean> DATA_DASHED = SynchedEntityData.m_135353_(StringOverheatEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Owner colour as an int, set once at spawn from StringFruitHelper.getStringColorInt and
     * decoded again by visualColor.
     */
    private static final EntityDataAccessor<Integer> DATA_COLOR = SynchedEntityData.m_135353_(StringOverheatEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Owner id for clients; server-side lookups use the ownerUUID field instead.
     */
    private static final EntityDataAccessor<String> DATA_OWNER = SynchedEntityData.m_135353_(StringOverheatEntity.class, EntityDataSerializers.f_135030_);

    /**
     * Owner id as a UUID string; an empty or unparseable value makes getOwnerLiving return null
     * and getOwnerOrSelf fall back to the whip itself.
     */
    public String ownerUUID = "";
    /**
     * Spawn point and centre of the zone carvePath leaves alone. Null here makes m_8119_ discard
     * the entity on its next update, e.g. after loading a tag without Start* keys.
     */
    @Nullable private Vec3 startPos;
    /**
     * Position at the start of the current movement step; carvePath and spawnDashParticles trace
     * the segment from here to the new head. It is not saved, so after a load it begins from its
     * initial value.
     */
    private Vec3 prevPos = Vec3.f_82478_;
    /**
     * Counts updates within the current phase: first the charge updates, then the dash updates
     * after a reset to 0.
     */
    private int ageTicks = 0;
    /**
     * Clamped to 1–4 by spawnWhip; drives chargeMult and slamRadius.
     */
    private int chargeLevel = 1;
    private boolean dashed = false;
    /**
     * Set by the first slam; any later call still breaks terrain and shows effects but deals no
     * damage.
     */
    private boolean hasDealtDamage = false;
    /**
     * True only for whips from spawnVisualWhip; these never carve, damage or slam, and spawn
     * without the opening sound.
     */
    private boolean visualOnly = false;

    private static final DustParticleOptions HEAT_ORANGE =
            new DustParticleOptions(new Vector3f(1.00f, 0.45f, 0.05f), 1.8f);

    /**
     * Both spawn helpers and the network constructor go through here, so the setters below apply
     * to every whip, visual or not.
     */
    public StringOverheatEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.m_20331_(true);
        this.f_19794_ = true;
        this.m_21557_(true);
        this.m_6842_(false);
    }

    /**
     * Construction path for Forge's spawn message; the message contents are not read, and colour,
     * aim and owner arrive through synced data.
     */
    public StringOverheatEntity(net.minecraftforge.network.PlayMessages.SpawnEntity spawnEntity, Level level) {
        this(umpremakeModEntities.STRING_OVERHEAT.get(), level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 999.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22281_, 0.0)
                .m_22268_(Attributes.f_22277_, 0.0);
    }

    /**
     * These overrides do nothing or return constants; m_6469_ returns false for any source and
     * amount, while the whip itself calls m_6469_ on its targets to deal damage.
     */
    protected void m_8099_() {}
    public boolean m_6094_() { return false; }
    protected void m_6138_() {}
    @Override public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }
    @Override public boolean m_20147_() { return true; }
    @Override public boolean m_5825_() { return true; }
    public boolean m_6072_() { return false; }

    /**
     * Registers every synced entry with a default; aim starts as (0, 0, -1) until the first server
     * update writes the owner's look vector.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PLACEHOLDER_INT, 0);
        this.f_19804_.m_135372_(DATA_PLACEHOLDER_FLOAT, 1.0f);
        this.f_19804_.m_135372_(DATA_DIR_X, 0.0f);
        this.f_19804_.m_135372_(DATA_DIR_Y, 0.0f);
        this.f_19804_.m_135372_(DATA_DIR_Z, -1.0f);
        this.f_19804_.m_135372_(DATA_DASHED, false);
        this.f_19804_.m_135372_(DATA_COLOR, 0xFF2E9E);
        this.f_19804_.m_135372_(DATA_OWNER, "");
    }

    /**
     * Creates a damaging whip at startPos using the owner's rotation. Colour and owner id are
     * written to synced data before m_7967_ adds the entity, so they are part of its initial
     * state. chargeLevel is clamped, e.g. 0 becomes 1 and 7 becomes 4.
     */
    public static void spawnWhip(ServerLevel level, Vec3 startPos, LivingEntity owner, int chargeLevel) {
        StringOverheatEntity whip = new StringOverheatEntity(umpremakeModEntities.STRING_OVERHEAT.get(), level);
        whip.m_7678_(startPos.f_82479_, startPos.f_82480_, startPos.f_82481_, owner.m_146908_(), owner.m_146909_());
        whip.ownerUUID = owner.m_20148_().toString();
        whip.startPos = startPos;
        whip.prevPos = startPos;
        whip.chargeLevel = Math.max(1, Math.min(4, chargeLevel));
        whip.f_19804_.m_135381_(DATA_COLOR, StringFruitHelper.getStringColorInt(owner));
        whip.f_19804_.m_135381_(DATA_OWNER, owner.m_20148_().toString());
        level.m_7967_(whip);
        level.m_6263_(null, startPos.f_82479_, startPos.f_82480_, startPos.f_82481_, SoundEvents.f_11874_, SoundSource.PLAYERS, 1.2f, 0.4f);
    }

    /**
     * Same setup as spawnWhip but marked visualOnly with charge fixed at 1; yawOffset only affects
     * the initial rotation, because m_8119_ resets rotation from the owner on every update.
     */
    public static void spawnVisualWhip(ServerLevel level, Vec3 startPos, LivingEntity owner, float yawOffset) {
        StringOverheatEntity whip = new StringOverheatEntity(umpremakeModEntities.STRING_OVERHEAT.get(), level);
        whip.m_7678_(startPos.f_82479_, startPos.f_82480_, startPos.f_82481_, owner.m_146908_() + yawOffset, owner.m_146909_());
        whip.ownerUUID = owner.m_20148_().toString();
        whip.startPos = startPos;
        whip.prevPos = startPos;
        whip.chargeLevel = 1;
        whip.visualOnly = true;
        whip.f_19804_.m_135381_(DATA_COLOR, StringFruitHelper.getStringColorInt(owner));
        whip.f_19804_.m_135381_(DATA_OWNER, owner.m_20148_().toString());
        level.m_7967_(whip);
    }

    /**
     * Per-update state machine, server only: resolve the owner, publish its aim, then either hold
     * at the hand during the charge or advance one dash step. Losing the owner or passing
     * DASH_TICKS ends the whip through slam (non-visual only) and m_146870_.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clients render from synced data alone; all movement, carving and damage happen on the
        // server.
        if (this.m_9236_().f_46443_) return;
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;

        // Removed without a slam when startPos is missing.
        if (this.startPos == null) { this.m_146870_(); return; }

        LivingEntity owner = getOwnerLiving(serverLevel);
        // An owner that is missing, is not a LivingEntity, or fails m_6084_ ends the attack early;
        // a damaging whip still slams where it currently is.
        if (owner == null || !owner.m_6084_()) {
            if (!this.visualOnly)
                slam(serverLevel);
            this.m_146870_();
            return;
        }

        ageTicks++;

        // Aim is read from the owner on every update, so the dash steers with the owner's view
        // instead of holding a fixed line.
        Vec3 liveAim = owner.m_20154_().m_82541_();
        this.f_19804_.m_135381_(DATA_DIR_X, (float) liveAim.f_82479_);
        this.f_19804_.m_135381_(DATA_DIR_Y, (float) liveAim.f_82480_);
        this.f_19804_.m_135381_(DATA_DIR_Z, (float) liveAim.f_82481_);

        if (!dashed) {
            // Hand height is 60% of the owner's m_20206_ above its position; prevPos is kept equal
            // to it so the first dash segment starts here.
            Vec3 handPos = owner.m_20182_().m_82520_(0, owner.m_20206_() * 0.6, 0);
            this.m_7678_(handPos.f_82479_, handPos.f_82480_, handPos.f_82481_, owner.m_146908_(), 0);
            this.prevPos = handPos;
            drawCharge(serverLevel, handPos);

            // On the switch to dashing ageTicks resets so the dash count starts at zero; the whip
            // still does not move on this update because of the return below.
            if (ageTicks >= CHARGE_TICKS) {
                dashed = true;
                this.f_19804_.m_135381_(DATA_DASHED, true);
                this.ageTicks = 0;
                serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12033_, SoundSource.PLAYERS, 1.5f, 0.5f);
                serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12558_, SoundSource.PLAYERS, 1.0f, 1.3f);
            }
            return;
        }

        // Checked before moving, so the slam happens at the position reached by the 80th move.
        if (ageTicks > DASH_TICKS) { if (!visualOnly) slam(serverLevel); this.m_146870_(); return; }
        // prevPos must be captured before m_7678_ moves the entity, so that spawnDashParticles and
        // carvePath cover exactly the segment just travelled.
        prevPos = this.m_20182_();
        Vec3 aim = liveAim;
        this.f_19804_.m_135381_(DATA_DIR_X, (float) aim.f_82479_);
        this.f_19804_.m_135381_(DATA_DIR_Y, (float) aim.f_82480_);
        this.f_19804_.m_135381_(DATA_DIR_Z, (float) aim.f_82481_);
        Vec3 motion = aim.m_82490_(DASH_SPEED);
        Vec3 next = this.m_20182_().m_82549_(motion);
        this.m_7678_(next.f_82479_, next.f_82480_, next.f_82481_, owner.m_146908_(), 0);
        this.m_20256_(motion);

        spawnDashParticles(serverLevel, next);
        // Visual whips stop here; damaging whips carve the segment and then hit everything around
        // the new head.
        if (!visualOnly) {
            carvePath(serverLevel, next);
            damagePassed(serverLevel, owner);
        }
    }

    /**
     * Client-facing accessors over synced data; the owner accessor returns an empty string if the
     * read throws.
     */
    public float[] visualColor() {
        return StringFruitHelper.decodeColor(this.f_19804_.m_135370_(DATA_COLOR));
    }

    public Vec3 visualDirection() {
        return new Vec3(this.f_19804_.m_135370_(DATA_DIR_X), this.f_19804_.m_135370_(DATA_DIR_Y), this.f_19804_.m_135370_(DATA_DIR_Z));
    }

    public boolean visualDashed() { return this.f_19804_.m_135370_(DATA_DASHED); }

    public String visualOwnerUuid() { try { return this.f_19804_.m_135370_(DATA_OWNER); } catch (Exception e) { return ""; } }

    /**
     * Places eight owner-coloured particles at random points on a ring 1.6 to 2.4 blocks out and
     * within one block vertically, plus a small burst of two vanilla types at the hand itself.
     */
    private void drawCharge(ServerLevel serverLevel, Vec3 handPos) {
        SimpleParticleType overheatP = StringFruitHelper.getStringParticle(getOwnerOrSelf(), umpremakeModParticleTypes.STRING_OVERHEAT.get());
        for (int i = 0; i < 8; i++) {
            double ang = this.f_19796_.m_188500_() * Math.PI * 2;
            double rr = 1.6 + this.f_19796_.m_188500_() * 0.8;
            double px = handPos.f_82479_ + Math.cos(ang) * rr;
            double pz = handPos.f_82481_ + Math.sin(ang) * rr;
            double py = handPos.f_82480_ + (this.f_19796_.m_188500_() - 0.5) * 2.0;
            serverLevel.m_8767_(overheatP, px, py, pz, 1, -Math.cos(ang)*0.9, (handPos.f_82480_ - py)*0.25, -Math.sin(ang)*0.9, 0.08);
        }
        serverLevel.m_8767_(ParticleTypes.f_123744_, handPos.f_82479_, handPos.f_82480_, handPos.f_82481_, 3, 0.35, 0.35, 0.35, 0.02);
        serverLevel.m_8767_(ParticleTypes.f_123762_, handPos.f_82479_, handPos.f_82480_ + 0.3, handPos.f_82481_, 1, 0.05, 0.12, 0.05, 0.02);
    }

    /**
     * Scans the impact column from the block containing impact down four more, five blocks in all;
     * the first block passing both state checks counts the slam as grounded.
     */
    private boolean isNearGround(ServerLevel serverLevel, Vec3 impact) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int bx = (int) Math.floor(impact.f_82479_);
        int bz = (int) Math.floor(impact.f_82481_);
        int by = (int) Math.floor(impact.f_82480_);
        for (int y = by; y >= by - 4; y--) {
            m.m_122178_(bx, y, bz);
            BlockState state = serverLevel.m_8055_(m);
            if (!state.m_60795_() && state.m_280555_()) return true;
        }
        return false;
    }

    /**
     * True when any living entity other than the owner or a whip has m_20096_ set inside the slam
     * cube; only the cube bounds are tested, not the spherical radius.
     */
    private boolean hasGroundEnemy(ServerLevel serverLevel, Vec3 impact) {
        double r = slamRadius();
        AABB box = new AABB(impact.f_82479_ - r, impact.f_82480_ - r, impact.f_82481_ - r,
                impact.f_82479_ + r, impact.f_82480_ + r, impact.f_82481_ + r);
        java.util.List<LivingEntity> list = serverLevel.m_6443_(LivingEntity.class, box,
                e -> e != getOwnerLiving(serverLevel) && e.m_6084_() && !(e instanceof StringOverheatEntity));
        for (LivingEntity living : list) {
            if (living.m_20096_()) return true;
        }
        return false;
    }

    /**
     * Samples the travelled segment every 0.8 blocks: a 3.4-block step gives points at 0, 0.8,
     * 1.6, 2.4 and 3.2. Segments of 0.1 or less get no trail, only the chance of a sound.
     */
    private void spawnDashParticles(ServerLevel serverLevel, Vec3 head) {
        SimpleParticleType overheatP = StringFruitHelper.getStringParticle(getOwnerOrSelf(), umpremakeModParticleTypes.STRING_OVERHEAT.get());
        Vec3 base = prevPos;
        Vec3 dir = head.m_82546_(base);
        double total = dir.m_82553_();
        if (total > 0.1) {
            dir = dir.m_82541_();
            for (double d = 0; d <= total; d += 0.8) {
                Vec3 p = base.m_82549_(dir.m_82490_(d));
                serverLevel.m_8767_(overheatP, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.08, 0.08, 0.08, 0.02);
                if (this.f_19796_.m_188501_() < 0.55f)
                    serverLevel.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.12, 0.12, 0.12, 0.02);
                if (this.f_19796_.m_188501_() < 0.30f)
                    serverLevel.m_8767_(ParticleTypes.f_123762_, p.f_82479_, p.f_82480_ + 0.2, p.f_82481_, 1, 0.04, 0.10, 0.04, 0.02);
            }
        }
        // Roughly one update in four plays a sound at the head.
        if (this.f_19796_.m_188501_() < 0.25f)
            serverLevel.m_6263_(null, head.f_82479_, head.f_82480_, head.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.7f, 1.6f);
    }

    /**
     * Breaks a tube along the step: every 0.4 blocks, the sample point's block is the centre of a
     * sphere of radius 1.8. With ri = 2 the 5×5×5 offsets are filtered to the 27 whose squared
     * length is at most 3.24, so a 3.4-block step checks 9 samples × 27 cells.
     */
    private void carvePath(ServerLevel serverLevel, Vec3 head) {
        Vec3 base = prevPos;
        Vec3 dir = head.m_82546_(base);
        double total = dir.m_82553_();
        if (total < 0.01) return;
        dir = dir.m_82541_();
        double r = CARVE_RADIUS;
        // blocks this close to the start position are left intact
        double noCarveDist = 2.5;
        double noCarveSq = noCarveDist * noCarveDist;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int ri = (int) Math.ceil(r);
        for (double d = 0; d <= total; d += 0.4) {
            Vec3 p = base.m_82549_(dir.m_82490_(d));
            int bx = (int) Math.floor(p.f_82479_);
            int by = (int) Math.floor(p.f_82480_);
            int bz = (int) Math.floor(p.f_82481_);
            for (int dx = -ri; dx <= ri; dx++)
                for (int dy = -ri; dy <= ri; dy++)
                    for (int dz = -ri; dz <= ri; dz++) {
                        double distSq = dx*dx + dy*dy + dz*dz;
                        if (distSq > r*r) continue;
                        m.m_122178_(bx+dx, by+dy, bz+dz);
                        // 6.25 is noCarveDist squared, compared with m_203193_(startPos) for each
                        // candidate block.
                        if (startPos != null && m.m_203193_(startPos) < noCarveSq) continue;
                        BlockState state = serverLevel.m_8055_(m);
                        if (!state.m_60795_() && state.m_60734_() != Blocks.f_50752_ && serverLevel.m_6425_(m).m_76178_())
                            serverLevel.m_46961_(m, false);
                    }
        }
    }

    /**
     * Hits every living entity other than the owner and other whips in a 3.6-wide cube around the
     * whip's new position. With a resolvable owner the amount goes through
     * StringFruitHelper.scaleDamage and the source is built from the owner; otherwise the raw
     * amount is used with a source built from the whip. No per-target record is kept, so m_6469_
     * is called again on each dash update an entity stays in the cube.
     */
    private void damagePassed(ServerLevel serverLevel, Entity owner) {
        double r = CARVE_RADIUS;
        AABB box = new AABB(this.m_20185_()-r, this.m_20186_()-r, this.m_20189_()-r,
                this.m_20185_()+r, this.m_20186_()+r, this.m_20189_()+r);
        java.util.List<LivingEntity> list = serverLevel.m_6443_(LivingEntity.class, box,
                e1 -> e1 != owner && e1.m_6084_() && !(e1 instanceof StringOverheatEntity));
        net.minecraft.world.entity.Entity ownerEntity = null;
        // A malformed ownerUUID is swallowed, leaving ownerEntity null and selecting the unscaled
        // branch.
        try { ownerEntity = serverLevel.m_8791_(java.util.UUID.fromString(ownerUUID)); } catch (IllegalArgumentException ignored) {}
        double mult = chargeMult();
        for (LivingEntity living : list) {
            if (ownerEntity != null) {
                double raw = (DASH_DAMAGE + living.m_21233_() * DASH_PERCENT) * mult;
                double baseDamage = StringFruitHelper.scaleDamage(ownerEntity, raw);
                living.m_6469_(living.m_269291_().m_269333_((LivingEntity) ownerEntity), (float) baseDamage);
            } else {
                living.m_6469_(living.m_269291_().m_269104_(this, this),
                        (float) ((DASH_DAMAGE + living.m_21233_()*DASH_PERCENT) * mult));
            }
            living.m_20254_(FIRE_SECONDS);
        }
    }

    /**
     * Linear in charge: 1.15, 1.6, 2.05 and 2.5 for charge 1 to 4.
     */
    private double chargeMult() { return 0.7 + chargeLevel * 0.45; }
    /**
     * 7 × (0.75 + 0.2 × charge): 6.65, 8.05, 9.45 and 10.85 for charge 1 to 4.
     */
    private double slamRadius() { return SLAM_RADIUS * (0.75 + chargeLevel * 0.20); }

    /**
     * Ends a damaging whip at its current position in three stages: an optional terrain sphere, an
     * unconditional sound and particle burst, then a one-time damage and knock-up pass over
     * everything within the radius.
     */
    private void slam(ServerLevel serverLevel) {
        Vec3 impact = this.m_20182_();
        double radius = slamRadius();
        double mult = chargeMult();

        boolean nearGround = isNearGround(serverLevel, impact);

        boolean groundEnemy = hasGroundEnemy(serverLevel, impact);
        // terrain is only broken when the slam lands near the ground or a grounded target
        if (nearGround || groundEnemy) {
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
            // For charge 1, ri = ceil(6.65) = 7, so 15³ = 3375 offsets are tested and those beyond
            // 6.65 are skipped.
            int ri = (int) Math.ceil(radius);
            int ci = (int) Math.floor(impact.f_82480_);
            for (int dx = -ri; dx <= ri; dx++)
                for (int dy = -ri; dy <= ri; dy++)
                    for (int dz = -ri; dz <= ri; dz++) {
                        double distSq = dx*dx + dy*dy + dz*dz;
                        if (distSq > radius*radius) continue;
                        m.m_122178_((int) Math.floor(impact.f_82479_)+dx, ci+dy, (int) Math.floor(impact.f_82481_)+dz);
                        BlockState state = serverLevel.m_8055_(m);
                        // Uses the same break conditions as carvePath, so the dash and the slam
                        // leave the same blocks standing.
                        if (!state.m_60795_() && state.m_60734_() != Blocks.f_50752_ && serverLevel.m_6425_(m).m_76178_())
                            serverLevel.m_46961_(m, false);
                    }
        }

        serverLevel.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 3.0f, 0.5f);
        serverLevel.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_, SoundEvents.f_12033_, SoundSource.PLAYERS, 1.5f, 0.3f);
        serverLevel.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 2.0f, 1.3f);

        SimpleParticleType overheatP = StringFruitHelper.getStringParticle(getOwnerOrSelf(), umpremakeModParticleTypes.STRING_OVERHEAT.get());
        // Particle spread scales with radius but never drops below 3; charge 1 gives max(3, 5.32)
        // = 5.32.
        float rr = (float) Math.max(3, radius * 0.8);
        serverLevel.m_8767_(ParticleTypes.f_123747_, impact.f_82479_, impact.f_82480_ + 0.6, impact.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        serverLevel.m_8767_(overheatP, impact.f_82479_, impact.f_82480_ + 0.7, impact.f_82481_, 70, rr * 0.45, 0.9, rr * 0.45, 0.25);
        serverLevel.m_8767_(ParticleTypes.f_123744_, impact.f_82479_, impact.f_82480_ + 0.5, impact.f_82481_, 45, rr * 0.35, 1.4, rr * 0.35, 0.12);
        serverLevel.m_8767_(ParticleTypes.f_123755_, impact.f_82479_, impact.f_82480_ + 1.0, impact.f_82481_, 25, rr * 0.25, 1.8, rr * 0.25, 0.08);
        serverLevel.m_8767_(ParticleTypes.f_123756_, impact.f_82479_, impact.f_82480_ + 0.5, impact.f_82481_, 18, rr * 0.40, 1.2, rr * 0.40, 0.10);
        serverLevel.m_8767_(ParticleTypes.f_123759_, impact.f_82479_, impact.f_82480_ + 0.25, impact.f_82481_, 30, rr * 0.50, 0.15, rr * 0.50, 0.20);

        // Everything above runs on every call; only the damage pass is limited to once per whip,
        // and the flag is saved so this still holds after a reload.
        if (hasDealtDamage) return;
        hasDealtDamage = true;

        net.minecraft.world.entity.Entity ownerEntity = null;
        try { ownerEntity = serverLevel.m_8791_(java.util.UUID.fromString(ownerUUID)); } catch (IllegalArgumentException ignored) {}
        final net.minecraft.world.entity.Entity ownerRef = ownerEntity;
        // The cube only preselects; the real test below is the distance from impact to the
        // target's mid-height.
        AABB box = new AABB(impact.f_82479_-radius, impact.f_82480_-radius, impact.f_82481_-radius,
                impact.f_82479_+radius, impact.f_82480_+radius, impact.f_82481_+radius);
        java.util.List<LivingEntity> targets = serverLevel.m_6443_(LivingEntity.class, box,
                e1 -> e1 != ownerRef && e1.m_6084_() && !(e1 instanceof StringOverheatEntity));
        for (LivingEntity living : targets) {
            Vec3 toHit = living.m_20182_().m_82520_(0, living.m_20206_() * 0.5, 0).m_82546_(impact);
            // The not-greater form means a target exactly at the radius is still hit.
            if (!(toHit.m_82553_() > radius)) {
                if (ownerEntity != null) {
                    double raw = (SLAM_DAMAGE + living.m_21233_() * SLAM_PERCENT) * mult;
                    double baseDamage = StringFruitHelper.scaleDamage(ownerEntity, raw);
                    living.m_6469_(living.m_269291_().m_269333_((LivingEntity) ownerEntity), (float) baseDamage);
                } else {
                    living.m_6469_(living.m_269291_().m_269104_(this, this),
                            (float) ((SLAM_DAMAGE + living.m_21233_()*SLAM_PERCENT) * mult));
                }
                living.m_20254_(FIRE_SECONDS);
                // Push points away from the impact: unit vector × 0.6 plus 0.5 upward, added to
                // the target's current motion. A target directly above gets 0.6 + 0.5 = 1.1
                // upward.
                Vec3 kb = toHit.m_82541_().m_82490_(KNOCKBACK * 0.3).m_82520_(0, 0.5, 0);
                living.m_20256_(living.m_20184_().m_82549_(kb));
                living.f_19864_ = true;
            }
        }
    }

    /**
     * Resolves ownerUUID on the given level; returns null for an empty or malformed id, for no
     * entity found, or for an entity that is not a LivingEntity.
     */
    @Nullable
    private LivingEntity getOwnerLiving(ServerLevel serverLevel) {
        if (ownerUUID == null || ownerUUID.isEmpty()) return null;
        try { net.minecraft.world.entity.Entity e = serverLevel.m_8791_(java.util.UUID.fromString(ownerUUID)); return e instanceof LivingEntity living ? living : null; } catch (IllegalArgumentException ignored) { return null; }
    }

    /**
     * Like getOwnerLiving but never returns null: any failure yields the whip itself, which is
     * then passed to StringFruitHelper.getStringParticle.
     */
    private net.minecraft.world.entity.Entity getOwnerOrSelf() {
        if (ownerUUID == null || ownerUUID.isEmpty()) return this;
        try {
            if (!(this.m_9236_() instanceof ServerLevel sl)) return this;
            net.minecraft.world.entity.Entity e = sl.m_8791_(java.util.UUID.fromString(ownerUUID));
            return e != null ? e : this;
        } catch (IllegalArgumentException e) { return this; }
    }

    /**
     * Picks the sweep or idle clip from the synced dashed flag and ageTicks; GeckoLib calls this
     * through the controller added in registerControllers.
     */
    private PlayState statePredicate(AnimationState<StringOverheatEntity> event) {
        if (visualDashed() && ageTicks <= DASH_TICKS)
            return event.setAndContinue(RawAnimation.begin().thenPlay("slash_sweep"));
        return event.setAndContinue(RawAnimation.begin().thenLoop("idle"));
    }

    /**
     * Saves the phase state so a reloaded whip resumes where it was; startPos is written only when
     * present, and if it is absent on load the whip is removed on its next update.
     */
    @Override
    public void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("OwnerUUID", ownerUUID);
        tag.m_128405_("AgeTicks", ageTicks);
        tag.m_128405_("ChargeLevel", chargeLevel);
        tag.m_128379_("Dashed", dashed);
        tag.m_128379_("DealtDamage", hasDealtDamage);
        tag.m_128379_("VisualOnly", visualOnly);
        if (startPos != null) {
            tag.m_128347_("StartX", startPos.f_82479_);
            tag.m_128347_("StartY", startPos.f_82480_);
            tag.m_128347_("StartZ", startPos.f_82481_);
        }
    }

    @Override
    public void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        ownerUUID = tag.m_128461_("OwnerUUID");
        // Restores the client-visible owner id; any failure here is ignored so the rest of the tag
        // still loads.
        try { f_19804_.m_135381_(DATA_OWNER, ownerUUID == null ? "" : ownerUUID); } catch (Exception ignored) {}
        ageTicks = tag.m_128451_("AgeTicks");
        chargeLevel = tag.m_128451_("ChargeLevel");
        dashed = tag.m_128471_("Dashed");
        // The synced flag is restored along with the field so clients pick the right animation
        // after a reload.
        this.f_19804_.m_135381_(DATA_DASHED, dashed);
        hasDealtDamage = tag.m_128471_("DealtDamage");
        visualOnly = tag.m_128471_("VisualOnly");
        if (tag.m_128441_("StartX")) startPos = new Vec3(tag.m_128459_("StartX"), tag.m_128459_("StartY"), tag.m_128459_("StartZ"));
    }

    public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
    /**
     * One controller named state, with zero transition ticks, driven by statePredicate.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar data) { data.add(new AnimationController<>(this, "state", 0, this::statePredicate)); }
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
