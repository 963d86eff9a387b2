/*
 * Supplies fixed geometry, animation and texture files for the Doflamingo entity. On every frame,
 * after the normal keyframe pass, it adds rotation to six coat and skirt bones. Each rotation
 * offset is a time-driven term plus a term scaled by limb movement, and sway writes each offset
 * onto one named bone.
 */
package net.mcreator.umpremake.entity.model;

import net.mcreator.umpremake.entity.DoflamingoEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class DoflamingoModel
        extends GeoModel<DoflamingoEntity> {

    @Override
    public ResourceLocation getModelResource(DoflamingoEntity entity) {
        return new ResourceLocation("umpremake", "geo/doflamingo.geo.json");
    }

    @Override
    public ResourceLocation getAnimationResource(DoflamingoEntity entity) {
        return new ResourceLocation("umpremake", "animations/doflamingo_biped.animation.json");
    }

    @Override
    public ResourceLocation getTextureResource(DoflamingoEntity entity) {
        return new ResourceLocation("umpremake", "textures/entity/doflamingo.png");
    }

    @Override
    public void setCustomAnimations(DoflamingoEntity animatable, long instanceId, AnimationState<DoflamingoEntity> animationState) {
        // Runs first so the keyframe animation is applied before the extra offsets below are
        // written onto the bones.
        super.setCustomAnimations(animatable, instanceId, animationState);

        float partialTick = animationState.getPartialTick();
        // Adding the partial tick to f_19797_ keeps t moving smoothly between whole ticks, so the
        // sway does not step once per tick.
        float t = animatable.f_19797_ + partialTick;
        // Limb swing is doubled before being held between 0 and 1: a swing amount of 0.3 gives
        // 0.6, and anything from 0.5 upward gives the full effect.
        float limbAmount = Mth.m_14036_(animationState.getLimbSwingAmount() * 2.0F, 0.0F, 1.0F);

        sway("coat_back", 0.01F * Mth.m_14031_(t * 0.05F) + 0.03F * limbAmount, 0.0F, 0.0F);
        sway("coat_tail", 0.04F * Mth.m_14031_(t * 0.06F) + 0.16F * limbAmount, 0.0F, 0.015F * Mth.m_14031_(t * 0.045F));
        sway("coat_tail2", 0.05F * Mth.m_14031_(t * 0.07F - 1.0F) + 0.14F * limbAmount, 0.0F, 0.03F * Mth.m_14031_(t * 0.05F + 1.0F));

        // At rest skirtSpread is 0.05, and at full limb movement it is 0.15.
        float skirtSpread = 0.05F + 0.1F * limbAmount;
        float skirtFlutter = 0.6F + 0.4F * Mth.m_14031_(t * 0.08F);
        // The right skirt bones take negative Z offsets and the left ones take positive Z offsets,
        // so the two sides open outward as mirror images.
        sway("skirt_r", 0.03F * Mth.m_14031_(t * 0.06F + 0.5F) + 0.08F * limbAmount, 0.0F, -skirtSpread * skirtFlutter);
        sway("skirt_r2", 0.04F * Mth.m_14031_(t * 0.07F + 1.0F) + 0.06F * limbAmount, 0.0F, -0.04F * skirtFlutter);
        sway("skirt_l", 0.03F * Mth.m_14031_(t * 0.06F + 2.0F) + 0.08F * limbAmount, 0.0F, skirtSpread * skirtFlutter);
        sway("skirt_l2", 0.04F * Mth.m_14031_(t * 0.07F + 3.0F) + 0.06F * limbAmount, 0.0F, 0.04F * skirtFlutter);
    }

    /**
     * Looks up the bone by name and returns quietly when the model has no bone with that name, so
     * a renamed bone simply stops swaying.
     */
    private void sway(String name, float addX, float addY, float addZ) {
        CoreGeoBone bone = this.getAnimationProcessor().getBone(name);
        if (bone == null)
            return;

        // Each axis is set to the initial snapshot plus the offset rather than the current
        // rotation plus the offset, so offsets never build up from frame to frame; any keyframe
        // rotation on these bones is replaced.
        bone.setRotX(bone.getInitialSnapshot().getRotX() + addX);
        bone.setRotY(bone.getInitialSnapshot().getRotY() + addY);
        bone.setRotZ(bone.getInitialSnapshot().getRotZ() + addZ);
    }
}
