package net.mcreator.umpremake.procedures;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Detector de Haoshoku Haki Crimson activado
 * Verifica si la entidad está usando Haoshoku Haki (cnt1: 0-10)
 * con Sovereign Haki de amplificador >= 7 de manera activa
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class HaoshokuCrimsonDetectorProcedure {

    // Set para rastrear los jugadores que tienen Sovereign Haki con amplificador >= 7
    private static final Set<UUID> activeHaoshokuUsers = new HashSet<>();

    // Set para rastrear si ya se activó Crimson en esa sesión
    private static final Set<UUID> crimsonActivatedUsers = new HashSet<>();

    /**
     * Runs for every player each tick, but the Haoshoku check happens only on the tick the
     * amplifier first reaches 7 or more; later changes to cnt1 or skill while the effect stays are
     * ignored.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (!GameRuleHelper.isConquerorsReworkEnabledServer())
            return;
        if (event.phase != TickEvent.Phase.END)
            return;

        LivingEntity player = event.player;
        // Server side only; the client copy of the player never touches these sets.
        if (player.m_9236_().m_5776_())
            return;

        UUID playerId = player.m_20148_();

        MobEffectInstance sovereignEffect = player.m_21124_(
                ForgeRegistries.MOB_EFFECTS.getValue(
                        new ResourceLocation("minepiece", "sovereign_haki")));

        // Amplifier 7 is level VIII, since amplifiers count from 0.
        if (sovereignEffect != null && sovereignEffect.m_19564_() >= 7) {
            if (!activeHaoshokuUsers.contains(playerId)) {
                // Solo se comprueba al entrar en el estado activo
                if (isUsingHaoshokuHaki(player)) {
                    // A player stays in the crimson set until the effect drops below amplifier 7,
                    // ends, or the player logs out.
                    crimsonActivatedUsers.add(playerId);
                }
                activeHaoshokuUsers.add(playerId);
            }
        } else {
            // Clearing both sets here lets the next rise to amplifier 7 run the Haoshoku check
            // again.
            activeHaoshokuUsers.remove(playerId);
            crimsonActivatedUsers.remove(playerId);
        }
    }

    /**
     * Verifica si el jugador está usando Haoshoku Haki
     */
    private static boolean isUsingHaoshokuHaki(LivingEntity player) {
        // Verificar cnt1 mayor que 0 y hasta 10
        if (player.getPersistentData().m_128441_("cnt1")) {
            // When cnt1 exists it decides alone, so skill is not read even if cnt1 is out of
            // range, such as 0 or 11.
            double cnt1Value = player.getPersistentData().m_128459_("cnt1");
            return cnt1Value > 0 && cnt1Value <= 10;
        }

        // Verificar skill: 250 indica Haoshoku
        if (player.getPersistentData().m_128441_("skill")) {
            double skillValue = player.getPersistentData().m_128459_("skill");
            // Exact double comparison; only a stored 250 counts.
            return skillValue == 250;
        }

        return false;
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // With the rule off, entries from a session that had it on are not removed here.
        if (!GameRuleHelper.isConquerorsReworkEnabledServer())
            return;
        UUID playerId = event.getEntity().m_20148_();
        activeHaoshokuUsers.remove(playerId);
        crimsonActivatedUsers.remove(playerId);
    }
}
