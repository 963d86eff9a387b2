// Stand-in for the base mod: the conqueror's haki burst entity with its texture and logic flag.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.EntityHaoshokuHaki2OnEntityTickUpdateProcedure;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityHaoshokuHaki2Entity extends MinepieceGeoMob {
	public static final EntityDataAccessor<Boolean> DATA_logic_set = SynchedEntityData.m_135353_(EntityHaoshokuHaki2Entity.class, EntityDataSerializers.f_135035_);

	public EntityHaoshokuHaki2Entity(EntityType<? extends EntityHaoshokuHaki2Entity> type, Level world) {
		super(type, world);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(DATA_logic_set, false);
	}

	@Override
	public void m_6075_() {
		super.m_6075_();
		EntityHaoshokuHaki2OnEntityTickUpdateProcedure.execute(m_9236_(), this);
	}

	// declared here: HaoshokuHaki2ImuBlackMixin modifies its argument
	@Override
	public void setTexture(String texture) {
		super.setTexture(texture);
	}
}
