/*
 * Listens for the end of any item use and, on the server, sends a fixed run of chat lines to the
 * player who has just finished using the Raki Raki fruit item. Three checks run in order: the
 * game-rule helper, the server-player type and the item identity. If any check fails, the handler
 * ends before a message is sent. Nothing is stored, so the same text is sent again each time the
 * item is finished.
 */
package net.mcreator.umpremake.events;

import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Shows the Raki Raki no Mi introduction in chat when a server player
 * finishes eating {@link umpremakeModItems#ITEM_DEVIL_FRUIT_RAKI_RAKI}.
 * Does nothing while Raki Raki is disabled by game rule.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class RakiRakiFruitEatHandler {

	/**
	 * The event fires for every living entity finishing any item, so the guards below narrow it to
	 * one player and one item.
	 */
	@SubscribeEvent
	public static void onItemFinishUse(LivingEntityUseItemEvent.Finish event) {
		// Respect the Raki Raki game rule server-side.
		if (!GameRuleHelper.isRakiRakiEnabledServer()) {
			return;
		}
		// The pattern match binds player only for a ServerPlayer, so mobs and other non-player
		// entities leave here.
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}

		ItemStack used = event.getItem();
		if (used.m_41619_()) {
			return;
		}

		// The comparison uses equals against the registry object's current value, so any other
		// item, including another fruit, ends the handler.
		if (!used.m_41720_().equals(umpremakeModItems.ITEM_DEVIL_FRUIT_RAKI_RAKI.get())) {
			return;
		}

		player.m_213846_(Component.m_237113_(""));
		// Each call sends one line, so the order of the calls is the order the player sees in
		// chat.
		player.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
		player.m_213846_(Component.m_237113_("\u00a7e\u00a7l       Raki Raki no Mi - Obtained!"));
		player.m_213846_(Component.m_237113_("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
		player.m_213846_(Component.m_237113_(""));
		player.m_213846_(Component.m_237113_("\u00a7a\u00a7lLUCK \u00a7r\u00a77- Steal fortune with a touch and ruin everyone else's odds."));
		player.m_213846_(Component.m_237113_(""));
		// The slot numbers and effects here are plain literal text and are not read from the skill
		// code, so they must be kept in step with it by hand.
		player.m_213846_(Component.m_237113_("  \u00a7e[Slot 21] \u00a7f\u00a7lLucky Touch \u00a7r\u00a77- Steal their luck: UNLUCK + 2s stun, LUCK for you."));
		player.m_213846_(Component.m_237113_("  \u00a7e[Slot 23] \u00a7f\u00a7lJACKPOT \u00a7r\u00a77- 18-fate roulette: buffs for you, disasters for them. The fruit only makes YOU lucky."));
		player.m_213846_(Component.m_237113_(""));
		player.m_213846_(Component.m_237113_("\u00a77\u00a7o\"Raki Raki no Mi - Baccarat's movie-only Paramecia. Luck is a currency. Take theirs.\""));
		player.m_213846_(Component.m_237113_(""));
	}
}
