package net.mcreator.umpremake.events;

import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.network.RakiRoulettePacket;
import net.mcreator.umpremake.procedures.CustomSkillRakiRakiProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server tick handler for the Jackpot roulette spin. Each living tick it
 * checks the player's {@code raki_spin} counter; while the counter is
 * positive it (a) advances {@code raki_spin_index} at a growing interval so
 * the cycle visibly decelerates, (b) broadcasts an animation packet to all
 * clients, and (c) plays a click sound whose pitch scales with remaining
 * ticks. When the counter hits zero it finalises the result, applies the
 * outcome, and clears every temporary {@code raki_spin_*} key.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class RakiRouletteTickHandler {

	@SubscribeEvent
	public static void onLivingTick(LivingEvent.LivingTickEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		if (player.m_9236_().m_5776_()) {
			return;
		}

		int left = player.getPersistentData().m_128451_("raki_spin");
		if (left <= 0) {
			return;
		}

		ServerLevel serverLevel = player.m_9236_() instanceof ServerLevel serverLevel2 ? serverLevel2 : null;
		if (serverLevel == null) {
			return;
		}

		int tick = player.getPersistentData().m_128451_("raki_spin_tick") + 1;
		player.getPersistentData().m_128405_("raki_spin_tick", tick);

		// Advance less often as the spin runs down so the wheel visibly slows.
		int remaining = left - 1;
		// Intervals by remaining ticks: above 40 every 2 ticks, 16 to 40 every 5, 15 and below
		// every 8. A 70-tick spin advances roughly 15 + 5 + 2 times.
		int interval = remaining > 40 ? 2 : (remaining > 15 ? 5 : 8);

		// The remaining == 0 case forces one last advance on the final tick even when the tick
		// count is not a multiple of the interval.
		if (tick % interval == 0 || remaining == 0) {
			// Index wraps over the 18 fates, so it stays in 0 to 17.
			int index = (player.getPersistentData().m_128451_("raki_spin_index") + 1) % 18;
			player.getPersistentData().m_128405_("raki_spin_index", index);

			// Animation packet broadcast to everyone.
			PacketHandler.sendToAll(new RakiRoulettePacket(player.m_20148_(), index, true, -1));

			// Click sound with rising pitch as we approach the final tick.
			float pitch = 0.8f + (1f - (float) remaining / 70f) * 0.8f;
			// Pitch runs from 0.8 at 70 remaining to 1.6 at 0; a spin longer than 70 gives a pitch
			// below 0.8.
			serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					SoundEvents.f_12215_.m_203334_(), SoundSource.PLAYERS, 0.6f, pitch);
		}

		// The stored result is the outcome, so the displayed index need not match it; the final
		// packet carries the result as both index and outcome.
		if (remaining <= 0) {
			// Final result — resolve outcome and clear transient state.
			int result = player.getPersistentData().m_128451_("raki_spin_result");
			// Keep the final result after the spin state is cleared.
			player.getPersistentData().m_128405_("raki_last_result", result);
			// Keys are cleared before the outcome is applied, so the next tick reads raki_spin as
			// 0 and returns early even if the outcome restarts nothing.
			player.getPersistentData().m_128473_("raki_spin");
			player.getPersistentData().m_128473_("raki_spin_tick");
			player.getPersistentData().m_128473_("raki_spin_index");
			player.getPersistentData().m_128473_("raki_spin_result");
			CustomSkillRakiRakiProcedure.applyJackpotOutcome(serverLevel, player, result);
			PacketHandler.sendToAll(new RakiRoulettePacket(player.m_20148_(), result, false, result));
		} else {
			// Writing back the decremented count drives the countdown; one tick is consumed per
			// living tick.
			player.getPersistentData().m_128405_("raki_spin", remaining);
		}
	}
}
