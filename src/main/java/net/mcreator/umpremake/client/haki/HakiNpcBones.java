package net.mcreator.umpremake.client.haki;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.util.RenderUtils;

/**
 * Shared bone classification/scanning for the NPC Haki overlay. Pure logic, no GL.
 */
@OnlyIn(Dist.CLIENT)
public final class HakiNpcBones {
    private HakiNpcBones() {
    }

    // ==================================================================
    //  Bone classification.
    // ==================================================================
    // Hand zone: any bone in a right/left arm chain (right_arm, Right_Hand,
    // Right_forearm, Right_wrist…). Case-insensitive.
    private static final Pattern ARM = Pattern.compile(
            "^(right|left)[_ ]?(arm|hand|forearm|finger|wrist)\\w*$", Pattern.CASE_INSENSITIVE);
    // Upper-arm/shoulder roots (Right_Arm, Right_upperArm, Left_Shoulder…).
    private static final Pattern ARM_ROOT = Pattern.compile(
            "^(right|left)[_ ]?(arm|forearm|upperarm|upper_arm|shoulder)\\w*$", Pattern.CASE_INSENSITIVE);

    /**
     * Hand zone: any bone in a right/left arm chain, excluding armour/armature
     * bones and bones whose name starts with "item".
     */
    public static boolean isHandBone(String name) {
        if (name == null)
            return false;
        String n = name.toLowerCase(Locale.ROOT);
        // Exclusions run before the pattern because "right_armor" would otherwise match ARM
        // through the trailing \w*.
        if (n.contains("armor") || n.contains("armour") || n.contains("armature") || n.startsWith("item"))
            return false;
        // Matching runs on the original name with a case-insensitive pattern, so "Right_Hand" and
        // "right_hand" both pass; the lowercase copy only feeds the exclusion checks above it.
        return ARM.matcher(name).matches();
    }

    /**
     * Body-coating zone: the hand AND the upper-arm roots.
     */
    public static boolean isCoatBone(String name) {
        // Upper-arm roots are accepted even when ARM would reject them, e.g. "Left_Shoulder" or
        // "Right_upperArm".
        return isArmRoot(name) || isHandBone(name);
    }

    /** Upper-arm / shoulder root bone (non-armour). */
    public static boolean isArmRoot(String name) {
        if (name == null)
            return false;
        String n = name.toLowerCase(Locale.ROOT);
        if (n.contains("armor") || n.contains("armour") || n.contains("armature"))
            return false;
        return ARM_ROOT.matcher(name).matches();
    }

    /** Everything except armour/armature/held items is a body bone worth coating. */
    public static boolean isBodyBone(String name) {
        if (name == null)
            return false;
        String n = name.toLowerCase(Locale.ROOT);
        if (n.contains("armor") || n.contains("armour") || n.contains("armature"))
            return false;
        // Skip anything that is/describes a held item so the coat never drapes a weapon.
        if (n.contains("item") || n.startsWith("hand") || n.contains("weapon"))
            return false;
        return true;
    }

    /**
     * AABB of a bone's cubes in bone space — replays the cube pivot/rotation
     * chain so quad positions line up with the rendered geometry.
     * Returns {minX,maxX,minY,maxY,minZ,maxZ}, or all zeros if the bone has no geometry.
     */
    public static float[] boneBounds(GeoBone bone) {
        // The minimums start at MAX_VALUE and the maximums at -MAX_VALUE so the first vertex sets
        // both; if no vertex is seen, minX stays above maxX, and the check below turns that into
        // the all-zero result.
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        float minZ = Float.MAX_VALUE;
        float maxZ = -Float.MAX_VALUE;
        PoseStack tmp = new PoseStack();
        for (GeoCube cube : bone.getCubes()) {
            // The scratch stack is reset for every cube so one cube's pivot rotation never carries
            // into the next; the bounds stay in bone space and take no part of the render pose.
            tmp.m_166856_();
            RenderUtils.translateToPivotPoint(tmp, cube);
            RenderUtils.rotateMatrixAroundCube(tmp, cube);
            RenderUtils.translateAwayFromPivotPoint(tmp, cube);
            Matrix4f m = tmp.m_85850_().m_252922_();
            for (GeoQuad quad : cube.quads()) {
                // Null quads are skipped, so a cube whose quads are all null adds nothing to the
                // bounds.
                if (quad == null)
                    continue;
                for (GeoVertex v : quad.vertices()) {
                    Vector4f t = new Vector4f(v.position().x(), v.position().y(), v.position().z(), 1f);
                    m.transform(t);
                    minX = Math.min(minX, t.x());
                    maxX = Math.max(maxX, t.x());
                    minY = Math.min(minY, t.y());
                    maxY = Math.max(maxY, t.y());
                    minZ = Math.min(minZ, t.z());
                    maxZ = Math.max(maxZ, t.z());
                }
            }
        }
        if (minX > maxX)
            return new float[] { 0, 0, 0, 0, 0, 0 }; // no geometry
        return new float[] { minX, maxX, minY, maxY, minZ, maxZ };
    }

    /** Convenience: just the Y extent {minY,maxY} (for the reveal). */
    public static float[] boneExtent(GeoBone bone) {
        float[] bounds = boneBounds(bone);
        float min = bounds[2];
        float max = bounds[3];
        // A flat or empty span is widened to keep the reveal from dividing by zero; e.g. min 2.0
        // and max 2.0 gives {2.0, 2.001}.
        if (max - min < 0.001f) {
            // boneBounds returns zeros rather than MAX_VALUE for empty bones, so an empty bone
            // reaches this point as {0, 0} and comes out as {0, 0.001}, not {0, 1}.
            if (min == Float.MAX_VALUE)
                return new float[] { 0f, 1f };
            max = min + 0.001f;
        }
        return new float[] { min, max };
    }

    /**
     * Isolates the coat bones (upper arm + hand) on screen: hides every other
     * bone by setting {@code isHidden} while leaving children unhidden so the
     * traversal still reaches nested coat bones. Returns null if the model has
     * no coat bone; otherwise the original flags, to be put back with
     * {@link Saved#restore}.
     */
    public static Saved isolateHands(BakedGeoModel model) {
        boolean any = false;
        for (GeoBone top : model.topLevelBones())
            any |= containsHand(top);
        if (!any)
            return null;
        Saved saved = new Saved();
        for (GeoBone top : model.topLevelBones())
            hideRest(top, false, false, saved);
        return saved;
    }

    private static boolean containsHand(GeoBone b) {
        if (isCoatBone(b.getName()))
            return true;
        for (GeoBone c : b.getChildBones()) {
            if (containsHand(c))
                return true;
        }
        return false;
    }

    // Torso/head names must START with one of these words (not merely contain
    // them), so helper bones like "rigging head" aren't bucketed as torso/head.
    private static final Pattern TORSO_NAME = Pattern.compile(
            "^(body|torso|chest|waist|abdomen|belly|upperbody|lowerbody)[\\w ]*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern HEAD_NAME = Pattern.compile("^(head|skull|face|forehead|neck)[\\w ]*$", Pattern.CASE_INSENSITIVE);

    // Side matchers: any bone name starting with right/left counts as that arm
    // (legs are checked first, so they never land here).
    private static final Pattern R_ARM_NAME = Pattern.compile("^right\\w*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern L_ARM_NAME = Pattern.compile("^left\\w*$", Pattern.CASE_INSENSITIVE);
    // Leg chain on the correct side: leg, thigh, boot, foot, shoe, calf or knee.
    private static final Pattern R_LEG_NAME = Pattern.compile(
            "^(right|rt)[_ ]?(leg|thigh|boot|foot|shoe|calf|knee)\\w*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern L_LEG_NAME = Pattern.compile(
            "^(left|lt)[_ ]?(leg|thigh|boot|foot|shoe|calf|knee)\\w*$", Pattern.CASE_INSENSITIVE);

    /**
     * Limb bit flag of a bone (0 = none): 1 = right arm, 2 = left arm,
     * 4 = right leg, 8 = left leg, 16 = torso, 32 = head. Armour/armature/items = 0.
     */
    public static int limbOf(String name) {
        if (name == null)
            return 0;
        String n = name.toLowerCase(Locale.ROOT);
        if (n.contains("armor") || n.contains("armour") || n.contains("armature"))
            return 0;
        if (n.contains("item") || n.contains("weapon"))
            return 0;
        // Legs are tested before the loose right/left arm patterns, which would otherwise claim
        // "right_leg" as an arm.
        if (R_LEG_NAME.matcher(name).matches() || L_LEG_NAME.matcher(name).matches())
            return R_LEG_NAME.matcher(name).matches() ? 4 : 8;
        // Any other name starting with right/left counts as an arm here, including names such as
        // "rightEar".
        if (R_ARM_NAME.matcher(name).matches())
            return 1;
        if (L_ARM_NAME.matcher(name).matches())
            return 2;
        // Torso/head only AFTER all L/R checks — never intercept an arm/leg bone.
        if (TORSO_NAME.matcher(name).matches())
            return 16;
        if (HEAD_NAME.matcher(name).matches())
            return 32;
        return 0;
    }

    /**
     * Isolate ONLY the bones whose limb is in {@code mask} for this render: hide
     * every other bone (setting {@code isHidden}, children left unhidden so
     * selected limbs deeper in the tree still draw). Returns null if the model
     * is null, the mask is 0, or the model has no bones in the mask. Caller
     * MUST {@link Saved#restore} in a finally.
     */
    public static Saved isolateLimbs(BakedGeoModel model, int mask) {
        if (model == null || mask == 0)
            return null;
        boolean any = false;
        for (GeoBone top : model.topLevelBones())
            any |= hasAny(top, mask);
        if (!any)
            return null;
        Saved saved = new Saved();
        for (GeoBone top : model.topLevelBones())
            hideRestForLimbs(top, mask, false, 0, saved);
        return saved;
    }

    private static boolean hasAny(GeoBone b, int mask) {
        if ((limbOf(b.getName()) & mask) != 0)
            return true;
        for (GeoBone c : b.getChildBones()) {
            if (hasAny(c, mask))
                return true;
        }
        return false;
    }

    private static void hideRestForLimbs(GeoBone b, int mask, boolean inside, int side, Saved saved) {
        int own = limbOf(b.getName());
        // Effective limb = this bone's own limb, else the enclosing kept bone's side.
        int effective = inside ? side : own;
        // A bone is kept only for its own limb, so a child with no limb flag under a kept arm is
        // still hidden; only the side value passed down is inherited.
        boolean keep = own != 0 && (own & mask) != 0;
        if (!keep) {
            saved.remember(b);
            b.setHidden(true);
            // Children are unhidden on purpose: hiding them would stop the traversal from reaching
            // a selected limb nested under a hidden parent, such as an arm under the torso.
            b.setChildrenHidden(false); // still descend to reveal selected-limb nodes
        }
        for (GeoBone c : b.getChildBones())
            hideRestForLimbs(c, mask, keep || inside, keep ? own : effective, saved);
    }

    private static void hideRest(GeoBone b, boolean insideHand, boolean belowArm, Saved saved) {
        boolean arm = belowArm || isArmRoot(b.getName());
        boolean hand = insideHand || arm || (belowArm && isHandBone(b.getName()));
        // Keep ONLY the coat bones (upper arm + hand); everything else is hidden,
        // but its children are still visited.
        boolean keep = isCoatBone(b.getName()) && (arm || belowArm || isArmRoot(b.getName()));
        if (!keep) {
            saved.remember(b);
            b.setHidden(true);
            b.setChildrenHidden(false);
        }
        for (GeoBone c : b.getChildBones())
            hideRest(c, keep, arm, saved);
    }

    /**
     * Saved visibility flags for {@link #isolateHands} / {@link #isolateLimbs}.
     * {@link #restore} puts them BACK — mandatory, since the model/bones are shared.
     */
    public static final class Saved {
        /**
         * The two lists are parallel: flags.get(i) holds {isHidden, isHidingChildren} for
         * bones.get(i) as they were before isolation changed them.
         */
        final List<GeoBone> bones = new ArrayList<>();
        final List<boolean[]> flags = new ArrayList<>();

        void remember(GeoBone b) {
            bones.add(b);
            flags.add(new boolean[] { b.isHidden(), b.isHidingChildren() });
        }

        public void restore() {
            // Flags are restored in the order they were saved; each bone is remembered at most
            // once per isolation, so the order does not change the result.
            for (int i = 0; i < bones.size(); i++) {
                GeoBone b = bones.get(i);
                boolean[] f = flags.get(i);
                b.setHidden(f[0]);
                b.setChildrenHidden(f[1]);
            }
        }
    }
}
