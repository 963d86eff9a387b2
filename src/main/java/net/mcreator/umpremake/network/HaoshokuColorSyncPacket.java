/*
 * Two fields travel in this order: the entity's network id and the colour string. The sending side
 * reads both from the live player, and the client finds the entity again by that id in its own
 * level before writing the tag.
 */
package net.mcreator.umpremake.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: a player's chosen Haoshoku colour tag, copied into the persistent data of the
 * client's copy of that player, where the bolt renderer reads it.
 */
public class HaoshokuColorSyncPacket {
	private final int entityId;
	private final String color;

	public HaoshokuColorSyncPacket(Entity player) {
		// The numeric id is sent because the entity objects on server and client are different;
		// only the id links them.
		this.entityId = player.m_19879_();
		this.color = player.getPersistentData().m_128461_("umpremake_haoshoku_custom_color");
	}

	public HaoshokuColorSyncPacket(FriendlyByteBuf buffer) {
		// The read order must mirror encode: the id first as a var-int, then the string.
		this.entityId = buffer.m_130242_();
		this.color = buffer.m_130277_();
	}

	public void encode(FriendlyByteBuf buffer) {
		buffer.m_130130_(this.entityId);
		buffer.m_130070_(this.color);
	}

	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
			Minecraft mc = Minecraft.m_91087_();
			// If the client has no level loaded, or no entity with that id exists in it, the
			// update is dropped without notice.
			Entity player = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(this.entityId);
			if (player != null)
				player.getPersistentData().m_128359_("umpremake_haoshoku_custom_color", this.color);
		}));
		ctx.get().setPacketHandled(true);
		return true;
	}
}
