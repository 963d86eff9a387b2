package net.mcreator.umpremake.client.haki;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * "Reveal" shaping of the NPC body effect: the whole model is drawn, and a front
 * gradient keeps only the area grown out from the HAND visible, spreading across
 * the body as the growth progresses.
 *
 * <ul>
 *   <li>{@link Collector} / {@link Profile}: the real geometry is measured by
 *       passing the model's vertices through a collecting consumer and mapping
 *       them back into pose space.</li>
 *   <li>{@link Consumer}: per vertex the front is taken as a DISTANCE from the
 *       HAND, normalized by the farthest point of the body, so the reach follows
 *       the real cubes rather than a straight vertical line. The arm layers grow
 *       from the shoulder downwards along y, the body from the hand itself.</li>
 * </ul>
 */
@OnlyIn(Dist.CLIENT)
public final class HakiNpcReveal {

	/** Soft band width in normalized coordinates. */
	public static final float SOFT = 0.3f;

	private HakiNpcReveal() {
	}

	/** Model geometry profile used to shape the reveal front. */
	public static final class Profile {
		public boolean hasArms;
		/** Arms: vertical band the arm front travels through. */
		public float armYMin, armYMax;
		/** Hand position in pose space (x mirrored to both sides). */
		public float handX, handY;
		public float bodyYMin, bodyYMax, bodyXMax;
		/** Normalization denominator - the hand-to-far-corner distance of the body. */
		public float dMax = 1f;

		/** Compute {@link #handX}/{@link #handY}/{@link #dMax} after the measurement. */
		public void finish() {
			if (!hasArms) {
				// Clamped to 0.1 so a flat or unmeasured body (yMin == yMax) still gives a usable
				// height for the hand and band guesses.
				float h = Math.max(0.1f, bodyYMax - bodyYMin);
				// no arms measured: infer the hand and the arm band from the body extent
				handX = Math.max(0.05f, bodyXMax * 0.6f);
				handY = bodyYMin + h * 0.42f;
				armYMin = bodyYMin + h * 0.38f;
				armYMax = bodyYMin + h * 0.85f;
			} else {
				// With arms measured, the hand sits at the top of the arm band, so the body front
				// starts where the arm front begins.
				handY = armYMin;
			}
			// Uses the wider of body and hand so the far corner is never nearer than the hand
			// itself.
			float cx = Math.max(bodyXMax, handX);
			// Distance from the hand on one side to the opposite side's edge (handX + cx), top and
			// bottom corners; e.g. handX 0.3, cx 0.5, rise 0.6 gives hypot(0.8, 0.6) = 1.0.
			double d1 = Math.hypot(handX + cx, bodyYMax - handY);
			double d2 = Math.hypot(handX + cx, handY - bodyYMin);
			// Floor of 0.1 keeps the later division by dMax bounded when the model is tiny.
			dMax = (float) Math.max(0.1, Math.max(d1, d2));
		}
	}

	/** Vertex collector that accumulates the measurement in pose space. */
	public static final class Collector implements VertexConsumer {
		private final Matrix4f inv;
		private final Vector4f p = new Vector4f();
		/**
		 * xMax starts at 0, which is fine because it only ever receives absolute values.
		 */
		public float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE, xMax, xSum;
		/**
		 * Vertex count; xSum / n gives the mean |x|, which only means something when n > 0.
		 */
		public int n;

		public Collector(Matrix4f inv) {
			this.inv = inv;
		}

		@Override
		public VertexConsumer m_5483_(double x, double y, double z) {
			p.set((float) x, (float) y, (float) z, 1f);
			this.inv.transform(p);
			this.yMin = Math.min(this.yMin, p.y);
			this.yMax = Math.max(this.yMax, p.y);
			float ax = Math.abs(p.x);
			this.xMax = Math.max(this.xMax, ax);
			this.xSum += ax;
			this.n++;
			return this;
		}

		@Override
		public VertexConsumer m_6122_(int r, int g, int b, int a) {
			return this;
		}

		@Override
		public VertexConsumer m_7421_(float u, float v) {
			return this;
		}

		@Override
		public VertexConsumer m_7122_(int u, int v) {
			return this;
		}

		@Override
		public VertexConsumer m_7120_(int u, int v) {
			return this;
		}

		@Override
		public VertexConsumer m_5601_(float x, float y, float z) {
			return this;
		}

		@Override
		public void m_5752_() {
		}

		@Override
		public void m_7404_(int r, int g, int b, int a) {
		}

		@Override
		public void m_141991_() {
		}
	}

	/**
	 * Filtering consumer that multiplies alpha and modulates it by the front gradient
	 * computed in pose space.
	 */
	public static final class Consumer implements VertexConsumer {
		private final VertexConsumer del;
		private final Matrix4f inv;
		private final Profile prof;
		private final boolean bodyMode;
		private final float front;
		private final float mult;
		/**
		 * Ring mode: for an additive render type the front band itself is brightened
		 * towards white.
		 */
		private final boolean additive;
		private final Vector4f p = new Vector4f();
		private float fade = 1f;

		public Consumer(VertexConsumer del, Matrix4f inv, Profile prof, boolean bodyMode, float front, float mult,
				boolean additive) {
			this.del = del;
			this.inv = inv;
			this.prof = prof;
			this.bodyMode = bodyMode;
			// overshoot so the trailing end is reached
			this.front = front * 1.3f;
			this.mult = mult;
			this.additive = additive;
		}

		@Override
		public VertexConsumer m_5483_(double x, double y, double z) {
			// The position is forwarded unchanged; the gradient only computes fade for the next
			// colour call.
			this.del.m_5483_(x, y, z);
			this.p.set((float) x, (float) y, (float) z, 1f);
			this.inv.transform(this.p);
			float dn;
			if (this.bodyMode) {
				// normalized distance from the HAND: to the side - to the body, down - along the arm
				float ddx = Math.abs(Math.abs(this.p.x) - this.prof.handX);
				float ddy = this.p.y - this.prof.handY;
				dn = (float) Math.sqrt(ddx * ddx + ddy * ddy) / this.prof.dMax;
			} else {
				// Arm mode: a linear ramp along y across the arm band, with a 0.05 floor against a
				// zero-height band.
				dn = (this.p.y - this.prof.armYMin) / Math.max(0.05f, this.prof.armYMax - this.prof.armYMin);
			}
			// visible while dn < front; the band in front of the edge - is soft
			float v = (this.front - dn) / HakiNpcReveal.SOFT;
			this.fade = v < 0f ? 0f : (v > 1f ? 1f : v);
			return this;
		}

		@Override
		public VertexConsumer m_6122_(int r, int g, int b, int a) {
			if (this.additive) {
				// th peaks at 1 when fade = 0.5 and is 0 at fade 0 or 1, so only the soft edge
				// itself lights up.
				float th = 4f * this.fade * (1f - this.fade); // the front band in the middle of the soft window
				float m = this.fade * this.mult;
				// Lerps toward white by up to 45% of the gap; min() stops the result from going
				// past 255.
				r = (int) Math.min(255f, r * m + (255f - r * m) * th * 0.45f);
				g = (int) Math.min(255f, g * m + (255f - g * m) * th * 0.45f);
				b = (int) Math.min(255f, b * m + (255f - b * m) * th * 0.45f);
				this.del.m_6122_(r, g, b, (int) (a * m));
			} else {
				this.del.m_6122_(r, g, b, (int) (a * this.fade * this.mult));
			}
			return this;
		}

		@Override
		public VertexConsumer m_7421_(float u, float v) {
			this.del.m_7421_(u, v);
			return this;
		}

		@Override
		public VertexConsumer m_7122_(int u, int v) {
			this.del.m_7122_(u, v);
			return this;
		}

		@Override
		public VertexConsumer m_7120_(int u, int v) {
			this.del.m_7120_(u, v);
			return this;
		}

		@Override
		public VertexConsumer m_5601_(float x, float y, float z) {
			this.del.m_5601_(x, y, z);
			return this;
		}

		@Override
		public void m_5752_() {
			this.del.m_5752_();
		}

		@Override
		public void m_7404_(int r, int g, int b, int a) {
			this.del.m_7404_(r, g, b, a);
		}

		@Override
		public void m_141991_() {
			this.del.m_141991_();
		}
	}
}
