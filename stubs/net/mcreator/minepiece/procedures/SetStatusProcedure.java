// Stand-in for the base mod: the strength of a character: power and resistance in persistent data, haki levels as attributes (-1 leaves one unset).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class SetStatusProcedure {
	public static void execute(Entity entity, double power, double resistance, double armament, double observation) {
		entity.getPersistentData().m_128347_("power", power);
		entity.getPersistentData().m_128347_("resistance", resistance);
		if (!(entity instanceof LivingEntity living))
			return;
		if (armament >= 0 && living.m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get()) != null)
			living.m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get()).m_22100_(armament);
		if (observation >= 0 && living.m_21051_(MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get()) != null)
			living.m_21051_(MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get()).m_22100_(observation);
	}
}
