// Stand-in for the base mod: the flying slash projectile entity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ProjectileSlashEntity extends MinepieceGeoMob {
	public ProjectileSlashEntity(EntityType<? extends ProjectileSlashEntity> type, Level world) {
		super(type, world);
	}

	// declared here: ProjectileSlashStringParticleMixin injects at its head
	@Override
	public void m_6075_() {
		super.m_6075_();
	}
}
