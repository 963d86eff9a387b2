package net.mcreator.umpremake.events;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.GainHakiEXPProcedure;
import net.mcreator.minepiecevisuals.entity.ArmamentImpactEntity;
import net.mcreator.umpremake.advancement.ArmamentAdvancementHandler;
import net.mcreator.umpremake.network.InternalDestructionSyncPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 🩸 DESTRUCTION INTERNE (Internal Destruction / 内部破壊)
 *
 * Compétence ultime Armament Haki — niveau 9 requis.
 *
 * Chaque coup du joueur a une chance de proc, causant :
 *   - L'ajout des dégâts normalement bloqués par l'armure
 *   - Un burst de dégâts proportionnel aux PV max de la cible
 *   - Une hémorragie interne (dégâts lents sur 3s supplémentaires)
 *   - Un effet visuel d'impact sur la cible
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class ArmamentInternalDestructionHandler {

    // Chance de proc par coup (30%)
    private static final double PROC_CHANCE = 0.30;

    // 6% PV max de la cible en dégâts directs si le proc réussit (internal bleeding burst)
    private static final float INTERNAL_BURST_FRACTION = 0.06f;

    // Cooldown anti-spam (4 secondes entre chaque proc)
    private static final long COOLDOWN_MS = 4000L;

    // Entités en hémorragie interne : UUID → données
    private static final Map<UUID, InternalBleedingData> internalBleeding = new ConcurrentHashMap<>();
    // Moment du dernier proc par joueur
    private static final Map<UUID, Long> lastProc = new ConcurrentHashMap<>();
    // Joueurs ayant désactivé le proc de destruction interne
    private static final Set<UUID> internalDisabled = ConcurrentHashMap.newKeySet();

    /**
     * The remaining tick count is decremented only on ticks where the target is found alive.
     */
    private static class InternalBleedingData {
        int ticksRemaining;
        float damagePerTick;
        UUID attackerId;

        InternalBleedingData(int ticks, float damage, UUID attacker) {
            this.ticksRemaining = ticks;
            this.damagePerTick = damage;
            this.attackerId = attacker;
        }
    }

    /** Renvoie true si la destruction interne est active (proc armement sur coups) pour ce joueur */
    public static boolean isInternalEnabled(Player player) {
        // This is the opposite of the disabled set: a player is enabled by default until they
        // toggle it off.
        return player != null && !internalDisabled.contains(player.m_20148_());
    }

    /** Renvoie true si la destruction interne est active, par UUID */
    public static boolean isInternalEnabled(UUID playerId) {
        return playerId != null && !internalDisabled.contains(playerId);
    }

    /** Bascule la destruction interne (proc armement sur coups). */
    public static boolean toggleInternalDestruction(Player player) {
        // The toggle flips membership in the disabled set. Each call changes the state, plays a
        // matching sound and syncs the new state to all clients.
        UUID id = player.m_20148_();
        boolean nowEnabled;
        if (internalDisabled.contains(id)) {
            internalDisabled.remove(id);
            nowEnabled = true;
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_11668_,
                    SoundSource.PLAYERS, 0.9f, 0.6f);
        } else {
            internalDisabled.add(id);
            nowEnabled = false;
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_11738_,
                    SoundSource.PLAYERS, 0.6f, 0.9f);
        }
        PacketHandler.sendToAll(
                new InternalDestructionSyncPacket(id, nowEnabled));
        return nowEnabled;
    }

    /** Récupère le niveau d'Armament du joueur */
    private static int getArmamentLevel(LivingEntity entity) {
        if (entity.m_21204_().m_22171_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get())) {
            return (int) entity.m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get()).m_22135_();
        }
        return 0;
    }

    /** Vérifie si l'effet Armament est actif */
    private static boolean hasArmamentActive(LivingEntity entity) {
        // Unlike the hardening handler, an exception from get() is not caught here and will
        // propagate.
        if (MinepieceModMobEffects.ARMAMENT_HAKI == null) return false;
        MobEffect effect = (MobEffect) MinepieceModMobEffects.ARMAMENT_HAKI.get();
        return effect != null && entity.m_21023_(effect);
    }

    /**
     * ⚔️ Quand un joueur niveau 9+ frappe une entité, il y a 30% de chance de proc
     *    la destruction interne.
     *    Le proc ajoute les dégâts bloqués par l'armure, inflige une burst de dégâts et
     *    applique une hémorragie interne sur la cible.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurtHigh(LivingHurtEvent event) {
    // ✅ BARRIÈRE
    if (event.getEntity() != null && !GameRuleHelper.isArmamentReworkEnabled(event.getEntity())) return;
        DamageSource source = event.getSource();

        // Only direct player damage sources proc. Indirect sources or sources without an attacker
        // are ignored.
        if (!(source.m_7639_() instanceof Player attacker)) return;

        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_()) return;

        // Niveau 9+ requis pour proc la destruction interne sur coups
        int level = getArmamentLevel(attacker);
        // This gate uses the attribute level (at least 9), not the effect amplifier used by
        // hardening.
        if (level < 9 || !hasArmamentActive(attacker)) return;

        // ✅ Le proc doit être activé et l'avancement débloqué
        if (internalDisabled.contains(attacker.m_20148_())) return;
        if (!ArmamentAdvancementHandler.hasAdvancement(attacker, "umpremake:armament/internal_destruction")) return;

        long now = System.currentTimeMillis();
        Long last = lastProc.get(attacker.m_20148_());
        // The cooldown is checked before the random roll, so a failed roll does not use up the 4 s
        // window.
        if (last != null && now - last < COOLDOWN_MS) return; // Encore en cooldown

        // Roll de proc
        if (attacker.m_217043_().m_188500_() >= PROC_CHANCE) return; // Pas de proc

        // The timestamp is written only after a successful roll, so only actual procs start the
        // cooldown.
        lastProc.put(attacker.m_20148_(), now);

        // ✅ Calcul direct du bonus d'armure
        float armorValue = target.m_21230_();
        float toughness = 0.0f;
        if (target.m_21051_(Attributes.f_22285_) != null) {
            toughness = (float) target.m_21051_(Attributes.f_22285_).m_22135_();
        }
        float rawDamage = event.getAmount();
        // The returned portion is added on top of the raw amount, so roughly what armor would
        // remove is pre-compensated.
        float blocked = calculateArmorReduction(rawDamage, armorValue, toughness);
        // Example: a target with 20 max HP takes an extra 1.2 damage from the burst.
        float burst = target.m_21233_() * INTERNAL_BURST_FRACTION;

        // Ajoute le contournement du blocage + un burst fixe (% Max HP)
        event.setAmount(rawDamage + blocked + burst);

        // Hémorragie interne : dégâts lents sur 3s supplémentaires proportionnels
        applyInternalBleeding(target, attacker, (rawDamage + burst) * 0.04f);

        // 🎆 Visuel d'impact + son de proc + XP haki
        if (target.m_9236_() instanceof ServerLevel sl) {
            ArmamentImpactEntity.spawnImpact(sl,
                    target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(),
                    18, 2.4f, 0.26f, 1,
                    target.m_20148_().hashCode() ^ attacker.m_20148_().hashCode(),
                    target.m_20185_() - attacker.m_20185_(), 0.0, target.m_20189_() - attacker.m_20189_());
            sl.m_5594_(null, target.m_20183_(),
                    SoundEvents.f_12557_, SoundSource.PLAYERS, 1.5f, 0.6f);
            sl.m_5594_(null, target.m_20183_(),
                    SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0f, 1.2f);
            // Hit sec reverb
            sl.m_5594_(null, target.m_20183_(),
                    SoundEvents.f_12089_, SoundSource.PLAYERS, 0.6f, 0.7f);
        }

        GainHakiEXPProcedure.execute(
                attacker.m_9236_(), attacker, 0.0);
    }

    /** Dégâts qui auraient été bloqués par l'armure */
    private static float calculateArmorReduction(float damage, float armor, float toughness) {
        // Example: 10 damage with 20 armor and 0 toughness gives 20 − 5 = 15, then 15 × 0.04 =
        // 0.6. The floor is 20 × 0.04 × 0.2 = 0.16, so the result is 10 × 0.6 = 6. The fraction is
        // clamped to the range 0–1.
        float armorReduction = armor - damage / (2.0f + toughness / 4.0f);
        armorReduction = Math.max(armorReduction * 0.04f, armor * 0.04f * 0.2f);
        armorReduction = Math.max(0, Math.min(1, armorReduction));
        return damage * armorReduction;
    }

    /** Applique une hémorragie interne : 3s de dégâts lents */
    private static void applyInternalBleeding(LivingEntity target, LivingEntity attacker, float damagePerTick) {
        // A new proc replaces any bleed already on the target, resetting it to 60 ticks rather
        // than stacking.
        internalBleeding.put(target.m_20148_(), new InternalBleedingData(60, damagePerTick, attacker.m_20148_()));
        // Effet visuel : Wither léger
        target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 40, 0, false, false));
    }

    /** Applique les dégâts d'hémorragie interne chaque tick serveur */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
    // ✅ BARRIÈRE
    if (!GameRuleHelper.isArmamentReworkEnabledServer()) return;
        if (event.phase != TickEvent.Phase.END) return;

        Iterator<Map.Entry<UUID, InternalBleedingData>> it = internalBleeding.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, InternalBleedingData> entry = it.next();
            UUID targetId = entry.getKey();
            InternalBleedingData data = entry.getValue();

            boolean found = false;
            // Every level is searched for the target. The first living match takes one tick of
            // damage and the search stops.
            for (ServerLevel level : event.getServer().m_129785_()) {
                Entity entity = level.m_8791_(targetId);
                if (entity instanceof LivingEntity living && living.m_6084_()) {
                    // The bleed uses a generic damage source, so the stored attacker is not
                    // credited.
                    living.f_19802_ = 0;
                    living.m_6469_(living.m_269291_().m_269425_(), data.damagePerTick);
                    data.ticksRemaining--;
                    if (data.ticksRemaining <= 0) it.remove();
                    found = true;
                    break;
                }
            }
            // Targets that are dead or unloaded have their bleed removed immediately, and it is
            // not resumed later.
            if (!found) it.remove();
        }
    }

    /** Nettoie les données à la déconnexion */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
    // ✅ BARRIÈRE logout
    if (!GameRuleHelper.isArmamentReworkEnabledServer()) return;
        UUID id = event.getEntity().m_20148_();
        // This removes any bleed the player is suffering as a target. Bleeds that the player
        // caused on others keep running.
        internalBleeding.remove(id);
        lastProc.remove(id);
        // Nettoie aussi la préférence désactivation
        boolean wasDisabled = internalDisabled.contains(id);
        internalDisabled.remove(id);
        // Si le joueur était désactivé pendant le logout, ses clients doivent nettoyer l'icône
        if (wasDisabled) {
            // Only players who had it disabled are announced as re-enabled, because the flag
            // resets at logout.
            PacketHandler.sendToAll(
                    new InternalDestructionSyncPacket(id, true));
        }
    }
}
