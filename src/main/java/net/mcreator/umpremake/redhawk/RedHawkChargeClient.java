package net.mcreator.umpremake.redhawk;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModKeyMappings;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.network.RedHawkReleasePacket;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sends the release packet for the local player's Red Hawk arm from the client.
 *
 * While the arm is in phase 0, the technique key is tracked. Once the arm is at least
 * 10 ticks old, the release is sent if the key was never seen down for this arm, or as
 * soon as it is no longer down. The release is sent only once per arm.
 */
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public final class RedHawkChargeClient {

    /**
     * Static event holder only.
     */
    private RedHawkChargeClient() {}

    /** arm id -> whether the technique key was ever down for it. */
    private static final Map<Integer, Boolean> EVER_HELD = new ConcurrentHashMap<>();
    /** Arms we already sent the release for (so we don't spam the packet). */
    private static final Set<Integer> SENT = ConcurrentHashMap.newKeySet();

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, at the end phase.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no player or level, such as after leaving a world, stale arm ids are dropped so
        // reused ids start clean.
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            EVER_HELD.clear();
            SENT.clear();
            return;
        }
        boolean down = false;
        try {
            down = MinepieceModKeyMappings.KEY_START_TECHNIQUE.m_90857_();
        } catch (Throwable ignored) {
            // If the key state can't be read, this tick is skipped and tracked state is left as it
            // is.
            return;
        }

        // Only the player's own fist.
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (!(e instanceof RedHawkArmEntity arm)) continue;
            // Only the local player's arm is handled; other players' arms send nothing from this
            // client.
            if (arm.ownerId() != mc.f_91074_.m_19879_()) continue;
            if (arm.phase() != 0) {
                // Left phase 0: clean state so the next launch is evaluated afresh.
                EVER_HELD.remove(e.m_19879_());
                SENT.remove(e.m_19879_());
                continue;
            }
            if (SENT.contains(e.m_19879_())) continue; // release already sent
            // Held is recorded before the age check, so presses in the first 10 ticks still count.
            if (down) EVER_HELD.put(e.m_19879_(), Boolean.TRUE);
            boolean held = EVER_HELD.getOrDefault(e.m_19879_(), Boolean.FALSE);

            // Release once the arm is at least 10 ticks old and the key was never held or is now up.
            if (e.f_19797_ < 10) continue;
            // A quick tap (key never seen down) or releasing the key both trigger the release, at
            // most once per arm.
            if (!held || !down) {
                SENT.add(e.m_19879_());
                EVER_HELD.remove(e.m_19879_());
                try {
                    PacketHandler.sendToServer(new RedHawkReleasePacket());
                } catch (Throwable ignored) {
                    // Never let a network issue crash the client tick.
                }
            }
        }
    }
}
