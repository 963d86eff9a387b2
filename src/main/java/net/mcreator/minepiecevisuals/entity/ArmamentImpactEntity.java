/*
 * Represents an impact visual whose whole state lives in synchronized entity data. spawnImpact
 * clamps lifetime, size and width to minimums, turns the direction into a unit vector, writes
 * every field and only then hands the entity to level.m_7967_. The getters read those fields back,
 * and m_7380_ and m_7378_ copy them to and from a tag under matching keys. m_8119_ resets movement
 * each tick and, when level.m_5776_ is false, discards the entity once f_19797_ reaches the stored
 * lifetime.
 */
package net.mcreator.minepiecevisuals.entity;

import net.mcreator.minepiecevisuals.init.ModEntities;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * Short-lived visual entity marking an Armament impact. It carries no combat logic.
 */
public class ArmamentImpactEntity extends Entity {

    /**
     * Values for the COLOR field; EMISSION_HIT (0) is also the default given in m_8097_.
     */
    public static final int EMISSION_HIT = 0;
    public static final int INTERNAL_HIT = 1;

    /**
     * Each accessor is registered for this class and gets its default in m_8097_; spawning,
     * getters and tag code all go through these same accessors.
     */
    public static final EntityDataAccessor<Integer> LIFETIME =
            SynchedEntityData.m_135353_(ArmamentImpactEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.m_135353_(ArmamentImpactEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> WIDTH =
            SynchedEntityData.m_135353_(ArmamentImpactEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.m_135353_(ArmamentImpactEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> SEED =
            SynchedEntityData.m_135353_(ArmamentImpactEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Float> DIR_X =
            SynchedEntityData.m_135353_(ArmamentImpactEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> DIR_Y =
            SynchedEntityData.m_135353_(ArmamentImpactEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> DIR_Z =
            SynchedEntityData.m_135353_(ArmamentImpactEntity.class, EntityDataSerializers.f_135029_);

    /**
     * The m_20242_(true) set here is applied again every tick in m_8119_.
     */
    public ArmamentImpactEntity(EntityType<? extends ArmamentImpactEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * The packet's contents are not read; the entity is built from the registered ARMAMENT_IMPACT
     * type like any other.
     */
    public ArmamentImpactEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.ARMAMENT_IMPACT.get(), world);
    }

    public static ArmamentImpactEntity spawnImpact(Level level, double x, double y, double z,
                                                   int lifetime, float size, float width,
                                                   int colorMode, int seed,
                                                   double dx, double dy, double dz) {
        ArmamentImpactEntity e = new ArmamentImpactEntity(ModEntities.ARMAMENT_IMPACT.get(), level);
        e.m_6034_(x, y, z);
        // Minimums apply to small inputs: lifetime 0 becomes 2, size 0.1 becomes 0.4, width 0.01
        // becomes 0.04, while larger values pass through unchanged.
        e.f_19804_.m_135381_(LIFETIME, Math.max(2, lifetime));
        e.f_19804_.m_135381_(SIZE, Math.max(0.4F, size));
        e.f_19804_.m_135381_(WIDTH, Math.max(0.04F, width));
        e.f_19804_.m_135381_(COLOR, colorMode);
        e.f_19804_.m_135381_(SEED, seed);
        // Stores a unit direction: (3, 0, 4) has length 5 and is stored as (0.6, 0, 0.8).
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A near-zero vector would divide by almost nothing, so it falls back to +Z (0, 0, 1), the
        // same direction as the default.
        if (len < 0.0001) { dx = 0; dy = 0; dz = 1; len = 1; }
        e.f_19804_.m_135381_(DIR_X, (float) (dx / len));
        e.f_19804_.m_135381_(DIR_Y, (float) (dy / len));
        e.f_19804_.m_135381_(DIR_Z, (float) (dz / len));
        // The entity joins the level only after every field has been set.
        level.m_7967_(e);
        return e;
    }

    public int getLifetime() { return this.f_19804_.m_135370_(LIFETIME); }
    public float getSize() { return this.f_19804_.m_135370_(SIZE); }
    public float getWidth() { return this.f_19804_.m_135370_(WIDTH); }
    public int getColorMode() { return this.f_19804_.m_135370_(COLOR); }
    public int getSeed() { return this.f_19804_.m_135370_(SEED); }
    public float getDirX() { return this.f_19804_.m_135370_(DIR_X); }
    public float getDirY() { return this.f_19804_.m_135370_(DIR_Y); }
    public float getDirZ() { return this.f_19804_.m_135370_(DIR_Z); }

    @Override
    protected void m_8097_() {
        // Defaults for an entity not built through spawnImpact: lifetime 12, size 2, width 0.2,
        // kind EMISSION_HIT, seed 0, direction +Z.
        this.f_19804_.m_135372_(LIFETIME, 12);
        this.f_19804_.m_135372_(SIZE, 2.0F);
        this.f_19804_.m_135372_(WIDTH, 0.2F);
        this.f_19804_.m_135372_(COLOR, EMISSION_HIT);
        this.f_19804_.m_135372_(SEED, 0);
        this.f_19804_.m_135372_(DIR_X, 0.0F);
        this.f_19804_.m_135372_(DIR_Y, 0.0F);
        this.f_19804_.m_135372_(DIR_Z, 1.0F);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Values are taken as stored, without the minimums or normalising that spawnImpact
        // applies.
        this.f_19804_.m_135381_(LIFETIME, tag.m_128451_("Lifetime"));
        this.f_19804_.m_135381_(SIZE, tag.m_128457_("Size"));
        this.f_19804_.m_135381_(WIDTH, tag.m_128457_("Width"));
        this.f_19804_.m_135381_(COLOR, tag.m_128451_("Color"));
        this.f_19804_.m_135381_(SEED, tag.m_128451_("Seed"));
        this.f_19804_.m_135381_(DIR_X, tag.m_128457_("Dx"));
        this.f_19804_.m_135381_(DIR_Y, tag.m_128457_("Dy"));
        this.f_19804_.m_135381_(DIR_Z, tag.m_128457_("Dz"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Keys must match those read in m_7378_; Lifetime, Color and Seed are written as ints, the
        // rest as floats.
        tag.m_128405_("Lifetime", getLifetime());
        tag.m_128350_("Size", getSize());
        tag.m_128350_("Width", getWidth());
        tag.m_128405_("Color", getColorMode());
        tag.m_128405_("Seed", getSeed());
        tag.m_128350_("Dx", getDirX());
        tag.m_128350_("Dy", getDirY());
        tag.m_128350_("Dz", getDirZ());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_8119_() {
        // After super's tick, m_20242_(true) is reapplied and m_20334_ gets zeros, so each tick
        // ends with these values reset whatever super.m_8119_ changed.
        super.m_8119_();
        this.m_20242_(true);
        this.m_20334_(0.0, 0.0, 0.0);
        // Expiry runs only when level.m_5776_ is false; with the default lifetime 12 the entity is
        // discarded on the tick f_19797_ reaches 12.
        if (!this.m_9236_().m_5776_() && this.f_19797_ >= this.getLifetime()) {
            this.m_146870_();
        }
    }

    @Override
    public net.minecraft.world.phys.AABB m_6921_() {
        // Half-size r counts size as at least 4, then adds 18: size 2 gives r = 22, size 10 gives
        // r = 28.
        float r = Math.max(4.0F, this.getSize()) + 18.0F;
        return new net.minecraft.world.phys.AABB(
                this.m_20185_() - r, this.m_20186_() - r, this.m_20189_() - r,
                this.m_20185_() + r, this.m_20186_() + r, this.m_20189_() + r);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // A removal with reason KILLED returns before super and so does not take effect; every
        // other reason is passed on.
        if (reason == Entity.RemovalReason.KILLED) return;
        super.m_142687_(reason);
    }

    /**
     * Empty override; the three hooks below all answer false, and m_6469_ ignores any damage
     * source and amount.
     */
    @Override
    public void m_6074_() {}
    @Override
    public boolean m_6097_() { return false; }
    @Override
    public boolean m_6087_() { return false; }
    @Override
    public boolean m_6469_(DamageSource source, float amount) { return false; }
}
