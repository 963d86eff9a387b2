package net.mcreator.umpremake.client.cinematic;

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
 * The AWAKENING cinematic: a title card with a per-fruit palette, driven by
 * {@link PowerUpEngine}, which also shapes the FOV and camera angles while
 * it plays.
 *
 * The Gear 4 Snakeman is the one exception inside a generic shape: same
 * engine, its own title and a drum-led profile.
 */
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public final class AwakeningClientCinematic {

	/** Fruit-profile id for Gear 4 Snakeman. */
	public static final int PROFILE_GEAR4 = 100;

	private AwakeningClientCinematic() {
	}

	/**
	 * One shared engine, so starting a new cinematic replaces whatever one is running.
	 */
	private static final PowerUpEngine ENGINE = new PowerUpEngine();

	/** Starts the cinematic without a fruit display name. */
	public static void start(int fruitId, int mainTicks) {
		// An empty name makes the generic card show "DEVIL FRUIT".
		start(fruitId, mainTicks, "");
	}

	/**
	 * Plays the awakening for {@code fruitId}.
	 *
	 * @param mainTicks ticks handed to the engine for this run.
	 * @param name      fruit display name for the generic card's subtitle
	 *                  (empty = "DEVIL FRUIT").
	 */
	public static void start(int fruitId, int mainTicks, String name) {
		ENGINE.start(profile(fruitId, name), mainTicks);
	}

	public static boolean isActive() {
		return ENGINE.isActive();
	}

	/** Builds a {@link PowerUpEngine.Profile} from a fruit id. Unmatched ids
	 *  fall back to the Mera Mera profile. */
	static PowerUpEngine.Profile profile(int fruit, String name) {
		PowerUpEngine.Profile p = new PowerUpEngine.Profile();
		p.title = "AWAKENING";

		// Returns early, so Gear 4 never picks up the per-fruit fields set below; its values
		// differ from the generic shape (drum on, no breathing).
		if (fruit == PROFILE_GEAR4) {
			p.title = "GEAR 4";
			p.subtitle = "SNAKEMAN";
			p.tagline = "";
			p.main = new int[]{255, 110, 190};
			p.hi = new int[]{150, 200, 255};
			p.accent = new int[]{255, 120, 200};
			p.drum = true;
			p.hitLen = 6f;
			p.breathA = 0f;
			p.tail = 34;
			p.fxTail = 18f;
			p.dutch = -2f;
			p.titleScale = 3.0f;
			return p;
		}

		if (fruit == 2) { // GURA GURA NO MI
			p.subtitle = "GURA GURA NO MI";
			p.tagline = "The sea itself trembles";
			p.main = new int[]{120, 205, 255};
			p.hi = new int[]{235, 250, 255};
			p.accent = new int[]{140, 220, 255};
			// Only Gura Gura raises intensity; other fruits keep the profile default.
			p.intensity = 1.2f;
		} else if (fruit == 3) { // ITO ITO NO MI
			p.subtitle = "ITO ITO NO MI";
			p.tagline = "Everything is thread now";
			p.main = new int[]{225, 225, 245};
			p.hi = new int[]{255, 255, 255};
			p.accent = new int[]{235, 235, 255};
		} else if (fruit == 4) { // MOCHI MOCHI NO MI
			p.subtitle = "MOCHI MOCHI NO MI";
			p.tagline = "The world has turned to mochi";
			p.main = new int[]{255, 170, 215};
			p.hi = new int[]{255, 235, 245};
			p.accent = new int[]{255, 150, 200};
		} else if (fruit == 6) {
			// Generic card: the subtitle is the given display name.
			p.subtitle = name == null || name.isEmpty() ? "DEVIL FRUIT" : name.toUpperCase();
			p.tagline = "The fruit has answered";
			p.main = new int[]{255, 200, 60};
			p.hi = new int[]{255, 245, 190};
			p.accent = new int[]{255, 215, 90};
		} else { // Mera Mera and the fallback
			p.subtitle = "MERA MERA NO MI";
			p.tagline = "The air itself has caught fire";
			p.main = new int[]{255, 110, 20};
			p.hi = new int[]{255, 215, 110};
			p.accent = new int[]{255, 150, 40};
		}
		return p;
	}

	/** Advances the engine each client tick unless the game is paused. */
	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		// Steps once per tick, at the END phase only, so the engine advances at 20 steps per
		// second.
		if (event.phase != TickEvent.Phase.END || !ENGINE.isActive())
			return;
		Minecraft mc = Minecraft.m_91087_();
		// Leaving the world ends the cinematic at once, so it cannot resume in a later world.
		if (mc.f_91074_ == null || mc.f_91073_ == null) {
			// No player or level any more: tear the cinematic down.
			ENGINE.stop();
			return;
		}
		// Pausing freezes the engine, and the cinematic resumes from the same point.
		if (mc.m_91104_())
			return;
		ENGINE.step();
	}

	/** A relog must never carry a running cinematic into the next session. */
	@SubscribeEvent
	public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
		ENGINE.stop();
	}

	/** Scales the FOV by the engine's multiplier. */
	@SubscribeEvent
	public static void onFov(ViewportEvent.ComputeFov event) {
		if (!ENGINE.isActive())
			return;
		// The partial tick is folded into the engine time so FOV changes smoothly between ticks.
		float tick = ENGINE.now((float) event.getPartialTick());
		event.setFOV(event.getFOV() * ENGINE.fovMult(tick));
	}

	/** Adds the engine's yaw, pitch and roll offsets to the camera. */
	@SubscribeEvent
	public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
		if (!ENGINE.isActive())
			return;
		float[] cam = ENGINE.camera(ENGINE.now((float) event.getPartialTick()));
		// The offsets are added to the player's own view, not set in place of it, so mouse look
		// still applies.
		event.setYaw(event.getYaw() + cam[0]);
		event.setPitch(event.getPitch() + cam[1]);
		event.setRoll(event.getRoll() + cam[2]);
	}

	/** Draws the cinematic before the HUD. */
	@SubscribeEvent
	public static void onGui(RenderGuiEvent.Pre event) {
		if (!ENGINE.isActive())
			return;
		GuiGraphics g = event.getGuiGraphics();
		// Uses the GUI's scaled width and height, so the card fits the current GUI scale.
		ENGINE.render(g, Minecraft.m_91087_().f_91062_,
				g.m_280182_(), g.m_280206_(),
				ENGINE.now(event.getPartialTick()));
	}
}
