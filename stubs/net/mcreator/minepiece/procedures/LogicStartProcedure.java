// Stand-in for the base mod: whether an entity may start a technique (no running skill, no cooldown).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class LogicStartProcedure {
	public static boolean execute(Entity entity) {
		return entity instanceof LivingEntity living && !living.m_21023_(MinepieceModMobEffects.SKILL.get())
				&& !living.m_21023_(MinepieceModMobEffects.COOLDOWN_TIME.get());
	}
}
