package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.mcreator.umpremake.client.layer.WaxDripLayer;
import net.mcreator.umpremake.client.layer.WaxWickLayer;
import net.mcreator.umpremake.entity.WaxCloneEntity;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class WaxCloneRenderer extends LivingEntityRenderer<WaxCloneEntity,
		PlayerModel<WaxCloneEntity>> {

	private static final ResourceLocation WAX_TEXTURE =
			new ResourceLocation("umpremake", "textures/entity/wax_clone.png");

	public WaxCloneRenderer(EntityRendererProvider.Context context) {
		// 0.5F — promień cienia.
		super(context,
				new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false),
				0.5F);
		this.m_115326_(new WaxWickLayer<>(this));
		this.m_115326_(new WaxDripLayer<>(this));
	}

	@Override
	public void m_7392_(WaxCloneEntity clone, float entityYaw, float partialTicks,
						PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		PlayerModel<WaxCloneEntity> model = this.m_7200_();

		// Base transform:
		//   -1.0F X/Y scale   = odwrócenie modelu jak w standardowym rendererze
		//   0.9375F           = skala modelu gracza (30/32)
		//   -1.501F translate = przesunięcie modelu do stóp
		poseStack.m_85836_();
		// Obrót wokół osi Y o yaw klona.
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - clone.getRenderYaw()));
		// The yaw rotation comes before the flip and scale, so it turns the model about the
		// entity's feet.
		poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
		poseStack.m_85841_(0.9375F, 0.9375F, 0.9375F);
		poseStack.m_252880_(0.0F, -1.501F, 0.0F);

		// === BASE RENDER (statyczna poza) ===
		// Limb swing wyzerowany, więc model stoi w nieruchomej pozie.
		float limbSwing = 0.0f;
		float limbSwingAmount = 0.0f;
		// ageInTicks is the only animated input; it stays fractional between ticks through
		// partialTicks.
		float ageInTicks = clone.f_19797_ + partialTicks;
		// These flags are reset every frame so the shared model does not carry a pose from another
		// entity.
		model.f_102608_ = 0.0F;       // attackTime
		model.f_102817_ = false;      // crouching
		model.f_102818_ = 0.0F;       // swimAmount
		model.f_102610_ = false;      // young

		model.m_6839_(clone, limbSwing, limbSwingAmount, partialTicks);
		// setupAnim runs first, and the rotations below then override its result. Reversing this
		// order would drop the offsets set here.
		model.m_6973_(clone, limbSwing, limbSwingAmount, ageInTicks, 0.0F, 0.0F);

		// Body, head and arms follow the clone's yaw through the pose rotation; arms slightly offset.
		model.f_102810_.f_104204_ = 0.0f;
		model.f_102808_.f_104204_ = 0.0f;
		model.f_102811_.f_104204_ = -0.1f;
		model.f_102812_.f_104204_ = 0.1f;
		model.f_102808_.f_104203_ = 0.0f; // head pitch zeroed

		float alpha = clone.getAlpha();
		// 15/15 is full block and sky light, so the clone looks self-lit whatever the world light
		// is.
		int bright = LightTexture.m_109885_(15, 15);
		// The translucent render type is needed for alpha below 1 to blend instead of drawing
		// opaque.
		VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(this.m_5478_(clone)));
		model.m_7695_(poseStack, vc, bright,
				OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, alpha);

		poseStack.m_85849_();

		// === END BASE RENDER ===

		// === LAYERS (wax wick + wax drip) ===
		// Same transform as the base, rendered at full brightness.
		poseStack.m_85836_();
		// The transform must match the base render exactly, or the layers will drift off the
		// model.
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - clone.getRenderYaw()));
		poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
		poseStack.m_85841_(0.9375F, 0.9375F, 0.9375F);
		poseStack.m_252880_(0.0F, -1.501F, 0.0F);
		for (RenderLayer<WaxCloneEntity, PlayerModel<WaxCloneEntity>> layer : this.f_115291_) {
			// The layers receive full brightness instead of packedLight, so they match the base
			// render.
			layer.m_6494_(poseStack, buffer, bright, clone, limbSwing, limbSwingAmount,
					partialTicks, ageInTicks, 0.0F, 0.0F);
		}
		poseStack.m_85849_();

		// Name tag — only when it should be shown and a custom name exists.
		if (this.m_6512_(clone) && clone.m_7770_() != null) {
			this.m_7649_(clone, clone.m_7770_(), poseStack, buffer, packedLight);
		}
	}

	@Override
	public ResourceLocation m_5478_(WaxCloneEntity entity) {
		return WAX_TEXTURE;
	}

	// No extra scaling — the whole transform is applied in render().
	@Override
	protected void m_7546_(WaxCloneEntity entity, PoseStack poseStack, float partialTick) {
	}

	// Show the name only when it is set visible and the clone is opaque enough.
	@Override
	protected boolean m_6512_(WaxCloneEntity entity) {
		// A clone that has faded to 0.35 alpha or below hides its name even when the name is
		// visible.
		return entity.m_20151_() && entity.getAlpha() > 0.35F;
	}
}
