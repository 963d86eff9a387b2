// Stand-in for the base mod: the Silvers Rayleigh (old) character.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SilversRayleighOldEntity extends MinepieceGeoMob {
	public SilversRayleighOldEntity(EntityType<? extends SilversRayleighOldEntity> type, Level world) {
		super(type, world);
	}
}
