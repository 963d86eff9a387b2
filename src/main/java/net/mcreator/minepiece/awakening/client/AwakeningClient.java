package net.mcreator.minepiece.awakening.client;

import net.mcreator.minepiece.awakening.AwakeningRegistry;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only wiring for the Awakening FX: the VFX entity renderers and the sprite sets of the
 * {@link AwParticles} particle types. The registered providers only capture the sprite sets and
 * create no particles themselves; particles are spawned directly through {@link AwParticles}.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class AwakeningClient {
    private AwakeningClient() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // MeraFxRenderer, GoroFxRenderer and GuraFxRenderer are passed as renderer factories for
        // these entity types.
        event.registerEntityRenderer(AwakeningRegistry.MERA_VFX, MeraFxRenderer::new);
        event.registerEntityRenderer(AwakeningRegistry.GORO_VFX, GoroFxRenderer::new);
        event.registerEntityRenderer(AwakeningRegistry.GURA_VFX, GuraFxRenderer::new);
    }

    @SubscribeEvent
    public static void registerParticles(RegisterParticleProvidersEvent event) {
        // bind each registered particle type to its AwParticles.Kind by ordinal (order in
        // {@link AwakeningRegistry#PARTICLES} mirrors the {@link AwParticles.Kind} declaration).
        for (int i = 0; i < AwakeningRegistry.PARTICLES.length; i++) {
            final int idx = i;
            // Index i becomes the Kind ordinal, so registry order must follow the Kind
            // declaration.
            event.registerSpriteSet(AwakeningRegistry.PARTICLES[i],
                sprites -> { AwParticles.bind(idx, sprites);
                    // The provider returns null because particles are added directly by
                    // AwParticles, never through the provider.
                    return (opt, level, x, y, z, vx, vy, vz) -> null; });
        }
    }
}
