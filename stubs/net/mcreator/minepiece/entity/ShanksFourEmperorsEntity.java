// Stand-in for the base mod: the Shanks (Four Emperors) character.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ShanksFourEmperorsEntity extends MinepieceGeoMob {
	public ShanksFourEmperorsEntity(EntityType<? extends ShanksFourEmperorsEntity> type, Level world) {
		super(type, world);
	}
}
