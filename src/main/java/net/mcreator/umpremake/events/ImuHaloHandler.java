/*
 * Keeps the IMU_HALO effect on server-side players who count as Imu, and strips it from everyone
 * else and from any player whose halo ImuHaloEffects reports as hidden. The hidden check runs
 * first, so it wins over Imu status.
 */
package net.mcreator.umpremake.events;

import net.mcreator.umpremake.obs.init.ModMobEffects;
import net.mcreator.umpremake.procedures.SelectImuProcedure;
import net.mcreator.umpremake.util.ImuHaloEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class ImuHaloHandler {
    private static final int HALO_TICKS = 100;
    private static final int REFRESH_BELOW = 30;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        Player player = event.player;
        if (player == null || player.m_9236_().m_5776_())
            return;
        if (ImuHaloEffects.hidden(player)) {
            if (player.m_21023_(ModMobEffects.IMU_HALO.get()))
                player.m_21195_(ModMobEffects.IMU_HALO.get());
            return;
        }
        if (SelectImuProcedure.isImu(player)) {
            MobEffectInstance cur = player.m_21124_(ModMobEffects.IMU_HALO.get());
            // Reapplying only when the effect is missing or has under REFRESH_BELOW ticks left
            // stops it being replaced every tick: a fresh 100-tick halo falls below 30 after 71
            // ticks and is then renewed.
            if (cur == null || cur.m_19557_() < REFRESH_BELOW) {
                player.m_7292_(new MobEffectInstance(ModMobEffects.IMU_HALO.get(), HALO_TICKS, 0, false, false, false));
            }
        } else if (player.m_21023_(ModMobEffects.IMU_HALO.get())) {
            player.m_21195_(ModMobEffects.IMU_HALO.get());
        }
    }
}
