/*
 * Runs a timed giant form on a living entity, with all of its state kept in six tag keys in the
 * entity's persistent data. start records the scale the entity already had, adds attack and speed
 * multipliers and sets phase 1. tick then grows the scale in phase 1 and shrinks it in phase 2.
 * finish puts the recorded scale back, removes the multipliers and deletes every key. tick does
 * nothing until start has run. Phase 1 ends through beginShrink, through forceEnd, or through the
 * expiry checks in tick. Scaling goes through the Pehkui BASE scale type, and exceptions from it
 * are swallowed.
 */
package net.mcreator.umpremake.gear5;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import virtuoel.pehkui.api.ScaleData;
import virtuoel.pehkui.api.ScaleTypes;

/**
 * 구무 구무 기간토카 노무(거대화). 전신이 거대해지고 이동속도·공격력이 오른다. 다시 누르면 원래 크기로
 * 짧게 줄어든다. {@link #forceEnd}로 즉시 복원한다.
 */
public final class Gear5Giant {
    /**
     * Every running-form check compares this value with 0, so once finish deletes the keys the
     * entity counts as not giant.
     */
    private static final String PHASE = "g5g_phase"; // 0 없음, 1 확대, 2 축소
    private static final String AGE = "g5g_age";
    private static final String LEFT = "g5g_left"; // 잔여 틱(만료 판단)
    private static final String FROM = "g5g_from"; // 축소 시작 배율
    private static final String BASE = "g5g_base"; // 시작 전 기본 배율
    /**
     * The giant multiplier relative to BASE, not the absolute scale; the applied scale is BASE ×
     * CUR.
     */
    private static final String CUR = "g5g_cur"; // 현재 배율

    /**
     * Fixed UUIDs let addMods detect a modifier it already added and let removeMods remove exactly
     * these two.
     */
    private static final UUID ATTACK_MOD = UUID.fromString("5d1c6f0e-7a21-4c0b-9a55-1b8e2c4d7a51");
    private static final UUID SPEED_MOD = UUID.fromString("6e2d7a1f-8b32-4d1c-8b66-2c9f3d5e8b62");

    private Gear5Giant() {}

    public static boolean isGiant(Entity e) {
        return e != null && e.getPersistentData().m_128451_(PHASE) != 0;
    }

    /** 현재 거대화 배율 (거대화 아니면 1). */
    public static float scaleOf(Entity e) {
        // Any stored multiplier under 1 is reported as 1, so callers sizing strides or legs never
        // get a shrinking factor.
        if (!isGiant(e)) return 1f;
        float c = e.getPersistentData().m_128457_(CUR);
        return c < 1f ? 1f : c;
    }

    /** 켜져 있으면 축소, 아니면 시작. */
    public static void toggle(LivingEntity e) {
        // The animation plays on every press, whether the press starts the form or shrinks it.
        Gear5Anims.play(e, 3);
        if (isGiant(e)) beginShrink(e);
        else start(e);
    }

    public static void start(LivingEntity e) {
        // Default run of 700 ticks before the shrink begins.
        start(e, 700);
    }

    /**
     * 거대화 시작.
     *
     * @param ticks 축소 개시까지의 틱(최소 40).
     */
    public static void start(LivingEntity e, int ticks) {
        // A second start while a form runs would record the already enlarged scale as BASE, so it
        // is refused; the level check also stops any state being written on that side.
        if (isGiant(e) || e.m_9236_().m_5776_()) return;
        CompoundTag t = e.getPersistentData();
        float base = 1f;
        try {
            // BASE is whatever scale the entity already had, so the giant multiplier stacks on it
            // and finish can restore it; on an exception or a non-positive value, 1 is used.
            base = ScaleTypes.BASE.getScaleData(e).getScale();
        } catch (Throwable ignored) {
        }
        t.m_128350_(BASE, base <= 0 ? 1f : base);
        t.m_128405_(PHASE, 1);
        t.m_128405_(AGE, 0);
        // Clamped to at least 40, so start(e, 10) still gives 40 ticks of growth before the
        // shrink.
        t.m_128405_(LEFT, Math.max(40, ticks));
        // CUR starts at 1, so scaleOf reports normal size until the first tick grows it.
        t.m_128350_(CUR, 1f);
        addMods(e);
        if (e.m_9236_() instanceof ServerLevel sl) {
            sl.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), SoundEvents.f_11894_, SoundSource.PLAYERS,
                    1.6f, 0.7f);
            Gear5Network.shake(sl, e.m_20182_(), 48.0, 0.5f);
        }
        if (e instanceof ServerPlayer sp) Gear5State.syncIfChanged(sp);
    }

    /** 거대화 도중 다시 누름 → 즉시 축소 페이즈로 전환(만료 대기 없음). */
    public static void beginShrink(LivingEntity e) {
        CompoundTag t = e.getPersistentData();
        // Only a growing form can be sent into the shrink; a press during phase 2 is ignored.
        if (t.m_128451_(PHASE) != 1) return;
        t.m_128405_(PHASE, 2);
        t.m_128405_(AGE, 0);
        // FROM takes the current multiplier so the shrink begins where growth stopped, for example
        // 5 after full growth.
        t.m_128350_(FROM, scaleOf(e));
    }

    /** 즉시 복원 (사망/로그아웃 등). */
    public static void forceEnd(LivingEntity e) {
        CompoundTag t = e.getPersistentData();
        if (t.m_128451_(PHASE) == 0) return;
        finish(e);
    }

    public static void tick(LivingEntity e) {
        CompoundTag t = e.getPersistentData();
        int phase = t.m_128451_(PHASE);
        if (phase == 0) return;
        // AGE counts ticks since the current phase began; each phase switch resets it to 0, so the
        // first tick of a phase sees 1.
        int age = t.m_128451_(AGE) + 1;
        t.m_128405_(AGE, age);
        float base = t.m_128457_(BASE);
        // Guards against a missing or zero BASE so the applied scale never collapses to 0.
        if (base <= 0) base = 1f;

        float f;
        if (phase == 1) {
            int left = t.m_128451_(LEFT) - 1;
            t.m_128405_(LEFT, left);
            // Growth takes 16 ticks: age 1 gives f ≈ 2.08, age 8 overshoots to about 5.35, and
            // from age 16 on f stays at 5.
            float k = Math.min(1f, age / 16f);
            f = 1f + 4f * easeOutBack(k);
            // f is still applied below on this tick, so the shrink starts next tick from exactly
            // this size.
            if (left <= 0 || !e.m_6084_() || !Gear5State.isGear5(e)) {
                // 만료/사망/기어5 해제 → 축소로 전환
                t.m_128405_(PHASE, 2);
                t.m_128405_(AGE, 0);
                t.m_128350_(FROM, f);
            }
            // 거대화 중 점프 강화·저항 부여
            if (e.f_19797_ % 10 == 0) {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 30, 3, false, false));
                e.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 30, 1, false, false));
            }
        } else {
            float from = t.m_128457_(FROM);
            float k = Math.min(1f, age / 10f);
            // The shrink eases quadratically over 10 ticks; from 5 at age 5 it gives 1 + 4 × 0.75
            // = 4.
            f = 1f + (from - 1f) * (1f - k * k);
            // At age 10 the curve reaches exactly 1, so finish restores the base scale and the
            // writes below are skipped.
            if (age >= 10) {
                finish(e);
                return;
            }
        }
        // CUR is stored before scaling so scaleOf returns this tick's multiplier to every caller.
        t.m_128350_(CUR, f);
        applyScale(e, base * f);
        // 거대 상태에서 낙하 데미지 면역
        e.f_19789_ = 0f;
    }

    private static void finish(LivingEntity e) {
        CompoundTag t = e.getPersistentData();
        float base = t.m_128457_(BASE);
        // Restores the scale captured in start; deleting the keys afterwards makes isGiant false
        // again.
        applyScale(e, base <= 0 ? 1f : base);
        removeMods(e);
        t.m_128473_(PHASE);
        t.m_128473_(AGE);
        t.m_128473_(LEFT);
        t.m_128473_(FROM);
        t.m_128473_(BASE);
        t.m_128473_(CUR);
        if (e instanceof ServerPlayer sp) Gear5State.syncIfChanged(sp);
    }

    private static void applyScale(LivingEntity e, float s) {
        try {
            ScaleData d = ScaleTypes.BASE.getScaleData(e);
            // Writes and marks for sync only when the scale moves by more than 0.001, so a steady
            // 5× size sends nothing each tick.
            if (Math.abs(d.getScale() - s) > 0.001f) {
                d.setScale(s);
                d.markForSync(true);
            }
        } catch (Throwable ignored) {
        }
    }

    /** 커지는 데 살짝 튕기는 easeOutBack. */
    private static float easeOutBack(float x) {
        final float c1 = 1.70158f;
        final float c3 = c1 + 1f;
        float u = x - 1f;
        // Returns 0 at x = 0 and 1 at x = 1, and peaks above 1 in between (about 1.09 at x = 0.5),
        // which gives the growth its overshoot.
        return 1f + c3 * u * u * u + c1 * u * u;
    }

    private static void addMods(LivingEntity e) {
        AttributeInstance atk = e.m_21051_(Attributes.f_22281_);
        // The UUID lookup stops a repeat call from adding the same modifier again; MULTIPLY_TOTAL
        // with 0.5 scales the final value by 1.5, and 0.6 below scales it by 1.6.
        if (atk != null && atk.m_22111_(ATTACK_MOD) == null) {
            atk.m_22118_(new AttributeModifier(ATTACK_MOD, "g5_giant_attack", 0.5,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        AttributeInstance spd = e.m_21051_(Attributes.f_22279_);
        if (spd != null && spd.m_22111_(SPEED_MOD) == null) {
            spd.m_22118_(new AttributeModifier(SPEED_MOD, "g5_giant_speed", 0.6,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private static void removeMods(LivingEntity e) {
        AttributeInstance atk = e.m_21051_(Attributes.f_22281_);
        // Removal is by UUID, so only these two modifiers go and any other modifiers stay.
        if (atk != null) atk.m_22120_(ATTACK_MOD);
        AttributeInstance spd = e.m_21051_(Attributes.f_22279_);
        if (spd != null) spd.m_22120_(SPEED_MOD);
    }
}
