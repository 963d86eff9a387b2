/*
 * Keyframes are stored per channel as time-sorted lists of three values plus an ease, and the
 * builder from at appends one key at one time to each channel it touches. done sorts the lists,
 * which eval relies on, so it belongs after the last key and before any sample call. sample turns
 * the clip time into a Pose with a fade weight and one interpolated triple per keyed channel;
 * channels without keys stay unflagged.
 */
package net.mcreator.umpremake.gear5.client.anim;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Keyframed animation clip with eight channels: six body parts (degrees),
 * root rotation (pitch/yaw/roll) and root offset (side/up/forward).
 * {@link #done()} sorts all keys once; {@link #sample} interpolates them.
 */
public final class AnimClip {

    /**
     * N is the track count, and it has to match the size-8 arrays in Pose.
     */
    public static final int HEAD = 0, BODY = 1, R_ARM = 2, L_ARM = 3, R_LEG = 4, L_LEG = 5, ROOT_ROT = 6, ROOT_POS = 7, N = 8;

    public final String name;
    public final float length, blendIn, blendOut;

    private static final class Key {
        final float t, x, y, z;
        final Ease ease;
        Key(float t, float x, float y, float z, Ease e) { this.t=t; this.x=x; this.y=y; this.z=z; this.ease=e; }
    }
    private final List<List<Key>> tracks = new ArrayList<>();

    public AnimClip(String name, float length, float blendIn, float blendOut) {
        this.name=name; this.length=length; this.blendIn=blendIn; this.blendOut=blendOut;
        for (int i=0; i<N; i++) tracks.add(new ArrayList<>());
    }

    /** Fluent API: clip.at(t, ease).body(0,0,-20).lArm(...)... */
    public KeyBuilder at(float t, Ease ease) { return new KeyBuilder(t, ease); }

    public AnimClip done() {
        // The sort is stable, so keys added at the same time keep their insertion order.
        for (List<Key> k : tracks) k.sort(Comparator.comparingDouble(a -> a.t));
        return this;
    }

    public final class KeyBuilder {
        private final float t; private final Ease e;
        KeyBuilder(float t, Ease e) { this.t=t; this.e=e; }
        private KeyBuilder add(int ch, float x, float y, float z) { tracks.get(ch).add(new Key(t,x,y,z,e)); return this; }
        public KeyBuilder head(float x,float y,float z){return add(HEAD,x,y,z);}
        public KeyBuilder body(float x,float y,float z){return add(BODY,x,y,z);}
        public KeyBuilder rArm(float x,float y,float z){return add(R_ARM,x,y,z);}
        public KeyBuilder lArm(float x,float y,float z){return add(L_ARM,x,y,z);}
        public KeyBuilder rLeg(float x,float y,float z){return add(R_LEG,x,y,z);}
        public KeyBuilder lLeg(float x,float y,float z){return add(L_LEG,x,y,z);}
        /** Sets both arms; the left arm gets y and z negated. */
        public KeyBuilder arms(float x, float y, float z){ return rArm(x,y,z).lArm(x,-y,-z); }
        /**
         * The left leg gets y and z negated, the same way arms does it.
         */
        public KeyBuilder legs(float x, float y, float z){ return rLeg(x,y,z).lLeg(x,-y,-z); }
        public KeyBuilder root(float pitch, float yaw, float roll){ return add(ROOT_ROT,pitch,yaw,roll);}
        public KeyBuilder pos(float side, float up, float fwd){ return add(ROOT_POS,side,up,fwd);}
    }

    /** Samples the clip at time t; the pose weight carries the blend-in/out. */
    public Pose sample(float t, boolean mirror) {
        Pose p = new Pose();
        float w = 1f;
        // The fade-in and fade-out ramps each run through smoothstep, and the smaller one wins.
        // For example, blendIn 4 at t=2 gives smooth(0.5)=0.5.
        if (blendIn > 0) w = Math.min(w, smooth(t / blendIn));
        // Near the end the remaining time drives the fade, so the weight drops to 0 at t=length.
        if (blendOut > 0) w = Math.min(w, smooth((length - t) / blendOut));
        p.w = Math.max(0f, Math.min(1f, w));
        for (int ch = 0; ch < N; ch++) {
            List<Key> ks = tracks.get(ch);
            if (ks.isEmpty()) continue;
            p.has[ch] = true;
            eval(ks, t, p.v[ch]);
        }
        if (mirror) p.mirror();
        return p;
    }

    /**
     * x is clamped to [0,1], so times before 0 or past the blend window give 0 or 1.
     */
    private static float smooth(float x) { x = Math.max(0, Math.min(1, x)); return x*x*(3-2*x); } /* smoothstep Blend */

    private static void eval(List<Key> ks, float t, float[] out) {
        Key first = ks.get(0), last = ks.get(ks.size() - 1);
        // A single key, or a t outside the keyed range, holds the nearest end key's value.
        if (t <= first.t) { out[0]=first.x; out[1]=first.y; out[2]=first.z; return; }
        if (t >= last.t) { out[0]=last.x; out[1]=last.y; out[2]=last.z; return; }
        for (int i = 0; i < ks.size() - 1; i++) {
            Key a = ks.get(i), b = ks.get(i + 1);
            if (t >= a.t && t < b.t) {
                float span = b.t - a.t;
                // The later key's ease shapes the segment leading up to it. Spans under 1e-5 jump
                // straight to b.
                float f = span <= 1e-5f ? 1f : b.ease.apply((t - a.t) / span);
                out[0] = a.x + (b.x - a.x) * f;
                out[1] = a.y + (b.y - a.y) * f;
                out[2] = a.z + (b.z - a.z) * f;
                return;
            }
        }
        // This is reached when no segment brackets t, for example when t is NaN.
        out[0]=last.x; out[1]=last.y; out[2]=last.z;
    }
}
