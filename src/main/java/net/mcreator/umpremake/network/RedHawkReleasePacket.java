/*
 * An empty packet that, on the server, finds each RedHawkArmEntity near the sender that belongs to
 * them and calls release on it.
 */
package net.mcreator.umpremake.network;

import java.util.function.Supplier;

import net.mcreator.umpremake.redhawk.RedHawkArmEntity;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RedHawkReleasePacket {

	public RedHawkReleasePacket() {}

	public RedHawkReleasePacket(FriendlyByteBuf buffer) {}

	public void encode(FriendlyByteBuf buffer) {}

	/**
	 * The search box is the player's bounding box grown by 80 blocks on every side, and ownership
	 * is matched by entity id, so other players' arms in range are left alone; with no match the
	 * loop does nothing.
	 */
	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			if (player == null) return;
			// Same search as RedHawkArmEntity.fire uses for the caster's arm.
			for (RedHawkArmEntity arm : player.m_9236_().m_6443_(RedHawkArmEntity.class, player.m_20191_().m_82400_(80),
					a -> a.ownerId() == player.m_19879_()))
				arm.release();
		});
		context.setPacketHandled(true);
		return true;
	}
}
