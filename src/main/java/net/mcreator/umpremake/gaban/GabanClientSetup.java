/*
 * Subscribes to the mod event bus on the client distribution only, and binds GabanMantisRenderer
 * to the mantis entity type when renderer registration runs.
 */
package net.mcreator.umpremake.gaban;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class GabanClientSetup {
	private GabanClientSetup() {
	}

	@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static final class ModBus {
		@SubscribeEvent
		public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
			// MANTIS stays null until the GabanEntities register handler has run, so the renderer
			// is then skipped.
			if (GabanEntities.MANTIS != null) {
				event.registerEntityRenderer(GabanEntities.MANTIS, GabanMantisRenderer::new);
			}
		}
	}
}
