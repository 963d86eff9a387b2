// Stand-in for the base mod: the Muso Donatsu (mochi donut) summon, with its side index and idle clip.
package net.mcreator.minepiece.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

public class EntityMusoDonatsuEntity extends MinepieceGeoMob {
	public static final EntityDataAccessor<Integer> DATA_position = SynchedEntityData.m_135353_(EntityMusoDonatsuEntity.class, EntityDataSerializers.f_135028_);

	public EntityMusoDonatsuEntity(EntityType<? extends EntityMusoDonatsuEntity> type, Level world) {
		super(type, world);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(DATA_position, 0);
	}

	@Override
	protected PlayState movementPredicate(AnimationState<MinepieceGeoMob> event) {
		if (!animationprocedure.equals("empty"))
			return PlayState.STOP;
		return event.setAndContinue(RawAnimation.begin().thenLoop("idle1"));
	}
}
