/*
 * Swaps in a hand-drawn first-person arm whenever GearFourOverlay.progress reports growth above
 * 0.001. The event is cancelled, the arm is redrawn through the player's PlayerRenderer, and that
 * arm's model part and sleeve are passed to GearFourRenderer.render as an overlay. IN_CUSTOM_ARM
 * is set only while the redraw runs. Any throwable sets the event back to not cancelled.
 */
package net.mcreator.umpremake.client.gear4;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public final class GearFourFirstPersonHandler {

    private GearFourFirstPersonHandler() {}

    // Guards against re-entering this handler while the arm is drawn by hand.
    private static final ThreadLocal<Boolean> IN_CUSTOM_ARM = ThreadLocal.withInitial(() -> Boolean.FALSE);

    @SubscribeEvent
    public static void onRenderArm(RenderArmEvent event) {
        if (IN_CUSTOM_ARM.get()) return;
        try {
            AbstractClientPlayer p = event.getPlayer();
            if (p.m_5833_()) return;

            Minecraft mc = Minecraft.m_91087_();
            float ft = mc.m_91296_();
            float grow = GearFourOverlay.progress(p, ft);
            // Since GearFourOverlay.progress returns 0f, every call stops here and the default arm
            // is drawn.
            if (grow <= 0.001f) return;

            // This is checked before cancelling, so a player drawn by any other renderer type
            // keeps the default arm.
            if (!(mc.m_91290_().m_114382_(p) instanceof PlayerRenderer pr)) return;

            // Cancel the original arm and draw the model arm ourselves.
            event.setCanceled(true);
            PoseStack ps = event.getPoseStack();
            boolean right = event.getArm() == HumanoidArm.RIGHT;
            IN_CUSTOM_ARM.set(Boolean.TRUE);
            try {
                if (right) pr.m_117770_(ps, event.getMultiBufferSource(), event.getPackedLight(), p);
                else pr.m_117813_(ps, event.getMultiBufferSource(), event.getPackedLight(), p);
            } finally {
                // The reset sits in finally so that a failed redraw cannot leave the guard set and
                // skip every later arm event on this thread.
                IN_CUSTOM_ARM.set(Boolean.FALSE);
            }

            PlayerModel<AbstractClientPlayer> m = pr.m_7200_();
            ModelPart arm = right ? m.f_102811_ : m.f_102812_;
            ModelPart sleeve = right ? m.f_103375_ : m.f_103374_;
            // The partial tick ft is added to p.f_19797_ so the animation age moves smoothly
            // between ticks, and p.m_19879_() seeds the gloss frame and pulse.
            GearFourRenderer.render(ps, event.getMultiBufferSource(), event.getPackedLight(),
                    p.m_19879_(), p.f_19797_ + ft, grow, arm, sleeve);
        } catch (Throwable ignored) {
            // The un-cancel is wrapped as well, so no throwable leaves the handler.
            try { event.setCanceled(false); } catch (Throwable ignored2) {}
        }
    }
}
