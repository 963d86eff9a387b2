/*
 * A network message for one visual effect cue. encode writes the fields in a fixed order and
 * decode reads them back in that same order. The effect id travels as its enum ordinal, and decode
 * maps it back through VfxId.ALL. handle queues the work on the receiving thread and calls
 * ClientVfx.handle only on the client.
 */
package net.mcreator.umpremake.kaidovfx.net;

import java.util.function.Supplier;

import net.mcreator.umpremake.kaidovfx.client.ClientVfx;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * One effect cue: where, which way, and three sizes plus a flag word whose meaning depends on the id.
 */
public final class VfxPacket {

    public final VfxId id;
    public final double x, y, z;
    public final float dx, dy, dz;
    public final float scale, aux, prog;
    public final int extra;

    public VfxPacket(VfxId id, double x, double y, double z, float dx, float dy, float dz,
                     float scale, float aux, float prog, int extra) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.z = z;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.scale = scale;
        this.aux = aux;
        this.prog = prog;
        this.extra = extra;
    }

    public static void encode(VfxPacket p, FriendlyByteBuf buf) {
        // decode uses this number as an index into VfxId.ALL, so both sides must keep the same
        // enum order.
        buf.writeInt(p.id.ordinal());
        buf.writeDouble(p.x);
        buf.writeDouble(p.y);
        buf.writeDouble(p.z);
        buf.writeFloat(p.dx);
        buf.writeFloat(p.dy);
        buf.writeFloat(p.dz);
        buf.writeFloat(p.scale);
        buf.writeFloat(p.aux);
        buf.writeFloat(p.prog);
        buf.writeInt(p.extra);
    }

    public static VfxPacket decode(FriendlyByteBuf buf) {
        // Java evaluates the arguments left to right, so the reads follow the write order in
        // encode; an index outside VfxId.ALL throws.
        return new VfxPacket(VfxId.ALL[buf.readInt()], buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readInt());
    }

    public static void handle(VfxPacket p, Supplier<NetworkEvent.Context> ctx) {
        // The nested supplier lets ClientVfx be referenced only when running on the client.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientVfx.handle(p)));
        // Marks the packet as handled right away, while the effect itself runs later from the
        // queue.
        ctx.get().setPacketHandled(true);
    }
}
