/*
 * Keeps a per-player on/off switch for the conqueror coating, on by default, and tells clients
 * about it. The set holds only the players who switched it off, so any UUID not in it reads as
 * enabled. toggle flips membership, plays a cue sound and sends the new state to players tracking
 * the toggler, while login pushes the stored state to the joining player.
 */
package net.mcreator.umpremake.events;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.umpremake.network.ConquerorCoatingSyncPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class ConquerorCoatingHandler {

	/**
	 * Lives only in memory and nothing in this class ever removes entries except toggle, so an off
	 * state outlasts logout while the server runs.
	 */
	private static final Set<UUID> coatingDisabled = ConcurrentHashMap.newKeySet();

	public static boolean isCoatingEnabled(Player player) {
		return player != null && !coatingDisabled.contains(player.m_20148_());
	}

	public static boolean isCoatingEnabled(UUID playerId) {
		return playerId != null && !coatingDisabled.contains(playerId);
	}

	/**
	 * The player must be non-null, since its UUID is read at once, unlike the isCoatingEnabled
	 * checks which return false for null.
	 */
	public static boolean toggle(Player player) {
		UUID id = player.m_20148_();
		boolean nowEnabled;
		if (coatingDisabled.contains(id)) {
			coatingDisabled.remove(id);
			nowEnabled = true;
			// Enabling and disabling use different sounds and pitches (1.3 versus 0.9) so the two
			// states can be told apart by ear.
			player.m_9236_().m_5594_(null, player.m_20183_(),
					SoundEvents.f_11736_, SoundSource.PLAYERS, 0.7f, 1.3f);
		} else {
			coatingDisabled.add(id);
			nowEnabled = false;
			player.m_9236_().m_5594_(null, player.m_20183_(),
					SoundEvents.f_11738_, SoundSource.PLAYERS, 0.7f, 0.9f);
		}
		PacketHandler.sendToTracking(new ConquerorCoatingSyncPacket(id, nowEnabled), player);
		return nowEnabled;
	}

	@SubscribeEvent
	public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer p)) return;
		PacketHandler.sendToPlayer(new ConquerorCoatingSyncPacket(p.m_20148_(), isCoatingEnabled(p)), p);
	}
}
