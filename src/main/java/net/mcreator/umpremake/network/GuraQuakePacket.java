/*
 * Server-to-client trigger for a camera shake. handle calls GuraCameraShake.punch for a burst and
 * GuraCameraShake.rumble otherwise, passing the skill id unchanged. The skill id is written as an
 * int and the burst flag as a boolean, and they are read back in that order.
 */
package net.mcreator.umpremake.network;

import java.util.function.Supplier;

import net.mcreator.minepiecevisuals.client.GuraCameraShake;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Envoyé du serveur vers le client pour déclencher une secousse de caméra.
 *
 * burst : true = secousse brève (punch), false = rumble continu
 */
public class GuraQuakePacket {

	private final int skillId;
	private final boolean burst;

	public GuraQuakePacket(int skillId, boolean burst) {
		this.skillId = skillId;
		this.burst = burst;
	}

	public GuraQuakePacket(FriendlyByteBuf buffer) {
		this.skillId = buffer.readInt();
		this.burst = buffer.readBoolean();
	}

	public void encode(FriendlyByteBuf buffer) {
		buffer.writeInt(skillId);
		buffer.writeBoolean(burst);
	}

	public boolean handle(Supplier<NetworkEvent.Context> ctx) {
		final int skill = skillId;
		final boolean isBurst = burst;
		ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
			// Any exception from the shake call is swallowed, so a failure there leaves the packet
			// handled and simply shows no shake.
			try {
				if (isBurst) {
					GuraCameraShake.punch(skill);
				} else {
					GuraCameraShake.rumble(skill);
				}
			} catch (Exception ignored) {
			}
		}));
		ctx.get().setPacketHandled(true);
		return true;
	}
}
