package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.client.model.ImuNpcModel;
import net.mcreator.umpremake.entity.UmpImuEntity;
import net.mcreator.umpremake.obs.init.ModMobEffects;
import net.mcreator.umpremake.wings.client.ImuNpcWingsLayer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class ImuNpcRenderer extends GeoEntityRenderer<UmpImuEntity> {

	public ImuNpcRenderer(EntityRendererProvider.Context context) {
		super(context, new ImuNpcModel());
		// Shadow radius field, kept at 0.8 for the scaled-up model.
		this.f_114477_ = 0.8f;
		this.scaleWidth = 1.3F;
		this.scaleHeight = 1.3F;
		this.addRenderLayer(new HaloLayer(this));
		this.addRenderLayer(new HeldBladeLayer(this, context.m_234598_()));
		this.addRenderLayer(new ImuNpcWingsLayer<>(this));
	}

	@Override
	protected float getDeathMaxRotation(UmpImuEntity animatable) {
		// Zero disables the sideways tip-over when the entity dies.
		return 0.0F;
	}

	private static final class HeldBladeLayer extends GeoRenderLayer<UmpImuEntity> {
		HeldBladeLayer(GeoRenderer<UmpImuEntity> renderer, ItemInHandRenderer ignored) {
			super(renderer);
		}

		@Override
		public void render(PoseStack poseStack, UmpImuEntity entity, BakedGeoModel bakedModel, RenderType renderType,
				MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
			// Nothing is drawn for an empty main-hand stack or a dead entity.
			ItemStack stack = entity.m_21205_();
			if (stack.m_41619_() || !entity.m_6084_())
				return;

			GeoBone arm = getRenderer().getGeoModel().getBone("right_arm").orElse(null);
			if (arm == null)
				return; // model missing the bone: skip rather than crash

			poseStack.m_85836_();
			// Move to the arm's pivot (model pixels -> block units).
			poseStack.m_252880_(arm.getPivotX() / 16.0F, arm.getPivotY() / 16.0F, arm.getPivotZ() / 16.0F);
			// Follow the arm's current animated rotation.
			poseStack.m_252781_(Axis.f_252403_.m_252961_(arm.getRotZ()));
			poseStack.m_252781_(Axis.f_252436_.m_252961_(arm.getRotY()));
			poseStack.m_252781_(Axis.f_252529_.m_252961_(arm.getRotX()));
			// Offset from the pivot down to the hand and lay the item along it.
			poseStack.m_252880_(-0.0875F, -0.70625F, 0.0F);
			// Turns the item -90 degrees about X so it points along the arm instead of upward.
			poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
			Minecraft.m_91087_().m_91291_().m_269128_(stack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
					packedLight, packedOverlay, poseStack, bufferSource, entity.m_9236_(), 0);
			poseStack.m_85849_();
		}
	}

	/**
	 * Floating halo above the head: a glow, counter-rotating claws and ring, and
	 * blinking eyes. While the halo morph effect is active the figure rises into a
	 * larger hover, fades out, and later returns to the head.
	 */
	private static final class HaloLayer extends GeoRenderLayer<UmpImuEntity> {
		private static final ResourceLocation RING = new ResourceLocation("umpremake", "textures/entity/imu_halo_ring.png");
		private static final ResourceLocation CLAWS = new ResourceLocation("umpremake", "textures/entity/imu_halo_claws.png");
		private static final ResourceLocation EYES = new ResourceLocation("umpremake", "textures/entity/imu_halo_eyes.png");
		private static final ResourceLocation GLOW = new ResourceLocation("umpremake", "textures/entity/imu_halo_glow.png");

		// Resting size of the whole floating figure (model-local units).
		private static final float SIZE = 2.0F;
		// Resting placement above the body's origin.
		private static final float OFFSET_Y = 2.85F;
		private static final float OFFSET_Z = 0.34F;
		// Fade progress per tick of frame time.
		private static final float FADE_SPEED = 0.5F;
		// Placement and scale of the figure at full morph travel.
		private static final float SIGIL_Y = 6.6961536F;
		private static final float SIGIL_Z = 1.8784616F;
		private static final float SIGIL_SCALE = 3.1F;
		// Morph timeline in ticks since the effect started (duration 68).
		private static final float ASCEND_END = 10.0F;
		private static final float FADE_OUT_END = 13.0F;
		private static final float RETURN_START = 56.0F;
		private static final float RETURN_END = 66.0F;

		// Per-entity fade (0..1), owned here so the layer animates its own in/out.
		private static final Map<UUID, Float> FADE = new HashMap<>();

		HaloLayer(GeoRenderer<UmpImuEntity> renderer) {
			super(renderer);
		}

		@Override
		public void render(PoseStack poseStack, UmpImuEntity entity, BakedGeoModel bakedModel, RenderType renderType,
				MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
			boolean wanted;
			// A failed liveness or invisibility check skips this frame rather than breaking the
			// whole entity render.
			try {
				wanted = entity.m_6084_() && !entity.m_20145_();
			} catch (Throwable t) {
				return;
			}
			// Fade is advanced before any early return so the stored per-entity value keeps moving
			// even when the morph hides the figure.
			float fade = updateFade(entity.m_20148_(), wanted);
			if (fade <= 0.01F)
				return;

			// Morph progress: rises away from the head, fades out at the top,
			// stays hidden, then fades back in while returning to the head.
			float travel = 0.0F;
			float alphaMul = 1.0F;
			MobEffectInstance morph = null;
			// The effect holder may be absent or throw during lookup; either way the layer falls
			// back to the resting, non-morph figure.
			try {
				if (ModMobEffects.IMU_HALO_MORPH != null && ModMobEffects.IMU_HALO_MORPH.isPresent())
					morph = entity.m_21124_(ModMobEffects.IMU_HALO_MORPH.get());
			} catch (Throwable ignored) {
			}
			if (morph != null) {
				// Remaining duration counts down, so 68 minus it gives ticks elapsed since the
				// effect began; with 60 ticks left and partialTick 0.5 this is 8.5, inside the
				// ascent.
				float m = (68 - morph.m_19557_()) + partialTick;
				if (m < ASCEND_END) {
					travel = easeInOutCubic(Mth.m_14036_(m / ASCEND_END, 0.0F, 1.0F));
				} else if (m < FADE_OUT_END) {
					// The figure fades out in place at the top of the rise.
					travel = 1.0F;
					alphaMul = 1.0F - (m - ASCEND_END) / (FADE_OUT_END - ASCEND_END);
				} else if (m < RETURN_START) {
					// Between the fade-out and the return the figure is fully hidden, so nothing
					// is drawn at all.
					return;
				} else if (m < RETURN_END) {
					travel = 1.0F - easeInOutCubic((m - RETURN_START) / (RETURN_END - RETURN_START));
					// Fade-in during the return reuses the fade-out window length (3 ticks), so
					// alpha reaches 1 at tick 59 while travel keeps easing back until tick 66.
					alphaMul = Mth.m_14036_((m - RETURN_START) / (FADE_OUT_END - ASCEND_END),
							0.0F, 1.0F);
				}
			}

			boolean casting;
			// Without the SKILL effect available, casting falls back to morph alone.
			try {
				casting = morph != null
						|| (MinepieceModMobEffects.SKILL != null && entity.m_21023_(MinepieceModMobEffects.SKILL.get()));
			} catch (Throwable t) {
				casting = morph != null;
			}

			float age = entity.f_19797_ + partialTick;

			// Spin tempo: faster while casting.
			float charge = casting ? 3.0F : 1.0F;
			// Extra rotation accumulated over the morph travel.
			float spinExtra = travel * 540.0F;

			// Overshoot from easeOutBack makes scale exceed 1 briefly during pop-in; at fade 0.8
			// it gives about 1.09.
			float ease = easeOutBack(fade);
			float breathe = 1.0F + 0.03F * Mth.m_14031_(age * 0.11F) + (casting ? 0.04F * Mth.m_14031_(age * 0.9F) : 0.0F);
			// The morph swells the figure and blends it back to 1 when it returns.
			float scale = ease * breathe * Mth.m_14179_(travel, 1.0F, SIGIL_SCALE);
			// Faint bob at rest, settling to nothing at full travel.
			float bob = Mth.m_14031_(age * 0.08F) * 0.05F * (1.0F - travel);

			poseStack.m_85836_();
			poseStack.m_252880_(0.0F, Mth.m_14179_(travel, OFFSET_Y, SIGIL_Y) + bob,
					Mth.m_14179_(travel, OFFSET_Z, SIGIL_Z));
			// Gentle tilt at rest, levelled out by the travel.
			poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14031_(age * 0.07F) * 4.0F * (1.0F - travel)));
			poseStack.m_85841_(scale, 1.0F * scale, scale);

			float half = SIZE * 0.5F;
			// Translucent render types only while the figure is partly faded.
			int a255 = clamp255(alphaMul * 255.0F);
			// Below 0.99 alpha the claws and ring switch to translucent types; at full alpha
			// cutout types are used.
			boolean translucent = alphaMul < 0.99F;
			// Glow brightness pulses, brighter while casting and during travel.
			float pulse = 0.45F + 0.25F * Mth.m_14031_(age * 0.2F)
					+ (casting ? 0.35F : 0.0F)
					+ travel * 0.5F;
			// Glow alpha multiplies pulse, fade and morph alpha; pulse can exceed 1 (up to 1.55
			// while casting at full travel), and clamp255 caps it at 255.
			int ga = clamp255(pulse * fade * alphaMul * 255.0F);
			// Fullbright, double-sided glow quad behind the halo.
			float glowSize = half * 1.18F * (1.0F + 0.45F * travel);
			poseStack.m_85836_();
			poseStack.m_252781_(Axis.f_252403_.m_252977_(age * 0.4F));
			VertexConsumer glow = bufferSource.m_6299_(RenderType.m_110488_(GLOW));
			// The glow is drawn as two faces so it shows from both sides; 15728880 is full block
			// and sky light.
			quad(poseStack, glow, glowSize, 0.014F, 0.0F, 1.0F, 255, 255, 255, ga, 15728880, false);
			quad(poseStack, glow, glowSize, 0.014F, 0.0F, 1.0F, 255, 255, 255, ga, 15728880, true);
			poseStack.m_85849_();

			// Claws and ring turn in opposite directions at different rates.
			float crownAngle = -age * 1.6F * charge - spinExtra * 0.6F;
			float ringAngle = age * 1.0F * charge + spinExtra;
			poseStack.m_85836_();
			poseStack.m_252781_(Axis.f_252403_.m_252977_(crownAngle));
			float crownScale = 1.0F + 0.12F * travel;
			poseStack.m_85841_(crownScale, crownScale, 1.0F);
			quad(poseStack, bufferSource.m_6299_(translucent ? RenderType.m_110473_(CLAWS) : RenderType.m_110458_(CLAWS)),
					half, 0.007F, 0.0F, 1.0F, 255, 255, 255, a255, packedLight, false);
			poseStack.m_85849_();

			// This push is popped only after the eyes, so the eyes turn with the ring.
			poseStack.m_85836_();
			poseStack.m_252781_(Axis.f_252403_.m_252977_(ringAngle));
			quad(poseStack, bufferSource.m_6299_(translucent ? RenderType.m_110473_(RING) : RenderType.m_110458_(RING)),
					half, 0.0F, 0.0F, 1.0F, 255, 255, 255, a255, packedLight, false);

			// Eyes blink only while not casting; the texture holds three frames stacked vertically.
			int frame = casting ? 0 : blinkFrame(entity.m_20148_(), age);
			// Frame 0 covers v 0..1/3, frame 2 covers v 2/3..1.
			float v0 = (frame) / 3.0F;
			float v1 = (frame + 1) / 3.0F;
			// Tinted red while casting.
			int g = casting ? 120 : 255;
			int b = casting ? 120 : 255;
			int ea = clamp255(fade * alphaMul * 255.0F);
			// Fullbright eyes, drawn on both sides of the ring.
			VertexConsumer eyes = bufferSource.m_6299_(RenderType.m_234338_(EYES));
			// The eye faces sit 0.004 on either side of the ring plane so they do not z-fight with
			// it.
			quad(poseStack, eyes, half, 0.004F, v0, v1, 255, g, b, ea, 15728880, false);
			quad(poseStack, eyes, half, -0.004F, v0, v1, 255, g, b, ea, 15728880, true);
			poseStack.m_85849_(); // ring turn

			poseStack.m_85849_(); // morph travel
		}

		/**
		 * Draws a square of half-size h at depth z facing +Z, or -Z when flip is set, with the
		 * given vertical texture band v0..v1.
		 */
		private static void quad(PoseStack pose, VertexConsumer vc, float h, float z,
				float v0, float v1, int r, int g, int b, int a, int light, boolean flip) {
			PoseStack.Pose last = pose.m_85850_();
			Matrix4f m = last.m_252922_();
			Matrix3f n = last.m_252943_();
			float nz = flip ? -1.0F : 1.0F;
			// Corners as (x, y, u, v); the flipped face reverses the winding so it
			// faces the other way.
			float[][] c = {{-h, -h, 0, v0}, {h, -h, 1, v0}, {h, h, 1, v1}, {-h, h, 0, v1}};
			if (flip)
				c = new float[][]{c[3], c[2], c[1], c[0]};
			for (float[] k : c) {
				vc.m_252986_(m, k[0], k[1], z).m_6122_(r, g, b, a).m_7421_(k[2], k[3])
						.m_86008_(OverlayTexture.f_118083_).m_85969_(light)
						.m_252939_(n, 0.0F, 0.0F, nz).m_5752_();
			}
		}

		// Blink cycle of 100 ticks, phase-shifted per entity.
		private static int blinkFrame(UUID id, float age) {
			// Adds 0..127 ticks of offset from the UUID hash, so nearby entities do not blink in
			// sync; ticks 0-1 and 5-6 show the half-closed frame 1, and 2-4 the closed frame 2.
			int ph = (int) ((age + (id.hashCode() & 0x7f)) % 100.0F);
			if (ph < 2)
				return 1;
			if (ph < 5)
				return 2;
			if (ph < 7)
				return 1;
			return 0;
		}

		/**
		 * Steps fade toward 1 when wanted and toward 0 otherwise, by frame delta times 0.5, always
		 * staying within 0..1. Entries that reach 0 are removed so the map only holds entities
		 * still fading or visible.
		 */
		private static float updateFade(UUID id, boolean wanted) {
			float cur = FADE.getOrDefault(id, 0.0F);
			// Scaling by frame delta keeps the fade rate tied to game time rather than frame rate;
			// at delta 1 the full fade takes 2 ticks.
			float dt = Minecraft.m_91087_().m_91297_() * FADE_SPEED;
			cur = wanted ? Math.min(1.0F, cur + dt) : Math.max(0.0F, cur - dt);
			if (cur <= 0.0F)
				FADE.remove(id);
			else
				FADE.put(id, cur);
			return cur;
		}

		// S-curve for the ascent/return travel.
		private static float easeInOutCubic(float x) {
			// Returns 0 at x=0, 0.5 at x=0.5 and 1 at x=1, symmetric around the midpoint.
			return x < 0.5F ? 4.0F * x * x * x : 1.0F - (float) Math.pow(-2.0F * x + 2.0F, 3) / 2.0F;
		}

		// Overshooting ease-out for the pop-in: the figure grows slightly past its
		// size and settles.
		private static float easeOutBack(float x) {
			float c1 = 1.70158F;
			float c3 = c1 + 1.0F;
			float t = x - 1.0F;
			return 1.0F + c3 * t * t * t + c1 * t * t;
		}

		private static int clamp255(float v) {
			// The cast truncates toward zero before clamping, so 254.9 becomes 254.
			return Mth.m_14045_((int) v, 0, 255);
		}

	}
}
