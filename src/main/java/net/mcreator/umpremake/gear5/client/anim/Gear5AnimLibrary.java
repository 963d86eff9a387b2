/*
 * Builds every Gear 5 clip once, in the static initializer. Each clip comes from clip(), which
 * creates it and stores it under its id. Keys are added by chaining at(time, ease) with pose
 * setters for the arms, legs, body, head, root and position. Once all clips exist, done() is
 * called on each one, and get() then only reads the map. Several clips in a sequence start at or
 * near the pose the previous one ends on: kaminari_throw ends at arm -30, root 15, which is
 * exactly where kaminari_linger starts.
 */
package net.mcreator.umpremake.gear5.client.anim;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.umpremake.gear5.Gear5Anims;

/**
 * The Gear 5 player clips by {@link Gear5Anims} id, built once. Clips are keyed for the right
 * arm; mirrored playback serves the left. Times are in ticks, angles in degrees.
 */
public final class Gear5AnimLibrary {
    private Gear5AnimLibrary() {}

    private static final Map<Integer, AnimClip> CLIPS = new HashMap<>();

    /** The clip for an animation id, or null for an unknown id. */
    public static AnimClip get(int anim) {
        // Returns null for an id that was never registered.
        return CLIPS.get(anim);
    }

    /**
     * Registers the clip under its id with fixed extra values 3 and 4. A repeated id replaces the
     * earlier clip in the map.
     */
    private static AnimClip clip(int id, String name, float length) {
        AnimClip c = new AnimClip(name, length, 3f, 4f);
        CLIPS.put(id, c);
        return c;
    }

    /** Fists alternate every 4 ticks with the body leaning in. */
    private static void barrage(AnimClip c) {
        // The base pose comes at tick 0, the lean at tick 4 and a return to rest at the clip's
        // length. Example: a length of 44 gives k = 1..10, so punches are keyed at ticks 4 to 40,
        // with odd k raising the right arm to -95 and the left to -40.
        c.at(0, Ease.LINEAR).arms(0, 0, 0).root(0, 0, 0);
        c.at(4, Ease.OUT).root(12, 0, 0);
        for (int k = 1; k * 4 <= c.length - 4; k++)
            c.at(k * 4, Ease.OUT).rArm(k % 2 == 1 ? -95 : -40, 0, 0).lArm(k % 2 == 1 ? -40 : -95, 0, 0);
        c.at(c.length, Ease.IN_OUT).arms(0, 0, 0).root(0, 0, 0);
    }

    static {
        AnimClip c = clip(Gear5Anims.TRANSFORM, "transform", 40);
        // The body rises 0.25 by tick 14 and settles at 0.15 by tick 30 with the arms swung to
        // -170.
        c.at(0, Ease.LINEAR).arms(0, 0, 0).root(0, 0, 0).pos(0, 0, 0);
        c.at(14, Ease.OUT).arms(-20, 0, 70).root(-12, 0, 0).pos(0, 0.25f, 0);
        c.at(30, Ease.IN_OUT).arms(-170, 0, 20).root(-6, 0, 0).pos(0, 0.15f, 0);

        c = clip(Gear5Anims.GRAB, "grab", 20);
        c.at(0, Ease.LINEAR).rArm(0, 0, 0).body(0, 0, 0).root(0, 0, 0);
        c.at(5, Ease.OUT).rArm(-95, -10, 0).body(0, -20, 0).root(10, 0, 0);
        c.at(20, Ease.IN_OUT).rArm(-80, 0, 0).body(0, -10, 0).root(4, 0, 0);

        c = clip(Gear5Anims.GIGANT, "gigant", 20);
        c.at(0, Ease.LINEAR).arms(0, 0, 0).legs(0, 0, 0).pos(0, 0, 0);
        c.at(8, Ease.OUT).arms(-40, 0, 80).legs(0, 0, 12).pos(0, -0.15f, 0);
        c.at(20, Ease.IN_OUT).arms(-10, 0, 35).legs(0, 0, 8).pos(0, 0, 0);

        c = clip(Gear5Anims.STOMP, "stomp", 30);
        c.at(0, Ease.LINEAR).rLeg(0, 0, 0).root(0, 0, 0).pos(0, 0, 0);
        c.at(10, Ease.OUT).rLeg(-95, 0, 0).root(-8, 0, 0).pos(0, 0.3f, 0);
        c.at(15, Ease.IN).rLeg(0, 0, 0).root(8, 0, 0).pos(0, -0.1f, 0);
        c.at(30, Ease.IN_OUT).root(0, 0, 0).pos(0, 0, 0);

        c = clip(Gear5Anims.SLAM, "slam", 20);
        c.at(0, Ease.LINEAR).rArm(0, 0, 0).root(0, 0, 0);
        c.at(6, Ease.OUT).rArm(-175, 0, 10).root(-10, 0, 0);
        c.at(11, Ease.IN).rArm(-35, 0, 0).root(18, 0, 0);
        c.at(20, Ease.IN_OUT).rArm(0, 0, 0).root(0, 0, 0);

        // Gatling is the barrage pattern over 44 ticks.
        barrage(clip(Gear5Anims.GATLING, "gatling", 44));

        c = clip(Gear5Anims.ROCKET, "rocket", 30);
        c.at(0, Ease.LINEAR).arms(0, 0, 0).root(0, 0, 0).pos(0, 0, 0);
        c.at(8, Ease.OUT).arms(30, 0, 25).root(-10, 0, 0).pos(0, -0.1f, 0);
        c.at(14, Ease.IN).arms(-180, 0, 0).root(70, 0, 0).pos(0, 0.4f, 0.5f);

        c = clip(Gear5Anims.WHIP, "whip", 16);
        c.at(0, Ease.LINEAR).rLeg(0, 0, 0).root(0, 0, 0);
        c.at(5, Ease.OUT).rLeg(-100, 0, -30).root(0, -70, 0);
        c.at(16, Ease.IN_OUT).rLeg(0, 0, 0).root(0, 0, 0);

        c = clip(Gear5Anims.KAMINARI, "kaminari", 30);
        c.at(0, Ease.LINEAR).rArm(0, 0, 0).head(0, 0, 0).root(0, 0, 0);
        // Ends with the arm at -175 and root -12, the pose kaminari_catch opens with.
        c.at(10, Ease.OUT).rArm(-175, 0, 0).head(-30, 0, 0).root(-12, 0, 0);

        c = clip(Gear5Anims.FIST, "fist", 70);
        c.at(0, Ease.LINEAR).rArm(0, 0, 0).legs(0, 0, 0).pos(0, 0, 0);
        c.at(12, Ease.OUT).rArm(-170, 0, 15).legs(-20, 0, 5).pos(0, 0.3f, 0);
        c.at(70, Ease.LINEAR).rArm(-175, 0, 15).legs(-15, 0, 5).pos(0, 0.35f, 0);

        c = clip(Gear5Anims.KAMINARI_CATCH, "kaminari_catch", 30);
        c.at(0, Ease.LINEAR).rArm(-175, 0, 0).root(-12, 0, 0).pos(0, 0, 0);
        c.at(8, Ease.OUT).rArm(-160, 0, 25).root(-18, 0, 0).pos(0, -0.1f, 0);
        c.at(30, Ease.IN_OUT).rArm(-170, 0, 10).root(-12, 0, 0).pos(0, 0, 0);

        c = clip(Gear5Anims.KAMINARI_CHARGE, "kaminari_charge", 70);
        // The charge holds both arms up and drifts from -170 to -178 over 70 ticks with linear
        // easing.
        c.at(0, Ease.LINEAR).arms(-170, 0, 10).root(-10, 0, 0);
        c.at(70, Ease.LINEAR).arms(-178, 0, 15).root(-14, 0, 0);

        c = clip(Gear5Anims.KAMINARI_SWELL, "kaminari_swell", 50);
        c.at(0, Ease.LINEAR).arms(-175, 0, 15).root(-14, 0, 0).pos(0, 0, 0);
        c.at(50, Ease.IN_OUT).arms(-175, 0, 35).root(-20, 0, 0).pos(0, 0.2f, 0);

        c = clip(Gear5Anims.KAMINARI_THROW, "kaminari_throw", 16);
        c.at(0, Ease.LINEAR).rArm(-175, 0, 10).root(-20, 0, 0);
        c.at(5, Ease.IN).rArm(-40, 0, 0).root(22, 0, 0);
        c.at(16, Ease.OUT).rArm(-30, 0, 0).root(15, 0, 0);

        c = clip(Gear5Anims.KAMINARI_LINGER, "kaminari_linger", 30);
        c.at(0, Ease.LINEAR).rArm(-30, 0, 0).root(15, 0, 0);
        c.at(30, Ease.IN_OUT).rArm(0, 0, 0).root(0, 0, 0);

        c = clip(Gear5Anims.FIST_HOVER, "fist_hover", 70);
        c.at(0, Ease.LINEAR).rArm(-170, 0, 15).legs(-15, 0, 5).pos(0, 0.35f, 0);
        // This middle key sets only the position, so the body bobs 0.35 → 0.45 → 0.35 across the
        // 70 ticks.
        c.at(35, Ease.IN_OUT).pos(0, 0.45f, 0);
        c.at(70, Ease.IN_OUT).rArm(-175, 0, 15).legs(-15, 0, 5).pos(0, 0.35f, 0);

        c = clip(Gear5Anims.FIST_THROW, "fist_throw", 20);
        c.at(0, Ease.LINEAR).rArm(-175, 0, 15).root(0, 0, 0);
        c.at(6, Ease.IN).rArm(-70, 0, 0).root(25, 0, 0);
        c.at(20, Ease.OUT).rArm(-60, 0, 0).root(20, 0, 0);

        c = clip(Gear5Anims.FIST_LAND, "fist_land", 20);
        c.at(0, Ease.LINEAR).arms(0, 0, 0).legs(0, 0, 0).pos(0, 0, 0);
        c.at(4, Ease.OUT).arms(-20, 0, 40).legs(-35, 0, 10).pos(0, -0.35f, 0);
        c.at(20, Ease.IN_OUT).arms(0, 0, 0).legs(0, 0, 0).pos(0, 0, 0);

        c = clip(Gear5Anims.G4_PYTHON, "g4_python", 14);
        c.at(0, Ease.LINEAR).rArm(0, 0, 0).body(0, 0, 0).root(0, 0, 0);
        c.at(3, Ease.OUT).rArm(20, 0, 20).body(0, 15, 0);
        c.at(7, Ease.IN).rArm(-90, 0, 0).body(0, -20, 0).root(8, 0, 0);
        c.at(14, Ease.IN_OUT).rArm(-85, 0, 0).body(0, -15, 0).root(5, 0, 0);

        c = clip(Gear5Anims.G4_COBRA_COIL, "g4_cobra_coil", 30);
        c.at(0, Ease.LINEAR).rArm(0, 0, 0).body(0, 0, 0).root(0, 0, 0);
        c.at(10, Ease.OUT).rArm(30, -30, 40).body(0, 25, 0).root(-6, 0, 0);
        // The coil ends at arm (35, -30, 40) and body yaw 30, the pose g4_cobra_throw starts from.
        c.at(30, Ease.LINEAR).rArm(35, -30, 40).body(0, 30, 0);

        c = clip(Gear5Anims.G4_COBRA_THROW, "g4_cobra_throw", 14);
        c.at(0, Ease.LINEAR).rArm(35, -30, 40).body(0, 30, 0).root(-6, 0, 0);
        c.at(4, Ease.IN).rArm(-95, 0, 0).body(0, -20, 0).root(12, 0, 0);
        c.at(14, Ease.OUT).rArm(-85, 0, 0).body(0, -15, 0).root(8, 0, 0);

        // The G4 barrage is 40 ticks long, so k runs 1..9 and punches are keyed at ticks 4 to 36.
        barrage(clip(Gear5Anims.G4_BARRAGE, "g4_barrage", 40));

        // Runs after every clip has been built and keyed.
        CLIPS.values().forEach(AnimClip::done);
    }
}
