package net.mcreator.umpremake.client.fruitfx;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.umpremake.client.gear4.GearFourOverlay;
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

/**
 * Renders the encased arm in 1st person. For an element-encased arm the vanilla
 * arm is cancelled and redrawn through the renderer's right/left hand path, then
 * the element FX is drawn over the arm and sleeve parts.
 *
 * An IN_CUSTOM_ARM reentrancy guard keeps our own arm draw from recursing into this
 * handler, and a blanket try/catch keeps any failure from escaping.
 */
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public final class FruitFxFirstPersonHandler {

	/** Master switch. */
	public static final boolean ENABLED = true;

	private FruitFxFirstPersonHandler() {
	}

	private static final ThreadLocal<Boolean> IN_CUSTOM_ARM = ThreadLocal.withInitial(() -> Boolean.FALSE);

	@SubscribeEvent
	public static void onRenderArm(RenderArmEvent event) {
	    // Set while this handler redraws the arm itself; the nested arm event must fall through to
	    // vanilla rendering or it would recurse.
	    if (IN_CUSTOM_ARM.get())
	        return;
	    try {
		AbstractClientPlayer p = event.getPlayer();
		if (GearFourOverlay.suppressesOthers(p)) // Gear4 handles the arm — no custom arm
			return;
		Minecraft mc = Minecraft.m_91087_();
		boolean right = event.getArm() == HumanoidArm.RIGHT;

		int element = FruitFxClientData.element(p);
		int bit = right ? 1 : 2; // right / left arm limb bit
		if (element == 0 || (FruitFxClientData.limbs(p) & bit) == 0)
			return; // not encased — vanilla arm renders

		float ft = mc.m_91296_();
		float grow = FruitFxClientData.progress(p, ft);
		// Skip near-zero progress so a fully retracted arm is left to vanilla instead of being
		// cancelled and redrawn.
		if (grow <= 0.001f)
			return;

		// The hand-render calls and model fields below exist only on PlayerRenderer; any other
		// renderer keeps the vanilla arm.
		if (!(mc.m_91290_().m_114382_(p) instanceof PlayerRenderer pr))
			return; // no stock player renderer — leave the vanilla arm alone

		event.setCanceled(true); // suppress the vanilla hand

		// Draw our arm via the renderer path, flagged so we don't recurse.
		PoseStack ps = event.getPoseStack();
		// The flag is cleared in finally so a throw inside the arm draw cannot leave every later
		// arm event skipped.
		IN_CUSTOM_ARM.set(Boolean.TRUE);
		try {
			if (right)
				pr.m_117770_(ps, event.getMultiBufferSource(), event.getPackedLight(), p);
			else
				pr.m_117813_(ps, event.getMultiBufferSource(), event.getPackedLight(), p);
		} finally {
			IN_CUSTOM_ARM.set(Boolean.FALSE);
		}

		// Element FX over exactly the parts we just drew.
		PlayerModel<AbstractClientPlayer> m = pr.m_7200_();
		ModelPart arm = right ? m.f_102811_ : m.f_102812_;
		ModelPart sleeve = right ? m.f_103375_ : m.f_103374_;
		FruitFxRenderer.render(ps, event.getMultiBufferSource(), event.getPackedLight(),
				element, p.m_19879_(), p.f_19797_ + ft, grow, arm, sleeve);
	    } catch (Throwable ignored) {
		// On any failure, undo the cancel so the vanilla arm still draws; the inner catch keeps
		// this recovery from throwing too.
		try { event.setCanceled(false); } catch (Throwable ignored2) { }
	    }
	}

}
