// Stand-in for the base mod: the slash effect entity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntitySlashEntity extends MinepieceGeoMob {
	public EntitySlashEntity(EntityType<? extends EntitySlashEntity> type, Level world) {
		super(type, world);
	}
}
