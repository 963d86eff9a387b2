// Stand-in for the base mod: the Zoro character.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Zoro1Entity extends MinepieceGeoMob {
	public Zoro1Entity(EntityType<? extends Zoro1Entity> type, Level world) {
		super(type, world);
	}
}
