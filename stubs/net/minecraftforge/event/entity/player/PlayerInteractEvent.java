// Stand-in for Forge: posted when a player interacts with an entity, a block or an item; cancelling stops it.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.Cancelable;

public class PlayerInteractEvent extends PlayerEvent {
	/**
	 * There is no setter here, while Forge's setCancellationResult changes what a cancelled
	 * interaction returns.
	 */
	private InteractionResult cancellationResult = InteractionResult.PASS;

	/**
	 * Hand, position and face are dropped in this stub, while Forge exposes them with getters.
	 */
	protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos, Direction face) {
		super(player);
	}

	public Level getLevel() { return getEntity().m_9236_(); }

	public InteractionResult getCancellationResult() { return cancellationResult; }

	@Cancelable
	public static class EntityInteract extends PlayerInteractEvent {
		private final Entity target;

		public EntityInteract(Player player, InteractionHand hand, Entity target) {
			super(player, hand, null, null);
			this.target = target;
		}

		public Entity getTarget() { return target; }
	}

	@Cancelable
	public static class RightClickBlock extends PlayerInteractEvent {
		/**
		 * hitVec is dropped in this stub, unlike Forge's getHitVec.
		 */
		public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec) {
			super(player, hand, pos, null);
		}
	}

	@Cancelable
	public static class RightClickItem extends PlayerInteractEvent {
		public RightClickItem(Player player, InteractionHand hand) {
			super(player, hand, null, null);
		}
	}

	@Cancelable
	public static class LeftClickBlock extends PlayerInteractEvent {
		public enum Action {
			START, STOP, ABORT, CLIENT_HOLD
		}

		public LeftClickBlock(Player player, BlockPos pos, Direction face, Action action) {
			super(player, InteractionHand.MAIN_HAND, pos, face);
		}
	}
}
