// Stand-in for the base mod: the name of the clip an entity is playing.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class GetEntityAnimationProcedure {
	public static String execute(Entity entity) {
		return entity.getPersistentData().m_128461_("animation");
	}
}
