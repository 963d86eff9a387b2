// Stand-in for the base mod: the Shanks (Knights of God) character.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ShanksKnightsofGodEntity extends MinepieceGeoMob {
	public ShanksKnightsofGodEntity(EntityType<? extends ShanksKnightsofGodEntity> type, Level world) {
		super(type, world);
	}
}
