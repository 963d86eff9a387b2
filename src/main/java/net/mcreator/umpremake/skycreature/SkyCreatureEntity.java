/*
 * Defines a flying mob whose stats, sounds, bite reach and flags come from the SkyCreatureType
 * passed to its constructor, with shared behaviour layered on top. Each server AI tick first scans
 * nearby players for Sovereign Haki and refreshes a stun counter. While stunned, the creature
 * drops its target, cancels any pending bite and drifts, and a hostile kind retreats once the stun
 * ends. Hostile kinds chase with ChaseAndBiteGoal, which starts an animated wind-up that a
 * per-tick countdown turns into performBite. Main-hand interaction tames stunned creatures with
 * meat and lets the owner heal or mount a tamed one, and the owner UUID is the only extra state
 * saved to NBT.
 */
package net.mcreator.umpremake.skycreature;

import java.util.EnumSet;
import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Generic GeckoLib sky creature. Everything that differs per creature lives in its
 * {@link SkyCreatureType} data; the flight, stun and taming logic are shared:
 *
 * <ul>
 *   <li><b>Flight</b> — {@link FlyControl}: inertia-damped flight that steers toward
 *       its goal with a bounded turn rate.</li>
 *   <li><b>Sovereign Haki</b> at amplifier 4 or more within 24 blocks stuns an untamed
 *       creature.</li>
 *   <li><b>Taming</b> — while it is stunned, hand-feed {@link
 *       umpremakeModItems#SEA_MONSTER_MEAT}. Success scales with the feeder's Haki
 *       amplifier (base 34%, +8% per amplifier above 4, capped at 100%).</li>
 *   <li><b>Riding</b> — the owner can mount a tamed creature and fly it.</li>
 * </ul>
 */
public class SkyCreatureEntity extends PathfinderMob implements GeoEntity {

    /**
     * Ticks between startBite and the hit: the countdown starts at 11 and bites on the call where
     * it reads 0, which is the twelfth call after the start.
     */
    private static final int BITE_WINDUP_TICKS = 11;
    /**
     * Minimum Sovereign Haki amplifier that stuns, and also the baseline in tameChance, so
     * amplifier 4 tames at the base rate.
     */
    private static final int FEAR_MIN_AMP = 4;
    private static final double FEAR_RANGE = 24.0;
    /**
     * Stun length applied on every scan that finds a qualifying player, so the stun outlasts the
     * last sighting by about this many ticks.
     */
    private static final int STUN_HOLD_TICKS = 80;
    /**
     * Chance with no Haki or an amplifier of at most 4; with amplifier 6 it is 0.34 + 0.08 * 2 =
     * 0.50.
     */
    private static final float TAME_CHANCE = 0.34F;
    private static final float TAME_CHANCE_PER_AMP = 0.08F;
    /** Ride cruise bonus over the movement speed attribute. */
    private static final double RIDE_SPEED_MUL = 1.25;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Per-creature data read throughout: stats, which goals exist, bite reach, mouth offset,
     * sounds and the animation name prefix.
     */
    private final SkyCreatureType kind;
    /** Countdown bite timer; >=0 while winding up. */
    private int biteDelay = -1;
    /**
     * Ticks left to fly away from the target; it is set to 35 after each bite and to 100 when a
     * hostile stun ends, and is counted down in ChaseAndBiteGoal's tick.
     */
    private int retreat = 0;
    /**
     * Positive means stunned; it is decremented once per AI tick and raised by updateFear.
     */
    private int stunTicks;
    /**
     * Tick count at which the next Haki scan may run; -1 lets the first scan happen immediately.
     */
    private int fearScanTick = -1;
    /**
     * A non-null value marks the creature as tamed, and it is persisted under SkyOwner.
     */
    @Nullable
    private UUID ownerId;

    /**
     * Both controls are installed before the goals are registered, and registration is done last
     * so that every goal sees kind already assigned.
     */
    public SkyCreatureEntity(EntityType<? extends SkyCreatureEntity> type, Level level, SkyCreatureType kind) {
        super(type, level);
        this.kind = kind;
        this.f_21342_ = new FlyControl(this);
        this.f_21365_ = new FrozenLookControl(this);
        this.m_20242_(true);
        this.f_21364_ = kind.xp;
        this.f_19811_ = true;
        registerSkyGoals();
    }

    public SkyCreatureType getKind() {
        return kind;
    }

    /**
     * Builds one attribute set per type, since health, speed and damage all come from the
     * SkyCreatureType.
     */
    public static AttributeSupplier.Builder createAttributes(SkyCreatureType t) {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, t.health)
                .m_22268_(Attributes.f_22279_, t.speed)
                // a tiny positive floor keeps the bite damage valid
                .m_22268_(Attributes.f_22281_, Math.max(0.1, t.damage))
                .m_22268_(Attributes.f_22282_, 1.5)
                .m_22268_(Attributes.f_22277_, 48.0);
    }

    /**
     * Spawn rule: the position must pass two block checks and then a random roll; monster-category
     * types also need a non-peaceful difficulty, and all others depend on the final level check.
     */
    public static boolean canSpawn(EntityType<SkyCreatureEntity> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        if (!level.m_8055_(pos).m_60795_() || !level.m_45527_(pos)) return false;
        // Only one of the three possible roll results lets the spawn go ahead.
        if (random.m_188503_(3) != 0) return false;
        boolean hostile = type.m_20674_() == MobCategory.MONSTER;
        if (hostile) return level.m_46791_() != Difficulty.PEACEFUL;
        return level.m_6018_().m_46461_();
    }

    // ---- flight / damage model ----

    @Override
    protected boolean m_8028_() {
        // Tied to the same hostile flag that decides whether attack goals are registered.
        return kind.hostile;
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    @Override
    public boolean m_142535_(float dist, float mult, DamageSource src) {
        return false;
    }

    /** Eyes sit at half the hitbox height. */
    @Override
    protected float m_6431_(Pose pose, EntityDimensions dims) {
        return dims.f_20378_ * 0.5F;
    }

    public boolean isStunned() {
        return stunTicks > 0;
    }

    /**
     * Tamed state comes only from ownerId, so reading SkyOwner back from NBT restores it.
     */
    public boolean isTamed() {
        return ownerId != null;
    }

    public boolean isOwnedBy(Player p) {
        return ownerId != null && ownerId.equals(p.m_20148_());
    }

    @Nullable
    public Player tamer() {
        // Looks the owner up by UUID among players in the current level, so it returns null for an
        // untamed creature or when the owner is not found there; callers must handle null even for
        // tamed creatures.
        return ownerId == null ? null : m_9236_().m_46003_(ownerId);
    }

    /** A tamed or ridden creature never targets players. */
    @Override
    public void m_6710_(LivingEntity target) {
        // A null target is not a Player, so clearing the target always reaches super.
        if (target instanceof Player && (isTamed() || m_20160_())) return;
        super.m_6710_(target);
    }

    @Override
    protected void m_8099_() {
        // goals are registered in the constructor, once kind is set
    }

    /**
     * Passive kinds get only the follow and roam goals. Hostile kinds also get the chase goal at
     * priority 1, ahead of both, plus targeting of attackers and of the nearest player.
     */
    private void registerSkyGoals() {
        if (kind.hostile) {
            this.f_21345_.m_25352_(1, new ChaseAndBiteGoal(this));
            this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
            this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        }
        this.f_21345_.m_25352_(2, new FollowTamerGoal(this));
        this.f_21345_.m_25352_(2, new RoamGoal(this));
    }

    // ---- bite ----

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Runs only on the server and pauses while stunned; the post-decrement tests the old
        // value, so performBite fires on the tick biteDelay reads 0 and leaves it at -1.
        if (!m_9236_().f_46443_ && biteDelay >= 0 && !isStunned() && biteDelay-- == 0) {
            performBite();
        }
    }

    // ---- tick: stun staging + Haki fear scan ----

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // The fear scan runs before the stun block, so a stun it sets takes effect in the same
        // tick.
        updateFear();
        if (stunTicks > 0) {
            stunTicks--;
            // Each stunned tick clears the target, cancels any wind-up and stops navigation, so
            // nothing started before or during the stun carries through it.
            m_6710_(null);
            biteDelay = -1;
            m_21573_().m_26573_();
            // Velocity is damped to 60% each tick with a slight upward nudge, so a speed of 1.0
            // falls to about 0.6 and then 0.36, leaving the creature nearly hovering.
            m_20256_(m_20184_().m_82490_(0.6).m_82520_(0.0, 0.004, 0.0));
            // particles at the mouth while stunned
            if (f_19797_ % 5 == 0 && m_9236_() instanceof ServerLevel sl) {
                Vec3 head = mouthPos();
                sl.m_8767_(ParticleTypes.f_175830_, head.f_82479_, head.f_82480_, head.f_82481_,
                        4, kind.width * 0.3, 0.3, kind.width * 0.3, 0.02);
                sl.m_8767_(ParticleTypes.f_123810_, head.f_82479_, head.f_82480_, head.f_82481_,
                        2, kind.width * 0.25, 0.25, kind.width * 0.25, 0.01);
            }
            // A hostile creature gets 100 retreat ticks only on the tick that brings the counter
            // to 0, so it backs off after recovering instead of biting at once.
            if (stunTicks == 0 && kind.hostile) {
                retreat = 100;
            }
        }
    }

    private void updateFear() {
        if (f_19797_ < fearScanTick) return; // ~every 10 ticks
        // fearScanTick is advanced before the tamed check, so a tamed creature is throttled too
        // and just skips the search.
        fearScanTick = f_19797_ + 10;
        if (isTamed()) return;
        boolean feared = false;
        // Only players passing q.m_6084_() and failing q.m_5833_() are checked; the first one
        // carrying Sovereign Haki at amplifier 4 or more ends the search.
        for (Player p : m_9236_().m_6443_(Player.class, m_20191_().m_82400_(FEAR_RANGE),
                q -> q.m_6084_() && !q.m_5833_())) {
            MobEffectInstance eff = p.m_21124_(MinepieceModMobEffects.SOVEREIGN_HAKI.get());
            if (eff != null && eff.m_19564_() >= FEAR_MIN_AMP) {
                feared = true;
                break;
            }
        }
        if (feared) {
            // The sound and the target clearing happen only when a stun begins; a stun already
            // running is just extended.
            if (stunTicks <= 0) {
                m_5496_(SoundEvents.f_12231_, 3.0F, 0.5F);
                m_6710_(null);
                biteDelay = -1;
            }
            // Math.max never shortens a longer remaining stun, and because a scan comes every 10
            // ticks, the counter keeps returning to 80 while a Haki user stays in range.
            stunTicks = Math.max(stunTicks, STUN_HOLD_TICKS);
        }
    }

    /**
     * Builds the line 'creature name: message' from two translation keys, the first one derived
     * from kind.id.
     */
    private void say(Player p, String key) {
        p.m_5661_(Component.m_237115_("entity.umpremake." + kind.id)
                .m_130946_(": ").m_7220_(Component.m_237115_(key)), true);
    }

    // ---- taming + mounting ----

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only main-hand calls on the server go past this point. On the client the main hand
        // returns a result based on the client flag, and the off hand always passes.
        if (hand != InteractionHand.MAIN_HAND || m_9236_().f_46443_) {
            return hand == InteractionHand.MAIN_HAND ? InteractionResult.m_19078_(m_9236_().f_46443_) : InteractionResult.PASS;
        }
        ItemStack held = player.m_21120_(hand);
        // For a tamed creature, other players are refused, the owner heals it with meat while it
        // is below max health and otherwise mounts it; every outcome consumes the interaction.
        if (isTamed()) {
            if (!isOwnedBy(player)) {
                say(player, "umpremake.sky.not_yours_mount");
                return InteractionResult.CONSUME;
            }
            // feeding meat to a hurt tamed creature heals it
            if (held.m_150930_(umpremakeModItems.SEA_MONSTER_MEAT.get()) && m_21223_() < m_21233_()) {
                // The stack shrinks by one only when the player's f_35937_ ability flag is false.
                if (!player.m_150110_().f_35937_) held.m_41774_(1);
                // Each piece heals a fixed 8, so a creature missing 3 health still uses a whole
                // piece.
                this.m_5634_(8.0F);
                m_5496_(SoundEvents.f_11912_, 1.2F, 0.8F);
                if (m_9236_() instanceof ServerLevel sl) {
                    sl.m_8767_(ParticleTypes.f_123750_, m_20185_(), m_20186_() + m_20206_() * 0.8, m_20189_(),
                            5, 0.5, 0.3, 0.5, 0.0);
                }
                say(player, "umpremake.sky.thanks");
                return InteractionResult.CONSUME;
            }
            // Mounting is skipped when m_20160_() or player.m_6144_() holds; otherwise navigation
            // stops and velocity is zeroed so the creature does not drift as the rider boards.
            if (!m_20160_() && !player.m_6144_()) {
                m_21573_().m_26573_();
                m_20256_(Vec3.f_82478_);
                player.m_20329_(this);
                say(player, "umpremake.sky.ride_hint");
            }
            return InteractionResult.CONSUME;
        }
        // For an untamed creature, meat is refused unless it is stunned; otherwise one piece is
        // used up whether or not the roll succeeds.
        if (held.m_150930_(umpremakeModItems.SEA_MONSTER_MEAT.get())) {
            if (!isStunned()) {
                say(player, "umpremake.sky.need_stun");
                return InteractionResult.CONSUME;
            }
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
            m_5496_(SoundEvents.f_11912_, 1.2F, 0.7F);
            // A random float is compared with tameChance; with no Haki the chance is 0.34, so
            // about one feed in three succeeds.
            if (f_19796_.m_188501_() < tameChance(player)) {
                ownerId = player.m_20148_();
                this.m_21530_(); // never despawn once tamed
                this.m_6710_(null);
                // Clearing the stun and retreat together with the target keeps the new pet from
                // fleeing or biting right after taming.
                stunTicks = 0;
                retreat = 0;
                m_5496_(SoundEvents.f_12225_, 2.0F, 0.8F);
                if (m_9236_() instanceof ServerLevel sl) {
                    sl.m_8767_(ParticleTypes.f_123750_, m_20185_(), m_20186_() + m_20206_() * 0.8, m_20189_(),
                            12, 0.7, 0.4, 0.7, 0.05);
                    sl.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + m_20206_() * 0.5, m_20189_(),
                            20, 1.2, 0.6, 1.2, 0.08);
                }
                say(player, "umpremake.sky.tamed");
            } else {
                if (m_9236_() instanceof ServerLevel sl) {
                    sl.m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + m_20206_() * 0.6, m_20189_(),
                            6, 0.4, 0.3, 0.4, 0.02);
                }
                say(player, "umpremake.sky.tame_fail");
            }
            return InteractionResult.CONSUME;
        }
        // The hint to bring meat appears only while stunned and holding something else; both paths
        // pass.
        if (isStunned()) {
            say(player, "umpremake.sky.need_meat");
            return InteractionResult.PASS;
        }
        return InteractionResult.PASS;
    }

    /**
     * Each amplifier level above 4 adds 0.08, and the total is capped at 1.0: amplifier 10 gives
     * 0.34 + 0.48 = 0.82, amplifier 13 gives 1.06, which is clamped to 1.0, and amplifiers below 4
     * add nothing.
     */
    private static float tameChance(Player player) {
        MobEffectInstance haki = player.m_21124_(MinepieceModMobEffects.SOVEREIGN_HAKI.get());
        if (haki == null) return TAME_CHANCE;
        return Math.min(1.0F, TAME_CHANCE + TAME_CHANCE_PER_AMP * Math.max(0, haki.m_19564_() - FEAR_MIN_AMP));
    }

    @Nullable
    public Player getControllingPassenger() {
        // Only a Player returned by m_146895_() controls the creature; any other passenger gives
        // null, and m_7023_ then takes the riderless branch.
        return m_146895_() instanceof Player p ? p : null;
    }

    @Override
    public boolean shouldRiderSit() {
        return false;
    }

    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction callback) {
        if (m_20363_(passenger)) {
            // The passenger is placed at 90% of the hitbox height directly above the creature's
            // position, with no horizontal offset.
            callback.m_20372_(passenger, m_20185_(), m_20186_() + m_20206_() * 0.9, m_20189_());
        }
    }

    /** Flying mount controls: follows the rider's yaw and pitch, forward throttles the cruise, sprint boosts it, backward brakes. */
    @Override
    public void m_7023_(Vec3 input) {
        Player rider = getControllingPassenger();
        if (!m_6109_()) return;
        if (rider != null) {
            this.m_146922_(rider.m_146908_());
            this.f_20883_ = m_146908_();
            this.f_20885_ = m_146908_();
            // Pitch moves halfway toward the rider's pitch, clamped to ±70 degrees, each tick;
            // from 0 toward 60 it gives 30, then 45.
            this.m_146926_(Mth.m_14179_(0.5F, m_146909_(), Mth.m_14036_(rider.m_146909_(), -70.0F, 70.0F)));
            Vec3 look = Vec3.m_82498_(m_146909_(), m_146908_());
            // Cruise is the speed attribute times 0.45 times 1.25, so speed 0.4 gives 0.225, or
            // 0.3375 while rider.m_20142_() holds.
            double cruise = m_21133_(Attributes.f_22279_) * 0.45 * RIDE_SPEED_MUL;
            // Forward input is clamped to [-1, 1], and only positive values add thrust.
            double thrust = Mth.m_14008_(rider.f_20902_, -1.0, 1.0);
            if (rider.m_20142_()) {
                cruise *= 1.5;
            }
            Vec3 want = look.m_82490_(cruise * Math.max(thrust, 0.0));
            // Negative input targets 75% of the current velocity, so the blend below gives 0.7v +
            // 0.3 * 0.75v = 0.925v, a braking of 7.5% per tick.
            if (thrust < 0.0) {
                want = m_20184_().m_82490_(0.75);
            }
            // The new velocity is 70% of the old plus 30% of the wanted one, so steady input
            // converges on the wanted speed; from rest at 0.225 it gives 0.0675, then about 0.115.
            m_20256_(m_20184_().m_82490_(0.7).m_82549_(want.m_82490_(0.3)));
            m_6478_(MoverType.SELF, m_20184_());
        } else {
            // With no controlling rider it moves with its current velocity and then loses 9% of
            // it.
            m_6478_(MoverType.SELF, m_20184_());
            m_20256_(m_20184_().m_82490_(0.91));
        }
    }

    /** Current world-space mouth point — stun particles + bite emanate from here. */
    public Vec3 mouthPos() {
        // The mouth point is the eye position plus the m_20154_() direction scaled by
        // kind.mouthOffset.
        return m_146892_().m_82549_(m_20154_().m_82490_(kind.mouthOffset));
    }

    private void startBite() {
        // The trigger names must match the "attack" controller and its "bite" animation in
        // registerControllers; the hit itself waits for the countdown.
        biteDelay = BITE_WINDUP_TICKS;
        this.triggerAnim("attack", "bite");
        m_5496_(SoundEvents.f_12228_, 3.0F, 0.6F);
    }

    /** Hits everything in a box around the jaws; lightning kinds may call down a bolt. */
    private void performBite() {
        Vec3 mouth = mouthPos();
        Vec3 dir = m_20154_();
        // The hit box is a cube around the mouth grown by 1.5 or by 70% of biteRange, whichever is
        // larger; a biteRange of 4 gives 2.8.
        AABB box = new AABB(mouth, mouth).m_82400_(Math.max(1.5, kind.biteRange * 0.7));
        // Excludes the creature itself, all sky creatures and the owner, and spares every player
        // while m_20160_() holds.
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, box, t ->
                t != this && t.m_6084_() && !(t instanceof SkyCreatureEntity)
                && (!m_20160_() || !(t instanceof Player))
                && !(t instanceof Player p && isOwnedBy(p)))) {
            // Knockback and lightning apply only when m_7327_(e) returns true.
            if (m_7327_(e)) {
                // The push follows the horizontal direction of the creature at 0.9, with a fixed
                // upward part of 0.4.
                e.m_5997_(dir.f_82479_ * 0.9, 0.4, dir.f_82481_ * 0.9);
                // Lightning kinds get a 40% roll for each struck target; on success a bolt spawns
                // at the target and 6 extra damage is dealt, even when the bolt could not be
                // created.
                if (kind.lightning && m_9236_() instanceof ServerLevel sl && f_19796_.m_188501_() < 0.4F) {
                    LightningBolt bolt = EntityType.f_20465_.m_20615_(sl);
                    if (bolt != null) {
                        bolt.m_20219_(e.m_20182_());
                        bolt.m_20874_(true);
                        sl.m_7967_(bolt);
                    }
                    e.m_6469_(m_269291_().m_269548_(), 6.0F);
                }
            }
        }
        // Every bite, hit or miss, sets 35 retreat ticks.
        retreat = 35;
        m_5496_(SoundEvents.f_12228_, 3.0F, 0.5F);
    }

    // ---- sounds (keyed per kind) ----

    @Override
    protected SoundEvent m_7515_() {
        // Each kind supplies its own sounds here and in the two methods below.
        return kind.ambient;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource src) {
        return kind.hurt;
    }

    @Override
    protected SoundEvent m_5592_() {
        return kind.death;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only a tamed creature writes SkyOwner; an untamed save has no key.
        if (ownerId != null) tag.m_128362_("SkyOwner", ownerId);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // ownerId changes only when the key is present, so a load without it leaves the current
        // owner as it is.
        if (tag.m_128403_("SkyOwner")) {
            ownerId = tag.m_128342_("SkyOwner");
            this.m_21530_(); // never despawn once tamed
        }
    }

    // ---- animation ----

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Animation names are 'animation.<kind.id>.fly', '.glide' and '.bite', so each kind's
        // animation data must use that prefix.
        String p = "animation." + kind.id + ".";
        RawAnimation fly = RawAnimation.begin().thenLoop(p + "fly");
        RawAnimation glide = RawAnimation.begin().thenLoop(p + "glide");
        RawAnimation bite = RawAnimation.begin().thenPlay(p + "bite");
        // Loops fly when the velocity's m_82556_() exceeds 0.01 and glide otherwise, blending over
        // 8 ticks; playback speed is three times m_82553_() clamped to 0.8–1.6, so 0.4 plays at
        // 1.2.
        controllers.add(new AnimationController<>(this, "move", 8, state ->
                state.setAndContinue(state.getAnimatable().m_20184_().m_82556_() > 0.01 ? fly : glide))
                .setAnimationSpeedHandler(e -> Mth.m_14008_(e.m_20184_().m_82553_() * 3.0, 0.8, 1.6)));
        // This controller stays stopped and plays bite only when startBite triggers it.
        controllers.add(new AnimationController<>(this, "attack", 2, state -> PlayState.STOP)
                .triggerableAnim("bite", bite));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Nullable
    public LivingEntity m_6688_() {
        return getControllingPassenger();
    }

    // =====================================================================
    // Goals / controls
    // =====================================================================

    /** Smooth inertial flight toward the wanted position with a bounded turn rate. */
    static class FlyControl extends MoveControl {
        private final SkyCreatureEntity m;

        FlyControl(SkyCreatureEntity m) {
            super(m);
            this.m = m;
        }

        @Override
        public void m_8126_() {
            // A request is used up after one call by switching to WAIT, so any goal has to set a
            // wanted position every tick to keep thrust going.
            if (f_24981_ != MoveControl.Operation.MOVE_TO) return;
            f_24981_ = MoveControl.Operation.WAIT;
            double dx = f_24975_ - m.m_20185_();
            double dy = f_24976_ - m.m_20186_();
            double dz = f_24977_ - m.m_20189_();
            double horiz = Math.sqrt(dx * dx + dz * dz);
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Within 1 block of the target nothing steers or thrusts, and the creature keeps its
            // current velocity.
            if (dist < 1.0) return;

            float yawT = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            float pitchT = (float) -(Mth.m_14136_(dy, horiz) * (180.0 / Math.PI));
            // Yaw turns by at most kind.turnRate degrees per tick and pitch by at most 4, with the
            // target pitch clamped to ±50 degrees.
            m.m_146922_(m_24991_(m.m_146908_(), yawT, m.kind.turnRate));
            m.f_20883_ = m.m_146908_();
            m.f_20885_ = m.m_146908_();
            m.m_146926_(m_24991_(m.m_146909_(), Mth.m_14036_(pitchT, -50.0F, 50.0F), 4.0F));

            // thrust scales with how well the heading already faces the target → smooth curves
            Vec3 look = Vec3.m_82498_(m.m_146909_(), m.m_146908_());
            // align is the cosine between heading and target direction, from -1 to 1. Adding 0.3
            // and clamping to [0.25, 1] gives quarter thrust when facing away and full thrust
            // within about 45 degrees; speed modifier 1.6 and attribute 0.4 give 1.6 * 0.4 * 0.03
            // = 0.0192 per tick.
            double align = look.m_82526_(new Vec3(dx, dy, dz).m_82490_(1.0 / dist));
            double accel = f_24978_ * m.m_21133_(Attributes.f_22279_) * 0.03
                    * Mth.m_14008_(align + 0.3, 0.25, 1.0);
            m.m_20256_(m.m_20184_().m_82549_(look.m_82490_(accel)));
        }
    }

    /** Disables vanilla look control; FlyControl handles the heading. */
    static class FrozenLookControl extends LookControl {
        FrozenLookControl(Mob mob) {
            super(mob);
        }

        @Override
        public void m_8128_() {
            // intentionally empty
        }
    }

    /**
     * Chases the target and bites once in range, slowing down during the bite wind-up
     * (biteDelay >= 0); flies off while {@code retreat > 0}.
     */
    static class ChaseAndBiteGoal extends Goal {
        private final SkyCreatureEntity mob;
        /**
         * Ticks until another bite may start; it is set to 40 at each start and counts down only
         * while this goal ticks.
         */
        private int cooldown;

        ChaseAndBiteGoal(SkyCreatureEntity mob) {
            this.mob = mob;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity t = mob.m_5448_();
            // A stun blocks starting; continuing also needs retreat to be used up.
            return t != null && t.m_6084_() && !mob.isStunned();
        }

        @Override
        public boolean m_8045_() {
            return m_8036_() && mob.retreat <= 0;
        }

        @Override
        public void m_8037_() {
            LivingEntity t = mob.m_5448_();
            if (t == null) return;
            if (cooldown > 0) cooldown--;
            if (mob.retreat > 0) {
                mob.retreat--;
                // The flee direction is the horizontal unit vector from the target to the
                // creature, aimed 20 blocks further out and 16 above the target at speed 1.2.
                Vec3 away = mob.m_20182_().m_82546_(t.m_20182_()).m_82542_(1.0, 0.0, 1.0).m_82541_();
                mob.m_21566_().m_6849_(mob.m_20185_() + away.f_82479_ * 20.0,
                        t.m_20186_() + 16.0, mob.m_20189_() + away.f_82481_ * 20.0, 1.2);
                return;
            }
            // Aims at the centre of the target's box; during the wind-up the speed drops to 0.3,
            // so the creature hangs near the target while the bite plays.
            Vec3 c = t.m_20191_().m_82399_();
            mob.m_21566_().m_6849_(c.f_82479_, c.f_82480_, c.f_82481_,
                    mob.biteDelay >= 0 ? 0.3 : 1.6);
            // A bite starts only with the cooldown at 0, no wind-up pending and the target centre
            // within kind.biteRange of the mouth.
            if (cooldown <= 0 && mob.biteDelay < 0
                    && mob.mouthPos().m_82554_(c) <= mob.kind.biteRange) {
                mob.startBite();
                cooldown = 40;
            }
        }
    }

    /** Tamed idling: follow the owner beyond ~3.5 blocks, hovering above them; teleport beyond 64 blocks. */
    static class FollowTamerGoal extends Goal {
        private final SkyCreatureEntity mob;

        FollowTamerGoal(SkyCreatureEntity mob) {
            this.mob = mob;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // Follows only when tamed, unridden and unstunned, with the owner alive, not m_5833_()
            // and more than 12 away, a squared distance of about 3.5 blocks.
            if (!mob.isTamed() || mob.m_20160_() || mob.isStunned()) return false;
            Player o = mob.tamer();
            return o != null && o.m_6084_() && !o.m_5833_() && mob.m_20280_(o) > 12.0;
        }

        @Override
        public boolean m_8045_() {
            return m_8036_();
        }

        @Override
        public void m_8037_() {
            Player o = mob.tamer();
            if (o == null) return;
            // 4096 is 64 squared; beyond it the creature jumps to a random spot within 2 blocks of
            // the owner horizontally and 8 above, keeping its rotation.
            if (mob.m_20280_(o) > 4096.0) {
                mob.m_7678_(o.m_20185_() + mob.f_19796_.m_188503_(5) - 2.0, o.m_20186_() + 8.0,
                        o.m_20189_() + mob.f_19796_.m_188503_(5) - 2.0, mob.m_146908_(), mob.m_146909_());
                return;
            }
            // It steers every tick toward a point 6 blocks above the owner, because FlyControl
            // thrusts only on ticks where a wanted position was set.
            mob.m_21566_().m_6849_(o.m_20185_(), o.m_20186_() + 6.0, o.m_20189_(), 1.1);
        }
    }

    /** Idling: drift to a random point in the sky. */
    static class RoamGoal extends Goal {
        private final SkyCreatureEntity mob;
        /**
         * The current destination, and the ticks spent on it below; the goal gives up after 400.
         */
        private Vec3 dest;
        private int ticks;

        RoamGoal(SkyCreatureEntity mob) {
            this.mob = mob;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            if (mob.isStunned() || mob.m_20160_()) return false;
            // A tamed creature roams only when its tamer is not found or is at least 8 blocks away
            // (64 squared); it also needs no target and a 1-in-15 roll before a point is picked.
            if (mob.isTamed()) {
                // with a tamer: only roam when not already near them
                if (mob.tamer() != null && mob.m_20280_(mob.tamer()) < 64.0) return false;
            }
            if (mob.m_5448_() != null) return false;
            return mob.m_217043_().m_188503_(15) == 0 && pick();
        }

        private boolean pick() {
            RandomSource r = mob.m_217043_();
            Level level = mob.m_9236_();
            // Up to 12 tries: a random direction 20 to 55 blocks out, at 12 to 36 blocks above the
            // motion-blocking height there, kept at least 8 below m_151558_().
            for (int i = 0; i < 12; i++) {
                double ang = r.m_188500_() * Math.PI * 2.0;
                double dist = 20.0 + r.m_188500_() * 35.0;
                double x = mob.m_20185_() + Math.cos(ang) * dist;
                double z = mob.m_20189_() + Math.sin(ang) * dist;
                int ground = level.m_6924_(
                        Heightmap.Types.MOTION_BLOCKING, (int) x, (int) z);
                double y = Math.min(ground + 12 + r.m_188500_() * 24.0,
                        level.m_151558_() - 8);
                Vec3 d = new Vec3(x, y, z);
                // only accept points with a clear line of flight from the eyes
                HitResult hit = level.m_45547_(new ClipContext(mob.m_146892_(), d,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, mob));
                // A miss means no collider block lies between the eyes and the point; if all 12
                // tries fail, the goal stays unstarted until a later roll.
                if (hit.m_6662_() == HitResult.Type.MISS) {
                    dest = d;
                    ticks = 0;
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean m_8045_() {
            // re-check the stun/ride/aggro conditions every tick while running
            return !mob.isStunned() && !mob.m_20160_() && mob.m_5448_() == null
                    && dest != null && ticks < 400 && mob.m_20182_().m_82557_(dest) > 16.0;
        }

        @Override
        public void m_8037_() {
            ticks++;
            // The destination is sent again every tick, because FlyControl drops a request after
            // one use.
            mob.m_21566_().m_6849_(dest.f_82479_, dest.f_82480_, dest.f_82481_, 1.0);
        }
    }
}
