/*
 * Carries a clash cinematic between two fighters from server to client. The constructor trims both
 * names. encode writes the two ids, then the two names, then the two levels, then the duration,
 * and the buffer constructor reads them back in that order. handle passes all seven values to
 * ConquerorsHakiCinematicRenderer.triggerClash.
 */
package net.mcreator.umpremake.network;

import java.util.function.Supplier;

import net.mcreator.umpremake.client.cinematic.ConquerorsHakiCinematicRenderer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client clash-cinematic trigger for two Haoshoku users, carrying
 * both entity ids, names and levels plus the duration.
 */
public class ConquerorsHakiClashCinematicPacket {
    private final int entityId1;
    private final int entityId2;
    private final String name1;
    private final String name2;
    private final int level1;
    private final int level2;
    private final int durationTicks;

    public ConquerorsHakiClashCinematicPacket(int entityId1, int entityId2,
                                              String name1, String name2,
                                              int level1, int level2,
                                              int durationTicks) {
        this.entityId1 = entityId1;
        this.entityId2 = entityId2;
        // Each name is cut to 96 characters, which stays within the 128 limit used on both write
        // and read, and null becomes an empty string. For example, a 100-character name is sent as
        // its first 96.
        this.name1 = sanitize(name1);
        this.name2 = sanitize(name2);
        this.level1 = level1;
        this.level2 = level2;
        this.durationTicks = durationTicks;
    }

    /**
     * Reads follow encode's order one for one. Swapping any two reads would hand an id, name or
     * level to the wrong fighter, or shift every later field.
     */
    public ConquerorsHakiClashCinematicPacket(FriendlyByteBuf buffer) {
        this.entityId1 = buffer.m_130242_();
        this.entityId2 = buffer.m_130242_();
        this.name1 = buffer.m_130136_(128);
        this.name2 = buffer.m_130136_(128);
        this.level1 = buffer.m_130242_();
        this.level2 = buffer.m_130242_();
        this.durationTicks = buffer.m_130242_();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(entityId1);
        buffer.m_130130_(entityId2);
        buffer.m_130072_(name1, 128);
        buffer.m_130072_(name2, 128);
        buffer.m_130130_(level1);
        buffer.m_130130_(level2);
        buffer.m_130130_(durationTicks);
    }

    private static String sanitize(String name) {
        if (name == null) return "";
        return name.length() > 96 ? name.substring(0, 96) : name;
    }

    /**
     * The callback runs on the main thread and only on the physical client. The packet is marked
     * handled whether or not it runs, and handle always returns true.
     */
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ConquerorsHakiCinematicRenderer.triggerClash(
                    entityId1, entityId2, name1, name2, level1, level2, durationTicks)));
        ctx.get().setPacketHandled(true);
        return true;
    }
}
