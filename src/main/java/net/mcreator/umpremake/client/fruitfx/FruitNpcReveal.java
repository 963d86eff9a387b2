package net.mcreator.umpremake.client.fruitfx;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * The NPC-path reveal machinery: a geometry {@link Profile}, a measuring
 * {@link Collector} and a fading {@link Consumer}.
 */
@OnlyIn(Dist.CLIENT)
public final class FruitNpcReveal {
    /** Soft edge of the reveal band in normalized units. */
    public static final float SOFT = 0.3f;

    /**
     * Holder for the nested reveal types only.
     */
    private FruitNpcReveal() {}

    public static final class Profile {
        public boolean hasArms;
        /** arm vertical range (base coords). */
        public float armYMin, armYMax;
        /** hand anchor point: horizontal |x| + vertical y. */
        public float handX, handY;
        /** body vertical range and horizontal |x| half-width. */
        public float bodyYMin, bodyYMax, bodyXMax;
        /** Normalizer for the body-mode hand distance. */
        public float dMax = 1f;

        /**
         * Must run after the body and arm extents are filled in, and before any Consumer reads
         * handX, handY or dMax.
         */
        public void finish() {
            if (!hasArms) {
                // No arm bones → derive the hand anchor and arm band from the body extent.
                float h = Math.max(0.1f, bodyYMax - bodyYMin);
                handX = Math.max(0.05f, bodyXMax * 0.6f);
                handY = bodyYMin + h * 0.42f;
                armYMin = bodyYMin + h * 0.38f; armYMax = bodyYMin + h * 0.85f;
            } else {
                // With arms present the reveal starts from the lowest arm point.
                handY = armYMin;
            }
            // dMax = the larger hand-to-corner distance at the top and bottom of the body range.
            float xm = Math.max(bodyXMax, handX);
            // Measures to the far-side edge (handX + xm), since the distance uses |x| and mirrors
            // both sides.
            double dA = Math.hypot(handX + xm, bodyYMax - handY);
            double dB = Math.hypot(handX + xm, handY - bodyYMin);
            // The 0.1 floor keeps the Consumer's division away from zero.
            dMax = (float) Math.max(0.1, Math.max(dA, dB));
        }
    }

    /**
     * A {@link VertexConsumer} that records the vertical range and horizontal
     * extent of the vertices (mapped through {@code inv}), WITHOUT drawing.
     */
    public static final class Collector implements VertexConsumer {
        private final Matrix4f inv;
        private final Vector4f t = new Vector4f();
        /**
         * xMax starts at 0, which is right since only |x| is stored; yMin and yMax stay at their
         * sentinels while n is 0.
         */
        public float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE, xMax, xSum;
        public int n;
        public Collector(Matrix4f inv) { this.inv = inv; }
        /**
         * Records the position only; nothing is forwarded or drawn.
         */
        @Override public VertexConsumer m_5483_(double x, double y, double z) {
            t.set((float) x, (float) y, (float) z, 1f);
            // Undoes the pose so extents are measured in the model's base space and stay steady
            // across camera moves.
            inv.transform(t);
            yMin = Math.min(yMin, t.y); yMax = Math.max(yMax, t.y);
            float ax = Math.abs(t.x); xMax = Math.max(xMax, ax); xSum += ax; n++;
            return this;
        }
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
        @Override public void m_5752_() {}
        @Override public void m_7404_(int u, int v, int w, int z) {}
        @Override public void m_141991_() {}
    }

    /**
     * Pass-through consumer that fades each vertex's color by how far it lies
     * beyond the reveal front: in body mode by distance from the hand anchor,
     * otherwise by height within the arm band.
     */
    public static final class Consumer implements VertexConsumer {
        private final VertexConsumer d;
        private final Matrix4f inv;
        private final Profile p;
        private final boolean bodyMode;   // true = distance from the hand, false = arm height band
        private final float front;
        private final float intensity;
        private final boolean additive;
        private final Vector4f t = new Vector4f();
        private float f = 1f;
        /**
         * @param grow reveal progress; the reveal front is {@code grow * 1.3}.
         */
        public Consumer(VertexConsumer d, Matrix4f inv, Profile p, boolean bodyMode, float grow,
                        float intensity, boolean additive) {
            this.d = d; this.inv = inv; this.p = p; this.bodyMode = bodyMode; this.front = grow * 1.3f;
            this.intensity = intensity; this.additive = additive;
        }
        @Override public VertexConsumer m_5483_(double x, double y, double z) {
            // The position is forwarded unchanged; only the color call that follows uses the fade
            // factor f.
            d.m_5483_(x, y, z);
            t.set((float) x, (float) y, (float) z, 1f);
            inv.transform(t);
            float dn;
            if (bodyMode) {
                // hand-to-vertex distance, normalized by the profile's dMax
                float dx = Math.abs(Math.abs(t.x) - p.handX);
                float dy = t.y - p.handY;
                // For a vertex on the hand anchor dn is 0, so it shows as soon as front exceeds 0.
                dn = (float) Math.sqrt(dx * dx + dy * dy) / p.dMax;
            } else {
                // height within the arm band
                float r = (t.y - p.armYMin) / Math.max(0.05f, p.armYMax - p.armYMin);
                dn = r;
            }
            // SOFT 0.3 sets the edge width: with grow 0.5 the front is 0.65, so dn 0.35 gives full
            // color and dn 0.65 gives none.
            float k = (front - dn) / FruitNpcReveal.SOFT;
            // f carries over to the next color call, so callers must set the position before the
            // color for each vertex.
            f = k < 0 ? 0 : (k > 1 ? 1 : k);
            return this;
        }
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) {
            if (additive) {
                // scale by the fade and brighten toward white around the fade edge
                float ring = 4f * f * (1f - f);
                float k = f * intensity;
                // Math.min keeps the channel within 255 when intensity is above 1.
                int rr = (int) Math.min(255, r * k + (255 - r * k) * ring * 0.45f);
                int gg = (int) Math.min(255, g * k + (255 - g * k) * ring * 0.45f);
                int bb = (int) Math.min(255, b * k + (255 - b * k) * ring * 0.45f);
                d.m_6122_(rr, gg, bb, (int) Math.min(255, a * k));
            } else {
                d.m_6122_(r, g, b, (int) Math.min(255, a * f * intensity)); // alpha fade only
            }
            return this;
        }
        @Override public VertexConsumer m_7421_(float u, float v) { d.m_7421_(u, v); return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { d.m_7122_(u, v); return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { d.m_7120_(u, v); return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { d.m_5601_(x, y, z); return this; }
        @Override public void m_5752_() { d.m_5752_(); }
        @Override public void m_7404_(int u, int v, int w, int z) { d.m_7404_(u, v, w, z); }
        @Override public void m_141991_() { d.m_141991_(); }
    }
}
