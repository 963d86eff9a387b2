// Stand-in for the base mod: the strike effect entity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityStrikeEntity extends MinepieceGeoMob {
	public EntityStrikeEntity(EntityType<? extends EntityStrikeEntity> type, Level world) {
		super(type, world);
	}
}
