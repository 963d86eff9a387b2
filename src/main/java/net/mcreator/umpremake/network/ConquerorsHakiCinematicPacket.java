/*
 * Carries a solo Conqueror's Haki cinematic from server to client. The server builds it from the
 * caster's entity id, name, level and duration. encode writes those four fields, the buffer
 * constructor reads them back in the same order, and handle passes them to
 * ConquerorsHakiCinematicRenderer.triggerSolo.
 */
package net.mcreator.umpremake.network;

import java.util.function.Supplier;

import net.mcreator.umpremake.client.cinematic.ConquerorsHakiCinematicRenderer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client one-shot solo cinematic trigger, handed to
 * {@link ConquerorsHakiCinematicRenderer} on the client.
 */
public class ConquerorsHakiCinematicPacket {
    private final int casterEntityId;
    private final String casterName;
    private final int hakiLevel;
    private final int durationTicks;

    public ConquerorsHakiCinematicPacket(int casterEntityId, String casterName, int hakiLevel, int durationTicks) {
        this.casterEntityId = casterEntityId;
        // A null name becomes an empty string, so encode never has to write null.
        this.casterName = sanitize(casterName);
        this.hakiLevel = hakiLevel;
        this.durationTicks = durationTicks;
    }

    /**
     * Reads must follow encode's order exactly, because the buffer holds only the values and no
     * field tags. The name read allows up to 128 characters, which the 96-character cap on the
     * sending side stays under.
     */
    public ConquerorsHakiCinematicPacket(FriendlyByteBuf buffer) {
        this.casterEntityId = buffer.m_130242_();
        this.casterName = buffer.m_130136_(128);
        this.hakiLevel = buffer.m_130242_();
        this.durationTicks = buffer.m_130242_();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(casterEntityId);
        buffer.m_130072_(casterName, 128);
        buffer.m_130130_(hakiLevel);
        buffer.m_130130_(durationTicks);
    }

    private static String sanitize(String name) {
        if (name == null) return "";
        // Cap the length so the banner name stays bounded.
        return name.length() > 96 ? name.substring(0, 96) : name;
    }

    /**
     * The work is queued for the main thread and runs only on the physical client, so a dedicated
     * server that receives this does nothing. The packet is marked handled in both cases.
     */
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ConquerorsHakiCinematicRenderer.triggerSolo(
                    casterEntityId, casterName, hakiLevel, durationTicks)));
        ctx.get().setPacketHandled(true);
        return true;
    }
}
