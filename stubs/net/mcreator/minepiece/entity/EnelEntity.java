// Stand-in for the base mod: the Enel character.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EnelEntity extends MinepieceGeoMob {
	public EnelEntity(EntityType<? extends EnelEntity> type, Level world) {
		super(type, world);
	}
}
