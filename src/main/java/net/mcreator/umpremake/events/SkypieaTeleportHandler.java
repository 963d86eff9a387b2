/*
 * Moves server players between the overworld and the Skypiea dimension based on their height. At
 * the end of each player tick it checks a per-player cooldown. A player at or above Y 318 in the
 * overworld is sent to Skypiea after their position and facing are saved in persistent data. A
 * player at or below Y 0 in Skypiea is sent back to that saved spot. Both teleports record the
 * time in one static map keyed by UUID, which blocks further checks for that player for five
 * seconds.
 */
package net.mcreator.umpremake.events;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class SkypieaTeleportHandler {

	/**
	 * The key is built once at class load; if building it throws, it stays null and the tick
	 * handler never teleports anyone.
	 */
	private static final ResourceKey<Level> SKYPIEA_DIMENSION = tryGetSkypieaDimension();
	private static final int TELEPORT_Y = 318;
	private static final int RETURN_Y = 0;
	/**
	 * The cooldown uses wall-clock milliseconds, not ticks, so it runs at the same pace whatever
	 * the server tick rate.
	 */
	private static final long COOLDOWN_MS = 5000;

	/**
	 * Holds each player's last teleport time; only the two teleport methods write to it, and only
	 * after a move is made.
	 */
	private static final Map<UUID, Long> lastTeleportTime = new HashMap<>();

	private static ResourceKey<Level> tryGetSkypieaDimension() {
		try {
			return ResourceKey.m_135785_(Registries.f_256858_,
				new ResourceLocation("minepiece", "skypiea_dimension"));
		} catch (Exception | NoSuchFieldError | NoSuchMethodError e) {
			return null;
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// PlayerTickEvent fires at both START and END, so handling only END runs the check once
		// per tick.
		if (event.phase != TickEvent.Phase.END) return;
		
		if (event.player.m_9236_().m_5776_()) return;

		Player player = event.player;
		UUID playerUUID = player.m_20148_();

		// Check cooldown
		if (lastTeleportTime.containsKey(playerUUID)) {
			long lastTime = lastTeleportTime.get(playerUUID);
			// Example: a teleport at 1000 ms blocks checks until 6000 ms, since at 5999 the gap is
			// 4999, which is below 5000.
			if (System.currentTimeMillis() - lastTime < COOLDOWN_MS) {
				return;
			}
		}

		Level level = player.m_9236_();
		double playerY = player.m_20186_();

		// Rising above the overworld's top leads to Skypiea; falling below
		// Skypiea's bottom returns to the overworld.
		if (SKYPIEA_DIMENSION != null) {
			// Example: Y 318.0 triggers the move and Y 317.9 does not.
			if (level.m_46472_() == Level.f_46428_ && playerY >= TELEPORT_Y) {
				teleportToSkypiea(player);
			} else if (level.m_46472_() == SKYPIEA_DIMENSION && playerY <= RETURN_Y) {
				teleportToOverworld(player);
			}
		}
	}

	private static void teleportToSkypiea(Player player) {
		if (player instanceof ServerPlayer serverPlayer) {
			// The spot is saved before the level lookup, so it is overwritten even when the
			// teleport below does not happen. Yaw and pitch are stored as doubles and cast back to
			// float on return.
			serverPlayer.getPersistentData().m_128347_("skypiea_return_x", serverPlayer.m_20185_());
			serverPlayer.getPersistentData().m_128347_("skypiea_return_y", serverPlayer.m_20186_());
			serverPlayer.getPersistentData().m_128347_("skypiea_return_z", serverPlayer.m_20189_());
			serverPlayer.getPersistentData().m_128347_("skypiea_return_yaw", serverPlayer.m_146908_());
			serverPlayer.getPersistentData().m_128347_("skypiea_return_pitch", serverPlayer.m_146909_());

			if (SKYPIEA_DIMENSION == null) return;

			ServerLevel skypieaLevel = serverPlayer.f_8924_.m_129880_(SKYPIEA_DIMENSION);
			if (skypieaLevel != null) {
				// The player arrives at x 0.5, y 150, z 0.5 with their facing kept, well above the
				// return height of 0.
				serverPlayer.m_8999_(skypieaLevel, 0.5, 150, 0.5, serverPlayer.m_146908_(), serverPlayer.m_146909_());
				lastTeleportTime.put(serverPlayer.m_20148_(), System.currentTimeMillis());
			}
		}
	}

	private static void teleportToOverworld(Player player) {
		if (player instanceof ServerPlayer serverPlayer) {
			double returnX = serverPlayer.getPersistentData().m_128459_("skypiea_return_x");
			double returnY = serverPlayer.getPersistentData().m_128459_("skypiea_return_y");
			double returnZ = serverPlayer.getPersistentData().m_128459_("skypiea_return_z");
			float returnYaw = (float) serverPlayer.getPersistentData().m_128459_("skypiea_return_yaw");
			float returnPitch = (float) serverPlayer.getPersistentData().m_128459_("skypiea_return_pitch");

			ServerLevel overworldLevel = serverPlayer.f_8924_.m_129880_(Level.f_46428_);
			if (overworldLevel == null) return;
			// All three coordinates at zero is treated as no saved spot and sends the player to
			// 0.5, 100, 0.5 facing straight ahead; a real save at exactly 0, 0, 0 takes this path
			// too.
			if (returnX == 0 && returnY == 0 && returnZ == 0) {
				serverPlayer.m_8999_(overworldLevel, 0.5, 100, 0.5, 0.0F, 0.0F);
			} else {
				serverPlayer.m_8999_(overworldLevel, returnX, returnY, returnZ, returnYaw, returnPitch);
			}
			// The time is recorded after either branch, starting this player's five-second pause.
			lastTeleportTime.put(serverPlayer.m_20148_(), System.currentTimeMillis());
		}
	}
}
