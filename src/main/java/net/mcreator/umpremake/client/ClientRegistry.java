/*
 * Registers the mod's client-side rendering pieces on the mod event bus: a renderer for each
 * custom entity type, a StringParticle provider for each string particle type, and eight ability
 * overlay layers on both player skin renderers. Each handler reads the entity and particle types
 * through .get() when its event fires. Sea monsters share one renderer class and sky creatures
 * share another, each creature told apart by the type constant passed to the constructor. Renderer
 * and layer setup sit inside catch blocks that print the error instead of rethrowing it.
 */
package net.mcreator.umpremake.client;

import net.mcreator.umpremake.client.particle.StringParticle;
import net.mcreator.umpremake.client.render.ImuFxRenderer;
import net.mcreator.umpremake.client.render.ImuProjectileRenderer;
import net.mcreator.umpremake.client.renderer.ArmamentHandsLayer;
import net.mcreator.umpremake.client.renderer.CandleServiceSetRenderer;
import net.mcreator.umpremake.client.renderer.DoflamingoRenderer;
import net.mcreator.umpremake.client.renderer.EmissionHandsLayer;
import net.mcreator.umpremake.client.renderer.FloatingBlockRenderer;
import net.mcreator.umpremake.client.renderer.FruitFxPlayerLayer;
import net.mcreator.umpremake.client.renderer.GearFourLimbsLayer;
import net.mcreator.umpremake.client.renderer.GoeBarrierRenderer;
import net.mcreator.umpremake.client.renderer.GoeBeamRenderer;
import net.mcreator.umpremake.client.renderer.GoeShockwaveRenderer;
import net.mcreator.umpremake.client.renderer.GravityPlatformRenderer;
import net.mcreator.umpremake.client.renderer.HardeningPlayerLayer;
import net.mcreator.umpremake.client.renderer.ImuGuardBeastRenderer;
import net.mcreator.umpremake.client.renderer.ImuNpcRenderer;
import net.mcreator.umpremake.client.renderer.StonePetrifyPlayerLayer;
import net.mcreator.umpremake.client.renderer.StringCagePrisonRenderer;
import net.mcreator.umpremake.client.renderer.StringCageSegmentRenderer;
import net.mcreator.umpremake.client.renderer.StringCloneRenderer;
import net.mcreator.umpremake.client.renderer.StringCloneSummonRenderer;
import net.mcreator.umpremake.client.renderer.StringGoshikitoRenderer;
import net.mcreator.umpremake.client.renderer.StringOverheatRenderer;
import net.mcreator.umpremake.client.renderer.StringScorchingWaveRenderer;
import net.mcreator.umpremake.client.renderer.StringWebRenderer;
import net.mcreator.umpremake.client.renderer.WaxChampionRenderer;
import net.mcreator.umpremake.client.renderer.WaxCloneRenderer;
import net.mcreator.umpremake.client.renderer.WaxCoatPlayerLayer;
import net.mcreator.umpremake.client.renderer.WaxGolemRenderer;
import net.mcreator.umpremake.client.renderer.WaxWaveRenderer;
import net.mcreator.umpremake.client.renderer.block.BlockPhysicsEntityRenderer;
import net.mcreator.umpremake.init.ImuEntities;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.init.umpremakeModParticleTypes;
import net.mcreator.umpremake.sabaody.SabaodyCivilianRenderer;
import net.mcreator.umpremake.seamonster.SeaMonsterRenderer;
import net.mcreator.umpremake.seamonster.SeaMonsterType;
import net.mcreator.umpremake.skycreature.SkyCreatureRenderer;
import net.mcreator.umpremake.skycreature.SkyCreatureType;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * With value CLIENT this class is subscribed only on a physical client, so the renderer classes it
 * refers to are not touched by a dedicated server; the MOD bus is where these registration events
 * are posted.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientRegistry {

    // ── Renderer Registration ────────────────────────────────────────

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // One try covers every registration below: if any call throws, the calls after it are
        // skipped and those entities get no renderer, while the ones registered before it stay in
        // place.
        try {
            // A lambda and a constructor reference do the same job here; each gives the event a
            // factory that builds the renderer from the context the event passes in.
            event.registerEntityRenderer(
                umpremakeModEntities.FLOATING_BLOCK.get(),
                context -> new FloatingBlockRenderer(context)
            );
            event.registerEntityRenderer(
                umpremakeModEntities.BLOCK_PHYSICS_ENTITY.get(),
                BlockPhysicsEntityRenderer::new
            );
            event.registerEntityRenderer(
                umpremakeModEntities.GRAVITY_PLATFORM.get(),
                GravityPlatformRenderer::new
            );
            event.registerEntityRenderer(umpremakeModEntities.STRING_CAGE_SEGMENT.get(), StringCageSegmentRenderer::new);
            event.registerEntityRenderer(umpremakeModEntities.STRING_CAGE_PRISON.get(), StringCagePrisonRenderer::new);
            event.registerEntityRenderer(umpremakeModEntities.STRING_OVERHEAT.get(), StringOverheatRenderer::new);
            event.registerEntityRenderer(umpremakeModEntities.STRING_SCORCHING_WAVE.get(), StringScorchingWaveRenderer::new);
            event.registerEntityRenderer(umpremakeModEntities.STRING_GOSHIKITO.get(), StringGoshikitoRenderer::new);
            event.registerEntityRenderer(umpremakeModEntities.STRING_WEB.get(), StringWebRenderer::new);
            event.registerEntityRenderer(umpremakeModEntities.IMU_GUARD_BEAST.get(), ImuGuardBeastRenderer::new);
            event.registerEntityRenderer(umpremakeModEntities.STRING_CLONE.get(), StringCloneRenderer::new);
            event.registerEntityRenderer(umpremakeModEntities.WAX_GOLEM.get(), WaxGolemRenderer::new);
            event.registerEntityRenderer(umpremakeModEntities.WAX_WAVE.get(), WaxWaveRenderer::new);
            event.registerEntityRenderer(umpremakeModEntities.WAX_CHAMPION.get(), WaxChampionRenderer::new);
            event.registerEntityRenderer(umpremakeModEntities.WAX_CLONE.get(), WaxCloneRenderer::new);
            event.registerEntityRenderer(umpremakeModEntities.CANDLE_SERVICE_SET.get(), CandleServiceSetRenderer::new);
            event.registerEntityRenderer(umpremakeModEntities.GOE_BEAM.get(), GoeBeamRenderer::new);
            event.registerEntityRenderer(umpremakeModEntities.GOE_SHOCKWAVE.get(), GoeShockwaveRenderer::new);
            event.registerEntityRenderer(umpremakeModEntities.GOE_BARRIER.get(), GoeBarrierRenderer::new);
            event.registerEntityRenderer(umpremakeModEntities.STRING_CLONE_SUMMON.get(), StringCloneSummonRenderer::new);
            event.registerEntityRenderer(umpremakeModEntities.DOFLAMINGO.get(), DoflamingoRenderer::new);
            event.registerEntityRenderer(umpremakeModEntities.IMU_NPC.get(), ImuNpcRenderer::new);
            event.registerEntityRenderer(umpremakeModEntities.SABAODY_CIVILIAN.get(), SabaodyCivilianRenderer::new);
            // These two types are read from ImuEntities rather than umpremakeModEntities, so that
            // holder's entries are resolved here through .get() as well.
            event.registerEntityRenderer(ImuEntities.FX.get(), ImuFxRenderer::new);
            event.registerEntityRenderer(ImuEntities.PROJECTILE.get(), ImuProjectileRenderer::new);
            // Sea Monster renderers
            event.registerEntityRenderer(umpremakeModEntities.COBRA_KING.get(), ctx -> new SeaMonsterRenderer(ctx, SeaMonsterType.COBRA_KING));
            // Every sea monster uses SeaMonsterRenderer and differs only by the SeaMonsterType
            // passed in. Entity constants and enum names need not match (LORD_OF_THE_COAST pairs
            // with LORD_COAST), so a new monster needs its entity paired with the right constant
            // here.
            event.registerEntityRenderer(umpremakeModEntities.LORD_OF_THE_COAST.get(), ctx -> new SeaMonsterRenderer(ctx, SeaMonsterType.LORD_COAST));
            event.registerEntityRenderer(umpremakeModEntities.STORM_EEL.get(), ctx -> new SeaMonsterRenderer(ctx, SeaMonsterType.STORM_EEL));
            event.registerEntityRenderer(umpremakeModEntities.LEVIATHAN.get(), ctx -> new SeaMonsterRenderer(ctx, SeaMonsterType.LEVIATHAN));
            event.registerEntityRenderer(umpremakeModEntities.MEGA_SHARK.get(), ctx -> new SeaMonsterRenderer(ctx, SeaMonsterType.MEGA_SHARK));
            event.registerEntityRenderer(umpremakeModEntities.ANGLERFISH.get(), ctx -> new SeaMonsterRenderer(ctx, SeaMonsterType.ANGLERFISH));
            event.registerEntityRenderer(umpremakeModEntities.SWORDFISH.get(), ctx -> new SeaMonsterRenderer(ctx, SeaMonsterType.SWORDFISH));
            event.registerEntityRenderer(umpremakeModEntities.PIRANHA.get(), ctx -> new SeaMonsterRenderer(ctx, SeaMonsterType.PIRANHA));
            // Sky Creature renderers
            event.registerEntityRenderer(umpremakeModEntities.NEWS_COO.get(), ctx -> new SkyCreatureRenderer(ctx, SkyCreatureType.NEWS_COO));
            // Sky creatures follow the same pattern with SkyCreatureRenderer and SkyCreatureType;
            // each lambda builds a fresh renderer bound to its own type constant.
            event.registerEntityRenderer(umpremakeModEntities.SKY_MANTA.get(), ctx -> new SkyCreatureRenderer(ctx, SkyCreatureType.SKY_MANTA));
            event.registerEntityRenderer(umpremakeModEntities.THUNDER_HAWK.get(), ctx -> new SkyCreatureRenderer(ctx, SkyCreatureType.THUNDER_HAWK));
            event.registerEntityRenderer(umpremakeModEntities.SKY_PTEROSAUR.get(), ctx -> new SkyCreatureRenderer(ctx, SkyCreatureType.SKY_PTEROSAUR));
        } catch (Exception e) {
            // The exception is printed with its stack trace and not rethrown, so startup continues
            // with whatever renderers were registered before the failure.
            System.err.println("[umpremake] Failed to register renderer: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // ── Particle Provider Registration ───────────────────────────────

    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // All eleven particle types share StringParticle.Provider. registerSpriteSet passes the
        // provider factory the sprite set for each particular type, so the types can look
        // different while sharing one particle behaviour.
        event.registerSpriteSet(umpremakeModParticleTypes.STRING_PARTICLE.get(), StringParticle.Provider::new);
        event.registerSpriteSet(umpremakeModParticleTypes.STRING_BIRDCAGE.get(), StringParticle.Provider::new);
        event.registerSpriteSet(umpremakeModParticleTypes.STRING_OVERHEAT.get(), StringParticle.Provider::new);
        event.registerSpriteSet(umpremakeModParticleTypes.STRING_PARASITE.get(), StringParticle.Provider::new);
        event.registerSpriteSet(umpremakeModParticleTypes.STRING_SLASH_TRAIL.get(), StringParticle.Provider::new);
        event.registerSpriteSet(umpremakeModParticleTypes.STRING_PARTICLE_2.get(), StringParticle.Provider::new);
        event.registerSpriteSet(umpremakeModParticleTypes.STRING_PARTICLE_3.get(), StringParticle.Provider::new);
        event.registerSpriteSet(umpremakeModParticleTypes.STRING_PARTICLE_4.get(), StringParticle.Provider::new);
        event.registerSpriteSet(umpremakeModParticleTypes.STRING_PARTICLE_5.get(), StringParticle.Provider::new);
        event.registerSpriteSet(umpremakeModParticleTypes.STRING_PARTICLE_6.get(), StringParticle.Provider::new);
        event.registerSpriteSet(umpremakeModParticleTypes.STRING_PARTICLE_7.get(), StringParticle.Provider::new);
    }

    // ── Layer Registration ───────────────────────────────────────────

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Add ability layers to default (non-slim) player renderer
        try {
            // getSkin looks up a player renderer by skin model name, and the null check skips a
            // name that has no renderer. The same eight layers go on the default and slim
            // renderers so the ability overlays show for both skin types.
            PlayerRenderer defaultRenderer = event.getSkin("default");
            if (defaultRenderer != null) {
                // Each layer is given this renderer as its parent and passed to m_115326_ in the
                // order listed. The cast goes through Object so the compiler accepts the generic
                // RenderLayerParent type without a static check; since generics are erased, the
                // only runtime check is against the raw interface.
                defaultRenderer.m_115326_(
                    new HardeningPlayerLayer((RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>) (Object) defaultRenderer));
                defaultRenderer.m_115326_(
                    new StonePetrifyPlayerLayer((RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>) (Object) defaultRenderer));
                defaultRenderer.m_115326_(
                    new WaxCoatPlayerLayer((RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>) (Object) defaultRenderer));
                defaultRenderer.m_115326_(
                    new ArmamentHandsLayer((RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>) (Object) defaultRenderer));
                defaultRenderer.m_115326_(
                    new EmissionHandsLayer((RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>) (Object) defaultRenderer));
                defaultRenderer.m_115326_(
                    new FruitFxPlayerLayer((RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>) (Object) defaultRenderer));
                defaultRenderer.m_115326_(
                    new GearFourLimbsLayer((RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>) (Object) defaultRenderer));
                // ImuHaloLayer has no import, so it resolves from this class's own package.
                defaultRenderer.m_115326_(
                    new ImuHaloLayer((RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>) (Object) defaultRenderer));
            }
            
            // Add ability layers to slim player renderer
            PlayerRenderer slimRenderer = event.getSkin("slim");
            // This list mirrors the default block; a layer added to only one block shows on only
            // one skin type.
            if (slimRenderer != null) {
                slimRenderer.m_115326_(
                    new HardeningPlayerLayer((RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>) (Object) slimRenderer));
                slimRenderer.m_115326_(
                    new StonePetrifyPlayerLayer((RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>) (Object) slimRenderer));
                slimRenderer.m_115326_(
                    new WaxCoatPlayerLayer((RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>) (Object) slimRenderer));
                slimRenderer.m_115326_(
                    new ArmamentHandsLayer((RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>) (Object) slimRenderer));
                slimRenderer.m_115326_(
                    new EmissionHandsLayer((RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>) (Object) slimRenderer));
                slimRenderer.m_115326_(
                    new FruitFxPlayerLayer((RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>) (Object) slimRenderer));
                slimRenderer.m_115326_(
                    new GearFourLimbsLayer((RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>) (Object) slimRenderer));
                slimRenderer.m_115326_(
                    new ImuHaloLayer((RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>) (Object) slimRenderer));
            }
        } catch (Exception e) {
            // Any exception from either block lands here and skips the layers after it, including
            // the whole slim block if the default block threw; only the message is printed, with
            // no stack trace.
            System.err.println("[umpremake] Failed to add hardening layer: " + e.getMessage());
        }
    }
}
