/*
 * An empty server-to-client message that opens the warlord choice screen through
 * WarlordChoiceScreenOpener.open on the client's main thread.
 */
package net.mcreator.umpremake.network;

import java.util.function.Supplier;

import net.mcreator.umpremake.rank.client.WarlordChoiceScreenOpener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class WarlordCeremonyOpenPacket {

	public WarlordCeremonyOpenPacket() {}

	public WarlordCeremonyOpenPacket(FriendlyByteBuf buffer) {}

	public void encode(FriendlyByteBuf buffer) {}

	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		// Wrapped in DistExecutor so the client-only opener class is referenced only on the
		// physical client.
		context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> WarlordChoiceScreenOpener.open()));
		context.setPacketHandled(true);
		return true;
	}
}
