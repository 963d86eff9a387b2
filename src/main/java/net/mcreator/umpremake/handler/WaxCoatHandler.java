/*
 * Keeps a wax coat on a living entity as an absolute game-time deadline in persistent data, which
 * applyCoat sets on the server and isCoated tests. On each server tick, particles are shown while
 * the deadline lies ahead and the entity is alive. Once either condition fails, the key is deleted
 * and the end is broadcast to all clients.
 */
package net.mcreator.umpremake.handler;

import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.network.WaxCoatSyncPacket;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Wax coat timer for living entities.
 * The coat lasts until a stored game time; its start and end are synced to all clients,
 * and particles are shown while it is active.
 *
 * Uses persistent NBT key: umpremake_wax_coat_until (long game time)
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class WaxCoatHandler {
    public static final String TAG = "umpremake_wax_coat_until";

    /**
     * Overwrites any existing deadline, so a new coat can shorten a longer one: at game time 1000
     * with 100 ticks, the coat lasts until 1100. The call does nothing on the client or for an
     * entity that is not alive.
     */
    public static void applyCoat(LivingEntity victim, int ticks) {
        if (victim == null || !victim.m_6084_() || victim.m_9236_().m_5776_()) return;
        long until = victim.m_9236_().m_46467_() + ticks;
        victim.getPersistentData().m_128356_(TAG, until);
        if (victim.m_9236_() instanceof ServerLevel sl) {
            PacketHandler.sendToAll(new WaxCoatSyncPacket(victim.m_20148_(), true));
            sl.m_8767_(ParticleTypes.f_175828_,
                victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.6, victim.m_20189_(), 12, 0.4,0.5,0.4,0.05);
            sl.m_5594_(null, victim.m_20183_(), SoundEvents.f_11967_, SoundSource.HOSTILE, 1.0f, 0.9f);
        }
    }

    /**
     * False when the key is absent, and true only while game time is strictly below the deadline.
     */
    public static boolean isCoated(LivingEntity entity) {
        return entity.getPersistentData().m_128441_(TAG) && entity.m_9236_().m_46467_() < entity.getPersistentData().m_128454_(TAG);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity e = event.getEntity();
        if (e.m_9236_().m_5776_()) return;
        if (!e.getPersistentData().m_128441_(TAG)) return;
        long until = e.getPersistentData().m_128454_(TAG);
        // Particles appear every 8th tick of the entity's own counter. An entity that is no longer
        // alive ends its coat early, even with time left.
        if (e.m_9236_().m_46467_() < until && e.m_6084_()) {
            if (e.m_9236_() instanceof ServerLevel sl && e.f_19797_ % 8 == 0) {
                sl.m_8767_(ParticleTypes.f_123779_, e.m_20185_(), e.m_20186_() + e.m_20206_()*0.9, e.m_20189_(), 2, 0.35,0.3,0.35,0.02);
            }
        } else {
            // Removing the key makes later ticks return early, so the end packet is sent only
            // once.
            e.getPersistentData().m_128473_(TAG);
            if (e.m_9236_() instanceof ServerLevel) {
                PacketHandler.sendToAll(new WaxCoatSyncPacket(e.m_20148_(), false));
            }
        }
    }
}
