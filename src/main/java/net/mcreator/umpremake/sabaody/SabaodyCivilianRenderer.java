/*
 * Client renderer that draws the civilian through SabaodyCivilianModel with a shadow radius of
 * 0.4.
 */
package net.mcreator.umpremake.sabaody;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class SabaodyCivilianRenderer extends GeoEntityRenderer<SabaodyCivilianEntity> {
    public SabaodyCivilianRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new SabaodyCivilianModel());
        this.f_114477_ = 0.4F;
    }
}
