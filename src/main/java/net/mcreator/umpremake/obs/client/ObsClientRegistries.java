/*
 * Runs on the client's mod event bus and ties two custom objects to their client-side drawing
 * code: the white afterimage particle type gets a provider built from its sprite set, and the
 * auto-dodge ghost entity type gets its renderer. Both handlers call get() on registry entries, so
 * they depend on those entries existing by the time the registration events fire.
 */
package net.mcreator.umpremake.obs.client;

import net.mcreator.umpremake.obs.client.particle.WhiteAfterimageParticle;
import net.mcreator.umpremake.obs.client.renderer.AutoDodgeGhostRenderer;
import net.mcreator.umpremake.obs.init.ModEntities;
import net.mcreator.umpremake.obs.init.ModParticleTypes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ObsClientRegistries {

    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // registerSpriteSet hands the particle's sprites to the provider constructor, so the
        // afterimage can draw its textures.
        event.registerSpriteSet(ModParticleTypes.WHITE_AFTERIMAGE.get(),
                WhiteAfterimageParticle.Provider::new);
    }

    @SubscribeEvent
    public static void onRegisterEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor reference is called later with the renderer context, not now.
        event.registerEntityRenderer(ModEntities.AUTO_DODGE_GHOST.get(),
                AutoDodgeGhostRenderer::new);
    }
}
