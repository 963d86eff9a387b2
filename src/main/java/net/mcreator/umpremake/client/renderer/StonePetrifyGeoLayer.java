/*
 * Draws a petrified entity's GeckoLib model a second time with the stone overlay texture, on top
 * of its normal render. render() asks MeroStoneClientData whether the value from m_20148_ is
 * marked petrified. If it is, it replays the baked model through reRender into a buffer of the
 * stone render type.
 */
package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.umpremake.client.MeroStoneClientData;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Stone silhouette that follows the GeckoLib model's current mesh. This layer reuses the same
 * animated geometry and only swaps the material to the stone overlay texture.
 */
@OnlyIn(Dist.CLIENT)
public class StonePetrifyGeoLayer<T extends LivingEntity & GeoAnimatable> extends GeoRenderLayer<T> {

    private static final ResourceLocation STONE_TEXTURE =
            new ResourceLocation("umpremake", "textures/entity/stone_overlay.png");

    public StonePetrifyGeoLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, T animatable, BakedGeoModel bakedModel, RenderType renderType,
                       MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                       int packedLight, int packedOverlay) {
        // Entities that are not flagged add nothing, so their normal render is left untouched.
        if (!MeroStoneClientData.isPetrified(animatable.m_20148_())) return;
        RenderType overlayType = RenderType.m_110473_(STONE_TEXTURE);
        // A fresh consumer is taken from bufferSource rather than from the passed buffer, so the
        // stone pass goes into its own render type.
        VertexConsumer overlayConsumer = bufferSource.m_6299_(overlayType);
        // Untinted pass: the overlay texture supplies the stone look.
        renderer.reRender(bakedModel, poseStack, bufferSource, animatable, overlayType, overlayConsumer,
                partialTick, packedLight, packedOverlay, 1f, 1f, 1f, 1f);
    }
}
