/*
 * Runs a storm of black-thunder bolts around a living caster on the server: activateCrimsonStorm
 * schedules bursts through ImuFxScheduler, each burst schedules bolts, and animateBolt spreads
 * each bolt over later ticks. A bolt briefly turns the caster to a random upward angle to raycast
 * a target, then steps a particle trail toward it tick by tick, and on its last scheduled tick
 * damages living entities around the trail's end. Each bolt's moving state lives in one-element
 * arrays shared by its scheduled callbacks.
 */
package net.mcreator.umpremake.procedures;

import java.util.List;

import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.umpremake.util.ImuFxScheduler;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class CrimsonAuraStrikeProcedure {

    private static final int BURST_COUNT = 6;        // Number of storm bursts total
    private static final int STRIKES_PER_BURST = 3;  // Bolts per burst
    private static final float DAMAGE = 12.0f;       // Damage per lightning bolt
    private static final double RANGE = 16.0;

    /**
     * Does nothing unless the entity is living and the world is a ServerLevel; 6 bursts of 3 bolts
     * allow at most 18 bolts, each with its own damage burst.
     */
    public static void activateCrimsonStorm(LevelAccessor world, Entity entity) {
        if (!(entity instanceof LivingEntity livingEntity)) return;
        if (!(world instanceof ServerLevel sl)) return;

        long startMs = System.currentTimeMillis();
        // Bursts are scheduled in ticks but cut off in wall-clock time: the last burst is due at
        // 100 ticks, about 5 s at 20 ticks per second, so the 8 s limit only stops bursts when
        // ticks run slow.
        long stormDuration = 8000; // 8 seconds in milliseconds

        for (int burst = 0; burst < BURST_COUNT; burst++) {
            // Each burst starts 20 ticks (1 second) after the previous
            ImuFxScheduler.later(sl, burst * 20, () -> {
                // Bursts and bolts not yet started are skipped once the caster is no longer alive.
                if (!livingEntity.m_6084_()) return;

                long elapsed = System.currentTimeMillis() - startMs;
                if (elapsed > stormDuration) return;

                // Fire 3 bolt animations per burst, each 3 ticks apart
                for (int s = 0; s < STRIKES_PER_BURST; s++) {
                    // Bolts land 0, 3 and 6 ticks after the burst runs.
                    ImuFxScheduler.later(sl, s * 3, () -> {
                        if (!livingEntity.m_6084_()) return;
                        animateBolt(sl, livingEntity);
                    });
                }
            });
        }
    }

    /**
     * Animates a single bolt:
     * - Points the entity in a random upward direction and raycasts for a target
     * - Steps particles toward the target over several ticks, with random deviation
     * - Re-aims every 97 steps
     * - Damages everything near the end point, then restores the entity's rotation
     */
    private static void animateBolt(ServerLevel sl, LivingEntity entity) {
        // Preserve original rotation so we can restore it
        double oldYaw = entity.m_146908_();
        double oldPitch = entity.m_146909_();

        // Random initial aim
        entity.m_146922_((float)(Math.random() * 360 - 180));
        // Pitch between -60 and -5 degrees (upward)
        entity.m_146926_((float)(-60 + Math.random() * 55));

        // Copies the new pitch into one of the entity's other rotation fields and the new yaw into
        // the rest, so they all match the random aim.
        entity.f_19859_ = entity.m_146908_();
        entity.f_19860_ = entity.m_146909_();
        entity.f_20883_ = entity.m_146908_();
        entity.f_20884_ = entity.m_146908_();
        entity.f_20885_ = entity.m_146908_();
        entity.f_20886_ = entity.m_146908_();

        double yRot = Math.toRadians(entity.m_146908_());
        double xRot = Math.toRadians(entity.m_146909_());

        // Initial raycast target
        double dis = 96;
        Vec3 eyePos = entity.m_20299_(1);
        Vec3 viewVec = entity.m_20252_(1);
        // A 96-block ray from the eyes along the view that stops at block outlines and ignores
        // fluids; with no block hit the location is the ray's far end, so the target is at most 96
        // blocks away.
        Vec3 hitPos = entity.m_9236_().m_45547_(new ClipContext(
                eyePos, eyePos.m_82549_(viewVec.m_82490_(dis)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity))
                .m_82450_();

        // One-element arrays let the scheduled lambdas change position, target and step count
        // across ticks while the local variables stay effectively final.
        double[] xTarget = {hitPos.f_82479_};
        double[] yTarget = {hitPos.f_82480_};
        double[] zTarget = {hitPos.f_82481_};

        // Starting position (three quarters of the entity's height)
        double[] xPos = {entity.m_20185_()};
        double[] yPos = {entity.m_20186_() + entity.m_20206_() * 0.75};
        double[] zPos = {entity.m_20189_()};

        // Animation: 4x steps per distance unit
        int totalSteps = (int) Math.round(dis * 4 + 4);
        int tick = 0;
        int ticksSpan = 20;
        int[] currentDir = {0};

        while (tick < totalSteps / ticksSpan) {
            final int tickIndex = tick;

            // The tick index is the delay from now, so the trail advances 20 steps per tick for 19
            // ticks.
            ImuFxScheduler.later(sl, tickIndex, () -> {
                // Inner loop: advance up to 'ticksSpan' steps per tick
                for (int i = 0; i < ticksSpan && currentDir[0] < totalSteps; i++, currentDir[0]++) {

                    // The step is the vector to the target scaled to length 0.25; if the trail
                    // already sits on the target, d is 0, the powers stay 0 and the trail does not
                    // move.
                    double xPower = xTarget[0] - xPos[0];
                    double yPower = yTarget[0] - yPos[0];
                    double zPower = zTarget[0] - zPos[0];
                    double d = Math.sqrt(xPower * xPower + yPower * yPower + zPower * zPower);

                    if (d != 0) {
                        xPower /= d * 4;
                        yPower /= d * 4;
                        zPower /= d * 4;

                        // Random deviation every 4 steps
                        if (currentDir[0] < totalSteps && currentDir[0] % 4 == 1) {
                            // On steps 1, 5, 9 and so on, eight random points up to 1.5 times the
                            // current distance from the target on each axis are tried, and the
                            // last one with non-zero distance sets this step's direction.
                            for (int b = 0; b < 8; b++) {
                                double bx = xTarget[0] + (Math.random() - 0.5) * d * 3 - xPos[0];
                                double by = yTarget[0] + (Math.random() - 0.5) * d * 3 - yPos[0];
                                double bz = zTarget[0] + (Math.random() - 0.5) * d * 3 - zPos[0];
                                d = Math.sqrt(bx * bx + by * by + bz * bz);
                                if (d != 0) {
                                    xPower = bx / (d * 4);
                                    yPower = by / (d * 4);
                                    zPower = bz / (d * 4);
                                }
                            }
                        }
                    }

                    // Emit bolt particle
                    if (currentDir[0] % 2 == 0) {
                        // One particle every second step, about 190 per bolt, placed before the
                        // move so the first one marks the start point.
                        sl.m_8767_(MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get(),
                                xPos[0], yPos[0], zPos[0], 1, 0, 0, 0, 0.03);
                    }

                    xPos[0] += xPower;
                    yPos[0] += yPower;
                    zPos[0] += zPower;

                    // Direction shift every 97 steps
                    if (currentDir[0] % 97 == 0 && currentDir[0] > 0) {
                        // Re-aims at steps 97, 194 and 291 from the caster's pitch when that tick
                        // runs: one time in four it subtracts 20 to 30 degrees, otherwise adds 20
                        // to 30, and min caps the result at 0; yaw is unchanged and a fresh
                        // 96-block raycast gives the new target.
                        entity.m_146926_((float) Math.min(
                                entity.m_146909_() - (Math.random() < 0.25 ? (20 + Math.random() * 10) : (-20 - Math.random() * 10)),
                                0));
                        entity.f_19859_ = entity.m_146908_();
                        entity.f_19860_ = entity.m_146909_();
                        entity.f_20883_ = entity.m_146908_();
                        entity.f_20884_ = entity.m_146908_();
                        entity.f_20885_ = entity.m_146908_();
                        entity.f_20886_ = entity.m_146908_();

                        Vec3 newEye = entity.m_20299_(1);
                        Vec3 newView = entity.m_20252_(1);
                        Vec3 newHit = entity.m_9236_().m_45547_(new ClipContext(
                                newEye, newEye.m_82549_(newView.m_82490_(96)),
                                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity))
                                .m_82450_();

                        xTarget[0] = newHit.f_82479_;
                        yTarget[0] = newHit.f_82480_;
                        zTarget[0] = newHit.f_82481_;
                    }
                }

                // Final burst after all bolt movements here
                if (tickIndex == (totalSteps / ticksSpan) - 1) {
                    // Only in tick 18, after that tick's steps: every living, not-dead entity
                    // other than the caster within a cube 16 blocks across centred on the trail's
                    // end takes 12 damage from one shared source, then 12 particles mark the spot.
                    AABB hitBox = new AABB(
                            xPos[0] - 8, yPos[0] - 8, zPos[0] - 8,
                            xPos[0] + 8, yPos[0] + 8, zPos[0] + 8);

                    List<LivingEntity> targets = sl.m_6443_(
                            LivingEntity.class, hitBox,
                            t -> t != entity && !t.m_21224_());

                    DamageSource source = sl.m_269111_().m_287172_();
                    for (LivingEntity target : targets) {
                        target.m_6469_(source, DAMAGE);
                    }

                    sl.m_8767_(MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get(),
                            xPos[0], yPos[0], zPos[0], 12, 1.5, 1.0, 1.5, 0.12);
                }
            });

            tick++;
        }

        // Restore original rotation
        entity.m_146922_((float) oldYaw);
        // Restores the saved angles once all ticks are scheduled; the pitch changes made by the
        // re-aim steps happen later, after this point.
        entity.m_146926_((float) oldPitch);
        entity.f_19859_ = entity.m_146908_();
        entity.f_19860_ = entity.m_146909_();
        entity.f_20883_ = entity.m_146908_();
        entity.f_20884_ = entity.m_146908_();
        entity.f_20885_ = entity.m_146908_();
        entity.f_20886_ = entity.m_146908_();
    }
}
