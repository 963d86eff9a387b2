// Stand-in for Forge: posted when a living entity lands from a fall; cancelling skips the fall damage.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingFallEvent extends LivingEvent {
	/**
	 * Final here; Forge lets handlers change distance and multiplier.
	 */
	private final float distance;
	private final float damageMultiplier;

	public LivingFallEvent(LivingEntity entity, float distance, float damageMultiplier) {
		super(entity);
		this.distance = distance;
		this.damageMultiplier = damageMultiplier;
	}

	public float getDistance() { return distance; }

	public float getDamageMultiplier() { return damageMultiplier; }
}
