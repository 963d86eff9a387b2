/*
 * Defines a channel with two server-to-client messages. One plays an animation clip on a form
 * entity and goes to every client tracking it, plus the entity itself. The other carries a
 * player's full-form flag and goes only to that player. Message registration is lazy and guarded
 * by a flag, so setup and each send method call ensureInit first, and repeats do nothing. On
 * receipt, each handler queues work onto the client main thread and passes the decoded data to
 * client-side anim or state code.
 */
package net.mcreator.umpremake.phoenix;

import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.umpremake.phoenix.client.PhoenixClientAnim;
import net.mcreator.umpremake.phoenix.client.PhoenixClientState;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Network channel. Carries (a) animation clips for the form entity to clients tracking it,
 * and (b) a player's form state to that player.
 */
public final class PhoenixNet {

    private PhoenixNet() {}

    private static final String PROTOCOL = "1";
    /**
     * Client and server each accept only this exact protocol string, so a peer reporting a
     * different value is refused on connect.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("umpremake", "phoenix"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    /**
     * Flips to true on the first ensureInit call, making every later call return before
     * re-registering the two message ids.
     */
    private static boolean init;

    public static void ensureInit() {
        if (init) return;
        init = true;
        // Ids 0 and 1 must be the same on both sides, since they select the decoder for each
        // incoming packet.
        CHANNEL.messageBuilder(Anim.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .decoder(Anim::new).encoder(Anim::encode).consumerMainThread(Anim::handle).add();
        CHANNEL.messageBuilder(State.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .decoder(State::new).encoder(State::encode).consumerMainThread(State::handle).add();
    }

    /** Server → client: play a clip on the form entity. */
    public record Anim(int entityId, String clip) {
        /**
         * Reads fields in the same order encode writes them: the entity id first, then the clip
         * name, limited to 24 characters on both ends.
         */
        public Anim(FriendlyByteBuf buf) { this(buf.m_130242_(), buf.m_130136_(24)); }
        public void encode(FriendlyByteBuf buf) { buf.m_130130_(entityId); buf.m_130072_(clip, 24); }
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            // DistExecutor runs the inner call only on the client dist, so client-only classes are
            // never touched on a dedicated server.
            c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> PhoenixClientAnim.apply(entityId, clip)));
            c.setPacketHandled(true);
        }
    }

    /** Server → client: a player's form state (whether the full form is active). */
    public record State(UUID player, boolean full) {
        public State(FriendlyByteBuf buf) { this(buf.m_130259_(), buf.readBoolean()); }
        public void encode(FriendlyByteBuf buf) { buf.m_130077_(player); buf.writeBoolean(full); }
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> PhoenixClientState.set(player, full)));
            c.setPacketHandled(true);
        }
    }

    public static void init() { ensureInit(); }

    public static void sendState(ServerPlayer sp, boolean full) {
        ensureInit();
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new State(sp.m_20148_(), full));
    }

    public static void sendAnim(PhoenixFormEntity e, String id) {
        ensureInit();
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> e), new Anim(e.m_19879_(), id));
    }
}
