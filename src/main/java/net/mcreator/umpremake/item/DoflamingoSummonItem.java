/*
 * Server-side summon item: it spawns a DOFLAMINGO mob five blocks ahead along the player's yaw,
 * marks it persistent, turns it to the player's facing, takes one item unless in creative, then
 * shows a particle ring and plays a sound at the player. Failed spawns and thrown exceptions
 * become chat messages instead of propagating.
 */
package net.mcreator.umpremake.item;

import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.init.umpremakeModParticleTypes;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Summons Doflamingo five blocks in front of the user. */
public class DoflamingoSummonItem extends Item {

	public DoflamingoSummonItem(Item.Properties props) {
		super(props);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
			try {
				// Yaw 0 faces +Z, so forward is (-sin, cos); yaw 90 gives tx = x - 5, tz = z, five
				// blocks toward -X.
				double rad = Math.toRadians(player.m_146908_());
				double tx = player.m_20185_() - Math.sin(rad) * 5.0;
				double tz = player.m_20189_() + Math.cos(rad) * 5.0;
				// Uses the player's feet height; coordinates are floored to the containing block.
				BlockPos spawnPos = BlockPos.m_274561_(tx, player.m_20186_(), tz);

				Mob doflamingo = (Mob) umpremakeModEntities.DOFLAMINGO.get().m_262496_(serverLevel, spawnPos, MobSpawnType.EVENT);
				// A null spawn result falls through to the failure message, leaving the item
				// unconsumed.
				if (doflamingo != null) {
					doflamingo.m_21530_(); // never despawns
					doflamingo.m_146922_(player.m_146908_());
					if (!player.m_150110_().f_35937_) {
						stack.m_41774_(1);
					}
					for (int i = 0; i < 60; i++) {
						// Sixty evenly spaced points on a 1.5-block circle one block above the
						// feet; i = 15 gives angle pi/2, the point (x, y+1, z+1.5).
						double angle = 2 * Math.PI * (i / 60.0);
						serverLevel.m_8767_((SimpleParticleType) umpremakeModParticleTypes.STRING_OVERHEAT.get(),
								player.m_20185_() + Math.cos(angle) * 1.5, player.m_20186_() + 1.0, player.m_20189_() + Math.sin(angle) * 1.5,
								1, 0, 0, 0, 0.02);
					}
					level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11868_, SoundSource.HOSTILE, 1.5f, 0.6f);
				} else {
					player.m_213846_(Component.m_237113_("\u00A74Failed to summon Doflamingo."));
				}
			} catch (Exception e) {
				// Caught so any spawn error still returns normally, with the exception message
				// shown to the player.
				e.printStackTrace();
				player.m_213846_(Component.m_237113_("\u00A74Error summoning Doflamingo: " + e.getMessage()));
			}
			return InteractionResultHolder.m_19096_(stack);
		}
		return InteractionResultHolder.m_19090_(stack);
	}

	@Override
	public boolean m_5812_(ItemStack stack) {
		return true;
	}

	@Override
	public Component m_7626_(ItemStack stack) {
		return Component.m_237115_("item.umpremake.summon_doflamingo").m_130940_(ChatFormatting.DARK_RED);
	}
}
