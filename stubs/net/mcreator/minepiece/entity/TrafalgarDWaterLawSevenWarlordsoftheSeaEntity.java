// Stand-in for the base mod: the Trafalgar Law (Seven Warlords) character.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class TrafalgarDWaterLawSevenWarlordsoftheSeaEntity extends MinepieceGeoMob {
	public TrafalgarDWaterLawSevenWarlordsoftheSeaEntity(EntityType<? extends TrafalgarDWaterLawSevenWarlordsoftheSeaEntity> type, Level world) {
		super(type, world);
	}
}
