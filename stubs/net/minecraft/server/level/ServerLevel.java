// Stand-in for Minecraft: the server side of a level, ticking its entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final StructureTemplateManager structures = new StructureTemplateManager();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public void m_8793_(BooleanSupplier haveTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this, haveTime));
        stepClock();
        for (Entity e : entitySnapshot()) {
            if (e.m_213877_()) continue;
            e.m_146867_();
            e.f_19797_++;
            e.m_8119_();
        }
        dropRemoved();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this, haveTime));
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public ServerLevel m_6018_() {
        return this;
    }

    /**
     * Always 0 in this stub; Minecraft returns the world's seed.
     */
    public long m_7328_() {
        return 0L;
    }

    /**
     * A fixed position in this stub; Minecraft returns the spawn stored in the level data.
     */
    public BlockPos m_220360_() {
        return new BlockPos(0, 64, 0);
    }

    public void m_8834_(ServerPlayer player) {
        m_7967_(player);
    }

    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) {
        player.m_142687_(reason);
        dropRemoved();
    }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entitySnapshot()) if (e instanceof ServerPlayer p && !p.m_213877_()) out.add(p);
        return out;
    }

    public Entity m_8791_(UUID id) {
        for (Entity e : entitySnapshot()) if (!e.m_213877_() && e.m_20148_().equals(id)) return e;
        return null;
    }

    public Iterable<Entity> m_8583_() {
        return entitySnapshot();
    }

    public LevelEntityGetter<Entity> m_142646_() {
        return this::entitySnapshot;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public StructureTemplateManager m_215082_() {
        return structures;
    }

    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy,
            double dz, double speed) {
        particles += Math.max(count, 1);
        toClient(particle, false, x, y, z, count, dx, dy, dz, speed);
        // Counts every live player; Minecraft counts only players within range that were sent the
        // packet.
        return m_6907_().size();
    }

    /**
     * The player is ignored and true always returned; Minecraft returns false for a player
     * elsewhere or out of range.
     */
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean force, double x, double y,
            double z, int count, double dx, double dy, double dz, double speed) {
        particles += Math.max(count, 1);
        toClient(particle, force, x, y, z, count, dx, dy, dz, speed);
        return true;
    }

    private void toClient(ParticleOptions particle, boolean force, double x, double y, double z, int count, double dx, double dy,
            double dz, double speed) {
        // Particles go straight to the local client level; Minecraft's server sends them as
        // packets.
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91073_ == null) return;
        if (count == 0) {
            mc.f_91073_.m_6493_(particle, force, x, y, z, dx * speed, dy * speed, dz * speed);
            return;
        }
        for (int i = 0; i < count; i++)
            mc.f_91073_.m_6493_(particle, force, x + f_46441_.m_188583_() * dx, y + f_46441_.m_188583_() * dy,
                    z + f_46441_.m_188583_() * dz, f_46441_.m_188583_() * speed, f_46441_.m_188583_() * speed, f_46441_.m_188583_() * speed);
    }
}
