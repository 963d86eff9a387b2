// Stand-in for the base mod: the persistent flag marking the base mod's characters.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class SetTagProcedure {
	public static void execute(Entity entity) {
		entity.getPersistentData().m_128379_("minepiece_character", true);
	}
}
