/*
 * Runs one AI step for a string-using mob. Each call refreshes status values and a permanent
 * effect, deals with water, keeps flight and a close-range overhead attack going, and then,
 * against a live target, picks at most one skill every eleven calls. All state lives as doubles in
 * the entity's persistent data: per-skill cooldowns, the decision counter cnt_x,
 * dofla_overhead_cd, dofla_water_cd, and cnt1/cnt3, which mark an overhead attack in progress.
 * Cooldowns count calls to execute, not time, and the skill and water cooldowns only count down on
 * calls that have a live target.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.AIDevilFruitUserProcedure;
import net.mcreator.minepiece.procedures.AIFlyActiveProcedure;
import net.mcreator.minepiece.procedures.AttackOverheadProcedure;
import net.mcreator.minepiece.procedures.GetDistanceProcedure;
import net.mcreator.minepiece.procedures.LogicStartProcedure;
import net.mcreator.minepiece.procedures.PlayAnimationEntity2Procedure;
import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.mcreator.umpremake.entity.DoflamingoEntity;
import net.mcreator.umpremake.init.umpremakeModParticleTypes;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.mcreator.umpremake.util.StringFruitHelper;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class AIDoflamingoProcedure {

    // Per-skill cooldown storage on entity NBT: key template "dofla_cd_<id>"
    private static final double POWER       = 24.0;
    private static final double RESISTANCE  = 3.0;
    private static final double ARMAMENT    = 6.0;
    private static final double OBSERVATION = 5.0;
    /**
     * Amplifier for the endless effect given in grantConquerorsHaki.
     */
    private static final int HAOSHOKU_AMPLIFIER = 4;

    /**
     * The order of steps matters. Status and the effect are refreshed before any water handling.
     * The first water check ends the step early. Flight and the overhead attack run before the
     * target check, so they continue even without a target. Skill choice comes last, behind the
     * cnt_x gate, the game rule and LogicStartProcedure.
     */
    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null) return;
        if (!entity.m_6084_()) return;

        AIActiveProcedure.execute(world, entity);

        AIDevilFruitUserProcedure.execute(entity);
        SetStatusProcedure.execute(entity, POWER, RESISTANCE, ARMAMENT, OBSERVATION);
        grantConquerorsHaki(entity);

        // This branch returns, so on these calls there is no flight, overhead attack or skill, and
        // the counters that neutralizeInDeepWater zeroes stay at zero.
        if (entity.m_5842_()) {
            neutralizeInDeepWater(entity);
            return;
        }

        // There is no return here, so after the escape attempt the step goes on to flight and the
        // overhead attack.
        if (entity.m_20069_()) {
            escapeWaterWithFlight(world, entity);
        }

        tickFlight(world, entity);
        tickOverheadAttack(world, entity);

        LivingEntity target = (entity instanceof Mob mob) ? mob.m_5448_() : null;
        boolean hasValidTarget = target != null && target.m_6084_();
        // Losing the target resets the decision counter, so a new target always waits the full
        // eleven calls before the first skill.
        if (!hasValidTarget) {
            entity.getPersistentData().m_128347_("cnt_x", 0.0);
            return;
        }

        // Facing the target is updated on every call, not only on calls that choose a skill.
        entity.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
        // Both countdowns run before the cnt_x gate, so they drop by one on every call that has a
        // target. They do not drop on calls without one.
        tickSkillCooldowns(entity);
        tickWaterEscapeCooldown(entity);
        entity.getPersistentData().m_128347_("cnt_x", entity.getPersistentData().m_128459_("cnt_x") + 1.0);
        // cnt_x goes 1 to 10 and returns each time. On the eleventh call it reaches 11, is reset
        // to 0, and a skill is chosen.
        if (entity.getPersistentData().m_128459_("cnt_x") <= 10.0) return;
        entity.getPersistentData().m_128347_("cnt_x", 0.0);

        // Only skill use depends on this game rule. Flight and the overhead attack above have
        // already run.
        if (!GameRuleHelper.isItoItoEnabled(world)) return;
        if (!LogicStartProcedure.execute(entity)) return;

        double distance = GetDistanceProcedure.execute(entity);
        double skill = chooseSkill(entity, distance, target);

        // When nothing is usable, a Doflamingo whose pose has finished goes back to the "empty"
        // animation, so a skill animation does not stay on.
        if (skill == 0) {
            if (entity instanceof DoflamingoEntity doflamingo
                && !doflamingo.animationprocedure.equals("empty")
                && doflamingo.isPoseFinished()) {
                doflamingo.setAnimation("empty");
            }
            return;
        }

        // The cooldown is written before the technique starts. Using the same skill ID for both
        // keeps the stored cooldown and the passed duration equal.
        playSkillAnimation(entity, skill);
        setSkillCooldown(entity, skill);
        StartTechniqueEntityProcedure.execute(world, entity, 0, skill, cooldownTicks(skill));
    }

    /**
     * The first match wins, so the order sets priority where ranges overlap. At distance 10, skill
     * 21 is out of range, so 25 is tried, then 22. At distance 5 with a healthy target, 22 is
     * chosen before 24. Skill 23 needs the target below a quarter of its health and a distance
     * from 5 to 20. Returns 0 when none apply.
     */
    private static double chooseSkill(Entity entity, double distance, LivingEntity target) {
        float targetHealthRatio = target.m_21223_() / target.m_21233_();

        if (targetHealthRatio < 0.25f && canUseSkill(entity, 23) && distance >= 5 && distance <= 20) {
            return 23;
        }

        if (distance >= 16 && distance < 48 && canUseSkill(entity, 21)) {
            return 21;
        }

        // Skill 25 is also blocked while the entity has a STRING_CLONE_UUID key.
        if (distance >= 8 && distance < 16 && canUseSkill(entity, 25) && !entity.getPersistentData().m_128441_("STRING_CLONE_UUID")) {
            return 25;
        }

        if (distance >= 4 && distance < 12 && canUseSkill(entity, 22)) {
            return 22;
        }

        if (distance < 6 && canUseSkill(entity, 24)) {
            return 24;
        }

        return 0;
    }

    /**
     * IDs without an animation are skipped. A DoflamingoEntity sets its own animation, and any
     * other entity goes through PlayAnimationEntity2Procedure.
     */
    private static void playSkillAnimation(Entity entity, double skill) {
        String anim = switch ((int) skill) {
            case 23 -> "both_arm_ground";
            case 21 -> "right_arm_front";
            case 22 -> "sword_to_right";
            case 26 -> "sword_to_left";
            case 25 -> "both_arm_up";
            case 24 -> "punch_overhead";
            default -> null;
        };
        if (anim == null) return;

        if (entity instanceof DoflamingoEntity doflamingo) {
            doflamingo.setAnimation(anim);
        } else {
            PlayAnimationEntity2Procedure.execute(entity, anim);
        }
    }

    /**
     * A skill whose key has never been written counts as ready, and so does a stored value of 0 or
     * below.
     */
    private static boolean canUseSkill(Entity entity, int skillId) {
        String key = cooldownKey(skillId);
        return !entity.getPersistentData().m_128441_(key)
            || entity.getPersistentData().m_128459_(key) <= 0;
    }

    private static void setSkillCooldown(Entity entity, double skillId) {
        entity.getPersistentData().m_128347_(cooldownKey((int) skillId), cooldownTicks(skillId));
    }

    private static void tickSkillCooldowns(Entity entity) {
        // Only these six IDs are counted down. A skill stored under any other ID would keep its
        // cooldown for good.
        for (int id : new int[]{21, 22, 23, 24, 25, 26}) {
            String key = cooldownKey(id);
            double remaining = entity.getPersistentData().m_128459_(key);
            if (remaining > 0) {
                entity.getPersistentData().m_128347_(key, remaining - 1.0);
            }
        }
    }

    /**
     * Runs only on the server side, before the target check in execute, so a started attack
     * carries on even after the target is lost.
     */
    private static void tickOverheadAttack(LevelAccessor world, Entity entity) {
        if (!(entity instanceof LivingEntity living)) return;
        if (world.m_5776_()) return;

        // An overhead attack already in progress keeps running.
        double cnt1 = living.getPersistentData().m_128459_("cnt1");
        double cnt3 = living.getPersistentData().m_128459_("cnt3");
        // A positive cnt1 or cnt3 means an attack is in progress. On these calls dofla_overhead_cd
        // is not counted down.
        boolean midAttack = cnt1 > 0 || cnt3 > 0;
        if (midAttack) {
            AttackOverheadProcedure.execute(world, living.m_20185_(), living.m_20186_(), living.m_20189_(), entity);
            playOverheadAnimation(entity);
            return;
        }

        if (entity.getPersistentData().m_128441_("dofla_overhead_cd")) {
            double remaining = entity.getPersistentData().m_128459_("dofla_overhead_cd");
            // A decrementing call returns even when it brings the value to 0. A cooldown of 200
            // therefore blocks 200 idle calls, and the next call may start an attack.
            if (remaining > 0) {
                entity.getPersistentData().m_128347_("dofla_overhead_cd", remaining - 1.0);
                return;
            }
        }

        LivingEntity target = (entity instanceof Mob mob) ? mob.m_5448_() : null;
        if (target == null || !target.m_6084_()) return;

        double distance = GetDistanceProcedure.execute(entity);
        if (distance >= 5) return;
        if (!living.m_20096_()) return;
        // No new overhead attack starts while the SKILL effect is active.
        if (living.m_21023_(MinepieceModMobEffects.SKILL.get())) return;

        // The counters are zeroed before the first AttackOverheadProcedure call. Without this,
        // values left from an earlier attack would carry over into the new one.
        living.getPersistentData().m_128347_("cnt1", 0);
        living.getPersistentData().m_128347_("cnt2", 0);
        living.getPersistentData().m_128347_("cnt3", 0);
        living.getPersistentData().m_128347_("cnt6", 0);
        living.getPersistentData().m_128347_("COOLDOWN_TICKS", 200.0);

        AttackOverheadProcedure.execute(world, living.m_20185_(), living.m_20186_(), living.m_20189_(), entity);
        playOverheadAnimation(entity);
        entity.getPersistentData().m_128347_("dofla_overhead_cd", 200.0);
    }

    /**
     * The animation is set only when it differs, so calling this each step of an attack does not
     * restart it. Entities that are not DoflamingoEntity get no animation here.
     */
    private static void playOverheadAnimation(Entity entity) {
        if (entity instanceof DoflamingoEntity doflamingo) {
            if (!doflamingo.animationprocedure.equals("punch_overhead")) {
                doflamingo.setAnimation("punch_overhead");
            }
            return;
        }
    }

    private static String cooldownKey(int skillId) {
        return "dofla_cd_" + skillId;
    }

    /**
     * Counts down only on calls with a target, so without one the water escape stays blocked for
     * as long as the value is above 0.
     */
    private static void tickWaterEscapeCooldown(Entity entity) {
        String cdKey = "dofla_water_cd";
        if (entity.getPersistentData().m_128441_(cdKey)) {
            double remaining = entity.getPersistentData().m_128459_(cdKey);
            if (remaining > 0) entity.getPersistentData().m_128347_(cdKey, remaining - 1.0);
        }
    }

    /**
     * Values are calls to execute. Skill 23 waits 1200 calls and skill 21 waits 30. Any ID not
     * listed gets 50.
     */
    private static double cooldownTicks(double skillId) {
        return switch ((int) skillId) {
            case 21 -> 30;
            case 22 -> 70;
            case 23 -> 1200;
            case 24 -> 100;
            case 25 -> 200;
            case 26 -> 120;
            default -> 50;
        };
    }

    /**
     * Runs on every call but adds the effect only when it is missing, so removing it just causes
     * it to be re-added on the next server-side call.
     */
    private static void grantConquerorsHaki(Entity entity) {
        if (!(entity instanceof LivingEntity living)) return;
        if (living.m_9236_().m_5776_()) return;
        if (MinepieceModMobEffects.SOVEREIGN_HAKI == null) return;
        if (living.m_21023_(MinepieceModMobEffects.SOVEREIGN_HAKI.get())) return;
        living.m_7292_(new MobEffectInstance(
            MinepieceModMobEffects.SOVEREIGN_HAKI.get(),
            Integer.MAX_VALUE, HAOSHOKU_AMPLIFIER, false, false));
    }

    /**
     * Skipped on the client, during the second water check and while the SKILL effect is active.
     */
    private static void tickFlight(LevelAccessor world, Entity entity) {
        if (!(entity instanceof LivingEntity living)) return;
        if (living.m_9236_().m_5776_()) return;
        if (MinepieceModMobEffects.FLY_EFFECT == null) return;
        if (entity.m_20069_()) return;
        if (living.m_21023_(MinepieceModMobEffects.SKILL.get())) return;

        MobEffect fly = MinepieceModMobEffects.FLY_EFFECT.get();
        int current = living.m_21023_(fly) ? living.m_21124_(fly).m_19557_() : 0;
        // The fly effect is topped up by 3 per call up to 109. A duration of 0 becomes 3, and 107
        // becomes 109 instead of 110. At 109 or more it is not reapplied.
        if (current < 109) {
            living.m_7292_(new MobEffectInstance(fly, Math.min(current + 3, 109), 0, false, false));
        }

        AIFlyActiveProcedure.execute(world, entity);
        // Web swinging continues only while the PRESS_SPACE flag is set and the second condition
        // holds on a server level. Otherwise the swing state for this entity is dropped.
        if (entity.getPersistentData().m_128471_("PRESS_SPACE") && !living.m_20096_()
            && world instanceof ServerLevel serverLevel) {
            StringFruitFlightProcedure.updateWebSwing(serverLevel, living);
        } else {
            StringFruitFlightProcedure.clearSwingState(living.m_20148_());
        }
    }

    /**
     * Zeroing cnt1 and cnt3 ends any overhead attack in progress, because tickOverheadAttack reads
     * those two values to decide whether one is running.
     */
    private static void neutralizeInDeepWater(Entity entity) {
        if (!(entity instanceof LivingEntity living)) return;
        if (living.m_21023_(MinepieceModMobEffects.SKILL.get())) {
            living.m_21195_(MinepieceModMobEffects.SKILL.get());
        }
        if (MinepieceModMobEffects.FLY_EFFECT != null && living.m_21023_(MinepieceModMobEffects.FLY_EFFECT.get())) {
            living.m_21195_(MinepieceModMobEffects.FLY_EFFECT.get());
        }

        entity.getPersistentData().m_128347_("cnt_x", 0.0);
        entity.getPersistentData().m_128347_("cnt1", 0.0);
        entity.getPersistentData().m_128347_("cnt3", 0.0);
        entity.getPersistentData().m_128379_("PRESS_SPACE", false);
        StringFruitFlightProcedure.clearSwingState(living.m_20148_());
    }

    private static void escapeWaterWithFlight(LevelAccessor world, Entity entity) {
        if (!(entity instanceof LivingEntity living)) return;
        if (world.m_5776_()) return;
        if (!(world instanceof ServerLevel serverLevel)) return;

        String cdKey = "dofla_water_cd";
        // A value above 0 means an escape happened recently. The stored 60 needs 60 calls with a
        // target before another escape can happen.
        if (entity.getPersistentData().m_128441_(cdKey) && entity.getPersistentData().m_128459_(cdKey) > 0) {
            return;
        }
        entity.getPersistentData().m_128347_(cdKey, 60.0);

        if (MinepieceModMobEffects.FLY_EFFECT != null) {
            living.m_7292_(new MobEffectInstance(MinepieceModMobEffects.FLY_EFFECT.get(), 200, 0, false, false));
        }
        living.m_20301_(living.m_6062_());

        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        int bx = (int) Math.floor(living.m_20185_());
        int bz = (int) Math.floor(living.m_20189_());
        int groundY = -1;
        // Scans straight down from the entity's block to just above the world's minimum height and
        // stops at the first block that is not air and counts as solid or holds a fluid, so water
        // stops the scan and the entity is placed above its surface.
        for (int y = (int) Math.floor(living.m_20186_()); y > world.m_141937_(); y--) {
            probe.m_122178_(bx, y, bz);
            BlockState state = world.m_8055_(probe);
            if (!state.m_60795_() && (state.m_280555_() || !state.m_60819_().m_76178_())) {
                groundY = y;
                break;
            }
        }

        // A block found at y 62 gives 64.5. When groundY is not above the minimum height, the
        // entity goes 6 blocks above its current y.
        double targetY = groundY > world.m_141937_() ? groundY + 2.5 : living.m_20186_() + 6.0;
        Vec3 currentPos = living.m_20182_();
        living.m_6021_(currentPos.f_82479_, targetY, currentPos.f_82481_);
        // Horizontal motion is cut to 30 percent and the vertical motion becomes 0.4, so the
        // entity leaves with a small upward push.
        living.m_20334_(living.m_20184_().f_82479_ * 0.3, 0.4, living.m_20184_().f_82481_ * 0.3);
        living.f_19812_ = true;
        living.f_19864_ = true;

        // StringFruitHelper chooses the particle, given STRING_PARTICLE as its default. Effects
        // are placed at the position before the teleport, so they show where the entity left.
        SimpleParticleType particle =
            StringFruitHelper.getStringParticle(living, umpremakeModParticleTypes.STRING_PARTICLE.get());
        serverLevel.m_8767_(particle, currentPos.f_82479_, currentPos.f_82480_ + 0.5, currentPos.f_82481_,
            18, 0.4, 0.6, 0.4, 0.05);
        serverLevel.m_6263_(null, currentPos.f_82479_, currentPos.f_82480_, currentPos.f_82481_,
            SoundEvents.f_12087_, SoundSource.PLAYERS, 0.9f, 1.2f);
    }
}
