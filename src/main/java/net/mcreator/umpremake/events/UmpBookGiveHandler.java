/*
 * Gives each server player one book the first time they log in, using a boolean flag in their
 * persistent data to remember that it was given.
 */
package net.mcreator.umpremake.events;

import net.mcreator.umpremake.init.UmpBookItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Gives one {@link UmpBookItems#UMP_BOOK} on first join.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class UmpBookGiveHandler {

	private static final String GIVEN_KEY = "umpremake_book_given";

	@SubscribeEvent
	public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		if (player.getPersistentData().m_128471_(GIVEN_KEY)) {
			return;
		}
		// The flag is set before the give, so a failed insert never leads to a second book on a
		// later login; the drop below is the only fallback.
		player.getPersistentData().m_128379_(GIVEN_KEY, true);

		ItemStack book = new ItemStack(UmpBookItems.UMP_BOOK.get());
		// If the inventory insert fails and the stack check passes, the book is spawned as an item
		// half a block above the player.
		if (!player.m_150109_().m_36054_(book) && !book.m_41619_()) {
			ItemEntity drop = new ItemEntity(player.m_9236_(),
					player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(), book);
			drop.m_32010_(0);
			player.m_9236_().m_7967_(drop);
		}
	}
}
