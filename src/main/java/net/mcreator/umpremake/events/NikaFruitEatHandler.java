/*
 * When a server player finishes using the Nika devil fruit item while the Gomu game rule is on,
 * this marks the player through NikaFruitState and sends a block of chat lines describing the
 * fruit and its skills. A non-server entity, an empty stack or any other item returns before any
 * state changes.
 */
package net.mcreator.umpremake.events;

import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.mcreator.umpremake.util.NikaFruitState;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class NikaFruitEatHandler {

	@SubscribeEvent
	public static void onItemFinishUse(LivingEntityUseItemEvent.Finish event) {
		if (!GameRuleHelper.isGomuEnabledServer()) return;
		// The ServerPlayer pattern limits this to the logical server and gives NikaFruitState.set
		// the typed player it takes.
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		ItemStack item = event.getItem();
		if (item.m_41619_())
			return;
		if (!item.m_41720_().equals(umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get()))
			return;

		// The flag is set before any message is sent. Eating the fruit again repeats both the set
		// call and the whole message block.
		NikaFruitState.set(player, true);

		// Empty lines pad the block. The section-sign codes in each string set chat colour and
		// bold or italic style, and the reset code partway through a line gives the description a
		// different style from its label.
		player.m_213846_(Component.m_237113_(""));
		player.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
		player.m_213846_(Component.m_237113_("\u00A7e\u00A7l       Hito Hito no Mi, Model: Nika - Obtained!"));
		player.m_213846_(Component.m_237113_("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
		player.m_213846_(Component.m_237113_(""));
		player.m_213846_(Component.m_237113_("\u00A7e\u00A7lNIKA \u00A7r\u00A77- The Sun God's rubber body. Gear 2, Red Hawk, Gear 4 and Gear 5 are yours."));
		player.m_213846_(Component.m_237113_(""));
		// Slots 21 to 25 appear only as displayed text here; nothing in this method binds skills
		// to those slots.
		player.m_213846_(Component.m_237113_("  \u00A7e[Slot 21] \u00A7f\u00A7lPistol \u00A7r\u00A77- Rubber punch."));
		player.m_213846_(Component.m_237113_("  \u00A7e[Slot 22] \u00A7f\u00A7lRocket \u00A7r\u00A77- Launch yourself."));
		player.m_213846_(Component.m_237113_("  \u00A7e[Slot 23] \u00A7f\u00A7lRed Hawk \u00A7r\u00A77- Gear 2 fire punch."));
		player.m_213846_(Component.m_237113_("  \u00A7e[Slot 24] \u00A7f\u00A7lGatling \u00A7r\u00A77- Rapid flurry."));
		player.m_213846_(Component.m_237113_("  \u00A7e[Slot 25] \u00A7f\u00A7lGear Change \u00A7r\u00A77- Climb to Gear 4, then awaken Gear 5."));
		player.m_213846_(Component.m_237113_(""));
		player.m_213846_(Component.m_237113_("\u00A77\u00A7o\"The Hito Hito no Mi, Model: Nika - a Mythical Zoan with a will of its own.\""));
		player.m_213846_(Component.m_237113_(""));
	}

}
