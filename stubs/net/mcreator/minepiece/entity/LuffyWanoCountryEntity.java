// Stand-in for the base mod: the Luffy (Wano Country) character.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class LuffyWanoCountryEntity extends MinepieceGeoMob {
	public LuffyWanoCountryEntity(EntityType<? extends LuffyWanoCountryEntity> type, Level world) {
		super(type, world);
	}
}
