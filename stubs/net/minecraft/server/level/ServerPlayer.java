// Stand-in for Minecraft: the server-side player; messages it is sent are kept in a list.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import com.mojang.authlib.GameProfile;

public class ServerPlayer extends Player {
	public final MinecraftServer f_8924_;
	public final ServerPlayerGameMode f_8941_;
	public ServerGamePacketListenerImpl f_8906_;
	/**
	 * Messages are only stored in this list, with overlay and action-bar flags ignored; Minecraft
	 * sends them to the client as packets.
	 */
	public final List<Component> messages = new ArrayList<>();

	public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
		super(level, level.m_220360_(), 0.0F, profile);
		this.f_8924_ = server;
		this.f_8941_ = new ServerPlayerGameMode();
	}

	public ServerLevel m_284548_() {
		return (ServerLevel) m_9236_();
	}

	public PlayerAdvancements m_8960_() {
		return f_8924_.m_6846_().m_11296_(this);
	}

	@Override
	protected int m_8088_() {
		return f_8924_.m_129944_(m_36316_());
	}

	@Override
	public void m_213846_(Component message) {
		messages.add(message);
	}

	public void m_240418_(Component message, boolean overlay) {
		messages.add(message);
	}

	@Override
	public void m_5661_(Component message, boolean actionBar) {
		messages.add(message);
	}

	public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
		ServerLevel old = m_284548_();
		if (level == old) {
			m_7678_(x, y, z, yRot, xRot);
			return;
		}
		old.m_143261_(this, RemovalReason.CHANGED_DIMENSION);
		m_146912_();
		m_284535_(level);
		m_7678_(x, y, z, yRot, xRot);
		level.m_8834_(this);
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, old.m_46472_(), level.m_46472_()));
	}
}
