package net.mcreator.umpremake.entity;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.umpremake.init.umpremakeModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * A physics entity that represents a collection of blocks flying through space.
 * The blocks are synced to clients as entity data.
 * After flying or falling, the blocks are placed back in the world and the entity is removed.
 *
 * Usage:
 *   BlockPhysicsEntity entity = BlockPhysicsEntity.ofBlocks(level, blockPositions);
 *   entity.setMeteorLike(); // glowing fiery blocks
 */
public class BlockPhysicsEntity extends Entity {
    private static final Logger LOGGER = LogUtils.getLogger();

    // Synced data: list of (BlockState, relative position) pairs
    public static final EntityDataAccessor<CompoundTag> BLOCK_DATA =
        SynchedEntityData.m_135353_(BlockPhysicsEntity.class, EntityDataSerializers.f_135042_);

    // Rotation data for client-side rendering
    public static final EntityDataAccessor<Float> ROT_X =
        SynchedEntityData.m_135353_(BlockPhysicsEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> ROT_Y =
        SynchedEntityData.m_135353_(BlockPhysicsEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> ROT_Z =
        SynchedEntityData.m_135353_(BlockPhysicsEntity.class, EntityDataSerializers.f_135029_);

    // Meteor mode flag (glowing blocks)
    public static final EntityDataAccessor<Boolean> METEOR_LIKE =
        SynchedEntityData.m_135353_(BlockPhysicsEntity.class, EntityDataSerializers.f_135035_);

    // Platform mode flag (standable, no gravity)
    public static final EntityDataAccessor<Boolean> PLATFORM_MODE =
        SynchedEntityData.m_135353_(BlockPhysicsEntity.class, EntityDataSerializers.f_135035_);

    // Blocks with their offsets relative to the entity position
    private List<BlockData> blocks = new ArrayList<>();

    // Track original block positions so we can put them back
    private final List<BlockPos> originalBlockPositions = new ArrayList<>();

    // Motion and lifetime state
    private Quaternionf rotation = new Quaternionf();
    private Vector3f rotationSpeed = new Vector3f(0, 0, 0);
    private Vec3 velocity = Vec3.f_82478_;
    private boolean meteorLike = false;
    private int startDiscardAge = -1;
    private int age = 0;
    private boolean allowExplosions = true;

    // Orbiting / pulling in mode data
    private Vec3 orbitCenter = null;
    private double orbitRadius = 0;
    private double orbitAngle = 0;
    private double orbitSpeed = 0;
    private boolean inOrbit = false;
    private Vec3 pullTarget = null;
    private int pullStage = 0; // 1=orbiting, 2=pulling

    // Debris mode data
    private boolean debrisMode = false;
    private int debrisLifespan = 0;
    private int debrisOrbitEndTime = 0;
    private boolean restoreOnExpiry = false;

    // Platform mode: standable, no gravity, stays alive
    private boolean platformMode = false;

    // Cage mode data
    private boolean cageMode = false;
    private Vec3 cageTargetPos = null;
    private int cageActivationAge = 0;

    // Recursion guard
    private boolean ticking = false;

    private static final double GRAVITY = -0.04;
    private static final double DRAG = 0.99;
    private static final double METEOR_SPEED = 1.2;
    private static final int MAX_AGE = 600; // 30 seconds
    private static final double ORBIT_RANGE = 30.0;
    private static final double ORBIT_CAPTURE_DIST = 35.0;

    public BlockPhysicsEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(BLOCK_DATA, new CompoundTag());
        this.f_19804_.m_135372_(ROT_X, 0f);
        this.f_19804_.m_135372_(ROT_Y, 0f);
        this.f_19804_.m_135372_(ROT_Z, 0f);
        this.f_19804_.m_135372_(METEOR_LIKE, false);
        this.f_19804_.m_135372_(PLATFORM_MODE, false);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // The list is rebuilt only on the client side. On the server, the blocks list is the
        // source of the synced tag, so clearing it there would lose the data.
        if (key.equals(BLOCK_DATA) && this.m_9236_().m_5776_()) {
            this.blocks.clear();
            CompoundTag tag = this.f_19804_.m_135370_(BLOCK_DATA);
            if (tag.m_128441_("blocks")) {
                ListTag list = tag.m_128437_("blocks", 10);
                for (int i = 0; i < list.size(); i++) {
                    CompoundTag blockTag = list.m_128728_(i);
                    BlockState state = NbtUtils.m_247651_(
                        this.m_9236_().m_246945_(Registries.f_256747_),
                        blockTag.m_128469_("state"));
                    Vec3 offset = new Vec3(
                        blockTag.m_128459_("ox"),
                        blockTag.m_128459_("oy"),
                        blockTag.m_128459_("oz"));
                    this.blocks.add(new BlockData(state, offset));
                }
            }
        }
        // Runs on both sides so the client also stops applying gravity to a platform. Otherwise
        // the client would predict a falling platform that the server keeps still.
        if (key.equals(PLATFORM_MODE)) {
            this.platformMode = this.f_19804_.m_135370_(PLATFORM_MODE);
            this.m_20242_(this.platformMode);
        }
    }

    /**
     * Creates a BlockPhysicsEntity from a list of block positions.
     * The blocks are immediately removed from the world.
     */
    public static BlockPhysicsEntity ofBlocks(Level level, List<BlockPos> positions) {
        // Returns null for an empty list or a client level. Callers must null-check the result,
        // and blocks are only ever taken from the world on the server.
        if (positions.isEmpty() || level.m_5776_()) return null;

        // Center of all blocks
        Vec3 center = Vec3.f_82478_;
        for (BlockPos pos : positions) {
            center = center.m_82520_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        }
        // Averages the block centres. For example, blocks at x=0 and x=2 give centre x = (0.5 +
        // 2.5) / 2 = 1.5, so their offsets are -1 and +1.
        center = center.m_82490_(1.0 / positions.size());

        BlockPhysicsEntity entity = new BlockPhysicsEntity(
            (EntityType<BlockPhysicsEntity>) umpremakeModEntities.BLOCK_PHYSICS_ENTITY.get(), level);
        entity.m_146884_(center);

        for (BlockPos pos : positions) {
            BlockState state = level.m_8055_(pos);
            // Air positions are skipped, so the blocks list and originalBlockPositions stay the
            // same length and index-aligned. restoreBlocksToOriginal pairs them by index.
            if (state.m_60795_()) continue;

            Vec3 offset = new Vec3(
                (pos.m_123341_() + 0.5) - center.f_82479_,
                (pos.m_123342_() + 0.5) - center.f_82480_,
                (pos.m_123343_() + 0.5) - center.f_82481_);
            entity.blocks.add(new BlockData(state, offset));
            entity.originalBlockPositions.add(pos.m_7949_());

            // Remove the block from the world
            level.m_7471_(pos, false);
        }

        // If every position was air, nothing was removed and no entity is spawned.
        if (entity.blocks.isEmpty()) return null;

        entity.setBoundingBoxFromBlocks();
        entity.syncBlockData();

        level.m_7967_(entity);
        return entity;
    }

    /**
     * Builds the physics entity from block states instead of live blocks in the world.
     *
     * Offsets are relative to the entity position (0,0,0).
     */
    public static BlockPhysicsEntity ofBlockStates(Level level, List<BlockData> blockData) {
        if (blockData == null || blockData.isEmpty() || level.m_5776_()) return null;

        BlockPhysicsEntity entity = new BlockPhysicsEntity(
            (EntityType<BlockPhysicsEntity>) umpremakeModEntities.BLOCK_PHYSICS_ENTITY.get(), level);
        // Offsets are taken as given, relative to (0,0,0). The caller is expected to move the
        // entity afterwards. No original positions are recorded, so restoreBlocksToOriginal places
        // nothing for entities built this way.
        entity.m_6034_(0, 0, 0);

        for (BlockData bd : blockData) {
            entity.blocks.add(new BlockData(bd.state, bd.offset));
        }

        entity.setBoundingBoxFromBlocks();
        entity.syncBlockData();

        level.m_7967_(entity);
        return entity;
    }

    /**
     * Tiny helper to make constructing a BlockData easier.
     */
    public static BlockData block(BlockState state, double ox, double oy, double oz) {
        return new BlockData(state, new Vec3(ox, oy, oz));
    }

    /**
     * Sets the bounding box that encompasses all block positions.
     */
    public void setBoundingBoxFromBlocks() {
        if (blocks.isEmpty()) return;
        this.m_20011_(this.m_142242_());
    }

    @Override
    protected AABB m_142242_() {
        if (blocks == null || blocks.isEmpty()) {
            return super.m_142242_();
        }
        // The bounds start from the first block, not from 0. Seeding with 0 would wrongly stretch
        // the box to include the entity origin when all offsets lie on one side.
        double minX = 0, minY = 0, minZ = 0;
        double maxX = 0, maxY = 0, maxZ = 0;
        boolean first = true;
        for (BlockData block : blocks) {
            double bx = block.offset.f_82479_, by = block.offset.f_82480_, bz = block.offset.f_82481_;
            if (first) {
                minX = bx - 0.5; minY = by - 0.5; minZ = bz - 0.5;
                maxX = bx + 0.5; maxY = by + 0.5; maxZ = bz + 0.5;
                first = false;
            } else {
                minX = Math.min(minX, bx - 0.5);
                minY = Math.min(minY, by - 0.5);
                minZ = Math.min(minZ, bz - 0.5);
                maxX = Math.max(maxX, bx + 0.5);
                maxY = Math.max(maxY, by + 0.5);
                maxZ = Math.max(maxZ, bz + 0.5);
            }
        }
        // Each block is treated as a unit cube centred on its offset. Offsets of -1 and +1 on x
        // give a box from x-1.5 to x+1.5 around the entity.
        return new AABB(
            this.m_20185_() + minX, this.m_20186_() + minY, this.m_20189_() + minZ,
            this.m_20185_() + maxX, this.m_20186_() + maxY, this.m_20189_() + maxZ);
    }

    /**
     * Get the maximum Y of all blocks within the given AABB.
     * Used for Y-axis collision resolution.
     */
    public double getYAxisCollision(AABB entityBB) {
        // NEGATIVE_INFINITY means "no overlap". Callers must compare against it rather than use it
        // as a height.
        if (blocks.isEmpty()) return Double.NEGATIVE_INFINITY;
        double highestY = Double.NEGATIVE_INFINITY;
        for (BlockData block : blocks) {
            double bx = this.m_20185_() + block.offset.f_82479_;
            double by = this.m_20186_() + block.offset.f_82480_;
            double bz = this.m_20189_() + block.offset.f_82481_;
            AABB blockBB = new AABB(bx - 0.5, by - 0.5, bz - 0.5,
                                     bx + 0.5, by + 0.5, bz + 0.5);
            if (entityBB.m_82381_(blockBB)) {
                highestY = Math.max(highestY, blockBB.f_82292_);
            }
        }
        return highestY;
    }

    /**
     * Get the top surface Y of platform blocks near the entity's feet.
     * Returns the maximum top-surface Y of blocks that overlap horizontally
     * and lie within half a block of the feet vertically.
     */
    public double getPlatformSurfaceBelow(AABB entityBB) {
        if (blocks.isEmpty()) return Double.NEGATIVE_INFINITY;
        double highestSurface = Double.NEGATIVE_INFINITY;
        double playerFeet = entityBB.f_82289_;
        for (BlockData block : blocks) {
            double bx = this.m_20185_() + block.offset.f_82479_;
            double by = this.m_20186_() + block.offset.f_82480_;
            double bz = this.m_20189_() + block.offset.f_82481_;
            double blockMinY = by - 0.5;
            double blockMaxY = by + 0.5;
            double blockMinX = bx - 0.5;
            double blockMaxX = bx + 0.5;
            double blockMinZ = bz - 0.5;
            double blockMaxZ = bz + 0.5;
            // Check horizontal overlap with entity AABB
            if (entityBB.f_82291_ > blockMinX && entityBB.f_82288_ < blockMaxX
                && entityBB.f_82293_ > blockMinZ && entityBB.f_82290_ < blockMaxZ) {
                // Block top surface is within range of player feet
                if (playerFeet >= blockMinY - 0.5 && playerFeet <= blockMaxY + 0.5) {
                    highestSurface = Math.max(highestSurface, blockMaxY);
                }
            }
        }
        return highestSurface;
    }

    /**
     * Add a single block to this physics entity.
     */
    public void addBlock(BlockPos pos) {
        BlockState state = this.m_9236_().m_8055_(pos);
        // Air is ignored, and nothing is removed from the world in that case.
        if (state.m_60795_()) return;

        // Calculate offset relative to entity position
        Vec3 center = this.m_20182_();
        Vec3 offset = new Vec3(
            (pos.m_123341_() + 0.5) - center.f_82479_,
            (pos.m_123342_() + 0.5) - center.f_82480_,
            (pos.m_123343_() + 0.5) - center.f_82481_);
        // Record the origin only while the two lists are index-aligned.
        if (originalBlockPositions.size() == blocks.size()) originalBlockPositions.add(pos.m_7949_());
        blocks.add(new BlockData(state, offset));
        // Setting the flag here makes the next server tick resend the list. Without it,
        // syncBlockData returns early and clients never render the new block.
        blocksDirty = true; // Force sync since blocks changed

        // Remove the block from the world
        this.m_9236_().m_7471_(pos, false);
    }

    /**
     * Set this as a meteor-like entity (glowing, flaming blocks).
     */
    public void setMeteorLike() {
        this.meteorLike = true;
        this.f_19804_.m_135381_(METEOR_LIKE, true);
    }

    public boolean isMeteorLike() {
        return meteorLike;
    }

    /**
     * Set rotation speed (degrees per tick).
     */
    public void setRotationSpeed(float rx, float ry, float rz) {
        this.rotationSpeed = new Vector3f(rx, ry, rz);
    }

    public Vector3f getRotationSpeed() {
        return rotationSpeed;
    }

    public Quaternionf getRotation() {
        return rotation;
    }

    public List<BlockData> getBlocks() {
        return blocks;
    }

    public Vec3 getCenterPos() {
        return this.m_20182_();
    }

    public void setOrbitCenter(Vec3 center) {
        this.orbitCenter = center;
    }

    public void setOrbitParams(double radius, double angle, double speed) {
        this.orbitRadius = radius;
        this.orbitAngle = angle;
        this.orbitSpeed = speed;
    }

    public void setPullTarget(Vec3 target) {
        this.pullTarget = target;
    }

    /**
     * Enables debris mode: this entity will only live for a limited time,
     * orbiting for a while, then falling and placing or restoring its blocks.
     * @param lifespanTicks Total lifespan in ticks (e.g., 300 = 15 seconds)
     * @param orbitTicks   How many ticks to orbit before falling (e.g., 200 = 10 seconds)
     */
    public void setDebrisMode(int lifespanTicks, int orbitTicks) {
        this.debrisMode = true;
        this.debrisLifespan = lifespanTicks;
        // Both deadlines are absolute ages counted from now. The order of calls to this and
        // setCageMode matters, because each overwrites startDiscardAge.
        this.debrisOrbitEndTime = this.age + orbitTicks;
        this.startDiscardAge = this.age + lifespanTicks;
    }

    /**
     * If true, debris that lands or expires is put back at its original positions.
     */
    public void setRestoreOnExpiry(boolean restore) {
        this.restoreOnExpiry = restore;
    }

    public boolean isDebrisMode() {
        return debrisMode;
    }

    // ===== Platform Mode Methods =====

    /**
     * Enables platform mode: blocks form a standable platform, no gravity,
     * entity stays alive indefinitely. Players who stand on it are carried
     * along by the entity's movement.
     */
    public void setPlatformMode(boolean mode) {
        this.platformMode = mode;
        this.f_19804_.m_135381_(PLATFORM_MODE, mode);
        this.m_20242_(mode);
    }

    public boolean isPlatformMode() {
        return platformMode;
    }

    @Override
    public boolean m_5829_() {
        return platformMode || super.m_5829_();
    }

    @Override
    public boolean m_6094_() {
        return platformMode;
    }

    @Override
    public void m_7334_(Entity entity) {
        if (platformMode) {
            // Don't push in platform mode — let the player stand on it
            return;
        }
        super.m_7334_(entity);
    }

    // ===== Cage Mode Methods =====

    /**
     * Enables cage mode: blocks orbit until activation, then fly to the target.
     * @param targetPos Where to fly to and place blocks
     * @param delayTicks Delay before activation
     */
    public void setCageMode(Vec3 targetPos, int delayTicks) {
        this.cageMode = true;
        this.cageTargetPos = targetPos;
        this.cageActivationAge = this.age + delayTicks;
        // The entity is always discarded 60 ticks (3 s) after activation, even if the target was
        // never reached.
        this.startDiscardAge = this.age + delayTicks + 60;
        // Disable gravity
        this.m_20242_(true);
    }

    public boolean isCageMode() {
        return cageMode;
    }

    /**
     * Returns the top surface Y of platform blocks (for riding physics).
     */
    @Override
    public double m_6048_() {
        // The value is relative to the entity position: the highest offset plus half a block. A
        // top block at offset y=1 gives 1.5.
        if (platformMode && !blocks.isEmpty()) {
            double maxY = blocks.get(0).offset.f_82480_;
            for (BlockData block : blocks) {
                if (block.offset.f_82480_ > maxY) maxY = block.offset.f_82480_;
            }
            return maxY + 0.5;
        }
        return super.m_6048_();
    }

    /**
     * Mark this entity for discard after a short delay.
     */
    public void markForDiscard() {
        // This overwrites any debris or cage deadline already set.
        this.startDiscardAge = this.age + 20; // Discard after 1 second
    }

    @Override
    public void m_8119_() {
        // Guards against the tick method being re-entered from inside itself. The finally block
        // always resets the flag, even when a branch returns early.
        if (ticking) return; // Prevent re-entrant ticking
        ticking = true;
        try {
            super.m_8119_();

            age++;

        // Update rotation
        rotation.rotateLocalX((float) Math.toRadians(rotationSpeed.x));
        rotation.rotateLocalY((float) Math.toRadians(rotationSpeed.y));
        rotation.rotateLocalZ((float) Math.toRadians(rotationSpeed.z));

        // Sync rotation and block data to clients
        if (!this.m_9236_().m_5776_()) {
            syncRotation();
            syncBlockData();
        }

        if (!this.m_9236_().m_5776_()) {
            if (platformMode) {
                // Platform mode: keep the current motion
                this.velocity = this.m_20184_();
                // Platform mode leaves velocity to external code through the entity motion, and
                // applies no gravity or drag here.
                if (age == 1) {
                }
            } else if (debrisMode) {
                // Debris mode: orbit for a while, then fall and discard (or restore)

                // Phase 1: check if debris should scatter
                if (startDiscardAge > 0 && age >= startDiscardAge) {
                    if (restoreOnExpiry) {
                        restoreBlocksToOriginal();
                    } else {
                        scatterDebris();
                    }
                    return;
                }
                if (age > MAX_AGE) {
                    if (restoreOnExpiry) {
                        restoreBlocksToOriginal();
                    } else {
                        scatterDebris();
                    }
                    return;
                }

                // Phase 2: after orbit period ends, drop out of orbit and fall
                if (orbitCenter != null && age >= debrisOrbitEndTime) {
                    orbitCenter = null;
                    // Give it a slight upward push before falling
                    velocity = velocity.m_82520_(0, 0.15, 0);
                }

                // Check ground collision
                if (this.m_20096_()) {
                    if (restoreOnExpiry) {
                        restoreBlocksToOriginal();
                    } else {
                        placeBlocksAndRemove();
                    }
                    return;
                }

                // Apply movement
                if (orbitCenter != null) {
                    // Orbiting with wobble
                    orbitAngle += orbitSpeed;
                    double r = orbitRadius;
                    double targetX = orbitCenter.f_82479_ + Math.cos(orbitAngle) * r;
                    double targetZ = orbitCenter.f_82481_ + Math.sin(orbitAngle) * r;
                    double bob = Math.sin(orbitAngle * 0.5 + age * 0.02) * r * 0.3;
                    double targetY = orbitCenter.f_82480_ + bob;

                    Vec3 targetPos = new Vec3(targetX, targetY, targetZ);
                    Vec3 toTarget = targetPos.m_82546_(this.m_20182_());
                    // The entity moves 6% of the remaining distance each tick. Then 0.97 damping
                    // is applied, so it eases toward the moving target point rather than snapping
                    // to it.
                    velocity = toTarget.m_82490_(0.06);

                    // Keep height near the orbit center
                    double heightCorrection = (orbitCenter.f_82480_ + 2.0 - this.m_20182_().f_82480_) * 0.015;
                    velocity = velocity.m_82520_(0, heightCorrection, 0);

                    velocity = velocity.m_82490_(0.97);

                    // Particles
                    if (age % 20 == 0) {
                        ((ServerLevel) this.m_9236_()).m_8767_(
                            ParticleTypes.f_123760_,
                            this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            1, 0.3, 0.3, 0.3, 0.005);
                    }
                } else {
                    // Falling after orbit period
                    velocity = velocity.m_82520_(0, GRAVITY, 0);
                    velocity = velocity.m_82490_(DRAG);
                }

            } else if (cageMode && cageTargetPos != null) {
                // Cage mode: orbit until activation, then fly to the target
                if (startDiscardAge > 0 && age >= startDiscardAge) {
                    placeBlocksAndRemove();
                    return;
                }

                if (age >= cageActivationAge) {
                    // ACTIVE PHASE: fly to target position, place blocks
                    Vec3 toTarget = cageTargetPos.m_82546_(this.m_20182_());
                    double dist = toTarget.m_82553_();

                    // Within one block the blocks are placed at the current position, not snapped
                    // to the target. The result can sit up to about a block off.
                    if (dist < 1.0) {
                        // Reached target — place blocks and remove entity
                        placeBlocksAndRemove();
                        return;
                    }

                    // Fly toward target rapidly
                    double speed = Math.min(0.6, dist * 0.08);
                    velocity = toTarget.m_82541_().m_82490_(speed);

                    // Small height correction to settle onto target Y
                    velocity = velocity.m_82520_(0, (cageTargetPos.f_82480_ - this.m_20182_().f_82480_) * 0.06, 0);

                } else {
                    // INACTIVE PHASE: orbit around the orbit center
                    if (orbitCenter != null) {
                        Vec3 toCenter = orbitCenter.m_82546_(this.m_20182_());
                        double dist = toCenter.m_82553_();

                        // Capture uses a distance of 35. Once inOrbit is set it stays set, so a
                        // cage entity never leaves the orbit.
                        if (dist > ORBIT_CAPTURE_DIST && !inOrbit) {
                            // Too far from center — fly toward it
                            Vec3 pullDir = toCenter.m_82541_();
                            velocity = velocity.m_82549_(pullDir.m_82490_(0.03));
                            velocity = velocity.m_82490_(0.98);
                        } else {
                            // At orbit distance — orbit the center
                            if (!inOrbit) {
                                inOrbit = true;
                                // The radius is kept at least 4 and then shrinks by 0.02 per tick
                                // down to 3. Going from 35 to 3 takes about 1600 ticks.
                                orbitRadius = Math.max(4.0, dist);
                                orbitAngle = Math.atan2(
                                    this.m_20182_().f_82481_ - orbitCenter.f_82481_,
                                    this.m_20182_().f_82479_ - orbitCenter.f_82479_);
                                orbitSpeed = 0.03 + this.f_19796_.m_188500_() * 0.02;
                            }

                            orbitAngle += orbitSpeed;
                            orbitRadius = Math.max(3.0, orbitRadius - 0.02); // Slowly decay toward center

                            double targetX = orbitCenter.f_82479_ + Math.cos(orbitAngle) * orbitRadius;
                            double targetZ = orbitCenter.f_82481_ + Math.sin(orbitAngle) * orbitRadius;
                            double bob = Math.sin(orbitAngle * 0.5 + age * 0.02) * orbitRadius * 0.3;
                            double targetY = orbitCenter.f_82480_ + bob;

                            Vec3 targetPos = new Vec3(targetX, targetY, targetZ);
                            Vec3 toTarget = targetPos.m_82546_(this.m_20182_());
                            velocity = toTarget.m_82490_(0.06);
                            velocity = velocity.m_82520_(0, (orbitCenter.f_82480_ + 2.0 - this.m_20182_().f_82480_) * 0.015, 0);
                            velocity = velocity.m_82490_(0.97);
                        }
                    }
                }

            } else {
                // Normal/meteor mode with gravity and possibly pull-in orbit

                // Check for expiry
                if (startDiscardAge > 0 && age >= startDiscardAge) {
                    placeBlocksAndRemove();
                    return;
                }

                // Check for age out
                if (age > MAX_AGE) {
                    placeBlocksAndRemove();
                    return;
                }

                // Check ground collision
                if (this.m_20096_()) {
                    if (meteorLike) {
                        // The explosion uses block interaction, then placeBlocksAndRemove fires a
                        // second blast with no block damage. The allowExplosions flag only stops
                        // beginExplosion itself from repeating.
                        beginExplosion(this.m_20183_());
                    }
                    placeBlocksAndRemove();
                    return;
                }

                // Apply physics
                if (meteorLike) {
                    velocity = velocity.m_82520_(0, -0.06, 0); // Faster gravity for meteors
                    double speed = velocity.m_82553_();
                    // Below METEOR_SPEED the velocity grows by 2% per tick on top of the extra
                    // gravity. Above it, only gravity and drag act.
                    if (speed < METEOR_SPEED) {
                        velocity = velocity.m_82490_(1.02);
                    }
                } else if (orbitCenter != null) {
                    Vec3 toCenter = orbitCenter.m_82546_(this.m_20182_());
                    double dist = toCenter.m_82553_();

                    // PHASE LOGIC:
                    // Stage 0: Far away - slow drift toward the center
                    // Stage 1: Captured by gravity - slow orbit with wobble
                    // Stage 2: Random pull-in - suddenly falling as a meteor

                    // Check if we should start orbiting (within capture range)
                    if (dist < ORBIT_CAPTURE_DIST && !inOrbit) {
                        inOrbit = true;
                        pullStage = 1;
                        orbitRadius = dist;
                        orbitAngle = Math.atan2(this.m_20182_().f_82481_ - orbitCenter.f_82481_, this.m_20182_().f_82479_ - orbitCenter.f_82479_);
                        // Very slow orbit speed for wobbly circular path
                        orbitSpeed = 0.03 + this.f_19796_.m_188500_() * 0.02; // ~0.03-0.05 rad/tick = ~2-3 degrees/tick
                    }

                    if (inOrbit) {
                        pullStage = 1;

                        // Gravitational slingshot: bend away as we approach
                        Vec3 toCenter2 = orbitCenter.m_82546_(this.m_20182_());
                        double dist2 = toCenter2.m_82553_();

                        // Bend away when close
                        double radialPull = 0;
                        // A positive radialPull grows the radius, pushing the entity outward near
                        // the centre, and a negative one draws it inward. The minimum radius is 3.
                        if (dist2 < 5) {
                            radialPull = 0.15; // Strong bend away close up
                        } else if (dist2 < 15) {
                            radialPull = 0.05; // Moderate bend away
                        } else {
                            radialPull = -0.02; // Slight inward pull at long range
                        }

                        // Tangential velocity (perpendicular to radius for circular motion)
                        Vec3 radialDir = toCenter2.m_82541_();
                        // tangentDir is computed but not used when building the velocity.
                        Vec3 tangentDir = new Vec3(-radialDir.f_82481_, 0, radialDir.f_82479_).m_82541_();

                        // Update orbit angle for slow, wobbly circular motion
                        orbitAngle += orbitSpeed;

                        // Update orbit radius with bend-away force
                        orbitRadius = Math.max(3.0, orbitRadius + radialPull);

                        // Calculate target position on orbit
                        double targetX = orbitCenter.f_82479_ + Math.cos(orbitAngle) * orbitRadius;
                        double targetZ = orbitCenter.f_82481_ + Math.sin(orbitAngle) * orbitRadius;

                        // Vertical wobble
                        double wobbleY = Math.sin(orbitAngle * 0.7) * 2.0;
                        double targetY = orbitCenter.f_82480_ + wobbleY;

                        // Move toward target position (correcting for wobble)
                        Vec3 targetPos = new Vec3(targetX, targetY, targetZ);
                        Vec3 toTarget = targetPos.m_82546_(this.m_20182_());
                        double correctionStrength = 0.1;
                        Vec3 orbitVelocity = toTarget.m_82490_(correctionStrength);

                        // Add slight vertical bob
                        double verticalPull = (orbitCenter.f_82480_ + 3.0 - this.m_20182_().f_82480_) * 0.03;
                        orbitVelocity = orbitVelocity.m_82520_(0, verticalPull, 0);

                        // Check for random pull-in (meteor-like takeover)
                        // 10% chance every 40 ticks (2 seconds) once older than 3 seconds
                        if (age % 40 == 0 && age > 60 && this.f_19796_.m_188500_() < 0.10) {
                            // Switch to falling
                            pullStage = 2;
                            inOrbit = false;
                            meteorLike = true;
                            this.f_19804_.m_135381_(METEOR_LIKE, true);
                            // Give downward velocity
                            velocity = new Vec3(
                                (this.f_19796_.m_188500_() - 0.5) * 0.5,
                                -0.3,
                                (this.f_19796_.m_188500_() - 0.5) * 0.5);
                        } else {
                            velocity = orbitVelocity;
                        }
                    } else {
                        // Far away - slow drift toward center
                        Vec3 pullDir = orbitCenter.m_82546_(this.m_20182_()).m_82541_();
                        double pullStrength = 0.02;
                        velocity = velocity.m_82549_(pullDir.m_82490_(pullStrength));
                        velocity = velocity.m_82490_(0.98);
                    }
                } else {
                    // Apply gravity normally
                    velocity = velocity.m_82520_(0, GRAVITY, 0);
                }

                // Apply drag
                velocity = velocity.m_82490_(DRAG);
            }

            // Spawn trail particles
            if (!platformMode && !debrisMode && age % 10 == 0) {
                ServerLevel sl = (ServerLevel) this.m_9236_();
                if (meteorLike) {
                    sl.m_8767_(
                        ParticleTypes.f_123744_,
                        this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        2, 0.3, 0.3, 0.3, 0.01);
                } else if (inOrbit) {
                    // Trail while orbiting
                    sl.m_8767_(
                        ParticleTypes.f_123760_,
                        this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        1, 0.1, 0.1, 0.1, 0.005);
                } else {
                    sl.m_8767_(
                        ParticleTypes.f_123762_,
                        this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        1, 0.1, 0.1, 0.1, 0.01);
                }
            }

            // Meteor whooshing sound
            if (meteorLike && age % 5 == 0) {
                this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11937_, SoundSource.BLOCKS, 0.3f, 0.5f);
            }
        }

            // Collisions (standard physics)
            if (!platformMode && this.f_19862_) {
                // Dampen horizontal motion on wall contact
                velocity = new Vec3(velocity.f_82479_ * 0.8, velocity.f_82480_, velocity.f_82481_ * 0.8);
            }

            // Apply velocity to position
            if (!platformMode || !this.m_9236_().m_5776_()) {
                this.m_20256_(velocity);
                this.m_6034_(this.m_20185_() + velocity.f_82479_, this.m_20186_() + velocity.f_82480_, this.m_20189_() + velocity.f_82481_);
            }

            // Block landing detection (server side only)
            // Check the block just below the entity center; if it is solid, snap on top of it
            // and mark the entity as on the ground.
            if (!this.m_9236_().m_5776_() && velocity.f_82480_ < -0.01 && !platformMode && (!debrisMode || orbitCenter == null) && !cageMode) {
                BlockPos beneath = BlockPos.m_274561_(this.m_20185_(), this.m_20186_() - 0.55, this.m_20189_());
                if (!this.m_9236_().m_8055_(beneath).m_60795_() && !this.m_9236_().m_8055_(beneath).m_247087_()) {
                    this.m_6853_(true);
                    this.m_6034_(this.m_20185_(), beneath.m_123342_() + 1.0 - (this.m_20191_().f_82289_ - this.m_20186_()), this.m_20189_());
                }
            }

            // Platform mode: move standing players with the platform
            if (!this.m_9236_().m_5776_() && platformMode && !blocks.isEmpty()) {
                // m_6048_ is relative, so it is added to the entity Y to get the world surface
                // height.
                double surfaceY = this.m_20186_() + this.m_6048_();
                List<Player> riders = this.m_9236_().m_45976_(
                    Player.class, this.m_20191_().m_82363_(0, 2.0, 0).m_82400_(1.0));
                for (Player player : riders) {
                    if (player.m_20159_()) continue;
                    double playerFeet = player.m_20186_();
                    // Only players whose feet are below the surface but no more than 2 blocks
                    // under the entity origin are lifted. Players already on top are not moved
                    // again.
                    if (playerFeet < surfaceY - 0.05 && playerFeet > this.m_20186_() - 2.0) {
                        // Directly set position to avoid any velocity jolt
                        player.m_6034_(
                            player.m_20185_() + velocity.f_82479_,   // Correct for our velocity
                            surfaceY + 0.02,
                            player.m_20189_() + velocity.f_82481_);
                    }
                }
            }
        } finally {
            ticking = false;
        }
    }

    private void beginExplosion(BlockPos pos) {
        if (!allowExplosions) return;

        allowExplosions = false;

        if (!this.m_9236_().m_5776_()) {
            ServerLevel sl = (ServerLevel) this.m_9236_();
            sl.m_254849_(this, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                meteorLike ? 2.0f : 0.5f,
                Level.ExplosionInteraction.BLOCK);
        }
    }

    private void placeBlocksAndRemove() {
        if (this.m_9236_().m_5776_()) {
            this.m_146870_();
            return;
        }

        ServerLevel level = (ServerLevel) this.m_9236_();

        for (BlockData block : blocks) {
            BlockPos pos = BlockPos.m_274561_(
                this.m_20185_() + block.offset.f_82479_,
                this.m_20186_() + block.offset.f_82480_,
                this.m_20189_() + block.offset.f_82481_);

            // Only place if the space is air or replaceable
            if (level.m_46859_(pos) || level.m_8055_(pos).m_247087_()) {
                level.m_7731_(pos, block.state, 3);
            }
        }

        // Notify clients that these blocks were just placed (for effects)
        for (BlockData block : blocks) {
            BlockPos pos = BlockPos.m_274561_(
                this.m_20185_() + block.offset.f_82479_,
                this.m_20186_() + block.offset.f_82480_,
                this.m_20189_() + block.offset.f_82481_);
            // Event 2001 is the block-break effect. It fires for every block, even ones skipped
            // above.
            level.m_46796_(2001, pos, Block.m_49956_(block.state));
        }

        // Explosion on impact for meteors
        if (meteorLike) {
            level.m_254849_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1.5f, Level.ExplosionInteraction.NONE);
        }

        this.m_146870_();
    }

    /**
     * Restores blocks back to their original world positions.
     * Used when debris expires or lands with restore enabled.
     */
    public void restoreBlocksToOriginal() {
        if (this.m_9236_().m_5776_()) {
            this.m_146870_();
            return;
        }

        ServerLevel level = (ServerLevel) this.m_9236_();

        // The loop is bounded by both lists, so entities without recorded origins restore nothing
        // and just vanish.
        for (int i = 0; i < blocks.size() && i < originalBlockPositions.size(); i++) {
            BlockPos pos = originalBlockPositions.get(i);
            // Only restore if the space is air or replaceable
            if (level.m_46859_(pos) || level.m_8055_(pos).m_247087_()) {
                level.m_7731_(pos, blocks.get(i).state, 3);
            }
        }

        this.m_146870_();
    }

    private void fadeAway() {
        if (this.m_9236_().m_5776_()) {
            this.m_146870_();
            return;
        }

        ServerLevel level = (ServerLevel) this.m_9236_();
        for (BlockData block : blocks) {
            double px = this.m_20185_() + block.offset.f_82479_;
            double py = this.m_20186_() + block.offset.f_82480_;
            double pz = this.m_20189_() + block.offset.f_82481_;
            for (int i = 0; i < 3; i++) {
                level.m_8767_(
                    ParticleTypes.f_123762_,
                    px, py, pz,
                    1, 0.2, 0.2, 0.2, 0.02);
            }
        }
        this.m_146870_();
    }

    /**
     * Drops the debris to the ground: moves the entity onto the first solid
     * block below it, then places the blocks and discards the entity.
     */
    private void scatterDebris() {
        if (this.m_9236_().m_5776_()) {
            this.m_146870_();
            return;
        }

        ServerLevel sl = (ServerLevel) this.m_9236_();

        // Find the ground level near the center
        BlockPos center = BlockPos.m_274561_(this.m_20185_(), this.m_20186_(), this.m_20189_());
        int gx = center.m_123341_(), gz = center.m_123343_(), gy = center.m_123342_();

        // Scan down to find ground
        BlockPos landPos = null;
        // The scan goes at most 128 blocks down and stops above the world's minimum Y. If no
        // ground is found, blocks are placed wherever the entity is.
        for (int dy = 0; dy < 128 && gy - dy > sl.m_141937_(); dy++) {
            BlockPos testPos = new BlockPos(gx, gy - dy, gz);
            BlockState testState = sl.m_8055_(testPos);
            if (!testState.m_60795_() && !testState.m_247087_()) {
                // Found ground - place debris on top
                landPos = testPos.m_7494_();
                break;
            }
        }

        // If we found ground, move the physics entity there
        if (landPos != null) {
            this.m_6034_(landPos.m_123341_() + 0.5, landPos.m_123342_() - (this.m_20191_().f_82289_ - this.m_20186_()), landPos.m_123343_() + 0.5);
        }

        // Place blocks in world
        placeBlocksAndRemove();
    }

    /**
     * Syncs the rotation to clients as euler angles.
     */
    private void syncRotation() {
        // Convert quaternion to euler angles for client-side rendering
        float[] euler = new float[]{
            (float) Math.toDegrees(Math.atan2(2 * (rotation.w() * rotation.x() + rotation.y() * rotation.z()),
                1 - 2 * (rotation.x() * rotation.x() + rotation.y() * rotation.y()))),
            (float) Math.toDegrees(Math.asin(2 * (rotation.w() * rotation.y() - rotation.z() * rotation.x()))),
            (float) Math.toDegrees(Math.atan2(2 * (rotation.w() * rotation.z() + rotation.x() * rotation.y()),
                1 - 2 * (rotation.y() * rotation.y() + rotation.z() * rotation.z())))
        };
        this.f_19804_.m_135381_(ROT_X, euler[0]);
        this.f_19804_.m_135381_(ROT_Y, euler[1]);
        this.f_19804_.m_135381_(ROT_Z, euler[2]);
    }

    /**
     * Starts true so the first syncBlockData call always sends the list.
     */
    private boolean blocksDirty = true;

    public void syncBlockData() {
        // Sends only while blocksDirty is set. It starts true and is set by addBlock and by
        // loading from NBT, and it is cleared after each send. The tick loop therefore sends the
        // block list once per change, not every tick. Any code that changes the list must set
        // blocksDirty, or clients keep the old shapes.
        if (!blocksDirty) return; // Only sync when blocks changed

        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (BlockData block : blocks) {
            CompoundTag blockTag = new CompoundTag();
            blockTag.m_128365_("state", NbtUtils.m_129202_(block.state));
            blockTag.m_128347_("ox", block.offset.f_82479_);
            blockTag.m_128347_("oy", block.offset.f_82480_);
            blockTag.m_128347_("oz", block.offset.f_82481_);
            list.add(blockTag);
        }
        tag.m_128365_("blocks", list);
        this.f_19804_.m_135381_(BLOCK_DATA, tag);
        blocksDirty = false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Debris, restore and start-discard state are read back along with the blocks. Platform
        // mode is not: whoever held the platform keeps it only in memory, so a reloaded platform
        // falls and places its blocks.
        blocks.clear();
        originalBlockPositions.clear();
        blocksDirty = true;
        if (tag.m_128441_("Blocks")) {
            ListTag list = tag.m_128437_("Blocks", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag blockTag = list.m_128728_(i);
                BlockState state = NbtUtils.m_247651_(
                    this.m_9236_().m_246945_(Registries.f_256747_),
                    blockTag.m_128469_("state"));
                Vec3 offset = new Vec3(
                    blockTag.m_128459_("ox"),
                    blockTag.m_128459_("oy"),
                    blockTag.m_128459_("oz"));
                blocks.add(new BlockData(state, offset));
                if (blockTag.m_128441_("px")) {
                    originalBlockPositions.add(new BlockPos(
                        blockTag.m_128451_("px"), blockTag.m_128451_("py"), blockTag.m_128451_("pz")));
                }
            }
        }
        if (tag.m_128441_("MeteorLike")) {
            meteorLike = tag.m_128471_("MeteorLike");
            this.f_19804_.m_135381_(METEOR_LIKE, meteorLike);
        }
        if (tag.m_128441_("OrbitCenterX")) {
            orbitCenter = new Vec3(
                tag.m_128459_("OrbitCenterX"),
                tag.m_128459_("OrbitCenterY"),
                tag.m_128459_("OrbitCenterZ"));
            orbitRadius = tag.m_128459_("OrbitRadius");
            orbitAngle = tag.m_128459_("OrbitAngle");
            orbitSpeed = tag.m_128459_("OrbitSpeed");
            inOrbit = tag.m_128471_("InOrbit");
            pullStage = tag.m_128451_("PullStage");
        }
        if (tag.m_128441_("CageMode")) {
            cageMode = tag.m_128471_("CageMode");
            cageActivationAge = tag.m_128451_("CageActivationAge");
            // The target is always rebuilt from the saved doubles. If none were saved, the missing
            // keys produce (0,0,0).
            cageTargetPos = new Vec3(tag.m_128459_("CageTargetX"), tag.m_128459_("CageTargetY"), tag.m_128459_("CageTargetZ"));
        }
        if (tag.m_128441_("DebrisMode")) {
            debrisMode = tag.m_128471_("DebrisMode");
            debrisLifespan = tag.m_128451_("DebrisLifespan");
            debrisOrbitEndTime = tag.m_128451_("DebrisOrbitEndTime");
            restoreOnExpiry = tag.m_128471_("RestoreOnExpiry");
            startDiscardAge = tag.m_128451_("StartDiscardAge");
            age = tag.m_128451_("PhysicsAge");
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (BlockData block : blocks) {
            CompoundTag blockTag = new CompoundTag();
            blockTag.m_128365_("state", NbtUtils.m_129202_(block.state));
            blockTag.m_128347_("ox", block.offset.f_82479_);
            blockTag.m_128347_("oy", block.offset.f_82480_);
            blockTag.m_128347_("oz", block.offset.f_82481_);
            list.add(blockTag);
        }
        // The "Blocks" key here differs in case from the synced "blocks" key, and the two formats
        // are read separately.
        for (int i = 0; i < originalBlockPositions.size() && i < list.size(); i++) {
            CompoundTag blockTag = list.m_128728_(i);
            BlockPos pos = originalBlockPositions.get(i);
            blockTag.m_128405_("px", pos.m_123341_());
            blockTag.m_128405_("py", pos.m_123342_());
            blockTag.m_128405_("pz", pos.m_123343_());
        }
        tag.m_128365_("Blocks", list);
        tag.m_128379_("MeteorLike", meteorLike);
        if (orbitCenter != null) {
            tag.m_128347_("OrbitCenterX", orbitCenter.f_82479_);
            tag.m_128347_("OrbitCenterY", orbitCenter.f_82480_);
            tag.m_128347_("OrbitCenterZ", orbitCenter.f_82481_);
            tag.m_128347_("OrbitRadius", orbitRadius);
            tag.m_128347_("OrbitAngle", orbitAngle);
            tag.m_128347_("OrbitSpeed", orbitSpeed);
            tag.m_128379_("InOrbit", inOrbit);
            tag.m_128405_("PullStage", pullStage);
        }
        tag.m_128379_("CageMode", cageMode);
        tag.m_128405_("CageActivationAge", cageActivationAge);
        tag.m_128379_("DebrisMode", debrisMode);
        tag.m_128405_("DebrisLifespan", debrisLifespan);
        tag.m_128405_("DebrisOrbitEndTime", debrisOrbitEndTime);
        tag.m_128379_("RestoreOnExpiry", restoreOnExpiry);
        tag.m_128405_("StartDiscardAge", startDiscardAge);
        tag.m_128405_("PhysicsAge", age);
        if (cageTargetPos != null) {
            tag.m_128347_("CageTargetX", cageTargetPos.f_82479_);
            tag.m_128347_("CageTargetY", cageTargetPos.f_82480_);
            tag.m_128347_("CageTargetZ", cageTargetPos.f_82481_);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // The standard add-entity packet is enough because the block list reaches clients through
        // synced entity data.
        return new ClientboundAddEntityPacket(this);
    }

    public static class BlockData {
        public final BlockState state;
        public final Vec3 offset;

        public BlockData(BlockState state, Vec3 offset) {
            this.state = state;
            this.offset = offset;
        }
    }
}
