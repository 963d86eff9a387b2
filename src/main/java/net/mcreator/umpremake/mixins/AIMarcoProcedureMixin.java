package net.mcreator.umpremake.mixins;

import java.util.List;

import net.mcreator.minepiece.entity.MarcoEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AIMarcoProcedure;
import net.mcreator.minepiece.procedures.LogicAttackProcedure;
import net.mcreator.umpremake.procedures.PhoenixBountyProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects at the head of AIMarcoProcedure.execute and adds Phoenix Bounty
 * ally healing.
 *
 * Approach:
 *   - While a heal is running, the original AI is skipped.
 *   - When Marco has no active skill, scan for non-hostile living entities
 *     within 16 blocks below 40% health and walk to the nearest one.
 *   - Within 5 blocks, set his skill to 26, start the heal timer and give him
 *     the SKILL effect.
 *   - If no wounded ally is found, the original AI runs untouched.
 *
 * isEnhancedAIEnabled(world) gates everything.
 */
@Mixin(value = AIMarcoProcedure.class, remap = false)
public class AIMarcoProcedureMixin {

	private static final double PHOENIX_FLARE_SKILL = 26.0;
	private static final int HEAL_DURATION_TICKS = 100;
	private static final double LOW_HEALTH_RATIO = 0.4;
	private static final double SEARCH_RADIUS = 16.0;
	private static final double TRIGGER_DISTANCE = 5.0;

	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void onExecute(LevelAccessor world, Entity entity, CallbackInfo ci) {
		if (entity == null)
			return;
		if (!GameRuleHelper.isEnhancedAIEnabled(world))
			return;

		if (entity instanceof MarcoEntity marco) {
			// Heal in progress -> skip the original AI.
			if (PhoenixBountyProcedure.getHealTicks(entity) > 0) {
				ci.cancel();
				return;
			}

			double currentSkill = entity.getPersistentData().m_128459_("skill");
			// Only a skill value that is a multiple of 50, including 0, counts as idle; any other
			// value leaves the original AI in charge.
			if ((currentSkill % 50) != 0) {
				return;
			} // skill already active

			// Scan for wounded allies.
			LivingEntity wounded = findHurtAlly(world, marco);
			if (wounded == null) {
				return;
			} // original AI proceeds

			// Walk toward the wounded ally.
			marco.m_21573_().m_5624_(wounded, 1.0);

			// Close enough -> start the heal skill.
			if (marco.m_20280_(wounded) <= TRIGGER_DISTANCE * TRIGGER_DISTANCE) {
				entity.getPersistentData().m_128347_("skill", PHOENIX_FLARE_SKILL);
				PhoenixBountyProcedure.setHealTicks(entity, HEAL_DURATION_TICKS);
				// Mark Marco as casting.
				if (!marco.m_9236_().m_5776_()) {
					// The effect has no real end, so whatever clears it must do so explicitly.
					marco.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), Integer.MAX_VALUE, 0,
							false, false));
				}
			}

			// The original AI is cancelled whenever a wounded ally exists, whether or not the heal
			// started.
			ci.cancel(); // skip the original AI this tick
			return;
		}
	}

	private static LivingEntity findHurtAlly(LevelAccessor world, MarcoEntity marco) {
		AABB box = marco.m_20191_().m_82377_(SEARCH_RADIUS, SEARCH_RADIUS, SEARCH_RADIUS);
		List<LivingEntity> ents = marco.m_9236_().m_6443_(LivingEntity.class, box,
				e -> e != null && e.m_6084_() && e != marco);
		LivingEntity best = null;
		double bestDist = Double.MAX_VALUE;
		for (LivingEntity e : ents) {
			// Entities the attack logic would target are treated as enemies and skipped.
			if (LogicAttackProcedure.execute(world, marco, e)) {
				continue;
			} // enemy
			float max = e.m_21233_();
			// Zero max health or dead entities are skipped; this also avoids dividing by zero.
			if (max <= 0)
				continue;
			if (e.m_21223_() <= 0f)
				continue;
			// Only allies below 40% health qualify; for example, 7 of 20 (0.35) does.
			if (e.m_21223_() / max >= LOW_HEALTH_RATIO)
				continue;
			double d = marco.m_20280_(e);
			if (d < bestDist) {
				bestDist = d;
				best = e;
			}
		}
		return best;
	}
}
