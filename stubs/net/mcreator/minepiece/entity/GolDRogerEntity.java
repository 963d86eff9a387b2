// Stand-in for the base mod: the Gol D. Roger character.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class GolDRogerEntity extends MinepieceGeoMob {
	public GolDRogerEntity(EntityType<? extends GolDRogerEntity> type, Level world) {
		super(type, world);
	}
}
