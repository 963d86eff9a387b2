package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class NPCHardeningGeoLayer<T extends LivingEntity & GeoAnimatable> extends GeoRenderLayer<T> {

    /**
     * Texture used only by this overlay pass.
     */
    private static final ResourceLocation HARDENING_TEXTURE = new ResourceLocation("umpremake", 
            "textures/entity/hardening_overlay.png"); // This points to the hardening overlay texture

    public NPCHardeningGeoLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, T animatable, BakedGeoModel bakedModel, RenderType renderType,
                       MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                       int packedLight, int packedOverlay) {

        // Check if Armament Haki is active by looking for the effect on the entity
        MobEffect armamentEffect = MinepieceModMobEffects.ARMAMENT_HAKI.get();
        // Only entities carrying the armament effect get the extra pass; the base model is drawn
        // by the renderer regardless.
        if (armamentEffect != null && animatable.m_21023_(armamentEffect)) {
            // Use a hardening-specific texture instead of default entity texture
            RenderType overlayType = RenderType.m_110473_(HARDENING_TEXTURE);
            VertexConsumer overlayConsumer = bufferSource.m_6299_(overlayType);

            // Render the hardening effect with a dark tint
            getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, overlayType,
                    overlayConsumer, partialTick, packedLight, packedOverlay,
                    0.05f, 0.05f, 0.05f, 0.6f); // Near-black, partly transparent overlay
        }
    }
}
