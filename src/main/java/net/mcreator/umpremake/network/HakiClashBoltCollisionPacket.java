/*
 * Sends a one-shot event to the client when two clash bolts collide. It carries both fighters as
 * UUIDs, the collision point, an intensity and a tick count. encode writes these and the buffer
 * constructor reads them back in the same order, and handle forwards them to
 * HakiClashVFXClient.onBoltCollision.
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
 * Server -> client one-shot event for the moment two clash bolts collide,
 * carrying both fighters, the collision point and the intensity.
 */
public class HakiClashBoltCollisionPacket {
    private final UUID fighter1;
    private final UUID fighter2;
    /**
     * The position is kept as three full doubles on the wire, so the client gets the exact
     * collision point rather than a rounded or block position.
     */
    private final double x, y, z;
    private final float intensity;
    private final int tick;

    public HakiClashBoltCollisionPacket(UUID fighter1, UUID fighter2,
                                        double x, double y, double z,
                                        float intensity, int tick) {
        this.fighter1 = fighter1;
        this.fighter2 = fighter2;
        this.x = x; this.y = y; this.z = z;
        this.intensity = intensity;
        this.tick = tick;
    }

    /**
     * Reads must match encode's order exactly: two UUIDs, three doubles, one float, then the tick.
     * Any mismatch shifts every later field.
     */
    public HakiClashBoltCollisionPacket(FriendlyByteBuf buffer) {
        this.fighter1 = buffer.m_130259_();
        this.fighter2 = buffer.m_130259_();
        this.x = buffer.readDouble();
        this.y = buffer.readDouble();
        this.z = buffer.readDouble();
        this.intensity = buffer.readFloat();
        this.tick = buffer.m_130242_();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130077_(fighter1);
        buffer.m_130077_(fighter2);
        buffer.writeDouble(x);
        buffer.writeDouble(y);
        buffer.writeDouble(z);
        buffer.writeFloat(intensity);
        buffer.m_130130_(tick);
    }

    /**
     * The context is fetched once and reused. The effect is queued for the main thread and runs
     * only on the physical client, and the packet is marked handled either way.
     */
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                HakiClashVFXClient.onBoltCollision(fighter1, fighter2,
                                                   x, y, z, intensity, tick)));
        context.setPacketHandled(true);
        return true;
    }
}
