// Stand-in for the base mod: the Trafalgar Law (Wano Country) character.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class TrafalgarDWaterLawWanoCountryEntity extends MinepieceGeoMob {
	public TrafalgarDWaterLawWanoCountryEntity(EntityType<? extends TrafalgarDWaterLawWanoCountryEntity> type, Level world) {
		super(type, world);
	}
}
