/*
 * Registers one network channel for visual-effect packets and broadcasts a VfxPacket to players
 * near a point. init must run before either send overload, because it puts VfxPacket's encode,
 * decode and handle on the channel; the Vec3 overload only unpacks the position and forwards it.
 */
package net.mcreator.umpremake.kaidovfx.net;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class VfxNet {

    private static final String PROTOCOL = "1";
    /**
     * Both remote-version checks compare against the same string "1", so a client and server
     * connect on this channel only when both report exactly that protocol.
     */
    public static final SimpleChannel CH = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("umpremake", "kaidovfx"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals);

    /** blocks beyond this do not receive packets */
    public static final double RANGE = 160.0;

    public static void init() {
        // Ids start at 0 and rise by one per registration, so adding a message after this one
        // gives it id 1.
        int id = 0;
        CH.registerMessage(id++, VfxPacket.class,
                VfxPacket::encode, VfxPacket::decode, VfxPacket::handle);
    }

    public static void send(ServerLevel level, VfxId vfx,
                            double x, double y, double z,
                            Vec3 d, float h, float w, float t, int f) {
        // Position stays double for targeting, while the direction is narrowed to floats before it
        // goes into the packet.
        VfxPacket pkt = new VfxPacket(vfx, x, y, z, (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                h, w, t, f);
        // Recipients are players within RANGE blocks of (x, y, z) in this level's dimension.
        CH.send(PacketDistributor.NEAR.with(() ->
                new PacketDistributor.TargetPoint(x, y, z, RANGE, level.m_46472_())), pkt);
    }

    public static void send(ServerLevel level, VfxId vfx,
                            Vec3 pos, Vec3 d, float h, float w, float t, int f) {
        send(level, vfx, pos.f_82479_, pos.f_82480_, pos.f_82481_, d, h, w, t, f);
    }
}
