package net.mcreator.umpremake.util;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * GEARS target rules. GEARS never engages weaklings or nearly-defeated foes, and a mercy
 * classifier decides engage / escalate / disengage for the held target.
 *
 * <p>Deterministic and balance-aware (power budget) rather than random.
 */
public final class GearFourTargetRules {
    private GearFourTargetRules() {}

    /** Power below this is a weakling — never engaged. */
    private static final double MIN_THREAT = 55.0D;
    /** Health below this is a nearly-defeated foe — never finished off. */
    private static final double MIN_HEALTH = 20.0D;
    /** threat ≥ own × this ⇒ high-threat ⇒ escalate. */
    private static final double ESCALATE = 0.80D;
    /** threat ≥ own × this ⇒ a worthwhile (mid) foe. */
    private static final double MERCY = 0.40D;
    /** own health fraction at/below this ⇒ escalate. */
    private static final double HURT_FRACTION = 0.45D;
    /** own health fraction at/below this ⇒ desperate ⇒ everything is worthwhile + escalate. */
    private static final double DESPERATE_FRACTION = 0.35D;

    /**
     * Power budget: effective HP (health inflated by armour/toughness) plus weighted offence.
     */
    public static double power(LivingEntity e) {
        // Attack defaults to 1 when the attribute is missing, so an entity without it still scores
        // 8 offence points.
        final double atk = attribute(e, Attributes.f_22281_, 1.0D);
        final double armor = attribute(e, Attributes.f_22284_, 0.0D);
        final double tough = attribute(e, Attributes.f_22285_, 0.0D);
        // Uses max health, not current health, so the budget does not shrink as the entity is
        // damaged.
        final double hp = e.m_21233_();
        // Worked example: 20 health, armour 10, toughness 0, attack 3 gives 20 × 1.4 + 24 = 52,
        // just under the engage floor of 55.
        return hp * (1.0D + armor * 0.04D + tough * 0.02D) + atk * 8.0D;
    }

    /**
     * Mercy verdict for one engagement. {@code worthwhile} — IMU will pursue at all.
     * {@code escalate} — it will fight to defeat. A {@code false} escalate with {@code true}
     * worthwhile is a normal fight.
     */
    public record Verdict(boolean worthwhile, boolean escalate) {
        static final Verdict NO = new Verdict(false, false);
    }

    /** IMU's current engagement target, or {@code null}. */
    public static LivingEntity targetOf(LivingEntity imu) {
        return imu instanceof Mob m ? m.m_5448_() : null;
    }

    /** Classifies {@code target} for {@code imu}. Pure over the held target — no world scan. */
    public static Verdict evaluate(LivingEntity imu, LivingEntity target) {
        // Dead, missing or self targets get NO before any power is computed.
        if (target == null || !target.m_6084_() || target == imu) return Verdict.NO;
        final boolean desperate = desperate(imu);
        final double threat = power(target);
        // Desperation lifts both floors, so a weak or nearly beaten foe is still fought when IMU
        // is low.
        if (threat < MIN_THREAT && !desperate) return Verdict.NO;
        // This floor compares the target's current health, not its max health.
        if (target.m_21223_() < MIN_HEALTH && !desperate) return Verdict.NO;
        final double own = power(imu);
        // Escalation implies worthwhile, so the verdict never has escalate true with worthwhile
        // false.
        final boolean escalate = desperate || threat >= own * ESCALATE || badlyHurt(imu);
        final boolean worthwhile = desperate || threat >= own * MERCY || escalate;
        return new Verdict(worthwhile, escalate);
    }

    /** Should IMU keep chasing {@code target}? */
    public static boolean worthy(LivingEntity imu, LivingEntity target) {
        return evaluate(imu, target).worthwhile();
    }

    /**
     * Suppress the held AI target? Bypassed client-side; true when there is no target or the
     * target is not worthy.
     */
    public static boolean suppressed(LivingEntity imu) {
        // The client always reports not suppressed; the verdict is decided on the server only.
        if (imu.m_9236_().m_5776_()) return false;
        final LivingEntity t = targetOf(imu);
        // A null target counts as unworthy, so no target also means suppressed.
        return !worthy(imu, t);
    }

    /** At/below the hurt line ⇒ escalate to protect itself. */
    private static boolean badlyHurt(LivingEntity imu) {
        return fraction(imu) <= HURT_FRACTION;
    }

    /** ≤35% health ⇒ desperate ⇒ fight the foe regardless of threat. */
    public static boolean desperate(LivingEntity imu) {
        return fraction(imu) <= DESPERATE_FRACTION;
    }

    private static double fraction(LivingEntity imu) {
        final float max = imu.m_21233_();
        // A non-positive max health reads as full health, which avoids a divide by zero and never
        // triggers hurt or desperate.
        return max > 0 ? imu.m_21223_() / max : 1.0D;
    }

    /** Attribute read; falls back if the attribute is absent or the read fails. */
    private static double attribute(LivingEntity e, Attribute attribute, double fallback) {
        try {
            final AttributeInstance inst = e.m_21051_(attribute);
            return inst == null ? fallback : inst.m_22135_();
        } catch (Throwable t) {
            return fallback;
        }
    }
}
