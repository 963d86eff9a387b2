// Stand-in for the base mod: the Imu character.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ImuEntity extends MinepieceGeoMob {
	public ImuEntity(EntityType<? extends ImuEntity> type, Level world) {
		super(type, world);
	}
}
