/*
 * Runs a timed, server-side awakening cinematic for one player, with all its state kept as two
 * longs in the player's persistent data. KEY holds the game tick the cinematic started, or -1 once
 * it has ended. KEY_AFTER holds the tick the after-glow began. start stamps KEY, applies effects
 * and the opening burst, plays the transform pose and sends the length to the client. tick expects
 * one call per game tick, because several steps test exact elapsed values; when elapsed passes
 * DURATION it calls finale, which releases the pose and arms the after-glow. stop ends early by
 * writing -1 and releasing the pose.
 */
package net.mcreator.umpremake.gear5;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.mcreator.umpremake.util.AwakeningEffects;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/**
 * The awakening cinematic: an opening burst, a build-up of drums and
 * lightning rings around the caster, a short breath, a surge, and a finale
 * followed by a brief after-glow.
 */
public final class Gear5Cinematic {

    /**
     * Length of the cinematic in ticks. The effect lengths in start are derived from it, and the
     * same value is sent to the client, so changing it keeps server and client in step.
     */
    public static final int DURATION = 150;
    private static final String KEY = "g5_cine";
    private static final String KEY_AFTER = "g5_cine_after";
    /**
     * The breath runs from elapsed 114 up to 128: beats and rings pause. From 129 to 150 is the
     * surge.
     */
    private static final int BREATH_A = 114;
    private static final int BREATH_B = 129;
    /**
     * Number of ticks after the finale during which afterglow keeps running before it removes its
     * key.
     */
    private static final int AFTERGLOW = 30;
    private static final boolean VANILLA_TITLES = false;

    private Gear5Cinematic() {
    }

    /**
     * True only when KEY exists and holds a start tick of 0 or more. stop, finale and the liveness
     * check write -1, so all three read as not running.
     */
    public static boolean isRunning(ServerPlayer p) {
        return p != null && p.getPersistentData().m_128441_(KEY)
                && p.getPersistentData().m_128454_(KEY) >= 0;
    }

    public static void start(ServerPlayer p) {
        if (p == null || p.m_9236_().m_5776_())
            return;
        CompoundTag d = p.getPersistentData();
        // The current level time becomes the start tick that tick subtracts to get elapsed.
        d.m_128356_(KEY, p.m_9236_().m_46467_());

        // heal half of max health and put out any fire
        p.m_5634_(p.m_21233_() * 0.5f);
        p.m_20095_();

        // Durations are tied to DURATION: 210 ticks at amplifier 4 here, then 144 ticks at
        // amplifier 6, which ends 6 ticks before the finale, then 190 ticks, then 20 ticks.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, DURATION + 60, 4, false, false));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, DURATION - 6, 6, false, false));    // can't act
        p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, DURATION + 40, 0, false, false));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 20, 0, false, false));
        // Sounds, the bolt, particles, shove and shake need a ServerLevel; the healing, effects,
        // pose and client message above and below apply either way.
        if (p.m_9236_() instanceof ServerLevel sl) {
            Vec3 eye = p.m_20182_();
            double eh = p.m_20206_();
            sl.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_,
                    umpremakeSoundEvents.LUFFY_OREWA.get(), SoundSource.PLAYERS, 1.6f, 1.0f);
            sl.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_,
                    SoundEvents.f_12090_, SoundSource.PLAYERS, 3.0f, 0.9f);
            Gear5Skills.bolt(sl, eye);
            sl.m_8767_(ParticleTypes.f_123747_, eye.f_82479_, eye.f_82480_ + eh * 0.5, eye.f_82481_, 3, 0.2, 0.2, 0.2, 0);
            // full-body burst right at the start
            sl.m_8767_(ParticleTypes.f_123796_, eye.f_82479_, eye.f_82480_ + eh * 0.5, eye.f_82481_, 120, 1.2, eh * 0.45, 1.2, 0.16);
            sl.m_8767_(ParticleTypes.f_175830_, eye.f_82479_, eye.f_82480_ + eh * 0.5, eye.f_82481_, 80, 1.0, eh * 0.5, 1.0, 0.5);
            sl.m_8767_(ParticleTypes.f_123810_, eye.f_82479_, eye.f_82480_ + eh * 0.5, eye.f_82481_, 50, 0.9, eh * 0.5, 0.9, 0.25);
            // Smaller than the finale's shove, which uses 13.0, 1.9 and 0.9.
            AwakeningEffects.shove(sl, p, eye, 9.0, 1.6, 0.8);
            Gear5Network.shake(sl, eye, 64, 1.0f);
        }
        // the transform pose
        applyTransformClip(p);
        // tell the client the cinematic runs for DURATION ticks
        Gear5Network.sendCine(p, DURATION);
    }

    /** Interrupt: end the cinematic and drop the transform pose. */
    public static void stop(ServerPlayer p) {
        if (p == null)
            return;
        // Writing -1 rather than removing the key makes isRunning and tick treat the cinematic as
        // over without triggering finale.
        p.getPersistentData().m_128356_(KEY, -1L);
        releasePose(p);
    }

    public static void tick(ServerPlayer p) {
        if (p == null)
            return;
        CompoundTag d = p.getPersistentData();
        // Runs before the KEY checks because finale has already set KEY to -1 by the time the
        // after-glow plays.
        if (d.m_128441_(KEY_AFTER))
            afterglow(p, d);
        if (!d.m_128441_(KEY))
            return;
        long start = d.m_128454_(KEY);
        if (start < 0)
            return;
        // If p.m_6084_() is false, the cinematic is cancelled without a finale.
        if (!p.m_6084_()) {
            d.m_128356_(KEY, -1L);
            return;
        }
        if (!(p.m_9236_() instanceof ServerLevel sl))
            return;
        long elapsed = sl.m_46467_() - start;
        // Uses > rather than >=, so elapsed 150 still gets a normal tick and the finale fires at
        // 151. For example, a start at tick 1000 reaches the finale at tick 1151.
        if (elapsed > DURATION) {
            d.m_128356_(KEY, -1L);
            finale(p, sl);
            return;
        }
        // Progress from 0 to 1; at elapsed 75, t is 0.5.
        float t = elapsed / (float) DURATION;

        Vec3 c = p.m_20182_();
        double eh = p.m_20206_();

        // ten particles spiralling upward around the body
        for (int k = 0; k < 10; k++) {
            // Ten particles 36° apart, turning 0.22 rad per tick. The radius wobbles between 0.9
            // and 2.1, and the height climbs and wraps every 2.4 blocks above a base 0.2 above the
            // feet.
            double ang = elapsed * 0.22 + k * (Math.PI * 2 / 10);
            double rr = 1.5 + 0.6 * Math.sin(elapsed * 0.1 + k);
            double bx = c.f_82479_ + Math.cos(ang) * rr;
            double bz = c.f_82481_ + Math.sin(ang) * rr;
            double by = c.f_82480_ + 0.2 + ((elapsed * 0.06 + k * 0.2) % 2.4);
            sl.m_8767_(ParticleTypes.f_123796_, bx, by, bz, 1, 0.02, 0.02, 0.02, 0);
            if (k % 2 == 0)
                sl.m_8767_(ParticleTypes.f_123810_, bx, by, bz, 1, 0, 0.02, 0, 0);
            if (k % 3 == 0)
                sl.m_8767_(ParticleTypes.f_175830_, bx, by, bz, 1, 0.02, 0.05, 0.02, 0.02);
        }
        // Both tests use absolute elapsed: hold covers 114 to 128, and surge covers 129 to the
        // end.
        boolean hold = elapsed >= BREATH_A && elapsed < BREATH_B;
        boolean surge = elapsed >= BREATH_B;
        // the inhale sound, once at the start of the breath
        if (elapsed == BREATH_A)
            sl.m_6263_(null, c.f_82479_, c.f_82480_ + 1, c.f_82481_,
                    SoundEvents.f_11738_, SoundSource.PLAYERS, 2.0f, 0.5f);
        // drum beat: faster during the surge, silent during the breath
        int beatEvery = surge ? 5 : 11;
        // Before the breath, beats land on multiples of 11 (0, 11 … 110). In the surge they land
        // on multiples of 5 (130, 135 … 150).
        if (!hold && elapsed % beatEvery == 0) {
            // each beat lands harder as the surge builds toward the finale
            float beat = surge ? (elapsed - BREATH_B) / (float) (DURATION - BREATH_B) : 0f;
            sl.m_6263_(null, c.f_82479_, c.f_82480_ + 1, c.f_82481_,
                    SoundEvents.f_215762_, SoundSource.PLAYERS, 2.6f + beat, 0.7f + 0.5f * beat);
            sl.m_8767_(ParticleTypes.f_123796_, c.f_82479_, c.f_82480_ + 0.2, c.f_82481_, 16, 0.9, 0.15, 0.9, 0.05);
            Gear5Network.shake(sl, c, 30, 0.45f + 0.4f * beat);
        }
        // during the surge, sparks rise in a column up to 40 blocks
        if (surge && elapsed % 3 == 0) {
            for (int mx = 0; mx < 6; mx++) {
                // A random factor scaled by 40 places each of the six sparks at its own height
                // above the feet.
                double my = c.f_82480_ + sl.m_213780_().m_188500_() * 40;
                sl.m_8767_(ParticleTypes.f_123810_, c.f_82479_, my, c.f_82481_, 1, 0.15, 0, 0.15, 0.02);
            }
        }
        // expanding lightning field around the whole body
        int fieldEvery = surge ? 3 : (elapsed < 60 ? 10 : 6);
        if (!hold && elapsed % fieldEvery == 0) {
            // The radius grows from 1.6 to 4.4 (3.0 at t = 0.5). Passing t lets ring add its third
            // particle kind only after halfway.
            double r = 1.6 + 2.8 * t;
            ring(sl, c, r, t);
            // blocks are tossed up at the same radius as the ring
            RubberTerrain.burst(sl, c, r, 26);
        }
    }

    private static void finale(ServerPlayer p, ServerLevel sl) {
        // The pose is released first, so a failure in the effects below still leaves the player
        // out of the transform clip.
        releasePose(p);
        Vec3 c = p.m_20182_();
        double eh = p.m_20206_();
        sl.m_8767_(ParticleTypes.f_123747_, c.f_82479_, c.f_82480_ + eh * 0.5, c.f_82481_, 4, 0.3, 0.3, 0.3, 0);
        sl.m_8767_(ParticleTypes.f_123796_, c.f_82479_, c.f_82480_ + eh * 0.5, c.f_82481_, 170, 1.8, eh * 0.5, 1.8, 0.2);
        sl.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + eh * 0.5, c.f_82481_, 90, 1.5, eh * 0.5, 1.5, 0.3);
        sl.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_ + eh * 0.5, c.f_82481_, 60, 1.3, eh * 0.5, 1.3, 0.6);
        AwakeningEffects.shove(sl, p, c, 13.0, 1.9, 0.9);
        Gear5Shockwave.spawn(sl, p, c, 15.0, 12.0f);
        RubberTerrain.burst(sl, c, 13.0, 200);
        Gear5Skills.bolt(sl, c);
        sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_,
                SoundEvents.f_12090_, SoundSource.PLAYERS, 4.0f, 0.85f);
        sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_,
                umpremakeSoundEvents.CONQUERORS_HAKI_ACTIVATE.get(), SoundSource.PLAYERS, 1.6f, 1.0f);
        Gear5Network.shake(sl, c, 72, 1.0f);
        // start the after-glow: a few more rings over the next ticks
        p.getPersistentData().m_128356_(KEY_AFTER, sl.m_46467_());
        sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_,
                SoundEvents.f_215771_, SoundSource.PLAYERS, 2.0f, 0.7f);
        sl.m_8767_(ParticleTypes.f_123812_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 1, 0, 0, 0, 0);
    }

    private static void afterglow(ServerPlayer p, CompoundTag d) {
        if (!(p.m_9236_() instanceof ServerLevel sl))
            return;
        // Counts ticks since finale stamped KEY_AFTER; after 30, or once p.m_6084_() is false, the
        // entry is removed and nothing more plays.
        long since = sl.m_46467_() - d.m_128454_(KEY_AFTER);
        if (since > AFTERGLOW || !p.m_6084_()) {
            d.m_128473_(KEY_AFTER);
            return;
        }
        Vec3 c = p.m_20182_();
        // three pressure rings at fixed ticks
        if (since == 4 || since == 9 || since == 15) {
            // Radii at ticks 4, 9 and 15 are 8.6, 13.1 and 18.5, with inner rings at 0.7× those.
            // Shake strength falls from 0.68 to 0.53 to 0.35.
            double r = 5 + since * 0.9;
            ring(sl, c, r, 1f);
            ring(sl, c, r * 0.7, 1f);
            Gear5Network.shake(sl, c, 48, 0.8f - since * 0.03f);
            sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_,
                    SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2f, 1.2f);
        }
        if (since % 2 == 0) {
            // On even ticks these particles spread wide above the caster, with negative speeds.
            sl.m_8767_(ParticleTypes.f_123796_, c.f_82479_, c.f_82480_ + 7, c.f_82481_, 8, 4.5, 0.6, 4.5, -0.03);
            sl.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + 5, c.f_82481_, 6, 4.0, 1.0, 4.0, -0.04);
        }
    }

    private static void ring(ServerLevel sl, Vec3 c, double r, float t) {
        // 24 points 15° apart at foot height. Every third point adds a second kind (8 in all);
        // past halfway, every fourth point adds a third kind (6).
        int pts = 24;
        for (int k = 0; k < pts; k++) {
            double a = k * (Math.PI * 2 / pts);
            double x = c.f_82479_ + Math.cos(a) * r;
            double z = c.f_82481_ + Math.sin(a) * r;
            sl.m_8767_(ParticleTypes.f_123796_, x, c.f_82480_ + 0.15, z, 1, 0.02, 0.02, 0.02, 0);
            if (k % 3 == 0)
                sl.m_8767_(ParticleTypes.f_123810_, x, c.f_82480_ + 0.25, z, 1, 0, 0.1, 0, 0.02);
            if (t > 0.5f && k % 4 == 0)
                sl.m_8767_(ParticleTypes.f_175830_, x, c.f_82480_ + 0.4, z, 1, 0, 0.1, 0, 0.05);
        }
    }

    private static void applyTransformClip(ServerPlayer p) {
        // Failures are swallowed so start still sends the client message. The effects and burst
        // are already applied by then.
        try {
            Gear5Anims.play(p, 1);
        } catch (Exception ignored) {
        }
    }

    private static void clearAnimatorPose(ServerPlayer p) {
        try {
            // Each attribute is set only if the player has it (-49 for the first, 1 for the
            // second), then PlayAnimationProcedure is run for the player.
            if (p.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_1.get()))
                p.m_21051_(MinepieceModAttributes.ANIMATION_1.get()).m_22100_(-49.0);
            if (p.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_2.get()))
                p.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22100_(1.0);
            PlayAnimationProcedure.execute(p.m_9236_(), p);
        } catch (Exception ignored) {
        }
    }

    private static void releasePose(ServerPlayer p) {
        try {
            // If clip 0 throws, the shared catch also skips clearAnimatorPose.
            Gear5Anims.play(p, 0);
            clearAnimatorPose(p);
        } catch (Exception ignored) {
        }
    }
}
