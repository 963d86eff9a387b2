/*
 * Handles use of the summoning scroll on the server. It works out a spawn point from the player's
 * yaw and asks ImuSummonSequence.begin to start the summon there. The result is reported in chat,
 * and a scroll is used up only when begin accepts.
 */
package net.mcreator.umpremake.item;

import net.mcreator.umpremake.procedures.ImuSummonSequence;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SummonImuItem extends Item {
	public SummonImuItem(Item.Properties props) {
		super(props);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// The client takes the else branch and passes, so only the server computes the spawn point
		// and starts the summon.
		if (!level.m_5776_() && (level instanceof ServerLevel serverWorld)) {
			try {
				// Spawn point 9 blocks ahead of where the player is facing
				double rad = Math.toRadians((double) player.m_146908_());
				// Yaw is in degrees, with x offset -sin and z offset +cos. Yaw 0 gives (x, z+9),
				// and yaw 90 gives (x-9, z). The height stays at the player's feet.
				BlockPos spawnPos = BlockPos.m_274561_(player.m_20185_() - Math.sin(rad) * 9.0D, player.m_20186_(),
						player.m_20189_() + Math.cos(rad) * 9.0D);
				// A false return leaves the scroll in the stack and sends the already-underway
				// message instead.
				if (ImuSummonSequence.begin(serverWorld, player, spawnPos)) {
					// Players with the creative instant-build ability keep the scroll.
					if (!player.m_150110_().f_35937_) {
						stack.m_41774_(1);
					}

					player.m_213846_(Component.m_237113_("§5✨ The sovereign of the world is being summoned..."));
				} else {
					player.m_213846_(Component.m_237113_("§cA summoning is already underway."));
				}
			} catch (Exception e) {
				e.printStackTrace();
				player.m_213846_(Component.m_237113_("§cError summoning entity: " + e.getMessage()));
			}

			return InteractionResultHolder.m_19096_(stack);
		} else {
			return InteractionResultHolder.m_19090_(stack);
		}
	}

	/**
	 * Always true, so every stack of this item renders with the enchantment glint.
	 */
	public boolean m_5812_(ItemStack stack) {
		return true;
	}

	/**
	 * The stack always shows this fixed name, whatever its own stored name.
	 */
	public Component m_7626_(ItemStack stack) {
		return Component.m_237113_("§5Imu Summon Scroll").m_130940_(ChatFormatting.DARK_PURPLE);
	}
}
