// Stand-in for Forge: a message channel; each message is encoded to a buffer, decoded and handled on the other side in this process.
package net.minecraftforge.network.simple;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
	private static final class Codec<M> {
		BiConsumer<M, FriendlyByteBuf> encoder;
		Function<FriendlyByteBuf, M> decoder;
		BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;
		NetworkDirection direction;
	}

	private final ResourceLocation name;
	private final Map<Class<?>, Codec<?>> codecs = new HashMap<>();
	public final Deque<Object> sent = new ArrayDeque<>();

	public SimpleChannel(ResourceLocation name) {
		this.name = name;
	}

	/**
	 * The id is ignored, whereas Forge uses it as the message's discriminator; codecs are keyed by
	 * class alone, so registering a class again replaces its codec.
	 */
	public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
		Codec<M> codec = new Codec<>();
		codec.direction = direction;
		return new MessageBuilder<>(this, type, codec);
	}

	public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
			BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
		Codec<M> codec = new Codec<>();
		codec.encoder = encoder;
		codec.decoder = decoder;
		codec.consumer = messageConsumer;
		codecs.put(messageType, codec);
	}

	public <M> void sendToServer(M message) {
		remember(message);
		Minecraft mc = Minecraft.m_91087_();
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (mc != null && mc.f_91074_ != null && server != null)
			deliver(message, NetworkDirection.PLAY_TO_SERVER, server.m_6846_().m_11259_(mc.f_91074_.m_20148_()));
	}

	public <M> void send(PacketDistributor.PacketTarget target, M message) {
		Minecraft mc = Minecraft.m_91087_();
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		remember(message);
		if (mc != null && mc.f_91074_ != null && server != null)
			for (ServerPlayer p : server.m_6846_().m_11314_())
				if (p.m_20148_().equals(mc.f_91074_.m_20148_()) && target.reaches(p)) {
					// Forge sends to every player the target selects; here only the local client's
					// player is checked, so at most one delivery happens.
					deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
					return;
				}
	}

	@SuppressWarnings("unchecked")
	private <M> Codec<M> codec(M message) {
		Codec<M> codec = (Codec<M>) codecs.get(message.getClass());
		if (codec == null)
			throw new IllegalArgumentException("Invalid message " + message.getClass().getName());
		return codec;
	}

	private void remember(Object message) {
		codec(message);
		sent.addLast(message);
		if (sent.size() > 256)
			sent.removeFirst();
	}

	private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
		Codec<M> codec = codec(message);
		if (codec.direction != null && codec.direction != direction) {
			LogManager.getLogger().error("Received invalid message {} on channel {}", message.getClass().getName(), name);
			return;
		}
		FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
		codec.encoder.accept(message, buf);
		M decoded = codec.decoder.apply(buf);
		NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
		codec.consumer.accept(decoded, () -> context);
	}

	public static class MessageBuilder<M> {
		private final SimpleChannel channel;
		private final Class<M> type;
		private final Codec<M> codec;

		private MessageBuilder(SimpleChannel channel, Class<M> type, Codec<M> codec) {
			this.channel = channel;
			this.type = type;
			this.codec = codec;
		}

		public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
			codec.encoder = encoder;
			return this;
		}

		public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
			codec.decoder = decoder;
			return this;
		}

		public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
			// Forge wraps this handler so it runs through enqueueWork and the packet is marked
			// handled; here it is stored as given and called directly on delivery.
			codec.consumer = handler;
			return this;
		}

		public void add() {
			channel.codecs.put(type, codec);
		}
	}
}
