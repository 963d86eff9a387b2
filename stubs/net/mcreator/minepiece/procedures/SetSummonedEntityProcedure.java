// Stand-in for the base mod: the ownership of a summoned entity.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class SetSummonedEntityProcedure {
	public static void execute(Entity entity, Entity summoned) {
		summoned.getPersistentData().m_128359_("OWNER_UUID", entity.m_20149_());
	}
}
