// Stand-in for Minecraft: the players on the server (join, leave, respawn, operators, advancements).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();
	private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();
	private final Set<UUID> ops = new HashSet<>();

	public PlayerList(MinecraftServer server) {
		this.server = server;
	}

	public void m_11261_(ServerPlayer player) {
		player.f_8906_ = new ServerGamePacketListenerImpl(server, player);
		// The first player to join with no players and no operators is made an operator;
		// Minecraft's player list has no such rule.
		if (players.isEmpty() && ops.isEmpty()) {
			m_5749_(player.m_36316_());
		}
		players.add(player);
		player.m_284548_().m_8834_(player);
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
	}

	public void m_11286_(ServerPlayer player) {
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
		player.m_284548_().m_143261_(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
		players.remove(player);
	}

	public void m_11302_() {
		for (ServerPlayer player : new ArrayList<>(players)) {
			m_11286_(player);
		}
	}

	public List<ServerPlayer> m_11314_() {
		return players;
	}

	public ServerPlayer m_11259_(UUID id) {
		for (ServerPlayer p : players) {
			if (p.m_20148_().equals(id)) {
				return p;
			}
		}
		return null;
	}

	public ServerPlayer m_11255_(String name) {
		for (ServerPlayer p : players) {
			if (p.m_36316_().getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * The overlay flag is ignored here; Minecraft shows an overlay message above the hotbar
	 * instead of in chat.
	 */
	public void m_240416_(Component message, boolean overlay) {
		server.m_213846_(message);
		for (ServerPlayer p : players) {
			p.m_213846_(message);
		}
	}

	public PlayerAdvancements m_11296_(ServerPlayer player) {
		return advancements.computeIfAbsent(player.m_20148_(), id -> new PlayerAdvancements());
	}

	public void m_5749_(GameProfile profile) {
		ops.add(profile.getId());
	}

	public boolean m_11303_(GameProfile profile) {
		return ops.contains(profile.getId());
	}
}
