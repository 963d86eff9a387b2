// Stand-in for the base mod: the Zoro (Onigashima) character.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ZoroOnigashimaEntity extends MinepieceGeoMob {
	public ZoroOnigashimaEntity(EntityType<? extends ZoroOnigashimaEntity> type, Level world) {
		super(type, world);
	}
}
