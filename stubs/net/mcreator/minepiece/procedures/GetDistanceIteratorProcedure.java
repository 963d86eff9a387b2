// Stand-in for the base mod: the distance between two entities.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class GetDistanceIteratorProcedure {
	public static double execute(Entity entity, Entity iterator) {
		return entity.m_20270_(iterator);
	}
}
