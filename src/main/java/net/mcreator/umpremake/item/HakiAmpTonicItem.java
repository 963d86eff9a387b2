package net.mcreator.umpremake.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Base for the Haki tonics. Drinking raises the matching Haki by one level: the
 * level is the potion amplifier (plus one) and, where the Haki has one, is also
 * stored in a backing attribute. It caps at level {@link #MAX_LEVEL}.
 */
public abstract class HakiAmpTonicItem extends Item {

	/** The Haki max level. */
	public static final int MAX_LEVEL = 10;

	protected HakiAmpTonicItem(Item.Properties properties) {
		// The max stack and rarity are forced onto whatever properties the subclass passes.
		super(properties.m_41487_(16).m_41497_(Rarity.RARE));
	}

	/** The Haki effect this tonic raises. */
	protected abstract MobEffect effect();

	protected abstract String hakiName();

	/** Chat color for messages, e.g. "§a". */
	protected abstract String accent();

	/** The attribute the level also lives in, or {@code null} for effect-only Haki. */
	@Nullable
	protected abstract Attribute levelAttribute();

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		if (level.m_5776_()) {
			return InteractionResultHolder.m_19090_(stack);
		}
		if (player instanceof ServerPlayer serverPlayer) {
			MobEffect effect = effect();
			// A null effect passes the use on without drinking or consuming.
			if (effect == null)
				return InteractionResultHolder.m_19098_(stack);

			int current = currentLevel(serverPlayer, effect);
			// At the cap nothing changes and the stack is kept; a value above the cap read from
			// the attribute is also rejected.
			if (current >= MAX_LEVEL) {
				reject(serverPlayer, current);
				return InteractionResultHolder.m_19100_(stack);
			}
			int newLevel = current + 1;
			apply(serverPlayer, effect, newLevel);

			serverPlayer.m_9236_().m_5594_(null, serverPlayer.m_20183_(), SoundEvents.f_11739_,
					SoundSource.PLAYERS, 0.6f, 1.0f + newLevel * 0.05f);
			// Sent as an action-bar message rather than to chat.
			serverPlayer.m_5661_(Component.m_237113_(accent() + "[" + hakiName() + "] \u00A77Haki level \u00A7f"
					+ current + " \u00A78-> \u00A7a" + newLevel), true);

			if (!player.m_150110_().f_35937_) {
				stack.m_41774_(1);
			}
			return InteractionResultHolder.m_19096_(stack);
		}
		return InteractionResultHolder.m_19098_(stack);
	}

	/** The current level: the backing attribute if present, otherwise the effect amplifier plus one. */
	protected int currentLevel(LivingEntity entity, MobEffect effect) {
		Attribute attribute = levelAttribute();
		// The attribute wins over the effect, so the two can disagree if only one was changed
		// elsewhere.
		if (attribute != null && entity.m_21204_().m_22171_(attribute))
			return (int) entity.m_21051_(attribute).m_22135_();
		// No effect counts as level 0, so the first drink gives amplifier 0, which is level 1.
		return entity.m_21023_(effect) ? entity.m_21124_(effect).m_19564_() + 1 : 0;
	}

	/** Apply the effect at the given level and raise the backing attribute too (if any). */
	protected void apply(LivingEntity entity, MobEffect effect, int level) {
		// Effectively permanent: Integer.MAX_VALUE ticks, not ambient, with particles and icon
		// shown.
		entity.m_7292_(new MobEffectInstance(effect, Integer.MAX_VALUE, level - 1, false, true, true));
		Attribute attribute = levelAttribute();
		if (attribute != null && entity.m_21204_().m_22171_(attribute))
			entity.m_21051_(attribute).m_22100_(level);
	}

	/** Tell the player the Haki is already at the cap. */
	protected void reject(ServerPlayer player, int current) {
		player.m_9236_().m_5594_(null, player.m_20183_(),
				SoundEvents.f_12347_, SoundSource.PLAYERS, 0.6f, 1.0f);
		player.m_5661_(Component.m_237113_("\u00A7c" + hakiName() + " is already at level "
				+ current + " (max " + MAX_LEVEL + ")."), true);
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		super.m_7373_(stack, level, tooltip, flag);
		tooltip.add(Component.m_237113_("\u00A77Raises " + hakiName() + " Haki by one level.").m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237113_("\u00A77Right-click to drink. Max level " + MAX_LEVEL + ".").m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237113_("\u00A78The level is the potion amplifier,").m_130940_(ChatFormatting.DARK_GRAY));
		tooltip.add(Component.m_237113_("\u00A78so every Haki tier follows it.").m_130940_(ChatFormatting.DARK_GRAY));
	}
}
