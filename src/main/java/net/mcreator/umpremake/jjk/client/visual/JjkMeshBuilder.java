/*
 * Builds static meshes by appending interleaved vertices, six floats each (position xyz, uv,
 * shade), into one growable float array that build() trims. Every shape method emits quads as four
 * consecutive vertices with no index data. box, boxY and frustum give each face one fixed shade
 * and take UVs from world coordinates divided by uvs. ellipsoid and tube shade each vertex by
 * shadeN of its surface direction. One builder collects any number of shapes, and each build()
 * call snapshots what has been added so far.
 */
package net.mcreator.umpremake.jjk.client.visual;

import java.util.Arrays;

/** Builds static meshes as fast float arrays: 3 pos + 2 uv + 1 shade per vertex. */
final class JjkMeshBuilder {
    /**
     * Holds 8192 vertices before the first growth; count counts floats, not vertices.
     */
    private float[] data = new float[49152];
    private int count;

    private void vertex(float x, float y, float z, float u, float v, float shade) {
        // Doubling keeps appends amortised constant; a single check covers all six writes because
        // the array length is always a multiple of six.
        if (count + 6 > data.length)
            data = Arrays.copyOf(data, data.length * 2);
        data[count++] = x;
        data[count++] = y;
        data[count++] = z;
        data[count++] = u;
        data[count++] = v;
        data[count++] = shade;
    }

    JjkStaticMesh build() {
        // Passes the float count, not the vertex count; the copy lets the builder keep appending
        // without changing an already built mesh.
        return new JjkStaticMesh(Arrays.copyOf(data, count), count);
    }

    /** Diffuse-ish shade for a normal direction (sun from upper front). */
    private static float shadeN(float nx, float ny, float nz) {
        float l = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (l < 1e-5f)
            return 1f;
        // The light vector is not unit length (about 0.986), so results run from 0.55 up to about
        // 0.994; for example, a straight-up normal gives dot 0.85 and shade 0.9325, and a downward
        // normal clamps to 0.55. A zero-length normal returns full brightness.
        float dot = (nx * 0.30f + ny * 0.85f + nz * 0.40f) / l;
        return 0.55f + 0.45f * Math.max(0f, dot);
    }

    private void quad(float[] a, float[] b, float[] c, float[] d, float[] uv,
            float sa, float sb, float sc, float sd) {
        // uv holds four u,v pairs in corner order a, b, c, d.
        vertex(a[0], a[1], a[2], uv[0], uv[1], sa);
        vertex(b[0], b[1], b[2], uv[2], uv[3], sb);
        vertex(c[0], c[1], c[2], uv[4], uv[5], sc);
        vertex(d[0], d[1], d[2], uv[6], uv[7], sd);
    }

    /** Axis-aligned box. */
    void box(float x0, float y0, float z0, float x1, float y1, float z1, float uvs) {
        // Converts min/max corners to a center and half extents; for example, x 2..6 becomes
        // center 4 and half extent 2.
        boxY((x0 + x1) / 2, (y0 + y1) / 2, (z0 + z1) / 2,
                (x1 - x0) / 2, (y1 - y0) / 2, (z1 - z0) / 2, 0f, uvs);
    }

    /** Box rotated around Y (radians) at an arbitrary center. */
    void boxY(float cx, float cy, float cz, float hx, float hy, float hz, float yaw, float uvs) {
        // The corner tables hold local offsets, which are rotated by yaw and then translated to
        // the center.
        float cs = (float) Math.cos(yaw), sn = (float) Math.sin(yaw);
        // six faces, four local corner offsets per face
        float[][] faces = {
            {-hx,hy,-hz, hx,hy,-hz, hx,hy,hz, -hx,hy,hz},    // top
            {-hx,-hy,hz, hx,-hy,hz, hx,-hy,-hz, -hx,-hy,-hz},// bottom
            {-hx,-hy,hz, hx,-hy,hz, hx,hy,hz, -hx,hy,hz},    // front (+z)
            {hx,-hy,-hz, -hx,-hy,-hz, -hx,hy,-hz, hx,hy,-hz},// back
            {hx,-hy,hz, hx,-hy,-hz, hx,hy,-hz, hx,hy,hz},    // right
            {-hx,-hy,-hz, -hx,-hy,hz, -hx,hy,hz, -hx,hy,-hz} // left
        };
        // These shades are fixed per face in table order (top, bottom, front, back, right, left)
        // and do not change with yaw.
        float[] faceShade = {1.0f, 0.50f, 0.80f, 0.72f, 0.65f, 0.60f};
        int[] uvMode = {0, 0, 1, 1, 2, 2}; // top/bottom use xz, sides use xy or zy
        for (int t = 0; t < faces.length; t++) {
            float[][] corners = new float[4][3];
            float[] uv = new float[8];
            for (int c = 0; c < 4; c++) {
                float lx = faces[t][c * 3], ly = faces[t][c * 3 + 1], lz = faces[t][c * 3 + 2];
                // Rotation about Y: at yaw π/2 the local +z offset maps to world +x and local +x
                // maps to world −z; y is never rotated.
                corners[c][0] = cx + lx * cs + lz * sn;
                corners[c][1] = cy + ly;
                corners[c][2] = cz - lx * sn + lz * cs;
                // UVs are planar projections of the rotated world corners, so adjacent boxes share
                // a continuous texture; with uvs 3, a corner at x 6 gets u 2.
                if (uvMode[t] == 0) { uv[c*2] = corners[c][0] / uvs; uv[c*2+1] = corners[c][2] / uvs; }
                else if (uvMode[t] == 1) { uv[c*2] = corners[c][0] / uvs; uv[c*2+1] = corners[c][1] / uvs; }
                else { uv[c*2] = corners[c][2] / uvs; uv[c*2+1] = corners[c][1] / uvs; }
            }
            quad(corners[0], corners[1], corners[2], corners[3], uv,
                    faceShade[t], faceShade[t], faceShade[t], faceShade[t]);
        }
    }

    /** Tapered frustum: four side faces and a top cap. */
    void frustum(float cx, float cz, float y0, float w0, float d0, float y1, float w1, float d1, float uvs) {
        // Half extents of the bottom (y0) and top (y1) rectangles; emits front, back, right and
        // left sides plus a top cap with a 0..1 UV square, and no bottom face.
        float x0d = w0 / 2, z0d = d0 / 2, x1d = w1 / 2, z1d = d1 / 2;
        // Vertical texture runs 1.4 times faster than horizontal; with uvs 3, y 10 maps to v about
        // 4.67.
        float v0 = y0 / uvs * 1.4f, v1 = y1 / uvs * 1.4f;
        // four side faces
        side(new float[]{cx - x0d, y0, cz + z0d}, new float[]{cx + x0d, y0, cz + z0d},
             new float[]{cx + x1d, y1, cz + z1d}, new float[]{cx - x1d, y1, cz + z1d},
             (cx - x0d) / uvs, (cx + x0d) / uvs, (cx + x1d) / uvs, (cx - x1d) / uvs, v0, v1, 0.85f);
        // Each side lists its two bottom corners, then its two top corners in reverse order; u
        // follows world x on the ±z faces and world z on the ±x faces.
        side(new float[]{cx + x0d, y0, cz - z0d}, new float[]{cx - x0d, y0, cz - z0d},
             new float[]{cx - x1d, y1, cz - z1d}, new float[]{cx + x1d, y1, cz - z1d},
             (cx + x0d) / uvs, (cx - x0d) / uvs, (cx - x1d) / uvs, (cx + x1d) / uvs, v0, v1, 0.70f);
        side(new float[]{cx + x0d, y0, cz + z0d}, new float[]{cx + x0d, y0, cz - z0d},
             new float[]{cx + x1d, y1, cz - z1d}, new float[]{cx + x1d, y1, cz + z1d},
             (cz + z0d) / uvs, (cz - z0d) / uvs, (cz - z1d) / uvs, (cz + z1d) / uvs, v0, v1, 0.75f);
        side(new float[]{cx - x0d, y0, cz - z0d}, new float[]{cx - x0d, y0, cz + z0d},
             new float[]{cx - x1d, y1, cz + z1d}, new float[]{cx - x1d, y1, cz - z1d},
             (cz - z0d) / uvs, (cz + z0d) / uvs, (cz + z1d) / uvs, (cz - z1d) / uvs, v0, v1, 0.62f);
        // top cap
        quad(new float[]{cx - x1d, y1, cz - z1d}, new float[]{cx + x1d, y1, cz - z1d},
             new float[]{cx + x1d, y1, cz + z1d}, new float[]{cx - x1d, y1, cz + z1d},
             new float[]{0, 0, 1, 0, 1, 1, 0, 1}, 1f, 1f, 1f, 1f);
    }

    private void side(float[] a, float[] b, float[] c, float[] d,
            float ua, float ub, float uc, float ud, float vBot, float vTop, float shade) {
        // Bottom corners get vBot and top corners get vTop, so the texture stretches across the
        // taper.
        quad(a, b, c, d, new float[]{ua, vBot, ub, vBot, uc, vTop, ud, vTop}, shade, shade, shade, shade);
    }

    /** UV sphere as a closed ellipsoid (organic bone shells). */
    void ellipsoid(float cx, float cy, float cz, float rx, float ry, float rz,
            int stacks, int slices, float uvs) {
        // Scales u by the larger horizontal radius so the texture repeat roughly follows the
        // equator's arc length.
        float ball = Math.max(rx, rz);
        for (int st = 0; st < stacks; st++) {
            // phi runs from 0 at the top pole (direction y = 1) to π at the bottom; stacks times
            // slices quads result, for example 12 × 16 = 192.
            float p0 = (float) Math.PI * st / stacks, p1 = (float) Math.PI * (st + 1) / stacks;
            for (int sl = 0; sl < slices; sl++) {
                float t0 = (float) (Math.PI * 2d * sl / slices), t1 = (float) (Math.PI * 2d * (sl + 1) / slices);
                // At the poles two of the four corners coincide, so those quads collapse to
                // triangles.
                ellipsoidVertex(cx, cy, cz, rx, ry, rz, p0, t0, ball, uvs);
                ellipsoidVertex(cx, cy, cz, rx, ry, rz, p0, t1, ball, uvs);
                ellipsoidVertex(cx, cy, cz, rx, ry, rz, p1, t1, ball, uvs);
                ellipsoidVertex(cx, cy, cz, rx, ry, rz, p1, t0, ball, uvs);
            }
        }
    }

    private void ellipsoidVertex(float cx, float cy, float cz, float rx, float ry, float rz,
            float phi, float theta, float ball, float uvs) {
        float sp = (float) Math.sin(phi), cp = (float) Math.cos(phi);
        float ct = (float) Math.cos(theta), st2 = (float) Math.sin(theta);
        // The unit-sphere direction places the vertex once scaled by the radii, and is also what
        // feeds shadeN; u is theta × ball / uvs and v is phi × ry / uvs.
        float nx = sp * ct, ny = cp, nz = sp * st2;
        vertex(cx + nx * rx, cy + ny * ry, cz + nz * rz,
                (theta * ball) / uvs, (phi * ry) / uvs,
                shadeN(nx, ny, nz));
    }

    /**
     * Swept tube along a centerline with per-sample radius. Caps omitted.
     * {@code p} is flattened xyz samples, {@code r} radii.
     */
    void tube(float[] p, float[] r, int sides, float uvs) {
        // Needs at least two samples, with p holding 3·n floats and adjacent samples apart,
        // because the tangent is divided by its length.
        int n = r.length;
        // build rings
        float[][][] ring = new float[n][sides + 1][3];
        float[][][] ringN = new float[n][sides + 1][3];
        float[] vAlong = new float[n];
        float pbx = 0, pby = 0, pbz = 0;
        for (int i = 0; i < n; i++) {
            // tangent
            int ip = Math.max(0, i - 1), in = Math.min(n - 1, i + 1);
            // Central difference between neighbours, one-sided at the first and last sample.
            float tx = p[in * 3] - p[ip * 3], ty = p[in * 3 + 1] - p[ip * 3 + 1], tz = p[in * 3 + 2] - p[ip * 3 + 2];
            float tl = (float) Math.sqrt(tx * tx + ty * ty + tz * tz);
            tx /= tl; ty /= tl; tz /= tl;
            // perp frame
            float ux, uy, uz;
            // The helper axis is world Y unless the tangent is within about 26° of vertical, where
            // X avoids a near-zero cross product; b is helper × tangent.
            if (Math.abs(ty) > 0.9f) { ux = 1; uy = 0; uz = 0; } else { ux = 0; uy = 1; uz = 0; }
            float bx = uy * tz - uz * ty, by = uz * tx - ux * tz, bz = ux * ty - uy * tx;
            // After the first ring, the previous ring's b is carried over onto this ring's plane so
            // neighbouring frames stay aligned instead of jumping with the helper axis.
            if (i > 0) {
                // Removes the tangent component from the previous b; if almost nothing remains,
                // the helper-axis b is kept.
                float d = pbx * tx + pby * ty + pbz * tz;
                float qx = pbx - d * tx, qy = pby - d * ty, qz = pbz - d * tz;
                if (qx * qx + qy * qy + qz * qz > 1e-6f) { bx = qx; by = qy; bz = qz; }
            }
            // After normalising, b and v = t × b form an orthonormal pair across the ring plane.
            float bl = (float) Math.sqrt(bx * bx + by * by + bz * bz);
            bx /= bl; by /= bl; bz /= bl;
            pbx = bx; pby = by; pbz = bz;
            float vx = ty * bz - tz * by, vy = tz * bx - tx * bz, vz = tx * by - ty * bx;
            if (i > 0) {
                float sdx = p[i * 3] - p[(i - 1) * 3], sdy = p[i * 3 + 1] - p[(i - 1) * 3 + 1], sdz = p[i * 3 + 2] - p[(i - 1) * 3 + 2];
                // Cumulative straight-line length between samples, which becomes the along-tube
                // texture coordinate.
                vAlong[i] = vAlong[i - 1] + (float) Math.sqrt(sdx * sdx + sdy * sdy + sdz * sdz);
            }
            // Produces sides + 1 points so the seam point at 2π repeats the first position with
            // its own UV; sides 6 gives angles 0°, 60° … 360°.
            for (int s = 0; s <= sides; s++) {
                float ang = (float) (Math.PI * 2 * s / sides);
                float ca = (float) Math.cos(ang), sa = (float) Math.sin(ang);
                float nx = bx * ca + vx * sa, ny = by * ca + vy * sa, nz = bz * ca + vz * sa;
                ringN[i][s][0] = nx; ringN[i][s][1] = ny; ringN[i][s][2] = nz;
                ring[i][s][0] = p[i * 3] + nx * r[i];
                ring[i][s][1] = p[i * 3 + 1] + ny * r[i];
                ring[i][s][2] = p[i * 3 + 2] + nz * r[i];
            }
        }
        for (int i = 0; i < n - 1; i++) {
            for (int s = 0; s < sides; s++) {
                // The around-tube coordinate wraps three texture repeats per circumference; the
                // along-tube one is arc length / uvs.
                float vA = (float) s / sides * 3f, vB = (float) (s + 1) / sides * 3f;
                float vv0 = vAlong[i] / uvs, vv1 = vAlong[i + 1] / uvs;
                // Emits (n − 1) × sides quads, each corner shaded from its ring normal.
                quad(ring[i][s], ring[i][s + 1], ring[i + 1][s + 1], ring[i + 1][s],
                        new float[]{vv0, vA, vv0, vB, vv1, vB, vv1, vA},
                        shadeN(ringN[i][s][0], ringN[i][s][1], ringN[i][s][2]),
                        shadeN(ringN[i][s + 1][0], ringN[i][s + 1][1], ringN[i][s + 1][2]),
                        shadeN(ringN[i + 1][s + 1][0], ringN[i + 1][s + 1][1], ringN[i + 1][s + 1][2]),
                        shadeN(ringN[i + 1][s][0], ringN[i + 1][s][1], ringN[i + 1][s][2]));
            }
        }
    }
}
