/*
 * Spawns and runs short-lived visual entities whose whole appearance lives in synced data: a mode
 * (beam, orb, flash, ring, sword, bullet), size, width, seed, unit direction, holder UUID string,
 * skill and bullet speed. The static factories fill these fields and add the entity to the level.
 * The refresh helpers instead keep one entity per holder and tag key alive: they store its UUID in
 * the holder's persistent data and push its lifetime forward on each call. On the server every
 * tick discards the entity once its age reaches the lifetime, and bullets also advance and turn
 * into a flash on impact.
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

/**
 * 전기계열 시각효과 전용 엔티티.
 * 모드(COLOR): BEAM, ORB, FLASH, RING, SWORD, BULLET
 */
public class PikaVisualEntity extends Entity {
	/**
	 * Mode values stored in COLOR; the refresh helpers and the tick compare getColorMode against
	 * these to choose behavior.
	 */
	public static final int BEAM = 0, ORB = 1, FLASH = 2, RING = 3, SWORD = 4, BULLET = 5;

	/**
	 * Compared against the entity's own tick count, so this is the absolute age at which the
	 * server discards it, not the ticks remaining.
	 */
	public static final EntityDataAccessor<Integer> LIFETIME = SynchedEntityData.m_135353_(PikaVisualEntity.class,
			EntityDataSerializers.f_135028_);
	// SIZE: BEAM/SWORD면 길이(블록), ORB는 반경
	public static final EntityDataAccessor<Float> SIZE = SynchedEntityData.m_135353_(PikaVisualEntity.class,
			EntityDataSerializers.f_135029_);
	// WIDTH: 굵기
	public static final EntityDataAccessor<Float> WIDTH = SynchedEntityData.m_135353_(PikaVisualEntity.class,
			EntityDataSerializers.f_135029_);
	/**
	 * Holds one of the mode constants above rather than an actual color.
	 */
	public static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.m_135353_(PikaVisualEntity.class,
			EntityDataSerializers.f_135028_);
	/**
	 * Only stored and passed on; a flash spawned by a bullet gets tickCount*5 plus the bullet's
	 * seed.
	 */
	public static final EntityDataAccessor<Integer> SEED = SynchedEntityData.m_135353_(PikaVisualEntity.class,
			EntityDataSerializers.f_135028_);
	/**
	 * Once set by a factory or refresh, DIR_X, DIR_Y and DIR_Z form a unit vector; the defined
	 * default is (0,0,1).
	 */
	public static final EntityDataAccessor<Float> DIR_X = SynchedEntityData.m_135353_(PikaVisualEntity.class,
			EntityDataSerializers.f_135029_);
	public static final EntityDataAccessor<Float> DIR_Y = SynchedEntityData.m_135353_(PikaVisualEntity.class,
			EntityDataSerializers.f_135029_);
	public static final EntityDataAccessor<Float> DIR_Z = SynchedEntityData.m_135353_(PikaVisualEntity.class,
			EntityDataSerializers.f_135029_);

	// 피카유 발사체/이팩트 전용
	public static final EntityDataAccessor<String> HOLDER = SynchedEntityData.m_135353_(PikaVisualEntity.class,
			EntityDataSerializers.f_135030_);
	/**
	 * Carried through unchanged, including into the flashes a bullet spawns on impact.
	 */
	public static final EntityDataAccessor<Integer> SKILL = SynchedEntityData.m_135353_(PikaVisualEntity.class,
			EntityDataSerializers.f_135028_);
	/**
	 * Distance in blocks a bullet moves per tick; spawnBullet clamps it to 0.2..5.
	 */
	public static final EntityDataAccessor<Float> SPEED = SynchedEntityData.m_135353_(PikaVisualEntity.class,
			EntityDataSerializers.f_135029_);

	/**
	 * Sets the no-physics and no-culling flags and turns gravity off; tick turns gravity off again
	 * every tick.
	 */
	public PikaVisualEntity(EntityType<? extends PikaVisualEntity> type, Level world) {
		super(type, world);
		this.f_19794_ = true;
		this.f_19811_ = true;
		this.m_20242_(true);
	}

	/**
	 * Client-side constructor for the Forge spawn message; the packet is ignored and field values
	 * arrive through entity data sync.
	 */
	public PikaVisualEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(ModEntities.PIKA_VISUAL.get(), world);
	}

	/**
	 * Returns null when the mode is off or the density check fails; otherwise size and width are
	 * scaled, clamped and written, and the entity is added to the level.
	 */
	public static PikaVisualEntity spawnWithHolder(Level level, double x, double y, double z, int lifetime, float size,
			float width, int color, int seed, double dx, double dy, double dz, String holder, int skill) {
		// If an MpvRules call throws, the catch swallows it and spawning continues with size and
		// width as they stood at that point.
		try {
			if (!net.mcreator.minepiecevisuals.util.MpvRules.pikaModeOn(color)) return null; // 모드 OFF면 생성 안 함
			// The density check runs only on a server level; on a client level this gate is
			// skipped.
			if (level instanceof ServerLevel sl && !net.mcreator.minepiecevisuals.util.MpvRules.densityPass(sl)) return null;
			float ps = net.mcreator.minepiecevisuals.util.MpvRules.pikaScale();
			size *= ps; width *= ps; // 범위/굵기에도 동일 배율
		} catch (Exception ignored) {}
		PikaVisualEntity e = new PikaVisualEntity(ModEntities.PIKA_VISUAL.get(), level);
		e.m_6034_(x, y, z);
		// Floors keep degenerate input visible: lifetime at least 2 ticks, size at least 0.5,
		// width at least 0.05.
		e.f_19804_.m_135381_(LIFETIME, Math.max(2, lifetime));
		e.f_19804_.m_135381_(SIZE, Math.max(0.5F, size));
		e.f_19804_.m_135381_(WIDTH, Math.max(0.05F, width));
		e.f_19804_.m_135381_(COLOR, color);
		e.f_19804_.m_135381_(SEED, seed);
		// Direction is normalized, e.g. (3,0,4) has length 5 and becomes (0.6,0,0.8); a near-zero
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
		// A null holder is stored as an empty string, which the bullet code reads as no holder to
		// exclude.
		e.f_19804_.m_135381_(HOLDER, holder == null ? "" : holder);
		e.f_19804_.m_135381_(SKILL, skill);
		level.m_7967_(e);
		return e;
	}

	// ====== 글루된 시각 엔티티: 있으면 재사용해서 파라미터만 갱신, 없으면 새로 생성 ======

	/** 빔 1가닥을 홀더에 글루해서 (수명 연장+파라미터 갱신). colorMode=0 고정. */
	public static void refreshBeam(net.minecraft.server.level.ServerLevel level, Entity holder, String tagKey,
			double x, double y, double z, double dx, double dy, double dz, double len, float width, int skill) {
		try {
			// With the beam mode off, any beam already glued under this key is removed instead of
			// refreshed.
			if (!net.mcreator.minepiecevisuals.util.MpvRules.pikaModeOn(0)) { discardGlued(level, holder, tagKey); return; }
			// The reuse path needs the scaled values, but spawning needs the raw ones, since
			// spawnWithHolder applies the scale itself and would otherwise apply it twice.
			double rawLen = len; float rawWidth = width; // spawnWithHolder applies the scale itself
			try { float ps = net.mcreator.minepiecevisuals.util.MpvRules.pikaScale(); len *= ps; width *= ps; } catch (Exception ignored) {}
			PikaVisualEntity found = null;
			// The holder's persistent data maps tagKey to the UUID string of the glued entity.
			String prev = holder.getPersistentData().m_128461_(tagKey);
			if (prev != null && !prev.isEmpty()) {
				try {
					Entity e = level.m_8791_(java.util.UUID.fromString(prev));
					// Reused only if it still exists, is not removed and is still in beam mode; a
					// malformed UUID throws inside the inner try and leaves found null.
					if (e instanceof PikaVisualEntity pv && !e.m_213877_() && pv.getColorMode() == 0)
						found = pv;
				} catch (Exception ignored) {
				}
			}
			double dl = Math.sqrt(dx * dx + dy * dy + dz * dz);
			// Near-zero direction: dy becomes 1 while the tiny dx and dz stay, so the result
			// points almost straight up.
			if (dl < 1.0E-4) {
				dy = 1;
				dl = 1;
			}
			float nx = (float) (dx / dl), ny = (float) (dy / dl), nz = (float) (dz / dl);
			String holderId = holder.m_20149_();
			if (found == null) {
				// New beam: 14-tick lifetime, seed taken from the holder's tick count; a null
				// return means a rule refused the spawn, so no UUID is stored.
				PikaVisualEntity nv = spawnWithHolder(level, x, y, z, 14, (float) rawLen, rawWidth, 0,
						holder.f_19797_, nx, ny, nz, holderId, skill);
				if (nv == null) return;
				// Overwrites any stale id, so the next call finds and reuses this entity.
				holder.getPersistentData().m_128359_(tagKey, nv.m_20149_());
			} else {
				// The reused entity is moved and every field is overwritten, so it follows the
				// holder as long as refreshes keep coming.
				found.m_6021_(x, y, z);
				// Lifetime becomes current age + 12, e.g. age 40 gives 52, so the beam disappears
				// 12 ticks after the last refresh.
				found.f_19804_.m_135381_(LIFETIME, found.f_19797_ + 12);
				// The update path floors length at 2 and width at 0.1, higher than the floors used
				// when spawning.
				found.f_19804_.m_135381_(SIZE, (float) Math.max(2.0, len));
				found.f_19804_.m_135381_(WIDTH, Math.max(0.1F, width));
				found.f_19804_.m_135381_(DIR_X, nx);
				found.f_19804_.m_135381_(DIR_Y, ny);
				found.f_19804_.m_135381_(DIR_Z, nz);
				found.f_19804_.m_135381_(HOLDER, holderId);
				found.f_19804_.m_135381_(SKILL, skill);
			}
		} catch (Exception ignored) {
		}
	}

	/** 오브를 홀더에 글루 (수명 연장/위치 갱신). colorMode=1 고정. */
	public static void refreshOrb(net.minecraft.server.level.ServerLevel level, Entity holder, String tagKey,
			double x, double y, double z, float radius, int skill) {
		try {
			// With the orb mode off, any orb glued under this key is removed instead.
			if (!net.mcreator.minepiecevisuals.util.MpvRules.pikaModeOn(1)) { discardGlued(level, holder, tagKey); return; }
			float rawRadius = radius; // spawnWithHolder applies the scale itself
			try { radius *= net.mcreator.minepiecevisuals.util.MpvRules.pikaScale(); } catch (Exception ignored) {}
			PikaVisualEntity found = null;
			String prev = holder.getPersistentData().m_128461_(tagKey);
			if (prev != null && !prev.isEmpty()) {
				try {
					Entity e = level.m_8791_(java.util.UUID.fromString(prev));
					if (e instanceof PikaVisualEntity pv && !e.m_213877_() && pv.getColorMode() == 1)
						found = pv;
				} catch (Exception ignored) {
				}
			}
			String holderId = holder.m_20149_();
			if (found == null) {
				// A new orb uses the raw radius as size, a fixed width of 0.3 and an upward
				// direction, since an orb ignores aim.
				PikaVisualEntity nv = spawnWithHolder(level, x, y, z, 14, rawRadius, 0.3F, 1,
						holder.f_19797_, 0, 1, 0, holderId, skill);
				if (nv == null) return;
				holder.getPersistentData().m_128359_(tagKey, nv.m_20149_());
			} else {
				found.m_6021_(x, y, z);
				found.f_19804_.m_135381_(LIFETIME, found.f_19797_ + 12);
				// Orb refresh updates only position, lifetime, radius (floored at 0.3), holder and
				// skill; width and direction keep their spawn values.
				found.f_19804_.m_135381_(SIZE, Math.max(0.3F, radius));
				found.f_19804_.m_135381_(HOLDER, holderId);
				found.f_19804_.m_135381_(SKILL, skill);
			}
		} catch (Exception ignored) {
		}
	}

	/** 검 1자루를 홀더에 글루 (수명 연장+파라미터 갱신). colorMode=4 고정. */
	public static void refreshSword(net.minecraft.server.level.ServerLevel level, Entity holder, String tagKey,
			double x, double y, double z, double dx, double dy, double dz, double len, float width, int skill) {
		try {
			// Same lookup, reuse and spawn flow as refreshBeam, but with sword mode 4.
			if (!net.mcreator.minepiecevisuals.util.MpvRules.pikaModeOn(4)) { discardGlued(level, holder, tagKey); return; }
			double rawLen = len; float rawWidth = width; // spawnWithHolder applies the scale itself
			try { float ps = net.mcreator.minepiecevisuals.util.MpvRules.pikaScale(); len *= ps; width *= ps; } catch (Exception ignored) {}
			PikaVisualEntity found = null;
			String prev = holder.getPersistentData().m_128461_(tagKey);
			if (prev != null && !prev.isEmpty()) {
				try {
					Entity e = level.m_8791_(java.util.UUID.fromString(prev));
					if (e instanceof PikaVisualEntity pv && !e.m_213877_() && pv.getColorMode() == 4)
						found = pv;
				} catch (Exception ignored) {
				}
			}
			double dl = Math.sqrt(dx * dx + dy * dy + dz * dz);
			if (dl < 1.0E-4) {
				dy = 1;
				dl = 1;
			}
			float nx = (float) (dx / dl), ny = (float) (dy / dl), nz = (float) (dz / dl);
			String holderId = holder.m_20149_();
			if (found == null) {
				PikaVisualEntity nv = spawnWithHolder(level, x, y, z, 14, (float) rawLen, rawWidth, 4,
						holder.f_19797_, nx, ny, nz, holderId, skill);
				if (nv == null) return;
				holder.getPersistentData().m_128359_(tagKey, nv.m_20149_());
			} else {
				found.m_6021_(x, y, z);
				found.f_19804_.m_135381_(LIFETIME, found.f_19797_ + 12);
				found.f_19804_.m_135381_(SIZE, (float) Math.max(2.0, len));
				found.f_19804_.m_135381_(WIDTH, Math.max(0.1F, width));
				found.f_19804_.m_135381_(DIR_X, nx);
				found.f_19804_.m_135381_(DIR_Y, ny);
				found.f_19804_.m_135381_(DIR_Z, nz);
				found.f_19804_.m_135381_(HOLDER, holderId);
				found.f_19804_.m_135381_(SKILL, skill);
			}
		} catch (Exception ignored) {
		}
	}

	/** 홀더에 글루돼 있던 시각 엔티티 제거 */
	public static void discardGlued(net.minecraft.server.level.ServerLevel level, Entity holder, String tagKey) {
		try {
			// A missing or empty tag means nothing is glued and there is nothing to do.
			String prev = holder.getPersistentData().m_128461_(tagKey);
			if (prev == null || prev.isEmpty()) return;
			Entity e = level.m_8791_(java.util.UUID.fromString(prev));
			// Discards the entity only if it is still a live visual entity; the tag is removed
			// even if no such entity was found.
			if (e instanceof PikaVisualEntity && !e.m_213877_()) e.m_146870_();
			holder.getPersistentData().m_128473_(tagKey);
		} catch (Exception ignored) {
		}
	}

	/** 피카유 발사체 1발 */
	public static PikaVisualEntity spawnBullet(Level level, double x, double y, double z, int lifetime, float size,
			float trailWidth, float speed, int seed, double dx, double dy, double dz, String holder, int skill) {
		// Unlike spawnWithHolder, this skips the mode, density and scale checks and always spawns,
		// with the mode fixed to BULLET.
		PikaVisualEntity e = new PikaVisualEntity(ModEntities.PIKA_VISUAL.get(), level);
		e.m_6034_(x, y, z);
		e.f_19804_.m_135381_(LIFETIME, Math.max(2, lifetime));
		e.f_19804_.m_135381_(SIZE, Math.max(0.3F, size));
		e.f_19804_.m_135381_(WIDTH, Math.max(0.05F, trailWidth));
		e.f_19804_.m_135381_(COLOR, BULLET);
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
		e.f_19804_.m_135381_(HOLDER, holder == null ? "" : holder);
		e.f_19804_.m_135381_(SKILL, skill);
		// Speed is clamped to 0.2..5 blocks per tick, e.g. 8 becomes 5 and 0 becomes 0.2.
		e.f_19804_.m_135381_(SPEED, Math.max(0.2F, Math.min(5.0F, speed)));
		level.m_7967_(e);
		return e;
	}

	public int getLifetime() {
		return (int) this.f_19804_.m_135370_(LIFETIME);
	}

	public float getSize() {
		return (float) this.f_19804_.m_135370_(SIZE);
	}

	public float getWidth() {
		return (float) this.f_19804_.m_135370_(WIDTH);
	}

	public int getColorMode() {
		return (int) this.f_19804_.m_135370_(COLOR);
	}

	public int getSeed() {
		return (int) this.f_19804_.m_135370_(SEED);
	}

	public float getDirX() {
		return (float) this.f_19804_.m_135370_(DIR_X);
	}

	public float getDirY() {
		return (float) this.f_19804_.m_135370_(DIR_Y);
	}

	public float getDirZ() {
		return (float) this.f_19804_.m_135370_(DIR_Z);
	}

	/**
	 * Holder, skill and speed reads fall back to "", 0 and 2 if reading the synced value fails.
	 */
	public String getHolderUuid() {
		try {
			return (String) this.f_19804_.m_135370_(HOLDER);
		} catch (Exception e) {
			return "";
		}
	}

	public int getSkill() {
		try {
			return (int) this.f_19804_.m_135370_(SKILL);
		} catch (Exception e) {
			return 0;
		}
	}

	public float getBulletSpeed() {
		try {
			return (float) this.f_19804_.m_135370_(SPEED);
		} catch (Exception e) {
			return 2;
		}
	}

	@Override
	protected void m_8097_() {
		// Registers every synced field with its default; all the setters and getters here depend
		// on these accessors being defined.
		this.f_19804_.m_135372_(LIFETIME, 14);
		this.f_19804_.m_135372_(SIZE, 8.0F);
		this.f_19804_.m_135372_(WIDTH, 0.3F);
		this.f_19804_.m_135372_(COLOR, 0);
		this.f_19804_.m_135372_(SEED, 0);
		this.f_19804_.m_135372_(DIR_X, 0.0F);
		this.f_19804_.m_135372_(DIR_Y, 0.0F);
		this.f_19804_.m_135372_(DIR_Z, 1.0F);
		this.f_19804_.m_135372_(HOLDER, "");
		this.f_19804_.m_135372_(SKILL, 0);
		this.f_19804_.m_135372_(SPEED, 2.0F);
	}

	@Override
	protected void m_7378_(CompoundTag compound) {
		this.f_19804_.m_135381_(LIFETIME, compound.m_128451_("Lifetime"));
		this.f_19804_.m_135381_(SIZE, compound.m_128457_("Size"));
		this.f_19804_.m_135381_(WIDTH, compound.m_128457_("Width"));
		this.f_19804_.m_135381_(COLOR, compound.m_128451_("Color"));
		this.f_19804_.m_135381_(SEED, compound.m_128451_("Seed"));
		this.f_19804_.m_135381_(DIR_X, compound.m_128457_("Dx"));
		this.f_19804_.m_135381_(DIR_Y, compound.m_128457_("Dy"));
		this.f_19804_.m_135381_(DIR_Z, compound.m_128457_("Dz"));
		// Holder, skill and speed are read only when present, so tags without them keep the
		// defaults defined above.
		if (compound.m_128441_("Holder"))
			this.f_19804_.m_135381_(HOLDER, compound.m_128461_("Holder"));
		if (compound.m_128441_("PikaSkill"))
			this.f_19804_.m_135381_(SKILL, compound.m_128451_("PikaSkill"));
		if (compound.m_128441_("PikaSpeed"))
			this.f_19804_.m_135381_(SPEED, compound.m_128457_("PikaSpeed"));
	}

	@Override
	protected void m_7380_(CompoundTag compound) {
		// Writes every field, including the three optional ones, under the same keys the read side
		// uses.
		compound.m_128405_("Lifetime", this.getLifetime());
		compound.m_128350_("Size", this.getSize());
		compound.m_128350_("Width", this.getWidth());
		compound.m_128405_("Color", this.getColorMode());
		compound.m_128405_("Seed", this.getSeed());
		compound.m_128350_("Dx", this.getDirX());
		compound.m_128350_("Dy", this.getDirY());
		compound.m_128350_("Dz", this.getDirZ());
		compound.m_128359_("Holder", this.getHolderUuid());
		compound.m_128405_("PikaSkill", this.getSkill());
		compound.m_128350_("PikaSpeed", this.getBulletSpeed());
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		// Forge's spawning packet makes the client build the entity through the PlayMessages
		// constructor.
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		this.m_20242_(true);
		// 피카유 발사체: 매 틱 직진 + 블록/엔티티 충돌 시 플래시 생성 후 제거
		if (this.getColorMode() == BULLET) {
			// Bullet motion and collision run only on the server; clients just see the synced
			// position.
			if (!this.m_9236_().m_5776_() && this.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
				tickBullet(sl);
			}
		} else {
			// Non-bullet modes have their velocity zeroed every tick, so they stay exactly where
			// they were placed or teleported.
			this.m_20334_(0, 0, 0);
		}
		// 서버에서 수명이 다하면 제거
		if (!this.m_9236_().m_5776_() && this.f_19797_ >= this.getLifetime()) {
			// Checked after movement, so a bullet that already hit something was discarded earlier
			// in the same tick.
			this.m_146870_();
		}
	}

	/** 발사체 충돌 검사: 블록이면 그 지점, 엔티티면 그 자리에서 조금 더 큰 플래시 */
	private void tickBullet(net.minecraft.server.level.ServerLevel sl) {
		try {
			// Next point = position + direction × speed, e.g. z=10, direction (0,0,1), speed 2
			// gives z=12.
			float sp = this.getBulletSpeed();
			double nx = this.m_20185_() + this.getDirX() * sp;
			double ny = this.m_20186_() + this.getDirY() * sp;
			double nz = this.m_20189_() + this.getDirZ() * sp;
			net.minecraft.world.phys.Vec3 from = this.m_20182_();
			net.minecraft.world.phys.Vec3 to = new net.minecraft.world.phys.Vec3(nx, ny, nz);
			// 블록 충돌: 한 스텝 안에서
			net.minecraft.world.phys.BlockHitResult bh = sl.m_45547_(new net.minecraft.world.level.ClipContext(
					from, to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
					net.minecraft.world.level.ClipContext.Fluid.NONE, this));
			// 엔티티 충돌(홀더 제외)
			String hid = this.getHolderUuid();
			// A block between the current and next point wins over any entity: a 2.2-size flash is
			// spawned at the hit point and the bullet is discarded.
			if (bh.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS) {
				net.minecraft.world.phys.Vec3 p = bh.m_82450_();
				// The flash goes through spawnWithHolder and may be refused by the rules, but the
				// bullet is discarded either way.
				spawnWithHolder(sl, p.f_82479_, p.f_82480_, p.f_82481_, 8, 2.2F, 0.22F, FLASH,
						this.f_19797_ * 5 + this.getSeed(), this.getDirX(), this.getDirY(), this.getDirZ(), hid,
						this.getSkill());
				this.m_146870_();
				return;
			}
			// Entity hits are tested only in a ±0.8 box around the next point, e.g. z=12 covers
			// 11.2..12.8, not along the whole path.
			net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
					to.f_82479_ - 0.8, to.f_82480_ - 0.8, to.f_82481_ - 0.8,
					to.f_82479_ + 0.8, to.f_82480_ + 0.8, to.f_82481_ + 0.8);
			for (net.minecraft.world.entity.LivingEntity le : sl.m_45976_(net.minecraft.world.entity.LivingEntity.class,
					box)) {
				// 한 엔티티에서 예외가 나도 다음 엔티티로 넘어감
				try {
					// Dead entities and the shooter, matched by UUID string, are skipped; the
					// first other living entity produces a 2.4-size flash at the next point.
					if (le == null || !le.m_6084_()) continue;
					if (!hid.isEmpty() && le.m_20149_().equals(hid)) continue; // 쏜 사람 보호
					spawnWithHolder(sl, to.f_82479_, to.f_82480_, to.f_82481_, 8, 2.4F, 0.22F, FLASH,
							this.f_19797_ * 5 + this.getSeed(), this.getDirX(), this.getDirY(), this.getDirZ(), hid,
							this.getSkill());
					this.m_146870_();
					return;
				} catch (Exception ignored) {
					continue;
				}
			}
			// Only when nothing was hit does the bullet actually move to the next point.
			this.m_6034_(nx, ny, nz);
		} catch (Exception ignored) {
		}
	}

	@Override
	public net.minecraft.world.phys.AABB m_6921_() {
		// 시야 밖이라도 그려지게 넉넉한 박스
		float r = Math.max(4.0F, this.getSize()) + 12.0F;
		// Half-extent is max(4, size) + 12, e.g. size 8 gives 20, so long beams are still drawn
		// when their origin is off-screen.
		return new net.minecraft.world.phys.AABB(this.m_20185_() - r, this.m_20186_() - r, this.m_20189_() - r,
				this.m_20185_() + r, this.m_20186_() + r, this.m_20189_() + r);
	}

	@Override
	public void m_142687_(Entity.RemovalReason reason) {
		// Removal for the KILLED reason is ignored; every other reason, such as the discards
		// above, goes through.
		if (reason == Entity.RemovalReason.KILLED)
			return;
		super.m_142687_(reason);
	}

	// 시각 전용 방어
	@Override
	public void m_6074_() {
	}

	/**
	 * These two base-class checks always return false for this entity.
	 */
	@Override
	public boolean m_6097_() {
		return false;
	}

	@Override
	public boolean m_6087_() {
		return false;
	}

	/**
	 * Damage is always refused, so the effect cannot be hurt or destroyed by attacks.
	 */
	@Override
	public boolean m_6469_(DamageSource damagesource, float amount) {
		return false;
	}
}
