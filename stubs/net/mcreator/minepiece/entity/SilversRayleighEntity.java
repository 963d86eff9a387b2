// Stand-in for the base mod: the Silvers Rayleigh character.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SilversRayleighEntity extends MinepieceGeoMob {
	public SilversRayleighEntity(EntityType<? extends SilversRayleighEntity> type, Level world) {
		super(type, world);
	}
}
