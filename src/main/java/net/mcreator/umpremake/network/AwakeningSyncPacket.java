/*
 * Carries one player's awakening state (fruit, tier, active flag) from server to client, where
 * handle stores it in CLIENT_CACHE. The static get, isActive and fruitOf readers look entries up
 * by UUID and fall back to all zeros, so an unknown player reads as fruit 0 and inactive.
 */
package net.mcreator.umpremake.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class AwakeningSyncPacket {

	private final int fruit;
	private final int tier;
	private final boolean active;

	// Cache client : UUID -> {fruit, tier, active}
	public static final Map<UUID, int[]> CLIENT_CACHE = new HashMap<>();

	public AwakeningSyncPacket(int fruit, int tier, boolean active) {
		this.fruit = fruit;
		this.tier = tier;
		this.active = active;
	}

	public AwakeningSyncPacket(FriendlyByteBuf buf) {
		this.fruit = buf.readInt();
		this.tier = buf.readInt();
		this.active = buf.readBoolean();
	}

	public void encode(FriendlyByteBuf buf) {
		buf.writeInt(fruit);
		buf.writeInt(tier);
		buf.writeBoolean(active);
	}

	/** Envoie l'état d'éveil du joueur à un client spécifique. */
	public static void sendTo(ServerPlayer player, int fruit, int tier, boolean active) {
		if (player == null)
			return;
		PacketHandler.sendToPlayer(new AwakeningSyncPacket(fruit, tier, active), player);
	}

	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		final int f = fruit, t = tier;
		final boolean a = active;
		ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
			Minecraft mc = Minecraft.m_91087_();
			// The packet carries no UUID, so the entry is keyed by the UUID taken from
			// mc.f_91074_; if that field is null, the update is dropped.
			if (mc == null || mc.f_91074_ == null)
				return;
			// active is stored as 1 or 0 in slot 2, which isActive compares against 1.
			CLIENT_CACHE.put(mc.f_91074_.m_20148_(), new int[]{f, t, a ? 1 : 0});
		}));
		ctx.get().setPacketHandled(true);
		return true;
	}

	public static int[] get(UUID uuid) {
		// A new default array is built on each miss, so a caller writing into it leaves the cache
		// unchanged.
		return CLIENT_CACHE.getOrDefault(uuid, new int[]{0, 0, 0});
	}

	public static boolean isActive(UUID uuid) {
		return get(uuid)[2] == 1;
	}

	public static int fruitOf(UUID uuid) {
		return get(uuid)[0];
	}
}
