package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.umpremake.entity.WaxWaveEntity;
import net.mcreator.umpremake.entity.model.WaxWaveModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renderer dla WaxWaveEntity oparty na WaxWaveModel.
 * <p>
 * Entity nie jest rysowane — shouldRender zawsze zwraca false,
 * a render jest pusty.
 */
public class WaxWaveRenderer extends GeoEntityRenderer<WaxWaveEntity> {

	public WaxWaveRenderer(EntityRendererProvider.Context ctx) {
		super(ctx, new WaxWaveModel());
		// No shadow, which matches an entity that is never drawn.
		this.f_114477_ = 0.0f;
	}

	// Never render — entity pozostaje niewidoczne.
	@Override
	public boolean m_5523_(WaxWaveEntity e, Frustum f, double x, double y, double z) {
		// Returning false skips render entirely, so the GeckoLib model is never used for drawing.
		return false;
	}

	// Pusty render — nic nie jest rysowane.
	@Override
	public void m_7392_(WaxWaveEntity e, float yaw, float pt, PoseStack ms, MultiBufferSource buf, int light) {
	}
}
