/*
 * Creates and maintains a motionless visual entity whose lifetime, size, width, mode, seed, unit
 * direction, holder UUID and orb skill travel to clients as synced data. spawnWithHolder applies
 * the MpvRules mode gate, the server density check and the scale, then clamps and normalizes the
 * values. refresh keeps one visual per key: it stores the entity's UUID string in the key holder's
 * persistent data and reuses that entity while its mode still matches. The server discards the
 * entity once its tick count reaches its lifetime, so a refreshed visual lives only while refresh
 * keeps pushing that lifetime forward.
 */
package net.mcreator.minepiecevisuals.entity;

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
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * Short-lived, physics-free visual entity for Gura effects. Its shape parameters
 * (lifetime, size, width, mode, seed, direction, holder) are synced to clients.
 */
public class GuraVisualEntity extends Entity {

	// Modes, stored in COLOR.
	public static final int CRACK = 0;
	public static final int ORB = 1;
	public static final int RING = 2;
	public static final int SHOCK = 3;
	public static final int SHATTER = 4;

	/**
	 * Every key here gets a default in the data-definition method and a matching NBT key on save,
	 * so any added key needs both.
	 */
	public static final EntityDataAccessor<Integer> LIFETIME = SynchedEntityData.m_135353_(GuraVisualEntity.class, EntityDataSerializers.f_135028_);
	public static final EntityDataAccessor<Float> SIZE = SynchedEntityData.m_135353_(GuraVisualEntity.class, EntityDataSerializers.f_135029_);
	public static final EntityDataAccessor<Float> WIDTH = SynchedEntityData.m_135353_(GuraVisualEntity.class, EntityDataSerializers.f_135029_);
	public static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.m_135353_(GuraVisualEntity.class, EntityDataSerializers.f_135028_);
	public static final EntityDataAccessor<Integer> SEED = SynchedEntityData.m_135353_(GuraVisualEntity.class, EntityDataSerializers.f_135028_);
	public static final EntityDataAccessor<Float> DIR_X = SynchedEntityData.m_135353_(GuraVisualEntity.class, EntityDataSerializers.f_135029_);
	public static final EntityDataAccessor<Float> DIR_Y = SynchedEntityData.m_135353_(GuraVisualEntity.class, EntityDataSerializers.f_135029_);
	public static final EntityDataAccessor<Float> DIR_Z = SynchedEntityData.m_135353_(GuraVisualEntity.class, EntityDataSerializers.f_135029_);
	public static final EntityDataAccessor<String> HOLDER = SynchedEntityData.m_135353_(GuraVisualEntity.class, EntityDataSerializers.f_135030_);
	public static final EntityDataAccessor<Integer> ORB_SKILL = SynchedEntityData.m_135353_(GuraVisualEntity.class, EntityDataSerializers.f_135028_);
	
	public GuraVisualEntity(EntityType<? extends GuraVisualEntity> type, Level world) {
		super(type, world);
		// Physics is switched off and gravity disabled, so the entity never moves by itself; the
		// tick method also enforces this.
		this.f_19794_ = true;
		this.f_19811_ = true;
		this.m_20242_(true);
	}
	
	public GuraVisualEntity(PlayMessages.SpawnEntity packet, Level world) {
		// The packet's contents are not read; the synced values arrive through the entity's data
		// sync.
		this(ModEntities.GURA_VISUAL.get(), world);
	}
	
	public static GuraVisualEntity spawn(Level level, double x, double y, double z, int lifetime, float size, float width, int mode, int seed, double dx, double dy, double dz) {
		// No holder token.
		return spawnWithHolder(level, x, y, z, lifetime, size, width, mode, seed, dx, dy, dz, "");
	}

	public static GuraVisualEntity spawnWithHolder(Level level, double x, double y, double z, int lifetime, float size, float width, int mode, int seed, double dx, double dy, double dz, String holderUuid) {
		// Gura-mode gate. Off → spawn nothing.
		try {
			// If any MpvRules call throws, the catch lets the spawn go ahead with whatever scaling
			// was already applied, unscaled if guraScale failed.
			if (!MpvRules.guraModeOn(mode)) return null;
			// Density check, then scale the per-cast size and width.
			if (level instanceof ServerLevel sl) {
				// The density check runs only on the server, so client-side calls skip it.
				if (!MpvRules.densityPass(sl)) return null;
			}
			final float k = MpvRules.guraScale();
			size *= k; width *= k;
		} catch (Exception ignored) {}
		GuraVisualEntity e = new GuraVisualEntity(ModEntities.GURA_VISUAL.get(), level);
		e.m_6034_(x, y, z);
		// Floors stop degenerate visuals: lifetime at least 2 ticks, size at least 0.5, width at
		// least 0.05, applied after scaling.
		e.f_19804_.m_135381_(LIFETIME, Math.max(2, lifetime));
		e.f_19804_.m_135381_(SIZE, Math.max(0.5f, size));
		e.f_19804_.m_135381_(WIDTH, Math.max(0.05f, width));
		e.f_19804_.m_135381_(COLOR, mode);
		e.f_19804_.m_135381_(SEED, seed);
		double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
		// A near-zero direction becomes straight up; otherwise it is normalized, e.g. (3, 0, 4)
		// gives length 5 and (0.6, 0, 0.8).
		if (len < 1.0e-4) { dx = 0; dy = 1; dz = 0; len = 1; }
		e.f_19804_.m_135381_(DIR_X, (float) (dx / len));
		e.f_19804_.m_135381_(DIR_Y, (float) (dy / len));
		e.f_19804_.m_135381_(DIR_Z, (float) (dz / len));
		e.f_19804_.m_135381_(HOLDER, holderUuid == null ? "" : holderUuid);
		level.m_7967_(e);
		return e;
	}

	/** In-place refresh (server tick): re-uses the entity whose UUID is stored in
	 *  keyHolder's persistent data under {@code key} if it still exists and has the
	 *  same mode, moving it and extending its lifetime; otherwise spawns a new one
	 *  and stores its UUID under that key. */
	public static void refresh(ServerLevel level, Entity keyHolder, String key,
	                           double ox, double oy, double oz,
	                           float size, float width, int mode, int seed,
	                           double dx, double dy, double dz) {
		try {
			// Gura-mode gate: off clears the held entity.
			if (!MpvRules.guraModeOn(mode)) { discardGlued(level, keyHolder, key); return; }
			float rawSize = size, rawWidth = width; // spawnWithHolder applies the scale itself
			// The scaled copies are only written on the reuse path, e.g. k = 2 and size 3 store 6
			// directly, while a new spawn gets 3 and doubles it itself.
			try { final float k = MpvRules.guraScale(); size *= k; width *= k; } catch (Exception ignored) {}
			GuraVisualEntity el = null;
			String uuidStr = keyHolder.getPersistentData().m_128461_(key);
			if (uuidStr != null && !uuidStr.isEmpty()) {
				try {
					// A malformed stored string makes UUID.fromString throw; the catch leaves el
					// null and a fresh visual is spawned.
					Entity found = level.m_8791_(java.util.UUID.fromString(uuidStr));
					// An entity that was removed, or whose mode differs, is not reused and not
					// discarded here; it runs out on its own lifetime.
					if (found instanceof GuraVisualEntity gve && !found.m_213877_()
						&& gve.getColorMode() == mode) {
						el = gve;
					}
				} catch (Exception ignored) {}
			}
			double len = Math.sqrt(dx*dx + dy*dy + dz*dz);
			// Only dy is reset here, so the tiny dx and dz left over are divided by 1 and stay
			// below 1e-4.
			if (len < 1.0e-4) {dy = 1; len = 1;}
			float ndx = (float) (dx / len), ndy = (float) (dy / len), ndz = (float) (dz / len);
			String holderUuid = keyHolder.m_20149_();
			if (el == null) {
				// Lifetime 14 matches the synced default; the density gate applies only to this
				// path, not to reuse.
				el = spawnWithHolder(level, ox, oy, oz, 14, rawSize, rawWidth, mode,
					seed, ndx, ndy, ndz, holderUuid);
				// Spawn was gated off → nothing to remember.
				if (el == null) return;
				// Fresh → remember under this cast's key.
				keyHolder.getPersistentData().m_128359_(key, el.m_20149_());
			} else {
				// The reused entity is moved instead of respawned, so the stored UUID stays valid
				// across ticks.
				el.m_6021_(ox, oy, oz);
				// The deadline moves to 12 ticks past its current age, e.g. age 30 gives lifetime
				// 42, so the visual disappears about 12 ticks after the last refresh.
				el.f_19804_.m_135381_(LIFETIME, el.f_19797_ + 12);
				el.f_19804_.m_135381_(SIZE, Math.max(0.5f, size));
				el.f_19804_.m_135381_(WIDTH, Math.max(0.05f, width));
				el.f_19804_.m_135381_(SEED, seed);
				el.f_19804_.m_135381_(DIR_X, ndx);
				el.f_19804_.m_135381_(DIR_Y, ndy);
				el.f_19804_.m_135381_(DIR_Z, ndz);
				el.f_19804_.m_135381_(HOLDER, holderUuid);
			}
		} catch (Exception ignored) {}
	}

	/** Discard whichever entity was previously stored under this cast's key
	 *  and clear the key. */
	public static void discardGlued(ServerLevel level, Entity keyHolder, String key) {
		try {
			String uuidStr = keyHolder.getPersistentData().m_128461_(key);
			if (uuidStr == null || uuidStr.isEmpty()) return;
			// If the stored string is not a valid UUID, the exception skips the key removal below,
			// so the key stays.
			Entity e = level.m_8791_(java.util.UUID.fromString(uuidStr));
			if (e instanceof GuraVisualEntity && !e.m_213877_()) {
				e.m_146870_();
			}
			// The key is cleared even when the entity was already gone, so the next refresh spawns
			// a new one.
			keyHolder.getPersistentData().m_128473_(key);
		} catch (Exception ignored) {}
	}

	public int getLifetime() { return this.f_19804_.m_135370_(LIFETIME); }
	public float getSize() { return this.f_19804_.m_135370_(SIZE); }
	public float getWidth() { return this.f_19804_.m_135370_(WIDTH); }
	public int getColorMode() { return this.f_19804_.m_135370_(COLOR); }
	public int getSeed() { return this.f_19804_.m_135370_(SEED); }
	public float getDirX() { return this.f_19804_.m_135370_(DIR_X); }
	public float getDirY() { return this.f_19804_.m_135370_(DIR_Y); }
	public float getDirZ() { return this.f_19804_.m_135370_(DIR_Z); }
	/** Holder UUID string; empty if none. */
	public String getHolderUuid() {
		// Falls back to an empty string if reading the synced value throws.
		try { return this.f_19804_.m_135370_(HOLDER); } catch (Exception ignored) { return ""; }
	}
	/** OrbDuel skill carried by this visual (0 = none). */
	public int getOrbSkill() {
		try { return this.f_19804_.m_135370_(ORB_SKILL); } catch (Exception ignored) { return 0; }
	}
	/** A failed synced-data write is swallowed. */
	public void setOrbSkill(int skill) {
		try { this.f_19804_.m_135381_(ORB_SKILL, skill); } catch (Exception ignored) {}
	}

	protected void m_8097_() {
		// These defaults apply before any spawn values are written, and also to entities loaded
		// from save data that lack the optional keys.
		this.f_19804_.m_135372_(LIFETIME, 14);
		this.f_19804_.m_135372_(SIZE, 8.0f);
		this.f_19804_.m_135372_(WIDTH, 0.35f);
		this.f_19804_.m_135372_(COLOR, 0);
		this.f_19804_.m_135372_(SEED, 0);
		this.f_19804_.m_135372_(DIR_X, 0.0f);
		this.f_19804_.m_135372_(DIR_Y, 1.0f);
		this.f_19804_.m_135372_(DIR_Z, 0.0f);
		this.f_19804_.m_135372_(HOLDER, "");
		this.f_19804_.m_135372_(ORB_SKILL, 0);
	}
	
	protected void m_7378_(CompoundTag tag) {
		// Missing numeric keys read as 0, so a lifetime of 0 makes the server discard the entity
		// on its next tick.
		this.f_19804_.m_135381_(LIFETIME, tag.m_128451_("Lifetime"));
		this.f_19804_.m_135381_(SIZE, tag.m_128457_("Size"));
		this.f_19804_.m_135381_(WIDTH, tag.m_128457_("Width"));
		this.f_19804_.m_135381_(COLOR, tag.m_128451_("Color"));
		this.f_19804_.m_135381_(SEED, tag.m_128451_("Seed"));
		this.f_19804_.m_135381_(DIR_X, tag.m_128457_("Dx"));
		this.f_19804_.m_135381_(DIR_Y, tag.m_128457_("Dy"));
		this.f_19804_.m_135381_(DIR_Z, tag.m_128457_("Dz"));
		// Holder and OrbSkill are optional, so save data without them keeps the defaults.
		if (tag.m_128441_("Holder")) this.f_19804_.m_135381_(HOLDER, tag.m_128461_("Holder"));
		if (tag.m_128441_("OrbSkill")) this.f_19804_.m_135381_(ORB_SKILL, tag.m_128451_("OrbSkill"));
	}
	
	protected void m_7380_(CompoundTag tag) {
		tag.m_128405_("Lifetime", this.getLifetime());
		tag.m_128350_("Size", this.getSize());
		tag.m_128350_("Width", this.getWidth());
		tag.m_128405_("Color", this.getColorMode());
		tag.m_128405_("Seed", this.getSeed());
		tag.m_128350_("Dx", this.getDirX());
		tag.m_128350_("Dy", this.getDirY());
		tag.m_128350_("Dz", this.getDirZ());
		tag.m_128359_("Holder", this.getHolderUuid());
		tag.m_128405_("OrbSkill", this.getOrbSkill());
	}
	
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}
	
	@Override
	public void m_8119_() {
		super.m_8119_();
		// No physics — just freeze in place + despawn on lifetime.
		this.m_20242_(true);
		this.m_20334_(0, 0, 0);
		// Only the server discards; clients drop the entity when the server removes it.
		if (!this.m_9236_().m_5776_()) {
			if (this.f_19797_ >= this.getLifetime()) {
				this.m_146870_();
			}
		}
	}
	
	@Override
	public net.minecraft.world.phys.AABB m_6921_() {
		// The culling box reaches past the visual's size, e.g. size 8 gives half-width 8 + 14 =
		// 22, and sizes under 4 count as 4.
		float r = Math.max(4.0f, this.getSize()) + 14.0f;
		return new net.minecraft.world.phys.AABB(
				this.m_20185_() - r, this.m_20186_() - r, this.m_20189_() - r,
				this.m_20185_() + r, this.m_20186_() + r, this.m_20189_() + r);
	}
	
	@Override
	public void m_142687_(Entity.RemovalReason reason) {
		// Removal with reason KILLED is ignored; every other reason proceeds.
		if (reason == Entity.RemovalReason.KILLED)
			return;
		super.m_142687_(reason);
	}

	@Override
	public void m_6074_() {}
	
	@Override
	public boolean m_6097_() { return false; }
	
	@Override
	public boolean m_6087_() { return false; }
	
	@Override
	public boolean m_6469_(DamageSource source, float amount) { return false; }
}
