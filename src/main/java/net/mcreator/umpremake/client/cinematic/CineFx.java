package net.mcreator.umpremake.client.cinematic;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Pure screen-space juice for the authored cinematic. Every method draws with GuiGraphics
 * only — no entities, no tasks — so it is safe to call every frame. Each effect has an
 * independent strength parameter so the camera can blend any of them in and out smoothly.
 */
public final class CineFx {
	private CineFx() {
	}

	/** When set, impact frames are skipped entirely. */
	public static boolean reducedFlash = false;

	public static final int[] WHITE = {255, 255, 255};
	public static final int[] BLACK = {0, 0, 0};

	// ============ ease / lerp helpers ============
	public static float clamp01(float v) {
		return v < 0f ? 0f : v > 1f ? 1f : v;
	}

	public static float smooth(float v) {
		v = clamp01(v);
		return v * v * (3.0F - 2.0F * v);
	}

	/** smooth() over the [a, b] interval of t — handy for fade-in / fade-out envelopes. */
	public static float ramp(float t, float a, float b) {
		// Divides by (b - a), so a must differ from b; if a > b the envelope runs backwards.
		return smooth((t - a) / (b - a));
	}

	public static float lerp(float a, float b, float t) {
		return a + (b - a) * t;
	}

	public static float outCubic(float v) {
		// The input is flipped before cubing, so the curve starts fast and settles at 1.
		v = 1f - clamp01(v);
		return 1f - v * v * v;
	}

	public static float outExpo(float v) {
		v = clamp01(v);
		// The exponential curve only gets close to 1 (about 0.999 at v = 1), so the end is pinned
		// to exactly 1 to avoid a final jump.
		return v >= 1f ? 1f : 1f - (float) Math.pow(2.0, -10.0 * v);
	}

	/** 1 inside [a, b] with eased shoulders of width e; 0 outside. */
	public static float window(float t, float a, float b, float e) {
		// e must be positive. Both shoulders ease over e, so a window narrower than 2e never
		// reaches full strength.
		return Math.min(smooth((t - a) / e), smooth((b - t) / e));
	}

	public static float frac(float v) {
		// Uses floor rather than a cast, so negative inputs also land in [0, 1): frac(-0.25) =
		// 0.75.
		return v - (float) Math.floor(v);
	}

	// ============ color packing ============
	public static int argb(float a, int r, int g, int b) {
		// Alpha 1.0 packs to 255; alpha 0.5 truncates to 127.
		int ai = (int) (clamp01(a) * 255f);
		// Alpha is clamped, but r, g and b are not masked; each must stay in 0..255 or it bleeds
		// into the neighbouring channel.
		return (ai << 24) | (r << 16) | (g << 8) | b;
	}

	public static int argb(float a, int[] c) {
		return argb(a, c[0], c[1], c[2]);
	}

	public static int[] mix(int[] a, int[] b, float t) {
		// The result is truncated toward zero, so a mix can land one step below the exact blend.
		return new int[]{(int) lerp(a[0], b[0], t), (int) lerp(a[1], b[1], t), (int) lerp(a[2], b[2], t)};
	}

	public static int[] scale(int[] c, float k) {
		// Intended for k in [0, 1]; k above 1 can push channels past 255, which argb does not
		// clamp.
		return new int[]{(int) (c[0] * k), (int) (c[1] * k), (int) (c[2] * k)};
	}

	// ============ gentle value noise (camera shake) ============
	// Integer hash of a lattice point, mapped to (-1, 1].
	private static float hash(int n) {
		n = (n << 13) ^ n;
		// Lattice hash: the int arithmetic wraps on overflow by design, and masking to 31 bits
		// then dividing by 2^30 maps to (-1, 1].
		return 1.0F - ((n * (n * n * 15731 + 789221) + 1376312589) & 0x7fffffff) / 1073741824.0F;
	}

	/** Smooth 1-D value noise in [-1, 1], offset by seed so callers get independent channels. */
	public static float noise(float x, int seed) {
		int i = (int) Math.floor(x);
		float f = x - i;
		f = f * f * (3.0F - 2.0F * f);
		// Seeds are spaced 131 lattice cells apart, so channels 1, 2 and 3 read different
		// stretches of the same hash and drift independently.
		return lerp(hash(i + seed * 131), hash(i + 1 + seed * 131), f);
	}

	/**
	 * Shake offsets for three channels. The envelope is squared so a light trauma stays
	 * gentle while a full one hits hard; each channel samples noise with its own seed so
	 * they never move in lockstep.
	 */
	public static float[] shake(float t, float trauma, float hz, float scale) {
		// Squaring the trauma means trauma 0.5 gives a quarter of the full offset, so small values
		// stay subtle.
		float s = trauma * trauma * scale;
		return new float[]{
				noise(t * hz, 1) * s * 2.4F,
				noise(t * hz, 2) * s * 2.0F,
				noise(t * hz, 3) * s * 4.5F
		};
	}

	// ============ full-screen layers ============
	public static void fill(GuiGraphics g, int w, int h, float a, int[] c) {
		// Near-zero alpha skips the draw call entirely instead of filling the screen with an
		// invisible quad.
		if (a > 0.01F) {
			g.m_280509_(0, 0, w, h, argb(a, c));
		}
	}

	/**
	 * Cinematic vignette: tinted gradients fading in from the top and bottom edges, plus 26
	 * side strips whose alpha falls off on a squared curve toward the center.
	 */
	public static void vignette(GuiGraphics g, int w, int h, float strength, int[] tint) {
		if (strength <= 0.01F) {
			return;
		}
		float a = clamp01(strength);
		int[] dark = scale(tint, 0.12F);
		int depthY = (int) (h * 0.34F);
		g.m_280024_(0, 0, w, depthY, argb(a * 0.85F, dark), argb(0.0F, dark));
		g.m_280024_(0, h - depthY, w, h, argb(0.0F, dark), argb(a * 0.85F, dark));
		int strips = 26;
		int depthX = (int) (w * 0.3F);
		for (int i = 0; i < strips; i++) {
			float k = 1.0F - (float) i / strips;
			// The inner strips have the highest k, and k falls on a squared curve toward the
			// center. For example, with w = 1000 the band is 300 px wide, so each strip is about
			// 11 px.
			int x0 = (int) ((float) (depthX * i) / strips);
			// Forces every strip to be at least 1 px wide, so narrow screens still draw all 26
			// strips with no gaps.
			int x1 = Math.max(x0 + 1, (int) ((float) (depthX * (i + 1)) / strips));
			int cc = argb(a * 0.8F * k * k, dark);
			g.m_280509_(x0, 0, x1, h, cc);
			g.m_280509_(w - x1, 0, w - x0, h, cc);
		}
	}

	/** Cinematic letterbox bars with a faint accent-tinted seam line. */
	public static void letterbox(GuiGraphics g, int w, int h, float amount, int[] accent) {
		// At full amount each bar is 12.8% of the height: 138 px on a 1080 px screen.
		int bh = (int) (h * 0.128F * clamp01(amount));
		if (bh <= 0) {
			return;
		}
		g.m_280509_(0, 0, w, bh, 0xFF000000);
		g.m_280509_(0, h - bh, w, h, 0xFF000000);
		// The seam line only appears once the bars are taller than 3 px, so it does not flicker on
		// a bar just starting to grow.
		if (bh > 3) {
			int line = argb(0.55F * clamp01(amount), accent);
			g.m_280509_(0, bh, w, bh + 1, line);
			g.m_280509_(0, h - bh - 1, w, h - bh, line);
		}
	}

	// ============ additive emitters (all share one translate/rotate frame) ============

	/**
	 * God rays from screen center. Each ray is stepped into several segments tapering in
	 * both width and alpha; each ray's brightness pulses on its own sine while the whole
	 * set slowly rotates.
	 */
	public static void rays(GuiGraphics g, int w, int h, float t, float amount, int[] c, int count, float spin) {
		if (amount < 0.01F) {
			return;
		}
		float diag = (float) Math.sqrt((double) w * w + (double) h * h) * 0.5F;
		PoseStack pose = g.m_280168_();
		// Pushes onto the shared pose stack; the matching pop at the end of the method restores
		// the caller's transform.
		pose.m_85836_();
		pose.m_252880_(w * 0.5F, h * 0.5F, 0.0F);
		pose.m_252781_(Axis.f_252403_.m_252977_(t * spin));
		int r0 = (int) (diag * 0.05F);
		for (int i = 0; i < count; i++) {
			// Golden-ratio and sqrt(2) fractional offsets give each ray a stable pseudo-random
			// spread and width with no Random, so the layout is identical every frame.
			float r1 = frac(i * 0.6180339F);
			float r2 = frac(i * 0.4142135F + 0.37F);
			float pulse = 0.55F + 0.45F * (float) Math.sin(t * 0.11F * (0.6F + r2) + i * 1.7F);
			float len = diag * (0.6F + 0.5F * r2);
			float wd = 2.0F + 7.0F * r1;
			float a = amount * pulse * (0.45F + 0.55F * r2);
			pose.m_85836_();
			// Each ray gets an even angular slot plus up to 80% of a slot of jitter, so
			// neighbouring rays cannot swap places.
			pose.m_252781_(Axis.f_252403_.m_252977_(360f / count * i + r1 * 360f / count * 0.8F));
			for (int s = 0; s < 3; s++) {
				// The ray length from r0 to len is split into three equal segments, each thinner
				// (ws) and dimmer (as) than the one before.
				int x0 = (int) (r0 + (len - r0) * s / 3.0F);
				int x1 = (int) (r0 + (len - r0) * (s + 1) / 3.0F);
				float ws = 1.0F - 0.3F * s;
				float as = 1.0F - 0.25F * s;
				int w1 = (int) (wd * 2.6F * ws);
				int w2 = (int) (wd * 1.4F * ws);
				int w3 = Math.max(1, (int) (wd * 0.5F * ws));
				// The three rects are nested widest to narrowest with rising alpha, so overlapping
				// translucent fills build a soft falloff toward the axis.
				g.m_280509_(x0, -w1, x1, w1, argb(a * as * 0.10F, c));
				g.m_280509_(x0, -w2, x1, w2, argb(a * as * 0.16F, c));
				g.m_280509_(x0, -w3, x1, w3, argb(a * as * 0.32F, mix(c, WHITE, 0.6F)));
			}
			pose.m_85849_();
		}
		pose.m_85849_();
	}

	/** Radial speed lines — thin streaks around the center, flickering in their own rhythm. */
	public static void speedLines(GuiGraphics g, int w, int h, float t, float amount, int[] c, int count, float inner) {
		if (amount < 0.01F) {
			return;
		}
		float diag = (float) Math.sqrt((double) w * w + (double) h * h) * 0.5F;
		PoseStack pose = g.m_280168_();
		pose.m_85836_();
		pose.m_252880_(w * 0.5F, h * 0.5F, 0.0F);
		pose.m_252781_(Axis.f_252403_.m_252977_(t * 0.6F));
		for (int i = 0; i < count; i++) {
			float r1 = frac(i * 0.6180339F);
			float r2 = frac(i * 0.4142135F + 0.31F);
			float r3 = frac(i * 0.7320508F + 0.77F);
			float in = diag * (inner + 0.22F * r2);
			float len = diag * (0.15F + 0.45F * r3) * (0.5F + 0.5F * amount);
			float flick = 0.5F + 0.5F * (float) Math.sin(t * (0.9F + r2) + i);
			float a = amount * (0.25F + 0.45F * flick);
			int th = r1 > 0.7F ? 3 : 1;
			pose.m_85836_();
			pose.m_252781_(Axis.f_252403_.m_252977_(360f * i / count + r1 * 8.0F));
			g.m_280509_((int) in, -th, (int) (in + len), th, argb(a, 255, 255, 255));
			if (th > 1) {
				g.m_280509_((int) in, -th - 1, (int) (in + len * 0.8F), th + 1, argb(a * 0.35F, c));
			}
			pose.m_85849_();
		}
		pose.m_85849_();
	}
	// ============ shockwave ring ============

	/**
	 * Expanding shockwave. Three radial passes (soft accent body, sharp accent edge,
	 * near-white core) read as a bright leading edge.
	 */
	public static void ring(GuiGraphics g, int w, int h, float radius, float thick, float alpha, int[] c) {
		if (alpha < 0.01F || radius < 2.0F) {
			return;
		}
		// The segment count scales with radius (radius / 5) but is held between 32 and 144,
		// bounding the draw calls per ring.
		int n = (int) Math.max(32.0F, Math.min(144.0F, radius / 5.0F));
		// sg is the half-height of each rotated rect. It covers just over the arc between
		// neighbouring segments (pi * r / n, plus 1), so the rects overlap with no gaps.
		int sg = (int) Math.ceil(Math.PI * radius / n) + 1;
		PoseStack pose = g.m_280168_();
		pose.m_85836_();
		pose.m_252880_(w * 0.5F, h * 0.5F, 0.0F);
		for (int i = 0; i < n; i++) {
			pose.m_85836_();
			pose.m_252781_(Axis.f_252403_.m_252977_(360f * i / n));
			g.m_280509_((int) (radius - thick * 1.8F), -sg, (int) (radius + thick * 1.8F), sg, argb(alpha * 0.20F, c));
			g.m_280509_((int) (radius - thick * 0.8F), -sg, (int) (radius + thick * 0.8F), sg, argb(alpha * 0.50F, c));
			int a = (int) (radius - thick * 0.3F);
			// Keeps the white core at least 1 px wide even when thick is tiny.
			g.m_280509_(a, -sg, Math.max(a + 1, (int) (radius + thick * 0.3F)), sg, argb(alpha * 0.90F, 255, 255, 255));
			pose.m_85849_();
		}
		pose.m_85849_();
	}


	/**
	 * Soft radial light bloom: concentric accent bands around the center, each layer's
	 * alpha growing toward the middle.
	 */
	public static void glow(GuiGraphics g, int w, int h, float radius, float alpha, int[] c) {
		if (alpha < 0.01F || radius < 8.0F) {
			return;
		}
		int layers = 10;
		int n = 44;
		float th = radius / layers;
		int sg = (int) Math.ceil(Math.PI * radius / n) + 1;
		PoseStack pose = g.m_280168_();
		pose.m_85836_();
		pose.m_252880_(w * 0.5F, h * 0.5F, 0.0F);
		for (int i = 0; i < n; i++) {
			pose.m_85836_();
			pose.m_252781_(Axis.f_252403_.m_252977_(360f * i / n));
			for (int k = 0; k < layers; k++) {
				float r1 = radius - k * th;
				// Bright core at r≈0 falling off outward — the "light source" read.
				float f = (float) (k + 1) / layers;
				// Each layer uses its own radius to size its segment, with a minimum half-height
				// of 2, so inner layers do not overdraw needlessly.
				int seg = Math.max(2, (int) (Math.PI * r1 / n) + 1);
				g.m_280509_((int) (r1 - th), -seg, (int) r1 + 1, seg, argb(alpha * 0.55F * f * f, c));
			}
			pose.m_85849_();
		}
		pose.m_85849_();
	}

	/**
	 * Cinematic lens flare: a horizontal streak at height cy, built from stacked bands.
	 * Purely horizontal bars keep it cheap.
	 */
	public static void flare(GuiGraphics g, int w, int h, float cy, float amount, int[] c) {
		if (amount < 0.01F) {
			return;
		}
		int layers = 7;
		for (int i = 0; i < layers; i++) {
			float f = (float) i / (layers - 1);
			// Later bands are narrower, whiter and brighter.
			float halfW = w * 0.5F * (0.25F + 0.75F * amount) * (1.0F - 0.75F * f);
			float halfH = Math.max(1.0F, (h * 0.012F + h * 0.035F * amount) * (1.0F - 0.85F * f));
			float a = amount * (0.05F + 0.35F * f * f);
			g.m_280509_((int) (w * 0.5F - halfW), (int) (cy - halfH), (int) (w * 0.5F + halfW), (int) (cy + halfH), argb(a, mix(c, WHITE, f)));
		}
	}
	// ============ impact frame + chromatic split ============

	/**
	 * Impact frame: a black flash with thin white streak bursts from screen center, seeded
	 * so the same seed always draws the same streaks.
	 */
	public static void impactFrame(GuiGraphics g, int w, int h, float amount, int seed) {
		if (reducedFlash || amount < 0.01F) {
			return;
		}
		g.m_280509_(0, 0, w, h, argb(amount, 0, 0, 0));
		// The Random is seeded from seed only, so an impact held over several frames draws
		// identical streaks instead of strobing.
		Random rnd = new Random(seed * 7919L + 13L);
		float diag = (float) Math.sqrt((double) w * w + (double) h * h) * 0.5F;
		PoseStack pose = g.m_280168_();
		pose.m_85836_();
		pose.m_252880_(w * 0.5F, h * 0.5F, 0.0F);
		for (int i = 0; i < 52; i++) {
			float in = diag * (0.04F + 0.5F * rnd.nextFloat());
			int th = 1 + rnd.nextInt(5);
			pose.m_85836_();
			pose.m_252781_(Axis.f_252403_.m_252977_(rnd.nextFloat() * 360f));
			// Streaks run to diag + 40, past the farthest screen corner, so rotation never leaves
			// a visible end.
			g.m_280509_((int) in, -th, (int) diag + 40, th, argb(amount * 0.95F, 255, 255, 255));
			pose.m_85849_();
		}
		pose.m_85849_();
	}

	/** Red and cyan fringes fading inward from the left and right screen edges. */
	public static void chromatic(GuiGraphics g, int w, int h, float amount) {
		if (amount < 0.02F) {
			return;
		}
		for (int i = 0; i < 8; i++) {
			float a = amount * (1.0F - i / 8.0F) * 0.28F;
			g.m_280509_(i, 0, i + 1, h, argb(a, 255, 40, 60));
			g.m_280509_(w - i - 1, 0, w - i, h, argb(a, 40, 200, 255));
		}
	}

	/** Film grain: scattered black and white pixels, reseeded from the whole part of t. */
	public static void grain(GuiGraphics g, int w, int h, float t, float amount) {
		if (amount < 0.02F) {
			return;
		}
		// The (long) cast truncates t, so the grain pattern changes once per whole unit of t
		// rather than every frame.
		Random r = new Random((long) t * 9176L);
		int n = (int) (110.0F * amount);
		for (int i = 0; i < n; i++) {
			int x = r.nextInt(Math.max(1, w));
			int y = r.nextInt(Math.max(1, h));
			int v = r.nextBoolean() ? 255 : 0;
			g.m_280509_(x, y, x + 1, y + 1, argb(0.1F + 0.12F * r.nextFloat(), v, v, v));
		}
	}

	/**
	 * Drifting cloud bands near the top and bottom edges. burst pushes them outward and
	 * away from the center while fading them.
	 */
	public static void clouds(GuiGraphics g, int w, int h, float t, float amount, float burst) {
		if (amount < 0.02F) {
			return;
		}
		for (int i = 0; i < 12; i++) {
			float r1 = frac(i * 0.618F);
			float r2 = frac(i * 0.414F + 0.3F);
			float r3 = frac(i * 0.732F + 0.7F);
			boolean top = i % 3 == 0;
			float sz = w * (0.14F + 0.14F * r3);
			// Wraps across 140% of the width, starting 20% off-screen on the left, so bands enter
			// and leave from off-screen.
			float x = (frac(r1 + t * 0.0016F * (0.5F + r2)) * 1.4F - 0.2F) * w;
			float y = top ? h * (0.04F + 0.05F * r2) : h * (0.9F - 0.07F * r2);
			float push = burst * (top ? -1.0F : 1.0F) * h * 0.25F;
			float cxo = (x - w * 0.5F) * (1.0F + burst * 0.8F) + w * 0.5F;
			for (int k = 0; k < 4; k++) {
				float ws = sz * (1.0F - 0.22F * k);
				float hs = sz * 0.16F * (1.0F - 0.1F * k);
				g.m_280509_((int) (cxo - ws * 0.5F), (int) (y + push - hs), (int) (cxo + ws * 0.5F), (int) (y + push + hs), argb(amount * (0.06F + 0.05F * k) * (1.0F - 0.7F * clamp01(burst)), 235, 245, 255));
			}
		}
	}

	private static void glyph(GuiGraphics g, Font f, String ch, int x, int y, float a, int[] accent, boolean bold) {
		if (a < 0.05F) {
			return;
		}
		int halo = argb(a * 0.3F, accent);
		g.m_280056_(f, ch, x - 1, y, halo, false);
		g.m_280056_(f, ch, x + 1, y, halo, false);
		g.m_280056_(f, ch, x, y - 1, halo, false);
		g.m_280056_(f, ch, x, y + 1, halo, false);
		int white = argb(a, 255, 255, 255);
		g.m_280056_(f, ch, x, y, white, false);
		if (bold) {
			// Fake bold: a one-pixel horizontal doubling.
			g.m_280056_(f, ch, x + 1, y, white, false);
		}
	}

	/**
	 * Width is summed per character to match drawTracked, which draws each character separately.
	 * Tracking is added only between characters, so an empty string measures 0.
	 */
	private static float tracked(Font f, String s, float track) {
		float total = 0.0F;
		for (int i = 0; i < s.length(); i++) {
			total += (float) f.m_92895_(String.valueOf(s.charAt(i)));
		}
		return total + track * Math.max(0, s.length() - 1);
	}

	/**
	 * Center-justified string drawn character by character with extra tracking between
	 * glyphs.
	 */
	private static void drawTracked(GuiGraphics g, Font f, String s, float track, float a, int[] accent, boolean bold) {
		float x = -tracked(f, s, track) * 0.5F;
		for (int i = 0; i < s.length(); i++) {
			String ch = String.valueOf(s.charAt(i));
			glyph(g, f, ch, (int) x, 0, a, accent, bold);
			x += f.m_92895_(ch) + track;
		}
	}

	// ============ title card ============

	/**
	 * Cinematic title card: the main title expands from compressed tracking and a punch-in
	 * scale, a hairline bar sweeps under it, the subtitle rises in a beat later, and an
	 * optional small tag fades last. The whole card fades in/out of its life window.
	 */
	public static void titleCard(GuiGraphics g, Font font, int w, int h, String title, String sub, String tag, float age, float life, int[] accent, float scale) {
		if (age < 0f || age > life) {
			return;
		}
		// Fades in over the first 4 age units and out over the last 14. For example, with life =
		// 60 the fade-out spans 46 to 60.
		float a = smooth(age / 4f) * (1f - ramp(age, life - 14, life));
		if (a < 0.05F) {
			return;
		}
		PoseStack pose = g.m_280168_();

		// Title — tracking opens as it elapses; a slight scale punch eases out.
		float s = scale * lerp(1.25F, 1.0F, outCubic(age / 20f));
		float cy = h * 0.4f;

		pose.m_85836_();
		pose.m_252880_(w * 0.5F, cy, 0f);
		pose.m_85841_(s, s, 1f);
		// Letter spacing starts at 14 and closes to 1.2 over about 16 age units.
		drawTracked(g, font, title, lerp(14f, 1.2F, outExpo((age) / 16f)), a, accent, true);
		pose.m_85849_();

		// Hairline accent bar sweeping out under the title, brightest in the middle.
		float titleW = tracked(font, title, 1.2f) * scale;
		float uy = cy + 11f * scale + 3f;
		float hw = titleW * 0.55F * outExpo((age - 4f) / 14f);

		g.m_280509_((int) (w * 0.5F - hw), (int) uy - 1, (int) (w * 0.5F + hw), (int) uy + 2, argb(a * 0.2F, accent));
		g.m_280509_((int) (w * 0.5F - hw), (int) uy, (int) (w * 0.5F + hw), (int) uy + 1, argb(a * 0.9F, accent));

		// Subtitle — fades in a beat after the title.
		if (sub != null && !sub.isEmpty() && age > 8f) {
			float sa = a * smooth((age - 8f) / 8f);

			pose.m_85836_();
			pose.m_252880_(w * 0.5F, uy + 6f, 0f);
			pose.m_85841_(scale * 0.42F + 0.6F, scale * 0.42F + 0.6F, 1f);
			drawTracked(g, font, sub, lerp(8f, 1.0F, outExpo((age - 8f) / 16f)), sa, accent, false);
			pose.m_85849_();
		}

		// Small tag — fades in after the title has settled.
		if (tag != null && !tag.isEmpty() && age > 22f) {
			float ta = a * smooth((age - 22f) / 10f);
			int tw = font.m_92895_(tag);
			if (ta > 0.05F) {
				// The tag uses the plain string width rather than tracked drawing, so it is
				// centered from font.m_92895_ alone.
				g.m_280056_(font, tag, (int) (w * 0.5F - tw * 0.5F), (int) (uy + 12f + scale * 5f), argb(ta * 0.9F, 235, 240, 255), true);
			}
		}
	}
}
