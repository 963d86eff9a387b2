// Stand-in for the base mod: the distance of a mob to its target (1000 without one).
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class GetDistanceProcedure {
	public static double execute(Entity entity) {
		return entity instanceof Mob mob && mob.m_5448_() != null ? entity.m_20270_(mob.m_5448_()) : 1000;
	}
}
