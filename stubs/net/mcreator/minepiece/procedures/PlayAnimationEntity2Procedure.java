// Stand-in for the base mod: the start of a named clip on an entity.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.api.IAnimatableEntity;
import net.minecraft.world.entity.Entity;

public class PlayAnimationEntity2Procedure {
	public static void execute(Entity entity, String animation) {
		entity.getPersistentData().m_128359_("animation", animation);
		if (entity instanceof IAnimatableEntity animatable) {
			animatable.setAnimation(animation);
			animatable.setAnimationProcedure(animation);
		}
	}
}
