// Stand-in for the base mod: the Mero Mero heart bullet projectile.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

public class HeartBulletEntity extends AbstractArrow {
	public HeartBulletEntity(EntityType<? extends HeartBulletEntity> type, Level world) {
		super(type, world);
	}
}
