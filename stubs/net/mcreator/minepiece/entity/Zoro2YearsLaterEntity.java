// Stand-in for the base mod: the Zoro (two years later) character.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Zoro2YearsLaterEntity extends MinepieceGeoMob {
	public Zoro2YearsLaterEntity(EntityType<? extends Zoro2YearsLaterEntity> type, Level world) {
		super(type, world);
	}
}
