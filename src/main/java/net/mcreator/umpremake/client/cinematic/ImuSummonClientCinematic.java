package net.mcreator.umpremake.client.cinematic;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client state for the Imu summon cinematic: camera pull, shake and FOV changes plus the
 * HUD overlay, all driven off the ticks counted since {@link #start}. The shift happens at
 * tick 104, the title appears from tick 138 and everything fades out between 160 and 170.
 */
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public final class ImuSummonClientCinematic {

	private static final int END_FADE = 160;

	private static final int[] STRIKES = {78, 84, 90, 96, 100};
	private static final int[] VOID = {10, 8, 28};
	private static final int[] CYAN = {90, 235, 245};
	private static final int[] LILAC = {214, 170, 246};
	private static final int[] CRIMSON = {150, 110, 255};

	private static boolean active;
	private static int tick;
	private static int total = 170;
	private static double cx, cy, cz;
	private static String title = "IMU";

	private ImuSummonClientCinematic() {
	}

	public static void start(int totalTicks, String name, double x, double y, double z) {
		// Below 60 ticks the title window in render, total - 140, would go negative. The floor
		// also keeps the pre-shift beats in place whatever the caller asks for.
		total = Math.max(60, totalTicks);
		// A null or empty name falls back to "IMU", so glitchTitle always gets a non-empty string.
		title = name == null || name.isEmpty() ? "IMU" : name.toUpperCase();
		cx = x;
		cy = y;
		cz = z;
		tick = 0;
		active = true;
	}

	public static boolean isActive() {
		return active;
	}

	public static void stop() {
		active = false;
		tick = 0;
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent e) {
		if (e.phase != TickEvent.Phase.END || !active)
			return;
		Minecraft mc = Minecraft.m_91087_();
		// The player or level can disappear without a logout event firing. Stopping here keeps the
		// static state from outliving the world.
		if (mc.f_91074_ == null || mc.f_91073_ == null) {
			stop();
			return;
		}
		if (mc.m_91104_())
			return;
		// The tick only advances while the game is unpaused, so a pause freezes the cinematic.
		// Once tick passes total, the cinematic stops and every handler returns early.
		if (++tick > total)
			stop();
	}

	@SubscribeEvent
	public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
		stop();
	}

	private static float now(float partial) {
		return tick + partial;
	}

	// ---- temporal beats and envelopes -----------------------------------------------------------

	/** Decaying heartbeat pulses between ticks 76 and 104, quickening after tick 92. */
	private static float heart(float t) {
		if (t < 76 || t >= 104)
			return 0.0F;
		// slower pulses first, a quicker rhythm just before the shift
		float period = t < 92 ? 18.0F : 9.0F;
		// Each pulse restarts at 0 every period ticks and decays by e^-0.45 per tick. At t = 76, m
		// = 0 and the pulse is 1. The 9-tick rhythm is still measured from 76, so at 92 the phase
		// is 16 % 9 = 7.
		float m = (t - 76) % period;
		return (float) Math.exp(-m * 0.45F);
	}

	/** Strongest decaying envelope among the strikes fired within the last 14 ticks. */
	private static float strike(float t) {
		float best = 0.0F;
		for (int s : STRIKES) {
			float d = t - s;
			// Strikes 6 ticks apart overlap within the 14-tick window. Taking the maximum, not the
			// sum, keeps the envelope at or below 1.
			if (d >= 0.0F && d < 14.0F)
				best = Math.max(best, (float) Math.exp(-d * 0.30F));
		}
		return best;
	}

	/** Index of the most recent strike that has fired, or -1. */
	private static int lastStrike(float t) {
		int r = -1;
		for (int i = 0; i < STRIKES.length; i++)
			if (t >= STRIKES[i])
				r = i;
		return r;
	}

	private static float rise(float t) {
		// rise runs from 0 at tick 104 to 1 at tick 140, assuming CineFx.outCubic clamps. Before
		// 104 the argument is negative.
		return outCubic((t - 104) / 36.0F);
	}

	// ---- camera ---------------------------------------------------------------------------------

	/** Height above the summon point that the camera is pulled to look at. */
	private static float gazeY(float t) {
		if (t < 24)
			return CineFx.lerp(-0.2F, 0.2F, CineFx.ramp(t, 0, 24)); // level
		if (t < 60)
			return 0.3F;                                            // looking at her
		if (t < 98)
			return CineFx.lerp(0.3F, 15.0F, CineFx.ramp(t, 60, 74)); // up into the sky
		// The snap ends at 103.5 so the gaze is already back down when the tick-104 branch starts
		// at 0.6, leaving no jump.
		if (t < 104)
			return CineFx.lerp(15.0F, 0.6F, CineFx.ramp(t, 98, 103.5F)); // the snap back down
		if (t < 140)
			return 0.6F + 2.1F * rise(t);                           // she rises; the gaze climbs
		// gazeY is continuous at 140, where 0.6 + 2.1 * 1 = 2.7, which is the start of this lerp.
		return CineFx.lerp(2.7F, 3.0F, CineFx.ramp(t, 140, 170));
	}

	/** Eased proportional pull toward the gaze target: 0 at start, full once firmly engaged. */
	private static float gazeWeight(float t) {
		float w = CineFx.ramp(t, 0, 14); // eased handoff: the head floats away, never snaps
		// let go near the end so the cinematic doesn't fight where the player turns back to
		w *= 1.0F - CineFx.ramp(t, 160, 170);
		return w;
	}

	public static float fovMult(float t) {
		// dimensional-shift burst overrides everything
		if (t >= 104 && t < 120) {
			float k = outCubic((t - 104) / 16.0F);
			return CineFx.lerp(1.3F, 0.96F, k);
		}
		// constriction ramps to 0.88, holds, eases to neutral
		float m = 1.0F - 0.12F * CineFx.ramp(t, 10, 100);
		// This replaces the constriction value outright, so before tick 150 the multiplier holds
		// at 0.96.
		if (t >= 120)
			m = CineFx.lerp(0.96F, 1.0F, CineFx.ramp(t, 150, 170));
		m -= 0.02F * heart(t); // pulse with the heartbeat
		return m;
	}

	/** (yaw, pitch, roll) offsets: the pull toward the summon point plus shake and roll. */
	public static float[] camera(float t, float curYaw, float curPitch, double ex, double ey, double ez) {
		// The offsets are added to the angles the event already holds, so the pull is a fraction w
		// of the remaining gap to the target. At w = 1 the view locks onto the summon point plus
		// gazeY.
		double dx = cx - ex;
		double dz = cz - ez;
		double dy = cy + gazeY(t) - ey;
		// This is the usual entity yaw convention: atan2(dx, dz) is negated and turned into
		// degrees. A target straight along +z gives 0.
		float wantYaw = (float) (-Math.atan2(dx, dz) * 180.0 / Math.PI);
		float wantPitch = (float) (-Math.atan2(dy, Math.hypot(dx, dz)) * 180.0 / Math.PI);
		float w = gazeWeight(t);
		float dYaw = wrap(wantYaw - curYaw) * w;
		// Only yaw is wrapped into -180..180 so the pull takes the short way round; pitch already
		// lies within -90..90 and needs no wrap.
		float dPitch = (wantPitch - curPitch) * w;

		// the world shudders around her power, and hardest at the sky-shift
		float tr = 0.05F + 0.20F * CineFx.ramp(t, 24, 76) + 0.30F * heart(t) + 0.9F * strike(t);
		// From the shift on, the pre-shift terms are thrown away. The tremor jumps to 1.0 and
		// decays by e^-0.09 per tick, with a 0.12 floor until tick 140.
		if (t >= 104)
			tr = 1.0F * (float) Math.exp(-(t - 104) * 0.09F) + (t < 140 ? 0.12F : 0.0F);
		// heart and strike can stack past 1 before the shift, for example 0.25 + 0.3 + 0.9, so the
		// amplitude is capped here.
		tr = Math.min(1.0F, tr);
		float[] s = CineFx.shake(t, tr, 0.6F, 1.0F);
		// roll that builds toward the shift, then a damped wobble after it
		float roll = s[2] - 3.2F * CineFx.ramp(t, 78, 103) * (t < 104 ? 1.0F : 0.0F);
		if (t >= 104)
			roll += 2.4F * (float) (Math.exp(-(t - 104) * 0.22F) * Math.sin((t - 104) * 0.9F));
		return new float[] {dYaw + s[0], dPitch + s[1], roll};
	}

	private static float wrap(float a) {
		// Java's % keeps the sign of the dividend, so adding 540 before the second % makes the
		// result land in -180..180 even for negative input. Example: -190 gives ((-190 + 540) %
		// 360) - 180 = 170.
		return ((a % 360 + 540) % 360) - 180;
	}

	@SubscribeEvent
	public static void onFov(ViewportEvent.ComputeFov e) {
		if (!active)
			return;
		e.setFOV(e.getFOV() * fovMult(now((float) e.getPartialTick())));
	}

	@SubscribeEvent
	public static void onCamera(ViewportEvent.ComputeCameraAngles e) {
		if (!active)
			return;
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null)
			return;
		float pt = (float) e.getPartialTick();
		Vec3 eye = mc.f_91074_.m_20299_(pt);
		float[] a = camera(now(pt), e.getYaw(), e.getPitch(), eye.f_82479_, eye.f_82480_, eye.f_82481_);
		e.setYaw(e.getYaw() + a[0]);
		e.setPitch(e.getPitch() + a[1]);
		e.setRoll(e.getRoll() + a[2]);
	}

	@SubscribeEvent
	public static void onGui(RenderGuiEvent.Pre e) {
		if (!active)
			return;
		GuiGraphics g = e.getGuiGraphics();
		render(g, Minecraft.m_91087_().f_91062_, g.m_280182_(), g.m_280206_(), now(e.getPartialTick()));
	}

	// ---- rendering ---------------------------------------------------------------------------

	private static float outCubic(float x) {
		return CineFx.outCubic(x);
	}

	/** Glyph of four bars on a 3x5 grid, seeded so the same seed always draws the same shape. */
	private static void rune(GuiGraphics g, int x, int y, int size, int seed, int color) {
		// The glyph depends only on the seed, so each of the 38 drifting runes keeps its shape
		// from frame to frame.
		Random r = new Random((long) seed * 7919L + 17L);
		int u = Math.max(2, size / 5);
		int th = Math.max(1, (int) (u * 0.7F));
		int c = r.nextInt(3), row = r.nextInt(5);
		for (int i = 0; i < 4; i++) {
			int nc = r.nextBoolean() ? r.nextInt(3) : c;
			// A bar moves along one axis only. It changes column or row, never both, so every bar
			// is horizontal or vertical.
			int nr = nc == c ? r.nextInt(5) : row;
			int x0 = x + Math.min(c, nc) * u, x1 = x + Math.max(c, nc) * u + th;
			int y0 = y + Math.min(row, nr) * u, y1 = y + Math.max(row, nr) * u + th;
			g.m_280509_(x0, y0, x1, y1, color);
			c = nc;
			row = nr;
		}
	}

	/** Glyphs drifting upward in two side columns, fading out near the top and bottom edges. */
	private static void runeRain(GuiGraphics g, int w, int h, float t, float amount) {
		if (amount < 0.02F)
			return;
		for (int i = 0; i < 38; i++) {
			// These golden-ratio, √2 and √3 fractional offsets give each index a fixed,
			// well-spread position, speed and phase without any Random.
			float r1 = CineFx.frac(i * 0.6180339F);
			float r2 = CineFx.frac(i * 0.4142135F + 0.2F);
			float r3 = CineFx.frac(i * 0.7320508F + 0.55F);
			boolean left = (i % 2 == 0);
			int x = (int) (left ? w * (0.02F + 0.26F * r1) : w * (0.72F + 0.26F * r1));
			float speed = 0.9F + 1.6F * r2;
			// Wrapping at 1.1h gives a stretch where y goes below 0 and the rune is off screen.
			// Then edge, through a negative min, fades it out.
			int y = (int) (h - ((t * speed + r3 * h) % (h * 1.1F)));
			float edge = CineFx.smooth(Math.min(y, h - y) / (h * 0.22F));
			int size = 14 + (int) (20 * r2);
			rune(g, x, y, size, i, CineFx.argb(amount * edge * (0.25F + 0.55F * r3), (i % 3 == 0) ? CYAN : LILAC));
		}
	}

	private static void glitchBars(GuiGraphics g, int w, int h, int seed, float amount) {
		if (CineFx.reducedFlash || amount < 0.02F)
			return;
		// Seeding with the integer tick keeps the bars still for the whole tick, however many
		// frames are drawn.
		Random r = new Random((long) seed * 104729L);
		int n = (int) (14 * amount) + 2;
		for (int i = 0; i < n; i++) {
			int y = r.nextInt(Math.max(1, h));
			int bh = 1 + r.nextInt(1 + (int) (h * 0.05F * amount));
			int x0 = r.nextInt(Math.max(1, w / 3));
			int x1 = w - r.nextInt(Math.max(1, w / 3));
			int[] c = r.nextInt(3) == 0 ? CineFx.WHITE : (r.nextBoolean() ? CYAN : CRIMSON);
			g.m_280509_(x0, y, x1, y + bh, CineFx.argb(0.22F + 0.4F * r.nextFloat() * amount, c));
		}
	}

	private static void sfx(GuiGraphics g, Font f, String s, float cx, float cy, float sc, float rot,
			float a, float age) {
		if (a < 0.05F)
			return;
		float sy = 1.0F - 0.45F * (float) (Math.exp(-age * 0.45F) * Math.cos(age * 1.2F));
		// The stretch is inverse to the squash so the area stays roughly constant. The 0.4 and 1.6
		// limits stop extreme stretching when sy nears 0.
		float sx = Math.min(1.6F, 1.0F / Math.max(0.4F, sy));
		PoseStack ps = g.m_280168_();
		ps.m_85836_();
		ps.m_252880_(cx, cy, 0);
		ps.m_252781_(Axis.f_252403_.m_252977_(rot));
		ps.m_85841_(sc * sx, sc * sy, 1.0F);
		int x = -f.m_92895_(s) / 2, y = -4;
		int white = CineFx.argb(a, 255, 255, 255), black = CineFx.argb(a, 2, 0, 6);
		// A two-pixel white halo in eight directions sits behind the black text. The second black
		// draw at x+1 makes a faux-bold face.
		for (int o = 1; o <= 2; o++)
			for (int dx = -1; dx <= 1; dx++)
				for (int dy = -1; dy <= 1; dy++)
					if (dx != 0 || dy != 0)
						g.m_280056_(f, s, x + dx * o, y + dy * o, white, false);
		g.m_280056_(f, s, x, y, black, false);
		g.m_280056_(f, s, x + 1, y, black, false);
		ps.m_85849_();
	}

	private static void bolt(GuiGraphics g, int w, int h, int seed, float amount) {
		if (amount < 0.02F)
			return;
		Random r = new Random((long) seed * 7907L + 3L);
		int x = (int) (w * (0.12F + 0.76F * r.nextFloat()));
		int y = 0;
		int step = Math.max(6, h / 14);
		while (y < h) {
			int ny = Math.min(h, y + step + r.nextInt(step));
			// Each segment drifts up to w/12 either way and is clamped 4 px inside the screen so
			// the 10-px-wide core stays visible.
			int nx = Math.max(4, Math.min(w - 4, x + r.nextInt(w / 6 + 1) - w / 12));
			int n = Math.max(1, ny - y);
			for (int i = 0; i < n; i += 2) {
				int cx = x + (nx - x) * i / n;
				g.m_280509_(cx - 5, y + i, cx + 5, y + i + 2, CineFx.argb(amount * 0.35F, 200, 20, 50));
				g.m_280509_(cx - 3, y + i, cx + 3, y + i + 2, CineFx.argb(amount * 0.9F, 4, 0, 10));
				g.m_280509_(cx - 1, y + i, cx + 1, y + i + 2, CineFx.argb(amount * 0.8F, 200, 150, 255));
			}
			x = nx;
			y = ny;
			// Roughly one segment in five sprouts a short side fork.
			if (r.nextInt(5) == 0 && y < h) {
				int fx = x + (r.nextBoolean() ? 1 : -1) * (12 + r.nextInt(30)), fy = y + 10 + r.nextInt(22);
				for (int i = 0; i < fy - y; i += 2)
					g.m_280509_(x + (fx - x) * i / (fy - y) - 1, y + i, x + (fx - x) * i / (fy - y) + 2, y + i + 2,
							CineFx.argb(amount * 0.8F, 6, 0, 14));
			}
		}
	}

	private static void pillar(GuiGraphics g, int w, int h, float amount, int[] c) {
		// a vertical pillar of light consuming the sky around the screen center
		if (amount < 0.02F)
			return;
		for (int i = 0; i < 16; i++) {
			float f = i / 15.0F; // 0 outer -> 1 inner
			int hw = (int) (w * (0.17F - 0.15F * f) * (0.4F + 0.6F * amount));
			g.m_280024_(w / 2 - hw, 0, w / 2 + hw, h, CineFx.argb(amount * (0.01F + 0.045F * f), c),
					CineFx.argb(amount * (0.02F + 0.07F * f), c));
		}
	}

	private static void glitchTitle(GuiGraphics g, Font f, int w, int h, String s, String sub, float age,
			float life) {
		if (age < 0 || age > life)
			return;
		float fade = 1.0F - CineFx.ramp(age, life - 12, life);
		float scale = 6.0F;
		int n = s.length();
		// letterspacing contracts with ease-out: she carves the word into the void
		float track = CineFx.lerp(26.0F, 4.0F, CineFx.outExpo(age / 26.0F));
		float total = 0;
		for (int i = 0; i < n; i++)
			total += f.m_92895_(String.valueOf(s.charAt(i))) + track;
		total -= track;
		// The seed changes every third of a tick, so flicker and jitter change at that rate and do
		// not vary between frames in the same slot.
		Random r = new Random((long) (age * 3) * 31L);
		float x = -total / 2.0F;
		PoseStack ps = g.m_280168_();
		ps.m_85836_();
		ps.m_252880_(w * 0.5F, h * 0.38F, 0);
		ps.m_85841_(scale, scale, 1.0F);
		for (int i = 0; i < n; i++) {
			String ch = String.valueOf(s.charAt(i));
			// A letter arrives every 4 ticks and fades in over 6. Flicker lasts its first 8 ticks
			// and jitter its first 10.
			float born = i * 4.0F; // staggered arrival, not a typewriter rush
			float la = CineFx.clamp01((age - born) / 6.0F);
			boolean flick = (age - born) < 8 && r.nextInt(3) == 0;
			float a = (flick ? 0.25F : 1.0F) * la * fade;
			int jx = (age - born) < 10 ? (r.nextInt(5) - 2) : 0;
			if (a > 0.06F) {
				g.m_280056_(f, ch, (int) x - 1 + jx, -4, CineFx.argb(a * 0.8F, CYAN), false);
				g.m_280056_(f, ch, (int) x + 1 + jx, -4, CineFx.argb(a * 0.8F, CRIMSON), false);
				g.m_280056_(f, ch, (int) x + jx, -4, CineFx.argb(a, 255, 255, 255), false);
				g.m_280056_(f, ch, (int) x + jx + 1, -4, CineFx.argb(a, 255, 255, 255), false);
			}
			x += f.m_92895_(ch) + track;
		}
		ps.m_85849_();
		// underline draws in under the title
		float uw = total * scale * 0.62F * CineFx.outExpo((age - 8) / 18.0F);
		int uy = (int) (h * 0.38F + 8 * scale);
		g.m_280509_((int) (w * 0.5F - uw), uy, (int) (w * 0.5F + uw), uy + 1, CineFx.argb(0.9F * fade, CYAN));
		if (sub != null && age > 22) {
			float sa = CineFx.smooth((age - 22) / 10.0F) * fade;
			float st = CineFx.lerp(10.0F, 2.0F, CineFx.outExpo((age - 22) / 20.0F));
			float sw = 0;
			for (int i = 0; i < sub.length(); i++)
				sw += f.m_92895_(String.valueOf(sub.charAt(i))) + st;
			float sx = w * 0.5F - (sw / 2.0F) * 1.6F;
			ps.m_85836_();
			ps.m_252880_(sx, uy + 10, 0);
			ps.m_85841_(1.6F, 1.6F, 1.0F);
			float px = 0;
			for (int i = 0; i < sub.length(); i++) {
				String ch = String.valueOf(sub.charAt(i));
				g.m_280056_(f, ch, (int) px, 0, CineFx.argb(sa, LILAC), true);
				px += f.m_92895_(ch) + st;
			}
			ps.m_85849_();
		}
	}

	public static void render(GuiGraphics g, Font f, int w, int h, float t) {
		// All the post-shift effects key off d, so moving the shift means changing 104 here as
		// well as in heart, rise, fovMult and camera.
		float d = t - 104; // ticks since the sky-shift (<0 before)
		boolean after = d >= 0;
		float outro = 1.0F - CineFx.ramp(t, END_FADE, 170);
		float lb = 0;

		// world collapse: room dims, edges crush
		float iris = 0.96F * (1.0F - CineFx.ramp(t, 6, 46)) + 0.45F * CineFx.ramp(t, 60, 100) + 0.35F * heart(t);
		if (after)
			iris = 0;
		CineFx.fill(g, w, h, 0.30F * CineFx.ramp(t, 0, 14) * outro * (after ? 0.5F : 1.0F), VOID);
		float irisA = Math.min(1.0F, iris + (after ? 0.35F * (1.0F - CineFx.ramp(d, 0, 40)) : 0));
		CineFx.vignette(g, w, h, irisA, VOID);
		if (!after) // dark curtain hanging from the top of the frame
			g.m_280024_(0, 0, w, (int) (h * 0.45F), CineFx.argb(0.65F * CineFx.ramp(t, 56, 80), VOID),
					CineFx.argb(0.0F, VOID));

		runeRain(g, w, h, t, CineFx.ramp(t, 20, 40) * outro * (after ? (1.0F - 0.5F * CineFx.ramp(d, 0, 30)) : 1.0F));

		// rumble sound effects on either side, jittering through the gloom
		if (t >= 60 && t < 104) {
			float ra = CineFx.ramp(t, 60, 70) * (1.0F - CineFx.ramp(t, 98, 104));
			float jx = (float) Math.sin(t * 1.9F) * 2.0F;
			float jy = (float) Math.cos(t * 2.3F) * 2.0F;
			sfx(g, f, "ゴ ゴ ゴ ゴ", w * 0.18F + jx, h * 0.30F + jy, 3.0F, -8.0F, ra * 0.85F, 20.0F);
			sfx(g, f, "ゴ ゴ ゴ ゴ", w * 0.82F - jx, h * 0.62F - jy, 3.0F, 7.0F, ra * 0.85F, 20.0F);
		}

		// lightning strikes: the throne forcing its verdict on the world
		int ls = lastStrike(t);
		if (!after && ls >= 0) {
			float sa = t - STRIKES[ls];
			if (sa < 12) {
				float[][] pos = {{0.30F, 0.42F}, {0.70F, 0.40F}, {0.50F, 0.34F}, {0.24F, 0.60F}, {0.76F, 0.58F}};
				sfx(g, f, "ドン!!", w * pos[ls][0], h * pos[ls][1], 5.2F, ls % 2 == 0 ? -9.0F : 9.0F,
						1.0F - CineFx.ramp(sa, 8, 12), sa);
				CineFx.fill(g, w, h, 0.3F * (1.0F - CineFx.ramp(sa, 0, 3)) * (CineFx.reducedFlash ? 0.5F : 1.0F),
						CineFx.mix(CineFx.WHITE, CYAN, 0.2F));
				// a bolt stays burned into the world for a beat after each strike
				if (sa < 5)
					bolt(g, w, h, STRIKES[ls] * 13 + (int) sa, 1.0F - sa / 5.0F);
			}
		}

		// a ring pulses outward with each heartbeat
		float hb = heart(t);
		if (hb > 0.03F) {
			CineFx.ring(g, w, h, Math.max(8.0F, (1.0F - hb) * Math.min(w, h) * 0.55F), 3.0F, hb * 0.5F, CYAN);
		}

		// the shift: rings, pillar, the void that eats the sky
		if (after) {
			float rs = rise(t);
			pillar(g, w, h, (1.0F - CineFx.ramp(t, 140, 160)) * (0.5F + 0.5F * rs), CRIMSON);
			for (int k = 0; k < 3; k++) {
				float dk = d - 5 * k;
				if (dk > 0)
					CineFx.ring(g, w, h, CineFx.outExpo(dk / 22.0F) * Math.max(w, h) * 0.75F,
							3.0F + 5.0F * (1.0F - CineFx.clamp01(dk / 24.0F)), 1.0F - CineFx.smooth(dk / 26.0F),
							k == 0 ? CYAN : CRIMSON);
			}
			glitchBars(g, w, h, (int) t, 1.0F - CineFx.ramp(d, 0, 12));
			CineFx.chromatic(g, w, h, 1.0F - CineFx.ramp(d, 0, 20));
			// Post-shift bolts fade from full over ticks 4 to 24 of d. They hold at half strength
			// until 14 ticks before END_FADE, then stop.
			lb = d < 24 ? 1.0F - CineFx.ramp(d, 4, 24) : (t < END_FADE - 14 ? 0.5F : 0.0F);
		} else {
			CineFx.chromatic(g, w, h, 0.25F * CineFx.ramp(t, 78, 104));
			if (t > 96)
				glitchBars(g, w, h, (int) t, 0.35F * CineFx.ramp(t, 96, 104));
		}
		CineFx.letterbox(g, w, h, CineFx.ramp(t, 4, 20) * outro, CRIMSON);

		// flare building up to the shift, then the white flash
		float flash = 0;
		if (!after) {
			float pre = (float) Math.pow(CineFx.ramp(t, 92, 103.5F), 2.0); // slow accumulate...
			CineFx.flare(g, w, h, h * 0.5F, pre, CineFx.mix(CYAN, CineFx.WHITE, 0.3F));
			flash = 0.12F * pre;
		} else if (d < 1.5F)
			flash = 1.0F;                       // ...then WHITE
		else
			flash = 1.0F - CineFx.smooth((d - 1.5F) / 16.0F);
		CineFx.fill(g, w, h, flash * (CineFx.reducedFlash ? 0.55F : 1.0F),
				CineFx.mix(CineFx.WHITE, CYAN, 0.35F));
		// A brief black frame follows the white flash, between 1.5 and 3 ticks after the shift. It
		// is skipped when reducedFlash is set.
		if (!CineFx.reducedFlash && after && d >= 1.5F && d < 3.0F)
			CineFx.fill(g, w, h, 0.9F, CineFx.BLACK);
		// bolts keep striking for a while after the shift
		if (lb > 0.02F && d > 1.5F && ((int) t % 3 == 0 || d < 10)) {
			bolt(g, w, h, (int) t, lb);
			if (d < 10)
				bolt(g, w, h, (int) t + 99, lb * 0.8F);
		}
		CineFx.grain(g, w, h, t, 0.25F * outro);

		glitchTitle(g, f, w, h, "IMU".equals(title) ? "IMU" : title, "THE EMPTY THRONE", t - 138,
				total - 138 - 2);
	}
}
