/*
 * Runs the string bullet ability by handing the world and entity to TobuShiganProcedure.execute,
 * and does nothing when the entity is null.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.procedures.TobuShiganProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Delegates the StringBullet ability to {@link TobuShiganProcedure}.
 */
public class StringBulletProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null) return;
		TobuShiganProcedure.execute(world, entity);
	}
}
