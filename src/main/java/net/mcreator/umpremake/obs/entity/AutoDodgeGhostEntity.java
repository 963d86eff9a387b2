/*
 * Defines a short-lived, unsaved living entity that copies how a player looks at one moment, so a
 * renderer can draw a clone of them. The server calls capturePose, which writes rotations, limb
 * swing, bounding size and the owner's UUID into synchronized entity data registered in m_8097_;
 * the getters read those values back on either side. Armor, size and a PoseSnapshot are plain
 * unsynchronized fields filled through their setters and read by m_6844_, m_6168_ and the
 * renderer. m_8119_ counts calls and discards the entity once the count passes LIFETIME_TICKS,
 * while damage, equipment writes and tag saving are refused or ignored.
 */
package net.mcreator.umpremake.obs.entity;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.umpremake.obs.client.renderer.PoseSnapshot;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * AutoDodgeGhostEntity — transient "afterimage" body spawned when the
 * Observation Haki auto-dodge fires. Synced pose plus client-side armor so the
 * renderer can draw a player clone. Lasts 20 ticks then auto-discards.
 */
public class AutoDodgeGhostEntity extends LivingEntity {

    /**
     * m_8119_ compares this with f_19797_ using a strict greater-than after the increment, so the
     * discard happens on the first call where the counter reaches 21, not 20.
     */
    private static final int LIFETIME_TICKS = 20;

    /**
     * Each accessor in this group is registered with a default in m_8097_, written once by
     * capturePose and read by its matching getter. Because these are synchronized entity data, the
     * values the server writes are the ones client-side getters return.
     */
    private static final EntityDataAccessor<Float> DATA_GHOST_Y_ROT =
        SynchedEntityData.m_135353_(AutoDodgeGhostEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_GHOST_X_ROT =
        SynchedEntityData.m_135353_(AutoDodgeGhostEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_GHOST_Y_BODY_ROT =
        SynchedEntityData.m_135353_(AutoDodgeGhostEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_GHOST_Y_HEAD_ROT =
        SynchedEntityData.m_135353_(AutoDodgeGhostEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_GHOST_LIMB_SWING =
        SynchedEntityData.m_135353_(AutoDodgeGhostEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_GHOST_LIMB_SWING_AMOUNT =
        SynchedEntityData.m_135353_(AutoDodgeGhostEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Empty until capturePose runs; getOwner treats an empty value as no owner and returns null
     * without searching.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_GHOST_OWNER =
        SynchedEntityData.m_135353_(AutoDodgeGhostEntity.class, EntityDataSerializers.f_135041_);
    /**
     * The defaults are 0.6 by 1.8 until capturePose replaces them with the owner's m_20205_ and
     * m_20206_ values.
     */
    private static final EntityDataAccessor<Float> DATA_GHOST_BB_WIDTH =
        SynchedEntityData.m_135353_(AutoDodgeGhostEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_GHOST_BB_HEIGHT =
        SynchedEntityData.m_135353_(AutoDodgeGhostEntity.class, EntityDataSerializers.f_135029_);

    /**
     * capturePose sets this directly on the instance it runs on; otherwise getOwner's search fills
     * it lazily. It is not synchronized, so each side keeps its own value.
     */
    private LivingEntity cachedOwner;
    private boolean firstRenderHandled = false;
    /**
     * Held as Object and cast in getPoseSnapshot; setPoseSnapshot is the only writer here and
     * takes a PoseSnapshot, so the cast holds. The value is null until that setter is called.
     */
    private Object poseSnapshot;
    /**
     * Not synchronized; setClientSize keeps it strictly positive.
     */
    private float clientSize = 1.0f;
    /**
     * Four slots, indexed the way m_6844_ reads them (0 head, 1 chest, 2 legs, 3 feet), each
     * starting as ItemStack.f_41583_.
     */
    private net.minecraft.world.item.ItemStack[] clientArmor = new net.minecraft.world.item.ItemStack[] {
        net.minecraft.world.item.ItemStack.f_41583_, net.minecraft.world.item.ItemStack.f_41583_,
        net.minecraft.world.item.ItemStack.f_41583_, net.minecraft.world.item.ItemStack.f_41583_
    };

    public AutoDodgeGhostEntity(EntityType<? extends AutoDodgeGhostEntity> type, Level level) {
        super((EntityType) type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
        this.m_20225_(true);
        // The m_21153_ call runs only when m_5776_ is false for the level, which is the same
        // condition m_8119_ requires before discarding.
        if (!level.m_5776_()) {
            this.m_21153_(20.0f);
        }
    }

    @Override
    protected void m_8097_() {
        // The super call runs first so the parent's entries exist. Every accessor then gets a
        // default here, and the getters return these defaults before capturePose.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_GHOST_Y_ROT, 0.0f);
        this.f_19804_.m_135372_(DATA_GHOST_X_ROT, 0.0f);
        this.f_19804_.m_135372_(DATA_GHOST_Y_BODY_ROT, 0.0f);
        this.f_19804_.m_135372_(DATA_GHOST_Y_HEAD_ROT, 0.0f);
        this.f_19804_.m_135372_(DATA_GHOST_LIMB_SWING, 0.0f);
        this.f_19804_.m_135372_(DATA_GHOST_LIMB_SWING_AMOUNT, 0.0f);
        this.f_19804_.m_135372_(DATA_GHOST_OWNER, Optional.empty());
        this.f_19804_.m_135372_(DATA_GHOST_BB_WIDTH, 0.6f);
        this.f_19804_.m_135372_(DATA_GHOST_BB_HEIGHT, 1.8f);
    }

    /** Capture the player's current pose + dimensions. Called server-side at spawn. */
    public void capturePose(LivingEntity owner) {
        // Writes all nine accessors from the owner's current values and caches the owner, so
        // getOwner on this instance returns it without a search. AutoDodgeHandler calls this
        // before positioning the ghost and adding it to the level.
        this.f_19804_.m_135381_(DATA_GHOST_Y_ROT, owner.m_146908_());
        this.f_19804_.m_135381_(DATA_GHOST_X_ROT, owner.m_146909_());
        this.f_19804_.m_135381_(DATA_GHOST_Y_BODY_ROT, owner.f_20883_);
        this.f_19804_.m_135381_(DATA_GHOST_Y_HEAD_ROT, owner.f_20885_);
        this.f_19804_.m_135381_(DATA_GHOST_LIMB_SWING, owner.f_19787_);
        this.f_19804_.m_135381_(DATA_GHOST_LIMB_SWING_AMOUNT, owner.f_19867_);
        this.f_19804_.m_135381_(DATA_GHOST_OWNER, Optional.of(owner.m_20148_()));
        this.f_19804_.m_135381_(DATA_GHOST_BB_WIDTH, owner.m_20205_());
        this.f_19804_.m_135381_(DATA_GHOST_BB_HEIGHT, owner.m_20206_());
        this.cachedOwner = owner;
    }

    /**
     * Each getter unboxes the synchronized Float; before capturePose they return the m_8097_
     * defaults, such as 0.0 rotation and a 0.6 width.
     */
    public float getGhostYRot() { return (Float) this.f_19804_.m_135370_(DATA_GHOST_Y_ROT); }
    public float getGhostXRot() { return (Float) this.f_19804_.m_135370_(DATA_GHOST_X_ROT); }
    public float getGhostYBodyRot() { return (Float) this.f_19804_.m_135370_(DATA_GHOST_Y_BODY_ROT); }
    public float getGhostYHeadRot() { return (Float) this.f_19804_.m_135370_(DATA_GHOST_Y_HEAD_ROT); }
    public float getGhostLimbSwing() { return (Float) this.f_19804_.m_135370_(DATA_GHOST_LIMB_SWING); }
    public float getGhostLimbSwingAmount() { return (Float) this.f_19804_.m_135370_(DATA_GHOST_LIMB_SWING_AMOUNT); }
    public float getGhostBbWidth() { return (Float) this.f_19804_.m_135370_(DATA_GHOST_BB_WIDTH); }
    public float getGhostBbHeight() { return (Float) this.f_19804_.m_135370_(DATA_GHOST_BB_HEIGHT); }

    public float getClientSize() { return this.clientSize; }
    /**
     * Any value not greater than zero becomes 1.0, and so does NaN, since NaN > 0 is false. For
     * example, setClientSize(-2) stores 1.0 and setClientSize(0.5f) stores 0.5.
     */
    public void setClientSize(float size) { this.clientSize = size > 0.0f ? size : 1.0f; }

    /**
     * Always fills exactly four slots. A null array, an array shorter than four or a null entry
     * leaves f_41583_ in that slot, and entries past index 3 are ignored; for example, a
     * two-element array sets head and chest and empties legs and feet.
     */
    public void setClientArmor(net.minecraft.world.item.ItemStack[] armor) {
        for (int i = 0; i < 4; i++) {
            // Stores what m_41777_ returns for the entry rather than the entry itself.
            this.clientArmor[i] = (armor != null && i < armor.length && armor[i] != null)
                ? armor[i].m_41777_() : net.minecraft.world.item.ItemStack.f_41583_;
        }
    }

    /**
     * Returns the field array itself, so writing into it changes what m_6844_ and m_6168_ return.
     */
    public net.minecraft.world.item.ItemStack[] getClientArmor() { return this.clientArmor; }

    @Nullable
    public PoseSnapshot getPoseSnapshot() { return (PoseSnapshot) this.poseSnapshot; }

    public void setPoseSnapshot(PoseSnapshot snap) { this.poseSnapshot = snap; }

    /**
     * Lookup order: with no stored UUID the result is null. A cached owner for which m_213877_ is
     * false is returned directly. Otherwise the first LivingEntity with that UUID inside this
     * entity's m_20191_ box, grown by 32.0, becomes the cache. If that search finds nothing, the
     * current cachedOwner is returned as it is, which is null when nothing was ever cached.
     */
    @Nullable
    public LivingEntity getOwner() {
        Optional<UUID> ownerId = (Optional<UUID>) this.f_19804_.m_135370_(DATA_GHOST_OWNER);
        if (ownerId.isEmpty()) return null;
        if (this.cachedOwner != null && !this.cachedOwner.m_213877_()) return this.cachedOwner;
        List<LivingEntity> found = this.m_9236_().m_6443_(
            LivingEntity.class,
            this.m_20191_().m_82400_(32.0),
            e -> e.m_20148_().equals(ownerId.get())
        );
        if (!found.isEmpty()) this.cachedOwner = found.get(0);
        return this.cachedOwner;
    }

    /**
     * Does not call super.m_8119_. Each call only bumps f_19797_, passes zeros to m_20334_ and,
     * where m_5776_ is false, calls m_146870_ once the count is past LIFETIME_TICKS.
     */
    @Override
    public void m_8119_() {
        ++this.f_19797_;
        this.m_20334_(0.0, 0.0, 0.0);
        if (!this.m_9236_().m_5776_() && this.f_19797_ > LIFETIME_TICKS) {
            this.m_146870_();
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Returns false for every source and amount, with no other effect.
        return false;
    }

    /**
     * Both m_6094_ and m_6087_ return a fixed false with no condition.
     */
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    public Iterable<net.minecraft.world.item.ItemStack> m_6168_() {
        // Builds a new list from the four clientArmor entries on each call, in head, chest, legs,
        // feet order. List.of rejects null elements, and setClientArmor never stores null.
        return List.of(this.clientArmor);
    }

    @Override
    public net.minecraft.world.item.ItemStack m_6844_(EquipmentSlot slot) {
        // Only the four armor slots map into clientArmor; every other slot, such as either hand,
        // gets f_41583_.
        switch (slot) {
            case HEAD:  return this.clientArmor[0];
            case CHEST: return this.clientArmor[1];
            case LEGS:  return this.clientArmor[2];
            case FEET:  return this.clientArmor[3];
            default:    return net.minecraft.world.item.ItemStack.f_41583_;
        }
    }

    /**
     * Leaves clientArmor as it is; its contents change only through setClientArmor or through the
     * array returned by getClientArmor.
     */
    @Override
    public void m_8061_(EquipmentSlot slot, net.minecraft.world.item.ItemStack stack) {
        // ignore — ghost is read-only
    }

    @Override
    public net.minecraft.world.entity.HumanoidArm m_5737_() {
        // Fixed to RIGHT regardless of the owner passed to capturePose.
        return net.minecraft.world.entity.HumanoidArm.RIGHT;
    }

    /**
     * Neither tag method reads or writes anything, so none of the pose or client fields are
     * carried through a tag.
     */
    public void m_7378_(CompoundTag tag) {
        // ghost is ephemeral
    }

    public void m_7380_(CompoundTag tag) {
        // do not persist
    }
}
