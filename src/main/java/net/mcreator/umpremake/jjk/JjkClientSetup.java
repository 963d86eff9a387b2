/*
 * Registers client-only visuals for domains on the mod event bus. The domain entity gets a
 * renderer that draws nothing, and a GUI overlay drawn by JjkDomainOverlay is added above all
 * others. Both handlers are static and are found through the annotation, so nothing calls them
 * directly.
 */
package net.mcreator.umpremake.jjk;

import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.jjk.client.JjkDomainOverlay;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class JjkClientSetup {
   /**
    * Private constructor; the class only holds the nested subscriber.
    */
   private JjkClientSetup() {
   }

   @Mod.EventBusSubscriber(
      modid = "umpremake",
      bus = Mod.EventBusSubscriber.Bus.MOD,
      value = {Dist.CLIENT}
   )
   public static final class ModBus {
      @SubscribeEvent
      public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
         // Registration is skipped when the entity registry field is null; NoopRenderer draws
         // nothing for the entity itself.
         if (umpremakeModEntities.JJK_DOMAIN != null) {
            e.registerEntityRenderer((EntityType) umpremakeModEntities.JJK_DOMAIN.get(), NoopRenderer::new);
         }
      }

      @SubscribeEvent
      public static void overlays(RegisterGuiOverlaysEvent e) {
         // Registered under the id "jjk_domain_fx" so it draws over every other GUI overlay.
         e.registerAboveAll("jjk_domain_fx", JjkDomainOverlay::render);
      }
   }
}
