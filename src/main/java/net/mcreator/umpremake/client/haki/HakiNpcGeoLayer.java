package net.mcreator.umpremake.client.haki;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.SheetedDecalTextureGenerator;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Haki coat for GeckoLib NPCs, drawn on the arm/hand bones only.
 *
 * <p>Pass 1 redraws the coat bones with the NPC's own skin in a dark tint,
 * revealed bottom-up with the growth until it is full. For Conqueror's Haki a
 * second pass projects the animated lightning overlay onto the same bones as
 * a sheeted decal, plus a slightly enlarged, fainter glow shell once the
 * growth is past a threshold.
 */
@OnlyIn(Dist.CLIENT)
public class HakiNpcGeoLayer<T extends LivingEntity & GeoAnimatable> extends GeoRenderLayer<T> {
    /** Decal texture scale for NPCs. */
    public static final float NPC_TEXTURE_SCALE = 0.9f;
    private HakiOverlayState state = HakiOverlayState.NONE;
    private int palette, frame;
    private float growth;
    private boolean full;
    // bone -> {minY,maxY} cache, valid for one baked model instance; cleared
    // whenever the model changes.
    private final Map<String, float[]> extents = new HashMap<>();
    private BakedGeoModel extentModel;

    public HakiNpcGeoLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    @Override
    public void preRender(PoseStack poseStack, T entity, BakedGeoModel model, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight,
            int packedOverlay) {
        // The cache is keyed by bone name, so it must be dropped whenever a different baked model
        // instance arrives, or a bone with the same name in another model would reuse the wrong
        // extents.
        if (extentModel != model) {
            extents.clear();
            extentModel = model;
        }
        state = HakiOverlayGrowth.state(entity);
        if (state == HakiOverlayState.NONE)
            return;
        growth = HakiOverlayGrowth.progress(entity, partialTick);
        // Growth at or below 1% is treated as off for the whole frame, so renderForBone draws
        // nothing.
        if (growth <= 0.01f) {
            state = HakiOverlayState.NONE;
            return;
        }
        palette = HakiOverlayState.palette(entity);
        frame = HakiOverlayTextures.frameFor(entity.m_19879_(), entity.f_19797_ + partialTick);
        // Growth at or above 0.995 counts as full, which skips the reveal wrapper for the base
        // pass.
        full = growth >= 0.995f;
    }

    @Override
    public void renderForBone(PoseStack poseStack, T animatable, GeoBone bone,
            RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
            float partialTick, int packedLight, int packedOverlay) {
        if (state == HakiOverlayState.NONE)
            return;
        // Coat = upper arm (root) + hand, but NOT torso/legs/head and NOT item bones.
        boolean coatBone = HakiNpcBones.isCoatBone(bone.getName());
        if (!coatBone) {
            return;
        }
        // Hidden bones are skipped so the coat follows the model's own visibility, including bones
        // hidden by isolateHands or isolateLimbs.
        if (bone.isHidden() || bone.getCubes().isEmpty())
            return;

        // The base pass reuses the NPC's own skin and tints it almost black (0.05, 0.05, 0.07), so
        // the coat keeps the model's shading.
        RenderType base = RenderType.m_110473_(skinTexture(animatable));
        RenderType bolt = HakiRenderTypes.itemBolt(HakiOverlayTextures.item(state, palette, frame));
        boolean glowShell = state == HakiOverlayState.CONQUEROR && growth > 0.35f;
        float shellScale = state == HakiOverlayState.CONQUEROR ? 1.07f : 1.05f;
        float shellAlpha = state == HakiOverlayState.CONQUEROR ? 0.65f : 0.55f;
        VertexConsumer baseOut = bufferSource.m_6299_(base);
        // Bottom-up reveal while still growing.
        if (!full)
            baseOut = new HakiNpcReveal.Consumer(baseOut, invPose(poseStack), profileFor(bone), false, growth, 1.0f,
                    false);
        renderer.renderCubesOfBone(poseStack, bone, baseOut, packedLight, packedOverlay, 0.05f, 0.05f, 0.07f,
                baseAlpha(state));
        if (state != HakiOverlayState.CONQUEROR)
            return;
        drawLightning(poseStack, bone, bufferSource, bolt, frame, packedOverlay, 1.0f);
        if (glowShell) {
            // The scale is pushed and popped inside try/finally so an exception in the shell pass
            // cannot leave the shared pose stack scaled for the layers that run after it.
            poseStack.m_85836_();
            try {
                poseStack.m_85841_(shellScale, shellScale, shellScale);
                // The frame offset of 2 keeps the shell's bolt pattern out of step with the inner
                // pass.
                drawLightning(poseStack, bone, bufferSource, bolt, frame + 2, packedOverlay, shellAlpha);
            } finally {
                poseStack.m_85849_();
            }
        }
    }

    /**
     * Lightning pass: the bolt texture projected onto the bone as a sheeted
     * decal at full brightness. Wrapped in the reveal consumer while growing or
     * when drawn with reduced intensity.
     */
    private void drawLightning(PoseStack poseStack, GeoBone bone, MultiBufferSource bufferSource, RenderType bolt,
            int boltFrame, int packedOverlay, float intensity) {
        PoseStack.Pose pose = poseStack.m_85850_();
        VertexConsumer out = bufferSource.m_6299_(bolt);
        // A dimmer pass is wrapped even at full growth because the reveal consumer is what applies
        // the reduced intensity.
        if (!full || intensity < 0.999f)
            out = new HakiNpcReveal.Consumer(out, invPose(poseStack), profileFor(bone), false, full ? 1.0f : growth,
                    intensity, true);
        VertexConsumer projected = new SheetedDecalTextureGenerator(out, pose.m_252922_(), pose.m_252943_(), 0.9f);
        // 0xF000F0 is full block and sky light, so the lightning ignores the scene lighting.
        renderer.renderCubesOfBone(poseStack, bone, projected, 0xF000F0, packedOverlay, 1f, 1f, 1f, 1f);
    }

    private static Matrix4f invPose(PoseStack ps) {
        // The pose matrix is copied before it is inverted, because invert() changes the matrix in
        // place and would otherwise corrupt the live pose.
        return new Matrix4f(ps.m_85850_().m_252922_()).invert();
    }

    /** Bottom-up reveal: bone Y span from the bone's AABB. */
    private HakiNpcReveal.Profile profileFor(GeoBone bone) {
        float[] e = extents.get(bone.getName());
        if (e == null) {
            e = HakiNpcBones.boneExtent(bone);
            extents.put(bone.getName(), e);
        }
        HakiNpcReveal.Profile p = new HakiNpcReveal.Profile();
        p.armYMin = e[0];
        p.armYMax = e[1];
        return p;
    }

    private ResourceLocation skinTexture(T entity) {
        try {
            ResourceLocation tex = renderer.getTextureLocation(entity);
            if (tex != null)
                return tex;
        } catch (Throwable ignored) {
        }
        return HakiOverlayTextures.NPC_BASE;
    }

    private static float baseAlpha(HakiOverlayState st) {
        return switch (st) {
            case FULLBODY -> 0.90f;
            case CONQUEROR -> 0.92f;
            case EMISSION -> 0.82f;
            default -> 0.80f;
        };
    }

}
