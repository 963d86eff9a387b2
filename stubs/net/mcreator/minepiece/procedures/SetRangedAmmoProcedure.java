// Stand-in for the base mod: the ownership of a fired ammo entity.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class SetRangedAmmoProcedure {
	public static void execute(Entity entity, Entity ammo) {
		ammo.getPersistentData().m_128359_("OWNER_UUID", entity.m_20149_());
	}
}
