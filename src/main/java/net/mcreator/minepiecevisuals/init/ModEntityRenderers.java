/*
 * Binds each entity type from ModEntities to its client renderer factory when Forge fires the
 * renderer registration event on the mod bus, and only on the physical client. The event runs
 * after the registries are filled, so each RegistryObject.get() returns its type rather than
 * failing.
 */
package net.mcreator.minepiecevisuals.init;

import net.mcreator.minepiecevisuals.client.renderer.ArmamentImpactRenderer;
import net.mcreator.minepiecevisuals.client.renderer.ConquerorVisualRenderer;
import net.mcreator.minepiecevisuals.client.renderer.GarpVisualRenderer;
import net.mcreator.minepiecevisuals.client.renderer.GuraVisualRenderer;
import net.mcreator.minepiecevisuals.client.renderer.OpeVisualRenderer;
import net.mcreator.minepiecevisuals.client.renderer.PikaVisualRenderer;
import net.mcreator.minepiecevisuals.client.renderer.RumbleVisualRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModEntityRenderers {
    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw EntityType cast drops the generic parameter, so each renderer constructor
        // reference is accepted without the compiler matching its entity type against the
        // registered type. A mismatch would only show up at render time.
        event.registerEntityRenderer((EntityType) ModEntities.GURA_VISUAL.get(), GuraVisualRenderer::new);
        event.registerEntityRenderer((EntityType) ModEntities.PIKA_VISUAL.get(), PikaVisualRenderer::new);
        event.registerEntityRenderer((EntityType) ModEntities.RUMBLE_VISUAL.get(), RumbleVisualRenderer::new);
        event.registerEntityRenderer((EntityType) ModEntities.CONQUEROR_VISUAL.get(), ConquerorVisualRenderer::new);
        event.registerEntityRenderer((EntityType) ModEntities.GARP_VISUAL.get(), GarpVisualRenderer::new);
        event.registerEntityRenderer((EntityType) ModEntities.OPE_VISUAL.get(), OpeVisualRenderer::new);
        event.registerEntityRenderer((EntityType) ModEntities.ARMAMENT_IMPACT.get(), ArmamentImpactRenderer::new);
    }
}
