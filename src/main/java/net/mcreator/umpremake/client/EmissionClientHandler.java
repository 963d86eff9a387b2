/*
 * Passes an emission on/off update for one player into EmissionClientData, on the client only.
 */
package net.mcreator.umpremake.client;

import java.util.UUID;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class EmissionClientHandler {
    public static void handle(UUID playerId, boolean active) {
        EmissionClientData.setEmission(playerId, active);
    }
}
