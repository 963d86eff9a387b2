// Stand-in for the base mod: the number of weapons an entity holds.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class GetSwordNumProcedure {
	public static double execute(Entity entity) {
		if (!(entity instanceof LivingEntity living))
			return 0;
		return (living.m_21205_().m_41619_() ? 0 : 1) + (living.m_21206_().m_41619_() ? 0 : 1);
	}
}
