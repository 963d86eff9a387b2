// Stand-in for the base mod: the falling meteor, pushed each tick by the x/y/z_power values in its persistent data.
package net.mcreator.minepiece.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MeteorEntity extends MinepieceGeoMob {
	public MeteorEntity(EntityType<? extends MeteorEntity> type, Level world) {
		super(type, world);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		CompoundTag data = getPersistentData();
		m_6034_(m_20185_() + data.m_128459_("x_power"), m_20186_() + data.m_128459_("y_power"), m_20189_() + data.m_128459_("z_power"));
		if (f_19797_ > 200)
			m_146870_();
	}
}
