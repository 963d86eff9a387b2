/*
 * Registers the client-only renderers for the four mochi effect entity types when the mod event
 * bus fires the renderer-registration event. Each registry type is paired with the renderer
 * constructor passed next to it. Because of the Dist.CLIENT restriction, the render classes are
 * never touched on a dedicated server.
 */
package net.mcreator.minepiece.mochi;

import net.mcreator.minepiece.mochi.render.AmadareMochiRenderer;
import net.mcreator.minepiece.mochi.render.GinchakuMochiRenderer;
import net.mcreator.minepiece.mochi.render.MochiWorldRenderer;
import net.mcreator.minepiece.mochi.render.NagareMochiRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** モチ系エンティティのクライアント側レンダラー登録。 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MochiClient {
	private MochiClient() {}

	@SubscribeEvent
	public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(MochiRegistry.WORLD_VFX, MochiWorldRenderer::new);
		event.registerEntityRenderer(MochiRegistry.NAGARE_VFX, NagareMochiRenderer::new);
		event.registerEntityRenderer(MochiRegistry.AMADARE_VFX, AmadareMochiRenderer::new);
	event.registerEntityRenderer(MochiRegistry.GINCHAKU_VFX, GinchakuMochiRenderer::new);
}
}
