/*
 * Draws a growing haki overlay over a whole player model or over selected model parts. It stacks a
 * base texture and, for emission or conqueror, additive bolt layers on top. Both renderBody and
 * renderParts feed draw, which picks a growth stage from grow and cross-fades to the next stage.
 * With a model, the whole model is redrawn as is. With parts, each cube is cut at a height and
 * only its y >= cut side is emitted, plus a cap over the cut. Cube, polygon and vertex data are
 * read by reflection set up once in the static block, and if any lookup fails, parts are drawn
 * whole instead.
 */
package net.mcreator.umpremake.client.haki;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Vector3f;

@OnlyIn(Dist.CLIENT)
public final class HakiBodyRenderer {

    private HakiBodyRenderer() {}

    // Cubeの高さのうち切断線を置く割合
    private static final float LIMB_KEEP = 0.5F;

    // 半分切り描画用のreflection(取得できなければHALF_OK=falseで通常描画に戻す)
    private static final Field F_POLYGONS;
    private static final Field F_CUBES;
    private static final Field F_VERTICES;
    private static final Field F_POS;
    private static final Field F_U;
    private static final Field F_V;
    /**
     * True only when all six fields were found; renderHalfPart checks it before any reflective
     * read, so none of those reads ever runs on a null Field.
     */
    private static final boolean HALF_OK;
    static {
        // The polygon and vertex classes are never named directly: each is taken from the array
        // component type of the field before it, first polygons and then vertices. Any failure in
        // this chain clears all five fields together.
        Field pol = null, ver = null, pos = null, u = null, v = null;
        try {
            pol = ModelPart.Cube.class.getDeclaredField("polygons");
            pol.setAccessible(true);
            Class<?> cPoly = pol.getType().getComponentType();
            ver = cPoly.getDeclaredField("vertices");
            ver.setAccessible(true);
            Class<?> cVert = ver.getType().getComponentType();
            pos = cVert.getDeclaredField("pos");
            pos.setAccessible(true);
            u = cVert.getDeclaredField("u");
            u.setAccessible(true);
            v = cVert.getDeclaredField("v");
            v.setAccessible(true);
        } catch (Throwable ignored) { pol = ver = pos = u = v = null; }
        // cubes is looked up in its own try, so its failure alone is enough to turn HALF_OK off.
        Field cub = null;
        try {
            cub = ModelPart.class.getDeclaredField("cubes");
            cub.setAccessible(true);
        } catch (Throwable ignored) { cub = null; }
        F_CUBES = cub;
        F_POLYGONS = pol; F_VERTICES = ver; F_POS = pos; F_U = u; F_V = v;
        HALF_OK = cub != null && pol != null && ver != null && pos != null && u != null && v != null;
    }

    /**
     * Multiplier for bolt and shell alpha: 0.80 plus 0.20 times m_14031_ of a value that grows
     * with age at rate 0.9, and seed shifts that value so different entities get different phases.
     */
    private static float flicker(int seed, float age) {
        return 0.80f + 0.20f * Mth.m_14031_(age * 0.9f + seed);
    }

    // プレイヤー: PlayerModel全体をそのまま描く
    public static void renderBody(PoseStack ps, MultiBufferSource buf, int light,
            PlayerModel<AbstractClientPlayer> model,
            HakiOverlayState st, boolean conqueror, int pal, int seed, float age, float grow) {
        // Passing the model with null parts makes submit redraw the whole model, and it also skips
        // the enlarged shell pass in draw, which needs parts.
        draw(ps, buf, light, st, conqueror, pal, seed, age, grow, null, model);
    }

    // 部位群をpartsで渡して描く
    public static void renderParts(PoseStack ps, MultiBufferSource buf, int light,
            HakiOverlayState st, boolean conqueror, int pal, int seed, float age, float grow,
            ModelPart... parts) {
        // Passing parts with a null model routes every layer through the half-cut path and enables
        // the shell pass.
        draw(ps, buf, light, st, conqueror, pal, seed, age, grow, parts, null);
    }

    /**
     * Shared body of both entry points; the callers pass exactly one of parts and model as
     * non-null, and submit relies on that.
     */
    private static void draw(PoseStack ps, MultiBufferSource buf, int light,
            HakiOverlayState st, boolean conqueror, int pal, int seed, float age, float grow,
            ModelPart[] parts, PlayerModel<AbstractClientPlayer> model) {
        // Near-zero growth draws nothing, so no buffers are requested.
        if (grow <= 0.001F) return;

        // Eight growth stages, 0 to 7. If pos is 3.5, i is 3 and fr is 0.5, so stage 3 is drawn
        // fully and stage 4 is drawn on top at 0.5. At pos 7, i is 7 and fr is forced to 0, so
        // stage 8 is never requested.
        final int last = 7;
        float pos = Mth.m_14036_(grow, 0F, 1F) * last;
        int i = Math.min((int) pos, last);
        float fr = (i >= last) ? 0F : pos - i;
        // The bolt and shell layers of this call share one frame and one flicker value.
        int f = HakiOverlayTextures.frameFor(seed, age);
        float fl = flicker(seed, age);

        // 成長段階iのbaseを描き、次段階へはfrでクロスフェード
        renderBase(ps, buf, light, HakiOverlayTextures.base(st, i), 1F, parts, model);
        if (fr > 0.01F) renderBase(ps, buf, light, HakiOverlayTextures.base(st, i + 1), fr, parts, model);

        // 電撃はemission(紫)と覇王色(赤)のみ
        HakiOverlayState aura = (conqueror || st == HakiOverlayState.CONQUEROR) ? HakiOverlayState.CONQUEROR
                : st == HakiOverlayState.EMISSION ? HakiOverlayState.EMISSION : HakiOverlayState.NONE;
        // The bolts cross-fade both ways: stage i at (1 - fr) * flicker and stage i + 1 at fr *
        // flicker. With fr 0.25 and flicker 0.9, that gives 0.675 and 0.225.
        if (aura != HakiOverlayState.NONE) {
            renderGlow(ps, buf, HakiOverlayTextures.bolt(aura, pal, i, f), (1F - fr) * fl, parts, model);
            if (fr > 0.01F) renderGlow(ps, buf, HakiOverlayTextures.bolt(aura, pal, i + 1, f), fr * fl, parts, model);
        }

        // emission/覇王色は成長が0.35を超えると、部位を少し拡大したshellで発光を重ねる(partsがある時のみ)
        if (parts != null && (aura == HakiOverlayState.EMISSION || aura == HakiOverlayState.CONQUEROR)) {
            // Maps grow from 0.35..1 onto 0..1, so grow 0.675 gives vis 0.5.
            float vis = Mth.m_14036_((grow - 0.35F) / 0.65F, 0F, 1F);
            if (vis > 0.01F) {
                // Scale and alpha both rise with vis. For conqueror at vis 1, s is 1.05 and alpha
                // is 0.55 * flicker; at vis 0.5, s is 1.05 * 0.95 = 0.9975. Emission uses 1.03 and
                // 0.45 instead.
                float s = (aura == HakiOverlayState.CONQUEROR ? 1.05F : 1.03F) * (0.9F + 0.1F * vis);
                float alpha = (aura == HakiOverlayState.CONQUEROR ? 0.55F : 0.45F) * fl * vis;
                // The shell always uses the bolt frame of the last stage, whatever stage the base
                // has reached.
                VertexConsumer glow = buf.m_6299_(RenderType.m_110488_(
                        HakiOverlayTextures.bolt(aura, pal, last, f)));
                for (ModelPart p : parts) {
                    ps.m_85836_();
                    // Translating to the part's f_104200_/f_104201_/f_104202_ point divided by 16,
                    // scaling, then translating back scales the part about that point instead of
                    // about the origin.
                    ps.m_252880_(p.f_104200_ / 16f, p.f_104201_ / 16f, p.f_104202_ / 16f);
                    ps.m_85841_(s, s, s);
                    ps.m_252880_(-p.f_104200_ / 16f, -p.f_104201_ / 16f, -p.f_104202_ / 16f);
                    // The shell is emitted at packed light 0xF000F0, whatever light the caller
                    // passed.
                    renderHalfPart(ps, glow, 0xF000F0, 1F, 1F, 1F, alpha, p);
                    ps.m_85849_();
                }
            }
        }
    }

    private static void renderBase(PoseStack ps, MultiBufferSource buf, int light,
            ResourceLocation tex, float alpha,
            ModelPart[] parts, PlayerModel<AbstractClientPlayer> model) {
        // Base layers keep the caller's light and use a RenderType from m_110473_.
        VertexConsumer vc = buf.m_6299_(RenderType.m_110473_(tex));
        submit(ps, vc, light, alpha, parts, model);
    }

    /**
     * Unlike renderBase, takes no light argument and uses the m_110488_ render type.
     */
    private static void renderGlow(PoseStack ps, MultiBufferSource buf,
            ResourceLocation tex, float alpha,
            ModelPart[] parts, PlayerModel<AbstractClientPlayer> model) {
        // 加算合成で発光(フルブライト)
        VertexConsumer vc = buf.m_6299_(RenderType.m_110488_(tex));
        submit(ps, vc, 0xF000F0, alpha, parts, model);
    }

    /**
     * The r, g, b multipliers are fixed at 1 on both paths, so layers differ only by texture,
     * light and alpha.
     */
    private static void submit(PoseStack ps, VertexConsumer vc, int light, float a,
            ModelPart[] parts, PlayerModel<AbstractClientPlayer> model) {
        if (model != null) {
            // プレイヤーはモデル全体をそのまま描く
            model.m_7695_(ps, vc, light, OverlayTexture.f_118083_, 1F, 1F, 1F, a);
        } else {
            // 部位ごとに半分切りで描く
            for (ModelPart p : parts) renderHalfPart(ps, vc, light, 1F, 1F, 1F, a, p);
        }
    }

    // ---- 半分切り描画(各Cubeを高さ方向の切断線で切り、y>=cut側だけ描く) ----

    // 1部位を描く: reflectionが使えなければ通常描画、使えればCubeごとに半分切りで描く
    private static void renderHalfPart(PoseStack ps, VertexConsumer vc, int light,
            float r, float g, float b, float a, ModelPart part) {
        // When part.f_104207_ is false, the part is skipped on both paths.
        if (!part.f_104207_) return;
        if (!HALF_OK) {
            // Fallback when reflection is unavailable: the part is drawn whole with m_104306_,
            // with no cut and no cap.
            part.m_104306_(ps, vc, light, OverlayTexture.f_118083_, r, g, b, a);
            return;
        }
        // Cubes are emitted after m_104299_ applies the part's transform; the enclosing
        // m_85836_/m_85849_ calls bracket that step.
        ps.m_85836_();
        part.m_104299_(ps); // 部位の移動・回転を適用
        // Only the part's own cubes are read; child parts are not visited here.
        for (ModelPart.Cube cube : getCubes(part)) {
            renderHalfCube(ps, vc, light, r, g, b, a, cube);
        }
        ps.m_85849_();
    }

    /**
     * Copies the reflected cubes list into a new list. If the read or a cast fails, whatever was
     * gathered so far is returned, possibly nothing, and a part with no cubes draws nothing.
     */
    private static List<ModelPart.Cube> getCubes(ModelPart part) {
        List<ModelPart.Cube> out = new ArrayList<>();
        try {
            for (Object o : (List<?>) F_CUBES.get(part)) {
                out.add((ModelPart.Cube) o);
            }
        } catch (Throwable ignored) {}
        return out;
    }

    private static void renderHalfCube(PoseStack ps, VertexConsumer vc, int light,
            float r, float g, float b, float a, ModelPart.Cube cube) {
        // Cut sits at LIMB_KEEP of the way from f_104336_ to f_104339_, so a cube spanning 0 to 12
        // is cut at 6.
        float cut = cube.f_104336_ + (cube.f_104339_ - cube.f_104336_) * LIMB_KEEP;
        float capU = 0F, capV = 0F;
        boolean haveCapUv = false;
        // Each polygon is classified by the y of its normal: above 0.5 it is drawn whole, below
        // -0.5 it is dropped, and anything between (the sides) is clipped to y >= cut.
        for (Object poly : getPolys(cube)) {
            List<float[]> v = readVerts(poly); // {x,y,z,u,v}
            // Polygons with fewer than three readable vertices give no normal and are skipped.
            if (v.size() < 3) continue;
            float[] n = faceNormal(v);
            if (n[1] > 0.5F) {
                // +Y面: clipせずそのまま描き、UVの平均をcapに使う
                emitPoly(ps, vc, light, r, g, b, a, v, n);
                float su = 0F, sv = 0F;
                for (float[] p : v) { su += p[3]; sv += p[4]; }
                // Each upward face overwrites the cap UV with its vertex average, so the last such
                // face wins.
                capU = su / v.size(); capV = sv / v.size();
                haveCapUv = true;
            } else if (n[1] < -0.5F) {
                continue; // -Y面は描かない
            } else {
                // Vertices are read again for clipping, so the clipper works on fresh arrays
                // rather than those in v.
                List<float[]> clipped = clipAbove(readVerts(poly), cut);
                if (clipped.size() >= 3) emitPoly(ps, vc, light, r, g, b, a, clipped, n);
                // A side face seeds the cap UV from its first clipped vertex only while no upward
                // face has been seen; a later upward face still replaces it.
                if (!haveCapUv && !clipped.isEmpty()) { capU = clipped.get(0)[3]; capV = clipped.get(0)[4]; haveCapUv = true; }
            }
        }
        // The cap is always emitted at the cut; if no face set a UV, it samples 0, 0.
        emitCap(ps, vc, light, r, g, b, a, cube, cut, capU, capV);
    }

    private static Object[] getPolys(ModelPart.Cube cube) {
        // A failed read yields an empty array, so that cube draws only its cap.
        try { return (Object[]) F_POLYGONS.get(cube); }
        catch (Throwable t) { return new Object[0]; }
    }

    // 各頂点を{x,y,z,u,v}の新しい配列にコピーする
    private static List<float[]> readVerts(Object polygon) {
        // Reading stops at the first failing vertex and the partial list is returned; the caller
        // skips it if fewer than three vertices remain.
        List<float[]> out = new ArrayList<>(4);
        try {
            Object[] verts = (Object[]) F_VERTICES.get(polygon);
            for (Object o : verts) {
                Vector3f pos = (Vector3f) F_POS.get(o);
                out.add(new float[]{pos.x(), pos.y(), pos.z(), F_U.getFloat(o), F_V.getFloat(o)});
            }
        } catch (Throwable ignored) {}
        return out;
    }

    /**
     * Normal is the cross product (b - a) x (c - a) of the first three vertices, so it follows
     * winding order. A degenerate triangle, with length under 1e-6, returns straight up, and
     * renderHalfCube then treats it as an upward face and draws it unclipped.
     */
    private static float[] faceNormal(List<float[]> v) {
        float[] a = v.get(0), b = v.get(1), c = v.get(2);
        float ax = b[0] - a[0], ay = b[1] - a[1], az = b[2] - a[2];
        float bx = c[0] - a[0], by = c[1] - a[1], bz = c[2] - a[2];
        float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (len < 1e-6F) return new float[]{0, 1, 0};
        return new float[]{nx / len, ny / len, nz / len};
    }

    // Sutherland-Hodgman: y>=cutの側だけ残す(辺と交差する頂点はUVも線形補間)
    private static List<float[]> clipAbove(List<float[]> poly, float cut) {
        // Single-plane pass. For a quad with y values 0, 0, 10, 10 and cut 5, edge two adds a
        // crossing at t = 0.5, vertices three and four are kept, and edge four adds another
        // crossing, giving four vertices for the upper half. An edge is split only when its ends
        // lie on opposite sides, so b[1] - a[1] is never zero in the division.
        List<float[]> out = new ArrayList<>();
        int n = poly.size();
        for (int i = 0; i < n; i++) {
            float[] a = poly.get(i);
            float[] b = poly.get((i + 1) % n);
            // A vertex lying exactly on the cut counts as kept.
            boolean ain = a[1] >= cut;
            boolean bin = b[1] >= cut;
            if (ain) out.add(a);
            if (ain != bin) {
                float t = (cut - a[1]) / (b[1] - a[1]);
                out.add(new float[]{a[0] + (b[0] - a[0]) * t, cut, a[2] + (b[2] - a[2]) * t,
                        a[3] + (b[3] - a[3]) * t, a[4] + (b[4] - a[4]) * t});
            }
        }
        return out;
    }

    private static void emitPoly(PoseStack ps, VertexConsumer vc, int light,
            float r, float g, float b, float a, List<float[]> verts, float[] n) {
        // 法線をposeの法線行列で変換して正規化
        PoseStack.Pose last = ps.m_85850_();
        // The face normal is transformed once here with m_252943_, normalized, and shared by every
        // vertex of the polygon.
        org.joml.Vector3f nn = new org.joml.Vector3f(n[0], n[1], n[2]);
        last.m_252943_().transform(nn);
        nn.normalize();
        // 多角形は三角形fanに分け、各三角形を最後の頂点を重ねた4頂点quadとして出す
        for (int i = 1; i < verts.size() - 1; i++) {
            // A quad yields triangles (0,1,2) and (0,2,3), emitted as 8 vertices. A five-vertex
            // clip result gives three triangles and 12 vertices, and each group of four repeats
            // its third vertex.
            emitVert(ps, vc, light, r, g, b, a, verts.get(0), nn);
            emitVert(ps, vc, light, r, g, b, a, verts.get(i), nn);
            emitVert(ps, vc, light, r, g, b, a, verts.get(i + 1), nn);
            emitVert(ps, vc, light, r, g, b, a, verts.get(i + 1), nn);
        }
    }

    private static void emitVert(PoseStack ps, VertexConsumer vc, int light,
            float r, float g, float b, float a, float[] v, org.joml.Vector3f n) {
        PoseStack.Pose last = ps.m_85850_();
        // Cube coordinates are divided by 16 before being placed with the pose's m_252922_ matrix,
        // and the overlay value is fixed to OverlayTexture.f_118083_.
        vc.m_252986_(last.m_252922_(), v[0] / 16f, v[1] / 16f, v[2] / 16f)
                .m_85950_(r, g, b, a)
                .m_7421_(v[3], v[4])
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(last.m_252943_(), n.x(), n.y(), n.z())
                .m_5752_();
    }

    // 切断面に表裏2枚のquadで蓋をする(UVは全頂点で同じ値)
    private static void emitCap(PoseStack ps, VertexConsumer vc, int light,
            float r, float g, float b, float a, ModelPart.Cube cube, float cut,
            float u, float v) {
        // The cap spans the cube's f_104335_ to f_104338_ in x and f_104337_ to f_104340_ in z, at
        // height cut.
        float[] p00 = {cube.f_104335_, cut, cube.f_104337_, u, v};
        float[] p10 = {cube.f_104338_, cut, cube.f_104337_, u, v};
        float[] p11 = {cube.f_104338_, cut, cube.f_104340_, u, v};
        float[] p01 = {cube.f_104335_, cut, cube.f_104340_, u, v};
        List<float[]> up = new ArrayList<>(4);
        up.add(p00); up.add(p10); up.add(p11); up.add(p01);
        // The two quads have opposite vertex order and opposite normals, so one faces each side of
        // the cut.
        emitPoly(ps, vc, light, r, g, b, a, up, new float[]{0, -1, 0});
        List<float[]> down = new ArrayList<>(4);
        down.add(p00); down.add(p01); down.add(p11); down.add(p10);
        emitPoly(ps, vc, light, r, g, b, a, down, new float[]{0, 1, 0});
    }
}
