/*
 * Runs a ground-hugging wave that a LivingEntity launches forward: spawn sizes it from the owner's
 * bounty, two owner effects and the empowered flag, then each server tick moves it, turns terrain
 * along its path into wax blocks that WaxRevertHandler later restores, and stuns and damages
 * living things in range. Each tick's move goes through snapToGround for height and through
 * isBlocked and getClosestClearDirection for steering, and then transformTerrain, the particles,
 * applyCrowdControl and detectSynergy run at the new position. The wave object keeps its own sets
 * of converted positions and of hit targets, so a block is waxed once and a target gets one full
 * stun and at most two stacked debuffs from it. After travelTicks ticks it plays a final burst and
 * discards itself. The empowered state lives both in a server field and in synced entity data that
 * drives the GeckoLib animation.
 */
package net.mcreator.umpremake.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.mcreator.umpremake.handler.WaxCoatHandler;
import net.mcreator.umpremake.init.umpremakeModBlocks;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.procedures.WaxRevertHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class WaxWaveEntity extends PathfinderMob implements GeoEntity {

    /**
     * Overridden with an empty body, so the parent's logic for this hook never runs for the wave.
     */
    @Override
    protected void m_8099_() {}

    /**
     * Synced boolean that carries the empowered flag to the client; m_8097_ registers it as false,
     * spawn and load set it, and the wave animation controller reads it.
     */
    private static final EntityDataAccessor<Boolean> EMPOWERED =
            SynchedEntityData.m_135353_(WaxWaveEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Registers EMPOWERED with default false after the parent's entries; a synced value has to be
     * defined here before it can be set or read.
     */
    @Override protected void m_8097_() { super.m_8097_(); this.f_19804_.m_135372_(EMPOWERED, false); }
    /**
     * Fixed answers regardless of state: this returns false, as does m_6072_, while m_20147_ and
     * m_5825_ return true.
     */
    @Override public boolean m_6094_() { return false; }
    /**
     * Empty override, so the parent's behaviour for this hook is skipped.
     */
    @Override protected void m_6138_() {}
    /**
     * Rejects every damage source and amount without calling the parent, so damage passed in has
     * no effect on the wave.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    @Override public boolean m_20147_() { return true; }
    @Override public boolean m_5825_() { return true; }
    @Override public boolean m_6072_() { return false; }
    /**
     * Builds the spawn packet through Forge's NetworkHooks rather than the vanilla packet.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    /**
     * Lifetime in ticks before the final burst; spawn adds bounty and empowered bonuses on top,
     * e.g. 40 + 15 = 55 for an empowered wave at scale 1.0.
     */
    private static final int BASE_TRAVEL_TICKS = 40;
    private static final int MAX_TRAVEL_TICKS = 60;
    /**
     * Blocks moved per tick at scale 1.0; spawn multiplies it and caps the product at MAX_SPEED.
     */
    private static final double BASE_SPEED = 1.3;
    private static final double MAX_SPEED = 2.0;
    /**
     * Full lateral width of the waxed strip at scale 1.0; spawn scales it and caps it at
     * MAX_WIDTH.
     */
    private static final double BASE_WIDTH = 3.0;
    private static final double MAX_WIDTH = 5.5;
    /**
     * Added to a ground block's y so the wave sits just above that block's top face; a block at y
     * 63 puts the wave at 64.02.
     */
    private static final double HEIGHT_OFFSET = 1.02;
    private static final double GROUND_SNAP_RADIUS = 1.5;
    private static final double HITBOX_RADIUS = 3.2;
    private static final double STUN_RADIUS = 3.5;
    /**
     * Delays in ticks handed to WaxRevertHandler.schedule: terrain wax reverts after 200, shackle
     * slabs after 140, and the extra foot block after half of that, 70.
     */
    private static final int REVERT_DELAY = 200;
    private static final int SLAB_REVERT_DELAY = 140;
    /**
     * Base effect length in ticks; each stun stack adds 10, so stack 1 lasts 110 and stack 3 lasts
     * 130.
     */
    private static final int STUN_DURATION = 100;
    /**
     * Cap on targets handled per tick; above it a random 12 are chosen.
     */
    private static final int MAX_TARGETS = 12;

    // ===== Animation =====
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Both animations loop; IDLE plays on the idle controller, and on the wave controller when the
     * wave is not empowered.
     */
    private final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private final RawAnimation WAVE = RawAnimation.begin().thenLoop("wave");

    /**
     * GeckoLib calls this to set up two controllers with zero transition ticks; they run side by
     * side, so an empowered wave plays idle and wave at the same time.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Always loops the idle animation
        controllers.add(new AnimationController<>(this, "idle", 0,
                event -> event.setAndContinue(IDLE)));

        // Loops the wave animation only for empowered waves
        controllers.add(new AnimationController<>(this, "wave", 0,
                event -> {
                   // Reads the synced value rather than isEmpowered, because a wave built from the
                   // spawn packet keeps the field at its default false.
                   if (this.f_19804_.m_135370_(EMPOWERED)) {
                       return event.setAndContinue(WAVE);
                   }
                   return event.setAndContinue(IDLE);
                }));
    }
    /**
     * Returns the single cache created at construction, which GeckoLib uses to hold this entity's
     * animation state.
     */
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }

    // ===== State =====
    private String ownerUUID = "";
    /**
     * These start at the zero vector and are filled by spawn; a zero direction makes the tick
     * discard the wave at once, so a wave needs spawn or a loaded heading to move.
     */
    private Vec3 startPos = Vec3.f_82478_;
    private Vec3 direction = Vec3.f_82478_;
    private Vec3 previousPos = Vec3.f_82478_;
    /**
     * ageTicks counts server ticks lived and drives progress, the sine ripples and every
     * every-N-tick effect; travelTicks is the end point compared against it.
     */
    private int ageTicks = 0;
    private int travelTicks = BASE_TRAVEL_TICKS;
    /**
     * currentSpeed and currentWidth hold spawn's capped values; only the width changes afterwards,
     * growing 0.04 per tick once progress passes 0.3 until hasReachedMaxWidth is set.
     */
    private double currentSpeed = BASE_SPEED;
    private double currentWidth = BASE_WIDTH;
    private boolean hasReachedMaxWidth = false;
    /**
     * Set by spawn from the owner's health fraction: full health gives 1 + (int)(1.0 * 2) = 3,
     * half gives 2, anything below half gives 1.
     */
    private int waxLayer = 1;
    /**
     * Server copy of the empowered flag, mirrored into EMPOWERED; cascadeCount starts at 1 for
     * empowered waves and 0 otherwise.
     */
    private boolean isEmpowered = false;
    private int cascadeCount = 0;
    /**
     * Positions sampled every second tick, oldest first, trimmed to the last 20; the oldest one
     * gets a trail particle.
     */
    private List<Vec3> trailPoints = new ArrayList<>();

    /**
     * stunnedEntities marks who already had the full stun, entityStunCount holds each target's
     * stack count up to 3, and transformedBlocks holds immutable positions this wave already waxed
     * so none is converted or scheduled twice.
     */
    private final Set<UUID> stunnedEntities = new HashSet<>();
    private final Set<BlockPos> transformedBlocks = new HashSet<>();
    private final Map<UUID, Integer> entityStunCount = new HashMap<>();

    /**
     * Calls three parent setters with true and one with false and sets f_19794_ to true; the
     * travel state stays at its defaults until spawn or loading fills it.
     */
    public WaxWaveEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.m_20331_(true);
        this.f_19794_ = true;
        this.m_21557_(true);
        this.m_6842_(false);
        this.trailPoints = new ArrayList<>();
    }

    /**
     * Packet constructor; it delegates with the registered WAX_WAVE type and leaves all wave state
     * at its defaults.
     */
    public WaxWaveEntity(PlayMessages.SpawnEntity packet, Level level) {
        this(umpremakeModEntities.WAX_WAVE.get(), level);
    }

    /**
     * Starts from the PathfinderMob defaults and overrides five attributes with 999.0, 0.0, 2.0,
     * 0.0 and 1.0.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 999.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22281_, 2.0)
                .m_22268_(Attributes.f_22277_, 0.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    // ========== SPAWN ==========

    public static void spawn(ServerLevel level, LivingEntity owner) {
        // Launches a normal, non-empowered wave.
        spawn(level, owner, false);
    }

    /**
     * Creates and configures a wave; the fields set here stay at their defaults for a wave created
     * any other way.
     */
    public static void spawn(ServerLevel level, LivingEntity owner, boolean empowered) {
        // Does nothing for a null owner or when the owner's block position fails the level's
        // m_46749_ check.
        if (owner == null || !level.m_46749_(owner.m_20183_())) return;

        Vec3 start = owner.m_20182_().m_82520_(0, 0.2, 0);
        Vec3 look = owner.m_20154_();
        // Flattens the look vector to the horizontal plane; looking straight up or down flattens
        // to almost zero, normalizing then yields the zero vector, and the x and z steps of the
        // owner's facing direction are used instead.
        Vec3 horizontalDir = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
        if (horizontalDir.m_82556_() < 0.001) {
            Direction facing = owner.m_6350_();
            horizontalDir = new Vec3(facing.m_122429_(), 0, facing.m_122431_()).m_82541_();
        }

        // Probes from 0.6 below the start down up to five blocks: an owner at y 64.0 starts at
        // 64.2 and probes block 63, and if that counts as ground the start y becomes 63 + 1.02 =
        // 64.02. With no ground found, the 0.2 lift is kept.
        BlockPos groundCheck = BlockPos.m_274561_(start.f_82479_, start.f_82480_ - 0.6, start.f_82481_);
        BlockPos groundPos = findGround(level, groundCheck);
        if (groundPos != null) {
            start = new Vec3(start.f_82479_, groundPos.m_123342_() + HEIGHT_OFFSET, start.f_82481_);
        }

        // Worked case at bounty scale 1.5: travelMod is (int)(0.5 * 18) = 9, speed 1.3 * 1.5 =
        // 1.95 and width 3.0 * 1.5 = 4.5; adding empowered gives 2.535 capped to 2.0, 6.3 capped
        // to 5.5, and 40 + 24 = 64 travel ticks.
        double bountyScale = getBountyScale(owner);
        double speedMod = 1.0 * bountyScale;
        double widthMod = 1.0 * bountyScale;
        int travelMod = (int)((bountyScale - 1.0) * 18);
        // Each owner effect raises a multiplier by its m_19564_ value plus one: 8% per step for
        // speed, so a value of 1 gives 1.16, and 5% per step for width.
        if (owner.m_21023_(MobEffects.f_19596_))
            speedMod *= 1.0 + (owner.m_21124_(MobEffects.f_19596_).m_19564_() + 1) * 0.08;
        if (owner.m_21023_(MobEffects.f_19600_))
            widthMod *= 1.0 + (owner.m_21124_(MobEffects.f_19600_).m_19564_() + 1) * 0.05;

        if (empowered) {
            speedMod *= 1.3;
            widthMod *= 1.4;
            travelMod += 15;
        }

        WaxWaveEntity wave = new WaxWaveEntity(umpremakeModEntities.WAX_WAVE.get(), level);
        // Places the wave at the start with the owner's m_146908_ angle and zero for the second
        // angle; the tick keeps that angle on every move.
        wave.m_7678_(start.f_82479_, start.f_82480_, start.f_82481_, owner.m_146908_(), 0);
        wave.ownerUUID = owner.m_20148_().toString();
        wave.startPos = start;
        wave.previousPos = start;
        wave.direction = horizontalDir;
        wave.travelTicks = BASE_TRAVEL_TICKS + travelMod;
        wave.currentSpeed = Math.min(BASE_SPEED * speedMod, MAX_SPEED);
        wave.currentWidth = Math.min(BASE_WIDTH * widthMod, MAX_WIDTH);
        wave.isEmpowered = empowered;
        // Sets both the server field and the synced value so the client animation matches.
        wave.f_19804_.m_135381_(EMPOWERED, empowered);
        wave.cascadeCount = empowered ? 1 : 0;
        wave.waxLayer = 1 + (int)((owner.m_21223_() / owner.m_21233_()) * 2);

        // Adds the wave to the level before the launch effects, which play at the start point with
        // a pitch between 0.8 and 1.0.
        level.m_7967_(wave);

        spawnBurstParticles(level, start, horizontalDir, 20);
        level.m_5594_(null, BlockPos.m_274446_(start), SoundEvents.f_11967_,
                SoundSource.PLAYERS, 1.5f, 0.8f + level.f_46441_.m_188501_() * 0.2f);
    }

    /**
     * Checks the start block and the four below it, returning the first that is not air, passes
     * m_60804_ and is not f_50752_, or null if none of the five does.
     */
    private static BlockPos findGround(ServerLevel level, BlockPos start) {
        for (int dy = 0; dy < 5; dy++) {
            BlockPos check = start.m_6625_(dy);
            BlockState state = level.m_8055_(check);
            if (!state.m_60795_() && state.m_60804_(level, check)
                    && !state.m_60734_().equals(Blocks.f_50752_)) {
                return check;
            }
        }
        return null;
    }

    /**
     * Emits count particles within ±0.75 horizontally and 0 to 0.8 up, each pushed along dir at
     * 0.1 to 0.25 plus 0.05 to 0.1 upward; half the time eight more of a second type follow,
     * without motion.
     */
    private static void spawnBurstParticles(ServerLevel level, Vec3 pos, Vec3 dir, int count) {
        for (int i = 0; i < count; i++) {
            Vec3 offset = new Vec3(
                    (level.f_46441_.m_188500_() - 0.5) * 1.5,
                    level.f_46441_.m_188500_() * 0.8,
                    (level.f_46441_.m_188500_() - 0.5) * 1.5
            );
            Vec3 vel = dir.m_82490_(0.1 + level.f_46441_.m_188500_() * 0.15).m_82520_(0, 0.05 + level.f_46441_.m_188500_() * 0.05, 0);
            level.m_8767_(ParticleTypes.f_123780_,
                    pos.f_82479_ + offset.f_82479_, pos.f_82480_ + 0.3 + offset.f_82480_, pos.f_82481_ + offset.f_82481_,
                    1, vel.f_82479_, vel.f_82480_, vel.f_82481_, 0.02);
        }
        if (level.f_46441_.m_188499_()) {
            for (int i = 0; i < 8; i++) {
                Vec3 offset = new Vec3(
                        (level.f_46441_.m_188500_() - 0.5) * 1.0,
                        level.f_46441_.m_188500_() * 0.5,
                        (level.f_46441_.m_188500_() - 0.5) * 1.0
                );
                level.m_8767_(ParticleTypes.f_123810_,
                        pos.f_82479_ + offset.f_82479_, pos.f_82480_ + 0.5 + offset.f_82480_, pos.f_82481_ + offset.f_82481_,
                        1, 0, 0, 0, 0);
            }
        }
    }

    // ========== TICK ==========

    @Override
    public void m_8119_() {
        // The parent tick runs first; everything below runs only on a ServerLevel, so none of it
        // runs on the client side.
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // A NaN, infinite or near-zero heading would make every move and perpendicular vector
        // meaningless, so such a wave is discarded at once.
        if (!Double.isFinite(direction.f_82479_) || !Double.isFinite(direction.f_82481_) || direction.m_82556_() < 0.001) {
            this.m_146870_();
            return;
        }
        // ageTicks increments before the lifetime check, so with travelTicks 40 the wave moves on
        // ticks 1 through 40 and bursts on tick 41.
        ageTicks++;

        // Sampling on even ticks and keeping 20 entries spans about the last 40 ticks of movement.
        if (ageTicks % 2 == 0) {
            trailPoints.add(this.m_20182_());
            if (trailPoints.size() > 20) trailPoints.remove(0);
        }

        if (ageTicks > travelTicks) {
            performFinalBurst(level);
            this.m_146870_();
            return;
        }

        // At travelTicks 40 progress passes 0.3 on tick 13, and growth over ticks 13 to 40 takes a
        // width of 3.0 to about 4.12, so only long or already wide waves reach MAX_WIDTH.
        double progress = (double) ageTicks / travelTicks;

        if (!hasReachedMaxWidth && progress > 0.3) {
            currentWidth = Math.min(currentWidth + 0.04, MAX_WIDTH);
            if (currentWidth >= MAX_WIDTH) hasReachedMaxWidth = true;
        }

        // Speed wobbles by up to ±5% on a sine with a period of about 42 ticks (2π / 0.15).
        double speedVariation = 1.0 + Math.sin(ageTicks * 0.15) * 0.05;
        double effectiveSpeed = currentSpeed * speedVariation;

        Vec3 currentPos = this.m_20182_();
        Vec3 nextPos = currentPos.m_82549_(direction.m_82490_(effectiveSpeed));

        // Height comes from snapToGround before the block check, so isBlocked looks at the snapped
        // position.
        nextPos = snapToGround(level, nextPos);

        // The side probe swaps in the first clear angled heading, which then stays as the wave's
        // direction, and moves at 80% speed this tick; if no angle is clear, the blocked point is
        // used unchanged.
        if (isBlocked(level, nextPos)) {
            Vec3 sideDir = getClosestClearDirection(level, currentPos, direction);
            if (sideDir != null) {
                direction = sideDir;
                nextPos = currentPos.m_82549_(direction.m_82490_(effectiveSpeed * 0.8));
                nextPos = snapToGround(level, nextPos);
            }
        }

        // Sets the position directly with the current angle and zero second angle; the motion
        // vector set next only records this tick's step.
        this.m_7678_(nextPos.f_82479_, nextPos.f_82480_, nextPos.f_82481_, this.m_146908_(), 0);
        this.m_20256_(direction.m_82490_(effectiveSpeed));
        previousPos = currentPos;

        // Cascades fire on ticks divisible by 8 while cascadeCount is below 5; an empowered wave
        // starts at 1, so it gets at most four, on ticks 8, 16, 24 and 32 when it lives that long.
        if (isEmpowered && ageTicks % 8 == 0 && cascadeCount < 5) {
            spawnCascadeWave(level, nextPos);
        }

        // Terrain is waxed over the whole segment just travelled, then effects, crowd control and
        // the wax count run at the new position, and the render values are written last from the
        // updated age.
        transformTerrain(level, currentPos, nextPos);
        spawnEnhancedParticles(level, nextPos);
        applyCrowdControl(level, nextPos);
        detectSynergy(level, nextPos);

        updateRenderData();
    }

    private Vec3 snapToGround(ServerLevel level, Vec3 pos) {
        // Scans eight blocks from baseY + 3 down to baseY - 4 and takes the highest that is solid
        // ground with air, a replaceable block or wax above it, so the wave can ride over its own
        // wax.
        int baseY = (int) Math.floor(pos.f_82480_);

        for (int dy = 3; dy >= -4; dy--) {
            BlockPos check = BlockPos.m_274561_(pos.f_82479_, baseY + dy, pos.f_82481_);
            BlockState state = level.m_8055_(check);

            if (!state.m_60795_() && state.m_60804_(level, check)
                    && state.m_60734_() != Blocks.f_50752_) {

                BlockPos above = check.m_7494_();
                BlockState aboveState = level.m_8055_(above);

                if (aboveState.m_60795_()
                        || aboveState.m_247087_()
                        || aboveState.m_60734_() == umpremakeModBlocks.WAX_BLOCK.get()
                        || aboveState.m_60734_() == umpremakeModBlocks.WAX_SLAB.get()) {

                    // Limits each call to a climb of 1.2 and turns a drop of more than 1.5 into a
                    // 0.15 descent. At y 64.5, ground at 62 gives 63.02 unclamped; ground at 60
                    // alone would give 61.02, a 3.48 drop, so y becomes 64.35.
                    double targetY = check.m_123342_() + HEIGHT_OFFSET;

                    double dyDiff = targetY - pos.f_82480_;
                    if (dyDiff > 1.2) {
                        targetY = pos.f_82480_ + 1.2;
                    }
                    if (dyDiff < -1.5) {
                        targetY = pos.f_82480_ - 0.15;
                    }

                    return new Vec3(pos.f_82479_, targetY, pos.f_82481_);
                }
            }
        }

        // With no ground in the window the wave sinks 0.08 per call, so it descends gradually over
        // gaps.
        return new Vec3(pos.f_82479_, pos.f_82480_ - 0.08, pos.f_82481_);
    }

    /**
     * Looks only at the block containing pos; air and every block other than f_50752_ and the wax
     * block let the wave pass, the wax slab included.
     */
    private boolean isBlocked(ServerLevel level, Vec3 pos) {
        BlockPos check = BlockPos.m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        BlockState state = level.m_8055_(check);
        if (state.m_60795_()) return false;
        return state.m_60734_() == Blocks.f_50752_ || state.m_60734_() == umpremakeModBlocks.WAX_BLOCK.get();
    }

    @Nullable
    private Vec3 getClosestClearDirection(ServerLevel level, Vec3 pos, Vec3 currentDir) {
        // Tries turns of 0.3, 0.6 and 0.9 radians, about 17, 34 and 52 degrees, alternating sides
        // with the positive side first; each candidate is cos(a) times the heading plus sin(a)
        // times the perpendicular, normalized, and is probed 0.5 ahead after ground snapping.
        double[] angles = {0.3, -0.3, 0.6, -0.6, 0.9, -0.9};
        // (-z, 0, x) is the heading turned a quarter turn in the horizontal plane; for a heading
        // of (0, 0, 1) it is (-1, 0, 0).
        Vec3 right = new Vec3(-currentDir.f_82481_, 0, currentDir.f_82479_);
        for (double angle : angles) {
            Vec3 testDir = currentDir.m_82490_(Math.cos(angle)).m_82549_(right.m_82490_(Math.sin(angle))).m_82541_();
            Vec3 testPos = pos.m_82549_(testDir.m_82490_(0.5));
            testPos = snapToGround(level, testPos);
            if (!isBlocked(level, testPos)) return testDir;
        }
        return null;
    }

    /**
     * Produces only particles: two branches, one per side of the heading at a sine-driven lateral
     * angle, each with three particles at 0.5 * (1 + cascadeCount * 0.1) ahead, e.g. 0.55 on the
     * first cascade.
     */
    private void spawnCascadeWave(ServerLevel level, Vec3 pos) {
        if (cascadeCount > 5) return;

        double angle = ageTicks * 0.15;
        Vec3 right = new Vec3(-direction.f_82481_, 0, direction.f_82479_);
        Vec3 newDir = direction.m_82490_(Math.cos(angle * 0.5)).m_82549_(right.m_82490_(Math.sin(angle * 0.5))).m_82541_();

        for (int i = -1; i <= 1; i += 2) {
            Vec3 branchDir = direction.m_82490_(0.7).m_82549_(right.m_82490_(i * 0.3 * Math.sin(ageTicks * 0.05))).m_82541_();
            Vec3 branchPos = pos.m_82549_(branchDir.m_82490_(0.5 * (1 + cascadeCount * 0.1)));
            for (int j = 0; j < 3; j++) {
                Vec3 p = branchPos.m_82520_(
                        (level.f_46441_.m_188500_() - 0.5) * 0.5,
                        level.f_46441_.m_188500_() * 0.3,
                        (level.f_46441_.m_188500_() - 0.5) * 0.5
                );
                level.m_8767_(ParticleTypes.f_123780_, p.f_82479_, p.f_82480_ + 0.2, p.f_82481_, 1, 0, 0, 0, 0);
            }
        }
        // The count rises once per call, which is what ends the cascades in the tick's check.
        cascadeCount++;
    }

    private void transformTerrain(ServerLevel level, Vec3 from, Vec3 to) {
        // Perpendicular used to spread each sample row across the wave's width.
        Vec3 right = new Vec3(-direction.f_82481_, 0, direction.f_82479_).m_82541_();
        double distance = from.m_82554_(to);
        // Walks the segment in steps of at most 0.4 blocks with both ends included; a 1.3 block
        // move gives ceil(3.25) = 4 steps and five sample rows.
        int steps = Math.max(1, (int)Math.ceil(distance / 0.4));

        double halfWidth = currentWidth / 2.0;
        double widthJitter = 0;
        // On even ticks every row of this tick shares one random widening or narrowing of up to
        // ±0.15.
        if (ageTicks % 2 == 0) {
            widthJitter = (level.f_46441_.m_188500_() - 0.5) * 0.3;
        }

        for (int s = 0; s <= steps; s++) {
            double progress = (double) s / steps;
            Vec3 center = from.m_82549_(direction.m_82490_(distance * progress));

            // Each row's half width also ripples by ±15% on a sine of age and row index. At width
            // 3.0 with no ripple or jitter the half width is 1.5, and the 0.7 spacing samples w =
            // -1.5, -0.8, -0.1, 0.6 and 1.3.
            double waveWidth = halfWidth + (halfWidth * 0.15 * Math.sin(ageTicks * 0.08 + s * 0.3) + widthJitter);

            for (double w = -waveWidth; w <= waveWidth; w += 0.7) {
                Vec3 point = center.m_82549_(right.m_82490_(w));

                // Ground is searched from half a block under the sample point: that block, then
                // the one below, then the one above.
                BlockPos groundPos = BlockPos.m_274561_(point.f_82479_, point.f_82480_ - 0.5, point.f_82481_);
                BlockPos bestGround = findBestGround(level, groundPos);

                if (bestGround != null) {
                    BlockState groundState = level.m_8055_(bestGround);
                    if (shouldTransform(groundState, bestGround, level)) {
                        transformBlock(level, bestGround, groundState, progress);
                    }
                }
                // Besides the ground, the block at the wave's centre height is waxed when it
                // qualifies, and the one above it half of the time, so low walls beside the path
                // are coated.
                BlockPos wallDirect = BlockPos.m_274561_(point.f_82479_, center.f_82480_, point.f_82481_);
                BlockState wallState = level.m_8055_(wallDirect);
                if (shouldTransform(wallState, wallDirect, level)) {
                    transformBlock(level, wallDirect, wallState, progress);
                }

                BlockPos wallUp = wallDirect.m_7494_();
                BlockState wallUpState = level.m_8055_(wallUp);
                if (shouldTransform(wallUpState, wallUp, level) && level.f_46441_.m_188501_() < 0.5f) {
                    transformBlock(level, wallUp, wallUpState, progress);
                }
            }

            // Edge pass at 1.0 spacing beyond the half width: only samples past waveWidth - 0.5
            // qualify, so with waveWidth 1.5 the values run -2.0 to 2.0 and only ±2.0 are tried,
            // half a block up, at 40% each.
            for (double w = -waveWidth - 0.5; w <= waveWidth + 0.5; w += 1.0) {
                if (Math.abs(w) > waveWidth - 0.5) {
                    Vec3 edgePoint = center.m_82549_(right.m_82490_(w));
                    BlockPos wallPos = BlockPos.m_274561_(edgePoint.f_82479_, edgePoint.f_82480_ + 0.5, edgePoint.f_82481_);
                    BlockState wallState = level.m_8055_(wallPos);
                    if (shouldTransform(wallState, wallPos, level) && level.f_46441_.m_188501_() < 0.4f) {
                        transformBlock(level, wallPos, wallState, progress);
                    }
                }
            }
        }
    }

    /**
     * Returns null when none of the three positions is non-air and passes m_60804_, in which case
     * that sample waxes no ground block.
     */
    @Nullable
    private BlockPos findBestGround(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (!state.m_60795_() && state.m_60804_(level, pos)) {
            return pos;
        }
        BlockPos below = pos.m_7495_();
        BlockState belowState = level.m_8055_(below);
        if (!belowState.m_60795_() && belowState.m_60804_(level, below)) {
            return below;
        }
        BlockPos above = pos.m_7494_();
        BlockState aboveState = level.m_8055_(above);
        if (!aboveState.m_60795_() && aboveState.m_60804_(level, above)) {
            return above;
        }
        return null;
    }

    /**
     * Besides the exclusions below, air, f_50752_, both wax blocks, positions whose fluid state is
     * not empty and states with a negative m_60800_ value are refused; everything else can be
     * waxed.
     */
    private boolean shouldTransform(BlockState state, BlockPos pos, Level level) {
        if (state.m_60795_()) return false;
        if (state.m_60734_() == Blocks.f_50752_) return false;
        if (state.m_60734_() == umpremakeModBlocks.WAX_BLOCK.get()) return false;
        if (state.m_60734_() == umpremakeModBlocks.WAX_SLAB.get()) return false;
        // Blocks holding stored data and two-part blocks cannot be restored from a bare state.
        if (state.m_155947_()) return false;
        if (state.m_60734_() instanceof DoorBlock || state.m_60734_() instanceof DoublePlantBlock) return false;
        if (!level.m_6425_(pos).m_76178_()) return false;
        if (state.m_60800_(level, pos) < 0) return false;
        return true;
    }

    private void transformBlock(ServerLevel level, BlockPos pos, BlockState original, double progress) {
        // The immutable copy is the set key; add returns false for a position this wave already
        // converted, so the state handed to the revert is the one found before this wave waxed it.
        BlockPos key = pos.m_7949_();
        if (!transformedBlocks.add(key)) return;

        // Past the halfway point of a step, with a 15% chance, the block above is waxed too, but
        // only if it is replaceable or air and not half of a two-part plant. Its original state is
        // saved for the revert.
        if (level.f_46441_.m_188501_() < 0.15f && progress > 0.5) {
            BlockPos above = pos.m_7494_();
            BlockState aboveState = level.m_8055_(above);
            if ((aboveState.m_247087_() || aboveState.m_60795_()) && !(aboveState.m_60734_() instanceof DoublePlantBlock)) {
                level.m_7731_(above, umpremakeModBlocks.WAX_BLOCK.get().m_49966_(), 3);
                WaxRevertHandler.schedule(level, above.m_7949_(), aboveState, REVERT_DELAY);
                transformedBlocks.add(above.m_7949_());
            }
        }

        // Flag 3 both updates neighbours and sends the change to clients; the revert is scheduled
        // with the pre-wax state and the 200-tick delay.
        level.m_7731_(pos, umpremakeModBlocks.WAX_BLOCK.get().m_49966_(), 3);
        WaxRevertHandler.schedule(level, pos, original, REVERT_DELAY);

        // One in ten converted blocks gets two particles at its centre.
        if (level.f_46441_.m_188501_() < 0.1f) {
            level.m_8767_(ParticleTypes.f_175828_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                    2, 0.1, 0.1, 0.1, 0.0);
        }
    }

    private void applyCrowdControl(ServerLevel level, Vec3 pos) {
        // Radius is 3.5 times the owner's bounty scale but never smaller than half the width plus
        // 0.6; at scale 1.0 and width 5.5 that is max(3.5, 3.35) = 3.5, and at scale 2.0 it is
        // 7.0.
        LivingEntity owner = getOwnerLiving(level);
        double bountyScale = getBountyScale(owner);
        double effRadius = STUN_RADIUS * bountyScale;
        effRadius = Math.max(effRadius, currentWidth / 2.0 + 0.6);

        // The box is square horizontally and reaches 1.5 below and 2.0 above the wave's y.
        AABB hitBox = new AABB(
                pos.f_82479_ - effRadius, pos.f_82480_ - 1.5, pos.f_82481_ - effRadius,
                pos.f_82479_ + effRadius, pos.f_82480_ + 2.0, pos.f_82481_ + effRadius
        );

        // Skips entities failing m_6084_, the owner by stored UUID string, other waves, wax
        // golems, players for whom m_7500_ is true, and whatever canTarget rejects.
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, hitBox,
                e -> e.m_6084_()
                        && !e.m_20148_().toString().equals(ownerUUID)
                        && !(e instanceof WaxWaveEntity)
                        && !(e instanceof WaxGolemEntity)
                        && !(e instanceof Player p && p.m_7500_())
                        && canTarget(e, owner));

        // Shuffling before cutting gives each candidate an equal chance when more than 12 are
        // inside; the subList is a view of the shuffled list.
        if (targets.size() > MAX_TARGETS) {
            Collections.shuffle(targets);
            targets = targets.subList(0, MAX_TARGETS);
        }

        for (LivingEntity target : targets) {
            UUID targetId = target.m_20148_();
            // A target in range on consecutive ticks is full-stunned on the first, gets stack 2 on
            // the next and stack 3 on the one after; from then on this wave skips it.
            int stunCount = entityStunCount.getOrDefault(targetId, 0);
            if (stunCount >= 3) continue;

            if (stunnedEntities.add(targetId)) {
                entityStunCount.put(targetId, 1);
                applyFullStun(level, target, owner, pos);
            } else {
                stunCount++;
                entityStunCount.put(targetId, stunCount);
                applyStackedDebuffs(target, stunCount);
            }
        }
    }

    /**
     * With no owner resolved every candidate passes; otherwise the owner, waves and wax golems are
     * refused, players pass, and a Mob is refused only when m_5833_ returns true.
     */
    private boolean canTarget(LivingEntity target, @Nullable LivingEntity owner) {
        if (owner == null) return true;
        if (target.m_20148_().equals(owner.m_20148_())) return false;
        if (target instanceof WaxWaveEntity || target instanceof WaxGolemEntity) return false;
        if (target instanceof Player) return true;
        if (target instanceof Mob) {
            if (target.m_5833_()) return false;
            return true;
        }
        return true;
    }

    private void applyFullStun(ServerLevel level, LivingEntity target,
                               @Nullable LivingEntity owner, Vec3 wavePos) {
        // Shackles go down before the effects and coat; then the target's motion is zeroed,
        // f_19864_ set to true and f_19789_ reset to zero.
        placeWaxShackles(level, target);
        applyStunEffects(target, 1);
        WaxCoatHandler.applyCoat(target, 110);

        target.m_20256_(Vec3.f_82478_);
        target.f_19864_ = true;

        target.f_19789_ = 0.0F;

        double bountyScale = owner != null ? getBountyScale(owner) : 1.0;
        // Base damage is 12 to 14 times the owner's bounty scale, or 1.0 without an owner.
        double baseDmg = (12 + level.f_46441_.m_188500_() * 2) * bountyScale;
        double range = STUN_RADIUS * bountyScale;

        // For a 20 max-health target at scale 1.0 with base 13, Damage becomes 13 + 20 * 0.05 =
        // 14, Range 3.5 * 1.6 = 5.6 and knockback 1.2, all stored in the owner's persistent data
        // before the call at the target's position.
        if (owner != null) {
            try {
                // Passes the attack parameters to RangeAttackProcedure; falls back to direct damage if it fails
                owner.getPersistentData().m_128347_("Damage", baseDmg + target.m_21233_() * 0.05 * bountyScale);
                owner.getPersistentData().m_128347_("Range", range * 1.6);
                owner.getPersistentData().m_128347_("knockback", 1.2 * bountyScale);
                owner.getPersistentData().m_128347_("effect", 0.0);
                owner.getPersistentData().m_128347_("effectConfirm", 0.0);
                owner.getPersistentData().m_128379_("attack", true);
                RangeAttackProcedure.execute(level, target.m_20185_(), target.m_20186_(), target.m_20189_(), owner);
            } catch (Exception e) {
                // The fallback and the ownerless case deal only baseDmg through a level damage
                // source, without the max-health bonus.
                target.m_6469_(level.m_269111_().m_269425_(), (float) baseDmg);
            }
        } else {
            target.m_6469_(level.m_269111_().m_269425_(), (float) baseDmg);
        }

        spawnStunEffects(level, target);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11967_,
                SoundSource.HOSTILE, 0.8f, 0.7f + level.f_46441_.m_188501_() * 0.3f);
    }

    /**
     * Stack 2 lasts 120 ticks with amplifiers 8, 5 and 2 plus a 60-tick f_19610_; stack 3 lasts
     * 130 ticks with 9, 6 and 3 plus 65-tick f_19610_ and f_19604_.
     */
    private void applyStackedDebuffs(LivingEntity target, int stack) {
        int duration = STUN_DURATION + (stack * 10);
        int slowAmplifier = Math.min(6 + stack, 9);
        int digAmplifier = Math.min(3 + stack, 6);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, slowAmplifier, false, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, duration, digAmplifier, false, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, stack, false, true));
        if (stack >= 2) target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, duration / 2, 0, false, true));
        if (stack >= 3) target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, duration / 2, 0, false, true));
    }

    /**
     * Same base formula as the stacked version at stack 1, giving 110 ticks with amplifiers 7, 4
     * and 1, plus f_19603_ with amplifier -1 in place of the stack-gated effects.
     */
    private void applyStunEffects(LivingEntity target, int stack) {
        int duration = STUN_DURATION + (stack * 10);
        int slowAmplifier = Math.min(6 + stack, 9);
        int digAmplifier = Math.min(3 + stack, 6);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, slowAmplifier, false, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, duration, digAmplifier, false, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, stack, false, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19603_, duration, -1, false, true));
    }

    private void placeWaxShackles(ServerLevel level, LivingEntity target) {
        // Starts at the block 0.1 below the target's feet; when that is neither air nor
        // replaceable it moves up one, so the slab lands in the block the target stands in.
        BlockPos feetPos = BlockPos.m_274561_(target.m_20185_(), target.m_20186_() - 0.1, target.m_20189_());

        BlockPos slabPos = feetPos;
        BlockState atPos = level.m_8055_(slabPos);
        if (!atPos.m_247087_() && !atPos.m_60795_()) {
            slabPos = slabPos.m_7494_();
            atPos = level.m_8055_(slabPos);
        }

        // A bottom slab goes only into air or a replaceable block resting on solid ground, once
        // per position per wave, and reverts after 140 ticks to the state it replaced.
        if (atPos.m_247087_() || atPos.m_60795_()) {
            BlockPos below = slabPos.m_7495_();
            BlockState belowState = level.m_8055_(below);
            if (!belowState.m_60795_() && belowState.m_60804_(level, below)) {
                BlockPos key = slabPos.m_7949_();
                if (transformedBlocks.add(key)) {
                    level.m_7731_(slabPos,
                            umpremakeModBlocks.WAX_SLAB.get().m_49966_()
                                    .m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM), 3);
                    WaxRevertHandler.schedule(level, key, atPos, SLAB_REVERT_DELAY);
                }
            }
        }

        // A full wax block is also tried at an offset of +0.3 on x and z; the ground test here is
        // only m_60804_ on the block below, and it reverts after 70 ticks.
        BlockPos footPos = BlockPos.m_274561_(target.m_20185_() + 0.3, target.m_20186_() - 0.05, target.m_20189_() + 0.3);
        BlockState footState = level.m_8055_(footPos);
        if (footState.m_247087_() || footState.m_60795_()) {
            BlockPos below = footPos.m_7495_();
            if (level.m_8055_(below).m_60804_(level, below)) {
                BlockPos key = footPos.m_7949_();
                if (transformedBlocks.add(key)) {
                    level.m_7731_(footPos, umpremakeModBlocks.WAX_BLOCK.get().m_49966_(), 3);
                    WaxRevertHandler.schedule(level, key, footState, SLAB_REVERT_DELAY / 2);
                }
            }
        }
    }

    /**
     * Plays 15 and 8 scattered particles around the target, then 20 particles on a 0.5-radius ring
     * drifting upward.
     */
    private void spawnStunEffects(ServerLevel level, LivingEntity target) {
        Vec3 pos = target.m_20182_();
        for (int i = 0; i < 15; i++) {
            Vec3 offset = new Vec3(
                    (level.f_46441_.m_188500_() - 0.5) * 0.6,
                    level.f_46441_.m_188500_() * 0.3 + 0.1,
                    (level.f_46441_.m_188500_() - 0.5) * 0.6
            );
            level.m_8767_(ParticleTypes.f_123780_,
                    pos.f_82479_ + offset.f_82479_, pos.f_82480_ + offset.f_82480_, pos.f_82481_ + offset.f_82481_,
                    1, 0, 0, 0, 0);
        }
        for (int i = 0; i < 8; i++) {
            Vec3 offset = new Vec3(
                    (level.f_46441_.m_188500_() - 0.5) * 0.4,
                    level.f_46441_.m_188500_() * 0.5 + 0.2,
                    (level.f_46441_.m_188500_() - 0.5) * 0.4
            );
            level.m_8767_(ParticleTypes.f_175829_,
                    pos.f_82479_ + offset.f_82479_, pos.f_82480_ + offset.f_82480_, pos.f_82481_ + offset.f_82481_,
                    1, 0, 0, 0, 0);
        }
        for (int i = 0; i < 20; i++) {
            double angle = (i / 20.0) * Math.PI * 2;
            Vec3 offset = new Vec3(Math.cos(angle) * 0.5, 0.1, Math.sin(angle) * 0.5);
            level.m_8767_(ParticleTypes.f_123810_,
                    pos.f_82479_ + offset.f_82479_, pos.f_82480_ + 0.1 + offset.f_82480_, pos.f_82481_ + offset.f_82481_,
                    1, 0, 0.05, 0, 0);
        }
    }

    /**
     * Uses the entity's own random source: particles spread over 90% of the width and ±0.4 along
     * the heading, 6 per tick or 12 when empowered, each with a 15% chance of an extra particle.
     */
    private void spawnEnhancedParticles(ServerLevel level, Vec3 pos) {
        Vec3 right = new Vec3(-direction.f_82481_, 0, direction.f_82479_).m_82541_();
        int particleCount = isEmpowered ? 12 : 6;

        for (int i = 0; i < particleCount; i++) {
            double ox = (f_19796_.m_188500_() - 0.5) * currentWidth * 0.9;
            double oz = (f_19796_.m_188500_() - 0.5) * 0.6;
            Vec3 p = pos.m_82549_(right.m_82490_(ox))
                    .m_82520_(0, 0.06 + f_19796_.m_188500_() * 0.25, 0);

            p = p.m_82549_(direction.m_82490_((f_19796_.m_188500_() - 0.5) * 0.8));

            Vec3 vel = direction.m_82490_(0.04 + f_19796_.m_188500_() * 0.04)
                    .m_82520_(0, -0.02 + f_19796_.m_188500_() * 0.02, 0);
            level.m_8767_(ParticleTypes.f_123780_, p.f_82479_, p.f_82480_, p.f_82481_, 1, vel.f_82479_, vel.f_82480_, vel.f_82481_, 0.02);

            if (f_19796_.m_188501_() < 0.15f) {
                level.m_8767_(ParticleTypes.f_175828_, p.f_82479_, p.f_82480_ + 0.2, p.f_82481_, 1, 0, 0, 0, 0);
            }
        }

        // Every third tick three more particles sit about half a block up across 70% of the width;
        // empowered waves add two every second tick across 50%.
        if (ageTicks % 3 == 0) {
            for (int i = 0; i < 3; i++) {
                double ox = (f_19796_.m_188500_() - 0.5) * currentWidth * 0.7;
                Vec3 p = pos.m_82549_(right.m_82490_(ox)).m_82520_(0, 0.5 + f_19796_.m_188500_() * 0.15, 0);
                level.m_8767_(ParticleTypes.f_175829_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
            }
        }

        if (isEmpowered && ageTicks % 2 == 0) {
            for (int i = 0; i < 2; i++) {
                double ox = (f_19796_.m_188500_() - 0.5) * currentWidth * 0.5;
                Vec3 p = pos.m_82549_(right.m_82490_(ox)).m_82520_(0, 0.4 + f_19796_.m_188500_() * 0.2, 0);
                level.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0.01, 0, 0);
            }
        }

        // Every fourth tick, once more than two trail points exist, the oldest stored point gets a
        // drifting particle, marking the tail about 40 ticks back once the list is full.
        if (trailPoints.size() > 2 && ageTicks % 4 == 0) {
            Vec3 trailPos = trailPoints.get(0);
            level.m_8767_(ParticleTypes.f_175828_, trailPos.f_82479_, trailPos.f_82480_ + 0.2, trailPos.f_82481_, 1, 0, -0.01, 0, 0);
        }
    }

    /**
     * Counts wax blocks in the 5 by 3 by 5 grid of 75 positions around the wave; with three or
     * more, a 2% chance per tick sends particles from each one and plays a sound at the wave.
     */
    private void detectSynergy(ServerLevel level, Vec3 pos) {
        AABB searchArea = new AABB(pos.f_82479_ - 2, pos.f_82480_ - 2, pos.f_82481_ - 2,
                pos.f_82479_ + 2, pos.f_82480_ + 2, pos.f_82481_ + 2);

        List<BlockPos> nearbyWax = new ArrayList<>();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos p = BlockPos.m_274561_(pos.f_82479_ + dx, pos.f_82480_ + dy, pos.f_82481_ + dz);
                    if (level.m_8055_(p).m_60734_() == umpremakeModBlocks.WAX_BLOCK.get()) {
                        nearbyWax.add(p);
                    }
                }
            }
        }

        if (nearbyWax.size() >= 3 && level.f_46441_.m_188501_() < 0.02f) {
            for (BlockPos waxPos : nearbyWax) {
                level.m_8767_(ParticleTypes.f_123780_,
                        waxPos.m_123341_() + 0.5, waxPos.m_123342_() + 0.5, waxPos.m_123343_() + 0.5,
                        3, 0.3, 0.3, 0.3, 0);
            }
            level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11967_,
                    SoundSource.BLOCKS, 0.5f, 1.2f);
        }
    }

    /**
     * Spreads 25 particles, or 40 when empowered, over a square as wide as the current width, each
     * drifting along the heading; empowered waves add 15 more within ±1.0, and a closing sound
     * plays at pitch 0.8 to 1.0.
     */
    private void performFinalBurst(ServerLevel level) {
        Vec3 pos = this.m_20182_();
        int burstCount = isEmpowered ? 40 : 25;
        for (int i = 0; i < burstCount; i++) {
            Vec3 offset = new Vec3(
                    (level.f_46441_.m_188500_() - 0.5) * currentWidth,
                    level.f_46441_.m_188500_() * 0.8,
                    (level.f_46441_.m_188500_() - 0.5) * currentWidth
            );
            Vec3 vel = direction.m_82490_(level.f_46441_.m_188500_() * 0.1)
                    .m_82520_(0, level.f_46441_.m_188500_() * 0.1, 0);
            level.m_8767_(ParticleTypes.f_123780_,
                    pos.f_82479_ + offset.f_82479_, pos.f_82480_ + 0.3 + offset.f_82480_, pos.f_82481_ + offset.f_82481_,
                    1, vel.f_82479_, vel.f_82480_, vel.f_82481_, 0.02);
        }
        if (isEmpowered) {
            for (int i = 0; i < 15; i++) {
                Vec3 offset = new Vec3(
                        (level.f_46441_.m_188500_() - 0.5) * 2.0,
                        level.f_46441_.m_188500_() * 1.0,
                        (level.f_46441_.m_188500_() - 0.5) * 2.0
                );
                level.m_8767_(ParticleTypes.f_123810_,
                        pos.f_82479_ + offset.f_82479_, pos.f_82480_ + 0.5 + offset.f_82480_, pos.f_82481_ + offset.f_82481_,
                        1, 0, 0, 0, 0);
            }
        }
        level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_11964_,
                SoundSource.BLOCKS, 1.0f, 0.8f + level.f_46441_.m_188501_() * 0.2f);
    }

    // ========== HELPERS ==========

    // Scales the wave with the player's bounty, capped at 3.2
    private static double getBountyScale(LivingEntity entity) {
        // Non-players, a bounty of zero or less and any exception give 1.0, and an absent
        // capability reads a fresh PlayerVariables instead. Otherwise the scale is 1 + bounty /
        // 180,000,000: a bounty of 36,000,000 gives 1.2, and from 396,000,000 up it stays at 3.2.
        if (entity == null) return 1.0;
        if (entity instanceof Player player) {
            try {
                MinepieceModVariables.PlayerVariables vars = player.getCapability(
                        MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null
                ).orElse(new MinepieceModVariables.PlayerVariables());
                double bounty = vars.PlayerBounty;
                if (bounty <= 0) return 1.0;
                return Math.min(3.2, 1.0 + (bounty / 180_000_000.0));
            } catch (Exception e) {
                return 1.0;
            }
        }
        return 1.0;
    }

    @Nullable
    private LivingEntity getOwnerLiving(ServerLevel level) {
        // The owner is looked up by UUID on every call, so an owner not found in this level yields
        // null and crowd control then runs ownerless; a malformed string is caught and also gives
        // null.
        if (ownerUUID == null || ownerUUID.isEmpty()) return null;
        try {
            Entity e = level.m_8791_(UUID.fromString(ownerUUID));
            return e instanceof LivingEntity l ? l : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    private void updateRenderData() {
        // Written every tick into persistent data: WaveScale grows 0.01 per tick, reaching 1.4 at
        // tick 40, and WaveProgress runs from 0 to 1 over the travel time.
        this.getPersistentData().m_128347_("WaveScale", 1.0 + ageTicks * 0.01);
        this.getPersistentData().m_128347_("WaveProgress", (double) ageTicks / travelTicks);
        this.getPersistentData().m_128379_("Empowered", isEmpowered);
    }

    // ========== NBT ==========

    @Override
    public void m_7380_(CompoundTag tag) {
        // The width-cap flag, waxLayer, trail, stun bookkeeping and transformed-block set are not
        // written, so a reloaded wave starts them fresh; the heading is stored by its x and z
        // only.
        super.m_7380_(tag);
        tag.m_128359_("OwnerUUID", ownerUUID);
        tag.m_128405_("AgeTicks", ageTicks);
        tag.m_128405_("TravelTicks", travelTicks);
        tag.m_128347_("CurrentSpeed", currentSpeed);
        tag.m_128347_("CurrentWidth", currentWidth);
        tag.m_128379_("IsEmpowered", isEmpowered);
        tag.m_128405_("CascadeCount", cascadeCount);
        if (startPos != null) {
            tag.m_128347_("StartX", startPos.f_82479_);
            tag.m_128347_("StartY", startPos.f_82480_);
            tag.m_128347_("StartZ", startPos.f_82481_);
        }
        tag.m_128347_("DirX", direction.f_82479_);
        tag.m_128347_("DirZ", direction.f_82481_);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Missing keys read as empty or zero; the heading is rebuilt flat with y 0, and a
        // near-zero one becomes (0, 0, 1) so the tick's direction check does not discard the wave.
        ownerUUID = tag.m_128461_("OwnerUUID");
        ageTicks = tag.m_128451_("AgeTicks");
        travelTicks = tag.m_128451_("TravelTicks");
        currentSpeed = tag.m_128459_("CurrentSpeed");
        currentWidth = tag.m_128459_("CurrentWidth");
        isEmpowered = tag.m_128471_("IsEmpowered");
        // The synced value is restored along with the field so the animation matches after
        // loading.
        this.f_19804_.m_135381_(EMPOWERED, isEmpowered);
        cascadeCount = tag.m_128451_("CascadeCount");
        if (tag.m_128441_("StartX")) {
            startPos = new Vec3(tag.m_128459_("StartX"), tag.m_128459_("StartY"), tag.m_128459_("StartZ"));
        }
        direction = new Vec3(tag.m_128459_("DirX"), 0, tag.m_128459_("DirZ"));
        if (direction.m_82556_() < 0.001) direction = new Vec3(0, 0, 1);
    }
}
