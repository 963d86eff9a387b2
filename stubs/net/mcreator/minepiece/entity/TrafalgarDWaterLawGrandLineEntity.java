// Stand-in for the base mod: the Trafalgar Law (Grand Line) character.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class TrafalgarDWaterLawGrandLineEntity extends MinepieceGeoMob {
	public TrafalgarDWaterLawGrandLineEntity(EntityType<? extends TrafalgarDWaterLawGrandLineEntity> type, Level world) {
		super(type, world);
	}
}
