/*
 * Removes a soul creature when a player right-clicks it. An entity counts as a soul creature when
 * its persistent data holds soul_creature_type, the key that SoulCreatureSpawner writes through
 * writeHomieData.
 */
package net.mcreator.umpremake.handlers;

import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Взаимодействие с существами душевой крафтовки.
 *
 * На сервере правый клик по такому существу отменяется,
 * затем: частицы + звук + удаление сущности.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class SoulHomieInteractHandler {

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!GameRuleHelper.isSoulHomieEnabledServer()) return;
        // On the client the handler returns at once, so removal happens only on the server and the
        // client-side event is not cancelled here.
        if (event.getLevel().m_5776_()) return;

        Entity target = event.getTarget();
        if (!(target instanceof LivingEntity living)) return;

        CompoundTag data = living.getPersistentData();
        if (!data.m_128441_("soul_creature_type")) return;

        // Cancelling stops the click from reaching the entity's normal interaction before it is
        // removed.
        event.setCanceled(true);

        if (event.getLevel() instanceof ServerLevel sl) {
            // Twelve particles are spread 0.4 blocks on each axis at speed 0.05, centred at half
            // the entity's height.
            sl.m_8767_(ParticleTypes.f_123759_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                    12, 0.4, 0.4, 0.4, 0.05);
        }
        event.getLevel().m_5594_(null, target.m_20183_(),
                SoundEvents.f_12513_, SoundSource.NEUTRAL, 0.5f, 0.8f);

        // бесследное уничтожение
        target.m_146870_();
    }
}
