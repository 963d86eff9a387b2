/*
 * Registers the renderer for the arm entity type on the client mod event bus, so every arm entity
 * is drawn by RedHawkArmRenderer, built from the provider context.
 */
package net.mcreator.umpremake.redhawk;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side wiring for RED HAWK: the entity renderer. */
public final class RedHawkClientSetup {
    private RedHawkClientSetup() {}

    @Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {
        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
            // Reads RedHawkEntities.ARM, which stays null until that class's entity-type
            // registration callback has run.
            e.registerEntityRenderer(RedHawkEntities.ARM, RedHawkArmRenderer::new);
        }
    }
}
