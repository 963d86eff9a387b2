/*
 * Applies a dragon-mode update by recording it and dropping the proxy renderer entry when the mode
 * ends. For the local player it also resets the capability form to human.
 */
package net.mcreator.umpremake.client;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class KaidoDragonClientHandler {

    public static void handle(UUID playerId, boolean dragonMode, int color, double skill) {
        KaidoDragonClientData.update(playerId, dragonMode, color, skill);

        if (!dragonMode) {
            KaidoDragonProxyRenderer.drop(playerId);
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }

        // Only the local player's own form is forced back here.
        if (!playerId.equals(mc.f_91074_.m_20148_())) {
            return;
        }

        KaidoDragonClientStateFix.forceLocalHumanForm(mc.f_91074_);
    }
}
