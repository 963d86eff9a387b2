package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AIRayleighProcedure;
import net.mcreator.minepiece.procedures.LogicCooldownCombatProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Appends Rayleigh's custom skills (2355-2357) to the end of
 * AIRayleighProcedure.execute. When the Rayleigh game rule is on and Rayleigh
 * is idle with a living target, one skill may be started depending on target
 * distance and a random roll.
 */
@Mixin(value = AIRayleighProcedure.class, remap = false)
public class AIRayleighCustomSkillsMixin {

	@Inject(method = "execute", at = @At("TAIL"), remap = false)
	private static void umpremake$customSkills(LevelAccessor world, Entity entity, CallbackInfo ci) {
		if (entity == null)
			return;
		// Runs on the server only.
		if (world.m_5776_())
			return;
		if (!GameRuleHelper.isRayleighEnabled(world))
			return;

		if (!(entity instanceof Mob mob))
			return;
		LivingEntity target = mob.m_5448_();
		if (target == null || !target.m_6084_())
			return;
		if (mob.m_21023_(MinepieceModMobEffects.SKILL.get()))
			return;
		// A nonzero stored skill means another technique is running.
		if (entity.getPersistentData().m_128459_("skill") != 0)
			return;
		if (LogicCooldownCombatProcedure.execute(entity))
			return;

		double dst = mob.m_20270_(target);
		double chance = Math.random();
		double skillNum = 0;

		// close to mid range
		if (dst < 26 && chance < 0.02) {
			skillNum = 2355;
		}
		// mid to long range
		else if (dst > 6 && dst < 44 && chance < 0.036) {
			skillNum = 2356;
		}
		// up to long range
		else if (dst < 40 && chance < 0.044) {
			skillNum = 2357;
		}

		if (skillNum == 0)
			return;
		// Started with technique 1 and duration 300.
		StartTechniqueEntityProcedure.execute(world, entity, 1, skillNum, 300);
	}
}
