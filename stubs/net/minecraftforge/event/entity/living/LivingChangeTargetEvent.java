// Stand-in for Forge: posted when a mob picks a new target; cancelling keeps the old one.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingChangeTargetEvent extends LivingEvent {
	public interface ILivingTargetType {
	}

	public enum LivingTargetType implements ILivingTargetType {
		MOB_TARGET
	}

	private final LivingEntity newTarget;

	public LivingChangeTargetEvent(LivingEntity livingEntity, LivingEntity originalTarget, ILivingTargetType targetType) {
		super(livingEntity);
		// No setter here; Forge lets handlers replace the new target.
		this.newTarget = originalTarget;
	}

	public LivingEntity getNewTarget() { return newTarget; }
}
