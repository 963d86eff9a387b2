// Stand-in for the base mod: the AI step of the Katakuri character, starting a technique against its target.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

public class AIKatakuriProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity instanceof Mob mob && mob.m_5448_() != null && entity.getPersistentData().m_128459_("skill") == 0)
			StartTechniqueEntityProcedure.execute(world, entity, 1, 21 + mob.m_217043_().m_188503_(10), 200);
	}
}
