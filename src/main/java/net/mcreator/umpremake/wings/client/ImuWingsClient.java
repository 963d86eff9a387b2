/*
 * Client-only mod-bus wiring for the player wings. It attaches an ImuWingsLayer to each player
 * skin renderer and clears the cached ImuWingsModel on every resource reload, so the next render
 * parses the parts file again.
 */
package net.mcreator.umpremake.wings.client;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ImuWingsClient {
	private ImuWingsClient() {}

	@SubscribeEvent
	public static void addLayers(final EntityRenderersEvent.AddLayers event) {
		for (String skin : event.getSkins()) {
			EntityRenderer<?> r = event.getSkin(skin);
			// A skin whose renderer is not a PlayerRenderer gets no wings layer.
			if (r instanceof PlayerRenderer pr)
				pr.m_115326_(new ImuWingsLayer(pr));
		}
	}

	@SubscribeEvent
	public static void reload(final RegisterClientReloadListenersEvent event) {
		// invalidate also resets the failure flag, so a parts file that failed to load is retried
		// after a reload.
		event.registerReloadListener((ResourceManagerReloadListener) rm -> ImuWingsModel.invalidate());
	}
}
