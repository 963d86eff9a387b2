/*
 * Passes a player's internal-destruction toggle unchanged to the client-side state store, adding
 * no checks.
 */
package net.mcreator.umpremake.client;

import java.util.UUID;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class InternalDestructionClientHandler {

    public static void handle(UUID playerId, boolean active) {
        InternalDestructionClientData.setInternal(playerId, active);
    }
}
