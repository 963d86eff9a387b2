/*
 * Carries haki stamina to the client: the current value, the maximum and an enabled flag, which
 * HakiStaminaSyncClientHandler receives on the main thread. The buffer constructor and encode must
 * keep the same order, two floats and then a boolean.
 */
package net.mcreator.umpremake.network;

import java.util.function.Supplier;

import net.mcreator.umpremake.client.HakiStaminaSyncClientHandler;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

@SuppressWarnings("removal")
public class HakiStaminaSyncPacket {
	private final float currentStamina;
	private final float maxStamina;
	private final boolean staminaEnabled;

	public HakiStaminaSyncPacket(float currentStamina, float maxStamina, boolean staminaEnabled) {
		this.currentStamina = currentStamina;
		this.maxStamina = maxStamina;
		this.staminaEnabled = staminaEnabled;
	}

	public HakiStaminaSyncPacket(FriendlyByteBuf buffer) {
		this.currentStamina = buffer.readFloat();
		this.maxStamina = buffer.readFloat();
		this.staminaEnabled = buffer.readBoolean();
	}

	public void encode(FriendlyByteBuf buffer) {
		buffer.writeFloat(this.currentStamina);
		buffer.writeFloat(this.maxStamina);
		buffer.writeBoolean(this.staminaEnabled);
	}

	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		// enqueueWork moves the call onto the main game thread, and DistExecutor runs it only on
		// the client side, so a server that receives this packet does nothing. The nested supplier
		// keeps the client handler class from being loaded there.
		context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> HakiStaminaSyncClientHandler.handle(this.currentStamina, this.maxStamina, this.staminaEnabled)));
		context.setPacketHandled(true);
		return true;
	}
}
