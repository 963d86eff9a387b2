/*
 * Server-to-client message that starts a cinematic from a fruit id, a duration, and an optional
 * name and position. On the client, handle sends fruit 101 to ImuSummonClientCinematic along with
 * the position, and every other fruit to AwakeningClientCinematic without it. The shorter
 * constructors and sendTo overloads default the name to an empty string and the position to 0, 0,
 * 0.
 */
package net.mcreator.umpremake.network;

import java.util.function.Supplier;

import net.mcreator.umpremake.client.cinematic.AwakeningClientCinematic;
import net.mcreator.umpremake.client.cinematic.ImuSummonClientCinematic;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class AwakeningCinematicPacket {

	private final int fruit;
	private final int duration;
	private final String name;
	private final double px, py, pz;

	public AwakeningCinematicPacket(int fruit, int duration) {
		this(fruit, duration, "");
	}

	public AwakeningCinematicPacket(int fruit, int duration, String name) {
		this(fruit, duration, name, 0, 0, 0);
	}

	public AwakeningCinematicPacket(int fruit, int duration, String name, double x, double y, double z) {
		this.fruit = fruit;
		this.duration = duration;
		// A null name becomes empty so encode can always measure and write it.
		this.name = name == null ? "" : name;
		this.px = x;
		this.py = y;
		this.pz = z;
	}

	public AwakeningCinematicPacket(FriendlyByteBuf buf) {
		this.fruit = buf.readInt();
		this.duration = buf.readInt();
		// The 64 here matches the bound encode uses for the name; fields must be read in exactly
		// the order encode writes them.
		this.name = buf.m_130136_(64);
		this.px = buf.readDouble();
		this.py = buf.readDouble();
		this.pz = buf.readDouble();
	}

	public void encode(FriendlyByteBuf buf) {
		buf.writeInt(fruit);
		buf.writeInt(duration);
		// Names longer than 64 characters are cut to their first 64 before writing; for example, a
		// 70-character name sends characters 0 to 63.
		String s = name.length() > 64 ? name.substring(0, 64) : name;
		buf.m_130072_(s, 64);
		buf.writeDouble(px);
		buf.writeDouble(py);
		buf.writeDouble(pz);
	}

	public static void sendTo(ServerPlayer player, int fruit, int duration) {
		sendTo(player, fruit, duration, "");
	}

	public static void sendTo(ServerPlayer player, int fruit, int duration, String name) {
		sendTo(player, fruit, duration, name, 0, 0, 0);
	}

	public static void sendTo(ServerPlayer player, int fruit, int duration, String name, double x, double y, double z) {
		if (player == null)
			return;
		PacketHandler.sendToPlayer(new AwakeningCinematicPacket(fruit, duration, name, x, y, z), player);
	}

	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		final int f = fruit, d = duration;
		final String n = name;
		final double x = px, y = py, z = pz;
		ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
			// 101 is the one fruit id that selects the summon cinematic, and it is the only case
			// that uses x, y and z.
			if (f == 101)
				ImuSummonClientCinematic.start(d, n, x, y, z);
			else
				AwakeningClientCinematic.start(f, d, n);
		}));
		ctx.get().setPacketHandled(true);
		return true;
	}
}
