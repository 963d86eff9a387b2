/*
 * Draws the observation target hologram inside the 3D world, each frame after entities are
 * rendered. It only draws when a local player exists, has haki level 4 or higher, and has the
 * dodge-charges capability with vision switched on. The drawing itself is left to
 * ObservationHakiHUD, which receives the frame's pose stack, camera and partial tick.
 */
package net.mcreator.umpremake.obs.client;

import net.mcreator.umpremake.obs.capability.DodgeChargesCapability;
import net.mcreator.umpremake.obs.client.overlay.ObservationHakiHUD;
import net.mcreator.umpremake.obs.handler.HakiUtils;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WorldOverlayHandler {

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires once for every render stage, so without this filter the hologram would
        // be drawn several times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) return;
        if (HakiUtils.getLocalHakiLevel(player) < 4) return;
        // orElse(null) covers a player without the capability, which is then turned away by the
        // check below.
        var cap = player.getCapability(DodgeChargesCapability.CAPABILITY).orElse(null);
        if (cap == null || !cap.isVisionEnabled()) return;
        ObservationHakiHUD.renderTargetHologram(
                event.getPoseStack(),
                event.getCamera(),
                event.getPartialTick()
        );
    }
}
