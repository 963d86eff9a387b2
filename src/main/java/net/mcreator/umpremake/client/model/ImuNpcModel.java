package net.mcreator.umpremake.client.model;

import net.mcreator.umpremake.entity.UmpImuEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class ImuNpcModel extends GeoModel<UmpImuEntity> {
	@Override
	public ResourceLocation getModelResource(UmpImuEntity entity) {
		return new ResourceLocation("umpremake", "geo/imu_npc.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(UmpImuEntity entity) {
		return new ResourceLocation("umpremake", "textures/entity/imu_npc.png");
	}

	@Override
	public ResourceLocation getAnimationResource(UmpImuEntity entity) {
		return new ResourceLocation("umpremake", "animations/imu_npc.animation.json");
	}

	// Procedural tail, hair and cloak sway, added on top of the base pose
	// in both idle and walking states.
	@Override
	public void setCustomAnimations(UmpImuEntity entity, long instanceId, AnimationState<UmpImuEntity> state) {
		super.setCustomAnimations(entity, instanceId, state);
		// Partial tick is added so the sway stays smooth between game ticks.
		float t = entity.f_19797_ + state.getPartialTick();
		// Walk blend factor, clamped to 0..1; limb swing of 0.5 or more already counts as full
		// movement.
		float move = Mth.m_14036_(state.getLimbSwingAmount() * 2f, 0f, 1f);

		// Tail: 4-segment chain. Each segment lags the previous by a phase offset
		// so the visual reads as a flowing tail rather than a rigid stick.
		for (int i = 1; i <= 4; i++) {
			// Each segment lags the one before by 0.7 rad on X and 0.9 rad on Z, so the motion
			// travels down the tail.
			float phaseOffset = i * 0.7f;
			float swayX = 0.06f * Mth.m_14031_(t * 0.09f - phaseOffset) - move * 0.05f;
			float swayY = 0.0f;
			float swayZ = (0.10f + 0.08f * move) * Mth.m_14031_(t * 0.07f - i * 0.9f + 1.0f);
			// Bones are named tail1 to tail4; a renamed bone is skipped silently by sway.
			sway("tail" + i, swayX, swayY, swayZ);
		}
		// Tip flair — small independent twitch on top
		sway("tail_tip",
				0.05f * Mth.m_14031_(t * 0.11f),
				0f,
				0.12f * Mth.m_14031_(t * 0.08f - 4f));

		// Hair: back sway + side lock idle motion. Slower periods so it
		// feels weightier than the tail.
		sway("hair_back",
				0.02f * Mth.m_14031_(t * 0.06f) + move * 0.045f,
				0f,
				0.012f * Mth.m_14031_(t * 0.05f + 1f));
		// Both side locks share one X phase apart from a 2 rad shift, and their Z sway is mirrored
		// by the opposite sign.
		sway("hair_lock_r",
				0.02f * Mth.m_14031_(t * 0.07f),
				0f,
				0.03f * Mth.m_14031_(t * 0.06f));
		sway("hair_lock_l",
				0.02f * Mth.m_14031_(t * 0.07f + 2f),
				0f,
				-0.03f * Mth.m_14031_(t * 0.06f));

		// Cloak: slight idle billow + walking sway
		sway("cloak",
				0.015f * Mth.m_14031_(t * 0.05f) + move * 0.07f,
				0f,
				0.01f * Mth.m_14031_(t * 0.04f));
	}

	/** Sets the named bone's rotation to its initial snapshot plus an additive
	 *  offset, so the bone always moves relative to its base pose. Missing
	 *  bones are ignored. */
	private void sway(String boneName, float rx, float ry, float rz) {
		// Looked up by name on every frame; a bone absent from the geo file is skipped without an
		// error.
		CoreGeoBone bone = getAnimationProcessor().getBone(boneName);
		if (bone == null) return;
		// Sets rather than adds, from the initial snapshot, so offsets do not build up over frames
		// and cannot drift.
		bone.setRotX(bone.getInitialSnapshot().getRotX() + rx);
		bone.setRotY(bone.getInitialSnapshot().getRotY() + ry);
		bone.setRotZ(bone.getInitialSnapshot().getRotZ() + rz);
	}
}
