/*
 * Wraps one shared ToonEngine and feeds it client events: start begins a run, each unpaused client
 * tick advances it, and logout or a missing player or level stops it. While it runs, the FOV,
 * camera and GUI handlers each ask the engine for its elapsed time, including the partial tick,
 * then scale the FOV, add angle offsets or draw the overlay.
 */
package net.mcreator.umpremake.gear5.client;

import net.mcreator.umpremake.client.cinematic.ToonEngine;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Gear5 transform cinematic (client): drives the toon engine's FOV multiplier, camera angle offsets and GUI overlay.
 */
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public final class Gear5ClientCinematic {
	private Gear5ClientCinematic() {
	}

	private static final ToonEngine ENGINE = new ToonEngine();

	public static void start(int mainTicks) {
		ENGINE.start(mainTicks);
	}

	public static boolean isActive() {
		return ENGINE.isActive();
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent e) {
		// Only the END phase steps, so the engine advances once per tick, not twice.
		if (e.phase != TickEvent.Phase.END || !ENGINE.isActive())
			return;
		Minecraft mc = Minecraft.m_91087_();
		// Stops the run when there is no player or level.
		if (mc.f_91074_ == null || mc.f_91073_ == null) {
			ENGINE.stop();
			return;
		}
		if (mc.m_91104_())
			return; // frozen while paused
		ENGINE.step();
	}

	@SubscribeEvent
	public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
		ENGINE.stop();
	}

	@SubscribeEvent
	public static void onFov(ViewportEvent.ComputeFov e) {
		if (!ENGINE.isActive())
			return;
		// The partial tick keeps the zoom smooth between ticks.
		float el = ENGINE.now((float) e.getPartialTick());
		e.setFOV(e.getFOV() * ENGINE.fovMult(el));
	}

	@SubscribeEvent
	public static void onCamera(ViewportEvent.ComputeCameraAngles e) {
		if (!ENGINE.isActive())
			return;
		float el = ENGINE.now((float) e.getPartialTick());
		// The array is read as yaw, pitch and roll offsets, added on top of the normal angles.
		float[] a = ENGINE.camera(el);
		e.setYaw(e.getYaw() + a[0]);
		e.setPitch(e.getPitch() + a[1]);
		e.setRoll(e.getRoll() + a[2]);
	}

	@SubscribeEvent
	public static void onGui(RenderGuiEvent.Pre e) {
		if (!ENGINE.isActive())
			return;
		GuiGraphics g = e.getGuiGraphics();
		float el = ENGINE.now(e.getPartialTick());
		ENGINE.render(g, Minecraft.m_91087_().f_91062_, g.m_280182_(), g.m_280206_(), el);
	}

}
