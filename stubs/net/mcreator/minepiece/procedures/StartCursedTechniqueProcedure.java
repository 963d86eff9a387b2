// Stand-in for the base mod: the start of a player's selected technique: pays its cost, sets the skill id and the SKILL effect.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class StartCursedTechniqueProcedure {
	public static void execute(Entity entity) {
		if (!(entity instanceof LivingEntity living) || !LogicStartProcedure.execute(entity))
			return;
		MinepieceModVariables.PlayerVariables vars = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(new MinepieceModVariables.PlayerVariables());
		if (vars.PlayerEnergy < vars.PlayerSelectCost)
			return;
		vars.PlayerEnergy -= vars.PlayerSelectCost;
		vars.syncPlayerVariables(entity);
		entity.getPersistentData().m_128347_("skill", vars.PlayerSkill1 * 100 + vars.PlayerSelectNumber);
		living.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), 100, 0, false, false));
	}
}
