package net.mcreator.umpremake.gear5.client;

import java.util.Map;

import net.mcreator.umpremake.gear5.Gear5Entities;
import net.mcreator.umpremake.gear5.Gear5HandEntity;
import net.mcreator.umpremake.gear5.Gear5LegEntity;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client wiring for the Gear 5 look:
 *   • renderer registrations for the technique entities (hand, leg, bolt);
 *   • outfit layers (clothes, hair, cloud, aura) on the "default" and
 *     "slim" player renderers;
 *   • hiding the vanilla arm/leg parts of a player while the matching
 *     technique limb is active;
 *   • cancelling the first-person arm while a hand technique is active.
 */
public final class Gear5ClientSetup {
    private Gear5ClientSetup() {
    }

    @Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {

        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
            // Each entity type may be null, so its renderer is registered only when the type
            // exists; a skipped type gets no renderer here.
            if (Gear5Entities.HAND != null)
                e.registerEntityRenderer(Gear5Entities.HAND, Gear5HandRenderer::new);
            if (Gear5Entities.LEG != null)
                e.registerEntityRenderer(Gear5Entities.LEG, Gear5LegRenderer::new);
            if (Gear5Entities.BOLT != null)
                e.registerEntityRenderer(Gear5Entities.BOLT, Gear5BoltRenderer::new);
        }

        @SubscribeEvent
        public static void layers(EntityRenderersEvent.AddLayers e) {
            // Both player model variants get the same four layers, so slim-armed and default
            // players show the outfit alike.
            for (String skin : new String[]{"default", "slim"}) {
                PlayerRenderer r = e.getSkin(skin);
                // A missing skin renderer is skipped rather than failing the whole event.
                if (r == null)
                    continue;
                // Layers draw in the order added: clothes, then hair, cloud and aura on top.
                r.m_115326_(new Gear5ClothesLayer(r));
                r.m_115326_(new Gear5HairLayer(r));
                r.m_115326_(new Gear5CloudLayer(r));
                r.m_115326_(new Gear5AuraLayer(r));
            }
        }
    }

    /**
     * Hides the vanilla arm/leg (and its overlay) of any rendered player
     * whose technique limb is active, and restores the saved visibility
     * after the player has been drawn.
     */
    @Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
    public static final class ForgeBus {
        // saved visibility for pose restoration
        private static boolean savedR, savedRS, savedL, savedLS, savedRL, savedRP, savedLL, savedLP;

        // a technique counts as active if it was marked within the last 2 ticks
        private static boolean active(Map<Integer, Integer> map, Player p) {
            // The map is keyed by entity id and holds the tick at which the technique was last
            // marked.
            Integer t = map.get(p.m_19879_());
            // With the mark at tick 100, ticks 100 to 102 count as active and tick 103 does not,
            // so a technique that stops being marked fades within two ticks.
            return t != null && p.f_19797_ - t <= 2;
        }

        @SubscribeEvent
        public static void pre(RenderPlayerEvent.Pre e) {
            // The renderer's model is shared by every player it draws, so visibility must be saved
            // here and put back in post.
            PlayerModel<AbstractClientPlayer> m = e.getRenderer().m_7200_();
            // All eight parts are saved before any is hidden; saving after hiding would restore
            // false and leave the limb hidden for the next player drawn.
            savedR = m.f_102811_.f_104207_;
            savedRS = m.f_103375_.f_104207_;
            savedL = m.f_102812_.f_104207_;
            savedLS = m.f_103374_.f_104207_;
            savedRL = m.f_102813_.f_104207_;
            savedRP = m.f_103377_.f_104207_;
            savedLL = m.f_102814_.f_104207_;
            savedLP = m.f_103376_.f_104207_;
            // active technique limb → hide that limb (and its overlay)
            if (active(Gear5HandEntity.ACTIVE_RIGHT, e.getEntity())) {
                // The outer overlay is hidden too, otherwise the skin's second layer would still
                // float where the limb was.
                m.f_102811_.f_104207_ = false;
                m.f_103375_.f_104207_ = false;
            }
            if (active(Gear5HandEntity.ACTIVE_LEFT, e.getEntity())) {
                m.f_102812_.f_104207_ = false;
                m.f_103374_.f_104207_ = false;
            }
            if (active(Gear5LegEntity.ACTIVE_RIGHT_LEG, e.getEntity())) {
                m.f_102813_.f_104207_ = false;
                m.f_103377_.f_104207_ = false;
            }
            if (active(Gear5LegEntity.ACTIVE_LEFT_LEG, e.getEntity())) {
                m.f_102814_.f_104207_ = false;
                m.f_103376_.f_104207_ = false;
            }
        }

        @SubscribeEvent
        public static void post(RenderPlayerEvent.Post e) {
            PlayerModel<AbstractClientPlayer> m = e.getRenderer().m_7200_();
            // Restores exactly what pre saved; the single set of static fields assumes each Pre is
            // followed by its own Post before the next player's Pre.
            m.f_102811_.f_104207_ = savedR;
            m.f_103375_.f_104207_ = savedRS;
            m.f_102812_.f_104207_ = savedL;
            m.f_103374_.f_104207_ = savedLS;
            m.f_102813_.f_104207_ = savedRL;
            m.f_103377_.f_104207_ = savedRP;
            m.f_102814_.f_104207_ = savedLL;
            m.f_103376_.f_104207_ = savedLP;
        }

        /**
         * First person: skip drawing the player's own arm while the hand
         * technique on that side is active.
         */
        @SubscribeEvent
        public static void firstPerson(RenderArmEvent e) {
            boolean right = e.getArm() == HumanoidArm.RIGHT;
            // Only the arm on the side whose hand technique is active is cancelled; the other arm
            // still draws.
            if (active(right ? Gear5HandEntity.ACTIVE_RIGHT : Gear5HandEntity.ACTIVE_LEFT, e.getPlayer()))
                e.setCanceled(true);
        }
    }
}
