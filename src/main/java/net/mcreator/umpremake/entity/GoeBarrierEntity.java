package net.mcreator.umpremake.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.procedures.CustomSkillGoeGoeProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * Goe Goe barrier: a wall summoned in front of the caster.
 *
 * <ul>
 *   <li>Projectiles not fired by the owner that enter the wall volume are destroyed.</li>
 *   <li>Living entities near the wall take damage, are knocked back
 *       and slightly lifted.</li>
 *   <li>It lasts 120 ticks, then despawns.</li>
 * </ul>
 *
 * The server does all entity interaction, throttled to one hit per target
 * every 20 ticks.
 */
public class GoeBarrierEntity extends Entity {
	private static final int LIFE_TICKS = 120; // ~6 seconds
	private static final double HALF_THICK = 2.6;

	private static final EntityDataAccessor<Integer> DATA_POWER = SynchedEntityData
			.m_135353_(GoeBarrierEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Float> DATA_YAW = SynchedEntityData
			.m_135353_(GoeBarrierEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Boolean> DATA_GOLD = SynchedEntityData
			.m_135353_(GoeBarrierEntity.class, EntityDataSerializers.f_135035_);

	/**
	 * Stored as a string; an empty or malformed value makes getOwnerLiving return null, and the
	 * wall then deals plain damage.
	 */
	public String ownerUUID = "";
	private long spawnTick = 0;
	private int ageTicks = 0;
	private int power = 1; // 1..3

	public GoeBarrierEntity(EntityType<? extends GoeBarrierEntity> type, Level world) {
		super(type, world);
		// No collision with blocks and no gravity, so the wall stays where it was spawned.
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	public GoeBarrierEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(umpremakeModEntities.GOE_BARRIER.get(), world);
	}

	@Override
	protected void m_8097_() {
		// Defaults that spawnBarrier overwrites; a client sees these only if it receives the
		// entity before the first update.
		this.f_19804_.m_135372_(DATA_POWER, 1);
		this.f_19804_.m_135372_(DATA_YAW, 0.0F);
		this.f_19804_.m_135372_(DATA_GOLD, false);
	}

	/** Summon a normal (non-gold) barrier in front of caster. */
	public static void spawnBarrier(ServerLevel sl, LivingEntity caster, int power) {
		spawnBarrier(sl, caster, power, false);
	}

	/** Summon a barrier in front of caster.
	 *  @param power 1..3 (clamped)
	 *  @param gold  true for the gold visual variant */
	public static void spawnBarrier(ServerLevel sl, LivingEntity caster, int power, boolean gold) {
		GoeBarrierEntity wall = new GoeBarrierEntity(umpremakeModEntities.GOE_BARRIER.get(), sl);
		Vec3 f = caster.m_20154_();
		Vec3 horiz = new Vec3(f.f_82479_, 0.0, f.f_82481_);
		// Looking straight up or down leaves no horizontal component; falling back to +Z avoids
		// normalising a zero vector.
		if (horiz.m_82556_() < 1.0E-6) {
			horiz = new Vec3(0.0, 0.0, 1.0);
		}
		horiz = horiz.m_82541_();
		// 4.5 blocks in front, 1.6 blocks up
		Vec3 pos = caster.m_20182_().m_82549_(horiz.m_82490_(4.5)).m_82520_(0.0, 1.6, 0.0);
		wall.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, caster.m_146908_(), 0.0F);
		wall.ownerUUID = caster.m_20148_().toString();
		wall.spawnTick = sl.m_46467_();
		// Clamped to 1..3, e.g. 5 becomes 3 and 0 becomes 1, before being synced to clients.
		wall.power = Math.max(1, Math.min(3, power));
		// The synced values must be set before the entity is added so the spawn sends them to
		// clients.
		wall.f_19804_.m_135381_(DATA_POWER, Integer.valueOf(wall.power));
		wall.f_19804_.m_135381_(DATA_YAW, Float.valueOf(caster.m_146908_()));
		wall.f_19804_.m_135381_(DATA_GOLD, Boolean.valueOf(gold));
		sl.m_7967_(wall);
		// summon sound + cast animation
		sl.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_215772_, SoundSource.PLAYERS,
				1.2F, 1.1F);
		net.mcreator.umpremake.procedures.CustomSkillGoeGoeProcedure.playGoeAnim(sl, caster, -10.0);
	}

	/** Wall size for the given tier. */
	public static double wallSize(int power) {
		return 4.0 + 1.5 * power; // tier1 ≈5.5, tier2 ≈7, tier3 ≈8.5
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// All interaction runs on the server; clients only render from the synced data.
		if (this.m_9236_().f_46443_) {
			return;
		}
		if (!(this.m_9236_() instanceof ServerLevel sl))
			return;
		LivingEntity owner = getOwnerLiving(sl);

		// ageTicks is never saved, so the lifetime and zap throttle both count from this
		// instance's creation.
		ageTicks++;
		// keep the owner's cast animation held, re-triggered every 5 ticks
		if (owner != null && ageTicks % 5 == 0) {
			net.mcreator.umpremake.procedures.CustomSkillGoeGoeProcedure.holdGoeAnim(sl, owner, spawnTick, -10.0);
		}

		// Expires on the 121st tick; the owner's animation is ended first, using the same
		// spawnTick that started it.
		if (ageTicks > LIFE_TICKS) {
			if (owner != null)
				net.mcreator.umpremake.procedures.CustomSkillGoeGoeProcedure.endGoeAnim(sl, owner, spawnTick);
			this.m_146870_(); // expire (no drops — just remove)
			return;
		}

		Vec3 c = this.m_20182_();
		// Tier scaling, e.g. power 3 gives mult 3.1 and 31 damage; power 1 gives 1.7 and 17.
		double mult = 1.0 + this.f_19804_.m_135370_(DATA_POWER) * 0.7; // tier scaling of the zap
		double r = 4.0;

		// 1) Destroy projectiles that enter the wall volume.
		AABB projBox = new AABB(c.f_82479_ - r, c.f_82480_ - r, c.f_82481_ - r,
				c.f_82479_ + r, c.f_82480_ + r, c.f_82481_ + r);
		List<Projectile> shots = sl.m_6443_(Projectile.class, projBox,
				p -> !p.m_213877_()
						&& (p.m_19749_() == null || !p.m_19749_().m_20148_().toString().equals(ownerUUID)));
		for (Projectile p : shots) {
			p.m_146870_();
			sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_215771_, SoundSource.PLAYERS,
					0.7F, 1.4F);
		}

		// 2) Zap living entities near the wall.
		List<LivingEntity> list = sl.m_6443_(LivingEntity.class, projBox,
				e -> (owner == null || e != owner) && e.m_6084_());
		for (LivingEntity t : list) {
			Vec3 mid = t.m_20182_().m_82520_(0.0, t.m_20206_() * 0.5, 0.0);
			// Only targets whose body centre lies within 3.4 blocks (4.0 * 0.85) of the wall
			// centre are hit; the 8-block cube query is just a coarse prefilter, so its corners
			// never zap.
			if (mid.m_82554_(c) > r * 0.85) {
				continue;
			}
			// lastZap is keyed by target UUID and counts in this wall's ageTicks; a missing entry
			// defaults to -100 so the first contact always passes the 20-tick gate.
			int last = lastZap.getOrDefault(t.m_20148_(), -100);
			if (ageTicks - last < 20) {
				continue; // at most one zap per 20 ticks per target
			}
			// Recorded before the damage call, so a target still waits out the 20 ticks even when
			// the attack throws.
			lastZap.put(t.m_20148_(), ageTicks);

			// Attack parameters are passed to RangeAttackProcedure through the
			// owner's persistent data; the attack is delivered at the target.
			try {
				if (owner != null) {
					// The keys written here are how RangeAttackProcedure receives its parameters,
					// so they must match what it reads; they stay on the owner after the call.
					owner.getPersistentData().m_128347_("Damage", 10.0 * mult);
					owner.getPersistentData().m_128347_("Range", 2.5);
					owner.getPersistentData().m_128347_("knockback", 1.5);
					owner.getPersistentData().m_128347_("effect", 0.0);
					owner.getPersistentData().m_128347_("effectConfirm", 0.0);
					owner.getPersistentData().m_128379_("attack", true);
					RangeAttackProcedure.execute(sl, mid.f_82479_, mid.f_82480_, mid.f_82481_, owner);
				} else {
					// no live owner: plain hit
					t.m_6469_(t.m_269291_().m_269104_(this, this), (float) (10.0 * mult));
				}
			} catch (Exception ignored) {
				// fall back to plain damage if the attack procedure fails
				t.m_6469_(t.m_269291_().m_269104_(this, this), (float) (10.0 * mult));
			}
			// push away from the wall center and lift slightly
			Vec3 out = mid.m_82546_(c).m_82541_().m_82490_(1.2).m_82520_(0.0, 0.3, 0.0);
			t.m_20256_(t.m_20184_().m_82549_(out));
			// Flags the velocity change so it is sent to the client; without it the push can be
			// lost for players.
			t.f_19864_ = true;
		}
	}

	// ---------------------------------------------------------------- helpers
	private final Map<UUID, Integer> lastZap = new HashMap<>();

	@Nullable
	private LivingEntity getOwnerLiving(ServerLevel sl) {
		if (ownerUUID == null || ownerUUID.isEmpty()) {
			return null;
		}
		try {
			// Finds the owner only if it is loaded in this level; otherwise the owner-less branch
			// applies.
			Entity e = sl.m_8791_(UUID.fromString(ownerUUID));
			return e instanceof LivingEntity le ? le : null;
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	// ------------------------------------------------------------ data getters
	public boolean visualGold() {
		return this.f_19804_.m_135370_(DATA_GOLD);
	}

	public int visualPower() {
		return this.f_19804_.m_135370_(DATA_POWER);
	}

	public float visualYaw() {
		return this.f_19804_.m_135370_(DATA_YAW);
	}

	// ------------------------------------------------------------ entity basics
	@Override
	public AABB m_6921_() {
		// Culling box widened to 12 blocks so the wall, drawn larger than its own bounds, is not
		// culled early.
		double s = 12.0;
		return new AABB(this.m_20185_() - s, this.m_20186_() - s, this.m_20189_() - s,
				this.m_20185_() + s, this.m_20186_() + s, this.m_20189_() + s);
	}

	@Override
	public boolean m_5825_() {
		return true;
	}

	@Override
	public boolean m_6072_() {
		return false;
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		// transient ability construct — nothing to persist
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
	}
}
