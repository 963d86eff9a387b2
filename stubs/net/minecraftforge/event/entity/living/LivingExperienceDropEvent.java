// Stand-in for Forge: posted with the experience a dead living entity drops; the amount may change.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingExperienceDropEvent extends LivingEvent {
	private final Player attackingPlayer;
	private int droppedExperience;

	public LivingExperienceDropEvent(LivingEntity entity, Player attackingPlayer, int originalExperience) {
		super(entity);
		this.attackingPlayer = attackingPlayer;
		this.droppedExperience = originalExperience;
	}

	public Player getAttackingPlayer() { return attackingPlayer; }

	/**
	 * No getter for this here, unlike Forge's getDroppedExperience().
	 */
	public void setDroppedExperience(int droppedExperience) { this.droppedExperience = droppedExperience; }
}
