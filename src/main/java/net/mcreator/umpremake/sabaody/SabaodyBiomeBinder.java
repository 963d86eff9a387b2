package net.mcreator.umpremake.sabaody;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds the Sabaody biome from the server's registry access during server startup,
 * and computes the island for the world seed once the server has started.
 */
public class SabaodyBiomeBinder {

    /**
     * Failures here are swallowed, and this logger is never used.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("umpremake");

    /**
     * Binding is attempted at several startup stages; once bound, later calls do nothing.
     */
    @SubscribeEvent
    public void onServerAboutToStart(ServerAboutToStartEvent event) {
        bind(event.getServer());
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        bind(event.getServer());
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Make sure the island layout is attempted for this world's seed.
        MinecraftServer server = event.getServer();
        if (server == null) return;
        try {
            // Seed of the server's overworld level.
            long seed = server.m_129783_().m_7328_();
            SabaodyIslandShape.islandFor(seed);
        } catch (Throwable attempt) {
        }
    }

    /**
     * Safe to call repeatedly: capture rebinds nothing once the holder has a value.
     */
    private static void bind(MinecraftServer server) {
        if (server == null) return;
        try {
            SabaodyBiomes.capture(server.m_206579_());
        } catch (Throwable t) {
        }
    }
}
