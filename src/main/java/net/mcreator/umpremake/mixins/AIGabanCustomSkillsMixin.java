package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AIGabanProcedure;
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
 * Appends Gaban's custom skills (2255-2257) to the end of
 * AIGabanProcedure.execute. When the Gaban game rule is on and Gaban is idle
 * with a living target, one skill may be started depending on target distance
 * and a random roll.
 */
@Mixin(value = AIGabanProcedure.class, remap = false)
public class AIGabanCustomSkillsMixin {

	@Inject(method = "execute", at = @At("TAIL"), remap = false)
	private static void umpremake$customSkills(LevelAccessor world, Entity entity, CallbackInfo ci) {
		if (entity == null)
			return;
		// Runs on the server only.
		if (world.m_5776_())
			return;
		if (!GameRuleHelper.isGabanEnabled(world))
			return;

		if (!(entity instanceof Mob mob))
			return;
		LivingEntity target = mob.m_5448_();
		if (target == null || !target.m_6084_())
			return;
		if (mob.m_21023_(MinepieceModMobEffects.SKILL.get()))
			return;
		// A nonzero stored skill means another technique is running, so no new one is started.
		if (entity.getPersistentData().m_128459_("skill") != 0)
			return;
		if (LogicCooldownCombatProcedure.execute(entity))
			return;

		// The ranges overlap; the first branch whose distance and roll both pass wins, so at
		// distance 8 with a roll below 0.022, 2255 takes priority.
		double dst = mob.m_20270_(target);
		double chance = Math.random();
		double skillNum = 0;

		// close range
		if (dst < 9 && chance < 0.022) {
			skillNum = 2255;
		}
		// mid to long range
		else if (dst >= 8 && dst < 48 && chance < 0.038) {
			skillNum = 2256;
		}
		// up to mid range
		else if (dst < 28 && chance < 0.046) {
			skillNum = 2257;
		}

		if (skillNum == 0)
			return;
		// Every skill is started with technique 1 and duration 300.
		StartTechniqueEntityProcedure.execute(world, entity, 1, skillNum, 300);
	}
}
