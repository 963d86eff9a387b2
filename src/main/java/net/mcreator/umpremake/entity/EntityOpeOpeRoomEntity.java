/*
 * Keeps an undamageable mob in place that grows from scale 1 toward a synced target size and
 * affects living entities inside the sphere it covers. Seven values live in synched entity data so
 * clients see the texture, expansion state, target size and progress, and five of them are also
 * written to and read from the save tag. On each base tick the server advances progress, emits
 * particles and applies effects, and the dimensions are then recomputed from target size and
 * progress. Two GeckoLib controllers animate it: one follows the expansion flag, and the other
 * plays one-shot animations named by the public animationprocedure field.
 */
package net.mcreator.umpremake.entity;

import javax.annotation.Nullable;

import net.mcreator.umpremake.init.umpremakeModEntities;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class EntityOpeOpeRoomEntity extends PathfinderMob implements GeoEntity {
	/**
	 * Defaults for these accessors are registered in m_8097_, and a value written on the server is
	 * sent to tracking clients.
	 */
	public static final EntityDataAccessor<Boolean> SHOOT = SynchedEntityData.m_135353_(EntityOpeOpeRoomEntity.class, EntityDataSerializers.f_135035_);
	public static final EntityDataAccessor<String> ANIMATION = SynchedEntityData.m_135353_(EntityOpeOpeRoomEntity.class, EntityDataSerializers.f_135030_);
	public static final EntityDataAccessor<String> TEXTURE = SynchedEntityData.m_135353_(EntityOpeOpeRoomEntity.class, EntityDataSerializers.f_135030_);
	public static final EntityDataAccessor<Boolean> DATA_LOGIC_SET = SynchedEntityData.m_135353_(EntityOpeOpeRoomEntity.class, EntityDataSerializers.f_135035_);
	public static final EntityDataAccessor<Boolean> DATA_IS_EXPANDING = SynchedEntityData.m_135353_(EntityOpeOpeRoomEntity.class, EntityDataSerializers.f_135035_);
	public static final EntityDataAccessor<Float> DATA_TARGET_SIZE = SynchedEntityData.m_135353_(EntityOpeOpeRoomEntity.class, EntityDataSerializers.f_135029_);
	public static final EntityDataAccessor<Float> DATA_EXPANSION_PROGRESS = SynchedEntityData.m_135353_(EntityOpeOpeRoomEntity.class, EntityDataSerializers.f_135029_);
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Holds the name of a one-shot animation for the procedure controller, with "empty" meaning
	 * none; other code sets it, and procedurePredicate sets it back to "empty" when it is done.
	 */
	public String animationprocedure = "empty";
	/**
	 * Holds the name procedurePredicate saw on its previous call, which is how a change of
	 * animationprocedure is detected.
	 */
	private String prevAnim = "empty";
	/**
	 * Drives the 5, 10 and 20 tick cadences of particles and effects; it is not saved, so after
	 * loading the cadence restarts from 0.
	 */
	private int lifeTimer = 0;

	/**
	 * Used on the client when the spawn packet from m_5654_ arrives; the packet contents are
	 * ignored and the registered type is built.
	 */
	public EntityOpeOpeRoomEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(umpremakeModEntities.ENTITY_OPE_OPE_ROOM.get(), world);
	}

	public EntityOpeOpeRoomEntity(EntityType<EntityOpeOpeRoomEntity> type, Level world) {
		super(type, world);
		// Turns off collision physics and sets the invulnerable, no-gravity and silent flags; the
		// spawn setup sets invulnerable a second time.
		this.f_19811_ = true;
		this.m_20331_(true);
		this.m_20242_(true);
		this.m_20225_(true);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(SHOOT, false);
		this.f_19804_.m_135372_(ANIMATION, "undefined");
		this.f_19804_.m_135372_(TEXTURE, "ope_ope_room_blue");
		this.f_19804_.m_135372_(DATA_LOGIC_SET, false);
		// A new room starts expanding at once from progress 0, so it begins at scale 1 and grows
		// toward the default target of 30.
		this.f_19804_.m_135372_(DATA_IS_EXPANDING, true);
		this.f_19804_.m_135372_(DATA_TARGET_SIZE, 30.0f); // 添加目标大小属性
		this.f_19804_.m_135372_(DATA_EXPANSION_PROGRESS, 0.0f); // 添加扩张进度属性
	}

	public void setTexture(String texture) {
		this.f_19804_.m_135381_(TEXTURE, texture);
	}

	public String getTexture() {
		return this.f_19804_.m_135370_(TEXTURE);
	}

	public boolean isExpanding() {
		return this.f_19804_.m_135370_(DATA_IS_EXPANDING);
	}

	public void setIsExpanding(boolean expanding) {
		this.f_19804_.m_135381_(DATA_IS_EXPANDING, expanding);
	}

	/**
	 * The value is stored as a float, so a double passed to setTargetSize is narrowed before it is
	 * synced.
	 */
	public double getTargetSize() {
		return this.f_19804_.m_135370_(DATA_TARGET_SIZE);
	}

	public void setTargetSize(double size) {
		this.f_19804_.m_135381_(DATA_TARGET_SIZE, (float)size);
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public MobType m_6336_() {
		return MobType.f_21640_;
	}

	@Override
	public boolean m_6785_(double distanceToClosestPlayer) {
		// Returns false for every distance, so the room is never removed for being far from
		// players.
		return false;
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// Rejects every damage source, so nothing can hurt the room.
		return false;
	}

	@Override
	public SpawnGroupData m_6518_(ServerLevelAccessor world, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData livingdata,
			@Nullable CompoundTag tag) {
		// Spawning forces the blue texture and invulnerability before the base mob setup runs.
		this.setTexture("ope_ope_room_blue");
		this.m_20331_(true);
		return super.m_6518_(world, difficulty, reason, livingdata, tag);
	}

	@Override
	public void m_7380_(CompoundTag compound) {
		super.m_7380_(compound);
		compound.m_128359_("Texture", this.getTexture());
		compound.m_128379_("DataLogicSet", this.f_19804_.m_135370_(DATA_LOGIC_SET));
		compound.m_128379_("DataIsExpanding", this.f_19804_.m_135370_(DATA_IS_EXPANDING));
		compound.m_128350_("DataTargetSize", this.f_19804_.m_135370_(DATA_TARGET_SIZE));
		compound.m_128350_("DataExpansionProgress", this.f_19804_.m_135370_(DATA_EXPANSION_PROGRESS));
	}

	@Override
	public void m_7378_(CompoundTag compound) {
		super.m_7378_(compound);
		// Each key is read only if present, so a tag without it keeps the value set in m_8097_.
		if (compound.m_128441_("Texture"))
			this.setTexture(compound.m_128461_("Texture"));
		if (compound.m_128441_("DataLogicSet"))
			this.f_19804_.m_135381_(DATA_LOGIC_SET, compound.m_128471_("DataLogicSet"));
		if (compound.m_128441_("DataIsExpanding"))
			this.f_19804_.m_135381_(DATA_IS_EXPANDING, compound.m_128471_("DataIsExpanding"));
		if (compound.m_128441_("DataTargetSize"))
			this.f_19804_.m_135381_(DATA_TARGET_SIZE, compound.m_128457_("DataTargetSize"));
		if (compound.m_128441_("DataExpansionProgress"))
			this.f_19804_.m_135381_(DATA_EXPANSION_PROGRESS, compound.m_128457_("DataExpansionProgress"));
	}

	@Override
	public void m_6075_() {
		super.m_6075_();
		this.lifeTimer++;
		if (!this.m_9236_().m_5776_() && isExpanding()) {
			float progress = this.f_19804_.m_135370_(DATA_EXPANSION_PROGRESS);
			// Grows by 0.02 per tick, so a full expansion takes about 50 ticks; float rounding can
			// add one more tick before the clamp at 1.0 ends it.
			progress += 0.02f;
			if (progress >= 1.0f) {
				progress = 1.0f;
				// Clearing the flag stops further growth and switches the movement controller to
				// the plain idle loop.
				setIsExpanding(false);
			}
			this.f_19804_.m_135381_(DATA_EXPANSION_PROGRESS, progress);
		}
		if (!this.m_9236_().m_5776_()) {
			createRoomParticles();
			applyRoomEffects();
		}
		this.m_6210_(); // 强制刷新尺寸
	}

	@Override
	public EntityDimensions m_6972_(Pose pose) {
		double baseSize = 1.0;
		double targetSize = getTargetSize();
		double progress = this.f_19804_.m_135370_(DATA_EXPANSION_PROGRESS);
		// Blends linearly from scale 1 to the target: with target 30 and progress 0.5 the scale is
		// 1 + 29 × 0.5 = 15.5, applied to the type's base dimensions.
		double currentSize = baseSize + (targetSize - baseSize) * progress;
		return super.m_6972_(pose).m_20388_((float)currentSize);
	}

	/**
	 * Together with the two empty push hooks below, this keeps the room out of entity pushing in
	 * both directions.
	 */
	@Override
	public boolean m_6094_() {
		return false;
	}

	@Override
	protected void m_7324_(Entity entity) {
	}

	@Override
	protected void m_6138_() {
	}

	public static AttributeSupplier.Builder createAttributes() {
		AttributeSupplier.Builder builder = Mob.m_21552_();
		builder = builder.m_22268_(Attributes.f_22279_, 0);
		builder = builder.m_22268_(Attributes.f_22276_, 9999);
		builder = builder.m_22268_(Attributes.f_22284_, 0);
		builder = builder.m_22268_(Attributes.f_22281_, 0);
		builder = builder.m_22268_(Attributes.f_22277_, 0);
		builder = builder.m_22268_(Attributes.f_22278_, 1);
		return builder;
	}

	private PlayState movementPredicate(AnimationState event) {
		// While expanding, spawn_expand plays once and then idle loops; after expansion only the
		// idle loop is requested.
		if (isExpanding()) {
			return event.setAndContinue(RawAnimation.begin().thenPlay("spawn_expand").thenLoop("idle"));
		}
		return event.setAndContinue(RawAnimation.begin().thenLoop("idle"));
	}

	private PlayState procedurePredicate(AnimationState event) {
		// The named animation is set in two cases: a name is set and the controller has stopped,
		// or the name differs from the one seen on the last call.
		if ((!animationprocedure.equals("empty") && event.getController().getAnimationState() == AnimationController.State.STOPPED)
				|| (!animationprocedure.equals(prevAnim) && !animationprocedure.equals("empty"))) {
			// A new name forces a reset so it starts from its first frame rather than carrying
			// over the old animation's state.
			if (!animationprocedure.equals(prevAnim))
				event.getController().forceAnimationReset();
			event.getController().setAnimation(RawAnimation.begin().thenPlay(animationprocedure));
			// If the controller still reports stopped after the animation is set, the name is
			// cleared and the controller reset, so the next call takes the empty branch and
			// returns STOP.
			if (event.getController().getAnimationState() == AnimationController.State.STOPPED) {
				animationprocedure = "empty";
				event.getController().forceAnimationReset();
			}
		} else if (animationprocedure.equals("empty")) {
			prevAnim = "empty";
			return PlayState.STOP;
		}
		// Reached both after the play branch and for a running animation whose name is unchanged,
		// which keeps it going with CONTINUE.
		prevAnim = animationprocedure;
		return PlayState.CONTINUE;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar data) {
		// Both controllers use 0 transition ticks; movement covers expansion and idle, and
		// procedure plays one-shots from animationprocedure.
		data.add(new AnimationController<>(this, "movement", 0, this::movementPredicate));
		data.add(new AnimationController<>(this, "procedure", 0, this::procedurePredicate));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	private void createRoomParticles() {
		if (this.m_9236_() instanceof ServerLevel serverLevel) {
			// This radius is target size times progress, so it starts at 0 and ends at 30 with
			// defaults, unlike the dimension scale, which starts at 1.
			double radius = getTargetSize() * this.f_19804_.m_135370_(DATA_EXPANSION_PROGRESS);
			if (lifeTimer % 5 == 0) {
				for (int i = 0; i < 20; i++) {
					// Two random angles place each particle on a spherical shell at 90% of the
					// radius around the entity position.
					double angle1 = Math.random() * Math.PI * 2;
					double angle2 = Math.random() * Math.PI;
					double particleRadius = radius * 0.9;
					double px = this.m_20185_() + Math.sin(angle2) * Math.cos(angle1) * particleRadius;
					double py = this.m_20186_() + Math.cos(angle2) * particleRadius;
					double pz = this.m_20189_() + Math.sin(angle2) * Math.sin(angle1) * particleRadius;
					serverLevel.m_8767_(ParticleTypes.f_175830_, px, py, pz, 1, 0.1, 0.1, 0.1, 0.01);
				}
			}
			// Every 10 ticks, 36 particles at 10° steps outline a horizontal ring at the full
			// radius, each shifted up to 1 block above or below the center height.
			if (lifeTimer % 10 == 0) {
				for (int i = 0; i < 36; i++) {
					double angle = Math.toRadians(i * 10);
					double px = this.m_20185_() + Math.cos(angle) * radius;
					double pz = this.m_20189_() + Math.sin(angle) * radius;
					double py = this.m_20186_() + (Math.random() - 0.5) * 2;
					serverLevel.m_8767_(ParticleTypes.f_175827_, px, py, pz, 1, 0.05, 0.05, 0.05, 0.0);
				}
			}
		}
	}

	private void applyRoomEffects() {
		// Effects are renewed every 20 ticks with 40-tick durations, so a target inside keeps them
		// without gaps and loses them up to 40 ticks after leaving.
		if (this.lifeTimer % 20 != 0)
			return;
		double radius = getTargetSize() * this.f_19804_.m_135370_(DATA_EXPANSION_PROGRESS);
		AABB roomBox = new AABB(this.m_20185_() - radius, this.m_20186_() - radius, this.m_20189_() - radius, this.m_20185_() + radius, this.m_20186_() + radius, this.m_20189_() + radius);
		// The cube query is a coarse first pass that the distance check below trims to a sphere;
		// at progress 0 the radius is 0 and nothing passes the strict test.
		for (Entity target : this.m_9236_().m_45976_(Entity.class, roomBox)) {
			if (target != this && target instanceof LivingEntity living) {
				// Squared distance is compared with radius squared: at radius 10 a target 8 blocks
				// away gives 64 < 100 and is affected.
				double distance = living.m_20275_(this.m_20185_(), this.m_20186_(), this.m_20189_());
				if (distance < radius * radius) {
					// Amplifiers 2, 1 and 0 give levels III, II and I, all non-ambient with their
					// particles hidden.
					living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2, false, false));
					living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 1, false, false));
					living.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0, false, false));
				}
			}
		}
	}

	/**
	 * Ends the room with a burst of 10 particles on the server before discarding it; on a client
	 * it only discards the local copy.
	 */
	public void removeRoom() {
		if (!this.m_9236_().m_5776_()) {
			// The cast holds because the client-side check above has already failed.
			ServerLevel serverLevel = (ServerLevel)this.m_9236_();
			serverLevel.m_8767_(ParticleTypes.f_123747_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 10, 1.0, 1.0, 1.0, 0.0);
		}
		this.m_146870_();
	}
}
