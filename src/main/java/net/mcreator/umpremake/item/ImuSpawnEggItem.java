package net.mcreator.umpremake.item;

import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.procedures.ImuSummonSequence;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeSpawnEggItem;

/**
 * Spawn egg for Imu. Instead of spawning directly, every use starts the
 * summoning sequence in {@link ImuSummonSequence}.
 */
public class ImuSpawnEggItem extends ForgeSpawnEggItem {

	public ImuSpawnEggItem(Item.Properties props) {
		// The two colour values are the egg's primary and secondary colours.
		super(umpremakeModEntities.IMU_NPC, 0x0A0A10, 0x8C1C24, props);
	}

	/**
	 * Right-clicking a block anchors Imu on the block next to the clicked
	 * face, one block higher if that spot has a collision shape.
	 */
	@Override
	public InteractionResult m_6225_(UseOnContext ctx) {
		Player player = ctx.m_43723_();
		if (player == null)
			return InteractionResult.PASS;
		Level level = ctx.m_43725_();
		// The target is the block adjacent to the clicked face. If that block has any collision
		// shape, the target moves one block up without checking that spot again.
		BlockPos place = ctx.m_8083_().m_121945_(ctx.m_43719_());
		if (!isFree(level, place))
			place = place.m_7494_();
		return summon(level, player, place, ctx.m_43722_());
	}

	/** Used in the air, the egg summons Imu about nine blocks ahead of the player. */
	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// The client only reports success for the swing. The summoning runs on the server.
		if (level.m_5776_()) {
			return InteractionResultHolder.m_19090_(stack);
		}
		// Yaw in degrees is turned into a ground direction. At yaw 0 the offset is (0, +9) on z,
		// and at yaw 90 it is (-9, 0) on x. The height stays at the player's feet.
		double yaw = Math.toRadians(player.m_146908_());
		double ahead = 9.0;
		BlockPos place = BlockPos.m_274561_(player.m_20185_() - Math.sin(yaw) * ahead, player.m_20186_(),
				player.m_20189_() + Math.cos(yaw) * ahead);
		InteractionResult result = summon(level, player, place, stack);
		// A FAIL or PASS result keeps the stack, so the egg is not consumed.
		return result == InteractionResult.CONSUME ? InteractionResultHolder.m_19096_(stack)
				: InteractionResultHolder.m_19098_(stack);
	}

	/**
	 * Shared gate: the egg is only consumed (outside creative) when a summon
	 * actually begins; using it while a summoning is underway keeps the egg.
	 */
	private static InteractionResult summon(Level level, Player player, BlockPos anchor, ItemStack stack) {
		// A client call returns before any item count or messages change.
		if (level.m_5776_())
			return InteractionResult.SUCCESS;
		if (level instanceof ServerLevel server) {
			// When begin returns false, the egg is kept and an "already underway" message is sent.
			if (ImuSummonSequence.begin(server, player, anchor)) {
				if (!player.m_150110_().f_35937_)
					stack.m_41774_(1);
				player.m_213846_(Component.m_237113_("§5✨ The sovereign of the world is being summoned..."));
				return InteractionResult.CONSUME;
			}
			player.m_213846_(Component.m_237113_("§cA summoning is already underway."));
			return InteractionResult.FAIL;
		}
		return InteractionResult.PASS;
	}

	private static boolean isFree(Level level, BlockPos pos) {
		BlockState state = level.m_8055_(pos);
		// A block counts as free only if its collision shape is empty. A block such as a slab is
		// not free.
		return state.m_60812_(level, pos).m_83281_();
	}

	/** Always show the enchantment glint. */
	@Override
	public boolean m_5812_(ItemStack stack) {
		return true;
	}

	@Override
	public Component m_7626_(ItemStack stack) {
		return Component.m_237113_("§5Imu Spawn Egg").m_130940_(ChatFormatting.DARK_PURPLE);
	}
}
