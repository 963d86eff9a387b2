// Stand-in for the base mod: the Luffy (two years later) character.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Luffy2YearsLaterEntity extends MinepieceGeoMob {
	public Luffy2YearsLaterEntity(EntityType<? extends Luffy2YearsLaterEntity> type, Level world) {
		super(type, world);
	}
}
