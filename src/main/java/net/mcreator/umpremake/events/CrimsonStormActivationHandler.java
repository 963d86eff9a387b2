/*
 * Watches living entities on the server each tick for the start of a Crimson Storm. A player
 * starts it on the tick their PRESS_Z flag turns on while their first skill slot holds 255; any
 * other entity starts it when its "skill" value changes to 255. The entity must also carry
 * sovereign_haki at amplifier 7 or more. Then a red burst entity is spawned at its head, a
 * 200-tick cooldown starts and CrimsonAuraStrikeProcedure runs. Last-tick press state, last skill
 * values and cooldowns are kept per UUID, and the leave and logout handlers clear them.
 */
package net.mcreator.umpremake.events;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.umpremake.procedures.CrimsonAuraStrikeProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "umpremake")
public class CrimsonStormActivationHandler {

    /**
     * Compared with the integer part of the player's first skill slot or an NPC's "skill" value,
     * so 255.7 also matches.
     */
    private static final int CONQUERORS_SKILL_ID = 255;
    /**
     * Amplifiers count from 0, so 7 means the eighth level of sovereign_haki or higher.
     */
    private static final int REQUIRED_AMPLIFIER  = 7;
    private static final int COOLDOWN_TICKS      = 200;

    /**
     * Players are tracked here and non-players in lastSkill, never both, because updateTracking
     * branches on the entity type.
     */
    private static final Set<UUID>                   pressedLastTick = ConcurrentHashMap.newKeySet();
    private static final ConcurrentHashMap<UUID, Double>  lastSkill  = new ConcurrentHashMap<>();

    /**
     * Remaining cooldown ticks per entity; an entry exists only while a cooldown is running.
     */
    private static final ConcurrentHashMap<UUID, Integer> cooldowns  = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!GameRuleHelper.isConquerorsReworkEnabledServer()) return;
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;

        UUID id = entity.m_20148_();

        // Counts down and drops the entry once it reaches 1. After 200 is put on tick T, ticks T+1
        // to T+198 still find the key, so the earliest next activation is on tick T+199.
        cooldowns.computeIfPresent(id, (k, v) -> v <= 1 ? null : v - 1);
        if (cooldowns.containsKey(id)) {
            // Tracking still runs during cooldown, so a key held or a skill value kept through it
            // is not read as a new activation when the cooldown ends.
            updateTracking(entity, id);
            return;
        }

        // Activation fires only on the tick the trigger changes to active
        boolean risingEdge;

        if (entity instanceof ServerPlayer sp) {
            boolean pressZNow   = sp.getPersistentData().m_128471_("PRESS_Z");
            boolean wasPressed  = pressedLastTick.contains(id);
            risingEdge = pressZNow && !wasPressed;

            if (risingEdge) {
                MinepieceModVariables.PlayerVariables vars =
                        sp.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY,
                                Direction.UP).orElse(null);
                // The slot is checked only on a press edge, and a missing capability counts as the
                // wrong skill.
                if (vars == null || (int) vars.PlayerSkill1 != CONQUERORS_SKILL_ID) {
                    risingEdge = false;
                }
            }
        } else {
            // A missing tag reads as 0.0, and an entity not yet seen defaults to 0.0, so an NPC
            // that first appears with skill 255 activates on its first tick.
            double skillNow    = entity.getPersistentData().m_128459_("skill");
            double skillBefore = lastSkill.getOrDefault(id, 0.0);
            risingEdge = (int) skillNow == CONQUERORS_SKILL_ID
                    && (int) skillBefore != CONQUERORS_SKILL_ID;
        }

        // Recorded before the effect checks, so a failed attempt still uses up the edge and the
        // key must be released and pressed again.
        updateTracking(entity, id);

        if (!risingEdge) return;

        MobEffect sovereignEffect = ForgeRegistries.MOB_EFFECTS.getValue(
                new ResourceLocation("minepiece", "sovereign_haki"));
        // If the effect is not registered, nothing happens and no cooldown starts.
        if (sovereignEffect == null) return;

        if (!entity.m_21023_(sovereignEffect)) return;

        MobEffectInstance inst = entity.m_21124_(sovereignEffect);
        if (inst == null || inst.m_19564_() < REQUIRED_AMPLIFIER) return;

        // The cooldown is set only after every gate passes; the strike procedure then runs in the
        // entity's own level.
        spawnBoltBurst(entity);
        cooldowns.put(id, COOLDOWN_TICKS);

        CrimsonAuraStrikeProcedure.activateCrimsonStorm(entity.m_9236_(), entity);
    }

    private static void spawnBoltBurst(LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel sl)) return;
        if (MinepieceModEntities.ENTITY_HAOSHOKU_HAKI_2 == null) return;

        EntityHaoshokuHaki2Entity burst = MinepieceModEntities.ENTITY_HAOSHOKU_HAKI_2
                .get().m_20615_(sl);
        if (burst == null) return;

        // Placed at 90% of the entity's height and facing the same way, so a 1.8-block-tall entity
        // gets the burst 1.62 above its feet.
        burst.m_7678_(
                entity.m_20185_(),
                entity.m_20186_() + entity.m_20206_() * 0.9,
                entity.m_20189_(),
                entity.m_146908_(), entity.m_146909_()
        );

        burst.setTexture("haki_red");

        // Only non-player casters get an owner tag, which holds their UUID as a string.
        if (!(entity instanceof ServerPlayer)) {
            burst.getPersistentData().m_128359_("ump_haoshoku_npc_owner",
                    entity.m_20148_().toString());
        }

        sl.m_7967_(burst);
    }

    private static void updateTracking(LivingEntity entity, UUID id) {
        if (entity instanceof ServerPlayer sp) {
            if (sp.getPersistentData().m_128471_("PRESS_Z")) pressedLastTick.add(id);
            else                                               pressedLastTick.remove(id);
        } else {
            lastSkill.put(id, entity.getPersistentData().m_128459_("skill"));
        }
    }

    /**
     * Clears per-entity state for non-player entities that are permanently removed from the level,
     * such as by death or despawn.
     */
    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof ServerPlayer) return;
        if (event.getLevel().m_5776_()) return;
        // Only removals that destroy the entity clear its state, so an entity that is merely
        // unloaded keeps its cooldown and skill history.
        if (event.getEntity().m_146911_() == null
                || !event.getEntity().m_146911_().m_146965_()) return;
        UUID id = event.getEntity().m_20148_();
        lastSkill.remove(id);
        cooldowns.remove(id);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!GameRuleHelper.isConquerorsReworkEnabledServer()) return;
        java.util.UUID id = event.getEntity().m_20148_();
        pressedLastTick.remove(id);
        cooldowns.remove(id);
        lastSkill.remove(id);
    }
}
