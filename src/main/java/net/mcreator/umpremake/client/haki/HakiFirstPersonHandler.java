/*
 * Replaces the first-person arm render for players with an active haki overlay. It cancels the
 * event, redraws the arm through the player renderer, then lays the overlay over that arm and its
 * sleeve with HakiBodyRenderer.renderParts. A thread-local flag makes RenderArmEvents fired during
 * that redraw return at once, and any throwable uncancels the event.
 */
package net.mcreator.umpremake.client.haki;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.umpremake.client.gear4.GearFourOverlay;
import net.mcreator.umpremake.util.CharacterChecks;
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

// 一人称の腕描画に武装色/電撃を重ねる
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public final class HakiFirstPersonHandler {
    /**
     * Per-thread reentry flag, true only while this handler is redrawing the arm.
     */
    private static final ThreadLocal<Boolean> IN_CUSTOM_ARM = ThreadLocal.withInitial(() -> false);

    private HakiFirstPersonHandler() {}

    @SubscribeEvent
    public static void onRenderArm(RenderArmEvent event) {
        // Events fired from the redraw below return here before any check, without being
        // cancelled.
        if (IN_CUSTOM_ARM.get()) return;
        try {
        AbstractClientPlayer p = event.getPlayer();
        if (GearFourOverlay.suppressesOthers(p)) return;
        // Sanjiは対象外
        if (CharacterChecks.isSanji(p)) return;
        HakiOverlayState st = HakiOverlayGrowth.state(p);
        if (st == HakiOverlayState.NONE) return;
        // grow reads m_91296_ here, and the same value is added to f_19797_ for age below. The
        // entity id m_19879_ seeds the flicker and the bolt frame.
        float grow = HakiOverlayGrowth.progress(p, Minecraft.m_91087_().m_91296_());
        if (grow <= 0.001F) return;

        Minecraft mc = Minecraft.m_91087_();
        var rm = mc.m_91290_().m_114382_(p);
        // Checked before cancelling, so for any other renderer type the event is left uncancelled.
        if (!(rm instanceof PlayerRenderer pr)) return;

        // vanillaの手描画を止め、自前で腕を描き直してから武装膜を重ねる
        event.setCanceled(true);

        PoseStack ps = event.getPoseStack();
        boolean right = event.getArm() == HumanoidArm.RIGHT;
        // 手の再描画中に再発火するRenderArmEventはreentry guardで飛ばす
        IN_CUSTOM_ARM.set(true);
        try {
            if (right) pr.m_117770_(ps, event.getMultiBufferSource(), event.getPackedLight(), p);
            else pr.m_117813_(ps, event.getMultiBufferSource(), event.getPackedLight(), p);
        } finally {
            // Reset in finally, so a throw during the redraw cannot leave later arm events
            // skipped.
            IN_CUSTOM_ARM.set(false);
        }

        @SuppressWarnings("unchecked")
        PlayerModel<AbstractClientPlayer> m =
                (PlayerModel<AbstractClientPlayer>) pr.m_7200_();
        // The arm and sleeve matching event.getArm() are both passed, so the overlay covers both
        // layers.
        ModelPart arm = right ? m.f_102811_ : m.f_102812_;
        ModelPart sleeve = right ? m.f_103375_ : m.f_103374_;
        // 腕と袖に武装膜と電撃を重ねる
        HakiBodyRenderer.renderParts(ps, event.getMultiBufferSource(), event.getPackedLight(),
                st, HakiOverlayState.conquerorActive(p), HakiOverlayState.palette(p), p.m_19879_(),
                p.f_19797_ + mc.m_91296_(), grow, arm, sleeve);
        } catch (Throwable t) {
            // 失敗時はcancelを戻してvanillaに腕を描かせる
            try { event.setCanceled(false); } catch (Throwable ignored) {}
        }
    }
}
