/*
 * Shows small flame particles above players whose stored devil fruit is the Doru Doru item. On the
 * server, at the end of each tick, living players who are not spectators and hold that fruit get
 * one particle every third tick. Every ninth tick, a second particle appears 0.14 higher, and
 * since nine is a multiple of three, it always comes together with the first.
 */
package net.mcreator.umpremake.events;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class DoruCandleWickHandler {

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}

		Player player = event.player;
		if (player == null) {
			return;
		}

		if (player.m_9236_().m_5776_()) {
			return;
		}

		if (!(player.m_9236_() instanceof ServerLevel sl)) {
			return;
		}

		if (player.m_5833_() || !player.m_6084_()) {
			return;
		}

		// A player without the variables capability or with an empty fruit slot gets no particles.
		MinepieceModVariables.PlayerVariables vars = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(null);

		if (vars == null) {
			return;
		}

		if (vars.PlayerDevilFruit.m_41619_()) {
			return;
		}

		if (vars.PlayerDevilFruit.m_41720_() != umpremakeModItems.ITEM_DEVIL_FRUIT_DORU_DORU.get()) {
			return;
		}

		// Tick count modulo 3 limits the flame to about seven bursts a second at 20 ticks per
		// second.
		if (player.f_19797_ % 3 != 0) {
			return;
		}

		// Small flame just above the player's head
		double x = player.m_20185_();
		// Height is added to the feet position, so the particle sits 0.28 above the top of the
		// hitbox and follows changes in that height.
		double y = player.m_20186_() + player.m_20206_() + 0.28;
		double z = player.m_20189_();

		// One particle with a tiny spread on each axis and almost no speed, sent to clients near
		// the player.
		sl.m_8767_(
				ParticleTypes.f_175834_,
				x, y, z,
				1,
				0.01, 0.02, 0.01,
				0.001
		);

		if (player.f_19797_ % 9 == 0) {
			sl.m_8767_(
					ParticleTypes.f_123762_,
					x, y + 0.14, z,
					1,
					0.01, 0.03, 0.01,
					0.005
			);
		}
	}

}
