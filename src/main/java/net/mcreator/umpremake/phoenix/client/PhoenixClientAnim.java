/*
 * Looks up an entity by id in the client world and fires the named clip on its "action" animation
 * controller.
 */
package net.mcreator.umpremake.phoenix.client;

import net.mcreator.umpremake.phoenix.PhoenixFormEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/** Triggers an ability animation clip on a client-side form entity. */
public final class PhoenixClientAnim {
	private PhoenixClientAnim() {}

	public static void apply(int entityId, String clip) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null) return;
		Entity e = mc.f_91073_.m_6815_(entityId);
		// Unknown ids, and entities that are not form entities, are ignored.
		if (e instanceof PhoenixFormEntity ph) {
			ph.triggerAnim("action", clip);
		}
	}
}
