/*
 * Registers the mod's five full-screen HUD layers on the client's mod event bus. Each layer is a
 * lambda that drops the gui, screen width and screen height arguments and passes only guiGraphics
 * and partialTick to a static render method. Each renderer must therefore work out screen size and
 * visibility itself; FutureSightOverlay, for example, reads the window size and returns early when
 * no tier is active. The string names are the layer ids, and the calls run once, during overlay
 * registration.
 */
package net.mcreator.umpremake.obs.client;

import net.mcreator.umpremake.client.cinematic.ConquerorsHakiCinematicRenderer;
import net.mcreator.umpremake.client.overlay.ChallengeHudOverlay;
import net.mcreator.umpremake.client.overlay.RakiRouletteHUD;
import net.mcreator.umpremake.obs.client.overlay.FutureSightOverlay;
import net.mcreator.umpremake.obs.client.overlay.ObservationHakiHUD;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class OverlayHandler {

    @SubscribeEvent
    public static void onRegisterGuiOverlays(RegisterGuiOverlaysEvent event) {

        // Every layer is added above all vanilla layers; later ones are drawn over earlier ones,
        // so this HUD is lowest and the Conqueror's cinematic highest.
        event.registerAboveAll("umpremake_hud",
                (gui, guiGraphics, partialTick, screenWidth, screenHeight) ->
                        ObservationHakiHUD.render(guiGraphics, partialTick));

        // Drawn over the observation HUD, so the future sight tint can cover it.
        event.registerAboveAll("umpremake_future_sight",
                (gui, guiGraphics, partialTick, screenWidth, screenHeight) ->
                        FutureSightOverlay.render(guiGraphics, partialTick));

        event.registerAboveAll("umpremake_raki_roulette",
                (gui, guiGraphics, partialTick, screenWidth, screenHeight) ->
                        RakiRouletteHUD.render(guiGraphics, partialTick));

        event.registerAboveAll("umpremake_challenge_hud",
                (gui, guiGraphics, partialTick, screenWidth, screenHeight) ->
                        ChallengeHudOverlay.render(guiGraphics, partialTick));

        // Registered last, so the cinematic is drawn over every other layer here.
        event.registerAboveAll("umpremake_conquerors_cinematic",
                (gui, guiGraphics, partialTick, screenWidth, screenHeight) ->
                        ConquerorsHakiCinematicRenderer.render(guiGraphics, partialTick));
    }
}
