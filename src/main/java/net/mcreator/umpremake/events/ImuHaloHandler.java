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
    /**
     * The halo lasts 100 ticks and is renewed once fewer than 30 remain, so on the server it never
     * runs out while the player counts as Imu.
     */
    private static final int HALO_TICKS = 100;
    private static final int REFRESH_BELOW = 30;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        Player player = event.player;
        if (player == null || player.level().isClientSide())
            return;
        // Hiding takes priority over being Imu: any halo is removed and nothing is reapplied.
        if (ImuHaloEffects.hidden(player)) {
            if (player.hasEffect(ModMobEffects.IMU_HALO.get()))
                player.removeEffect(ModMobEffects.IMU_HALO.get());
            return;
        }
        if (SelectImuProcedure.isImu(player)) {
            MobEffectInstance cur = player.getEffect(ModMobEffects.IMU_HALO.get());
            if (cur == null || cur.getDuration() < REFRESH_BELOW) {
                // The last false hides the effect icon; renewal only when under the threshold
                // avoids replacing the effect on every tick.
                player.addEffect(new MobEffectInstance(ModMobEffects.IMU_HALO.get(), HALO_TICKS, 0, false, false, false));
            }
        } else if (player.hasEffect(ModMobEffects.IMU_HALO.get())) {
            player.removeEffect(ModMobEffects.IMU_HALO.get());
        }
    }
}
