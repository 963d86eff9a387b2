// Stand-in for the base mod: the animation setup, with the message that starts a clip on an entity seen by the client.
package net.mcreator.minepiece.procedures;

import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class SetupAnimationsProcedure {
	public static class MinepieceModAnimationMessage {
		private final String animation;
		private final int target;
		private final boolean override;

		public MinepieceModAnimationMessage(String animation, int target, boolean override) {
			this.animation = animation;
			this.target = target;
			this.override = override;
		}

		public MinepieceModAnimationMessage(FriendlyByteBuf buffer) {
			this(buffer.m_130277_(), buffer.readInt(), buffer.readBoolean());
		}

		public static void buffer(MinepieceModAnimationMessage message, FriendlyByteBuf buffer) {
			buffer.m_130070_(message.animation);
			buffer.writeInt(message.target);
			buffer.writeBoolean(message.override);
		}

		public static void handler(MinepieceModAnimationMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			context.enqueueWork(() -> {
				Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(message.target);
				if (entity != null && (message.override || entity.getPersistentData().m_128461_("animation").isEmpty()))
					PlayAnimationEntity2Procedure.execute(entity, message.animation);
			});
			context.setPacketHandled(true);
		}
	}
}
