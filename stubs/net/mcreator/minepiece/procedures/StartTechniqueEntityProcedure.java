// Stand-in for the base mod: the start of a character's technique: sets the skill id and the SKILL effect for its duration.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class StartTechniqueEntityProcedure {
	public static void execute(LevelAccessor world, Entity entity, double level, double skill, double tick) {
		if (!(entity instanceof LivingEntity living))
			return;
		entity.getPersistentData().m_128347_("skill", skill);
		entity.getPersistentData().m_128347_("cnt1", 0);
		living.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), (int) Math.max(tick, 1), (int) level, false, false));
	}
}
