/*
 * Resolves a player-variables sync message to an entity in the client level and looks up that
 * entity's variables capability.
 */
package net.mcreator.umpremake.client;

import net.mcreator.umpremake.network.umpremakeModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public class PlayerVariablesClientHandler {
	public static void handleSync(umpremakeModVariables.PlayerVariablesSyncMessage message) {
		Minecraft minecraft = Minecraft.m_91087_();
		// Returns early when no level is loaded or the target id matches no entity.
		if (minecraft.f_91073_ == null)
			return;
		Entity entity = minecraft.f_91073_.m_6815_(message.getTarget());
		if (entity == null)
			return;
		entity.getCapability(umpremakeModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.ifPresent(capability -> {
				});
	}
}
