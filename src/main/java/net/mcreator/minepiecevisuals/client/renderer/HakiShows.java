/*
 * Draws the procedural lightning effects for a conqueror entity. Each public-facing routine
 * (anime, wifiRise, wifiStorm, wifiStrike) takes the elapsed tick count t and the lifetime, and
 * works out a global alpha that fades in and out. It then builds polyline paths through HakiFx and
 * draws them in a fixed order: additive halo ribbons and rings, then dark blended core ribbons,
 * then camera-facing glows. Shape randomness comes from HakiFx.rnd and mix, keyed by the entity
 * seed plus a time step. The same seed and step therefore give the same shape until the step
 * advances. Every routine returns early without drawing if the camera cannot be located.
 */
package net.mcreator.minepiecevisuals.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiecevisuals.client.MpvRenderTypes;
import net.mcreator.minepiecevisuals.entity.ConquerorVisualEntity;
import net.mcreator.minepiecevisuals.util.MpvRules;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

final class HakiShows {
   private static final double TAU = 6.283185307179586;
   /**
    * Per-variant width multiplier, indexed by the anime variant number, so a variant must fall in
    * 0..5.
    */
   private static final float[] WIDTH_VAR = new float[]{1.0F, 1.0F, 0.9F, 1.3F, 1.5F, 0.7F};

   private HakiShows() {
   }

   /**
    * Clamps to [0,1]. It is used everywhere a ratio of ticks becomes a progress fraction.
    */
   static float clamp01(float v) {
      return v < 0.0F ? 0.0F : (v > 1.0F ? 1.0F : v);
   }

   /**
    * Cubic ease-out: fast start, slow finish. For example p=0.5 gives q=0.5 and a result of
    * 1-0.125=0.875; p at or above 1 gives 1.
    */
   static float ease(float p) {
      float q = 1.0F - clamp01(p);
      return 1.0F - q * q * q;
   }

   // Camera position relative to the entity, or null when the camera is unavailable.
   private static Vec3 camLocal(ConquerorVisualEntity e, float pt) {
      // Any failure while reading the camera turns into null, and every caller treats null as
      // "draw nothing this frame".
      try {
         return Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().m_82546_(e.m_20318_(pt));
      } catch (Exception ex) {
         return null;
      }
   }

   /**
    * Widens strokes as the camera moves away, so bolts stay visible at range. At distance 50 it
    * gives 1+0.6=1.6, and the cap of 2.4 is reached at about 117 blocks. The result is never below
    * 1.
    */
   private static float boost(Vec3 cam, float cap) {
      return Math.max(1.0F, Math.min(cap, 1.0F + (float)cam.m_82553_() * 0.012F));
   }

   /**
    * Rotating the unit X and Y axes by the camera rotation gives the screen-right and screen-up
    * directions used to build billboard glows.
    */
   private static Vector3f right(Quaternionf q) {
      return q.transform(new Vector3f(1.0F, 0.0F, 0.0F));
   }

   private static Vector3f up(Quaternionf q) {
      return q.transform(new Vector3f(0.0F, 1.0F, 0.0F));
   }

   // Raises every point below y up to y.
   private static List<HakiFx.Path> floorClamp(List<HakiFx.Path> in, double y) {
      List<HakiFx.Path> out = new ArrayList<>(in.size());

      for (HakiFx.Path p : in) {
         List<Vec3> pts = new ArrayList<>(p.pts().size());

         for (Vec3 v : p.pts()) {
            pts.add(v.f_82480_ < y ? new Vec3(v.f_82479_, y, v.f_82481_) : v);
         }

         out.add(new HakiFx.Path(pts, p.w(), p.start()));
      }

      return out;
   }

   // Adds the trunk and branches cut to the grown fraction; the trunk tip is recorded for a glow.
   private static void addGrown(List<HakiFx.Path> bolt, float grown, List<HakiFx.Path> paths, List<Vec3> tips, List<Float> tipK) {
      // Element 0 of a lightning result is treated as the trunk; later elements are branches, each
      // with its own start fraction.
      HakiFx.Path trunk = bolt.get(0);
      List<Vec3> tp = HakiFx.truncate(trunk.pts(), grown);
      if (tp.size() >= 2) {
         paths.add(new HakiFx.Path(tp, 1.0F, 0.0F));
         tips.add(tp.get(tp.size() - 1));
         // A trunk still growing gets a brighter, larger tip glow (1.9) than a fully grown one
         // (1.0).
         tipK.add(grown < 0.999F ? 1.9F : 1.0F);
      }

      for (int k = 1; k < bolt.size(); k++) {
         HakiFx.Path br = bolt.get(k);
         // A branch only starts once the trunk passes its start point, then reaches full length
         // when grown hits 1. For example, start 0.4 and grown 0.7 give 0.3/0.601, about 0.5. The
         // 0.001 avoids dividing by zero when start is 1.
         float bf = clamp01((grown - br.start()) / (1.0F - br.start() + 0.001F));
         List<Vec3> bp = HakiFx.truncate(br.pts(), bf);
         if (bp.size() >= 2) {
            paths.add(new HakiFx.Path(bp, br.w(), br.start()));
         }
      }
   }

   /**
    * Returns the path set for bolt i of n in the radial burst. Angle, reach and height come from
    * per-bolt random values keyed by seed and i, so they stay fixed. The jagged shape is keyed by
    * s, which changes with the time step.
    */
   static List<HakiFx.Path> buildBolt(int variant, int i, int n, int seed, float t, float maxR) {
      float rate = variant == 5 ? 0.75F : 0.5F;
      // The shape re-randomises once per 1/rate ticks: every 2 ticks, or every 1.33 for variant 5.
      // The i*0.73 offset staggers the changes between bolts. For example t=10, i=2 gives
      // floor(11.46*0.5)=5.
      int step = (int)Math.floor((double)((t + (float)i * 0.73F) * rate));
      int s = HakiFx.mix(seed, i, step);
      double sector = 6.283185307179586 / n;
      // Bolts are spread one per equal sector and jittered by up to ±35% of the sector. With n=12,
      // each sector is about 0.52 rad.
      double ang = sector * i + (HakiFx.rnd(seed, i, 7) - 0.5F) * sector * 0.7;
      // Reach falls between 55% and 100% of maxR, and the start height between 1 and 1.9.
      float reach = maxR * (0.55F + 0.45F * HakiFx.rnd(seed, i, 11));
      float y0 = 1.0F + 0.9F * HakiFx.rnd(seed, i, 13);
      double ca = Math.cos(ang);
      double sa = Math.sin(ang);
      switch (variant) {
         case 1:
         {
            // Variant 1 aims each bolt upward at an elevation between 14 and 60 degrees.
            double el = Math.toRadians((double)(14.0F + 46.0F * HakiFx.rnd(seed, i, 17)));
            double len = reach * 0.95;
            Vec3 a = new Vec3(ca, (double)y0, sa);
            Vec3 b = new Vec3(ca * Math.cos(el) * len, (double)y0 + Math.sin(el) * len * 0.9, sa * Math.cos(el) * len);
            return HakiFx.lightning(a, b, s, 0.2F, 4, 2);
         }
         case 2:
         {
            // Variant 2 bends each bolt along six control points. The whole pattern turns slowly
            // with t, and even and odd bolts sweep in opposite directions.
            double rot = t * 0.045;
            double sweep = (i % 2 == 0 ? 1 : -1) * (0.9 + 0.5 * HakiFx.rnd(seed, i, 19));
            List<Vec3> ctl = new ArrayList<>();

            for (int j = 0; j <= 5; j++) {
               double f = (double)j / 5.0;
               // Radius runs from 1 at the first control point to reach at the last, while height
               // sags toward the end and bulges by up to 0.7 in the middle.
               double r = 1.0 + (reach - 1.0) * f;
               double aj = ang + rot + sweep * f;
               double y = (double)y0 * (1.0 - 0.5 * f) + Math.sin(f * Math.PI) * 0.7;
               ctl.add(new Vec3(Math.cos(aj) * r, y, Math.sin(aj) * r));
            }

            return HakiFx.lightningVia(ctl, s, 0.14F, 2, 1);
         }
         case 3:
         {
            double len = maxR * (0.8 + 0.3 * HakiFx.rnd(seed, i, 11));
            // Variant 3 runs bolts almost flat along the ground and clamps them to a height of
            // 0.06.
            Vec3 a = new Vec3(ca, 0.25, sa);
            Vec3 b = new Vec3(ca * len, 0.2, sa * len);
            return floorClamp(HakiFx.lightning(a, b, s, 0.34F, 4, 3), 0.06);
         }
         case 4:
         {
            double len = maxR * (0.85 + 0.15 * HakiFx.rnd(seed, i, 11));
            // Variant 4 starts bolts at radius 1.5 and sends them out nearly to maxR; the caller
            // also uses fewer of them.
            Vec3 a = new Vec3(ca * 1.5, 1.2, sa * 1.5);
            Vec3 b = new Vec3(ca * len, Math.max(0.3, 1.2 + (double)(HakiFx.rnd(s, 1, 0) - 0.5F) * 1.2), sa * len);
            return HakiFx.lightning(a, b, s, 0.15F, 5, 3);
         }
         case 5:
         {
            // Variant 5 draws short bolts whose length is 1.4 plus a fraction of maxR, starting at
            // random heights between 0.2 and 2.1.
            double len = 1.4 + (double)maxR * 0.22 * (0.5 + (double)HakiFx.rnd(seed, i, 11));
            double ys = 0.2 + 1.9 * HakiFx.rnd(seed, i, 13);
            Vec3 a = new Vec3(ca * 0.5, ys, sa * 0.5);
            Vec3 b = new Vec3(ca * len, Math.max(0.1, ys + (double)(HakiFx.rnd(s, 1, 0) - 0.5F) * 2.2), sa * len);
            return HakiFx.lightning(a, b, s, 0.3F, 3, 0);
         }
         default:
         {
            // The default variant ends each bolt at a random height no lower than 0.25. Bolts
            // longer than 75% of maxR get the larger final lightning argument.
            float y1 = Math.max(0.25F, y0 + (HakiFx.rnd(s, 1, 0) - 0.5F) * 1.6F);
            Vec3 a = new Vec3(ca, (double)y0, sa);
            Vec3 b = new Vec3(ca * reach, (double)y1, sa * reach);
            return HakiFx.lightning(a, b, s, 0.2F, 4, reach > maxR * 0.75F ? 2 : 1);
         }
      }
   }

   /**
    * Radial burst effect. It grows the bolts outward, shows expanding ground rings and optional
    * vertical bolts, and then retracts everything during the last 8 ticks of life.
    */
   static void anime(
      ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt, Quaternionf camQ
   ) {
      float maxR = Math.max(4.0F, e.getSize());
      float wMul = Math.max(0.5F, Math.min(2.0F, e.getWidth()));
      float rem = (float)life - t;
      // Alpha ramps in over the first 3 ticks and out over the last 12. For example, life 100 and
      // t=94 give rem=6 and A=0.5.
      float A = t < 3.0F ? t / 3.0F : 1.0F;
      if (rem < 12.0F) {
         A = Math.min(A, Math.max(0.0F, rem / 12.0F));
      }

      if (!(A <= 0.01F)) {
         int variant = MpvRules.animeVariant();
         int growTicks = MpvRules.animeGrow();
         // Overall growth progress. A growTicks value of 0 or less means the bolts appear fully
         // grown at once.
         float g = growTicks <= 0 ? 1.0F : clamp01(t / (float)growTicks);
         // Retract factor, going from 1 down to 0 across the final 8 ticks. It multiplies every
         // grown fraction, so the bolts shrink back.
         float ret = clamp01(rem / 8.0F);
         int tint = e.getTint();
         int seed = e.getSeed();
         float[] cFill = ConquerorVisualRenderer.fill(tint);
         float[] cRim = ConquerorVisualRenderer.rim(tint);
         float[] cDark = ConquerorVisualRenderer.dark(tint);
         Vec3 cam = camLocal(e, pt);
         if (cam != null) {
            Matrix4f m = ps.m_85850_().m_252922_();
            float distBoost = boost(cam, 2.4F);
            float wBase = (0.1F + 0.012F * maxR) * wMul * distBoost * WIDTH_VAR[variant];
            // Slow brightness pulse between 0.76 and 1.0. The seed bits shift its phase, so
            // separate entities don't pulse together.
            float breathe = 0.88F + 0.12F * (float)Math.sin((double)(t * 1.9F + (float)(seed & 1023) * 0.37F));
            int n = MpvRules.animeBolts();
            // Variant 4 uses a third as many bolts, but at least 4; variant 5 uses 40% more,
            // capped at 40. For example n=20 gives 6 or 28.
            if (variant == 4) {
               n = Math.max(4, n / 3);
            } else if (variant == 5) {
               n = Math.min(40, (int)((float)n * 1.4F));
            }

            List<HakiFx.Path> paths = new ArrayList<>();
            List<Vec3> tips = new ArrayList<>();
            List<Float> tipK = new ArrayList<>();

            for (int i = 0; i < n; i++) {
               List<HakiFx.Path> bolt = buildBolt(variant, i, n, seed, t, maxR);
               // Each bolt waits a random delay of up to 45% of the growth time, then grows over
               // the remainder. For example, g=0.6 with a delay of 0.3 gives p=0.3/0.7, about
               // 0.43.
               float delay = growTicks > 0 ? 0.45F * HakiFx.rnd(seed, i, 21) : 0.0F;
               float p = clamp01((g - delay) / (1.0F - delay));
               addGrown(bolt, ease(p) * ret, paths, tips, tipK);
            }

            if (MpvRules.animeVertical()) {
               // Three vertical bolts rise from height 2 to between 5 and 7.5. Using 100+i as the
               // index gives them random values separate from the burst bolts.
               for (int i = 0; i < 3; i++) {
                  int step = (int)Math.floor((double)((t + (float)i * 1.1F) * 0.5F));
                  int s = HakiFx.mix(seed, 100 + i, step);
                  float vx = (HakiFx.rnd(seed, 100 + i, 1) - 0.5F) * 2.4F;
                  float vz = (HakiFx.rnd(seed, 100 + i, 2) - 0.5F) * 2.4F;
                  Vec3 a = new Vec3(vx * 0.3, 2.0, vz * 0.3);
                  Vec3 b = new Vec3((double)vx, 5.0 + (double)(2.5F * HakiFx.rnd(seed, 100 + i, 3)), (double)vz);
                  addGrown(HakiFx.lightning(a, b, s, 0.24F, 4, 1), ease(g) * ret, paths, tips, tipK);
               }
            }

            VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
            int rings = MpvRules.animeRings();
            float period = variant == 4 ? 26.0F : 18.0F;

            for (int k = 0; k < rings; k++) {
               // Rings are spaced evenly across one period. With a period of 18 and 3 rings, they
               // start 6 ticks apart; a ring is skipped until its start time.
               float tk = t - (float)k * (period / (float)rings);
               if (!(tk < 0.0F)) {
                  float q = tk / period % 1.0F;
                  // Radius eases out quadratically from 6% of maxR to the full maxR each period.
                  // Fade is (1-q)^2 with a quick fade-in over the first eighth of the period.
                  float rr = maxR * (0.06F + 0.94F * (1.0F - (1.0F - q) * (1.0F - q)));
                  float fade = (1.0F - q) * (1.0F - q) * Math.min(1.0F, q * 8.0F);
                  float hw = (0.05F + 0.015F * rr) * wMul * distBoost * (variant == 4 ? 1.8F : 1.0F);
                  HakiFx.ring(add, m, 0.06F, rr, hw * 3.2F, 72, A * fade * 0.45F, cFill, true);
                  HakiFx.ring(add, m, 0.07F, rr, hw * 1.1F, 72, A * fade * 0.95F, cRim, true);
               }
            }

            // Each path is drawn twice additively, first as a wide dim fill halo and then as a
            // narrower bright rim layer.
            for (HakiFx.Path p : paths) {
               float w = wBase * p.w();
               HakiFx.ribbon(add, m, p.pts(), cam, w * 5.2F, w * 1.6F, A * 0.42F * breathe, cFill, true);
               HakiFx.ribbon(add, m, p.pts(), cam, w * 2.8F, w * 0.8F, A * 0.95F * breathe, cRim, true);
            }

            // The dark core is drawn after the halos with blended, non-additive output, giving the
            // bolts a dark centre line.
            VertexConsumer core = buf.m_6299_(MpvRenderTypes.BOLT_BLEND);

            for (HakiFx.Path p : paths) {
               float w = wBase * p.w();
               HakiFx.ribbon(core, m, p.pts(), cam, w * 1.5F, w * 0.5F, A * 0.97F, cDark, false);
            }

            Vector3f right = right(camQ);
            Vector3f up = up(camQ);
            VertexConsumer gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
            // The centre glow starts at 35% of its size and strength and reaches full size as
            // growth completes.
            float centre = 0.35F + 0.65F * ease(g);
            HakiFx.glow(gl, m, right, up, 0.0F, 1.2F, 0.0F, (2.2F + maxR * 0.22F) * centre, A * 0.35F * breathe * centre, cFill);
            float flashLen = variant == 4 ? 9.0F : 5.0F;
            // An opening flash fades linearly over 5 ticks, or 9 for variant 4, and is skipped
            // once it is below 0.02.
            float flash = Math.max(0.0F, 1.0F - t / flashLen);
            if (flash > 0.02F) {
               HakiFx.glow(gl, m, right, up, 0.0F, 1.2F, 0.0F, 3.0F + maxR * (variant == 4 ? 0.7F : 0.4F) * flash, A * flash * 0.8F, cRim);
            }

            // Tip glows use the per-tip factor recorded by addGrown, so tips still growing appear
            // larger and brighter.
            for (int i = 0; i < tips.size(); i++) {
               Vec3 tp = tips.get(i);
               float k = tipK.get(i);
               HakiFx.glow(gl, m, right, up, (float)tp.f_82479_, (float)tp.f_82480_, (float)tp.f_82481_, wBase * 5.0F * k, Math.min(1.0F, A * 0.5F * k * breathe), cRim);
            }
         }
      }
   }

   /**
    * Point j of N on one of four helix strands. Strands are a quarter-turn apart and wind 6 rad up
    * the height H while the helix turns with t. The radius widens with pr, narrows 35% toward the
    * top, and ripples by ±0.25. The jitter is keyed by step, so it re-randomises every 2 ticks.
    * The offsets 9001 and 4501 give x, y and z separate random values.
    */
   private static Vec3 helixPt(int strand, int j, int N, float H, float pr, float t, int seed, int step) {
      float f = (float)j / (float)N;
      double y = (double)(f * H);
      double ang = (double)strand * Math.PI / 2.0 + (double)f * 6.0 + (double)t * 0.07;
      double r = (1.4 + 3.2 * pr) * (1.0 - 0.35 * f) + Math.sin(f * 11.0F + strand * 1.7) * 0.25;
      float nx = (HakiFx.rnd(seed + strand, j, step) - 0.5F) * 0.45F;
      float nz = (HakiFx.rnd(seed + strand, j, step + 9001) - 0.5F) * 0.45F;
      float ny = (HakiFx.rnd(seed + strand, j, step + 4501) - 0.5F) * 0.3F;
      return new Vec3(Math.cos(ang) * r + (double)nx, y + (double)ny, Math.sin(ang) * r + (double)nz);
   }

   /**
    * Rising spiral column effect. Four jittered helix strands grow from 4 to 40 blocks tall over
    * 60 ticks, with random side branches, ground rings and glows spaced up the column.
    */
   static void wifiRise(
      ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt, Quaternionf camQ
   ) {
      float rem = (float)life - t;
      // Alpha fades in over 4 ticks and out over the last 15.
      float A = clamp01(t / 4.0F);
      if (rem < 15.0F) {
         A = Math.min(A, rem / 15.0F);
      }

      if (!(A <= 0.01F)) {
         int tint = e.getTint();
         int seed = e.getSeed();
         float[] cFill = ConquerorVisualRenderer.fill(tint);
         float[] cRim = ConquerorVisualRenderer.rim(tint);
         float[] cDark = ConquerorVisualRenderer.dark(tint);
         Vec3 cam = camLocal(e, pt);
         if (cam != null) {
            Matrix4f m = ps.m_85850_().m_252922_();
            float distBoost = boost(cam, 2.6F);
            float pr = clamp01(t / 60.0F);
            // With pr=0.5, ease gives 0.875, so H is 4+31.5=35.5. Strand width grows slightly with
            // height.
            float H = 4.0F + 36.0F * ease(pr);
            float wBase = (0.16F + 0.006F * H) * distBoost;
            int step = (int)Math.floor((double)(t * 0.5F));
            int N = 36;
            List<HakiFx.Path> paths = new ArrayList<>();

            for (int s = 0; s < 4; s++) {
               // Each strand has 37 points (0..36 inclusive), which is why the list is presized to
               // 37.
               List<Vec3> pts = new ArrayList<>(37);

               for (int j = 0; j <= 36; j++) {
                  pts.add(helixPt(s, j, 36, H, pr, t, seed, step));
               }

               paths.add(new HakiFx.Path(pts, 1.0F, 0.0F));
            }

            for (int k = 0; k < 8; k++) {
               int s = k % 4;
               // Branch roots sit between points 3 and 32, away from both ends of the strand.
               int j = 3 + (int)(HakiFx.rnd(seed, k, step) * 30.0F);
               Vec3 a = helixPt(s, j, 36, H, pr, t, seed, step);
               // The branch heads radially outward from the column axis. Its vertical part is
               // biased upward, because rnd-0.3 lies between -0.3 and 0.7 of len.
               double out = Math.atan2(a.f_82481_, a.f_82479_);
               double len = 2.5 + 3.0 * HakiFx.rnd(seed, k, step + 77);
               Vec3 b = a.m_82549_(
                  new Vec3(
                     Math.cos(out) * len,
                     (double)((HakiFx.rnd(seed, k, step + 5) - 0.3F) * len),
                     Math.sin(out) * len
                  )
               );
               // Only the trunk of each branch bolt is kept, at half width.
               HakiFx.Path br = HakiFx.lightning(a, b, HakiFx.mix(seed, 50 + k, step), 0.3F, 3, 0).get(0);
               paths.add(new HakiFx.Path(br.pts(), 0.5F, 0.0F));
            }

            VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);

            for (int k = 0; k < 3; k++) {
               // Three rings start 8 ticks apart and expand from radius 3 to 14 over each 30-tick
               // cycle.
               float tk = t - (float)k * 8.0F;
               if (!(tk < 0.0F)) {
                  float q = tk / 30.0F % 1.0F;
                  float rr = 3.0F + 11.0F * ease(q);
                  float fade = (1.0F - q) * (1.0F - q) * Math.min(1.0F, q * 6.0F);
                  float hw = (0.08F + 0.012F * rr) * distBoost;
                  HakiFx.ring(add, m, 0.06F, rr, hw * 3.2F, 72, A * fade * 0.4F, cFill, true);
                  HakiFx.ring(add, m, 0.07F, rr, hw * 1.1F, 72, A * fade * 0.9F, cRim, true);
               }
            }

            for (HakiFx.Path p : paths) {
               float w = wBase * p.w();
               HakiFx.ribbon(add, m, p.pts(), cam, w * 4.8F, w * 1.6F, A * 0.4F, cFill, true);
               HakiFx.ribbon(add, m, p.pts(), cam, w * 2.4F, w * 0.8F, A * 0.95F, cRim, true);
            }

            VertexConsumer core = buf.m_6299_(MpvRenderTypes.BOLT_BLEND);

            for (HakiFx.Path p : paths) {
               float w = wBase * p.w();
               HakiFx.ribbon(core, m, p.pts(), cam, w * 1.3F, w * 0.45F, A * 0.97F, cDark, false);
            }

            VertexConsumer gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
            Vector3f right = right(camQ);
            Vector3f up = up(camQ);

            // Seven soft glows are spaced evenly from the ground to the column top, so the column
            // lights up as it grows.
            for (int k = 0; k <= 6; k++) {
               float y = H * (float)k / 6.0F;
               HakiFx.glow(gl, m, right, up, 0.0F, y, 0.0F, 3.0F + 0.12F * H, A * 0.16F, cFill);
            }

            float flash = Math.max(0.0F, 1.0F - t / 6.0F);
            HakiFx.glow(gl, m, right, up, 0.0F, 0.8F, 0.0F, 6.0F + 8.0F * flash, A * (0.3F + 0.6F * flash), cRim);
         }
      }
   }

   /**
    * Storm cloud effect. A ring of dark cloud blobs spreads out at height 30, with lightning
    * arcing between blobs and stubs striking down from them, above a dashed warning ring on the
    * ground. The stage value (1 to 3) scales speed, brightness and bolt counts.
    */
   static void wifiStorm(
      ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt, Quaternionf camQ
   ) {
      float rem = (float)life - t;
      float A = clamp01(t / 10.0F);
      if (rem < 14.0F) {
         A = Math.min(A, rem / 14.0F);
      }

      if (!(A <= 0.01F)) {
         // Stage is clamped to 1..3, so out-of-range skill values still pick a valid look.
         int stage = Math.max(1, Math.min(3, e.getSkill()));
         float R = Math.max(6.0F, e.getSize());
         float zone = Math.max(3.0F, e.getWidth());
         int tint = e.getTint();
         int seed = e.getSeed();
         float[] cFill = ConquerorVisualRenderer.fill(tint);
         float[] cRim = ConquerorVisualRenderer.rim(tint);
         float[] cDark = ConquerorVisualRenderer.dark(tint);
         // The cloud colour is the dark tint reduced to 55%.
         float[] cCloud = new float[]{cDark[0] * 0.55F, cDark[1] * 0.55F, cDark[2] * 0.55F};
         Vec3 cam = camLocal(e, pt);
         if (cam != null) {
            Matrix4f m = ps.m_85850_().m_252922_();
            Vector3f right = right(camQ);
            Vector3f up = up(camQ);
            float boost = boost(cam, 3.0F);
            float gp = ease(clamp01(t / 110.0F));
            float yc = 30.0F;
            float spin = t * (0.01F + 0.006F * (float)stage);
            // The cloud radius grows from 22% of R to the full R over 110 ticks.
            float Rg = R * (0.22F + 0.78F * gp);
            int NB = 60;
            float[] bx = new float[60];
            float[] by = new float[60];
            float[] bz = new float[60];
            float[] bs = new float[60];

            for (int i = 0; i < 60; i++) {
               // Taking the square root of a uniform value spreads blobs evenly over the disk
               // area, rather than crowding them at the centre.
               float rr = Rg * (float)Math.sqrt((double)HakiFx.rnd(seed, i, 1));
               // Blobs spin faster near the centre, at a factor of 1.4 there falling to 0.4 at the
               // rim, so the cloud swirls.
               double a0 = (double)HakiFx.rnd(seed, i, 2) * 6.283185307179586 + spin * (1.4F - rr / Math.max(1.0F, Rg));
               bx[i] = (float)(Math.cos(a0) * (double)rr);
               bz[i] = (float)(Math.sin(a0) * (double)rr);
               by[i] = yc + (HakiFx.rnd(seed, i, 3) - 0.5F) * 3.5F + (1.0F - rr / Math.max(1.0F, Rg)) * 2.0F;
               // Blob size is between 9 and 20 and starts at half scale while the cloud grows.
               // Centre blobs also sit up to 2 blocks higher.
               bs[i] = (9.0F + 11.0F * HakiFx.rnd(seed, i, 4)) * (0.5F + 0.5F * gp);
            }

            float stageK = stage == 3 ? 1.5F : (stage == 2 ? 1.15F : 1.0F);
            // The bolt step advances every 2 ticks, or every 1.25 at stage 3. u is the fraction of
            // the current step that has passed, from 0 to 1.
            int step = (int)Math.floor((double)(t * 0.5F * (stage == 3 ? 1.6F : 1.0F)));
            float u = t * 0.5F * (stage == 3 ? 1.6F : 1.0F) - (float)step;
            VertexConsumer bl = buf.m_6299_(MpvRenderTypes.GLOW_BLEND);

            for (int i = 0; i < 60; i++) {
               HakiFx.blob(bl, m, right, up, bx[i], by[i], bz[i], bs[i], A * 0.34F * (0.7F + 0.3F * HakiFx.rnd(seed, i, 5)), cCloud);
            }

            VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
            // The ground warning ring and its dashes fade in over 30 ticks. The dashes pulse
            // faster at higher stages and drift slowly around the zone.
            float tele = ease(clamp01(t / 30.0F));
            float pulse = 0.6F + 0.4F * (float)Math.sin((double)(t * 0.3F * (float)stage));
            HakiFx.ring(add, m, 0.08F, zone, 1.1F * boost, 96, A * tele * 0.16F * stageK, cFill, true);
            HakiFx.ring(add, m, 0.09F, zone, 0.3F * boost, 96, A * tele * 0.4F * stageK, cRim, true);
            int dashes = 14;

            for (int d = 0; d < dashes; d++) {
               double a0 = (double)d * 6.283185307179586 / (double)dashes + (double)t * 0.015;
               // Each of the 14 dashes covers half its angular slot, leaving equal gaps.
               HakiFx.arcRing(
                  add,
                  m,
                  0.1F,
                  zone,
                  0.55F * boost,
                  a0,
                  a0 + 6.283185307179586 / (double)dashes * 0.5,
                  3,
                  A * tele * pulse * 0.9F,
                  cRim
               );
            }

            List<HakiFx.Path> arcs = new ArrayList<>();
            // Arc count grows with the cloud. Stage 3 at full size gives 9, and at the start
            // (int)(9*0.3)=2. Pairs that pick the same blob are skipped.
            int nArcs = (int)((float)(3 + 2 * stage) * (0.3F + 0.7F * gp));

            for (int k = 0; k < nArcs; k++) {
               int i1 = (int)(HakiFx.rnd(seed + k, step, 31) * 60.0F) % 60;
               int i2 = (int)(HakiFx.rnd(seed + k, step, 32) * 60.0F) % 60;
               if (i1 != i2) {
                  Vec3 a = new Vec3((double)bx[i1], (double)by[i1], (double)bz[i1]);
                  Vec3 b = new Vec3((double)bx[i2], (double)by[i2], (double)bz[i2]);
                  arcs.add(HakiFx.lightning(a, b, HakiFx.mix(seed, 200 + k, step), 0.25F, 3, 1).get(0));
               }
            }

            // Downward stubs number 2 to 5, doubled at stage 3. Each drops from its blob to a
            // height between 8 and 22 below the cloud.
            int nStubs = (int)((2.0F + gp * 3.0F) * (float)(stage == 3 ? 2 : 1));

            for (int k = 0; k < nStubs; k++) {
               int i1 = (int)(HakiFx.rnd(seed + k, step, 41) * 60.0F) % 60;
               Vec3 a = new Vec3((double)bx[i1], (double)(by[i1] - 1.0F), (double)bz[i1]);
               Vec3 b = new Vec3(
                  (double)bx[i1] * 0.9 + (double)((HakiFx.rnd(seed, k, step) - 0.5F) * 6.0F),
                  (double)(yc - 8.0F - 14.0F * HakiFx.rnd(seed + k, step, 43)),
                  (double)bz[i1] * 0.9 + (double)((HakiFx.rnd(seed, k, step + 3) - 0.5F) * 6.0F)
               );
               HakiFx.Path full = HakiFx.lightning(a, b, HakiFx.mix(seed, 300 + k, step), 0.2F, 4, 1).get(0);
               // Within each step, a stub grows to full length by u of about 0.45. Its width thins
               // to 40% by the step's end, so each strike flicks down and fades.
               List<Vec3> part = HakiFx.truncate(full.pts(), ease(Math.min(1.0F, u * 2.2F)));
               if (part.size() >= 2) {
                  arcs.add(new HakiFx.Path(part, 0.8F * (1.0F - u * 0.6F), 0.0F));
               }
            }

            float wBase = 0.55F * boost;

            for (HakiFx.Path p : arcs) {
               float w = wBase * p.w();
               HakiFx.ribbon(add, m, p.pts(), cam, w * 4.5F, w * 1.5F, A * 0.4F * stageK, cFill, true);
               HakiFx.ribbon(add, m, p.pts(), cam, w * 2.2F, w * 0.7F, A * 0.95F, cRim, true);
            }

            VertexConsumer core = buf.m_6299_(MpvRenderTypes.BOLT_BLEND);

            for (HakiFx.Path p : arcs) {
               float w = wBase * p.w();
               HakiFx.ribbon(core, m, p.pts(), cam, w * 1.2F, w * 0.4F, A * 0.95F, cDark, false);
            }

            VertexConsumer gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
            // A broad under-glow beneath the cloud grows with the cloud and is stronger at higher
            // stages.
            HakiFx.glow(gl, m, right, up, 0.0F, yc - 1.0F, 0.0F, Rg * 1.4F, A * 0.18F * gp * stageK, cFill);

            for (int k = 0; k < 6; k++) {
               int i = (int)(HakiFx.rnd(seed + k, step, 51) * 60.0F) % 60;
               // Six random blobs are lit from below each step. About 55% get full strength and
               // the rest 0.3, with intensity rising 0.2 per stage above 1.
               float fl = HakiFx.rnd(seed + k, step, 52) > 0.45F ? 1.0F : 0.3F;
               HakiFx.glow(gl, m, right, up, bx[i], by[i] - 1.5F, bz[i], bs[i] * 1.3F, A * gp * fl * (0.12F + 0.2F * (float)(stage - 1)), cRim);
            }

            if (stage == 3) {
               // Stage 3 adds a large bright glow just under the cloud centre.
               HakiFx.glow(gl, m, right, up, 0.0F, yc - 2.0F, 0.0F, 18.0F, A * 0.4F, cRim);
            }
         }
      }
   }

   /**
    * Targeted strike effect. During the first 28 ticks a shrinking target ring and a glow at the
    * offset point build up. A bolt then grows for 3 ticks from the offset down to the entity
    * position and lands at tick 28. Ground cracks and shock rings spread from the impact while the
    * bolt flickers and fades over the rest of the life.
    */
   static void wifiStrike(
      ConquerorVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt, Quaternionf camQ
   ) {
      float impactR = Math.max(2.0F, e.getSize());
      Vec3 off = new Vec3((double)e.getDirX(), (double)e.getDirY(), (double)e.getDirZ());
      int tint = e.getTint();
      int seed = e.getSeed();
      float[] cFill = ConquerorVisualRenderer.fill(tint);
      float[] cRim = ConquerorVisualRenderer.rim(tint);
      float[] cDark = ConquerorVisualRenderer.dark(tint);
      Vec3 cam = camLocal(e, pt);
      if (cam != null) {
         Matrix4f m = ps.m_85850_().m_252922_();
         Vector3f right = right(camQ);
         Vector3f up = up(camQ);
         float boost = boost(cam, 3.2F);
         float hit = 28.0F;
         float desc = 3.0F;
         // Ticks since impact, which is negative during the wind-up.
         float since = t - 28.0F;
         float tele = ease(clamp01(t / 28.0F));
         // After impact, bolt strength decays as (remaining fraction)^1.4. For example, life 88
         // gives a span of 60, and since=30 gives 0.5^1.4, about 0.38.
         float endK = since < 0.0F ? 1.0F : (float)Math.pow((double)Math.max(0.0F, 1.0F - since / Math.max(1.0F, (float)life - 28.0F)), 1.4);
         // After impact, strength flickers between 0.75 and 1, re-randomised whenever t*3 crosses
         // an integer.
         float fl = since < 0.0F ? 1.0F : 0.75F + 0.25F * HakiFx.rnd(seed, (int)(t * 3.0F), 5);
         // A second flash adds 0.4 between 3 and 5.5 ticks after impact, capped at 1.
         float boltK = Math.min(1.0F, endK * fl + (since > 3.0F && since < 5.5F ? 0.4F : 0.0F));
         boolean boltOn = t >= 25.0F && boltK > 0.02F;
         List<HakiFx.Path> paths = new ArrayList<>();
         Vec3 headTip = null;
         if (boltOn) {
            // The bolt grows fully between tick 25 and tick 28. Tip lists are discarded here
            // because the leading point is taken from the trunk path instead.
            float p = clamp01((t - 25.0F) / 3.0F);
            List<HakiFx.Path> bolt = HakiFx.lightning(off, Vec3.f_82478_, seed, 0.17F, 6, 6);
            addGrown(bolt, p, paths, new ArrayList<>(), new ArrayList<>());
            // A head glow is only tracked while the trunk is still descending.
            if (p < 0.999F && !paths.isEmpty()) {
               List<Vec3> tp = paths.get(0).pts();
               headTip = tp.get(tp.size() - 1);
            }
         }

         List<HakiFx.Path> crawl = new ArrayList<>();
         if (since >= 0.0F) {
            // Ground cracks grow over 4 ticks after impact and retract over the final 8 ticks. Mix
            // step 0 keeps their shape fixed.
            float ge = ease(since / 4.0F) * clamp01((life - t) / 8.0F);

            for (int i = 0; i < 6; i++) {
               double ang = (double)i * 6.283185307179586 / 6.0 + (double)HakiFx.rnd(seed, i, 61) * 0.8;
               double len = (double)impactR * (0.7 + 0.4 * HakiFx.rnd(seed, i, 62));
               Vec3 a = new Vec3(Math.cos(ang) * 0.3, 0.15, Math.sin(ang) * 0.3);
               Vec3 b = new Vec3(Math.cos(ang) * len, 0.15, Math.sin(ang) * len);
               // Six cracks are spread around the impact point, each between 0.7 and 1.1 times
               // impactR long, and clamped just above the floor.
               addGrown(floorClamp(HakiFx.lightning(a, b, HakiFx.mix(seed, 400 + i, 0), 0.34F, 3, 1), 0.06), ge, crawl, new ArrayList<>(), new ArrayList<>());
            }
         }

         // Bolt width shrinks to half as boltK fades.
         float w = 0.62F * boost * (0.5F + 0.5F * boltK);
         float wc = 0.22F * boost;
         float crawlK = since < 0.0F ? 0.0F : clamp01((life - t) / 10.0F);
         VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
         if (since < 2.0F) {
            // The target ring contracts from 1.8 to 0.8 times impactR and brightens as the wind-up
            // completes. It stays visible until 2 ticks after impact.
            float rr = impactR * (1.8F - 1.0F * tele);
            float aK = 0.15F + 0.6F * tele;
            HakiFx.ring(add, m, 0.07F, rr, 0.45F * boost, 72, aK * 0.3F, cFill, true);
            HakiFx.ring(add, m, 0.08F, rr, 0.12F * boost, 72, aK * 0.9F, cRim, true);
            HakiFx.ring(add, m, 0.08F, rr * 0.45F, 0.1F * boost, 48, aK * 0.5F * tele, cRim, true);
         }

         if (since >= 0.0F) {
            for (int k = 0; k < 2; k++) {
               // Two shock rings start 2 ticks apart, expand to 1.3 times impactR plus 0.5 over 10
               // ticks, and fade quadratically.
               float q = clamp01((since - (float)k * 2.0F) / 10.0F);
               if (!(since - (float)k * 2.0F < 0.0F)) {
                  float rr = 0.5F + impactR * 1.3F * ease(q);
                  float fade = (1.0F - q) * (1.0F - q);
                  HakiFx.ring(add, m, 0.07F, rr, 0.5F * boost, 72, fade * 0.4F, cFill, true);
                  HakiFx.ring(add, m, 0.08F, rr, 0.14F * boost, 72, fade * 0.95F, cRim, true);
               }
            }
         }

         for (HakiFx.Path p : paths) {
            float ww = w * p.w();
            // The bolt ribbons pass a second width larger than the first, the reverse of the other
            // ribbons, plus an extra false flag.
            HakiFx.ribbon(add, m, p.pts(), cam, ww * 2.2F, ww * 6.5F, 0.5F * boltK, cFill, true, false);
            HakiFx.ribbon(add, m, p.pts(), cam, ww * 1.1F, ww * 3.2F, 0.98F * boltK, cRim, true, false);
         }

         for (HakiFx.Path p : crawl) {
            float ww = wc * p.w();
            HakiFx.ribbon(add, m, p.pts(), cam, ww * 4.5F, ww * 1.5F, 0.5F * crawlK, cFill, true);
            HakiFx.ribbon(add, m, p.pts(), cam, ww * 2.2F, ww * 0.7F, 0.95F * crawlK, cRim, true);
         }

         VertexConsumer core = buf.m_6299_(MpvRenderTypes.BOLT_BLEND);

         for (HakiFx.Path p : paths) {
            float ww = w * p.w();
            HakiFx.ribbon(core, m, p.pts(), cam, ww * 0.6F, ww * 1.7F, 0.97F * boltK, cDark, false, false);
         }

         for (HakiFx.Path p : crawl) {
            float ww = wc * p.w();
            HakiFx.ribbon(core, m, p.pts(), cam, ww * 1.2F, ww * 0.4F, 0.95F * crawlK, cDark, false);
         }

         VertexConsumer gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
         // During the wind-up, a flickering glow builds at the offset point and a second glow at
         // the impact point grows with the telegraph.
         if (since < 0.0F) {
            float fk = 0.7F + 0.3F * HakiFx.rnd(seed, (int)(t * 2.0F), 9);
            HakiFx.glow(gl, m, right, up, (float)off.f_82479_, (float)off.f_82480_, (float)off.f_82481_, 4.0F + 10.0F * tele, 0.7F * tele * fk, cRim);
            HakiFx.glow(gl, m, right, up, 0.0F, 0.6F, 0.0F, 2.0F + impactR * 0.8F * tele, 0.45F * tele, cFill);
         }

         if (headTip != null) {
            // A bright glow sits on the bolt's leading point while it descends, sized from the
            // current bolt width.
            HakiFx.glow(gl, m, right, up, (float)headTip.f_82479_, (float)headTip.f_82480_, (float)headTip.f_82481_, w * 14.0F, 0.9F, cRim);
         }

         if (since >= 0.0F && since < 7.0F) {
            // The impact flash lasts 7 ticks: the rim glow fades as f squared and the fill glow
            // linearly.
            float f = 1.0F - since / 7.0F;
            HakiFx.glow(gl, m, right, up, 0.0F, 1.0F, 0.0F, 6.0F + impactR * 2.2F * f, f * f, cRim);
            HakiFx.glow(gl, m, right, up, 0.0F, 1.0F, 0.0F, 3.0F + impactR * f, f, cFill);
         }
      }
   }
}
