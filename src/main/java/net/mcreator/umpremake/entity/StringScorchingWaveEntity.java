/*
 * Spawns and drives a charged shockwave that a living owner holds briefly, then sends along the
 * owner's look, carving blocks and hurting, burning and pushing nearby creatures before a larger
 * final blast. spawnShockwave creates the wave on the server with the owner's UUID, a clamped
 * charge level and a start point. Each server tick then finds the owner again by UUID and holds
 * the wave at the owner's hand for the charge phase. After launch, each tick moves the wave and
 * calls waveCarve, spawnWaveParticles and damageWave in that order, and running out of travel time
 * or losing the owner calls detonate and removes the entity. The client does no work in the tick;
 * it reads the synced direction, radius, launch flag and colour through the visual accessors, and
 * the launch flag picks the animation.
 */
package net.mcreator.umpremake.entity;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.init.umpremakeModParticleTypes;
import net.mcreator.umpremake.util.StringFruitHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class StringScorchingWaveEntity extends PathfinderMob implements GeoEntity {

	/**
	 * Ticks the wave stays at the owner's hand; the counter is raised before the check, so launch
	 * happens on the fourth tick of the charge phase.
	 */
	private static final int CHARGE_TICKS = 4;
	private static final int   TRAVEL_TICKS  = 18;   // base travel phase after launch
	private static final double SPEED        = 4.5;   // blocks moved per tick while travelling
	/**
	 * Scaled by 0.8 + 0.35 × charge level in waveRadius, giving 6.9 blocks at charge 1 and 13.2 at
	 * charge 4.
	 */
	private static final double BASE_WAVE_RADIUS = 6.0;
	/**
	 * Scaled the same way in finalRadius, giving 10.35 blocks at charge 1 and 19.8 at charge 4.
	 */
	private static final double BASE_FINAL_RADIUS = 9.0;
	/**
	 * Multiplied by a per-phase charge factor: 0.7 + 0.4 × charge while travelling and 0.9 + 0.5 ×
	 * charge at detonation.
	 */
	private static final double BASE_DAMAGE = 3.0;
	/**
	 * Fraction of each target's maximum health added to the detonation damage, so a 20-health
	 * target takes 0.2 extra.
	 */
	private static final double PERCENT = 0.01;
	private static final double KNOCKBACK = 2.4;
	/**
	 * Burn time in seconds given to each creature hit by the travelling wave or the detonation.
	 */
	private static final int FIRE_SECONDS = 4;

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	private static final EntityDataAccessor<Integer> DATA_PLACEHOLDER_INT = SynchedEntityData.m_135353_(StringScorchingWaveEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Float> DATA_PLACEHOLDER_FLOAT = SynchedEntityData.m_135353_(StringScorchingWaveEntity.class, EntityDataSerializers.f_135029_);
	/**
	 * Synced aim, written every travel tick from the owner's look, so the client can orient the
	 * wave without running the tick.
	 */
	private static final EntityDataAccessor<Float> DATA_DIR_X = SynchedEntityData.m_135353_(StringScorchingWaveEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_DIR_Y = SynchedEntityData.m_135353_(StringScorchingWaveEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_DIR_Z = SynchedEntityData.m_135353_(StringScorchingWaveEntity.class, EntityDataSerializers.f_135029_);
	/**
	 * Synced copy of launched, which is itself a server-only field; the animation predicate reads
	 * this value instead.
	 */
	private static final EntityDataAccessor<Boolean> DATA_LAUNCHED = SynchedEntityData.m_135353_(StringScorchingWaveEntity.class, EntityDataSerializers.f_135035_);
	/**
	 * Synced wave radius, set to waveRadius on every travel tick.
	 */
	private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.m_135353_(StringScorchingWaveEntity.class, EntityDataSerializers.f_135029_);
	/**
	 * Synced packed colour, replaced at spawn with the owner's colour from StringFruitHelper.
	 */
	private static final EntityDataAccessor<Integer> DATA_COLOR = SynchedEntityData.m_135353_(StringScorchingWaveEntity.class, EntityDataSerializers.f_135028_);

	/**
	 * Owner identity as UUID text; the owner is looked up by it each time it is needed, and an
	 * empty or malformed value means no owner is found.
	 */
	public String ownerUUID = "";
	/**
	 * Spawn point; blocks whose centres lie within 4.5 blocks of it are never carved, and a wave
	 * with no start point removes itself on its next tick.
	 */
	@Nullable private Vec3 startPos;
	private Vec3 prevPos = Vec3.f_82478_;
	/**
	 * Counts charge ticks first, is reset to zero at launch, then counts travel ticks.
	 */
	private int ageTicks = 0;
	/**
	 * Held within 1..4 by spawnShockwave; scales the radii, travel time, damage and knockback.
	 */
	private int chargeLevel = 1;
	private boolean launched = false;
	/**
	 * Makes detonate hurt creatures at most once per wave, although its block breaking and sounds
	 * run on each call; saved to NBT.
	 */
	private boolean hasDealtDamage = false;

	private static final DustParticleOptions HEAT_ORANGE =
			new DustParticleOptions(new Vector3f(1.0F, 0.45F, 0.05F), 1.8F);
	private static final DustParticleOptions RED_FLAME =
			new DustParticleOptions(new Vector3f(1.0F, 0.15F, 0.05F), 2.0F);

	/**
	 * Sets the wave to float without gravity, pass through blocks, take no harm, run no AI and
	 * stay visible, since tick places all of its motion.
	 */
	public StringScorchingWaveEntity(EntityType<? extends PathfinderMob> type, Level level) {
		super(type, level);
		this.m_20242_(true);
		this.m_20331_(true);
		this.f_19794_ = true;
		this.m_21557_(true);
		this.m_6842_(false);
	}

	/**
	 * Spawn-message form; the message is not read and the registered wave type is used.
	 */
	public StringScorchingWaveEntity(PlayMessages.SpawnEntity spawnEntity, Level level) {
		this(umpremakeModEntities.STRING_SCORCHING_WAVE.get(), level);
	}

	/**
	 * 999 maximum health; speed, attack damage and follow range are all zero.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return PathfinderMob.m_21552_()
				.m_22268_(Attributes.f_22276_, 999.0)
				.m_22268_(Attributes.f_22279_, 0.0)
				.m_22268_(Attributes.f_22281_, 0.0)
				.m_22268_(Attributes.f_22277_, 0.0);
	}

	/**
	 * No AI goals are registered; movement comes only from tick.
	 */
	@Override protected void m_8099_() {}

	/**
	 * Registers every synced value with a default: the direction starts as (0, 0, -1) and the
	 * colour as a fixed default until spawnShockwave replaces it.
	 */
	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(DATA_PLACEHOLDER_INT, 0);
		this.f_19804_.m_135372_(DATA_PLACEHOLDER_FLOAT, 1.0f);
		this.f_19804_.m_135372_(DATA_DIR_X, 0.0f);
		this.f_19804_.m_135372_(DATA_DIR_Y, 0.0f);
		this.f_19804_.m_135372_(DATA_DIR_Z, -1.0f);
		this.f_19804_.m_135372_(DATA_LAUNCHED, false);
		this.f_19804_.m_135372_(DATA_RADIUS, 1.0f);
		this.f_19804_.m_135372_(DATA_COLOR, 0xFF2E9E);
	}

	/**
	 * Places the wave at startPos with the owner's rotation, stores the owner UUID and start
	 * point, and clamps charge into 1..4, so 0 becomes 1 and 7 becomes 4. It then takes the
	 * owner's colour, adds the entity to the level and plays a start sound. It needs a
	 * ServerLevel, so it runs on the server.
	 */
	public static void spawnShockwave(ServerLevel level, Vec3 startPos, LivingEntity owner, int chargeLevel) {
		StringScorchingWaveEntity wave = new StringScorchingWaveEntity(umpremakeModEntities.STRING_SCORCHING_WAVE.get(), level);
		wave.m_7678_(startPos.f_82479_, startPos.f_82480_, startPos.f_82481_, owner.m_146908_(), owner.m_146909_());
		wave.ownerUUID = owner.m_20148_().toString();
		wave.startPos = startPos;
		wave.prevPos = startPos;
		wave.chargeLevel = Math.max(1, Math.min(4, chargeLevel));
		wave.f_19804_.m_135381_(DATA_COLOR, StringFruitHelper.getStringColorInt(owner));
		level.m_7967_(wave);
		level.m_6263_(null, startPos.f_82479_, startPos.f_82480_, startPos.f_82481_,
				SoundEvents.f_11874_, SoundSource.PLAYERS, 1.4f, 0.4f);
	}

	/**
	 * Hands off to StringOverheatEntity.spawnVisualWhip at the wave's current position; called
	 * once, at launch.
	 */
	private void launchVisualV1s(ServerLevel serverLevel, LivingEntity owner) {
		StringOverheatEntity.spawnVisualWhip(serverLevel, this.m_20182_(), owner, 0.0f);
	}

	private double waveRadius() {
		return BASE_WAVE_RADIUS * (0.8 + chargeLevel * 0.35);
	}

	private double finalRadius() {
		return BASE_FINAL_RADIUS * (0.8 + chargeLevel * 0.35);
	}

	/**
	 * Travel length is 20 ticks at charge 1 and 26 at charge 4. Tick detonates only once ageTicks
	 * exceeds it, so a charge-1 wave steps 20 times and covers 90 blocks.
	 */
	private int travelTicks() {
		return TRAVEL_TICKS + chargeLevel * 2;
	}

	/**
	 * Server-only per-tick driver; on the client it returns at once and only synced data is used.
	 */
	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.m_9236_().f_46443_) return;
		if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
		// A wave without a start point, such as one loaded from NBT that lacked StartX, is removed
		// without a blast.
		if (startPos == null) {
			this.m_146870_();
			return;
		}

		// The owner is resolved by UUID every tick; if it is gone or dead, the wave blasts where
		// it is and is removed.
		LivingEntity owner = getOwnerLiving(serverLevel);
		if (owner == null || !owner.m_6084_()) {
			detonate(serverLevel);
			this.m_146870_();
			return;
		}

		ageTicks++;

		// Charge phase: the wave is held at the owner's hand until launch
		if (!launched) {
			// Holds the wave at 60% of the owner's height above its feet with the owner's yaw, so
			// it follows the owner while charging.
			Vec3 handPos = owner.m_20182_().m_82520_(0, owner.m_20206_() * 0.6, 0);
			this.m_7678_(handPos.f_82479_, handPos.f_82480_, handPos.f_82481_, owner.m_146908_(), 0.0f);
			this.prevPos = handPos;
			StringFruitHelper.getStringParticle(getOwnerOrSelf(), (SimpleParticleType) umpremakeModParticleTypes.STRING_OVERHEAT.get());

			// Launch resets ageTicks so travel timing starts at zero, syncs the launch flag, plays
			// two sounds and lunges the owner forward.
			if (ageTicks >= CHARGE_TICKS) {
				launched = true;
				this.f_19804_.m_135381_(DATA_LAUNCHED, true);
				ageTicks = 0;
				serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
						SoundEvents.f_12558_, SoundSource.PLAYERS, 1.2f, 1.2f);
				serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
						SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0f, 0.7f);
				// The lunge is 1.6 along the owner's look in x and z with a 0.1 lift; the look's
				// vertical part is dropped. Marking the owner's motion as changed makes the new
				// velocity get sent to clients.
				Vec3 lunge = owner.m_20154_().m_82541_().m_82490_(1.6);
				owner.m_20256_(owner.m_20184_().m_82520_(lunge.f_82479_, 0.1, lunge.f_82481_));
				owner.f_19864_ = true;
				launchVisualV1s(serverLevel, owner);
			}
			// Charge ticks never move the wave, carve blocks or deal damage.
			return;
		}

		if (ageTicks > travelTicks()) {
			detonate(serverLevel);
			this.m_146870_();
			return;
		}

		prevPos = this.m_20182_();
		// The aim follows the owner's current look every tick, so the owner steers the wave in
		// flight; it is normalised so each step is exactly SPEED blocks.
		Vec3 aim = owner.m_20154_().m_82541_();
		this.f_19804_.m_135381_(DATA_DIR_X, (float) aim.f_82479_);
		this.f_19804_.m_135381_(DATA_DIR_Y, (float) aim.f_82480_);
		this.f_19804_.m_135381_(DATA_DIR_Z, (float) aim.f_82481_);
		this.f_19804_.m_135381_(DATA_RADIUS, (float) waveRadius());
		Vec3 motion = aim.m_82490_(SPEED);
		Vec3 next = this.m_20182_().m_82549_(motion);
		this.m_7678_(next.f_82479_, next.f_82480_, next.f_82481_, owner.m_146908_(), 0.0f);
		this.m_20256_(motion);

		// Each travel tick carves around the new head, may play a sound, then damages around the
		// wave, whose position now equals next.
		waveCarve(serverLevel, next);
		spawnWaveParticles(serverLevel, next);
		damageWave(serverLevel, owner);
	}

	/**
	 * The visual accessors read synced values, so they work on the client, where tick does
	 * nothing.
	 */
	public float[] visualColor() {
		return StringFruitHelper.decodeColor(this.f_19804_.m_135370_(DATA_COLOR));
	}

	public Vec3 visualDirection() {
		return new Vec3(this.f_19804_.m_135370_(DATA_DIR_X), this.f_19804_.m_135370_(DATA_DIR_Y), this.f_19804_.m_135370_(DATA_DIR_Z));
	}

	public boolean visualLaunched() {
		return this.f_19804_.m_135370_(DATA_LAUNCHED);
	}

	public float visualRadius() {
		return this.f_19804_.m_135370_(DATA_RADIUS);
	}

	// ── Wave carving ───────────────────────────────────────────
	private void waveCarve(ServerLevel serverLevel, Vec3 head) {
		// Carving radius is 5 at charge 1 and 8 at charge 4, smaller than waveRadius.
		double r = 4.0 + chargeLevel * 1.0;
		double noCarveDist = 4.5;
		double noCarveSq = noCarveDist * noCarveDist;

		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		// Scans a cube of side 2·ceil(r)+1 around the floored head and keeps only offsets inside
		// the sphere; at charge 1 that is 11³ = 1331 offsets.
		int ri = (int) Math.ceil(r);
		int bx = (int) Math.floor(head.f_82479_), by = (int) Math.floor(head.f_82480_), bz = (int) Math.floor(head.f_82481_);

		int destroyed = 0;
		for (int dx = -ri; dx <= ri; dx++)
			for (int dy = -ri; dy <= ri; dy++)
				for (int dz = -ri; dz <= ri; dz++) {
					// Ends the scan for this tick after 250 broken blocks; the return leaves all
					// three loops at once.
					if (destroyed >= 250) return;
					double distSq = dx * dx + dy * dy + dz * dz;
					if (distSq > r * r) continue;
					m.m_122178_(bx + dx, by + dy, bz + dz);
					// Blocks close to the start position are left intact
					if (startPos != null && m.m_203193_(startPos) < noCarveSq) continue;
					BlockState state = serverLevel.m_8055_(m);
					// Skips air, bedrock and any block holding fluid.
					if (state.m_60795_() || state.m_60734_() == Blocks.f_50752_) continue;
					if (!serverLevel.m_6425_(m).m_76178_()) continue;
					// Breaks the block with no drops.
					serverLevel.m_46961_(m, false);
					destroyed++;
				}
	}

	/**
	 * Only plays a sound at the head, on roughly one travel tick in four.
	 */
	private void spawnWaveParticles(ServerLevel serverLevel, Vec3 head) {
		if (this.f_19796_.m_188501_() < 0.25f) {
			serverLevel.m_6263_(null, head.f_82479_, head.f_82480_, head.f_82481_,
					SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2f, 0.6f);
		}
	}

	/**
	 * Hits each living creature, other than the owner and other waves, within waveRadius of the
	 * wave, measured to the target's mid-height; the box query is only a coarse pre-filter.
	 */
	private void damageWave(ServerLevel serverLevel, Entity owner) {
		double r = waveRadius();
		AABB box = new AABB(
				this.m_20185_() - r, this.m_20186_() - r, this.m_20189_() - r,
				this.m_20185_() + r, this.m_20186_() + r, this.m_20189_() + r);
		List<LivingEntity> list = serverLevel.m_6443_(LivingEntity.class, box,
				e -> e != owner && e.m_6084_() && !(e instanceof StringScorchingWaveEntity));

		Entity ownerEntity = null;
		// Re-resolves the owner for the damage source; if that fails, the wave itself is used as
		// the source and damage is not scaled.
		try { ownerEntity = serverLevel.m_8791_(UUID.fromString(ownerUUID)); } catch (IllegalArgumentException ignored) {}

		// 3.3 at charge 1 and 6.9 at charge 4, before StringFruitHelper.scaleDamage when an owner
		// is found.
		double damage = BASE_DAMAGE * (0.7 + chargeLevel * 0.4);

		// Runs on every travel tick, so a creature that stays in range can be hit on many ticks.
		for (LivingEntity living : list) {
			Vec3 toHit = living.m_20182_().m_82520_(0, living.m_20206_() * 0.5, 0).m_82546_(this.m_20182_());
			if (toHit.m_82553_() > r) continue;

			Vec3 kbDir = toHit.m_82541_();
			if (ownerEntity != null) {
				double scaled = StringFruitHelper.scaleDamage(ownerEntity, damage);
				living.m_6469_(living.m_269291_().m_269333_((LivingEntity) ownerEntity), (float) scaled);
			} else {
				living.m_6469_(living.m_269291_().m_269104_(this, this), (float) damage);
			}
			// Two pushes away from the wave are added in turn; at charge 1 they sum to 1.8 along
			// the direction plus 0.6 upward.
			living.m_20256_(
					living.m_20184_().m_82549_(kbDir.m_82490_(0.9 + chargeLevel * 0.4).m_82520_(0, 0.4, 0)));
			living.f_19864_ = true;
			living.m_20254_(FIRE_SECONDS);
			Vec3 kb = toHit.m_82541_().m_82490_(0.5).m_82520_(0, 0.2, 0);
			living.m_20256_(living.m_20184_().m_82549_(kb));
			living.f_19864_ = true;
		}
	}

	/**
	 * Breaks blocks in a sphere of finalRadius around the wave, plays two blast sounds, then, once
	 * per wave, hurts, burns and pushes creatures inside that sphere. Unlike waveCarve, it has no
	 * start-point exclusion.
	 */
	private void detonate(ServerLevel serverLevel) {
		Vec3 impact = this.m_20182_();
		double fr = finalRadius();

		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		int ri = (int) Math.ceil(fr);
		int ci = (int) Math.floor(impact.f_82480_);

		int destroyed = 0;
		for (int dx = -ri; dx <= ri; dx++)
			for (int dy = -ri; dy <= ri; dy++)
				for (int dz = -ri; dz <= ri; dz++) {
					if (destroyed >= 600) break;
					double distSq = dx * dx + dy * dy + dz * dz;
					if (distSq > fr * fr) continue;

					m.m_122178_((int) Math.floor(impact.f_82479_) + dx, ci + dy, (int) Math.floor(impact.f_82481_) + dz);
					BlockState state = serverLevel.m_8055_(m);
					if (state.m_60795_() || state.m_60734_() == Blocks.f_50752_) continue;
					if (!serverLevel.m_6425_(m).m_76178_()) continue;

					serverLevel.m_46961_(m, false);
					destroyed++;
				}

		serverLevel.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_,
				SoundEvents.f_11913_, SoundSource.PLAYERS, 3.0f, 0.4f);
		serverLevel.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_,
				SoundEvents.f_11913_, SoundSource.PLAYERS, 2.0f, 1.2f);

		if (hasDealtDamage) return;
		hasDealtDamage = true;

		Entity ownerEntity = null;
		try { ownerEntity = serverLevel.m_8791_(UUID.fromString(ownerUUID)); } catch (IllegalArgumentException ignored) {}
		// Copied into a final local because ownerEntity is assigned inside the try block, so the
		// filter lambda cannot capture it.
		final Entity ownerRef = ownerEntity;

		AABB box = new AABB(impact.f_82479_ - fr, impact.f_82480_ - fr, impact.f_82481_ - fr,
				impact.f_82479_ + fr, impact.f_82480_ + fr, impact.f_82481_ + fr);
		List<LivingEntity> targets = serverLevel.m_6443_(LivingEntity.class, box,
				e -> e != ownerRef && e.m_6084_() && !(e instanceof StringScorchingWaveEntity));

		// 4.2 at charge 1; each hit multiplies it by 1.6 and adds 1% of the target's maximum
		// health, so a 20-health target takes 4.2 × 1.6 + 0.2 = 6.92 before owner scaling.
		double damage = BASE_DAMAGE * (0.9 + chargeLevel * 0.5);

		for (LivingEntity living : targets) {
			Vec3 toHit = living.m_20182_().m_82520_(0, living.m_20206_() * 0.5, 0).m_82546_(impact);
			if (toHit.m_82553_() > fr) continue;
			if (ownerEntity != null) {
				double raw = damage * 1.6 + living.m_21233_() * PERCENT;
				double baseDamage = StringFruitHelper.scaleDamage(ownerEntity, raw);
				living.m_6469_(living.m_269291_().m_269333_((LivingEntity) ownerEntity), (float) baseDamage);
			} else {
				living.m_6469_(living.m_269291_().m_269104_(this, this), (float) (damage * 1.6 + living.m_21233_() * PERCENT));
			}
			living.m_20254_(FIRE_SECONDS);

			// Pushes away from the blast by 0.7, plus 0.6 upward.
			Vec3 kb = toHit.m_82541_().m_82490_(0.7).m_82520_(0, 0.6, 0);
			living.m_20256_(living.m_20184_().m_82549_(kb));
			living.f_19864_ = true;
		}
	}

	// ── Helpers ────────────────────────────────────────────────
	@Nullable
	private LivingEntity getOwnerLiving(ServerLevel serverLevel) {
		// Returns null for an empty or malformed UUID, an entity not found in this level, or an
		// entity that is not living.
		if (ownerUUID == null || ownerUUID.isEmpty()) return null;
		try {
			Entity e = serverLevel.m_8791_(UUID.fromString(ownerUUID));
			return e instanceof LivingEntity living ? living : null;
		} catch (IllegalArgumentException ignored) { return null; }
	}

	/**
	 * Like getOwnerLiving but accepts any entity, and falls back to the wave itself, including on
	 * the client, so it never returns null.
	 */
	private Entity getOwnerOrSelf() {
		if (ownerUUID != null && !ownerUUID.isEmpty()) {
			try {
				if (!(this.m_9236_() instanceof ServerLevel sl)) return this;
				Entity e = sl.m_8791_(UUID.fromString(ownerUUID));
				return e != null ? e : this;
			} catch (IllegalArgumentException ignored) {}
		}
		return this;
	}

	/**
	 * The wave cannot be pushed and pushes nothing; it also ignores all damage and reports itself
	 * invulnerable and fire-immune.
	 */
	public boolean m_6094_() { return false; }
	protected void m_6138_() {}
	@Override public boolean m_6469_(DamageSource source, float amount) { return false; }
	@Override public boolean m_20147_() { return true; }
	@Override public boolean m_5825_() { return true; }
	public boolean m_6072_() { return false; }

	/**
	 * Uses Forge's entity spawning packet for this entity.
	 */
	public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

	// ── GeoEntity ──────────────────────────────────────────────
	private PlayState statePredicate(AnimationState<StringScorchingWaveEntity> event) {
		// Loops idle before launch and plays slash_sweep after it, reading the synced flag so it
		// works on the client.
		if (visualLaunched())
			return event.setAndContinue(RawAnimation.begin().thenPlay("slash_sweep"));
		return event.setAndContinue(RawAnimation.begin().thenLoop("idle"));
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar data) {
		// Registers a single controller with zero transition ticks.
		data.add(new AnimationController<>(this, "state", 0, this::statePredicate));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128359_("OwnerUUID", ownerUUID);
		tag.m_128405_("AgeTicks", ageTicks);
		tag.m_128405_("ChargeLevel", chargeLevel);
		tag.m_128379_("Launched", launched);
		tag.m_128379_("DealtDamage", hasDealtDamage);
		// StartX, StartY and StartZ are written only when a start point exists, and loading treats
		// StartX as the marker for all three.
		if (startPos != null) {
			tag.m_128347_("StartX", startPos.f_82479_);
			tag.m_128347_("StartY", startPos.f_82480_);
			tag.m_128347_("StartZ", startPos.f_82481_);
		}
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		this.ownerUUID = tag.m_128461_("OwnerUUID");
		this.ageTicks = tag.m_128451_("AgeTicks");
		this.chargeLevel = tag.m_128451_("ChargeLevel");
		this.launched = tag.m_128471_("Launched");
		// Copies launched into synced data so the animation matches after loading.
		this.f_19804_.m_135381_(DATA_LAUNCHED, this.launched);
		this.hasDealtDamage = tag.m_128471_("DealtDamage");
		if (tag.m_128441_("StartX")) {
			this.startPos = new Vec3(tag.m_128459_("StartX"), tag.m_128459_("StartY"), tag.m_128459_("StartZ"));
		}
	}
}
