package net.mcreator.umpremake.client;

import net.mcreator.umpremake.network.umpremakeModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public class PlayerVariablesClientHandler {
	/**
	 * Returns quietly when there is no level or the target entity is not loaded.
	 */
	public static void handleSync(umpremakeModVariables.PlayerVariablesSyncMessage message) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null)
			return;
		Entity entity = minecraft.level.getEntity(message.getTarget());
		if (entity == null)
			return;
		entity.getCapability(umpremakeModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.ifPresent(capability -> {
				});
	}
}
