/*
 * Applies a hardening on/off update for one player to HardeningClientData on the client.
 */
package net.mcreator.umpremake.client;

import java.util.UUID;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class HardeningClientHandler {

    public static void handle(UUID playerId, boolean active) {
        HardeningClientData.setHardening(playerId, active);
    }
}
