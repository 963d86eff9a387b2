/*
 * Represents a Conqueror visual whose kind (COLOR), size, direction, holder UUID, skill and tint
 * live in synchronized entity data. spawnWithHolder gates on MpvRules mode and density checks,
 * scales size and width by the holder's scale and normalises the direction. spawnWifi checks only
 * the mode and sets SKILL. refreshCustom keeps one visual per holder and key through a UUID in the
 * holder's persistent data, reusing a live one of the same kind or spawning anew, and discardGlued
 * removes it. Ticks discard it once f_19797_ reaches LIFETIME, which refreshCustom pushes forward.
 */
package net.mcreator.minepiecevisuals.entity;

import net.mcreator.minepiecevisuals.init.ModEntities;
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
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/** Server-authoritative Conqueror display object synchronized to clients. */
public class ConquerorVisualEntity extends Entity {
    /**
     * Kind codes stored in COLOR; m_6921_ treats every code from WIFI_RISE (11) upward as a skill
     * kind, so the order of these values matters.
     */
    public static final int CRESCENT = 0;
    public static final int HAKI = 1;
    public static final int RING = 2;
    public static final int LANCE = 3;
    public static final int PILLAR = 4;
    public static final int COAT = 5;
    public static final int FORK = 6;
    public static final int SHOCK = 7;
    public static final int BEAM = 8;
    public static final int AURA = 9;
    public static final int ANIME = 10;
    public static final int WIFI_RISE = 11;
    public static final int WIFI_STORM = 12;
    public static final int WIFI_STRIKE = 13;

    // Cosmetic Haki tints and palettes.
    public static final int TINT_ROGER = 0;
    /**
     * TINT starts at 0, which equals TINT_ROGER, and getTint also falls back to TINT_ROGER.
     */
    public static final int TINT_SHANKS = 1;
    /**
     * PAL_NAMES holds one name per palette code in code order, so PAL_NAMES[PAL_GOLD] is "Gold",
     * and PAL_COUNT equals its length of 6.
     */
    public static final int PAL_CRIMSON = 0;
    public static final int PAL_GOLD = 1;
    public static final int PAL_VIOLET = 2;
    public static final int PAL_EMERALD = 3;
    public static final int PAL_AZURE = 4;
    public static final int PAL_GHOST = 5;
    public static final int PAL_COUNT = 6;
    public static final String[] PAL_NAMES = {"Crimson", "Gold", "Violet", "Emerald", "Azure", "Ghost"};

    /**
     * Each accessor is registered for this class and gets its default in m_8097_; all spawn,
     * refresh and tag code reads and writes through them.
     */
    public static final EntityDataAccessor<Integer> LIFETIME =
            SynchedEntityData.m_135353_(ConquerorVisualEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.m_135353_(ConquerorVisualEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> WIDTH =
            SynchedEntityData.m_135353_(ConquerorVisualEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.m_135353_(ConquerorVisualEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> SEED =
            SynchedEntityData.m_135353_(ConquerorVisualEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Float> DIR_X =
            SynchedEntityData.m_135353_(ConquerorVisualEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> DIR_Y =
            SynchedEntityData.m_135353_(ConquerorVisualEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> DIR_Z =
            SynchedEntityData.m_135353_(ConquerorVisualEntity.class, EntityDataSerializers.f_135029_);
    // UUID of the entity this visual is pinned to (blank = none).
    public static final EntityDataAccessor<String> HOLDER =
            SynchedEntityData.m_135353_(ConquerorVisualEntity.class, EntityDataSerializers.f_135030_);
    // Skill id set by spawnWifi (0 otherwise).
    public static final EntityDataAccessor<Integer> SKILL =
            SynchedEntityData.m_135353_(ConquerorVisualEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Tint code, saved and loaded under the "Tint" key.
     */
    public static final EntityDataAccessor<Integer> TINT =
            SynchedEntityData.m_135353_(ConquerorVisualEntity.class, EntityDataSerializers.f_135028_);

    /**
     * The m_20242_(true) set here is applied again every tick in m_8119_.
     */
    public ConquerorVisualEntity(EntityType<? extends ConquerorVisualEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * The packet's contents are not read; the entity is built from the registered CONQUEROR_VISUAL
     * type.
     */
    public ConquerorVisualEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.CONQUEROR_VISUAL.get(), world);
    }

    /**
     * Spawns a visual pinned to holderUuid. Returns null when the mode is off or
     * the density pass fails; size and width are scaled by the holder's
     * conqueror scale.
     */
    public static ConquerorVisualEntity spawnWithHolder(Level level, double x, double y, double z,
                                                        int lifetime, float size, float width,
                                                        int colorMode, int seed,
                                                        double dx, double dy, double dz,
                                                        String holderUuid, int tint) {
        try {
            if (!net.mcreator.minepiecevisuals.util.MpvRules.conquerorModeOn(colorMode)) return null;
            // Only a ServerLevel is checked for density; any other Level skips this test.
            if (level instanceof ServerLevel sl
                    && !net.mcreator.minepiecevisuals.util.MpvRules.densityPass(sl)) return null;
            // With scale 1.5, size 4 and width 0.2 become 6 and 0.3 before the minimums below.
            float scale = net.mcreator.minepiecevisuals.util.MpvRules.conquerorScale(level, holderUuid);
            size *= scale;
            width *= scale;
        } catch (Exception ignored) {}
        ConquerorVisualEntity v = new ConquerorVisualEntity(ModEntities.CONQUEROR_VISUAL.get(), level);
        v.m_6034_(x, y, z);
        // Minimums apply after scaling: scale 0.05 turns size 6 into 0.3, which is stored as 0.4.
        v.f_19804_.m_135381_(LIFETIME, Math.max(2, lifetime));
        v.f_19804_.m_135381_(SIZE, Math.max(0.4F, size));
        v.f_19804_.m_135381_(WIDTH, Math.max(0.04F, width));
        v.f_19804_.m_135381_(COLOR, colorMode);
        v.f_19804_.m_135381_(SEED, seed);
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A near-zero direction falls back to +Y (0, 1, 0), not the +Z default of m_8097_.
        if (len < 0.0001) { dx = 0; dy = 1; dz = 0; len = 1; }
        v.f_19804_.m_135381_(DIR_X, (float)(dx / len));
        v.f_19804_.m_135381_(DIR_Y, (float)(dy / len));
        v.f_19804_.m_135381_(DIR_Z, (float)(dz / len));
        v.f_19804_.m_135381_(HOLDER, holderUuid == null ? "" : holderUuid);
        // SKILL is reset to 0 here; only spawnWifi stores a skill.
        v.f_19804_.m_135381_(SKILL, 0);
        v.f_19804_.m_135381_(TINT, tint);
        level.m_7967_(v);
        return v;
    }

    /**
     * Keeps one visual per holder and key, its UUID stored in the holder's
     * persistent data: refreshes it in place, or spawns a new one when none
     * with the same mode is alive.
     */
    public static void refreshCustom(net.minecraft.server.level.ServerLevel level, Entity holder,
                                     String key, double ox, double oy, double oz,
                                     double dx, double dy, double dz, double size,
                                     float width, int colorMode, int tint) {
        try {
            if (!net.mcreator.minepiecevisuals.util.MpvRules.conquerorModeOn(colorMode)) {
                // Mode off: drop any existing visual.
                discardGlued(level, holder, key);
                return;
            }
            // Scale size and width by the holder's conqueror scale.
            float scale = 1.0F;
            try {
                // A LivingEntity holder uses the overload taking the entity, any other holder its
                // m_20149_ string; if either throws, scale stays at 1.
                scale = holder instanceof net.minecraft.world.entity.LivingEntity le
                        ? net.mcreator.minepiecevisuals.util.MpvRules.conquerorScale(level, le)
                        : net.mcreator.minepiecevisuals.util.MpvRules.conquerorScale(level, holder.m_20149_());
            } catch (Exception ignored) {}
            // The refresh branch uses these scaled values directly, while the spawn branch divides
            // the scale back out.
            size *= scale; width *= scale;
            ConquerorVisualEntity v = null;
            // The holder's persistent data maps key to the visual's UUID string; a missing or
            // empty entry means no visual has been recorded.
            String uuidStr = holder.getPersistentData().m_128461_(key);
            if (uuidStr != null && !uuidStr.isEmpty()) {
                try {
                    // A malformed string makes UUID.fromString throw; that is caught and v stays
                    // null, so a new visual is spawned.
                    Entity e = level.m_8791_(java.util.UUID.fromString(uuidStr));
                    // Reuse needs a ConquerorVisualEntity that m_213877_ does not flag and whose
                    // kind equals colorMode; one of another kind is not discarded here, its UUID
                    // is replaced in the key and it runs out its own lifetime.
                    if (e instanceof ConquerorVisualEntity cv && !e.m_213877_()
                            && cv.getColorMode() == colorMode) v = cv;
                } catch (Exception ignored) {}
            }
            // Normalised here (spawnWithHolder repeats it, idempotently).
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Only dy is replaced, so dx and dz keep their tiny values and the stored direction is
            // very close to (0, 1, 0).
            if (len < 0.0001) { dy = 1; len = 1; }
            float ndx = (float)(dx / len), ndy = (float)(dy / len), ndz = (float)(dz / len);
            String holderId = holder.m_20149_();
            if (v == null) {
                // spawnWithHolder applies the scale itself, so pass the unscaled size.
                v = spawnWithHolder(level, ox, oy, oz, 14, (float)(size / scale), width / scale, colorMode,
                        holder.f_19797_, ndx, ndy, ndz, holderId, tint);
                // Null when a gate in spawnWithHolder fails; the key then keeps its old value.
                if (v == null) return;
                // Recording the new UUID lets the next call find and refresh this visual.
                holder.getPersistentData().m_128359_(key, v.m_20149_());
            } else {
                // Refresh in place: move it, extend its lifetime and re-sync the fields.
                v.m_6021_(ox, oy, oz);
                // Expiry is set 12 past the visual's current f_19797_, so refreshing again before
                // that keeps it from being discarded.
                v.f_19804_.m_135381_(LIFETIME, v.f_19797_ + 12);
                // Refreshed size has a minimum of 1.0, above the 0.4 used when spawning; COLOR and
                // SEED are left alone, and COLOR already equals colorMode.
                v.f_19804_.m_135381_(SIZE, (float) Math.max(1.0, size));
                v.f_19804_.m_135381_(WIDTH, Math.max(0.04F, width));
                v.f_19804_.m_135381_(DIR_X, ndx);
                v.f_19804_.m_135381_(DIR_Y, ndy);
                v.f_19804_.m_135381_(DIR_Z, ndz);
                v.f_19804_.m_135381_(HOLDER, holderId);
                v.f_19804_.m_135381_(TINT, tint);
            }
        } catch (Exception ignored) {}
    }

    /** Discards the visual stored under key and clears the key. */
    public static void discardGlued(net.minecraft.server.level.ServerLevel level, Entity holder, String key) {
        try {
            String uuidStr = holder.getPersistentData().m_128461_(key);
            if (uuidStr == null || uuidStr.isEmpty()) return;
            Entity e = level.m_8791_(java.util.UUID.fromString(uuidStr));
            // Only a live ConquerorVisualEntity is discarded; anything else found under the UUID
            // is left alone.
            if (e instanceof ConquerorVisualEntity cv && !e.m_213877_()) e.m_146870_();
            // The key is cleared even when no visual was found, but not when the string fails to
            // parse, since that throws before this line.
            holder.getPersistentData().m_128473_(key);
        } catch (Exception ignored) {}
    }

    public int getSkill() {
        // Falls back to 0 if reading SKILL throws.
        try { return this.f_19804_.m_135370_(SKILL); } catch (Exception e) { return 0; }
    }

    /**
     * Unlike spawnWithHolder there is no density check, scaling or normalising, so the direction
     * is stored exactly as passed; HOLDER stays empty and SKILL carries the given skill.
     */
    public static ConquerorVisualEntity spawnWifi(Level level, double x, double y, double z,
                                                  int lifetime, float size, float width,
                                                  int colorMode, int seed,
                                                  float dx, float dy, float dz, int tint, int skill) {
        // If the mode check throws, the exception is ignored and the visual is still spawned.
        try { if (!net.mcreator.minepiecevisuals.util.MpvRules.conquerorModeOn(colorMode)) return null; } catch (Exception ignored) {}
        ConquerorVisualEntity v = new ConquerorVisualEntity(ModEntities.CONQUEROR_VISUAL.get(), level);
        v.m_6034_(x, y, z);
        v.f_19804_.m_135381_(LIFETIME, Math.max(2, lifetime));
        v.f_19804_.m_135381_(SIZE, Math.max(0.4F, size));
        v.f_19804_.m_135381_(WIDTH, Math.max(0.04F, width));
        v.f_19804_.m_135381_(COLOR, colorMode);
        v.f_19804_.m_135381_(SEED, seed);
        v.f_19804_.m_135381_(DIR_X, dx);
        v.f_19804_.m_135381_(DIR_Y, dy);
        v.f_19804_.m_135381_(DIR_Z, dz);
        v.f_19804_.m_135381_(HOLDER, "");
        v.f_19804_.m_135381_(SKILL, skill);
        v.f_19804_.m_135381_(TINT, tint);
        level.m_7967_(v);
        return v;
    }

    // Render up to 256 blocks away.
    @Override
    public boolean m_6783_(double distance) {
        // The argument is compared with 65536, the square of 256.
        return distance < 256.0 * 256.0;
    }

    public int getLifetime() { return this.f_19804_.m_135370_(LIFETIME); }
    public float getSize() { return this.f_19804_.m_135370_(SIZE); }
    public float getWidth() { return this.f_19804_.m_135370_(WIDTH); }
    public int getColorMode() { return this.f_19804_.m_135370_(COLOR); }
    public int getSeed() { return this.f_19804_.m_135370_(SEED); }
    public float getDirX() { return this.f_19804_.m_135370_(DIR_X); }
    public float getDirY() { return this.f_19804_.m_135370_(DIR_Y); }
    public float getDirZ() { return this.f_19804_.m_135370_(DIR_Z); }
    /**
     * Both fall back to their defaults, the empty string and TINT_ROGER, if reading throws.
     */
    public String getHolderUuid() { try { return this.f_19804_.m_135370_(HOLDER); } catch (Exception e) { return ""; } }
    public int getTint() { try { return this.f_19804_.m_135370_(TINT); } catch (Exception e) { return TINT_ROGER; } }

    @Override
    protected void m_8097_() {
        // Defaults: lifetime 14, size 6, width 0.3, kind CRESCENT, direction +Z, no holder, skill
        // 0, tint 0.
        this.f_19804_.m_135372_(LIFETIME, 14);
        this.f_19804_.m_135372_(SIZE, 6.0F);
        this.f_19804_.m_135372_(WIDTH, 0.3F);
        this.f_19804_.m_135372_(COLOR, CRESCENT);
        this.f_19804_.m_135372_(SEED, 0);
        this.f_19804_.m_135372_(DIR_X, 0.0F);
        this.f_19804_.m_135372_(DIR_Y, 0.0F);
        this.f_19804_.m_135372_(DIR_Z, 1.0F);
        this.f_19804_.m_135372_(HOLDER, "");
        this.f_19804_.m_135372_(SKILL, 0);
        this.f_19804_.m_135372_(TINT, 0);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Values are applied as stored, without the minimums or normalising of the spawn methods.
        this.f_19804_.m_135381_(LIFETIME, tag.m_128451_("Lifetime"));
        this.f_19804_.m_135381_(SIZE, tag.m_128457_("Size"));
        this.f_19804_.m_135381_(WIDTH, tag.m_128457_("Width"));
        this.f_19804_.m_135381_(COLOR, tag.m_128451_("Color"));
        this.f_19804_.m_135381_(SEED, tag.m_128451_("Seed"));
        this.f_19804_.m_135381_(DIR_X, tag.m_128457_("Dx"));
        this.f_19804_.m_135381_(DIR_Y, tag.m_128457_("Dy"));
        this.f_19804_.m_135381_(DIR_Z, tag.m_128457_("Dz"));
        // Holder and Tint are set only when m_128441_ passes for their key, so a tag lacking them
        // leaves the current values in place.
        if (tag.m_128441_("Holder")) this.f_19804_.m_135381_(HOLDER, tag.m_128461_("Holder"));
        if (tag.m_128441_("Tint")) this.f_19804_.m_135381_(TINT, tag.m_128451_("Tint"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // SKILL is neither written here nor read in m_7378_, so it is not carried in the tag.
        tag.m_128405_("Lifetime", getLifetime());
        tag.m_128350_("Size", getSize());
        tag.m_128350_("Width", getWidth());
        tag.m_128405_("Color", getColorMode());
        tag.m_128405_("Seed", getSeed());
        tag.m_128350_("Dx", getDirX());
        tag.m_128350_("Dy", getDirY());
        tag.m_128350_("Dz", getDirZ());
        tag.m_128359_("Holder", getHolderUuid());
        tag.m_128405_("Tint", getTint());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.m_20242_(true);
        this.m_20334_(0.0, 0.0, 0.0);
        // Only the server ages out and discards the entity.
        if (!this.m_9236_().m_5776_() && this.f_19797_ >= this.getLifetime()) {
            // Without refreshes, a visual with the default lifetime 14 is discarded on the tick
            // f_19797_ reaches 14.
            this.m_146870_();
        }
    }

    @Override
    public net.minecraft.world.phys.AABB m_6921_() {
        // The skill kinds (WIFI_*) get a much larger culling box.
        float r = Math.max(4.0F, getSize()) + (getColorMode() >= WIFI_RISE ? 70 : 18);
        // Examples: CRESCENT at size 6 gives r = 6 + 18 = 24; WIFI_STORM at size 2 gives r = 4 +
        // 70 = 74.
        return new net.minecraft.world.phys.AABB(
                this.m_20185_() - r, this.m_20186_() - r, this.m_20189_() - r,
                this.m_20185_() + r, this.m_20186_() + r, this.m_20189_() + r);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // A KILLED removal is ignored; every other reason reaches super.
        if (reason == Entity.RemovalReason.KILLED) return;
        super.m_142687_(reason);
    }

    /**
     * Empty override; the three hooks after it answer false, and m_6469_ ignores any damage source
     * and amount.
     */
    @Override public void m_6074_() {}
    @Override public boolean m_6097_() { return false; }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
}
