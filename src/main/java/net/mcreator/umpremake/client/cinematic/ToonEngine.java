package net.mcreator.umpremake.client.cinematic;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Engine cinematic Gear 5 kiểu CARTOON: các tiếng “DON!” theo nhịp đòn +
 * rung roll + zoom xung-kích, khoảng nghỉ “...”, rồi chớp trắng, vòng chấm
 * halftone và chữ nảy sau đòn. Cách chạy giống {@link PowerUpEngine}.
 */
public final class ToonEngine {

	public static final int TAIL = 60;

	/** Bảng màu cartoon: mực xanh đen, trời xanh, nắng vàng, mây trắng. */
	private static final int[] INK = {24, 30, 64};
	private static final int[] SKY = {120, 190, 255};
	private static final int[] SUN = {255, 208, 90};
	private static final int[] CLOUD = {240, 247, 255};
	private static final String[] DON = {"DON!", "DON!", "DOON!", "DON!", "BOOM!", "DON!"};

	private boolean active;
	private int main = 150, tick;
	private float bA, bB; // khoảng nghỉ (hiện “...”); sau bB là đoạn dồn lực tới đòn.

	public void start(int mainTicks) {
		// A minimum of 40 keeps the pause (76%–86%) and the build window (ticks 8 to bA) in order;
		// for example, main 40 gives bA 30.4 and bB 34.4.
		this.main = Math.max(40, mainTicks);
		this.bA = main * 0.76F;
		this.bB = main * 0.86F;
		this.tick = 0;
		this.active = true;
	}

	public boolean isActive() {
		return active;
	}

	public void stop() {
		active = false;
		tick = 0;
	}

	public void step() {
		if (!active)
			return;
		tick++;
		if (tick > main + TAIL)
			stop();
	}

	public float now(float partial) {
		return tick + partial;
	}

	// ====== NHỊP ĐÒN: mỗi 11 tick trước khoảng nghỉ, mỗi 5 tick sau khoảng nghỉ,
	// -1 trong khoảng nghỉ, 1000 từ lúc đòn chính. ======

	private int hitIndex(float t) {
		// Index ranges: 0..n are hits every 11 ticks, 100+ are the fast hits after the pause, -1
		// is the pause, and 1000 is the main hit. hitTime must map each index back to the tick
		// where it starts.
		if (t >= main)
			return 1000;
		if (t < bA)
			return (int) (t / 11.0F);
		if (t < bB)
			return -1;
		return 100 + (int) ((t - bB) / 5.0F);
	}

	private float hitTime(int idx) {
		if (idx >= 1000)
			return main;
		if (idx >= 100)
			return bB + (idx - 100) * 5.0F;
		return idx * 11.0F;
	}

	private float hitAge(float t) {
		int i = hitIndex(t);
		// Age 99 during the pause puts it beyond every threshold (pulse 12, halftone 14, word 11),
		// so nothing fires.
		return i < 0 ? 99 : t - hitTime(i);
	}

	/** Xung tắt dần sau mỗi đòn. */
	private float pulse(float t) {
		float a = hitAge(t);
		return a > 12 ? 0 : (float) Math.exp(-a * 0.42F);
	}

	private float breath(float t) {
		return CineFx.window(t, bA, bB, 4);
	}

	private float surge(float t) {
		return CineFx.ramp(t, bB, main - 1.0F);
	}

	private float build(float t) {
		return CineFx.ramp(t, 8, bA);
	}

	// ====== CAMERA ======
	public float fovMult(float t) {
		if (t > main) {
			float d = t - main;
			return CineFx.lerp(1.34F, 1.0F, CineFx.outCubic(d / 26.0F));
		}
		float m = 1.0F + 0.28F * (float) Math.exp(-t * 0.45F);
		m -= 0.055F * pulse(t) * (1.0F - breath(t));
		m -= 0.2F * surge(t) * surge(t);
		m += 0.03F * breath(t);
		return m;
	}

	public float[] camera(float t) {
		// Flooring the time to steps of 3 holds each shake offset for 3 ticks, which gives the
		// choppy cartoon feel.
		float tq = (float) Math.floor(t / 3.0F) * 3.0F; // rung kiểu-hoạt-hình: đổi mỗi 3 tick, giữ giữa chừng
		float tr = t > main ? Math.max(0, 1.0F - (t - main) / 18.0F)
				: (0.35F * pulse(t) + 0.5F * surge(t)) * (1.0F - breath(t)) + 0.5F * (float) Math.exp(-t * 0.3F);
		float[] s = CineFx.shake(tq, Math.min(1.0F, tr), 0.8F, 1.0F);
		int hi = hitIndex(t);
		// Roll alternates left and right with the hit index parity, decaying with pulse; there is
		// none during the pause.
		float roll = s[2] + (hi >= 0 ? ((hi & 1) == 0 ? 1.8F : -1.8F) * pulse(t) : 0.0F);
		return new float[]{s[0], s[1], roll};
	}

	// ====== HÌNH HỌA ======
	/** Nét chữ kiểu phim hoạt hình: viền mực 2px quanh 8 hướng + bóng + fill màu. */
	private static void ink(GuiGraphics g, Font f, String s, float cx, float cy, float sx, float sy, float rot,
			float a, int[] fill, int[] shadow) {
		if (a < 0.05F)
			return;
		PoseStack ps = g.m_280168_();
		ps.m_85836_();
		ps.m_252880_(cx, cy, 0);
		ps.m_252781_(Axis.f_252403_.m_252977_(rot));
		ps.m_85841_(sx, sy, 1);
		// y -4 roughly centres the text vertically around cy before scaling; x centres it by its
		// width.
		int x = -f.m_92895_(s) / 2, y = -4;
		int ic = CineFx.argb(a, INK);
		// Two rings of 8 neighbour offsets (distances 1 and 2) draw 16 outline copies before the
		// shadow and fill.
		for (int o = 1; o <= 2; o++)
			for (int dx = -1; dx <= 1; dx++)
				for (int dy = -1; dy <= 1; dy++)
					if (dx != 0 || dy != 0)
						g.m_280056_(f, s, x + dx * o, y + dy * o, ic, false);
		g.m_280056_(f, s, x, y + 1, CineFx.argb(a, shadow), false);
		g.m_280056_(f, s, x, y, CineFx.argb(a, fill), false);
		g.m_280056_(f, s, x + 1, y, CineFx.argb(a, fill), false); // giả bold
		ps.m_85849_();
	}

	/** Halftone: vòng chấm lưới quanh tâm màn hình, bán kính {@code radius}, dày {@code band}. */
	private static void halftone(GuiGraphics g, int w, int h, float radius, float band, float alpha, int[] c) {
		if (alpha < 0.02F || radius < 1)
			return;
		int sp = 12;
		float cx = w * 0.5F, cy = h * 0.5F;
		for (int j = 0; j < h; j += sp) {
			for (int i = 0; i < w; i += sp) {
				float x = i + sp * 0.5F - cx, y = j + sp * 0.5F - cy;
				float d = (float) Math.sqrt(x * x + y * y);
				// The weight falls off linearly from 1 on the ring radius to 0 at band pixels
				// away; cells outside are skipped.
				float k = 1.0F - Math.abs(d - radius) / band;
				if (k <= 0)
					continue;
				int s = Math.max(1, (int) (sp * 0.9F * k));
				int px = (int) (cx + x - s * 0.5F), py = (int) (cy + y - s * 0.5F);
				// Two overlapping rectangles trimmed by 1px each give a dot with clipped corners
				// instead of a square.
				g.m_280509_(px, py + 1, px + s, py + s - 1, CineFx.argb(alpha, c));
				g.m_280509_(px + 1, py, px + s - 1, py + s, CineFx.argb(alpha, c));
			}
		}
	}

	/** Dải mây ở mép trên và mép dưới màn hình. */
	private static void cloudFrame(GuiGraphics g, int w, int h, float amount, float bounce, float t) {
		if (amount < 0.02F)
			return;
		int bh = (int) (h * 0.085F * amount * (1.0F + 0.45F * bounce));
		int[] edge = {170, 200, 232};
		for (int side = 0; side < 2; side++) {
			boolean top = side == 0;
			int y0 = top ? 0 : h - bh;
			g.m_280024_(0, y0, w, y0 + bh, CineFx.argb(1, top ? CLOUD : SKY), CineFx.argb(1, top ? SKY : CLOUD));
			// One puff every 40 pixels, with 2 extra so the row covers the right edge after the
			// -10 offset.
			int n = w / 40 + 2;
			for (int i = 0; i < n; i++) {
				float r = (15.0F + 7.0F * (float) Math.sin(i * 1.7F + t * 0.02F)) * amount * (1.0F + 0.35F * bounce);
				int cx = i * 40 - 10 + (int) (6.0 * Math.sin(i * 2.3F));
				for (int dy = 0; dy < (int) r; dy += 2) {
					int hw = (int) Math.sqrt(Math.max(0, r * r - (float) dy * dy));
					// Top puffs hang below the top band and bottom puffs rise above the bottom
					// band, in 2-pixel slices.
					int yy = top ? bh + dy : h - bh - dy - 2;
					g.m_280509_(cx - hw, yy, cx + hw, yy + 2, CineFx.argb(1, dy > r - 4 ? edge : CLOUD));
				}
			}
			g.m_280509_(0, top ? bh - 1 : h - bh, w, top ? bh : h - bh + 1, CineFx.argb(0, edge));
		}
	}

	public void render(GuiGraphics g, Font f, int w, int h, float t) {
		if (!active)
			return;
		float d = t - main;
		boolean after = d > 0;
		float br = breath(t), sg = surge(t), b = build(t), p = pulse(t);
		float fx = after ? 1.0F - CineFx.smooth(d / 30.0F) : 1.0F;
		float diag = (float) Math.sqrt((double) w * w + (double) h * h) * 0.5F;

		// 1. nền màu trời, tối lại trong khoảng nghỉ, nắng sau đòn.
		CineFx.fill(g, w, h, (0.05F + 0.1F * b) * (1.0F - 0.7F * br) * fx, SKY);
		CineFx.fill(g, w, h, 0.16F * br, INK);
		if (after)
			CineFx.fill(g, w, h, 0.18F * fx, SUN);
		// đòn = halftone quầng chấm, bung + tan sau mỗi đòn
		float ha = hitAge(t);
		// Per-hit halftone only runs before the main hit; afterwards the larger post-hit rings
		// take over.
		if (ha < 14 && !after) {
			float k = 0.45F + 0.4F * b + 0.4F * sg;
			halftone(g, w, h, diag * 1.25F * CineFx.outExpo(ha / 14.0F), 46.0F + 40.0F * k, (1.0F - ha / 14) * 0.55F * k, SKY);
			halftone(g, w, h, diag * 1.1F * CineFx.outExpo(ha / 14.0F), 20.0F, (1.0F - ha / 14) * 0.5F * k, CineFx.WHITE);
		}
		// khung mây: hiện dần lúc đầu, mờ bớt trong khoảng nghỉ, tắt ở cuối đoạn sau đòn; nảy theo nhịp.
		float frame = CineFx.ramp(t, 4, 18) * (1.0F - 0.55F * br) * (after ? 1.0F - CineFx.ramp(d, 38, 56) : 1.0F);
		cloudFrame(g, w, h, frame, p * (1.0F - br), t);

		// 2. chữ tượng thanh mỗi đòn + “...” trong khoảng nghỉ.
		int hi = hitIndex(t);
		if (hi >= 0 && !after && ha < 11) {
			float a = ha;
			float sy = 1.0F - 0.5F * (float) (Math.exp(-a * 0.5F) * Math.cos(a * 1.25F));
			float sx = Math.min(1.5F, 1.0F / Math.max(0.35F, sy));
			// floorMod cycles the words; after the pause indices start at 100, so the word order
			// continues from 100 mod 6, which is 4.
			String word = DON[Math.floorMod(hi, DON.length)];
			// Size is capped so the word width never exceeds 42% of the screen; the max(1, ...)
			// guards against zero width.
			float size = Math.min(3.2F + 2.2F * b + 1.2F * sg, w * 0.42F / Math.max(1, f.m_92895_(word)));
			// hi*7+3 mod 6 spreads consecutive hits across different screen positions; 7 mod 6 is
			// 1, so the slots step by one.
			int slot = Math.floorMod(hi * 7 + 3, 6);
			float[][] pos = {{.22F, .30F}, {.78F, .62F}, {.30F, .70F}, {.72F, .28F}, {.50F, .22F}, {.50F, .74F}};
			float rot = (slot % 2 == 0 ? -1 : 1) * (6.0F + 3.0F * (hi % 3));
			float fade = 1.0F - CineFx.ramp(a, 7, 11);
			ink(g, f, word, w * pos[slot][0], h * pos[slot][1], size * sx, size * sy, rot, fade,
					hi >= 100 ? SUN : CineFx.WHITE, SKY);
		}
		if (br > 0.3F) {
			float wob = (float) Math.sin(t * 0.6F) * 2.0F;
			ink(g, f, "...", w * 0.5F, h * 0.5F + wob, 6.0F, 6.0F, 0, br, CineFx.WHITE, SKY);
		}

		// 3. vệt tốc độ trong đoạn dồn lực trước đòn.
		if (sg > 0.05F && !after)
			CineFx.speedLines(g, w, h, t, sg * 0.9F, CineFx.WHITE, 26, 0.42F);

		// 4. sau đòn: chớp trắng → vòng chấm vàng/trắng → chữ GEAR 5, NIKA và tiếng cười nảy.
		if (after) {
			// A 2-tick full white frame hides the change from pre-hit to post-hit visuals.
			if (d < 2.0F) {
				CineFx.fill(g, w, h, 1.0F, CineFx.WHITE); // chớp trắng toàn màn
			} else {
				halftone(g, w, h, diag * 1.3F * CineFx.outExpo((d - 2) / 22.0F), 70, (1.0F - CineFx.smooth((d - 2) / 22.0F)) * 0.8F, SUN);
				halftone(g, w, h, diag * 1.2F * CineFx.outExpo((d - 2) / 18.0F), 24, 1.0F - CineFx.smooth((d - 2) / 18.0F), CineFx.WHITE);
				CineFx.fill(g, w, h, (1.0F - CineFx.smooth((d - 2) / 10.0F)) * 0.9F, CineFx.mix(CineFx.WHITE, SUN, 0.3F));
			}
			float ts = outBackScale(d - 3.0F);
			// chữ lắc nhẹ tắt dần, rồi mờ đi ở cuối.
			float tw = (float) Math.sin(Math.max(0, d - 6) * 0.9F) * 1.5F * (float) Math.exp(-(d - 6) * 0.12F);
			float ta = CineFx.smooth((d - 3.0F) / 3.0F) * (1.0F - CineFx.ramp(d, 44, 58));
			ink(g, f, "GEAR 5", w * 0.5F, h * 0.34F, 5.6F * ts, 5.6F * ts, tw, ta, CineFx.WHITE, SUN);
			ink(g, f, "NIKA", w * 0.5F, h * 0.36F + 62.0F, 2.6F * outBackScale(d - 12.0F), 2.6F * outBackScale(d - 12.0F), 0, ta * CineFx.smooth((d - 12.0F) / 4.0F),
					SUN, SKY);
			// tiếng cười nảy mỗi 5 tick, lắc ngang và xoay theo sóng sin.
			if (d > 10.0F) {
				float lt = (d - 10.0F) % 5.0F;
				// Vertical scale uses 2 - bounce, so the laugh squashes as it stretches, keeping
				// its area roughly constant.
				float bounce = 1.0F + 0.35F * (float) Math.exp(-lt * 0.8F);
				float la = CineFx.smooth((d - 10.0F) / 4.0F) * (1.0F - CineFx.ramp(d, 44, 58));
				float lx = (float) Math.sin(d * 0.5F) * 3.0F;
				ink(g, f, "WAHAHAHAHA!", w * 0.5F + lx, h * 0.76F, 2.8F * bounce, 2.8F * (2.0F - bounce),
						(float) Math.sin(d * 0.35F) * 3.0F, la, CineFx.WHITE, SKY);
			}
		}
	}

	/**
	 * Overshooting ease-out over 9 ticks; it returns 0 before the start, so the scale stays 0 and
	 * the text is hidden.
	 */
	private static float outBackScale(float a) {
		if (a <= 0)
			return 0;
		float x = Math.min(1.0F, a / 9.0F);
		float c1 = 2.2F, c3 = c1 + 1.0F, u = x - 1.0F;
		return 1.0F + c3 * u * u * u + c1 * u * u;
	}
}
