package net.mcreator.umpremake.events;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.GainHakiEXPProcedure;
import net.mcreator.minepiecevisuals.entity.ArmamentImpactEntity;
import net.mcreator.umpremake.advancement.ArmamentAdvancementHandler;
import net.mcreator.umpremake.network.HardeningSyncPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Système de durcissement Haki
 * Amplificateur 4+ : Le joueur peut activer le durcissement du corps
 * Le durcissement réduit les dégâts subis et augmente les dégâts infligés
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class ArmamentHakiHandler {

    /**
     * Per-player hardening state, keyed by UUID. Entries are created on the first toggle and are
     * only removed at logout.
     */
    private static final Map<UUID, HardeningData> activeHardening = new ConcurrentHashMap<>();
    /**
     * Holds the wall-clock millisecond time of the last deactivation. It is only written when
     * hardening turns off, so the 5 s cooldown gates re-activation and never gates turning it off.
     */
    private static final Map<UUID, Long> hardeningCooldowns = new ConcurrentHashMap<>();
    // UUIDs des joueurs dont l'effet Armament a été désactivé
    // L'effet est bloqué jusqu'à la déconnexion du joueur ou un appel à clearArmamentDeactivated
    private static final Set<UUID> armamentDisabled = ConcurrentHashMap.newKeySet();

    /**
     * The mutable flag and counters are read and written from the tick, hurt and toggle paths
     * without locking. The map itself is concurrent, but the fields of an entry are not.
     */
    private static class HardeningData {
        boolean isActive = false;
        int activeTicks = 0;
        /**
         * This holds the attribute level, snapshotted at activation, and is used only to compute
         * the maximum duration. It is a different value from the effect amplifier that gates the
         * toggle.
         */
        int level = 0;
    }

    /**
     * ❓ Récupère le niveau d'Armament Haki du joueur
     */
    private static int getArmamentLevel(LivingEntity entity) {
        // Entities without the attribute report level 0. The attribute value is truncated to an
        // int.
        if (entity.m_21204_().m_22171_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get())) {
            return (int) entity.m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get()).m_22135_();
        }
        return 0;
    }

    /**
     * ❓ Vérifie si l'Armament Haki est actuellement actif
     * Utilise l'effet d'état au lieu de l'attribut
     */
    private static boolean hasArmamentActive(LivingEntity entity) {
        // The registry object may be null or may throw on get(), so every failure counts as "no
        // Armament effect" rather than breaking the event.
        if (MinepieceModMobEffects.ARMAMENT_HAKI == null) return false;
        // ✅ Caster explicitement en MobEffect pour éviter les ambiguities de types
        MobEffect effect;
        try {
            effect = (MobEffect) MinepieceModMobEffects.ARMAMENT_HAKI.get();
        } catch (Exception e) {
            return false;
        }
        if (effect == null) return false;
        // ✅ On vérifie si l'effet est présent (peu importe l'amplificateur)
        return entity.m_21023_(effect);
    }

    /**
     * Any exception while reading the advancement counts as "not unlocked", so the Conqueror bonus
     * fails closed.
     */
    private static boolean hasConquerorsCoating(Player player) {
        try {
            return ArmamentAdvancementHandler.hasAdvancement(player, "umpremake:armament/conqueror_coating");
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasSovereignActive(LivingEntity entity) {
        if (MinepieceModMobEffects.SOVEREIGN_HAKI == null) return false;
        MobEffect effect;
        try {
            effect = (MobEffect) MinepieceModMobEffects.SOVEREIGN_HAKI.get();
        } catch (Exception e) {
            return false;
        }
        return effect != null && entity.m_21023_(effect);
    }

    /**
     * 🆕 Récupère l'amplificateur d'effet de l'Armament Haki
     */
    private static int getArmamentAmplifier(LivingEntity entity) {
        if (MinepieceModMobEffects.ARMAMENT_HAKI == null) return 0;
        MobEffect effect;
        try {
            effect = (MobEffect) MinepieceModMobEffects.ARMAMENT_HAKI.get();
        } catch (Exception e) {
            return 0;
        }
        if (effect == null) return 0;
        // The amplifier is 0 both when the effect is absent and when it is present at amplifier 0.
        // Callers cannot tell these cases apart from this value alone.
        return entity.m_21023_(effect) ? entity.m_21124_(effect).m_19564_() : 0;
    }

    /**
     * Active/Désactive le durcissement Haki
     * Le niveau du joueur est déterminé par l'amplificateur de l'effet Armament Haki.
     */
    public static void toggleHardening(Player player) {
        // Every guard below fails with a refusal sound and leaves the state untouched. Order
        // matters: the advancement, amplifier and effect checks all run before the data entry is
        // created.
        if (player == null) return;

        UUID playerId = player.m_20148_();
        int amplifier = getArmamentAmplifier(player);

        // Garde-fou 1 : Le joueur doit avoir débloqué l'avancement "fullbody_armament"
        if (!ArmamentAdvancementHandler.hasAdvancement(player, "umpremake:armament/fullbody_armament")) {
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12347_, SoundSource.PLAYERS, 0.6f, 1.0f);
            return;
        }

        // Garde-fou 2 : Amplificateur >= 4 requis
        if (amplifier < 4) {
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12347_, SoundSource.PLAYERS, 0.6f, 1.0f);
            return;
        }

        // Garde-fou 3 : L'effet d'état Haki doit être actif
        if (!hasArmamentActive(player)) {
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12347_, SoundSource.PLAYERS, 0.6f, 1.0f);
            return;
        }

        // The entry is created on the first accepted toggle, so later hurt and tick handlers see
        // null for players who never toggled.
        HardeningData data = activeHardening.computeIfAbsent(playerId, k -> new HardeningData());
        Long lastUse = hardeningCooldowns.get(playerId);
        long currentTime = System.currentTimeMillis();

        // Cooldown de 5 secondes avant une nouvelle activation
        if (!data.isActive && lastUse != null && currentTime - lastUse < 5000L) {
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12347_, SoundSource.PLAYERS, 0.5f, 1.2f);
            return;
        }

        data.isActive = !data.isActive;
        // The level and tick counter are reset on both activation and deactivation, so each
        // activation starts a fresh duration count.
        data.level = getArmamentLevel(player);
        data.activeTicks = 0;

        if (data.isActive) {
            // Son d'activation : hum de durcissement
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_11668_, SoundSource.PLAYERS, 1.0f, 0.5f);

            // Particules initiales
            if (player.m_9236_() instanceof ServerLevel serverLevel) {
                spawnHardeningBurst(serverLevel, player);
            }
        } else {
            // Le cooldown démarre à la désactivation
            hardeningCooldowns.put(playerId, currentTime);

            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12347_, SoundSource.PLAYERS, 0.8f, 1.0f);
        }

        // Synchronise les animations (visuelles) pour tous les clients
        PacketHandler.sendToAll(
                new HardeningSyncPacket(playerId, data.isActive));
    }

    /**
     * Gère la mise à jour du durcissement (appelé chaque tick)
     * Désactive automatiquement si l'effet Haki expire (durée atteinte)
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
    // ✅ BARRIÈRE : Vérifie si la rework d'Armament est activée
    if (event.player != null && !GameRuleHelper.isArmamentReworkEnabled(event.player)) return;

        // This handler runs once per tick at END, and only on the server. The game-rule check
        // above runs before the phase filter, so it is evaluated for both phases.
        if (event.phase != TickEvent.Phase.END) return;

        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;

        UUID playerId = player.m_20148_();

        HardeningData data = activeHardening.get(playerId);

        // ① Auto-désactivation si l'effet Armament a expiré pendant le durcissement
        if (data != null && data.isActive && !hasArmamentActive(player)) {
            data.isActive = false;
            hardeningCooldowns.put(playerId, System.currentTimeMillis());
            // Synchronise la désactivation automatique
            PacketHandler.sendToAll(
                    new HardeningSyncPacket(playerId, false));
            return; // pas besoin d'aller plus loin
        }

        // ② Gestion du drain de faim pendant le durcissement
        if (data != null && data.isActive) {
            data.activeTicks++;

            // Vidange de faim périodique (tous les 3 secondes / 60 ticks)
            if (data.activeTicks % 60 == 0) {
                // Coût de base en exhaustion
                player.m_36399_(0.3f);

                // Si la faim tombe à 3 ou moins en mode durcissement, on le désactive
                if (player.m_36324_().m_38702_() <= 3) {
                    data.isActive = false;
                    hardeningCooldowns.put(playerId, System.currentTimeMillis());
                    PacketHandler.sendToAll(
                            new HardeningSyncPacket(playerId, false));
                }
            }

            // Durée maximale : 900 ticks (45 s) au niveau 5, +180 ticks (9 s) par niveau
            int maxDuration = 900 + ((data.level - 5) * 180);
            // This can run in the same tick as the hunger deactivation above. In that case the
            // cooldown is re-stamped and the sync packet is sent twice.
            if (data.activeTicks >= maxDuration) {
                data.isActive = false;
                hardeningCooldowns.put(playerId, System.currentTimeMillis());
                PacketHandler.sendToAll(
                        new HardeningSyncPacket(playerId, false));
            }
        }

        // ❌ Si le joueur a désactivé son Armament,
        // toute tentative de réactivation via Minepiece est annulée automatiquement.
        // Le flag est remis à zéro à la déconnexion.
        if (armamentDisabled.contains(playerId)) {
            try {
                if (MinepieceModMobEffects.ARMAMENT_HAKI != null) {
                    MobEffect armamentEffect =
                            (MobEffect) MinepieceModMobEffects.ARMAMENT_HAKI.get();
                    if (armamentEffect != null && player.m_21023_(armamentEffect)) {
                        player.m_21195_(armamentEffect);
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * ✨ Burst visuel d'activation du durcissement (aucun effet pour l'instant)
     */
    private static void spawnHardeningBurst(ServerLevel level, Player player) {
    }

    /**
     * Réduit les dégâts reçus quand l'Armament Haki est actif
     * - Buff passif permanent (amplificateur >= 1)
     * - Réduction accrue si la compétence de durcissement est activée (amplificateur >= 4)
     */
    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onLivingHurt(LivingHurtEvent event) {
    // ✅ BARRIÈRE
    if (event.getEntity() != null && !GameRuleHelper.isArmamentReworkEnabled(event.getEntity())) return;
        // Client-side hurt events are ignored, so only the server changes damage and plays sounds.
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;

        int amplifier = getArmamentAmplifier(entity);

        // Pas de réduction si pas de buff passif
        if (amplifier < 1) return;

        boolean hasArmament = hasArmamentActive(entity);

        // Pas de réduction si l'effet d'état est inactif ou consommé
        if (!hasArmament) return;

        // Réduction de base selon les paliers
        float reduction = 0.0f;
        // L'effet d'état étant actif, on applique les bonus passifs

        if (amplifier >= 1 && amplifier < 4) {
            // Amplificateur 1-3 : Durcissement passif basique
            reduction = 0.03f;
        } else if (amplifier >= 4 && amplifier < 6) {
            // Amplificateur 4-5 : Durcissement passif
            HardeningData data = activeHardening.get(entity.m_20148_());
            if (data != null && data.isActive) {
                // Activé : 5% de réduction
                reduction = 0.05f;
            } else {
                reduction = 0.03f;
            }
        } else if (amplifier >= 6 && amplifier < 9) {
            // Amplificateur 6-8 : Haki de haut niveau
            HardeningData data = activeHardening.get(entity.m_20148_());
            if (data != null && data.isActive) {
                // Activé : 6% de réduction
                reduction = 0.06f;
            } else {
                reduction = 0.04f;
            }
        } else if (amplifier >= 9) {
            // Amplificateur 9+ : Maîtrise Absolue
            HardeningData data = activeHardening.get(entity.m_20148_());
            if (data != null && data.isActive) {
                // Activé : 8% de réduction
                reduction = 0.08f;
            } else {
                reduction = 0.05f;
            }
        }

        if (reduction > 0.0f) {
            float originalDamage = event.getAmount();
            // Example: 10 damage with an 8% reduction leaves 9.2 damage.
            float reducedDamage = originalDamage * (1.0f - reduction);
            event.setAmount(reducedDamage);

            // 🔊 Son de durcissement : dur et résonnant quand les dégâts sont bloqués
            if (amplifier >= 4) {
                entity.m_9236_().m_5594_(null, entity.m_20183_(),
                        SoundEvents.f_11667_, SoundSource.PLAYERS, 0.4f, 1.5f);
            } else {
                entity.m_9236_().m_5594_(null, entity.m_20183_(),
                        SoundEvents.f_12346_, SoundSource.PLAYERS, 0.3f, 1.3f);
            }

            // Gain EXP Haki si le joueur reçoit des dégâts
            if (entity instanceof Player) {
                // Haki EXP is granted on every reduced hit a player takes, with no rate limit in
                // this handler.
                GainHakiEXPProcedure.execute(entity.m_9236_(), entity, 0.0);
            }
        }
    }

    /**
     * ⚔️ Quand l'entité active véritablement sa compétence de durcissement,
     * et a le Haki actif, ses attaques physiques deviennent plus puissantes.
     */
    @SubscribeEvent
    public static void onAttack(LivingHurtEvent event) {
    // ✅ BARRIÈRE
    if (event.getEntity() != null && !GameRuleHelper.isArmamentReworkEnabled(event.getEntity())) return;
        // This is a second listener on the same LivingHurtEvent, at default priority. It stacks
        // multiplicatively with the reduction handler, so the order between the two depends on the
        // event bus.
        if (event.getSource().m_7639_() instanceof Player attacker) {
            int amplifier = getArmamentAmplifier(attacker);
            // Coup d'épée / poing dur seulement si l'amplificateur est de 4 ou plus ET compétence active
            if (amplifier >= 4) {
                HardeningData data = activeHardening.get(attacker.m_20148_());
                // The +15% bonus applies only while hardening is toggled on, the amplifier is at
                // least 4 and the effect is still present.
                if (data != null && data.isActive && hasArmamentActive(attacker)) {
                    // Bonus de dégâts (+15% brute force physique)
                    float bonus = 1.15f;
                    event.setAmount(event.getAmount() * bonus);
                }
            }

            // Conqueror's Haki : Impact furieux
            if (hasArmamentActive(attacker) && hasConquerorsCoating(attacker) && hasSovereignActive(attacker)) {
                // This multiplies after the hardening bonus. Example: 10 damage becomes 11.5, then
                // 17.25 when both bonuses apply.
                event.setAmount(event.getAmount() * 1.5f);
                if (attacker.m_9236_() instanceof ServerLevel sl) {
                    LivingEntity target = event.getEntity();
                    // The seed is the XOR of both UUID hashes, so the same attacker and target
                    // pair always gives the same seed. The last three values point horizontally
                    // from the attacker to the target.
                    ArmamentImpactEntity.spawnImpact(sl,
                            target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(),
                            14, 2.0f, 0.24f, 0,
                            target.m_20148_().hashCode() ^ attacker.m_20148_().hashCode(),
                            target.m_20185_() - attacker.m_20185_(), 0.0, target.m_20189_() - attacker.m_20189_());
                    sl.m_5594_(null, target.m_20183_(),
                            SoundEvents.f_12090_, SoundSource.PLAYERS,
                            0.8f, 0.7f);
                }
            }
        }
    }

    /**
     * Réinitialise l'état à la déconnexion
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
    // ✅ BARRIÈRE logout
    if (!GameRuleHelper.isArmamentReworkEnabledServer()) return;
        UUID playerId = event.getEntity().m_20148_();
        // The active state is read before removal, so the off-sync packet is only sent if clients
        // could still be showing hardening.
        boolean wasActive = activeHardening.containsKey(playerId) && activeHardening.get(playerId).isActive;
        activeHardening.remove(playerId);
        hardeningCooldowns.remove(playerId);
        // Réinitialise aussi le flag de désactivation Armament
        armamentDisabled.remove(playerId);
        // Si le joueur était actif pendant le logout, ses clients doivent arrêter l'animation
        if (wasActive) {
            // This is sent to everyone, because other clients render the leaving player's
            // animation.
            PacketHandler.sendToAll(
                    new HardeningSyncPacket(playerId, false));
        }
    }

    // ===== Désactivation de l'Armament =====

    /**
     * Marque le joueur comme "Armament désactivé" : l'effet Minepiece est retiré
     * tant que le flag n'est pas remis à zéro.
     */
    public static void markArmamentDeactivated(UUID playerId) {
        // The flag persists until logout or until clearArmamentDeactivated is called. The tick and
        // effect-added handlers enforce it.
        armamentDisabled.add(playerId);
    }

    /**
     * Efface le flag de désactivation Armament du joueur.
     */
    public static void clearArmamentDeactivated(UUID playerId) {
        armamentDisabled.remove(playerId);
    }

    /**
     * Vérifie si le joueur a désactivé son Armament.
     */
    public static boolean isWheelDisabled(Player player) {
        // This reads the Armament deactivation flag and returns false for a null player.
        return player != null && armamentDisabled.contains(player.m_20148_());
    }

    /**
     * Empêche le joueur de recevoir l'effet d'état Armament de Minepiece tant que
     * le flag de désactivation est actif. Quand Minepiece essaie d'appliquer l'effet,
     * on l'intercepte pour que le joueur ne le récupère jamais.
     */
    @SubscribeEvent
    public static void onArmamentEffectAdded(MobEffectEvent.Added event) {
    // ✅ BARRIÈRE
    if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only server players are handled. An effect instance of a different type passes through
        // untouched.
        if (!GameRuleHelper.isArmamentReworkEnabled(player)) return;
        if (event.getEffectInstance() == null) return;
        if (MinepieceModMobEffects.ARMAMENT_HAKI == null) return;
        MobEffect armamentEffect =
                (MobEffect) MinepieceModMobEffects.ARMAMENT_HAKI.get();
        if (armamentEffect == null) return;
        if (event.getEffectInstance().m_19544_() != armamentEffect) return;

        // Si le flag est actif, on annule immédiatement l'effet
        if (armamentDisabled.contains(player.m_20148_())) {
            // The effect is removed right after it is added, so a flagged player never keeps it
            // past this event.
            player.m_21195_(armamentEffect);
        }
    }

    /**
     * This throws on a null player, unlike the UUID overload.
     */
    public static boolean isHardeningActive(Player player) {
        HardeningData data = activeHardening.get(player.m_20148_());
        return data != null && data.isActive;
    }

    /**
     * 🆕 SURCHARGE : Permet d'appeler isHardeningActive sans avoir une référence directe au player
     */
    public static boolean isHardeningActive(UUID playerId) {
        HardeningData data = activeHardening.get(playerId);
        return data != null && data.isActive;
    }
}
