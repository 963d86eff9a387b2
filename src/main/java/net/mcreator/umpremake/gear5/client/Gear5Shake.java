package net.mcreator.umpremake.gear5.client;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Screen-shake "trauma".
 * <p>
 * One shared trauma value (0..1) that is raised by {@link #add(float)} and decays
 * every tick. Each frame the camera angles are offset by trauma² × noise, and the
 * FOV narrows slightly while trauma is high.
 */
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public final class Gear5Shake {

	private Gear5Shake() {}

	private static float trauma;       // 0..1, decays to 0
	private static final Random RNG = new Random();

	/** Add trauma, clamped to 1. */
	public static void add(float amount) {
		// Amounts are not clamped below 0, so a negative amount can push trauma under zero until
		// the tick decay floors it again.
		trauma = Math.min(1f, trauma + amount);
	}

	@SubscribeEvent
	public static void onTick(TickEvent.ClientTickEvent e) {
		// Only the END phase decays, so trauma drops once per tick and not twice.
		if (e.phase != TickEvent.Phase.END) return;
		// decay steadily (~28 ticks from full to 0)
		trauma = Math.max(0f, trauma - 0.035f);
	}

	@SubscribeEvent
	public static void onCamera(net.minecraftforge.client.event.ViewportEvent.ComputeCameraAngles e) {
		// Below the threshold the event is left alone, so no noise is added when there is
		// practically no trauma.
		if (trauma <= 0.001f) return;
		if (net.minecraft.client.Minecraft.m_91087_().m_91104_()) return; // no shake while paused
		float k = trauma * trauma;                    // quadratic: gentle normally, violent on peak
		// Offsets are at most ±3.5 degrees for yaw and pitch and ±2.5 for roll at full trauma. At
		// trauma 0.5, k=0.25 scales them to a quarter.
		e.setYaw(e.getYaw() + (RNG.nextFloat() - 0.5f) * 7.0f * k);
		e.setPitch(e.getPitch() + (RNG.nextFloat() - 0.5f) * 7.0f * k);
		e.setRoll(e.getRoll() + (RNG.nextFloat() - 0.5f) * 5.0f * k);
	}

	@SubscribeEvent
	public static void onFov(net.minecraftforge.client.event.ViewportEvent.ComputeFov e) {
		// Example: trauma 1.0 narrows the FOV by 4.8 degrees; at 0.2 or below it is unchanged.
		if (trauma <= 0.2f) return;
		e.setFOV(e.getFOV() - Mth.m_14036_(trauma - 0.2f, 0f, 1f) * 6f); // slight punch-in
	}
}
