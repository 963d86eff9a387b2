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
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * Server-lived Rumble visual effect.
 *
 * <p>The entity only carries synced data for the client renderer: a seed,
 * a unit orientation ({@link #DIR_X}/{@link #DIR_Y}/{@link #DIR_Z}), size,
 * width, colour mode, holder UUID, skill, variant and bullet speed. It has no
 * gravity, no motion, cannot be hurt or killed and discards itself once its
 * lifetime has passed.</p>
 */
public class RumbleVisualEntity extends Entity {

    /* Colour modes stored in COLOR. */
    public static final int BOLT = 0;
    public static final int ORB  = 1;
    public static final int FLASH = 2;
    public static final int RING = 3;
    public static final int STORM = 4;
    public static final int PILLAR = 5;
    public static final int ARC = 6;
    public static final int BEAM = 7;
    public static final int AURA = 8;
    public static final int SPHERE = 9;
    /** VARIANT value for visuals that are kept alive and repositioned by the refresh methods. */
    public static final int GLUED = 1000;

    /**
     * Each accessor is registered once for this class. Adding or reordering these shifts the ids
     * that server and client must agree on.
     */
    public static final EntityDataAccessor<Integer> LIFETIME = SynchedEntityData.<Integer>m_135353_(RumbleVisualEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Float>  SIZE      = SynchedEntityData.<Float>m_135353_(RumbleVisualEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float>  WIDTH     = SynchedEntityData.<Float>m_135353_(RumbleVisualEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Integer> COLOR     = SynchedEntityData.<Integer>m_135353_(RumbleVisualEntity.class, EntityDataSerializers.f_135028_);
    /** Per-instance seed for the renderer. */
    public static final EntityDataAccessor<Integer> SEED     = SynchedEntityData.<Integer>m_135353_(RumbleVisualEntity.class, EntityDataSerializers.f_135028_);
    /** Orientation as a unit vector. */
    public static final EntityDataAccessor<Float>  DIR_X     = SynchedEntityData.<Float>m_135353_(RumbleVisualEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float>  DIR_Y     = SynchedEntityData.<Float>m_135353_(RumbleVisualEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float>  DIR_Z     = SynchedEntityData.<Float>m_135353_(RumbleVisualEntity.class, EntityDataSerializers.f_135029_);
    /** UUID string of the holder entity ("" if none). */
    public static final EntityDataAccessor<String> HOLDER   = SynchedEntityData.<String>m_135353_(RumbleVisualEntity.class, EntityDataSerializers.f_135030_);
    /** Skill id of the effect's source. */
    public static final EntityDataAccessor<Integer> SKILL   = SynchedEntityData.<Integer>m_135353_(RumbleVisualEntity.class, EntityDataSerializers.f_135028_);
    /** Sub-variant; the GLUED marker (1000) is stored here. Default 0. */
    public static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.<Integer>m_135353_(RumbleVisualEntity.class, EntityDataSerializers.f_135028_);
    /** Bullet travel speed; default 2. */
    public static final EntityDataAccessor<Float> SPEED = SynchedEntityData.<Float>m_135353_(RumbleVisualEntity.class, EntityDataSerializers.f_135029_);

    public RumbleVisualEntity(EntityType<? extends RumbleVisualEntity> type, Level world) {
        super(type, world);
        // Sets two base entity flags directly; together with no-gravity the entity is never moved
        // by physics.
        this.f_19794_ = true;
        this.f_19811_ = true;
        // Gravity is also turned off again on every tick.
        this.m_20242_(true);
    }

    public RumbleVisualEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.RUMBLE_VISUAL.get(), world);
    }

    /**
     * Spawn a visual entity. Returns null when the mode is switched off or the
     * density check fails. Size and width are multiplied by the rumble scale and
     * the direction is normalised before it is stored.
     *
     * @param size   extent of the effect
     * @param width  line width / radius
     */
    public static RumbleVisualEntity spawnWithHolder(Level world, double x, double y, double z, int lifetime,
                                                     float size, float width, int colorMode, int seed,
                                                     double dx, double dy, double dz, String holderUuid, int skill) {
        // If the rule lookups throw, the rule checks and the scaling are skipped and the entity is
        // still spawned with the raw size and width.
        try {
            if (!net.mcreator.minepiecevisuals.util.MpvRules.rumbleModeOn(colorMode)) return null;
            if (world instanceof net.minecraft.server.level.ServerLevel sl0 && !net.mcreator.minepiecevisuals.util.MpvRules.densityPass(sl0)) return null;
            float rScale = net.mcreator.minepiecevisuals.util.MpvRules.rumbleScale();
            size *= rScale; width *= rScale; // shared rumble scale
        } catch (Exception ignored) {}
        RumbleVisualEntity e = new RumbleVisualEntity(ModEntities.RUMBLE_VISUAL.get(), world);
        e.m_6034_(x, y, z);
        // The lower bounds also apply after scaling: lifetime at least 2 ticks, size at least 0.5
        // and width at least 0.05, even for zero or negative input.
        e.f_19804_.m_135381_(LIFETIME, Math.max(2, lifetime));
        e.f_19804_.m_135381_(SIZE, Math.max(0.5f, size));
        e.f_19804_.m_135381_(WIDTH, Math.max(0.05f, width));
        e.f_19804_.m_135381_(COLOR, colorMode);
        e.f_19804_.m_135381_(SEED, seed);
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Direction shorter than 1e-4 is replaced by straight up, so the stored orientation is
        // always a unit vector and no division by a near-zero length happens.
        if (len < 1.0e-4) { dx = 0; dy = 1; dz = 0; len = 1; }   // never persist a zero orientation
        e.f_19804_.m_135381_(DIR_X, (float) (dx / len));
        e.f_19804_.m_135381_(DIR_Y, (float) (dy / len));
        e.f_19804_.m_135381_(DIR_Z, (float) (dz / len));
        e.f_19804_.m_135381_(HOLDER, holderUuid == null ? "" : holderUuid);
        e.f_19804_.m_135381_(SKILL, skill);
        world.m_7967_(e);
        return e;
    }

    /**
     * Keeps a single glued BOLT-mode beam visual for the holder (UUID stored in
     * the holder's persistent data under {@code pdtKey}), repositioning it on
     * each call.
     */
    public static void refreshBeam(net.minecraft.server.level.ServerLevel sl,
            net.minecraft.world.entity.Entity holder, String pdtKey,
            double ox, double oy, double oz, double dx, double dy, double dz,
            double length, float width, int skill) {
        refreshCustom(sl, holder, pdtKey, ox, oy, oz, dx, dy, dz, length, width, BOLT, skill);
    }

    /**
     * Generic glued-beam refresh with a caller-chosen colour mode: reuses the
     * stored visual if it is still alive and has the same mode, otherwise spawns
     * a new one and stores its UUID. If the mode is switched off, the stored
     * visual is discarded.
     */
    public static void refreshCustom(net.minecraft.server.level.ServerLevel sl,
            net.minecraft.world.entity.Entity holder, String pdtKey,
            double ox, double oy, double oz, double dx, double dy, double dz,
            double length, float width, int mode, int skill) {
        try {
            // When the mode is turned off, the tracked visual is removed and the key cleared, so
            // no stale glued visual outlives the setting.
            if (!net.mcreator.minepiecevisuals.util.MpvRules.rumbleModeOn(mode)) { discardGlued(sl, holder, pdtKey); return; }
            try { float rScale = net.mcreator.minepiecevisuals.util.MpvRules.rumbleScale(); length *= rScale; width *= rScale; } catch (Exception ignoredBeamScale) {}
            RumbleVisualEntity beam = null;
            String pdt = holder.getPersistentData().m_128461_(pdtKey);
            if (pdt != null && !pdt.isEmpty()) {
                try {
                    // Reuse needs a live entity of this class with the same colour mode. A bad
                    // UUID string or a missing entity leaves beam null, so a new one is spawned
                    // and its UUID overwrites the key.
                    net.minecraft.world.entity.Entity ex = sl.m_8791_(java.util.UUID.fromString(pdt));
                    // Reuse the stored visual only if it is still alive and has the same mode.
                    if (ex instanceof RumbleVisualEntity rv
                            && !ex.m_213877_() && rv.getColorMode() == mode) beam = rv;
                } catch (Exception ignored) {}
            }
            double bl = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Direction falls back to straight up when it is too short to normalise. dx and dz are
            // left as they are, but they are under 1e-4, so the stored vector stays close to (0,
            // 1, 0).
            if (bl < 1.0e-4) { dy = 1; bl = 1; }
            float ux = (float) (dx / bl), uy = (float) (dy / bl), uz = (float) (dz / bl);
            String holderId = holder.m_20149_();
            if (beam == null) {
                // spawnWithHolder applies the scale again, so undo it here.
                float rScale = 1.0f; try { rScale = net.mcreator.minepiecevisuals.util.MpvRules.rumbleScale(); } catch (Exception ignored) {}
                // Guards the division below; a scale near zero would send length and width towards
                // infinity, so 1 is used and the values pass through unchanged.
                if (rScale < 0.001f) rScale = 1.0f;
                // The caller already scaled length and width, and spawnWithHolder scales them
                // again, so dividing by rScale here cancels the second scaling. Example: length 10
                // at scale 2 becomes 20, is passed as 10 and stored as 20.
                beam = spawnWithHolder(sl, ox, oy, oz, 14, (float) length / rScale, width / rScale,
                        mode, holder.f_19797_, ux, uy, uz, holderId, skill);
                if (beam == null) return;
                // VARIANT is only set after spawnWithHolder has added the entity to the world; the
                // refresh paths are the only places that set GLUED.
                beam.f_19804_.m_135381_(RumbleVisualEntity.VARIANT, GLUED);
                holder.getPersistentData().m_128359_(pdtKey, beam.m_20149_());
            } else {
                // m_6021_ moves the existing visual onto the new origin, so the glued effect
                // follows the holder without being spawned again.
                beam.m_6021_(ox, oy, oz);
                // Lifetime counts against the entity's own tick count, so each refresh keeps it
                // alive for 12 more ticks. If the refresh calls stop, the visual discards itself
                // in the tick method about 12 ticks later.
                beam.f_19804_.m_135381_(LIFETIME, beam.f_19797_ + 12);
                // Refreshed beams have lower bounds of their own: length at least 2 and width at
                // least 0.1. These are stricter than the 0.5 and 0.05 applied on spawn.
                beam.f_19804_.m_135381_(SIZE, (float) Math.max(2.0, length));
                beam.f_19804_.m_135381_(WIDTH, Math.max(0.1f, width));
                beam.f_19804_.m_135381_(DIR_X, ux);
                beam.f_19804_.m_135381_(DIR_Y, uy);
                beam.f_19804_.m_135381_(DIR_Z, uz);
                beam.f_19804_.m_135381_(HOLDER, holderId);
                beam.f_19804_.m_135381_(SKILL, skill);
            }
        } catch (Exception ignored) {}
    }

    /**
     * BEAM-mode variant of {@link #refreshCustom}.
     */
    public static void refreshThunderBeam(net.minecraft.server.level.ServerLevel sl,
            net.minecraft.world.entity.Entity holder, String pdtKey,
            double ox, double oy, double oz, double dx, double dy, double dz,
            double length, float width, int skill) {
        refreshCustom(sl, holder, pdtKey, ox, oy, oz, dx, dy, dz, length, width, BEAM, skill);
    }

    /** BOLT-mode variant of {@link #refreshCustom}; same as refreshBeam. */
    public static void refreshBoltOverlay(net.minecraft.server.level.ServerLevel sl,
            net.minecraft.world.entity.Entity holder, String pdtKey,
            double ox, double oy, double oz, double dx, double dy, double dz,
            double length, float width, int skill) {
        refreshCustom(sl, holder, pdtKey, ox, oy, oz, dx, dy, dz, length, width,
                BOLT, skill);
    }

    /**
     * Refresh a single glued STORM visual for the holder (tracked in the holder's
     * persistent data under {@code pdtKey}). An existing live storm visual is
     * repositioned and its lifetime extended; otherwise a new one is spawned.
     */
    public static void refreshStorm(net.minecraft.server.level.ServerLevel sl,
            net.minecraft.world.entity.Entity holder, String pdtKey,
            double px, double py, double pz, float peak, float precip, int skill) {
        try {
            // 4 is the STORM colour mode. Reuse further down also requires that mode.
            if (!net.mcreator.minepiecevisuals.util.MpvRules.rumbleModeOn(4)) { discardGlued(sl, holder, pdtKey); return; } // STORM mode
            // Apply the shared rumble scale.
            try { float sc = net.mcreator.minepiecevisuals.util.MpvRules.rumbleScale(); peak *= sc; precip *= sc; } catch (Exception ignoredStormScale) {}
            // Find the one storm visual for THIS holder (refresh in place).
            RumbleVisualEntity disc = null;
            String pdt = holder.getPersistentData().m_128461_(pdtKey);
            if (pdt != null && !pdt.isEmpty()) {
                try {
                    net.minecraft.world.entity.Entity ex = sl.m_8791_(java.util.UUID.fromString(pdt));
                    // Reuse only a live STORM visual.
                    if (ex instanceof RumbleVisualEntity rv
                            && !ex.m_213877_() && rv.getColorMode() == 4) disc = rv;
                } catch (Exception ignored) {}
            }
            String storHolder = holder.m_20149_();
            if (disc == null) {
                // spawnWithHolder applies the scale again, so undo it here.
                float rScale = 1.0f; try { rScale = net.mcreator.minepiecevisuals.util.MpvRules.rumbleScale(); } catch (Exception ignored) {}
                if (rScale < 0.001f) rScale = 1.0f;
                disc = spawnWithHolder(sl, px, py, pz, 14,
                        peak / rScale, precip / rScale, 4 /*STORM*/, holder.f_19797_, 0, 1, 0,
                        storHolder, skill);
                if (disc == null) return;
                disc.f_19804_.m_135381_(VARIANT, GLUED);
                holder.getPersistentData().m_128359_(pdtKey, disc.m_20149_());
            } else {
                disc.m_6021_(px, py, pz);
                disc.f_19804_.m_135381_(LIFETIME, disc.f_19797_ + 12);
                // Refreshed storms keep size at least 1 and width at least 0.05. The orientation
                // is not updated again after the storm is spawned.
                disc.f_19804_.m_135381_(SIZE, Math.max(1f, peak));
                disc.f_19804_.m_135381_(WIDTH, Math.max(0.05f, precip));
                disc.f_19804_.m_135381_(HOLDER, storHolder);
                disc.f_19804_.m_135381_(SKILL, skill);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Refresh a single glued PILLAR visual for the holder (tracked in the holder's
     * persistent data under {@code pdtKey}). An existing live pillar visual is
     * repositioned and its lifetime extended; otherwise a new one is spawned
     * pointing downwards.
     */
    public static void refreshPillar(net.minecraft.server.level.ServerLevel sl,
            net.minecraft.world.entity.Entity holder, String pdtKey,
            double px, double py, double pz, double height, float radius, int skill) {
        try {
            // 5 is the PILLAR colour mode.
            if (!net.mcreator.minepiecevisuals.util.MpvRules.rumbleModeOn(5)) { discardGlued(sl, holder, pdtKey); return; } // PILLAR mode
            // Apply the shared rumble scale.
            try { float sc = net.mcreator.minepiecevisuals.util.MpvRules.rumbleScale(); height *= sc; radius *= sc; } catch (Exception ignoredPillarScale) {}
            RumbleVisualEntity col = null;
            String pdt = holder.getPersistentData().m_128461_(pdtKey);
            if (pdt != null && !pdt.isEmpty()) {
                try {
                    net.minecraft.world.entity.Entity ex = sl.m_8791_(java.util.UUID.fromString(pdt));
                    // Reuse only a live PILLAR visual.
                    if (ex instanceof RumbleVisualEntity rv
                            && !ex.m_213877_() && rv.getColorMode() == 5) col = rv;
                } catch (Exception ignored) {}
            }
            String pilHolder = holder.m_20149_();
            if (col == null) {
                // spawnWithHolder applies the scale again, so undo it here.
                float rScale = 1.0f; try { rScale = net.mcreator.minepiecevisuals.util.MpvRules.rumbleScale(); } catch (Exception ignored) {}
                if (rScale < 0.001f) rScale = 1.0f;
                col = spawnWithHolder(sl, px, py, pz, 14,
                        (float) height / rScale, radius / rScale, 5 /*PILLAR*/, holder.f_19797_,
                        0, -1, 0, pilHolder, skill);
                if (col == null) return;
                col.f_19804_.m_135381_(VARIANT, GLUED);
                holder.getPersistentData().m_128359_(pdtKey, col.m_20149_());
            } else {
                col.m_6021_(px, py, pz);
                col.f_19804_.m_135381_(LIFETIME, col.f_19797_ + 12);
                // Refreshed pillars keep height at least 3 and radius at least 0.1.
                col.f_19804_.m_135381_(SIZE, (float) Math.max(3, height));
                col.f_19804_.m_135381_(WIDTH, Math.max(0.1f, radius));
                col.f_19804_.m_135381_(HOLDER, pilHolder);
                col.f_19804_.m_135381_(SKILL, skill);
            }
        } catch (Exception ignored) {}
    }

    /** Discard the glued visual tracked in {@code pdtKey} and clear the key. */
    public static void discardGlued(net.minecraft.server.level.ServerLevel sl,
            net.minecraft.world.entity.Entity holder, String pdtKey) {
        try {
            String pdt = holder.getPersistentData().m_128461_(pdtKey);
            if (pdt == null || pdt.isEmpty()) return;
            net.minecraft.world.entity.Entity ex = sl.m_8791_(java.util.UUID.fromString(pdt));
            // The key is cleared even when the entity is missing, already removed or of another
            // type, so a stale UUID does not stay in the holder's data.
            if (ex instanceof RumbleVisualEntity && !ex.m_213877_()) {
                ex.m_146870_();
            }
            holder.getPersistentData().m_128473_(pdtKey);
        } catch (Exception ignored) {}
    }

    public int getLifetime()  { return this.f_19804_.m_135370_(LIFETIME); }
    public float getSize()    { return this.f_19804_.m_135370_(SIZE); }
    public float getWidth()   { return this.f_19804_.m_135370_(WIDTH); }
    public int getColorMode() { return this.f_19804_.m_135370_(COLOR); }
    public int getSeed()      { return this.f_19804_.m_135370_(SEED); }
    public float getDirX()    { return this.f_19804_.m_135370_(DIR_X); }
    public float getDirY()    { return this.f_19804_.m_135370_(DIR_Y); }
    public float getDirZ()    { return this.f_19804_.m_135370_(DIR_Z); }
    /**
     * Reads fall back to a default if the accessor read throws. The fallbacks match the defaults
     * defined below.
     */
    public String getHolderUuid() { try { return this.f_19804_.m_135370_(HOLDER); } catch (Exception e) { return ""; } }
    public int getSkill() { try { return this.f_19804_.m_135370_(SKILL); } catch (Exception e) { return 0; } }

    /** Variant value; GLUED (1000) marks visuals kept alive by the refresh methods. */
    public int getVariant() { try { return this.f_19804_.m_135370_(VARIANT); } catch (Exception e) { return 0; } }

    /** Render up to 256 blocks away (squared distance). */
    @Override
    public boolean m_6783_(double distance) { return distance < 65536.0D; }

    /**
     * Nothing in this class writes SPEED apart from the defaults and load, so it stays at 2 unless
     * it is set elsewhere.
     */
    public float getBulletSpeed() { try { return this.f_19804_.m_135370_(SPEED); } catch (Exception e) { return 2.0f; } }

    @Override
    protected void m_8097_() {
        // The order of definition must cover every accessor declared above; reading or writing an
        // accessor that was never defined fails at runtime.
        this.f_19804_.m_135372_(LIFETIME, 14);
        this.f_19804_.m_135372_(SIZE, 8.0f);
        this.f_19804_.m_135372_(WIDTH, 0.3f);
        this.f_19804_.m_135372_(COLOR, BOLT);
        this.f_19804_.m_135372_(SEED, 0);
        this.f_19804_.m_135372_(DIR_X, 0.0f);
        this.f_19804_.m_135372_(DIR_Y, 0.0f);
        // The default orientation is +Z, while a zero vector passed to spawnWithHolder is replaced
        // by +Y.
        this.f_19804_.m_135372_(DIR_Z, 1.0f);
        this.f_19804_.m_135372_(HOLDER, "");
        this.f_19804_.m_135372_(SKILL, 0);
        this.f_19804_.m_135372_(SPEED, 2.0f);
        this.f_19804_.m_135372_(VARIANT, 0);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Lifetime, size, width, colour, seed, direction and variant read as zero when their tag
        // is missing. On such a load, lifetime 0 means the entity is discarded on its first server
        // tick.
        this.f_19804_.m_135381_(LIFETIME, tag.m_128451_("Lifetime"));
        this.f_19804_.m_135381_(SIZE, tag.m_128457_("Size"));
        this.f_19804_.m_135381_(WIDTH, tag.m_128457_("Width"));
        this.f_19804_.m_135381_(COLOR, tag.m_128451_("Color"));
        this.f_19804_.m_135381_(SEED, tag.m_128451_("Seed"));
        this.f_19804_.m_135381_(DIR_X, tag.m_128457_("Dx"));
        this.f_19804_.m_135381_(DIR_Y, tag.m_128457_("Dy"));
        this.f_19804_.m_135381_(DIR_Z, tag.m_128457_("Dz"));
        // Holder, skill and speed are only read when present, so tags without them keep the
        // defaults.
        if (tag.m_128441_("Holder")) this.f_19804_.m_135381_(HOLDER, tag.m_128461_("Holder"));
        if (tag.m_128441_("RumbleSkill")) this.f_19804_.m_135381_(SKILL, tag.m_128451_("RumbleSkill"));
        if (tag.m_128441_("RumbleSpeed")) this.f_19804_.m_135381_(SPEED, tag.m_128457_("RumbleSpeed"));
        this.f_19804_.m_135381_(VARIANT, tag.m_128451_("Variant"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Lifetime", getLifetime());
        tag.m_128350_("Size", getSize());
        tag.m_128350_("Width", getWidth());
        tag.m_128405_("Color", getColorMode());
        tag.m_128405_("Seed", getSeed());
        tag.m_128350_("Dx", getDirX());
        tag.m_128350_("Dy", getDirY());
        tag.m_128350_("Dz", getDirZ());
        tag.m_128359_("Holder", getHolderUuid());
        tag.m_128405_("RumbleSkill", getSkill());
        tag.m_128350_("RumbleSpeed", getBulletSpeed());
        tag.m_128405_("Variant", getVariant());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the Forge spawn packet, so clients build the entity through the PlayMessages
        // constructor.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // No-gravity and zero velocity are set again on every tick, so whatever motion or gravity
        // state was changed elsewhere is cleared before the next move.
        this.m_20242_(true);
        this.m_20334_(0.0D, 0.0D, 0.0D);

        // Only the server discards the entity. Clients drop it when the server removes it, so they
        // never expire it on their own clock.
        if (!this.m_9236_().m_5776_() && this.f_19797_ >= getLifetime()) {
            this.m_146870_();
        }
    }

    /**
     * Wide culling box sized from the effect size, so large effects are not
     * culled when the entity's origin leaves the view.
     */
    @Override
    public AABB m_6921_() {
        // The box reaches out far past the effect, so long beams are not culled while their origin
        // is off screen. Example: size 10 gives r = 10 * 2.2 + 40 = 62 blocks on each side; any
        // size below 4 gives 48.8.
        float r = Math.max(4.0f, getSize()) * 2.2f + 40.0f;
        return new AABB(this.m_20185_() - r, this.m_20186_() - r, this.m_20189_() - r,
                this.m_20185_() + r, this.m_20186_() + r, this.m_20189_() + r);
    }

    /**
     * Removal with reason KILLED is ignored; every other reason removes the entity.
     */
    @Override
    public void m_142687_(net.minecraft.world.entity.Entity.RemovalReason reason) {
        // KILLED removals are ignored, so the entity outlives kill commands and other kill paths.
        // Discard removals still pass through, and the tick method relies on that.
        if (reason == net.minecraft.world.entity.Entity.RemovalReason.KILLED) return;
        super.m_142687_(reason);
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    // Cannot be killed.
    @Override
    public void m_6074_() {
    }

    @Override
    public boolean m_6469_(DamageSource damagesource, float amount) {
        return false;
    }
}
