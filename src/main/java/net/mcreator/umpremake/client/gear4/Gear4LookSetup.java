/*
 * Attaches the Gear Fourth render layers to the client's player renderers when the mod bus raises
 * AddLayers. Both the default and slim skins get clothes, limb, hair and steam layers, added in
 * that order.
 */
package net.mcreator.umpremake.client.gear4;

import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Holds only the nested subscriber and cannot be instantiated.
 */
public final class Gear4LookSetup {

    private Gear4LookSetup() {
    }

    /** Mod-bus subscriber that adds the Gear 4 render layers to both player skins. */
    @Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {
        @SubscribeEvent
        public static void layers(EntityRenderersEvent.AddLayers e) {
            for (String skin : new String[]{"default", "slim"}) {
                PlayerRenderer r = e.getSkin(skin);
                // A skin name with no renderer is skipped instead of failing the whole event.
                if (r != null) {
                    // Each layer receives the renderer as its parent, so both skin models are
                    // covered.
                    r.m_115326_(new Gear4ClothesLayer((RenderLayerParent) r));
                    r.m_115326_(new Gear4LimbLayer((RenderLayerParent) r));
                    r.m_115326_(new Gear4HairLayer((RenderLayerParent) r));
                    r.m_115326_(new Gear4SteamLayer((RenderLayerParent) r));
                }
            }
        }
    }
}
