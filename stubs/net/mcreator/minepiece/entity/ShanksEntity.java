// Stand-in for the base mod: the Shanks character.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ShanksEntity extends MinepieceGeoMob {
	public ShanksEntity(EntityType<? extends ShanksEntity> type, Level world) {
		super(type, world);
	}
}
