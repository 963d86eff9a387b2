/*
 * Builds and keeps short-lived visual effect entities that carry all their render parameters in
 * synced entity data: direction, size, width, mode, tint, seed and holder UUID. Effects reach the
 * world in one of three ways. spawnWithHolder and spawnShow each create a one-shot effect, while
 * refreshCustom keeps a long-lived "glued" effect per holder, tracked by an id string in the
 * holder's persistent data, and discardGlued removes it. Each tick pins the entity in place and
 * removes it once its age reaches LIFETIME, so a glued visual survives only while refreshCustom
 * keeps pushing LIFETIME ahead.
 */
package net.mcreator.minepiecevisuals.entity;

import java.util.UUID;

import net.mcreator.minepiecevisuals.init.ModEntities;
import net.mcreator.minepiecevisuals.util.MpvRules;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/** Synced, non-colliding visual effect entity for Garp attacks; discarded once its lifetime runs out. */
public class GarpVisualEntity extends Entity {
    /**
     * Mode ids stored in COLOR and checked by MpvRules.garpModeOn; spawnShow always writes IMPACT,
     * and refreshCustom only reuses a visual whose mode matches.
     */
    public static final int SPIRAL = 0, BURST = 1, CRATER = 2, RING = 3, KNUCKLE = 4, CONE = 5, IMPACT = 6;

    /** Variant of a visual that stays attached to its holder and is renewed by refreshCustom. */
    public static final int GLUED = 1000;

    /**
     * Each accessor is registered against this class, given a default in m_8097_, and saved and
     * loaded under a matching tag key in m_7380_ and m_7378_; any new field needs all three places
     * updated.
     */
    public static final EntityDataAccessor<Integer> LIFETIME = SynchedEntityData.m_135353_(GarpVisualEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Float> SIZE = SynchedEntityData.m_135353_(GarpVisualEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> WIDTH = SynchedEntityData.m_135353_(GarpVisualEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.m_135353_(GarpVisualEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> SEED = SynchedEntityData.m_135353_(GarpVisualEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Float> DIR_X = SynchedEntityData.m_135353_(GarpVisualEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> DIR_Y = SynchedEntityData.m_135353_(GarpVisualEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> DIR_Z = SynchedEntityData.m_135353_(GarpVisualEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.m_135353_(GarpVisualEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> TINT = SynchedEntityData.m_135353_(GarpVisualEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<String> HOLDER = SynchedEntityData.m_135353_(GarpVisualEntity.class, EntityDataSerializers.f_135030_);

    public GarpVisualEntity(EntityType<? extends GarpVisualEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * Client-side constructor for the Forge spawn message produced by m_5654_; the packet contents
     * are ignored and the registered entity type is used, so the synced fields arrive through
     * entity data instead.
     */
    public GarpVisualEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.GARP_VISUAL.get(), world);
    }

    /**
     * Returns null without spawning when the mode is switched off or, on a server level, the
     * density check fails; any exception from these rules is swallowed, so the entity is still
     * spawned with unscaled size and width.
     */
    public static GarpVisualEntity spawnWithHolder(Level level, double x, double y, double z, int lifetime, float size, float width, int mode, int seed, double dx, double dy, double dz, String holderUuid) {
        try {
            if (!MpvRules.garpModeOn(mode)) return null;
            if (level instanceof ServerLevel sl && !MpvRules.densityPass(sl)) return null;
            float k = MpvRules.garpScale(level, holderUuid);
            size *= k;
            width *= k;
        } catch (Exception e) {
        }
        GarpVisualEntity e = new GarpVisualEntity(ModEntities.GARP_VISUAL.get(), level);
        e.m_6034_(x, y, z);
        // Floors keep the effect visible: lifetime 1 becomes 2, size 0.2 becomes 0.4, width 0.01
        // becomes 0.04.
        e.f_19804_.m_135381_(LIFETIME, Math.max(2, lifetime));
        e.f_19804_.m_135381_(SIZE, Math.max(0.4F, size));
        e.f_19804_.m_135381_(WIDTH, Math.max(0.04F, width));
        e.f_19804_.m_135381_(COLOR, mode);
        e.f_19804_.m_135381_(TINT, MpvRules.conquerorPalette(level, holderUuid));
        e.f_19804_.m_135381_(SEED, seed);
        // Direction is stored as a unit vector, so (3,0,4) is stored as (0.6,0,0.8); a near-zero
        // vector falls back to straight up.
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 1.0E-4) {
            dx = 0;
            dy = 1;
            dz = 0;
            len = 1;
        }
        e.f_19804_.m_135381_(DIR_X, (float) (dx / len));
        e.f_19804_.m_135381_(DIR_Y, (float) (dy / len));
        e.f_19804_.m_135381_(DIR_Z, (float) (dz / len));
        // A null holder is stored as an empty string because the synced string field is given a
        // non-null value everywhere in this class.
        e.f_19804_.m_135381_(HOLDER, holderUuid == null ? "" : holderUuid);
        level.m_7967_(e);
        return e;
    }

    /**
     * Differs from spawnWithHolder in four ways. It skips the density check, raises lifetime to at
     * least 4 and size to at least 1, and sets VARIANT. It also reuses WIDTH to carry groundDrop,
     * so groundDrop 0.3 is stored as 0.35, and any groundDrop at or below 0 is stored as 0.05;
     * that value is not scaled.
     */
    public static GarpVisualEntity spawnShow(Level level, double x, double y, double z, int lifetime, float size, int variant, int seed, double dx, double dy, double dz, float groundDrop, String holderUuid) {
        try {
            if (!MpvRules.garpModeOn(6)) return null; // IMPACT mode
            size *= MpvRules.garpScale(level, holderUuid);
        } catch (Exception e) {
        }
        GarpVisualEntity e = new GarpVisualEntity(ModEntities.GARP_VISUAL.get(), level);
        e.m_6034_(x, y, z);
        e.f_19804_.m_135381_(LIFETIME, Math.max(4, lifetime));
        e.f_19804_.m_135381_(SIZE, Math.max(1.0F, size));
        e.f_19804_.m_135381_(WIDTH, Math.max(0.05F, groundDrop + 0.05F));
        e.f_19804_.m_135381_(COLOR, IMPACT);
        e.f_19804_.m_135381_(TINT, MpvRules.conquerorPalette(level, holderUuid));
        e.f_19804_.m_135381_(VARIANT, variant);
        e.f_19804_.m_135381_(SEED, seed);
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 1.0E-4) {
            dx = 0;
            dy = 1;
            dz = 0;
            len = 1;
        }
        e.f_19804_.m_135381_(DIR_X, (float) (dx / len));
        e.f_19804_.m_135381_(DIR_Y, (float) (dy / len));
        e.f_19804_.m_135381_(DIR_Z, (float) (dz / len));
        e.f_19804_.m_135381_(HOLDER, holderUuid == null ? "" : holderUuid);
        level.m_7967_(e);
        return e;
    }

    // Creates or updates the glued visual of the holder; its UUID is kept in the holder's persistent data under key.
    public static void refreshCustom(ServerLevel level, Entity holder, String key, double holderX, double holderY, double holderZ, double dx, double dy, double dz, double reach, float thickness, int colorMode) {
        try {
            if (!MpvRules.garpModeOn(colorMode)) {
                discardGlued(level, holder, key);
                return;
            }
            float k = 1.0F;
            try {
                // Living holders use the LivingEntity overload of garpScale and others use their
                // id string; on failure k stays 1.
                k = (holder instanceof LivingEntity le) ? MpvRules.garpScale(level, le) : MpvRules.garpScale(level, holder.m_20149_());
            } catch (Exception e) {
            }
            if (colorMode == KNUCKLE) k = 1.0F; // knuckle mode ignores the holder's scale
            reach *= k;
            thickness *= k;
            GarpVisualEntity visual = null;
            // A missing id, an unparsable id, a removed entity or a visual of another mode all
            // leave visual null, so a new one is spawned and its id overwrites the stored one.
            String id = holder.getPersistentData().m_128461_(key);
            if (id != null && !id.isEmpty()) {
                try {
                    Entity found = level.m_8791_(UUID.fromString(id));
                    if (found instanceof GarpVisualEntity b && !found.m_213877_() && b.getColorMode() == colorMode) visual = b;
                } catch (Exception e) {
                }
            }
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Only dy is reset, so a near-zero vector normalizes to roughly straight up, with the
            // tiny dx and dz left in.
            if (len < 1.0E-4) {
                dy = 1;
                len = 1;
            }
            float ndx = (float) (dx / len), ndy = (float) (dy / len), ndz = (float) (dz / len);
            String hid = holder.m_20149_();
            if (visual == null) {
                int life = 14;
                // spawnWithHolder applies garpScale again, so reach and thickness are divided by k
                // to avoid double scaling. With reach 10 and k 2, reach is 20, 10 is passed and
                // scaled back to 20. The holder's age is used as the seed.
                visual = GarpVisualEntity.spawnWithHolder(level, holderX, holderY, holderZ, life, (float) (reach / k), thickness / k, colorMode, holder.f_19797_, ndx, ndy, ndz, hid);
                // Null means the mode or density rules refused the spawn, so nothing is stored in
                // the holder's data.
                if (visual == null) return;
                visual.f_19804_.m_135381_(VARIANT, GLUED);
                // SIZE is overwritten with the scaled reach, floored at 1, replacing the 0.4 floor
                // spawnWithHolder used.
                visual.f_19804_.m_135381_(SIZE, (float) Math.max(1.0, reach));
                holder.getPersistentData().m_128359_(key, visual.m_20149_());
            } else {
                // LIFETIME is an absolute age, so setting it to the current age plus 12 removes
                // the visual 12 ticks after the last refresh; a freshly spawned one gets 14.
                visual.m_6021_(holderX, holderY, holderZ);
                visual.f_19804_.m_135381_(LIFETIME, visual.f_19797_ + 12); // keeps it alive for another 12 ticks
                visual.f_19804_.m_135381_(SIZE, (float) Math.max(1.0, reach));
                visual.f_19804_.m_135381_(WIDTH, Math.max(0.04F, thickness));
                visual.f_19804_.m_135381_(DIR_X, ndx);
                visual.f_19804_.m_135381_(DIR_Y, ndy);
                visual.f_19804_.m_135381_(DIR_Z, ndz);
                visual.f_19804_.m_135381_(HOLDER, hid);
                visual.f_19804_.m_135381_(TINT, MpvRules.conquerorPalette(level, hid));
            }
        } catch (Exception e) {
        }
    }

    /** Remove a holder's stored glued visual and forget its key. */
    public static void discardGlued(ServerLevel level, Entity holder, String key) {
        // The key is removed even when the stored visual is already gone; an id that fails to
        // parse throws before removal, so it stays stored.
        try {
            String s = holder.getPersistentData().m_128461_(key);
            if (s == null || s.isEmpty()) return;
            Entity e = level.m_8791_(UUID.fromString(s));
            if (e instanceof GarpVisualEntity p && !e.m_213877_()) e.m_146870_();
            holder.getPersistentData().m_128473_(key);
        } catch (Exception e) {
        }
    }

    /**
     * Falls back to 0 if reading the synced value throws.
     */
    public int getVariant() {
        try {
            return ((Integer) this.f_19804_.m_135370_(VARIANT));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns true for any distance argument below 65536.
     */
    public boolean m_6783_(double distance) {
        return distance < 65536.0;
    }

    public int getLifetime() {
        return ((Integer) this.f_19804_.m_135370_(LIFETIME));
    }

    public float getSize() {
        return ((Float) this.f_19804_.m_135370_(SIZE));
    }

    public float getWidth() {
        return ((Float) this.f_19804_.m_135370_(WIDTH));
    }

    public int getColorMode() {
        return ((Integer) this.f_19804_.m_135370_(COLOR));
    }

    public int getTint() {
        return ((Integer) this.f_19804_.m_135370_(TINT));
    }

    public int getSeed() {
        return ((Integer) this.f_19804_.m_135370_(SEED));
    }

    public float getDirX() {
        return ((Float) this.f_19804_.m_135370_(DIR_X));
    }

    public float getDirY() {
        return ((Float) this.f_19804_.m_135370_(DIR_Y));
    }

    public float getDirZ() {
        return ((Float) this.f_19804_.m_135370_(DIR_Z));
    }

    public String getHolderUuid() {
        try {
            return ((String) this.f_19804_.m_135370_(HOLDER));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Defaults apply to entities created without a spawn method: 14-tick lifetime, size 6, width
     * 0.3, pointing along +Z.
     */
    protected void m_8097_() {
        this.f_19804_.m_135372_(LIFETIME, 14);
        this.f_19804_.m_135372_(SIZE, 6.0F);
        this.f_19804_.m_135372_(WIDTH, 0.3F);
        this.f_19804_.m_135372_(COLOR, 0);
        this.f_19804_.m_135372_(SEED, 0);
        this.f_19804_.m_135372_(DIR_X, 0.0F);
        this.f_19804_.m_135372_(DIR_Y, 0.0F);
        this.f_19804_.m_135372_(DIR_Z, 1.0F);
        this.f_19804_.m_135372_(VARIANT, 0);
        this.f_19804_.m_135372_(TINT, 0);
        this.f_19804_.m_135372_(HOLDER, "");
    }

    protected void m_7378_(CompoundTag tag) {
        this.f_19804_.m_135381_(LIFETIME, tag.m_128451_("Lifetime"));
        this.f_19804_.m_135381_(SIZE, tag.m_128457_("Size"));
        this.f_19804_.m_135381_(WIDTH, tag.m_128457_("Width"));
        this.f_19804_.m_135381_(COLOR, tag.m_128451_("Color"));
        this.f_19804_.m_135381_(SEED, tag.m_128451_("Seed"));
        this.f_19804_.m_135381_(DIR_X, tag.m_128457_("Dx"));
        this.f_19804_.m_135381_(DIR_Y, tag.m_128457_("Dy"));
        this.f_19804_.m_135381_(DIR_Z, tag.m_128457_("Dz"));
        this.f_19804_.m_135381_(VARIANT, tag.m_128451_("Variant"));
        this.f_19804_.m_135381_(TINT, tag.m_128451_("Tint"));
        // Holder is only read when present, otherwise the empty default stays.
        if (tag.m_128441_("Holder")) this.f_19804_.m_135381_(HOLDER, tag.m_128461_("Holder"));
    }

    /**
     * Key names must match those read in m_7378_.
     */
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Lifetime", getLifetime());
        tag.m_128350_("Size", getSize());
        tag.m_128350_("Width", getWidth());
        tag.m_128405_("Color", getColorMode());
        tag.m_128405_("Seed", getSeed());
        tag.m_128350_("Dx", getDirX());
        tag.m_128350_("Dy", getDirY());
        tag.m_128350_("Dz", getDirZ());
        tag.m_128405_("Variant", getVariant());
        tag.m_128405_("Tint", getTint());
        tag.m_128359_("Holder", getHolderUuid());
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.m_20242_(true);

        // Motion is zeroed every tick, so the effect stays where it was placed or last moved by
        // refreshCustom.
        this.m_20334_(0, 0, 0);
        // Removal is gated on the level check m_5776_ being false, and happens once the age
        // reaches the synced LIFETIME.
        if (!this.m_9236_().m_5776_() && this.f_19797_ >= getLifetime()) this.m_146870_();
    }

    public AABB m_6921_() {
        // The box grows with size so the whole effect stays in range: size 6 gives r = 6 × 2.6 +
        // 20 = 35.6, and any size below 4 gives 30.4.
        float r = Math.max(4.0F, getSize()) * 2.6F + 20.0F;
        return new AABB(this.m_20185_() - r, this.m_20186_() - r, this.m_20189_() - r, this.m_20185_() + r, this.m_20186_() + r, this.m_20189_() + r);
    }

    @Override
    public void m_142687_(Entity.RemovalReason r) {
        if (r == Entity.RemovalReason.KILLED) return; // kill requests are ignored
        super.m_142687_(r);
    }
    /**
     * Empty body, so calling this does nothing.
     */
    public void m_6074_() {
    }

    public boolean m_6097_() {
        return false;
    }

    public boolean m_6087_() {
        return false;
    }

    /**
     * Refuses every damage source and amount by returning false.
     */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }
}
