// Stand-in for the base mod: the stretched Gomu Gomu arm entity, owned by its caster.
package net.mcreator.minepiece.entity;

import java.util.UUID;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.level.Level;

public class EntityGomuArmEntity extends MinepieceGeoMob implements OwnableEntity {
	public EntityGomuArmEntity(EntityType<? extends EntityGomuArmEntity> type, Level world) {
		super(type, world);
	}

	@Override
	public UUID m_21805_() {
		String owner = getPersistentData().m_128461_("OWNER_UUID");
		return owner.isEmpty() ? null : UUID.fromString(owner);
	}

	// declared here: EntityGomuArmEntityMixin injects at its tail
	@Override
	public void m_8119_() {
		super.m_8119_();
	}
}
