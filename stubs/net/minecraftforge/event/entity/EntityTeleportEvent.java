// Stand-in for Forge: posted before an entity teleports; cancelling stops the teleport.
package net.minecraftforge.event.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class EntityTeleportEvent extends EntityEvent {
	/**
	 * Target coordinates are dropped in this stub, while Forge's event keeps them for handlers to
	 * read and change.
	 */
	public EntityTeleportEvent(Entity entity, double targetX, double targetY, double targetZ) {
		super(entity);
	}

	@Cancelable
	public static class EnderPearl extends EntityTeleportEvent {
		public EnderPearl(ServerPlayer entity, double targetX, double targetY, double targetZ, float attackDamage) {
			super(entity, targetX, targetY, targetZ);
		}
	}

	@Cancelable
	public static class ChorusFruit extends EntityTeleportEvent {
		public ChorusFruit(LivingEntity entity, double targetX, double targetY, double targetZ) {
			super(entity, targetX, targetY, targetZ);
		}
	}
}
