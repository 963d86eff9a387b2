package net.mcreator.umpremake.client.fruitfx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Choosing WHICH body region an effect reveals on an NPC, and isolating JUST
 * its mesh: every bone outside the region is HIDDEN so only the region's mesh
 * draws, then the caller restores visibility afterwards via {@link Saved#restore()}.
 *
 * Bone-name detection is GENERIC (left/right side + keyword + permissive
 * suffix) and EXCLUDES armor-overlay bones ({@code *armor*}, {@code *armour*},
 * {@code *armature*}, {@code item*}).
 *
 * Limb mask bits: 1 right arm · 2 left arm · 4 right leg · 8 left leg · 0x10 torso · 0x20 head.
 */
@OnlyIn(Dist.CLIENT)
public final class FruitNpcBones {
    /**
     * Static helpers only; not meant to be instantiated.
     */
    private FruitNpcBones() {}

    // natural hand names only
    private static final Pattern ARM = Pattern.compile(
            "^(right|left)[_ ]?(arm|hand|forearm|finger|wrist)\\w*$", Pattern.CASE_INSENSITIVE);
    /**
     * The side patterns are split so isLimbBone can test each mask bit on its own side.
     */
    private static final Pattern R_ARM = Pattern.compile(
            "^right[_ ]?(arm|hand|forearm|finger|wrist)\\w*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern L_ARM = Pattern.compile(
            "^left[_ ]?(arm|hand|forearm|finger|wrist)\\w*$", Pattern.CASE_INSENSITIVE);
    /**
     * The leg patterns also take the bare r_low_leg / l_low_leg names, which have no full
     * right/left prefix.
     */
    private static final Pattern R_LEG = Pattern.compile("^(right[_ ]?(leg|foot|thigh|calf|shin|knee|toe)|r_low_leg)\\w*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern L_LEG = Pattern.compile("^(left[_ ]?(leg|foot|thigh|calf|shin|knee|toe)|l_low_leg)\\w*$", Pattern.CASE_INSENSITIVE);
    /** Torso bones: body / torso / chest / waist. */
    private static final Pattern TORSO = Pattern.compile("^(body|torso|chest|waist)\\w*$", Pattern.CASE_INSENSITIVE);
    /** Head bones. */
    private static final Pattern HEAD = Pattern.compile("^(head|skull)\\w*$", Pattern.CASE_INSENSITIVE);

    /** False for armor-overlay / item bone names that must be excluded. */
    private static boolean notArmor(String name) {
        String l = name.toLowerCase(Locale.ROOT);
        // Substring checks also reject names like "leftArmor", which the anchored patterns would
        // otherwise accept through their \w* suffix.
        return !l.contains("armor") && !l.contains("armour") && !l.contains("armature") && !l.startsWith("item");
    }

    /**
     * True when {@code name} is one of the mask's body bones (armor overlays excluded).
     */
    public static boolean isLimbBone(String name, int mask) {
        if (name == null || !notArmor(name)) return false;
        // A bone is kept if any requested mask bit has a matching pattern; a mask of 0 keeps
        // nothing, so isolate returns null.
        return (((mask & 1) != 0 && R_ARM.matcher(name).matches()) || ((mask & 2) != 0 && L_ARM.matcher(name).matches()) || ((mask & 4) != 0 && R_LEG.matcher(name).matches()) || ((mask & 8) != 0 && L_LEG.matcher(name).matches()) || ((mask & 0x10) != 0 && TORSO.matcher(name).matches()) || ((mask & 0x20) != 0 && HEAD.matcher(name).matches()));
    }

    /** Hides every bone outside the mask's regions. */
    public static Saved isolateLimbs(BakedGeoModel model, int mask) {
        // May return null when no bone matches; callers must null-check before calling restore.
        return isolate(model, n -> isLimbBone(n, mask));
    }

    /** True for torso or head bones (body/torso/chest/waist plus head/skull). */
    public static boolean isBodyFlashBone(String name) {
        if (name == null || !notArmor(name)) return false;
        return TORSO.matcher(name).matches() || HEAD.matcher(name).matches();
    }

    /** 1-arg heuristic — true for an arm/hand/wrist bone. */
    public static boolean isHandBone(String name) {
        if (name == null) return false;
        String n = name.toLowerCase(Locale.ROOT);
        // Same armor filter as notArmor, inlined here.
        if (n.contains("armor") || n.contains("armour") || n.contains("armature") || n.startsWith("item")) return false;
        return ARM.matcher(name).matches();
    }

    /** Hides every bone that is NOT a hand/arm bone so only the limbs render, then
     *  returns the {@link Saved} state to {@link Saved#restore() restore} after. */
    public static Saved isolateHands(BakedGeoModel model) {
        // Returns null if the model has no hand bone, leaving the model untouched.
        return isolate(model, FruitNpcBones::isHandBone);
    }

    /** RECORDS which bones were toggled, so visibility can be restored. */
    public static final class Saved {
        /**
         * bones and flags are parallel lists; entry i in flags holds the state of bone i before it
         * was hidden.
         */
        final List<GeoBone> bones = new ArrayList<>();
        final List<boolean[]> flags = new ArrayList<>(); // {hidden, childrenHidden}

        void remember(GeoBone b) {
            bones.add(b);
            flags.add(new boolean[] {b.isHidden(), b.isHidingChildren()});
        }

        public void restore() {
            // Restores in recording order; a bone is recorded at most once per isolate call
            // because each bone is visited once.
            for (int i = 0; i < bones.size(); i++) {
                GeoBone b = bones.get(i);
                boolean[] f = flags.get(i);
                b.setHidden(f[0]);
                b.setChildrenHidden(f[1]);
            }
        }
    }

    /**
     * The core isolate-and-hide by predicate: bones matching {@code keep} (and
     * their descendants) stay visible, every other bone is hidden. If nothing
     * matches the whole model is left untouched and {@code null} is returned.
     */
    public static Saved isolate(BakedGeoModel model, Predicate<String> keep) {
        boolean any = false;
        // Checks the whole tree first, so a model without matches is never changed and needs no
        // restore.
        for (GeoBone top : model.topLevelBones()) any |= contains(top, keep);
        if (!any) return null; // nothing to isolate — leave the whole model visible
        Saved saved = new Saved();
        // Starts with insideHand false, so only matches and their descendants stay visible.
        for (GeoBone top : model.topLevelBones()) hideRest(top, false, saved, keep);
        return saved;
    }

    private static boolean contains(GeoBone b, Predicate<String> keep) {
        // Matches on the bone or any descendant; a keep predicate that cannot handle null names
        // would fail here.
        if (keep.test(b.getName())) return true;
        for (GeoBone c : b.getChildBones()) if (contains(c, keep)) return true;
        return false;
    }

    private static void hideRest(GeoBone b, boolean insideHand, Saved saved, Predicate<String> keep) {
        // Once a bone matches, its whole subtree stays visible and is not recorded.
        boolean hand = insideHand || keep.test(b.getName());
        if (!hand) {
            saved.remember(b);
            b.setHidden(true);            // hide this bone's own mesh
            // Clearing childrenHidden matters: leaving it true would also hide kept descendants
            // lower in the tree.
            b.setChildrenHidden(false);       // children decide for themselves, so kept bones still render
        }
        for (GeoBone c : b.getChildBones()) hideRest(c, hand, saved, keep);
    }
}
