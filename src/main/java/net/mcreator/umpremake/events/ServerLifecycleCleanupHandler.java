package net.mcreator.umpremake.events;

import net.mcreator.umpremake.entity.GravityPlatformEntity;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Resets the live static counter on {@link GravityPlatformEntity} when the
 * server stops.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public final class ServerLifecycleCleanupHandler {

	private ServerLifecycleCleanupHandler() {
	}

	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		// The counter is static and outlives a single server, so without this reset a restarted
		// integrated server would start from the previous count.
		GravityPlatformEntity.resetLiveCount();
	}
}
