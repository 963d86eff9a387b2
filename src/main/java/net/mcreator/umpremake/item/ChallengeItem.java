/*
 * Right-click item fixed to one trial faction at construction: on the server it passes the using
 * player and that faction to GrandLineTrial.start, and its tooltip picks translation keys and a
 * color from the same faction. Subclasses choose the faction only through the constructor
 * argument.
 */
package net.mcreator.umpremake.item;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.mcreator.umpremake.system.GrandLineTrial;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Abstract right-click challenge item. Holds a faction ({@link GrandLineTrial.Faction})
 * and starts a {@link GrandLineTrial} for that faction when used on the server.
 */
public abstract class ChallengeItem extends Item {

	private final GrandLineTrial.Faction faction;

	protected ChallengeItem(GrandLineTrial.Faction faction) {
		// One per stack, epic rarity, plus the builder's fire-resistant flag.
		super(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_());
		this.faction = faction;
	}

	public GrandLineTrial.Faction getFaction() {
		return faction;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// Only the logical server with a ServerPlayer starts a trial; on the client nothing
		// happens here.
		if (!level.m_5776_() && player instanceof ServerPlayer serverPlayer) {
			GrandLineTrial.start(serverPlayer, faction);
		}
		// The flag is true on the client, so each side gets its own success result; the stack is
		// not shrunk here, so the item can be used again.
		return InteractionResultHolder.m_19092_(stack, level.m_5776_());
	}

	@Override
	public boolean m_5812_(ItemStack stack) {
		return true; // every challenge gem always glimmers
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level,
			List<Component> tooltip, TooltipFlag flag) {
		// Locale.ROOT keeps keys stable whatever the default locale; PIRATE yields suffixes like
		// shortline.pirate and arena_pirate.
		String id = faction.name().toLowerCase(Locale.ROOT);
		// Red for PIRATE, aqua for any other faction.
		tooltip.add(Component.m_237115_("tooltip.umpremake.challenge.shortline." + id)
				.m_130940_(faction == GrandLineTrial.Faction.PIRATE ? ChatFormatting.RED : ChatFormatting.AQUA));
		tooltip.add(Component.m_237115_("tooltip.umpremake.challenge.teleport").m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237115_("tooltip.umpremake.challenge.arena_" + id).m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237115_("tooltip.umpremake.challenge.waves_" + id).m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237115_("tooltip.umpremake.challenge.escalate").m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237115_("tooltip.umpremake.challenge.endless").m_130940_(ChatFormatting.DARK_GRAY));
		tooltip.add(Component.m_237115_("tooltip.umpremake.challenge.gamerule").m_130940_(ChatFormatting.DARK_GRAY));
	}
}
