// Stand-in for the base mod: the GeckoLib mob its characters, summons and effect entities share (texture, clip, attributes).
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.api.IAnimatableEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class MinepieceGeoMob extends PathfinderMob implements GeoEntity, IAnimatableEntity {
	public static final EntityDataAccessor<String> TEXTURE = SynchedEntityData.m_135353_(MinepieceGeoMob.class, EntityDataSerializers.f_135030_);
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	public String animationprocedure = "empty";
	private String prevAnim = "empty";

	public MinepieceGeoMob(EntityType<? extends MinepieceGeoMob> type, Level world) {
		super(type, world);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.f_22276_, 100).m_22268_(Attributes.f_22281_, 5)
				.m_22268_(Attributes.f_22277_, 32).m_22268_(MinepieceModAttributes.ANIMATION_1.get(), 0).m_22268_(MinepieceModAttributes.ANIMATION_2.get(), 0)
				.m_22268_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get(), 0).m_22268_(MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get(), 0)
				.m_22268_(MinepieceModAttributes.FORM.get(), 0).m_22268_(MinepieceModAttributes.SIZE.get(), 1);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(TEXTURE, "default");
	}

	public void setTexture(String texture) {
		this.f_19804_.m_135381_(TEXTURE, texture);
	}

	public String getTexture() {
		return this.f_19804_.m_135370_(TEXTURE);
	}

	public void setAnimation(String name) {
		getPersistentData().m_128359_("animation", name);
	}

	public void setAnimationProcedure(String name) {
		this.animationprocedure = name;
	}

	protected PlayState movementPredicate(AnimationState<MinepieceGeoMob> event) {
		if (!animationprocedure.equals("empty"))
			return PlayState.STOP;
		return event.setAndContinue(RawAnimation.begin().thenLoop(event.isMoving() ? "walk" : "idle"));
	}

	private PlayState procedurePredicate(AnimationState<MinepieceGeoMob> event) {
		if (animationprocedure.equals("empty"))
			return PlayState.STOP;
		if (!animationprocedure.equals(prevAnim)) {
			prevAnim = animationprocedure;
			event.getController().forceAnimationReset();
			event.getController().setAnimation(RawAnimation.begin().thenPlay(animationprocedure));
		} else if (event.getController().getAnimationState() == AnimationController.State.STOPPED) {
			animationprocedure = prevAnim = "empty";
			return PlayState.STOP;
		}
		return PlayState.CONTINUE;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar data) {
		data.add(new AnimationController<>(this, "movement", 4, this::movementPredicate));
		data.add(new AnimationController<>(this, "procedure", 4, this::procedurePredicate));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}
}
