/*
 * Server-side AI add-on that lets Zoro mobs use a crowd-stun skill, driven by world ticks and by
 * attack and death events. Every tenth tick of each level, each living Zoro that is a Mob with a
 * live target is checked against a 600-tick per-entity cooldown and a chain of random triggers; a
 * success writes skill keys, buffs the Zoro and stuns or freezes nearby entities. Per-Zoro state
 * lives in a map keyed by UUID and is dropped on death. Frozen mobs are tracked with a release
 * tick and woken up at the end of later ticks. Attack events feed a dodge counter in persistent
 * data that the trigger chain reads.
 */
package net.mcreator.umpremake.events;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.entity.Zoro1Entity;
import net.mcreator.minepiece.entity.Zoro2YearsLaterEntity;
import net.mcreator.minepiece.entity.ZoroOnigashimaEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class ZoroConquerorsHakiHandler {
    /**
     * Per-Zoro state by UUID, created lazily by getConquerorData and removed in onZoroDeath;
     * concurrent maps are used for all three shared tables.
     */
    private static final Map<UUID, ZoroConquerorData> zoroConquerorData = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> conquerorCooldowns = new ConcurrentHashMap<>();
    /**
     * Maps a frozen mob to the game tick at or after which releaseFrozenMobs calls m_21557_(false)
     * on it and drops the entry.
     */
    private static final Map<Mob, Long> frozenMobs = new ConcurrentHashMap<>();

    /**
     * Mutable state for one Zoro; swordCount and kingOfHellActive are refreshed from the entity on
     * each AI pass, and lastConquerorUse drives the cooldown.
     */
    private static class ZoroConquerorData {
        boolean hasConquerorsHaki = false;
        int conquerorLevel = 0;
        long lastConquerorUse = 0;
        int consecutiveUses = 0;
        int swordCount = 0;
        boolean kingOfHellActive = false;
        float healthAtLastUse = 0.0f;
    }

    private static boolean isZoroEntity(Entity entity) {
        return entity instanceof ZoroOnigashimaEntity ||
               entity instanceof Zoro2YearsLaterEntity ||
               entity instanceof Zoro1Entity;
    }

    private static ZoroConquerorData getConquerorData(LivingEntity zoro) {
        // Creates a default record on first access, so lastConquerorUse starts at 0 and the first
        // use needs game time of at least 600.
        return zoroConquerorData.computeIfAbsent(zoro.m_20148_(), k -> new ZoroConquerorData());
    }

    @SubscribeEvent
    public static void onWorldTick(TickEvent.LevelTickEvent event) {
        // Runs before the game-rule check so mobs frozen earlier are still released if the rule is
        // later turned off.
        if (event.phase == TickEvent.Phase.END && !event.level.m_5776_()) {
            releaseFrozenMobs(event.level, event.level.m_46467_());
        }
        if (!GameRuleHelper.isConquerorsReworkEnabledServer()) return;
        if (event.phase != TickEvent.Phase.END || event.level.m_5776_()) return;

        ServerLevel level = (ServerLevel) event.level;
        long currentTime = level.m_46467_();

        // Evaluating only on ticks divisible by 10 thins the AI work; each random chance below is
        // therefore rolled about twice per second.
        if (currentTime % 10 != 0) return;

        for (Entity entity : level.m_8583_()) {
            if (entity instanceof LivingEntity living && isZoroEntity(entity)) {
                processZoroAI(living, level, currentTime);
            }
        }
    }

    private static void releaseFrozenMobs(Level level, long currentTime) {
        frozenMobs.entrySet().removeIf(e -> {
            // Entries from other levels are kept, since each level's tick only releases its own
            // mobs.
            if (e.getKey().m_9236_() != level || currentTime < e.getValue()) return false;
            e.getKey().m_21557_(false);
            return true;
        });
    }

    private static void processZoroAI(LivingEntity zoro, ServerLevel level, long currentTime) {
        // Only a Mob has a target to read, so other living Zoros are skipped.
        if (!zoro.m_6084_() || !(zoro instanceof Mob zoroMob)) return;

        LivingEntity target = zoroMob.m_5448_();
        if (target == null || !target.m_6084_()) return;

        ZoroConquerorData data = getConquerorData(zoro);

        if (zoro.getPersistentData().m_128441_("sword_num")) {
            // The stored double is truncated, so 3.7 becomes 3 swords.
            data.swordCount = (int) zoro.getPersistentData().m_128459_("sword_num");
        }

        if (MinepieceModMobEffects.KING_OF_HELL != null) {
            data.kingOfHellActive = zoro.m_21023_((MobEffect) MinepieceModMobEffects.KING_OF_HELL.get());
        }

        long cooldownTicks = 600;
        // Example: last use at tick 500, now tick 1000 gives 500, under 600, so no use yet.
        if (currentTime - data.lastConquerorUse < cooldownTicks) return;

        if (shouldZoroUseConquerorsHaki(zoro, target, data)) {
            useConquerorsHaki(zoro, target, level);
            data.lastConquerorUse = currentTime;
            data.consecutiveUses++;
            // Stored as a fraction of max health, e.g. 30 of 60 gives 0.5.
            data.healthAtLastUse = zoro.m_21223_() / zoro.m_21233_();
        }
    }

    private static boolean shouldZoroUseConquerorsHaki(LivingEntity zoro, LivingEntity target, ZoroConquerorData data) {
        int hakiLevel = 0;
        MobEffectInstance damageBoost = zoro.m_21124_(MobEffects.f_19600_);
        if (damageBoost != null) {
            // Amplifier 9 gives level 10, the minimum that passes the next check; no effect gives
            // 0 and always fails.
            hakiLevel = damageBoost.m_19564_() + 1;
        }

        if (hakiLevel < 10) return false;

        // Applying the skill grants this effect for 6000 ticks, so it cannot be reused while that
        // effect remains.
        if (MinepieceModMobEffects.SOVEREIGN_HAKI != null && zoro.m_21023_((MobEffect) MinepieceModMobEffects.SOVEREIGN_HAKI.get())) {
            return false;
        }

        if (isOnCombatCooldown(zoro)) return false;

        double distance = zoro.m_20270_(target);

        // Triggers are independent rolls checked in order and the first success wins, so several
        // true conditions raise the overall chance.
        if (isStrongEnemy(zoro, target)) {
            if (Math.random() < 0.15) return true;
        }

        float healthRatio = zoro.m_21223_() / zoro.m_21233_();
        if (healthRatio < 0.4f && Math.random() < 0.2) return true;

        if (data.swordCount >= 3 && data.kingOfHellActive) {
            if (Math.random() < 0.1) return true;
        }

        int nearbyEnemies = countNearbyEnemies(zoro, 12.0);
        if (nearbyEnemies >= 3 && Math.random() < 0.25) return true;

        // The count is kept by onZoroAttacked and falls back to 0 once more than 100 ticks pass
        // without a recorded dodge.
        int dodgeCount = zoro.getPersistentData().m_128451_("dodge_count");
        if (dodgeCount >= 3 && Math.random() < 0.3) return true;

        return false;
    }

    private static void useConquerorsHaki(LivingEntity zoro, LivingEntity target, ServerLevel level) {
        // Writes the skill keys as doubles into persistent data, resetting skill_tick to 0 for
        // whatever reads these keys.
        zoro.getPersistentData().m_128347_("skill", 0xFF);
        zoro.getPersistentData().m_128347_("skill_level", 1.0);
        zoro.getPersistentData().m_128347_("skill_tick", 0.0);

        // Effects go first so the stun's strength comparison already counts the Zoro's new
        // SOVEREIGN_HAKI amplifier.
        applyConquerorEffects(zoro, level);
        stunNearbyEnemies(zoro, level, 20.0);
    }

    private static void applyConquerorEffects(LivingEntity zoro, ServerLevel level) {
        if (MinepieceModMobEffects.SOVEREIGN_HAKI != null) {
            int hakiLevel = 0;
            MobEffectInstance damageBoost = zoro.m_21124_(MobEffects.f_19600_);
            if (damageBoost != null) {
                hakiLevel = damageBoost.m_19564_() + 1;
            }

            // Example: level 10 gives 2.5, floored to 2; level 20 gives 5, capped to 4; from the
            // trigger path the result is 2 to 4.
            int effectLevel = Math.min((int) Math.floor(Math.min(hakiLevel * 0.25, 9.0)), 4);
            zoro.m_7292_(new MobEffectInstance((MobEffect) MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 6000, effectLevel, true, true));
        }

        zoro.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 2, false, false));

        if (zoro instanceof Mob zoroMob) {
            LivingEntity target = zoroMob.m_5448_();
            if (target != null) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, 1, false, false));
            }
        }
    }

    private static boolean isCreativeOrSpectatorImmune(LivingEntity entity) {
        if (entity instanceof Player player) {
            try {
                // If any of these calls throws, only the abilities flag decides.
                return player.m_7500_() || player.m_5833_() || player.m_150110_().f_35937_;
            } catch (Exception e) {
                return player.m_150110_().f_35937_;
            }
        }
        return false;
    }

    private static void stunNearbyEnemies(LivingEntity zoro, ServerLevel level, double radius) {
        // The box grows by the radius on every side, so reach is measured per axis rather than as
        // a sphere.
        AABB area = zoro.m_20191_().m_82400_(radius);
        for (Entity entity : level.m_45933_(zoro, area)) {
            // Excludes the Zoro itself, entities for which m_7307_(zoro) is true, and players
            // matched by isCreativeOrSpectatorImmune.
            if (entity instanceof LivingEntity living && living != zoro && !living.m_7307_(zoro) && !isCreativeOrSpectatorImmune(living)) {
                int strengthLevel = getStrengthLevel(living);
                // Example: Zoro at 12 and target at 7 differ by 5, so the target is frozen; a
                // target at 8 only gets the weaker 60-tick effects.
                int zoroStrength = getStrengthLevel(zoro);

                // A strength gap of 5 or more levels freezes the entity for 100 ticks with
                // amplifier 255 effects and, for mobs, clears the target and disables AI; the AI is
                // turned back on after 100 ticks by releaseFrozenMobs.
                if (zoroStrength - strengthLevel >= 5) {
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 255, false, true));
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 255, false, true));
                    living.m_20256_(Vec3.f_82478_);
                    living.f_19864_ = true;

                    if (living instanceof Mob mob) {
                        mob.m_6710_(null);
                        // A mob is recorded only if already tracked or m_21525_ returns false;
                        // mobs not recorded still get m_21557_(true) here but are never released
                        // by the tick handler.
                        if (frozenMobs.containsKey(mob) || !mob.m_21525_()) {
                            frozenMobs.put(mob, level.m_46467_() + 100);
                        }
                        mob.m_21557_(true);
                    }
                } else {
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2, false, false));
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 1, false, false));
                }

                Vec3 knockbackDir = living.m_20182_().m_82546_(zoro.m_20182_()).m_82541_();
                // Runs for frozen entities too, replacing the zero velocity set above with a push
                // of length 2 away from the Zoro.
                living.m_20256_(knockbackDir.m_82490_(2.0));
                living.f_19864_ = true;
            }
        }
    }

    private static boolean isOnCombatCooldown(LivingEntity entity) {
        if (MinepieceModMobEffects.COOLDOWN_TIME != null) {
            // Without the registered effect nothing counts as a cooldown.
            return entity.m_21023_((MobEffect) MinepieceModMobEffects.COOLDOWN_TIME.get());
        }
        return false;
        }

    private static boolean isStrongEnemy(LivingEntity zoro, LivingEntity target) {
        float zoroHealth = zoro.m_21233_();
        float targetHealth = target.m_21233_();

        int zoroStrength = getStrengthLevel(zoro);
        int targetStrength = getStrengthLevel(target);

        // Example: Zoro max health 200 and target 120 passes the 0.6 test; otherwise a target
        // strength of at least Zoro strength minus 2 passes.
        return targetHealth >= zoroHealth * 0.6f || targetStrength >= zoroStrength - 2;
    }

    private static int getStrengthLevel(LivingEntity entity) {
        int strengthLevel = 0;

        MobEffectInstance damageBoost = entity.m_21124_(MobEffects.f_19600_);
        if (damageBoost != null) {
            strengthLevel = damageBoost.m_19564_() + 1;
        }

        if (MinepieceModMobEffects.SOVEREIGN_HAKI != null) {
            MobEffectInstance sovereignEffect = entity.m_21124_((MobEffect) MinepieceModMobEffects.SOVEREIGN_HAKI.get());
            if (sovereignEffect != null) {
                strengthLevel = Math.max(strengthLevel, sovereignEffect.m_19564_() + 1);
            }
        }

        return strengthLevel;
    }

    private static int countNearbyEnemies(LivingEntity zoro, double radius) {
        AABB area = zoro.m_20191_().m_82400_(radius);
        int count = 0;

        // Counts every non-allied living entity in the box, whatever its kind.
        for (Entity entity : zoro.m_9236_().m_45933_(zoro, area)) {
            if (entity instanceof LivingEntity living && living != zoro && !living.m_7307_(zoro)) {
                count++;
            }
        }

        return count;
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onZoroAttacked(LivingAttackEvent event) {
        if (!GameRuleHelper.isConquerorsReworkEnabledServer()) return;
        if (!isZoroEntity(event.getEntity())) return;

        LivingEntity zoro = event.getEntity();

        // Each attack event has a 30 percent chance to record a dodge, only for Mob Zoros, and
        // stamps its tick.
        if (Math.random() < 0.3 && zoro instanceof Mob) {
            int dodgeCount = zoro.getPersistentData().m_128451_("dodge_count");
            zoro.getPersistentData().m_128405_("dodge_count", dodgeCount + 1);
            zoro.getPersistentData().m_128356_("last_dodge_time", zoro.m_9236_().m_46467_());
        }

        long lastDodge = zoro.getPersistentData().m_128454_("last_dodge_time");
        // Right after a recorded dodge the gap is 0, so the count resets only after more than 100
        // ticks without one.
        if (zoro.m_9236_().m_46467_() - lastDodge > 100) {
            zoro.getPersistentData().m_128405_("dodge_count", 0);
        }
    }

    @SubscribeEvent
    public static void onZoroDeath(LivingDeathEvent event) {
        if (!GameRuleHelper.isConquerorsReworkEnabledServer()) return;
        if (isZoroEntity(event.getEntity())) {
            UUID zoroId = event.getEntity().m_20148_();
            // Frozen mobs are not touched here; the tick handler still releases them.
            zoroConquerorData.remove(zoroId);
            conquerorCooldowns.remove(zoroId);
        }
    }

    public static String getDebugInfo(LivingEntity zoro) {
        if (!isZoroEntity(zoro)) return "Not a Zoro entity";

        // Uses get rather than getConquerorData, so asking for debug text never creates a record.
        ZoroConquerorData data = zoroConquerorData.get(zoro.m_20148_());
        if (data == null) return "No conqueror data";

        return String.format(
            "Conqueror Haki: %s | Level: %d | Swords: %d | King of Hell: %s | Last Use: %d ticks ago",
            data.hasConquerorsHaki,
            data.conquerorLevel,
            data.swordCount,
            data.kingOfHellActive,
            zoro.m_9236_().m_46467_() - data.lastConquerorUse
        );
    }
}
