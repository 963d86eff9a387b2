// Stand-in for Forge: the base of events about a player, and the player events (login, respawn, clone...).
package net.minecraftforge.event.entity.player;

import java.io.File;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
	private final Player player;

	public PlayerEvent(Player player) {
		super(player);
		this.player = player;
	}

	@Override
	public Player getEntity() { return player; }

	public static class Clone extends PlayerEvent {
		private final Player original;
		private final boolean wasDeath;

		public Clone(Player newPlayer, Player oldPlayer, boolean wasDeath) {
			super(newPlayer);
			this.original = oldPlayer;
			this.wasDeath = wasDeath;
		}

		public Player getOriginal() { return original; }

		public boolean isWasDeath() { return wasDeath; }
	}

	public static class StartTracking extends PlayerEvent {
		private final Entity target;

		public StartTracking(Player player, Entity target) {
			super(player);
			this.target = target;
		}

		public Entity getTarget() { return target; }
	}

	public static class SaveToFile extends PlayerEvent {
		/**
		 * The directory and UUID are dropped in this stub, while Forge exposes them with getters.
		 */
		public SaveToFile(Player player, File originDirectory, String playerUUID) {
			super(player);
		}
	}

	public static class ItemPickupEvent extends PlayerEvent {
		/**
		 * The picked-up entity and stack are dropped in this stub, while Forge exposes both.
		 */
		public ItemPickupEvent(Player player, ItemEntity entPickedUp, ItemStack stack) {
			super(player);
		}
	}

	public static class ItemCraftedEvent extends PlayerEvent {
		private final ItemStack crafting;
		private final Container craftMatrix;

		public ItemCraftedEvent(Player player, ItemStack crafted, Container craftMatrix) {
			super(player);
			this.crafting = crafted;
			this.craftMatrix = craftMatrix;
		}

		public ItemStack getCrafting() { return crafting; }

		public Container getInventory() { return craftMatrix; }
	}

	public static class PlayerLoggedInEvent extends PlayerEvent {
		public PlayerLoggedInEvent(Player player) {
			super(player);
		}
	}

	public static class PlayerLoggedOutEvent extends PlayerEvent {
		public PlayerLoggedOutEvent(Player player) {
			super(player);
		}
	}

	public static class PlayerRespawnEvent extends PlayerEvent {
		/**
		 * endConquered is dropped in this stub, while Forge exposes it as isEndConquered.
		 */
		public PlayerRespawnEvent(Player player, boolean endConquered) {
			super(player);
		}
	}

	public static class PlayerChangedDimensionEvent extends PlayerEvent {
		/**
		 * Both dimension keys are dropped in this stub, while Forge exposes them as getFrom and
		 * getTo.
		 */
		public PlayerChangedDimensionEvent(Player player, ResourceKey<Level> fromDim, ResourceKey<Level> toDim) {
			super(player);
		}
	}
}
