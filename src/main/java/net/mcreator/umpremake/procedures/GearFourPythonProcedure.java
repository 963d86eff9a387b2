package net.mcreator.umpremake.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Gear 4 Python. Fires one snake-arm punch from a randomly chosen side, then
 * leaves the skill slot.
 */
public class GearFourPythonProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!(entity instanceof LivingEntity living))
			return;
		// Runs on the server only, so the random side is rolled once and both arm and animation
		// use it.
		if (world.m_5776_())
			return;
		// One server roll decides the side for both the arm and the animation, so they agree.
		final boolean right = living.m_217043_().m_188499_();
		net.mcreator.umpremake.snakeman.SnakemanArmEntity.fire(living, net.mcreator.umpremake.snakeman.SnakemanArmEntity.Mode.PYTHON, right);
		// The animation takes the inverse of the arm flag, so its side convention is the opposite
		// of fire's.
		net.mcreator.umpremake.gear5.Gear5Anims.play(living, 19, !right);
		// Drop out of the skill slot right away.
		entity.getPersistentData().m_128347_("skill", 0.0);
		try {
			living.m_21195_(net.mcreator.minepiece.init.MinepieceModMobEffects.SKILL.get());
		} catch (Exception e) {
		}
	}
}
