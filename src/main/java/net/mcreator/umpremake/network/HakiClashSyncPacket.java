/*
 * Sends the two fighters' UUIDs with the clash's total level, intensity, start time, tick,
 * shockwave radius and power change. encode and the buffer constructor share one fixed field
 * order, and handle passes every field unchanged to the client on the main thread.
 */
package net.mcreator.umpremake.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.umpremake.client.hakiclash.HakiClashVFXClient;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client state sync for the Conqueror's Haki clash visual.
 * The {@link #kind} is START, TICK or END; the client hands the whole
 * payload to {@link HakiClashVFXClient}.
 */
public class HakiClashSyncPacket {

    /**
     * The phase travels as its ordinal, so both ends need these constants in the same order. For
     * example, END is sent as 2 and decoded back through Kind.values().
     */
    public enum Kind { START, TICK, END }

    private final Kind kind;
    private final UUID id1;
    private final UUID id2;
    private final int totalLevel;
    private final float intensity;
    /**
     * Written as a full long, so a millisecond timestamp arrives without truncation.
     */
    private final long startedAtMs;
    private final int tick;
    private final double shockwaveRadius;
    private final float powerDelta;

    public HakiClashSyncPacket(Kind kind, UUID id1, UUID id2, int totalLevel,
                               float intensity, long startedAtMs, int tick,
                               double shockwaveRadius, float powerDelta) {
        this.kind = kind;
        this.id1 = id1;
        this.id2 = id2;
        this.totalLevel = totalLevel;
        this.intensity = intensity;
        this.startedAtMs = startedAtMs;
        this.tick = tick;
        this.shockwaveRadius = shockwaveRadius;
        this.powerDelta = powerDelta;
    }

    public HakiClashSyncPacket(FriendlyByteBuf buffer) {
        Kind[] kinds = Kind.values();
        // Looks the phase up by ordinal. A value outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException instead of falling back to a default, and the later
        // fields are then never read.
        this.kind = kinds[buffer.m_130242_()];
        this.id1 = buffer.m_130259_();
        this.id2 = buffer.m_130259_();
        this.totalLevel = buffer.m_130242_();
        this.intensity = buffer.readFloat();
        this.startedAtMs = buffer.readLong();
        this.tick = buffer.m_130242_();
        this.shockwaveRadius = buffer.readDouble();
        this.powerDelta = buffer.readFloat();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(kind.ordinal());
        buffer.m_130077_(id1);
        buffer.m_130077_(id2);
        buffer.m_130130_(totalLevel);
        buffer.writeFloat(intensity);
        buffer.writeLong(startedAtMs);
        buffer.m_130130_(tick);
        buffer.writeDouble(shockwaveRadius);
        buffer.writeFloat(powerDelta);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                HakiClashVFXClient.handle(kind, id1, id2, totalLevel, intensity,
                                          startedAtMs, tick, shockwaveRadius, powerDelta)));
        context.setPacketHandled(true);
        return true;
    }
}
