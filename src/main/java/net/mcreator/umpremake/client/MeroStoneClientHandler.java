/*
 * Forwards a stone-state update unchanged to MeroStoneClientData, which stores it while petrified
 * and otherwise drops the entry.
 */
package net.mcreator.umpremake.client;

import java.util.UUID;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Client-side entry point for stone state updates. */
@OnlyIn(Dist.CLIENT)
public class MeroStoneClientHandler {

	public static void handle(UUID entityId, boolean petrified, long untilTick) {
		MeroStoneClientData.update(entityId, petrified, untilTick);
	}
}
