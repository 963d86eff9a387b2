// Stand-in for the base mod: the Mihawk character (a Warlord).
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MihawkEntity extends MinepieceGeoMob {
	public MihawkEntity(EntityType<? extends MihawkEntity> type, Level world) {
		super(type, world);
	}
}
