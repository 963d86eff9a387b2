/*
 * Defines a pathfinding mob, animated through GeckoLib, that fights for whoever owns it and
 * ignores that owner's side. Six synced data values carry a shoot flag, an animation name, a
 * texture name and three integers to clients. Every attack goal, the damage filter and the
 * dismissal click consult isOwnedByOwner, which matches the owner reference, a stored owner UUID,
 * or another entity carrying the same stored UUID. Each server tick runs AIStringCloneProcedure,
 * spawning runs SetTagProcedure, and death and right-click hand off to other procedures. Two
 * animation controllers split the work: "movement" picks a looping state animation and stops
 * whenever the "procedure" controller has a one-shot animation pending in animationprocedure.
 */
package net.mcreator.umpremake.entity;

import net.mcreator.minepiece.api.IAnimatableEntity;
import net.mcreator.minepiece.procedures.BiscuitWarrriorEntityDiesProcedure;
import net.mcreator.minepiece.procedures.LogicAttackTargetProcedure;
import net.mcreator.minepiece.procedures.LogicAttackTargetStartProcedure;
import net.mcreator.minepiece.procedures.RightClickSummonedProcedure;
import net.mcreator.minepiece.procedures.SetTagProcedure;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.procedures.AIStringCloneProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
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

public class StringCloneEntity extends PathfinderMob implements GeoEntity, IAnimatableEntity {
	/**
	 * Keys registered against this class for values the server keeps in step with clients; their
	 * starting values are set in m_8097_ below.
	 */
	public static final EntityDataAccessor<Boolean> SHOOT = SynchedEntityData.m_135353_(StringCloneEntity.class,
			EntityDataSerializers.f_135035_);
	public static final EntityDataAccessor<String> ANIMATION = SynchedEntityData.m_135353_(StringCloneEntity.class,
			EntityDataSerializers.f_135030_);
	public static final EntityDataAccessor<String> TEXTURE = SynchedEntityData.m_135353_(StringCloneEntity.class,
			EntityDataSerializers.f_135030_);
	public static final EntityDataAccessor<Integer> DATA_model = SynchedEntityData.m_135353_(
			StringCloneEntity.class, EntityDataSerializers.f_135028_);
	public static final EntityDataAccessor<Integer> DATA_height = SynchedEntityData.m_135353_(
			StringCloneEntity.class, EntityDataSerializers.f_135028_);
	public static final EntityDataAccessor<Integer> DATA_width = SynchedEntityData.m_135353_(
			StringCloneEntity.class, EntityDataSerializers.f_135028_);
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	private boolean swinging;
	private boolean lastloop;
	private long lastSwing;
	/**
	 * Name of a one-shot animation requested for the procedure controller; "empty" means none is
	 * pending, and procedurePredicate sets it back to "empty" once the controller reports the
	 * animation has stopped.
	 */
	public String animationprocedure = "empty";
	/**
	 * Last value procedurePredicate saw, used to spot a newly requested name so the controller can
	 * be reset before playing it.
	 */
	String prevAnim = "empty";

	/**
	 * Direct reference to the owning entity; this class does not save it, so after a reload
	 * ownership checks rely on the OWNER_UUID or CONVENE_UUID strings in persistent data.
	 */
	public LivingEntity owner = null;

	public StringCloneEntity(EntityType<? extends StringCloneEntity> type, Level level) {
		super(type, level);
		this.f_21364_ = 0;
		this.m_21530_();

	}

	/**
	 * Construction from a Forge spawn packet; the packet's contents are not read, and the
	 * registered STRING_CLONE type is used.
	 */
	public StringCloneEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(umpremakeModEntities.STRING_CLONE.get(), world);
	}

	/**
	 * Starts from the base Mob attribute set and overrides four attributes with 0.30, 20.0, 1.0
	 * and 16.0.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		AttributeSupplier.Builder builder = Mob.m_21552_();
		builder = builder.m_22268_(Attributes.f_22279_, 0.30);
		builder = builder.m_22268_(Attributes.f_22276_, 20.0);
		builder = builder.m_22268_(Attributes.f_22281_, 1.0);

		builder = builder.m_22268_(Attributes.f_22277_, 16.0);

		return builder;
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(SHOOT, false);
		this.f_19804_.m_135372_(ANIMATION, "undefined");
		this.f_19804_.m_135372_(TEXTURE, "string_clone");
		this.f_19804_.m_135372_(DATA_model, 0);
		this.f_19804_.m_135372_(DATA_height, 10);
		this.f_19804_.m_135372_(DATA_width, 10);
	}

	public void setTexture(String textura) {
		this.f_19804_.m_135381_(TEXTURE, textura);
	}

	public String getTexture() {
		return this.f_19804_.<String>m_135370_(TEXTURE);
	}

	public String getSyncedAnimation() {
		return this.f_19804_.m_135370_(ANIMATION);
	}

	public void setAnimation(String name) {
		this.f_19804_.m_135381_(ANIMATION, name);
	}

	public void setAnimationProcedure(String name) {
		this.animationprocedure = name;
	}

	/**
	 * The controller argument is ignored; only the synced ANIMATION value is written, and only
	 * when the level's m_5776_ check is false, so calls on the other side change nothing.
	 */
	public void triggerAnim(String controller, String animation) {
		if (!this.m_9236_().m_5776_()) {
			this.setAnimation(animation);
		}
	}

	/**
	 * Lower priority numbers win. Each goal wraps the vanilla check so that anything
	 * isOwnedByOwner accepts is rejected, both when a goal starts and, for the target goals, on
	 * every continue check.
	 */
	@Override
	protected void m_8099_() {
		// Melee at speed 1.0 starts only when the vanilla check passes, LogicAttackTargetProcedure
		// allows it, and the target returned by m_5448_ is not on the owner's side.
		this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0D, false) {
			@Override
			public boolean m_8036_() {
				return super.m_8036_() && LogicAttackTargetProcedure.execute(StringCloneEntity.this)
						&& !StringCloneEntity.this.isOwnedByOwner(StringCloneEntity.this.m_5448_());
			}
		});
		this.f_21346_.m_25352_(2, new HurtByTargetGoal(this) {
			@Override
			public boolean m_8036_() {
				// Retaliation is suppressed when the last attacker belongs to the owner, so
				// friendly fire does not turn the clone against its own side.
				return super.m_8036_() && !StringCloneEntity.this.isOwnedByOwner(this.f_26135_.m_21188_());
			}

			@Override
			public boolean m_8045_() {
				return super.m_8045_()
						&& !StringCloneEntity.this.isOwnedByOwner(this.f_26135_.m_21188_());
			}
		});
		// LogicAttackTargetStartProcedure is asked again on every continue check, so it can end a
		// chase that is already under way, not only prevent a new one.
		this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<Player>(this, Player.class, false, false) {
			@Override
			public boolean m_8036_() {
				return super.m_8036_() && !StringCloneEntity.this.isOwnedByOwner(this.f_26050_)
						&& LogicAttackTargetStartProcedure.execute(StringCloneEntity.this.m_9236_(),
								StringCloneEntity.this);
			}

			@Override
			public boolean m_8045_() {
				return super.m_8045_() && !StringCloneEntity.this.isOwnedByOwner(this.f_26050_)
						&& LogicAttackTargetStartProcedure.execute(StringCloneEntity.this.m_9236_(),
								StringCloneEntity.this);
			}
		});
		// The same gating applied to any Mob, which includes other clones; those tied to the same
		// owner UUID are filtered out by isOwnedByOwner.
		this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<Mob>(this, Mob.class, false, false) {
			@Override
			public boolean m_8036_() {
				return super.m_8036_() && !StringCloneEntity.this.isOwnedByOwner(this.f_26050_)
						&& LogicAttackTargetStartProcedure.execute(StringCloneEntity.this.m_9236_(),
								StringCloneEntity.this);
			}

			@Override
			public boolean m_8045_() {
				return super.m_8045_() && !StringCloneEntity.this.isOwnedByOwner(this.f_26050_)
						&& LogicAttackTargetStartProcedure.execute(StringCloneEntity.this.m_9236_(),
								StringCloneEntity.this);
			}
		});
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// The AI procedure runs only on the server, after the inherited tick has already updated
		// the entity.
		if (!this.m_9236_().f_46443_)
			AIStringCloneProcedure.execute(this.m_9236_(), this);
	}

	@Override
	public SpawnGroupData m_6518_(ServerLevelAccessor world, DifficultyInstance difficulty,
			MobSpawnType reason, SpawnGroupData livingdata, CompoundTag tag) {
		// SetTagProcedure runs after the inherited spawn setup, and the parent's group data is
		// returned unchanged.
		SpawnGroupData retval = super.m_6518_(world, difficulty, reason, livingdata, tag);
		SetTagProcedure.execute(this);
		return retval;
	}

	@Override
	public MobType m_6336_() {
		return MobType.f_21640_;
	}

	@Override
	public boolean m_6785_(double distanceToClosestPlayer) {
		return false;
	}

	/**
	 * Filters damage in order: a thrown potion or an area effect cloud as the direct source, then
	 * four damage message ids, then any hit whose causing or direct entity belongs to the owner.
	 * Only what passes all three reaches the inherited handler; returning false means the hit is
	 * ignored.
	 */
	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		if (source.m_7640_() instanceof ThrownPotion || source.m_7640_() instanceof AreaEffectCloud)
			return false;
		String msg = source.m_19385_();
		if (msg.equals("inWall") || msg.equals("drown") || msg.equals("explosion") || msg.equals("explosion.player"))
			return false;

		if (isOwnedByOwner(source.m_7639_()) || isOwnedByOwner(source.m_7640_()))
			return false;

		return super.m_6469_(source, amount);
	}

	/**
	 * Checks in order: null gives false; the owner reference itself; the entity's UUID against
	 * this clone's stored OWNER_UUID, falling back to CONVENE_UUID; and finally the entity's own
	 * stored OWNER_UUID or CONVENE_UUID against that same value. Example: two clones both tagged
	 * with one OWNER_UUID count each other as owned and so never fight.
	 */
	private boolean isOwnedByOwner(Entity entity) {
		if (entity == null)
			return false;

		if (entity == this.owner) {
			return true;
		}

		String ownerUuid = this.getPersistentData().m_128461_("OWNER_UUID");
		if (ownerUuid.isEmpty())
			ownerUuid = this.getPersistentData().m_128461_("CONVENE_UUID");

		// With no stored UUID only the reference check can succeed; returning here also stops the
		// last comparison from matching two entities that both lack a stored UUID.
		if (ownerUuid.isEmpty())
			return false;

		if (entity.m_20148_().toString().equals(ownerUuid)) {
			return true;
		}

		String srcOwner = entity.getPersistentData().m_128461_("OWNER_UUID");
		if (srcOwner.isEmpty())
			srcOwner = entity.getPersistentData().m_128461_("CONVENE_UUID");

		return srcOwner.equals(ownerUuid);
	}

	@Override
	public void m_6667_(DamageSource damagesource) {
		// Inherited death handling runs first, then BiscuitWarrriorEntityDiesProcedure.
		super.m_6667_(damagesource);
		BiscuitWarrriorEntityDiesProcedure.execute(this.m_9236_(), this);
	}

	@Override
	public InteractionResult m_6071_(Player sourceentity, InteractionHand hand) {
		// On the server, a sneaking player dismisses the clone at once and skips the usual
		// interaction if it is the owner reference, matches OWNER_UUID, or has the
		// m_150110_().f_35937_ flag. Unlike isOwnedByOwner, CONVENE_UUID is not consulted here.
		if (!this.m_9236_().f_46443_ && sourceentity.m_6144_()) {
			String ownerUuid = this.getPersistentData().m_128461_("OWNER_UUID");
			boolean isOwner = (this.owner != null && this.owner == sourceentity)
					|| sourceentity.m_20148_().toString().equals(ownerUuid)
					|| sourceentity.m_150110_().f_35937_;

			if (isOwner) {
				this.m_146870_();
				return InteractionResult.SUCCESS;
			}
		}

		// Every other click runs the inherited interaction and then RightClickSummonedProcedure,
		// and returns the inherited result.
		InteractionResult retval = super.m_6071_(sourceentity, hand);
		RightClickSummonedProcedure.execute(this.m_9236_(), this, sourceentity);
		return retval;
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	/**
	 * Stops entirely while a procedure animation is pending, leaving the other controller in
	 * charge. Otherwise the first matching branch wins, so walking on land outranks death, guard
	 * and sprint. Moving counts as true when GeckoLib reports movement or f_267362_.m_267731_() is
	 * positive.
	 */
	private PlayState movementPredicate(AnimationState<StringCloneEntity> event) {
		boolean moving = event.isMoving() || this.f_267362_.m_267731_() > 0;
		if (!animationprocedure.equals("empty"))
			return PlayState.STOP;
		else if (moving && !this.m_20069_() && !this.m_20142_())
			return event.setAndContinue(RawAnimation.begin().thenLoop("walk"));
		else if (this.m_21224_())
			return event.setAndContinue(RawAnimation.begin().thenPlay("death"));
		else if (this.m_6144_())
			return event.setAndContinue(RawAnimation.begin().thenLoop("guard"));
		else if (this.m_20142_())
			return event.setAndContinue(RawAnimation.begin().thenLoop("sprint"));
		else if (this.m_20069_() && moving)
			return event.setAndContinue(RawAnimation.begin().thenLoop("swim"));
		else
			return event.setAndContinue(RawAnimation.begin().thenLoop("idle"));
	}

	/**
	 * Plays animationprocedure once it is set and the controller has stopped, or at once when the
	 * name differs from prevAnim, forcing a reset so a new name starts from its first frame.
	 * Trace: "attack" set while prevAnim is "empty" resets, plays and stores "attack"; later ticks
	 * return CONTINUE until STOPPED clears it to "empty", and the next tick then stops.
	 */
	private PlayState procedurePredicate(AnimationState<StringCloneEntity> event) {
		if (!animationprocedure.equals("empty")
				&& event.getController().getAnimationState() == AnimationController.State.STOPPED
				|| (!animationprocedure.equals(prevAnim) && !animationprocedure.equals("empty"))) {

			if (!animationprocedure.equals(prevAnim))
				event.getController().forceAnimationReset();
			event.getController().setAnimation(RawAnimation.begin().thenPlay(animationprocedure));
			if (event.getController().getAnimationState() == AnimationController.State.STOPPED) {
				animationprocedure = "empty";
				event.getController().forceAnimationReset();
			}
		} else if (animationprocedure.equals("empty")) {
			prevAnim = "empty";
			return PlayState.STOP;
		}
		prevAnim = animationprocedure;
		return PlayState.CONTINUE;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar data) {
		// Both controllers use a one-tick transition length.
		data.add(new AnimationController(this, "movement", 1, this::movementPredicate));
		data.add(new AnimationController(this, "procedure", 1, this::procedurePredicate));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}
}
