/*
 * Builds the shrine once into six shared static meshes, one per material (bone, lacquer, roof,
 * dark, glow, ribs), each filled by its own JjkMeshBuilder. init() stacks boxes, frustums,
 * ellipsoids and tubes in shrine-local space, and scatters skulls with fixed-seed Random instances
 * so the layout is the same on every run. The static mesh fields stay null until init() has run.
 */
package net.mcreator.umpremake.jjk.client.visual;

import java.util.Random;

/**
 * Procedural shrine meshes, built once and shared. Coordinates are shrine
 * local: origin = ground center, +Y up, +Z front.
 */
final class JjkShrineMeshes {
    /**
     * Radius of the imaginary sphere the rib arcs and the spine are fitted to.
     */
    static final float RIB_R = 30f;
    /**
     * Assigned only at the end of init(), so any read before init() sees null.
     */
    static JjkStaticMesh BONE, LACQUER, ROOF, DARK, GLOW, RIBS;
    private static boolean built;

    private JjkShrineMeshes() {}

    static void init() {
        // The flag is set before building, so repeat calls return at once.
        if (built) return;
        built = true;
        JjkMeshBuilder bone = new JjkMeshBuilder();
        JjkMeshBuilder lac = new JjkMeshBuilder();
        JjkMeshBuilder roof = new JjkMeshBuilder();
        JjkMeshBuilder dark = new JjkMeshBuilder();
        JjkMeshBuilder glow = new JjkMeshBuilder();
        JjkMeshBuilder ribs = new JjkMeshBuilder();
        // ---- stepped base ----
        bone.box(-11f, 0f, -8f, 11f, 1.2f, 8f, 3f);
        // Three 1.2-high tiers step in to a top at y 3.6, the floor height that the walls, pillars
        // and altar start from.
        bone.box(-9.5f, 1.2f, -6.5f, 9.5f, 2.4f, 6.5f, 3f);
        bone.box(-8f, 2.4f, -5f, 8f, 3.6f, 5f, 3f);
        // front steps
        bone.box(-2.6f, 0f, 8f, 2.6f, 0.4f, 9.6f, 3f);
        bone.box(-2.6f, 0f, 9.6f, 2.6f, 0.2f, 10.6f, 3f);

        // ---- lacquered back and side walls ----
        lac.box(-6.5f, 3.6f, -4.6f, 6.5f, 9.2f, -3.9f, 3f);
        lac.box(-6.5f, 3.6f, -4.6f, -5.8f, 9.2f, 3.2f, 3f);
        lac.box(5.8f, 3.6f, -4.6f, 6.5f, 9.2f, 3.2f, 3f);
        // dark inner floor
        dark.box(-5.8f, 3.6f, -3.9f, 5.8f, 3.7f, 3.2f, 3f);

        // ---- front colonnade with bone caps and bases ----
        float[] pillarX = {-6f, -3.6f, -1.2f, 1.2f, 3.6f, 6f};
        for (float x : pillarX) {
            lac.box(x - 0.45f, 3.6f, 3.0f, x + 0.45f, 9.2f, 3.9f, 3f);
            bone.box(x - 0.6f, 3.6f, 2.9f, x + 0.6f, 4.1f, 4.0f, 3f);
            bone.box(x - 0.6f, 8.9f, 2.9f, x + 0.6f, 9.3f, 4.0f, 3f);
        }
        // beam above the opening + eave platform
        lac.box(-7f, 8.7f, 2.9f, 7f, 9.5f, 4.0f, 3f);
        // The eave platform's top at y 10 is where the lower roof frustum begins.
        lac.box(-9f, 9.5f, -6.2f, 9f, 10f, 5.6f, 3f);

        // ---- two-tier roof ----
        roof.frustum(0f, -0.3f, 10f, 19f, 13f, 12.4f, 11f, 7.5f, 3f);
        // Band between the tiers; both frustums and the finial use center z −0.3, and the finial
        // starts at the upper frustum's top, y 15.2.
        lac.box(-6f, 12.4f, -4.2f, 6f, 12.9f, 3.6f, 3f);
        roof.frustum(0f, -0.3f, 12.9f, 12f, 8.5f, 15.2f, 2.2f, 1.6f, 3f);
        // ridge finial
        bone.tube(new float[]{0f, 15.2f, -0.3f, 0f, 15.9f, -0.3f, 0f, 16.6f, -0.3f, 0f, 17.3f, -0.3f, 0f, 18f, -0.3f},
                new float[]{0.55f, 0.42f, 0.3f, 0.18f, 0.05f}, 6, 2f);

        // ---- curved horns rising from the four eave corners ----
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sz = -1; sz <= 1; sz += 2) {
                // Each of the four corners gets an eight-sample tube sweeping outward and up; its
                // radius tapers from 0.55 to 0.05.
                int sg = 8;
                float[] tp = new float[sg * 3];
                float[] tr = new float[sg];
                for (int i = 0; i < sg; i++) {
                    float t = (float) i / (sg - 1);
                    tp[i * 3] = sx * (9.2f + 1.8f * t);
                    // The 1.4 exponent keeps the start flatter before the horn curves upward; z
                    // carries the roof's −0.3 offset.
                    tp[i * 3 + 1] = 10f + 2.6f * (float) Math.pow(t, 1.4);
                    tp[i * 3 + 2] = sz * (6.0f + 1.2f * t) - 0.3f;
                    tr[i] = 0.5f * (1f - t) + 0.05f;
                }
                bone.tube(tp, tr, 6, 2f);
            }
        }

        // ---- great head above the front eave: cranium, snout and teeth ----
        bone.ellipsoid(0f, 11.8f, 6.2f, 2.3f, 1.9f, 2.1f, 12, 16, 2f);
        // Snout frustum widens from 2.6 × 2.0 at y 9.7 to 3.4 × 2.8 at y 11.3.
        bone.frustum(0f, 7.9f, 9.7f, 2.6f, 2.0f, 11.3f, 3.4f, 2.8f, 2f);
        // Steps of 0.33 from −1 give seven teeth, the last centred at 0.98.
        for (float x = -1f; x <= 1.01f; x += 0.33f)
            bone.box(x - 0.16f, 9.5f, 8.7f, x + 0.16f, 9.95f, 9.0f, 2f);

        // ---- eye sockets with glowing eyes, and curved horns on each side ----
        for (int s = -1; s <= 1; s += 2) {
            dark.box(s * 1.15f - 0.5f, 11.65f, 7.85f, s * 1.15f + 0.5f, 12.55f, 8.45f, 2f);
            // Each eye sits at the front of its dark socket (z 7.85..8.45), centred at z 8.4.
            glow.ellipsoid(s * 1.15f, 12.1f, 8.4f, 0.3f, 0.3f, 0.2f, 6, 8, 1f);
            int g = 12;
            float[] gp = new float[g * 3];
            float[] gr = new float[g];
            for (int i = 0; i < g; i++) {
                float t = (float) i / (g - 1);
                // The sine easing moves x quickly at first and levels off at ±6.6 as the horn
                // climbs to y 17; the radius falls from 0.81 to 0.06.
                gp[i * 3] = s * (2.0f + 4.6f * (float) Math.sin(t * Math.PI / 2.0));
                gp[i * 3 + 1] = 12.6f + 4.4f * (float) Math.pow(t, 1.3);
                gp[i * 3 + 2] = 6.2f + 1.0f * t;
                gr[i] = 0.75f * (1f - t) + 0.06f;
            }
            bone.tube(gp, gr, 8, 3f);
        }
        // nostril
        dark.box(-0.25f, 10.9f, 8.9f, 0.25f, 11.5f, 9.3f, 2f);

        // ---- bone altar against the back wall ----
        bone.box(-1.8f, 3.6f, -3.6f, 1.8f, 4.5f, -2.0f, 2f);
        bone.box(-1.4f, 4.5f, -3.8f, 1.4f, 8.4f, -3.5f, 2f);
        bone.box(-2.3f, 3.6f, -3.6f, -1.8f, 5.0f, -2.0f, 2f);
        bone.box(1.8f, 3.6f, -3.6f, 2.3f, 5.0f, -2.0f, 2f);
        // fan of bones behind the altar
        for (int k = -3; k <= 3; k++) {
            // Seven bones at angles −0.84 to 0.84 radians, all starting at (0, 5, −3.3).
            float a = k * 0.28f;
            int rn = 6;
            float[] rp = new float[rn * 3];
            float[] rr = new float[rn];
            for (int i = 0; i < rn; i++) {
                float t = (float) i / (rn - 1);
                rp[i * 3] = (float) Math.sin(a) * 3.6f * t;
                // The sin(tπ) term adds up to 0.8 of upward bulge at mid-length, and the radius
                // thins to 30% at the tip.
                rp[i * 3 + 1] = 5.0f + (float) Math.cos(a) * 3.8f * t + 0.8f * (float) Math.sin(t * Math.PI);
                rp[i * 3 + 2] = -3.3f;
                rr[i] = 0.24f * (1f - t * 0.7f);
            }
            bone.tube(rp, rr, 5, 2f);
        }
        // skull on the altar
        skull(bone, dark, 0f, 8.5f, -3.2f, 1.3f, 0f);

        // ---- skulls scattered over the base tiers ----
        Random pr = new Random(7L);
        // Each entry is a tier's half width, half depth and top height, matching the three base
        // boxes.
        float[][] tiers = {{11f, 8f, 1.2f}, {9.5f, 6.5f, 2.4f}, {8f, 5f, 3.6f}};
        for (int i = 0; i < 30; i++) {
            // All draws come from one seeded sequence shared with the ground piles, so adding or
            // removing any draw shifts every later placement.
            float[] t = tiers[pr.nextInt(3)];
            boolean front = pr.nextBoolean();
            // Front skulls lie along the tier's +z edge across its width; the others sit near the
            // left or right edge across its depth.
            float x = front ? ((pr.nextFloat() * 2f - 1f) * (t[0] - 0.7f))
                    : ((pr.nextBoolean() ? 1 : -1) * (t[0] - 0.7f - pr.nextFloat()));
            float z = front ? (t[1] - 0.6f) - pr.nextFloat() * 0.9f
                    : (pr.nextFloat() * 2f - 1f) * (t[1] - 0.7f);
            // keep clear of the front steps
            if (Math.abs(x) < 2.8f && z > 7f) continue;
            // Candidates inside the step area are skipped, so at most 30 skulls are placed; 0.02
            // lifts them just above the tier top.
            skull(bone, dark, x, t[2] + 0.02f, z, 0.8f + pr.nextFloat() * 0.5f, pr.nextFloat() * 6.28f);
        }
        // small skull piles on the ground around the shrine
        for (int i = 0; i < 10; i++) {
            double ang = pr.nextDouble() * Math.PI * 2;
            // Piles lie 12.5 to 16.5 from the origin, each made of two skulls on the ground and a
            // third raised to y 0.7.
            double rr = 12.5 + pr.nextDouble() * 4.0;
            float sx = (float) (Math.cos(ang) * rr), sz = (float) (Math.sin(ang) * rr);
            skull(bone, dark, sx, 0.02f, sz, 1.0f, pr.nextFloat() * 6.28f);
            skull(bone, dark, sx + 0.5f, 0.02f, sz + 0.3f, 0.9f, pr.nextFloat() * 6.28f);
            skull(bone, dark, sx + 0.2f, 0.7f, sz + 0.1f, 0.85f, pr.nextFloat() * 6.28f);
        }

        // ---- RIBCAGE arching over the whole shrine area ----
        int ribCount = 14;
        Random rg = new Random(21L);
        for (int i = 0; i < ribCount; i++) {
            // t runs from −1 to 1, so the ribs span x ±23.4 with up to ±0.3 of jitter.
            float t = (i / (float) (ribCount - 1)) * 2f - 1f;
            float ox = t * RIB_R * 0.78f + (rg.nextFloat() - 0.5f) * 0.6f;
            // Radius of the sphere's cross-section at this x, scaled by 0.93 and floored at 0.2 of
            // that; for example, ox 0 gives 27.9 and ox 23.4 gives about 17.5.
            float rho = (float) Math.sqrt(Math.max(0.04, 1.0 - ox / RIB_R * (ox / RIB_R))) * RIB_R * 0.93f;
            int sg = 22;
            float[] rp = new float[(sg + 1) * 3];
            float[] rr = new float[sg + 1];
            for (int s = 0; s <= sg; s++) {
                // The sweep from −6° to 186° starts at +z slightly below ground, passes the apex
                // at 90°, and ends past −z; the thickness peaks at 1.3 mid-arc, is 0.5 at the
                // ends, and is scaled down to 75% on the outermost ribs.
                float phi = (float) Math.toRadians(-6.0 + 192.0 * s / sg); // sweep over the top
                rp[s * 3] = ox;
                rp[s * 3 + 1] = rho * (float) Math.sin(phi);
                rp[s * 3 + 2] = rho * (float) Math.cos(phi);
                rr[s] = (0.5f + 0.8f * (float) Math.pow(Math.sin(Math.PI * s / sg), 0.7))
                        * (1f - 0.25f * Math.abs(t));
            }
            ribs.tube(rp, rr, 7, 4f);
        }
        // vertebral spine running through the ribcage apexes
        {
            int sg = 18;
            float[] sp = new float[(sg + 1) * 3];
            float[] sr = new float[sg + 1];
            for (int i = 0; i <= sg; i++) {
                // Spans x ±25.8 at the same cross-section height, which is each rib's apex (y =
                // rho, z = 0).
                float ox = -25.800001f + 51.600002f * i / sg;
                sp[i * 3] = ox;
                sp[i * 3 + 1] = (float) Math.sqrt(Math.max(0.04, 1.0 - ox / RIB_R * (ox / RIB_R))) * RIB_R * 0.93f;
                sp[i * 3 + 2] = 0f;
                sr[i] = 1.1f;
            }
            ribs.tube(sp, sr, 8, 4f);
        }
        // Each builder is converted only once all its shapes, including every skull, have been
        // added.
        BONE = bone.build();
        LACQUER = lac.build();
        ROOF = roof.build();
        DARK = dark.build();
        GLOW = glow.build();
        RIBS = ribs.build();
    }

    /** A small skull: cranium + muzzle + eye hollows, at (cx,cy,cz), size s, facing yaw. */
    private static void skull(JjkMeshBuilder bone, JjkMeshBuilder dark, float cx, float cy, float cz, float s, float yaw) {
        // forward and right equal where boxY's rotation sends local +z and +x, so the muzzle and
        // eye offsets stay aligned with the rotated boxes.
        float cs = (float) Math.cos(yaw), sn = (float) Math.sin(yaw);
        float fx = sn, fz = cs;   // forward
        float rx = cs, rz = -sn;  // right
        // cranium
        bone.ellipsoid(cx, cy + 0.38f * s, cz, 0.5f * s, 0.42f * s, 0.52f * s, 6, 8, 1f);
        // muzzle (forward)
        bone.boxY(cx + fx * 0.34f * s, cy + 0.10f * s, cz + fz * 0.34f * s,
                0.20f * s, 0.10f * s, 0.20f * s, yaw, 1f);
        // dark eye hollows
        for (int k = -1; k <= 1; k += 2) {
            // Eyes sit 0.4·s forward and 0.19·s to either side; the cranium ellipsoid itself is
            // not rotated by yaw.
            dark.boxY(cx + fx * 0.4f * s + rx * 0.19f * s * k, cy + 0.44f * s, cz + fz * 0.4f * s + rz * 0.19f * s * k,
                    0.10f * s, 0.09f * s, 0.06f * s, yaw, 1f);
        }
    }
}
