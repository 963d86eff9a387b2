// Stand-in for the base mod: the conqueror's haki burst entity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityHaoshokuHakiEntity extends MinepieceGeoMob {
	public EntityHaoshokuHakiEntity(EntityType<? extends EntityHaoshokuHakiEntity> type, Level world) {
		super(type, world);
	}
}
