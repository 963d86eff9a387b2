package net.mcreator.umpremake.client.cinematic;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Engine cinematic power-up. Mỗi biến hình có {@link Profile} riêng (màu,
 * độ rung, ánh sáng, chữ).
 *
 * CẤU TRÚC thời gian: nạp & lên đòn từ 0, ĐÒN XỔ vào ~{@code main}, rồi
 * bung vòng sáng + chữ sau {@code main} trong {@code tail} tick.
 * Hiệu ứng camera/màn/chữ vẽ mượt theo partial tick.
 */
public final class PowerUpEngine {

	/** Bộ mô tả một kiểu biến hình — các hiệu ứng CineFx được điều chỉnh theo đây. */
	public static final class Profile {

		public String title = "", subtitle = "", tagline = "";
		public int[] main = {255, 255, 255}; // RGB các tia/rìa
		public int[] hi = {255, 255, 255};   // RGB chớp/ánh bung
		public int[] accent = {255, 255, 255}; // RGB khung letterbox & chữ
		public boolean drum = false; // nhịp trống đơn thay vì nhịp kép
		public float hitLen = 10.0F; // chớp trắng lúc mở đầu (tick)
		public float breathA = 0.76F, breathB = 0.86F; // khoảng nghỉ, phần của main
		public int tail = 46;     // tick animation sau đòn
		public float fxTail = 24.0F; // cửa sổ bung (tick)
		public float dutch = -3.5F;  // roll lúc nạp (độ)
		public float intensity = 1.0F;
		public boolean impactFrames = true; // frame impact ngắn lúc đầu và sau đòn
		public boolean clouds = false;      // lớp mây
		public float titleScale = 3.4F;
	}

	private Profile p = new Profile();
	private boolean active;
	private int main = 100, tick = 0;
	private float bA = -1, bB = -1;

	/** Bắt đầu cảnh với profile + độ dài đòn. */
	public void start(Profile profile, int mainTicks) {
		this.p = profile;
		// A floor of 20 ticks keeps the pre-hit ramps positive; build ends at main - 8 and the
		// final flash ramps from main - 8, so very short scenes would otherwise give reversed or
		// zero-length windows.
		this.main = Math.max(20, mainTicks);
		// The pause points are both gated on breathA, so breathA <= 0 turns off the pause entirely
		// even when breathB is set; bA = -1 then makes build, breath and surge fall back to
		// fractions of main. Example: main 100 with the defaults gives bA 76 and bB 86.
		this.bA = p.breathA > 0 ? main * p.breathA : -1;
		this.bB = p.breathA > 0 ? main * p.breathB : -1;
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
		// The scene runs main + tail + 1 steps before stopping, so the post-hit effects get the
		// full tail window.
		if (tick > main + p.tail)
			stop();
	}

	public float now(float partial) {
		return tick + partial;
	}

	// ====== ENVELOPE dùng chung ======

	/** Nhịp đòn: kép (đậm + phụ) hoặc trống đơn. */
	private float beat(float t) {
		if (p.drum) {
			// Single drum beat: every 11 ticks, a 6-tick decaying pulse that starts at 1.
			float m = t % 11.0F;
			return m < 6.0F ? (float) Math.exp(-m * 0.5F) : 0.0F;
		}
		// Double beat over a 20-tick cycle: a strong pulse at 0 and a 0.6 pulse at tick 4, taking
		// the larger of the two where they overlap.
		float m = t % 20.0F;
		float a = m < 8.0F ? (float) Math.exp(-m * 0.55F) : 0.0F;
		float m2 = m - 4.0F;
		float b = m2 >= 0 && m2 < 8.0F ? 0.6F * (float) Math.exp(-m2 * 0.7F) : 0.0F;
		return Math.max(a, b);
	}

	private float build(float t) {
		return CineFx.ramp(t, p.hitLen, bA > 0 ? bA : main - 8);
	}

	private float breath(float t) {
		return bA > 0 ? CineFx.window(t, bA, bB, 3) : 0.0F;
	}

	private float surge(float t) {
		// Without a pause, the surge starts at 82% of main; for example, 82 to 98.5 when main is
		// 100.
		float s0 = bA > 0 ? bB : main * 0.82F;
		return (float) Math.pow(CineFx.ramp(t, s0, main - 1.5F), 2);
	}

	private float trauma(float t) {
		float b = build(t);
		// After the hit, the shake ignores the build and fades out over 70% of fxTail, so the
		// defaults give about 16.8 ticks.
		if (t > main) {
			float d = t - main;
			return CineFx.clamp01(1.0F - CineFx.smooth(d / (p.fxTail * 0.7F))) * p.intensity;
		}
		// The exponential term gives a strong opening jolt that fades within a few ticks. It is
		// clamped to 1 before intensity is applied, so intensity can push the result past 1.
		float tr = 0.1F + 0.38F * b + 0.95F * (float) Math.exp(-t * 0.3F);
		tr += 0.2F * beat(t) * (0.4F + b);
		tr *= 1.0F - 0.8F * breath(t);
		tr += 0.9F * surge(t);
		return Math.min(1.0F, tr) * p.intensity;
	}

	// ====== CAMERA ======

	public float fovMult(float t) {
		float b = build(t);
		if (t > main) {
			float d = t - main;
			// The hit jumps the FOV to 1.42 and eases back to 1 over 90% of fxTail, with a small
			// decaying wobble on top.
			float m = CineFx.lerp(1.42F, 1.0F, CineFx.outCubic(d / (p.fxTail * 0.9F)));
			return m + 0.03F * (float) (Math.sin(d * 0.5) * Math.exp(-d * 0.12));
		}
		float m = 1.0F + 0.3F * (float) Math.exp(-t * 0.5F);
		m -= 0.09F * b;
		m -= 0.025F * beat(t) * (0.4F + b) * (1.0F - breath(t));
		m -= 0.04F * breath(t);
		m -= 0.27F * surge(t);
		return m;
	}

	public float[] camera(float t) {
		float[] s = CineFx.shake(t, trauma(t), 0.9F, 1.0F);
		float roll = s[2];
		if (t <= main) {
			// The dutch roll follows the build and is released over the last 5 ticks before the
			// hit, so the strike reads level.
			roll += p.dutch * build(t) * (1.0F - CineFx.ramp(t, main - 5, main));
		} else {
			float d = t - main;
			roll += 2.2F * (float) (Math.exp(-d * 0.25) * Math.sin(d * 0.9));
		}
		return new float[]{s[0], s[1], roll};
	}

	// ====== VẼ ======

	public void render(GuiGraphics g, Font font, int w, int h, float t) {
		if (!active)
			return;
		float b = build(t), br = breath(t), sg = surge(t), bt = beat(t);
		float d = t - main;
		boolean after = d > 0;
		// rel goes from 0 to 1 across fxTail after the hit; fx fades most background layers out
		// with it.
		float rel = after ? CineFx.smooth(d / p.fxTail) : 0.0F;
		float fx = 1.0F - rel;
		int[] c = p.main, hi = p.hi, acc = p.accent;
		float diag = (float) Math.sqrt((double) w * w + (double) h * h) * 0.5F;

		// 1. nền + vignette theo nhịp + mây + glow + tia.
		CineFx.fill(g, w, h, (0.03F + 0.15F * b) * (1.0F - 0.6F * br) * fx, c);
		CineFx.fill(g, w, h, (0.2F * CineFx.ramp(t, p.hitLen, bA > 0 ? bA : main * 0.8F) + 0.22F * br) * fx, CineFx.BLACK);
		CineFx.vignette(g, w, h, (0.3F + 0.4F * b + 0.25F * bt + 0.25F * br + 0.2F * sg) * fx, c);
		if (p.clouds)
			CineFx.clouds(g, w, h, t, (0.4F + 0.6F * b) * (after ? 1.0F : 1.0F), after ? CineFx.smooth((d) / 30.0F) : 0.0F);
		CineFx.glow(g, w, h, diag * (0.35F + 0.25F * b + 0.3F * sg), Math.min(1.0F, 0.3F * b + 0.45F * sg) * fx, hi);
		float rayAmt = CineFx.ramp(t, main * 0.32F, main * 0.7F) * (1.0F - 0.75F * br) * fx + 0.7F * sg * fx;
		CineFx.rays(g, w, h, t, Math.min(1.0F, rayAmt) * 0.9F, hi, 18, 0.35F);
		float flareAmt = after ? 1.0F - CineFx.smooth(d / 18.0F) : Math.min(1.0F, 0.2F * b + sg);
		CineFx.flare(g, w, h, h * 0.5F, flareAmt, hi);
		float lines = (CineFx.ramp(t, main * 0.3F, main * 0.72F) * (1.0F - br) + 0.8F * sg) * fx;
		CineFx.speedLines(g, w, h, t, Math.min(1.0F, lines), c, 30, 0.38F);

		// 2. cú xổ + vòng phóng bung.
		if (after) {
			for (int k = 0; k < 3; k++) {
				float dk = d - 3.0F * k;
				if (dk <= 0)
					continue;
				float rad = diag * 1.15F * CineFx.outExpo(dk / 20.0F) * (1.0F - 0.22F * k);
				CineFx.ring(g, w, h, rad, 4.0F + 7.0F * (1.0F - CineFx.clamp01(dk / 24.0F)),
						1.0F - CineFx.smooth(dk / 24.0F), k == 0 ? hi : c);
			}
		}

		// 3. nhiễu + màn mở/đóng.
		CineFx.chromatic(g, w, h, trauma(t) * 0.8F);
		CineFx.grain(g, w, h, t, 0.35F * fx);
		// The letterbox closes over ticks 3 to 16 and reopens between tail-20 and tail-4 after the
		// hit, so it is gone before stop at tail+1.
		float bar = CineFx.ramp(t, 3, 16) * (after ? 1.0F - CineFx.ramp(d, p.tail - 20, p.tail - 4) : 1.0F);
		CineFx.letterbox(g, w, h, bar, acc);

		// 4. chớp sáng + frame impact; ngay sau đòn là chớp trắng rồi tan dần.
		float cap = CineFx.reducedFlash ? 0.55F : 1.0F;
		float flash = 0;
		int[] fc = CineFx.mix(CineFx.WHITE, hi, 0.25F);
		if (t < p.hitLen)
			flash = 0.95F * (1.0F - CineFx.smooth(t / p.hitLen));
		int impactSeed = -1;
		if (p.impactFrames && t >= 1 && t < 3)
			impactSeed = (int) t;
		if (!after) {
			flash = Math.max(flash, 0.55F * (float) Math.pow(CineFx.ramp(t, main - 8, main - 0.5F), 2));
			// This flicker runs on even ticks only while the surge is building.
			if (!CineFx.reducedFlash && sg > 0.05F && ((int) t) % 2 == 0)
				flash = Math.max(flash, 0.18F * sg);
		} else if (d < 1.5F) {
			// The first 1.5 ticks after the hit are fully white; an impact frame follows until
			// 3.5, then a white flash that tints toward hi.
			flash = 1.0F;
		} else if (d < 3.5F && p.impactFrames) {
			// Seeds 40 and up keep the post-hit impact frames apart from the opening seeds 1 and
			// 2.
			impactSeed = 40 + (int) d;
		} else {
			flash = Math.max(flash, 1.0F - CineFx.smooth((d - 3.5F) / (p.fxTail * 0.9F)));
			fc = CineFx.mix(CineFx.WHITE, hi, CineFx.smooth(d / 10.0F));
		}
		CineFx.fill(g, w, h, flash * cap, fc);
		if (impactSeed >= 0)
			CineFx.impactFrame(g, w, h, 1.0F, impactSeed);

		// 5. chữ tên dạng — chỉ lúc bung.
		if (after)
			CineFx.titleCard(g, font, w, h, p.title, p.subtitle, p.tagline,
					d - 2.0F, p.tail - 2.0F, acc, p.titleScale);
	}
}
