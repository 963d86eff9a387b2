// Stand-in for the base mod: the Marco character.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MarcoEntity extends MinepieceGeoMob {
	public MarcoEntity(EntityType<? extends MarcoEntity> type, Level world) {
		super(type, world);
	}
}
