/*
 * Draws domain visuals at two world-render stages, after block entities and after particles, and
 * returns at once for every other stage. On each call it walks all loaded entities and takes each
 * domain's theme from the registry. It works out the domain's age including partial tick, its
 * current radius, and whether the camera lies inside it. In the early stage, only a domain that
 * holds the camera and whose theme hides the world gets its shell drawn, and nearby non-domain
 * entities are then drawn again over it. In the late stage every domain gets its late pass,
 * wherever the camera is.
 */
package net.mcreator.umpremake.jjk.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.umpremake.jjk.JjkDomainEntity;
import net.mcreator.umpremake.jjk.JjkDomainType;
import net.mcreator.umpremake.jjk.client.visual.JjkDomainVisuals;
import net.mcreator.umpremake.jjk.client.visual.JjkDomainVisualsRegistry;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * World renderer for domains. Two passes:
 *  - Early (after block entities): when the camera is inside a domain whose
 *    visuals hide the world, the theme draws its inner shell, then nearby
 *    entities inside the domain are drawn again so they stay visible.
 *  - Late (after particles): every domain's interior/exterior passes.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class JjkDomainWorldRenderer {
	private JjkDomainWorldRenderer() {}

	@SubscribeEvent
	public static void onStage(RenderLevelStageEvent e) {
		RenderLevelStageEvent.Stage stage = e.getStage();
		// The handler receives every render stage, so only these two may go on to draw.
		boolean early = stage == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES;
		boolean late = stage == RenderLevelStageEvent.Stage.AFTER_PARTICLES;
		if (!early && !late)
			return;
		Minecraft mc = Minecraft.m_91087_();
		ClientLevel level = mc.f_91073_;
		if (level == null)
			return;
		Vec3 cam = e.getCamera().m_90583_();
		float pt = e.getPartialTick();
		PoseStack ps = e.getPoseStack();
		MultiBufferSource.BufferSource bs = mc.m_91269_().m_110104_();
		for (Entity en : level.m_104735_()) {
			if (!(en instanceof JjkDomainEntity d))
				continue;
			JjkDomainType type = d.getDomainType();
			JjkDomainVisuals vis = JjkDomainVisualsRegistry.get(type.id);
			// Adding the partial tick keeps the animation smooth between ticks, and the domain
			// type derives the radius from this age.
			float age = d.f_19797_ + pt;
			float r = type.radiusAt(age);
			Vec3 c = d.m_20182_();
			// A radius of 0.05 or less counts as not open, so the camera is never inside then.
			// Squared distances avoid a square root: with r = 10 the camera is inside when its
			// squared distance is under 100.
			boolean inside = r > 0.05F && cam.m_82557_(c) < (double) r * r;
			if (early) {
				if (inside && vis.hidesWorld()) {
					ps.m_85836_();
					// Moves the pose to the domain centre relative to the camera, so each theme
					// draws around the origin.
					ps.m_85837_(c.f_82479_ - cam.f_82479_, c.f_82480_ - cam.f_82480_, c.f_82481_ - cam.f_82481_);
					vis.renderEarly(ps, bs, d, type, age, r);
					ps.m_85849_();
					// Runs after the shell so that entities inside the domain are drawn after it
					// and are not lost behind it.
					redrawEntities(e, mc, level, c, r, cam, pt, ps, bs);
				}
			} else {
				ps.m_85836_();
				ps.m_85837_(c.f_82479_ - cam.f_82479_, c.f_82480_ - cam.f_82480_, c.f_82481_ - cam.f_82481_);
				// The last argument is the camera position relative to the domain centre.
				vis.renderLate(ps, bs, d, type, age, r, inside, pt, cam.m_82546_(c));
				ps.m_85849_();
			}
		}
	}

	/**
	 * Redraws every non-domain entity whose position lies within r of c and that passes the
	 * dispatcher's frustum test. It uses interpolated position and yaw, then flushes the buffer
	 * source so the draws land in this stage.
	 */
	private static void redrawEntities(RenderLevelStageEvent e, Minecraft mc, ClientLevel level, Vec3 c, float r,
			Vec3 cam, float pt, PoseStack ps, MultiBufferSource.BufferSource bs) {
		EntityRenderDispatcher disp = mc.m_91290_();
		Camera camera = e.getCamera();
		Frustum frustum = e.getFrustum();
		double r2 = (double) r * r;
		for (Entity en : level.m_104735_()) {
			if (en instanceof JjkDomainEntity)
				continue; // never overdraw another domain's shell
			if (en == camera.m_90592_() && !camera.m_90594_())
				continue; // skip the camera entity in first person
			// Only the entity's position is tested, so a large entity whose origin lies just
			// outside the radius is skipped.
			if (en.m_20182_().m_82557_(c) > r2)
				continue;
			if (!disp.m_114397_(en, frustum, cam.f_82479_, cam.f_82480_, cam.f_82481_))
				continue;
			// Interpolating the previous-tick and current positions by pt places the entity where
			// the normal entity pass drew it.
			double x = Mth.m_14139_(pt, en.f_19790_, en.m_20185_());
			double y = Mth.m_14139_(pt, en.f_19791_, en.m_20186_());
			double z = Mth.m_14139_(pt, en.f_19792_, en.m_20189_());
			float yaw = Mth.m_14179_(pt, en.f_19859_, en.m_146908_());
			disp.m_114384_(en, x - cam.f_82479_, y - cam.f_82480_, z - cam.f_82481_, yaw, pt, ps, bs,
					disp.m_114394_(en, pt));
		}
		// Flushes every pending batch, including any the theme left open in bs.
		bs.m_109911_();
	}
}
