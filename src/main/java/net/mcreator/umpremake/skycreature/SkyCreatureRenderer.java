package net.mcreator.umpremake.skycreature;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** GeckoLib renderer shared by all four sky creatures (variant chosen by type).
 * On top of the standard rotations it pitches the body with the entity's pitch and
 * banks it into turns. */
public class SkyCreatureRenderer extends GeoEntityRenderer<SkyCreatureEntity> {
	/**
	 * One renderer instance per variant, since the model and scale are fixed by the type passed
	 * in.
	 */
	public SkyCreatureRenderer(EntityRendererProvider.Context context, SkyCreatureType type) {
		super(context, new SkyCreatureModel(type));
		// No ground shadow is drawn for these flyers.
		this.f_114477_ = 0f; // shadowRadius: 0
		this.withScale(type.scale);
	}

	@Override
	protected void applyRotations(SkyCreatureEntity e, PoseStack ps, float ageInTicks, float rotationYaw, float partialTick) {
		// The pitch and roll below are applied after the standard yaw, so they act in the body's
		// own frame rather than the world's.
		super.applyRotations(e, ps, ageInTicks, rotationYaw, partialTick);
		// Pitch the body around the X axis with the interpolated entity pitch.
		ps.m_252781_(Axis.f_252529_.m_252977_(-Mth.m_14179_(partialTick, e.f_19860_, e.m_146909_())));
		// Bank into turns: body yaw change since last tick, scaled into a roll (Z).
		float body = e.f_20883_;
		float prevBody = e.f_20884_;
		// The yaw delta is wrapped to -180..180 first, so crossing the 359/0 boundary gives a
		// small lean; e.g. a 5 degree turn per tick gives 15 degrees of roll, and anything past
		// about 11.7 degrees per tick is capped at 35.
		float lean = Mth.m_14036_(Mth.m_14177_(body - prevBody) * 3f, -35f, 35f);
		ps.m_252781_(Axis.f_252403_.m_252977_(lean));
	}
}
