package net.mcreator.umpremake.procedures;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

/**
 * Manages gravity modifications for Zushi's black hole
 */
public class BlackHoleGravityManager {

    // Store active black hole effects per player entity id
    private static final Map<Integer, BlackHoleData> activeBlackHoles = new HashMap<>();

    // Gravity direction for tact technique
    public static final Vec3 TACT_GRAVITY_DIR = new Vec3(0.0, 0.07, -0.03);

    // Normal gravity
    public static final Vec3 NORMAL_GRAVITY = new Vec3(0.0, -0.04, 0.0);

    /**
     * One record per player id; registering again replaces it and resets gravityLerp to 0.
     */
    private static class BlackHoleData {
        Vec3 center;
        double gravityLerp; // 0.0 = normal gravity, 1.0 = full tact gravity
        boolean active;

        BlackHoleData(Vec3 center) {
            this.center = center;
            this.gravityLerp = 0.0;
            this.active = true;
        }
    }

    /**
     * Register or remove a black hole for a player
     */
    public static void setPlayerHasBlackHole(int playerId, Vec3 center, boolean active) {
        if (active) {
            activeBlackHoles.put(playerId, new BlackHoleData(center));
        } else {
            activeBlackHoles.remove(playerId);
        }
    }

    /**
     * Advance the gravity lerp by one step
     */
    public static void tickGravityLerp(int playerId) {
        BlackHoleData data = activeBlackHoles.get(playerId);
        if (data != null && data.active) {
            // Clamped at 1.0; 0.02 per call reaches full tact gravity after 50 calls.
            data.gravityLerp = Math.min(1.0, data.gravityLerp + 0.02); // 50 steps to max
        }
    }

    public static double getGravityLerp(int playerId) {
        BlackHoleData data = activeBlackHoles.get(playerId);
        return data != null ? data.gravityLerp : 0.0;
    }

    public static Vec3 getBlackHoleCenter(int playerId) {
        BlackHoleData data = activeBlackHoles.get(playerId);
        return data != null ? data.center : null;
    }

    /**
     * Get modified gravity for a position
     */
    public static Vec3 getModifiedGravity(Vec3 position, Vec3 normalGravity) {
        // Only the first active black hole within 100 blocks applies, in map iteration order;
        // effects from several holes are not combined.
        for (BlackHoleData data : activeBlackHoles.values()) {
            if (!data.active) continue;

            double distance = position.m_82554_(data.center);
            if (distance < 100.0) {
                // Linear falloff: at 25 blocks with full lerp, effectiveLerp is 0.75; at 100 or
                // more there is no effect.
                double distanceFactor = Math.max(0.0, (100.0 - distance) / 100.0);
                double effectiveLerp = data.gravityLerp * distanceFactor;

                // Lerp between normal gravity and tact gravity direction
                return lerpVec3(normalGravity, TACT_GRAVITY_DIR, effectiveLerp);
            }
        }
        // Returned unchanged when no black hole is active or in range.
        return normalGravity;
    }

    private static Vec3 lerpVec3(Vec3 start, Vec3 end, double t) {
        return new Vec3(
                lerp(start.f_82479_, end.f_82479_, t),
                lerp(start.f_82480_, end.f_82480_, t),
                lerp(start.f_82481_, end.f_82481_, t)
        );
    }

    private static double lerp(double start, double end, double t) {
        return start + (end - start) * t;
    }

    /**
     * Check if player has active black hole
     */
    public static boolean hasActiveBlackHole(int playerId) {
        BlackHoleData data = activeBlackHoles.get(playerId);
        return data != null && data.active;
    }

    /**
     * Clear all black holes
     */
    public static void clearAll() {
        activeBlackHoles.clear();
    }
}
