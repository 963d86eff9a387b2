// Stand-in for the base mod: the Kaidou character.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class KaidouEntity extends MinepieceGeoMob {
	public KaidouEntity(EntityType<? extends KaidouEntity> type, Level world) {
		super(type, world);
	}
}
