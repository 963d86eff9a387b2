// Stand-in for the base mod: the Pika Pika laser projectile entity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ProjectileLaserEntity extends MinepieceGeoMob {
	public ProjectileLaserEntity(EntityType<? extends ProjectileLaserEntity> type, Level world) {
		super(type, world);
	}
}
