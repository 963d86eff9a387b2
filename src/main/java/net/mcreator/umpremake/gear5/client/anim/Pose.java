/*
 * Holds one xyz triple and a presence flag per animation channel, plus an overall weight. mirror
 * flips the pose to the other side in place, and blend mixes two poses channel by channel for
 * crossfades.
 */
package net.mcreator.umpremake.gear5.client.anim;

public final class Pose {
    public final float[][] v = new float[8][3];
    public final boolean[] has = new boolean[8];
    public float w = 1f;

    void mirror() {
        swap(AnimClip.R_ARM, AnimClip.L_ARM);
        swap(AnimClip.R_LEG, AnimClip.L_LEG);
        // Negating y and z flips yaw and roll while pitch stays unchanged.
        for (int c : new int[]{AnimClip.HEAD, AnimClip.BODY, AnimClip.R_ARM, AnimClip.L_ARM, AnimClip.R_LEG, AnimClip.L_LEG, AnimClip.ROOT_ROT}) {
            v[c][1] = -v[c][1];
            v[c][2] = -v[c][2];
        }
        // Only the side offset flips; the up and forward offsets stay as they are.
        v[AnimClip.ROOT_POS][0] = -v[AnimClip.ROOT_POS][0];
    }

    private void swap(int a, int b) {
        float[] t = v[a]; v[a] = v[b]; v[b] = t;
        // Values and flags swap together so each side keeps its presence.
        boolean h = has[a]; has[a] = has[b]; has[b] = h;
    }

    /* Channel-wise blend used for crossfade A->B. */
    static Pose blend(Pose a, Pose b, float f) {
        Pose r = new Pose();
        for (int ch = 0; ch < 8; ch++) {
            if (a.has[ch] && b.has[ch]) {
                for (int i = 0; i < 3; i++) r.v[ch][i] = a.v[ch][i] + (b.v[ch][i] - a.v[ch][i]) * f;
                r.has[ch] = true;
            } else if (b.has[ch]) {
                System.arraycopy(b.v[ch], 0, r.v[ch], 0, 3);
                r.has[ch] = true;
            } else if (a.has[ch]) {
                System.arraycopy(a.v[ch], 0, r.v[ch], 0, 3);
                r.has[ch] = true;
            }
        }
        // The weight is interpolated even when only one pose has a channel.
        r.w = a.w + (b.w - a.w) * f;
        return r;
    }
}
