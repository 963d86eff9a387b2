// Stand-in for the base mod: the Sengoku character.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SengokuEntity extends MinepieceGeoMob {
	public SengokuEntity(EntityType<? extends SengokuEntity> type, Level world) {
		super(type, world);
	}
}
