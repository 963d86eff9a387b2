/*
 * Defines a gravity-free, invulnerable effect entity whose look is carried entirely in synced
 * data: lifetime, size, width, color mode, seed, a unit direction, holder UUID, skill and variant.
 * Static spawners build it, fill that data and add it to the level, optionally gated by MpvRules
 * (mode per color, a density check on server levels, and a global scale). refresh and
 * refreshNoScale keep one GLUED visual per holder and key, found through a UUID string in the
 * holder's persistent data, and move it and extend its lifetime on each call. The server tick
 * discards the entity once its tick count reaches LIFETIME, so an anchored visual lives only while
 * it keeps being refreshed or until discardGlued ends it.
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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

public class OpeVisualEntity extends Entity {
    /**
     * Shape codes 0 to 9; GLUED at 1000 sits far outside this range, so the marker can never equal
     * one of them.
     */
    public static final int DOME = 0;
    public static final int RING = 1;
    public static final int SLASH = 2;
    public static final int LINK = 3;
    public static final int BLADE = 4;
    public static final int ORB = 5;
    public static final int PILLAR = 6;
    public static final int CROSS = 7;
    public static final int VOLT = 8;
    public static final int GAMMA = 9;
    // VARIANT value marking a visual anchored to its holder and updated in place by refresh().
    public static final int GLUED = 1000;
    /**
     * Absolute tick age at which the server discards the entity, compared against its own tick
     * count rather than counting down; for example, 52 means removal on tick 52.
     */
    public static final EntityDataAccessor<Integer> LIFETIME =
            SynchedEntityData.m_135353_(OpeVisualEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Base size, clamped to at least 0.5 by every spawner and refresh path; also drives the
     * culling box.
     */
    public static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.m_135353_(OpeVisualEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Stroke width, clamped to at least 0.05 wherever it is set by the spawners or refresh.
     */
    public static final EntityDataAccessor<Float> WIDTH =
            SynchedEntityData.m_135353_(OpeVisualEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Color mode; MpvRules.opeModeOn is checked against it, and refresh reuses an existing visual
     * only when this value matches the requested one.
     */
    public static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.m_135353_(OpeVisualEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> SEED =
            SynchedEntityData.m_135353_(OpeVisualEntity.class, EntityDataSerializers.f_135028_);
    /**
     * DIR_X, DIR_Y and DIR_Z together hold a direction normalized by the spawners, defaulting to
     * straight up (0, 1, 0).
     */
    public static final EntityDataAccessor<Float> DIR_X =
            SynchedEntityData.m_135353_(OpeVisualEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> DIR_Y =
            SynchedEntityData.m_135353_(OpeVisualEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> DIR_Z =
            SynchedEntityData.m_135353_(OpeVisualEntity.class, EntityDataSerializers.f_135029_);
    // String UUID of the holder entity; empty if there is none.
    public static final EntityDataAccessor<String> HOLDER =
            SynchedEntityData.m_135353_(OpeVisualEntity.class, EntityDataSerializers.f_135030_);
    // Shape variant; 0 by default, GLUED for visuals anchored to a holder.
    public static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.m_135353_(OpeVisualEntity.class, EntityDataSerializers.f_135028_);
    // Source skill of the visual.
    public static final EntityDataAccessor<Integer> SKILL =
            SynchedEntityData.m_135353_(OpeVisualEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Used both by the spawners and, through the packet constructor, on the client.
     */
    public OpeVisualEntity(EntityType<? extends OpeVisualEntity> type, Level world) {
        super(type, world);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);//noGravity — fixed sphere, gravity never applies
    }

    /**
     * Client-side constructor for the Forge spawn packet; the packet itself is not read, so every
     * visual property has to arrive through the synced data.
     */
    public OpeVisualEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.OPE_VISUAL.get(), world);
    }

    /** Server-side spawner without holder and skill. */
    public static OpeVisualEntity spawn(Level world, double x, double y, double z,
                                        int lifetime, float size, float width,
                                        int color, int seed,
                                        double dx, double dy, double dz) {
        // Delegates with an empty holder and skill 0, so it goes through the same mode, density
        // and scale gates and can return null.
        return spawnWithHolder(world, x, y, z, lifetime, size, width, color, seed,
                dx, dy, dz, "", 0);
    }

    /**
     * Spawner with holder + skill. Skips the spawn if the effect mode is off or the density
     * check fails on a server level; otherwise scales size and width by the ope scale.
     * holder = holder UUID string (or "" for none).
     */
    public static OpeVisualEntity spawnWithHolder(Level world, double x, double y, double z,
                                                  int lifetime, float size, float width,
                                                  int color, int seed,
                                                  double dx, double dy, double dz,
                                                  String holder, int skill) {
        try {
            // Null when the mode for this color is off; callers must accept a null result.
            if (!MpvRules.opeModeOn(color)) return null; // effect off
            // The density check runs only on a server level; on a client level the visual is
            // spawned without it.
            if (world instanceof ServerLevel sl) {
                if (!MpvRules.densityPass(sl)) return null;
            }
            // Scale applies before clamping, so a scaled size below 0.5 still ends at 0.5.
            float s = MpvRules.opeScale();
            size  *= s;
            width *= s;
        } catch (Exception ignored) {}
        OpeVisualEntity e = new OpeVisualEntity(ModEntities.OPE_VISUAL.get(), world);
        e.m_6034_(x, y, z);
        // Minimum lifetime of 2 ticks, so even a 0 or negative lifetime gives a visual that exists
        // briefly before the tick discards it.
        e.f_19804_.m_135381_(LIFETIME, Math.max(2, lifetime));
        e.f_19804_.m_135381_(SIZE, Math.max(0.5f, size));
        e.f_19804_.m_135381_(WIDTH, Math.max(0.05f, width));
        e.f_19804_.m_135381_(COLOR, color);
        e.f_19804_.m_135381_(SEED, seed);
        // Normalizes the direction: (3, 0, 4) has length 5 and is stored as (0.6, 0, 0.8); a
        // near-zero vector below 1.0E-4 becomes straight up.
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 1.0E-4) {
            dx = 0; dy = 1; dz = 0; len = 1.0;
        }
        e.f_19804_.m_135381_(DIR_X, (float) (dx / len));
        e.f_19804_.m_135381_(DIR_Y, (float) (dy / len));
        e.f_19804_.m_135381_(DIR_Z, (float) (dz / len));
        e.f_19804_.m_135381_(HOLDER, holder == null ? "" : holder);
        e.f_19804_.m_135381_(SKILL, skill);
        // Adds the fully configured entity to the level, so the synced values are already set when
        // it enters the world.
        world.m_7967_(e);
        return e;
    }

    /**
     * Direct spawn without holder. Checks the per-effect mode and applies the ope scale,
     * but no density check.
     */
    public static OpeVisualEntity spawnDirect(Level world, double x, double y, double z,
                                              int lifetime, float size, float width,
                                              int color, int seed,
                                              double dx, double dy, double dz) {
        try {
            // Same mode and scale handling as spawnWithHolder, but it leaves out the density
            // check, so it is skipped only when the mode is off.
            if (!MpvRules.opeModeOn(color)) return null;
            float s = MpvRules.opeScale();
            size *= s; width *= s;
        } catch (Exception ignored) {}
        return spawnRaw(world, x, y, z, lifetime, size, width, color, seed,
                dx, dy, dz, "", 0);
    }

    /** No mode/density/scale checks — callers handle those. */
    private static OpeVisualEntity spawnRaw(Level world, double x, double y, double z,
                                            int lifetime, float size, float width,
                                            int color, int seed,
                                            double dx, double dy, double dz,
                                            String holder, int skill) {
        // Applies the same clamps and direction normalization as spawnWithHolder and always
        // returns the new entity.
        OpeVisualEntity e = new OpeVisualEntity(ModEntities.OPE_VISUAL.get(), world);
        e.m_6034_(x, y, z);
        e.f_19804_.m_135381_(LIFETIME, Math.max(2, lifetime));
        e.f_19804_.m_135381_(SIZE, Math.max(0.5f, size));
        e.f_19804_.m_135381_(WIDTH, Math.max(0.05f, width));
        e.f_19804_.m_135381_(COLOR, color);
        e.f_19804_.m_135381_(SEED, seed);
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 1.0E-4) { dx = 0; dy = 1; dz = 0; len = 1.0; }
        e.f_19804_.m_135381_(DIR_X, (float) (dx / len));
        e.f_19804_.m_135381_(DIR_Y, (float) (dy / len));
        e.f_19804_.m_135381_(DIR_Z, (float) (dz / len));
        e.f_19804_.m_135381_(HOLDER, holder == null ? "" : holder);
        e.f_19804_.m_135381_(SKILL, skill);
        world.m_7967_(e);
        return e;
    }

    /**
     * Anchored refresh without scaling size/width. Same as {@link #refresh} otherwise.
     */
    public static void refreshNoScale(net.minecraft.server.level.ServerLevel world, Entity holder,
                                        String tag, double ox, double oy, double oz,
                                        double dx, double dy, double dz,
                                        double size, float width, int color, int skill) {
        // Differs from refresh only in that size and width are taken as given, with no MpvRules
        // scale applied.
        try {
            // With the mode off, any existing anchored visual for this key is removed at once
            // instead of being left to expire.
            if (!MpvRules.opeModeOn(color)) {
                discardGlued(world, holder, tag);
                return;
            }
            OpeVisualEntity ope = null;
            // A missing key yields an empty string here, which skips the lookup and leads to a
            // fresh spawn.
            String uuidStr = holder.getPersistentData().m_128461_(tag);
            if (uuidStr != null && !uuidStr.isEmpty()) {
                try {
                    net.minecraft.world.entity.Entity found = world.m_8791_(java.util.UUID.fromString(uuidStr));
                    // A visual found under the key but removed, of another type, or with another
                    // color is not reused; a new one is spawned and overwrites the key, while the
                    // old one, no longer refreshed, runs out at its last LIFETIME.
                    if (found instanceof OpeVisualEntity existing && !found.m_213877_()
                            && existing.getColorMode() == color) {
                        ope = existing;
                    }
                } catch (Exception ignored) {}
            }
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // The fallback sets only dy, so a tiny nonzero dx or dz stays in the stored direction
            // alongside the 1.
            if (len < 1.0E-4) { dy = 1; len = 1.0; }
            float ndx = (float) (dx / len);
            float ndy = (float) (dy / len);
            float ndz = (float) (dz / len);
            String holderStr = holder.m_20149_();
            if (ope == null) {
                // A new anchor starts with lifetime 14 and uses the holder's current tick count as
                // its seed.
                ope = spawnRaw(world, ox, oy, oz, 14, (float) size, width,
                        color, holder.f_19797_, ndx, ndy, ndz, holderStr, skill);
                if (ope == null) return;
                ope.f_19804_.m_135381_(VARIANT, GLUED);
                // Stores the new visual's UUID under the key so the next call finds and updates it
                // instead of spawning another.
                holder.getPersistentData().m_128359_(tag, ope.m_20149_());
            } else {
                // Each call moves the existing visual to the given anchor point, following the
                // holder's position.
                ope.m_6021_(ox, oy, oz);
                // The visual's own tick count plus 12: at tick 40 the lifetime becomes 52, so it
                // survives about 12 ticks after the last refresh.
                ope.f_19804_.m_135381_(LIFETIME, ope.f_19797_ + 12);
                ope.f_19804_.m_135381_(SIZE, (float) Math.max(0.5, size));
                ope.f_19804_.m_135381_(WIDTH, Math.max(0.05f, width));
                ope.f_19804_.m_135381_(DIR_X, ndx);
                ope.f_19804_.m_135381_(DIR_Y, ndy);
                ope.f_19804_.m_135381_(DIR_Z, ndz);
                ope.f_19804_.m_135381_(HOLDER, holderStr);
                ope.f_19804_.m_135381_(SKILL, skill);
            }
        } catch (Exception ignored) {
            // визуал OJE НЕ имеет права валить tick серверного скилл-эффекта
        }
    }

    /**
     * Anchored refresh: instead of spawning a new OpeVisualEntity every tick, updates in place
     * the one whose UUID is kept in {@code holder.getPersistentData()} under {@code tag}.
     * If there is none (or it is gone or has another color mode), spawns a GLUED visual and
     * stores its UUID under {@code tag}. Each update extends LIFETIME to the current tick + 12.
     * Size and width are scaled by the ope scale.
     *
     * @param tag persistent-data key holding the visual's UUID.
     */
    public static void refresh(net.minecraft.server.level.ServerLevel world, Entity holder, String tag,
                                double ox, double oy, double oz,
                                double dx, double dy, double dz,
                                double size, float width, int color, int skill) {
        try {
            // Same flow as refreshNoScale; see its steps for the reuse, spawn and lifetime rules.
            if (!MpvRules.opeModeOn(color)) {
                discardGlued(world, holder, tag);
                return;
            }
            try {
                // Scaling has its own catch, so a failure in opeScale leaves size and width
                // unscaled but still refreshes the visual.
                float s = MpvRules.opeScale();
                size  *= s;
                width *= s;
            } catch (Exception ignored) {}
            OpeVisualEntity ope = null;
            String uuidStr = holder.getPersistentData().m_128461_(tag);
            if (uuidStr != null && !uuidStr.isEmpty()) {
                try {
                    net.minecraft.world.entity.Entity found = world.m_8791_(java.util.UUID.fromString(uuidStr));
                    // a visual with another color mode is not reused
                    if (found instanceof OpeVisualEntity existing && !found.m_213877_()
                        && existing.getColorMode() == color) {
                        ope = existing;
                    }
                } catch (Exception ignored) {}
            }
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (len < 1.0E-4) { dy = 1; len = 1.0; }
            float ndx = (float) (dx / len);
            float ndy = (float) (dy / len);
            float ndz = (float) (dz / len);
            String holderStr = holder.m_20149_();
            if (ope == null) {
                ope = spawnRaw(world, ox, oy, oz, 14, (float) size, width,
                        color, holder.f_19797_, ndx, ndy, ndz, holderStr, skill);
                if (ope == null) return;
                ope.f_19804_.m_135381_(VARIANT, GLUED);
                holder.getPersistentData().m_128359_(tag, ope.m_20149_());
            } else {
                ope.m_6021_(ox, oy, oz);
                ope.f_19804_.m_135381_(LIFETIME, ope.f_19797_ + 12);
                // Clamps again on update, since a scaled size can fall below 0.5.
                ope.f_19804_.m_135381_(SIZE, (float) Math.max(0.5, size));
                ope.f_19804_.m_135381_(WIDTH, Math.max(0.05f, width));
                ope.f_19804_.m_135381_(DIR_X, ndx);
                ope.f_19804_.m_135381_(DIR_Y, ndy);
                ope.f_19804_.m_135381_(DIR_Z, ndz);
                ope.f_19804_.m_135381_(HOLDER, holderStr);
                ope.f_19804_.m_135381_(SKILL, skill);
            }
        } catch (Exception ignored) {
            // визуал OJE НЕ имеет права валить tick серверного скилл-эффекта
        }
    }

    /**
     * Immediately discards the anchored visual referenced by
     * {@code holder.getPersistentData()} under {@code tag} (if any) and removes the key.
     */
    public static void discardGlued(net.minecraft.server.level.ServerLevel world, Entity holder, String tag) {
        try {
            String uuidStr = holder.getPersistentData().m_128461_(tag);
            // Nothing to discard; the key, if present but empty, is left in place.
            if (uuidStr == null || uuidStr.isEmpty()) return;
            // An unparsable UUID throws here and is swallowed, leaving the key in place.
            net.minecraft.world.entity.Entity found = world.m_8791_(java.util.UUID.fromString(uuidStr));
            if (found instanceof OpeVisualEntity existing && !found.m_213877_()) {
                // discard removes with a reason other than KILLED, so the override of the removal
                // method lets it through.
                existing.m_146870_();
            }
            // The key is cleared even when the entity was not found, so the next refresh spawns a
            // new visual.
            holder.getPersistentData().m_128473_(tag);
        } catch (Exception ignored) {}
    }

    /**
     * These getters read the current synced value on either side.
     */
    public int getLifetime() { return this.f_19804_.m_135370_(LIFETIME); }
    public float getSize() { return this.f_19804_.m_135370_(SIZE); }
    public float getWidth() { return this.f_19804_.m_135370_(WIDTH); }
    public int getColorMode() { return this.f_19804_.m_135370_(COLOR); }
    public int getSeed() { return this.f_19804_.m_135370_(SEED); }
    public float getDirX() { return this.f_19804_.m_135370_(DIR_X); }
    public float getDirY() { return this.f_19804_.m_135370_(DIR_Y); }
    public float getDirZ() { return this.f_19804_.m_135370_(DIR_Z); }
    /**
     * Returns an empty string if the read throws, so callers always get a non-null UUID string or
     * "" for no holder.
     */
    public String getHolderUuid() {
        try { return this.f_19804_.m_135370_(HOLDER); } catch (Exception e) { return ""; }
    }
    /**
     * Falls back to 0 if the read throws, the same value that defineSynchedData gives a visual not
     * marked GLUED.
     */
    public int getVariant() {
        try { return this.f_19804_.m_135370_(VARIANT); } catch (Exception e) { return 0; }
    }
    /** Render up to 300 blocks away (300² = 90000). */
    @Override
    public boolean m_6783_(double distance) {
        // The argument is a squared distance, so this keeps the entity rendered out to 300 blocks.
        return distance < 90000.0;
    }
    /**
     * Falls back to 0 if the read throws, matching the default skill.
     */
    public int getSkill() {
        try { return this.f_19804_.m_135370_(SKILL); } catch (Exception e) { return 0; }
    }

    @Override
    protected void m_8097_() {
        // Defaults used when no spawner overrides them: lifetime 14, size 8, width 0.3, direction
        // straight up, empty holder, variant 0.
        this.f_19804_.m_135372_(LIFETIME, 14);
        this.f_19804_.m_135372_(SIZE, 8.0f);
        this.f_19804_.m_135372_(WIDTH, 0.3f);
        this.f_19804_.m_135372_(COLOR, 0);
        this.f_19804_.m_135372_(SEED, 0);
        this.f_19804_.m_135372_(DIR_X, 0.0f);
        this.f_19804_.m_135372_(DIR_Y, 1.0f);
        this.f_19804_.m_135372_(DIR_Z, 0.0f);
        this.f_19804_.m_135372_(HOLDER, "");
        this.f_19804_.m_135372_(SKILL, 0);
        this.f_19804_.m_135372_(VARIANT, 0);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // A missing numeric key reads as 0 through CompoundTag; those values are written straight
        // in without the spawners' clamps.
        this.f_19804_.m_135381_(LIFETIME, tag.m_128451_("Lifetime"));
        this.f_19804_.m_135381_(SIZE, tag.m_128457_("Size"));
        this.f_19804_.m_135381_(WIDTH, tag.m_128457_("Width"));
        this.f_19804_.m_135381_(COLOR, tag.m_128451_("Color"));
        this.f_19804_.m_135381_(SEED, tag.m_128451_("Seed"));
        this.f_19804_.m_135381_(DIR_X, tag.m_128457_("Dx"));
        this.f_19804_.m_135381_(DIR_Y, tag.m_128457_("Dy"));
        this.f_19804_.m_135381_(DIR_Z, tag.m_128457_("Dz"));
        // Holder and OpeSkill are read only when present, so their defaults of "" and 0 stay
        // otherwise.
        if (tag.m_128441_("Holder")) this.f_19804_.m_135381_(HOLDER, tag.m_128461_("Holder"));
        if (tag.m_128441_("OpeSkill")) this.f_19804_.m_135381_(SKILL, tag.m_128451_("OpeSkill"));
        this.f_19804_.m_135381_(VARIANT, tag.m_128451_("Variant"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Writes every synced value under the same keys the load method reads, so a saved visual
        // reloads with the same look.
        tag.m_128405_("Lifetime", this.getLifetime());
        tag.m_128350_("Size", this.getSize());
        tag.m_128350_("Width", this.getWidth());
        tag.m_128405_("Color", this.getColorMode());
        tag.m_128405_("Seed", this.getSeed());
        tag.m_128350_("Dx", this.getDirX());
        tag.m_128350_("Dy", this.getDirY());
        tag.m_128350_("Dz", this.getDirZ());
        tag.m_128359_("Holder", this.getHolderUuid());
        tag.m_128405_("OpeSkill", this.getSkill());
        tag.m_128405_("Variant", this.getVariant());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge spawn packet, which leads to the packet constructor on the client.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    // Effect entity: cannot be interacted with or damaged.
    @Override public boolean m_6097_() { return false; }
    @Override public boolean m_6087_() { return false; }
    /**
     * Rejects every damage source, so nothing can hurt it.
     */
    @Override public boolean m_6469_(DamageSource src, float amt) { return false; } // invulnerable
    /**
     * Empty kill, so a kill request never removes this entity.
     */
    @Override public void m_6074_() { /* ignored */ }
    @Override
    public void m_8119_() {
        // The parent tick runs first and advances the tick count that the lifetime check reads.
        super.m_8119_();
        this.m_20242_(true);   // no gravity — sphere stays fixed
        // Clears velocity each tick so nothing can push the visual away from its spawn or anchor
        // point.
        this.m_20334_(0, 0, 0);
        // Server side: discard once the lifetime is reached.
        if (!this.m_9236_().m_5776_() && this.f_19797_ >= this.getLifetime()) {
            this.m_146870_(); // discard, not kill
        }
    }

    /** Enlarged culling box so the whole effect stays rendered around the entity. */
    @Override
    public AABB m_6921_() {
        // Half-extent of the culling box: size 8 gives 8 × 1.3 + 30 = 40.4 blocks, and any size
        // below 4 counts as 4, giving 35.2.
        float s = Math.max(4F, this.getSize()) * 1.3F + 30F;
        return new AABB(this.m_20185_() - s, this.m_20186_() - s, this.m_20189_() - s,
                        this.m_20185_() + s, this.m_20186_() + s, this.m_20189_() + s);
    }

    /** Removal with reason KILLED is ignored; any other reason goes through. */
    @Override
    public void m_142687_(net.minecraft.world.entity.Entity.RemovalReason reason) {
        // Together with the empty kill, this means the entity leaves the world only through
        // discard or other non-KILLED removals, such as its lifetime running out.
        if (reason == net.minecraft.world.entity.Entity.RemovalReason.KILLED) return;
        super.m_142687_(reason);
    }
}
