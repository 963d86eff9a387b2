package net.mcreator.umpremake.procedures;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Trigger para Sovereign Haki nivel 8
 *
 * Este sistema detecta cuando una entidad tiene Sovereign Haki nivel 8 (amplifier 7)
 * y registra el nivel de cada entidad.
 *
 * NOTA:
 * - Los niveles de Sovereign son: I=0, II=1, III=2, IV=3, V=4, VI=5, VII=6, VIII=7
 * - Por lo tanto: Sovereign Haki VIII tiene amplifier 7
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class SovereignCrimsonTrigger {

    // Map para rastrear el nivel anterior de cada entidad
    private static final Map<UUID, Integer> sovereignLevels = new ConcurrentHashMap<>();

    /**
     * Players are handled here and skipped in onWorldTick, so each living entity is updated once
     * per tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (!GameRuleHelper.isConquerorsReworkEnabledServer())
            return;
        // Client levels are skipped; the cast to ServerLevel in onWorldTick relies on the same
        // check.
        if (event.phase == TickEvent.Phase.END && !event.player.m_9236_().m_5776_()) {
            handleEntity(event.player, event.player.m_9236_());
        }
    }

    @SubscribeEvent
    public static void onWorldTick(TickEvent.LevelTickEvent event) {
        if (!GameRuleHelper.isConquerorsReworkEnabledServer())
            return;
        if (event.phase == TickEvent.Phase.END && !event.level.m_5776_()) {
            ServerLevel world = (ServerLevel) event.level;

            // Iterar sobre todas las entidades del mundo (los jugadores se tratan en onPlayerTick)
            world.m_8583_().forEach(entity -> {
                // Non-living entities are filtered here, and handleEntity checks again so it can
                // be called with any Entity.
                if (entity instanceof LivingEntity && !(entity instanceof Player)) {
                    handleEntity(entity, world);
                }
            });
        }
    }

    /**
     * Maneja la lógica de Sovereign Haki para cualquier entidad
     * @param entity La entidad a verificar
     * @param world El mundo del servidor
     */
    private static void handleEntity(Entity entity, LevelAccessor world) {
        if (!(entity instanceof LivingEntity livingEntity))
            return;

        UUID entityId = entity.m_20148_();

        // Verificar si tiene Sovereign Haki
        MobEffectInstance sovereignEffect = livingEntity
                .m_21124_(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("minepiece", "sovereign_haki")));

        // An entity without the effect loses its entry, so a later regain has no previous level
        // and does not count as a rise.
        if (sovereignEffect != null) {
            // NOTA: En Minecraft Forge, el amplifier es 0-indexed pero el nivel es 1-indexed
            // Entonces Sovereign Haki VIII = amplifier 7
            int currentAmplifier = sovereignEffect.m_19564_(); // 0-indexed
            // Convertir a nivel real de Sovereign Haki
            int sovereignLevel = currentAmplifier + 1;
            // Null means this is the first tick with the effect since it was last recorded.
            Integer previousLevel = sovereignLevels.get(entityId);

            // Detectar cuando sube a nivel 8 (amplifier 7) desde un nivel registrado inferior
            if (sovereignLevel >= 8 && previousLevel != null && previousLevel < 8) {
            }

            // Actualizar el nivel registrado
            sovereignLevels.put(entityId, sovereignLevel);

        } else {
            // Si ya no tiene el efecto, limpiar el registro
            sovereignLevels.remove(entityId);
        }
    }

    /**
     * Limpiar datos cuando un jugador se desconecta
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Player entries are removed both here and in onEntityRemoved; removing an absent key does
        // nothing.
        if (!GameRuleHelper.isConquerorsReworkEnabledServer())
            return;
        sovereignLevels.remove(event.getEntity().m_20148_());
    }

    /**
     * Limpiar datos cuando una entidad se elimina del mundo
     */
    @SubscribeEvent
    public static void onEntityRemoved(EntityLeaveLevelEvent event) {
        // Entities leaving a level, for example on death or unloading, would otherwise keep their
        // UUID in the map, which is shared by all levels.
        if (!GameRuleHelper.isConquerorsReworkEnabledServer())
            return;
        // ConcurrentHashMap permits removal while other handlers read or write the same map.
        sovereignLevels.remove(event.getEntity().m_20148_());
    }
}
