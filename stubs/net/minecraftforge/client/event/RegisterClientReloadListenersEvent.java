// Stand-in for Forge: mod-bus event collecting client resource reload listeners (resources are never reloaded here).
package net.minecraftforge.client.event;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
	/**
	 * Does nothing; Forge keeps the listener.
	 */
	public void registerReloadListener(PreparableReloadListener reloadListener) {
	}
}
