// Stand-in for the base mod: the melee damage of an attacker, stored in its persistent data.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.LevelAccessor;

public class CalculateAttackProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity instanceof LivingEntity living)
			entity.getPersistentData().m_128347_("Damage", living.m_21133_(Attributes.f_22281_));
	}
}
