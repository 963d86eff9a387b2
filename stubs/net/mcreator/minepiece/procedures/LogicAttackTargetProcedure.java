// Stand-in for the base mod: whether an entity may pick a target.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class LogicAttackTargetProcedure {
	public static boolean execute(Entity entity) {
		return entity.m_6084_();
	}
}
