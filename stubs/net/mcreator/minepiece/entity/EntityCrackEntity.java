// Stand-in for the base mod: the crack effect entity of the Gura Gura fruit.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityCrackEntity extends MinepieceGeoMob {
	public EntityCrackEntity(EntityType<? extends EntityCrackEntity> type, Level world) {
		super(type, world);
	}
}
