/*
 * Builds randomized lightning-bolt polylines around a body and draws them as camera-facing ribbons
 * of colored quads. `buildBurstGroups` aims each trunk from a point near the body's chest outward
 * and hands it to `branchFrom` for side branches. `walk` produces every polyline as a random walk
 * whose jitter grows toward the tip. `drawBolt` then turns consecutive point pairs into quads,
 * narrowing them with `taperAt` and pulsing width and alpha with `flickerAt`. The same
 * `RandomSource` is consumed in a fixed order, so a given seed always yields the same shape.
 */
package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class HaoshokuBoltGeometry {

    private HaoshokuBoltGeometry() {
    }

    /**
     * With these defaults a full-grown burst has 14 trunks of 16 segments over 28 blocks, so each
     * trunk step is 28 / 16 = 1.75 blocks.
     */
    public static final int DEFAULT_BOLTS = 14;
    public static final int DEFAULT_SEGMENTS = 16;
    public static final float DEFAULT_REACH = 28.0F;
    public static final float DEFAULT_JITTER = 0.85F;
    /**
     * Trunk pitch is drawn uniformly between these degrees, so trunks point from 30 degrees below
     * horizontal to 60 degrees above.
     */
    public static final float PITCH_MIN_DEG = -30.0F;
    public static final float PITCH_MAX_DEG = 60.0F;
    public static final float TIP_TAPER = 0.25F;
    public static final float GLOW_WIDTH = 0.08F;
    public static final float CORE_WIDTH = 0.03F;
    public static final int GLOW_ALPHA = 200;
    public static final int CORE_ALPHA = 170;
    /**
     * Ratios of the body box: with the 0.6 by 1.8 fallback, trunks start 1.05 high, 0.75 out from
     * the axis, and shift by up to ±0.175 on each axis.
     */
    public static final float BODY_CENTER_RATIO = 35.0F / 60.0F;
    public static final float START_RADIUS_RATIO = 1.25F;
    public static final float START_JITTER_RATIO = 7.0F / 36.0F;
    public static final float FALLBACK_WIDTH = 0.6F;
    public static final float FALLBACK_HEIGHT = 1.8F;
    private static final float GROW_TICKS = 4.0F;

    /**
     * Each trunk gets 2 or 3 branches, rooted between 25% and 75% of its points and 35–70% as long
     * as its straight-line span.
     */
    public static final int BRANCHES_MIN = 2;
    public static final int BRANCHES_MAX = 3;
    public static final float BRANCH_MIN_START = 0.25F;
    public static final float BRANCH_MAX_START = 0.75F;
    public static final float BRANCH_LENGTH_MIN = 0.35F;
    public static final float BRANCH_LENGTH_MAX = 0.70F;
    public static final float BRANCH_JITTER = 0.55F;
    public static final float BRANCH_WIDTH_SCALE = 0.28F;
    /**
     * Width and alpha swing by ±30% with a period of about 2.2 ticks, and each segment is shifted
     * 0.18 radians along the wave.
     */
    public static final float FLICKER_FREQUENCY = 0.45F;
    public static final float FLICKER_AMPLITUDE = 0.30F;
    public static final float PHASE_FREQUENCY = 0.18F;

    /**
     * `points` is the polyline in order from root to tip; `widthScale` multiplies the width passed
     * to `drawBolt`. The shorter constructors give full width and mark the bolt as a trunk.
     */
    public record Bolt(List<Vec3> points, float widthScale, boolean isBranch) {
        public Bolt(List<Vec3> points) { this(points, 1.0F, false); }
        public Bolt(List<Vec3> points, float widthScale) { this(points, widthScale, false); }
    }

    public record TrunkGroup(Bolt trunk, List<Bolt> branches) {}

    /**
     * `grow` scales only the reach, so the start ring and jitter keep their size while bolts
     * lengthen. Each trunk takes a random yaw and pitch, starts on a sphere around the body
     * center, walks outward and then branches.
     */
    public static List<TrunkGroup> buildBurstGroups(RandomSource random, float grow, float bodyWidth, float bodyHeight) {
        int bolts = DEFAULT_BOLTS;
        int segments = DEFAULT_SEGMENTS;
        float reach = DEFAULT_REACH * grow;
        float jitter = DEFAULT_JITTER;
        float centerY = bodyHeight * BODY_CENTER_RATIO;
        float radius = bodyWidth * START_RADIUS_RATIO;
        float startJitter = bodyHeight * START_JITTER_RATIO;
        List<TrunkGroup> out = new ArrayList<>(bolts);
        for (int i = 0; i < bolts; i++) {
            double yawRad = random.m_188500_() * Math.PI * 2.0;
            double pitchRad = Math.toRadians(Mth.m_14179_((float) random.m_188500_(), PITCH_MIN_DEG, PITCH_MAX_DEG));
            // Scaling x and z by the pitch cosine keeps `dir` a unit vector; for example, at pitch
            // 60 the horizontal part is 0.5 and y is about 0.866.
            double horizontal = Math.cos(pitchRad);
            Vec3 dir = new Vec3(
                    Math.cos(yawRad) * horizontal,
                    Math.sin(pitchRad),
                    Math.sin(yawRad) * horizontal);
            Vec3 start = new Vec3(0.0D, centerY, 0.0D)
                    .m_82549_(dir.m_82490_(radius))
                    .m_82520_(jitter(random, startJitter), jitter(random, startJitter), jitter(random, startJitter));
            Bolt trunk = walk(random, start, dir, reach, segments, jitter, 1.0F);
            List<Bolt> branches = branchFrom(random, trunk);
            out.add(new TrunkGroup(trunk, branches));
        }
        return out;
    }

    /**
     * Flattens the groups into one list, with each trunk directly followed by its own branches.
     */
    public static List<Bolt> buildBurst(RandomSource random, float grow, float bodyWidth, float bodyHeight) {
        List<TrunkGroup> groups = buildBurstGroups(random, grow, bodyWidth, bodyHeight);
        List<Bolt> flat = new ArrayList<>(groups.size() * 3);
        for (TrunkGroup g : groups) {
            flat.add(g.trunk());
            flat.addAll(g.branches());
        }
        return flat;
    }

    /**
     * Returns `segments` + 1 points. Each step moves `reach` / `segments` along `dir` and then
     * adds per-axis noise.
     */
    private static Bolt walk(RandomSource random, Vec3 start, Vec3 dir, float reach, int segments,
                             float jitter, float widthScale) {
        List<Vec3> points = new ArrayList<>(segments + 1);
        points.add(start);
        Vec3 current = start;
        double step = reach / segments;
        for (int s = 1; s <= segments; s++) {
            // Noise grows linearly toward the tip. On a default trunk, step 1 offsets by up to
            // ±0.027 per axis, and the last step by up to ±0.425.
            float spread = jitter * (s / (float) segments);
            current = current.m_82549_(dir.m_82490_(step))
                    .m_82520_(jitter(random, spread), jitter(random, spread), jitter(random, spread));
            points.add(current);
        }
        return new Bolt(points, widthScale);
    }

    /**
     * Branches root on interior trunk points and are themselves walks, but with stronger relative
     * jitter and a 0.28 width scale.
     */
    private static List<Bolt> branchFrom(RandomSource random, Bolt trunk) {
        List<Bolt> out = new ArrayList<>();
        List<Vec3> trunkPoints = trunk.points();
        // Fewer than four points leaves no interior index between the clamp bounds, so no branches
        // are made.
        if (trunkPoints.size() < 4) return out;

        // The random bound is 2, so this yields 2 or 3 branches.
        int branches = BRANCHES_MIN + random.m_188503_(BRANCHES_MAX - BRANCHES_MIN + 1);
        for (int b = 0; b < branches; b++) {
            // On a 17-point trunk, lerp ranges from 4 to 12 and truncates toward zero. The clamp
            // keeps the root off the first and last points.
            int startIdx = (int) Mth.m_14179_((float) random.m_188500_(),
                    BRANCH_MIN_START * (trunkPoints.size() - 1),
                    BRANCH_MAX_START * (trunkPoints.size() - 1));
            startIdx = Mth.m_14045_(startIdx, 1, trunkPoints.size() - 2);

            Vec3 branchStart = trunkPoints.get(startIdx);

            Vec3 trunkAxis = trunkPoints.get(trunkPoints.size() - 1).m_82546_(trunkPoints.get(0)).m_82541_();
            Vec3 branchDir = randomUnitVec(random);
            // Mixing in 40% of the trunk's overall axis biases branches to continue outward
            // instead of folding back through the body.
            branchDir = branchDir.m_82490_(0.6).m_82549_(trunkAxis.m_82490_(0.4)).m_82541_();

            float lengthFactor = Mth.m_14179_((float) random.m_188500_(),
                    BRANCH_LENGTH_MIN, BRANCH_LENGTH_MAX);
            // Length is measured root-to-tip in a straight line, so jitter makes a trunk's real
            // path longer than this.
            double trunkLen = trunkPoints.get(0).m_82554_(trunkPoints.get(trunkPoints.size() - 1));
            float branchReach = (float) (trunkLen * lengthFactor);

            // Gives 6 to 9 segments per branch.
            int branchSegs = 6 + random.m_188503_(4);
            Bolt branch = walk(random, branchStart, branchDir, branchReach, branchSegs,
                    BRANCH_JITTER, BRANCH_WIDTH_SCALE);
            // `walk` always builds a non-branch `Bolt`, so the branch flag is set on a copy.
            Bolt branchWithFlag = new Bolt(branch.points(), branch.widthScale(), true);
            out.add(branchWithFlag);
        }
        return out;
    }

    /**
     * Picking height uniformly in [-1, 1] and angle uniformly around the axis gives a direction
     * spread evenly over the unit sphere.
     */
    private static Vec3 randomUnitVec(RandomSource random) {
        double u = random.m_188500_() * 2.0 - 1.0;
        double theta = random.m_188500_() * Math.PI * 2.0;
        double r = Math.sqrt(1.0 - u * u);
        return new Vec3(r * Math.cos(theta), u, r * Math.sin(theta));
    }

    /**
     * Uniform offset in [-spread/2, spread/2), centered on zero.
     */
    private static double jitter(RandomSource random, float spread) {
        return (random.m_188500_() - 0.5D) * spread;
    }

    /**
     * Lerps from full width at the first point to 0.25 at the last. On a 17-point bolt, index 8
     * gives 1 - 0.5 * 0.75 = 0.625.
     */
    public static float taperAt(int index, int total) {
        return Mth.m_14179_(index / (float) (total - 1), 1.0F, TIP_TAPER);
    }

    /**
     * Returns a value between 0.7 and 1.3. `age` is in ticks, so at age 0 segment 0 is exactly
     * 1.0.
     */
    public static float flickerAt(int segmentIndex, float age) {
        float phase = segmentIndex * PHASE_FREQUENCY;
        float wave = (float) Math.sin(age * FLICKER_FREQUENCY * Math.PI * 2.0 + phase);
        return 1.0F + wave * FLICKER_AMPLITUDE;
    }

    /**
     * Emits four vertices per segment. The quad is spread sideways along the cross product of the
     * segment direction and the direction to the camera, so the ribbon faces the viewer.
     * `cameraOffset` must be in the same space as the points. `startScale` shrinks only the first
     * segment's root edge.
     */
    public static void drawBolt(Matrix4f matrix, VertexConsumer out, Vec3 cameraOffset, Bolt bolt, float width,
                                int r, int g, int b, int a, float age, float startScale) {
        List<Vec3> points = bolt.points();
        float baseWidth = width * bolt.widthScale();
        float startFactor = startScale;
        for (int i = 0; i < points.size() - 1; i++) {
            float env = flickerAt(i, age);
            float w = baseWidth * env;
            Vec3 to = points.get(i + 1);
            Vec3 from = points.get(i);
            Vec3 side = to.m_82546_(from).m_82537_(cameraOffset.m_82546_(from));
            // A zero-length segment, or one pointing straight at the camera, gives no usable side
            // vector, so that segment is left as a gap.
            if (side.m_82556_() < 1.0E-7D) continue;

            // The flicker factor `w` is taken per segment, so both ends of one quad share it, but
            // adjacent quads can differ in width where they meet.
            float fromW = w * taperAt(i, points.size()) * (i == 0 ? startFactor : 1.0F);
            float toW = w * taperAt(i + 1, points.size());
            Vec3 unit = side.m_82541_();
            // Flicker above 1 is clamped away, so alpha only dims. For example, env 0.7 with alpha
            // 200 gives 140.
            int segA = (int) (a * Mth.m_14036_(env, 0.0F, 1.0F));
            // Vertices go root-left, root-right, tip-right, tip-left, walking around the quad edge
            // in order.
            pushVertex(matrix, out, from.m_82546_(unit.m_82490_(fromW / 2.0F)), r, g, b, segA);
            pushVertex(matrix, out, from.m_82549_(unit.m_82490_(fromW / 2.0F)), r, g, b, segA);
            pushVertex(matrix, out, to.m_82549_(unit.m_82490_(toW / 2.0F)), r, g, b, segA);
            pushVertex(matrix, out, to.m_82546_(unit.m_82490_(toW / 2.0F)), r, g, b, segA);
        }
    }

    public static void drawBolt(Matrix4f matrix, VertexConsumer out, Vec3 cameraOffset, Bolt bolt, float width,
                                int r, int g, int b, int a, float age) {
        drawBolt(matrix, out, cameraOffset, bolt, width, r, g, b, a, age, 1.0F);
    }

    private static void pushVertex(Matrix4f matrix, VertexConsumer out, Vec3 p, int r, int g, int b, int a) {
        out.m_252986_(matrix, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_6122_(r, g, b, a)
                .m_5752_();
    }

    /**
     * Moves the pose from the entity's render position to `origin`, so points built relative to
     * `origin` land correctly.
     */
    public static void applyTranslation(PoseStack pose, Vec3 origin, Vec3 entityPos) {
        pose.m_85837_(origin.f_82479_ - entityPos.f_82479_, origin.f_82480_ - entityPos.f_82480_,
                origin.f_82481_ - entityPos.f_82481_);
    }

    /**
     * Each preset is an RGB color for the outer glow.
     */
    public record Glow(int r, int g, int b) {
        public static final Glow RED = new Glow(255, 40, 40);
        public static final Glow PURPLE = new Glow(190, 60, 255);
        public static final Glow GREEN = new Glow(70, 255, 90);
        public static final Glow BLUE = new Glow(60, 150, 255);
        public static final Glow YELLOW = new Glow(255, 220, 60);
        public static final Glow WHITE = new Glow(245, 245, 255);
        /**
         * A null or unrecognized name falls back to red.
         */
        public static Glow byName(String texture) {
            if (texture == null) return RED;
            return switch (texture) {
                case "haki_purple" -> PURPLE;
                case "haki_green" -> GREEN;
                case "haki_blue" -> BLUE;
                case "haki_yellow" -> YELLOW;
                case "haki_white" -> WHITE;
                default -> RED;
            };
        }

        /**
         * Tiers at or below 0 are red, and every tier of 5 or more is white.
         */
        public static Glow forTier(int tier) {
            if (tier <= 0) return RED;
            if (tier == 1) return GREEN;
            if (tier == 2) return BLUE;
            if (tier == 3) return PURPLE;
            if (tier == 4) return YELLOW;
            return WHITE;
        }
    }
}
