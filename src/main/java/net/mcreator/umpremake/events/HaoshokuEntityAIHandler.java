package net.mcreator.umpremake.events;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity;
import net.mcreator.minepiece.entity.KaidouEntity;
import net.mcreator.minepiece.entity.Zoro1Entity;
import net.mcreator.minepiece.entity.Zoro2YearsLaterEntity;
import net.mcreator.minepiece.entity.ZoroOnigashimaEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.KaidoDragonManager;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Makes mobs with Conqueror's Haki (Sovereign Haki effect, Kaidou or Zoro) use
 * Haoshoku Haki in combat.
 *
 * Usage logic (checked every tick for each known haki mob):
 * 1. Target is a Player                                       → NEVER
 * 2. User's strength advantage >=7 levels                     → ALWAYS + knockdown
 * 3. Target's max HP < 40% of user's max HP                   → ALWAYS
 * 4. Target is strong (max HP >= 60% or str >= user str - 2)  → RARELY (15%) + buff self
 *
 * Scans all entities for haki-capable mobs every 100 ticks.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class HaoshokuEntityAIHandler {
    /**
     * Tick of the last haki use per mob UUID; a missing entry reads as 0, so a mob's first use is
     * never held back by cooldown.
     */
    private static final Map<UUID, Long> lastHaoshokuUse = new ConcurrentHashMap<>();
    private static final long WEAK_TARGET_CD = 100;
    private static final long STRONG_TARGET_CD = 600;

    // Visual haki active tracking
    private static final long HAKI_HOLD_TICKS = 80;
    /**
     * At most one visual haki entity per mob UUID; hakiEntitySpawnTime must be removed together
     * with each entry here.
     */
    private static final Map<UUID, EntityHaoshokuHaki2Entity> activeHakiEntities = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> hakiEntitySpawnTime = new ConcurrentHashMap<>();

    // Cache of known Haoshoku-capable mobs
    private static final Map<UUID, net.minecraft.world.entity.Mob> knownHakiMobs = new ConcurrentHashMap<>();
    /**
     * Starts at -101 so the first tick already satisfies currentTime - lastFullScanTick >= 100 and
     * scans at once.
     */
    private static long lastFullScanTick = -101;
    private static final Map<ResourceKey<Level>, Long> lastFullScanTicks = new ConcurrentHashMap<>();
    private static final long FULL_SCAN_INTERVAL = 100;

    @SubscribeEvent
    public static void onWorldTick(TickEvent.LevelTickEvent event) {
        if (!GameRuleHelper.isConquerorsReworkEnabledServer()) return;
        if (event.phase != TickEvent.Phase.END || event.level.m_5776_())
            return;
        ServerLevel level = (ServerLevel) event.level;
        long currentTime = level.m_46467_();

        // Full scan every 100 ticks
        if (currentTime - lastFullScanTicks.getOrDefault(level.m_46472_(), lastFullScanTick) >= FULL_SCAN_INTERVAL) {
            lastFullScanTicks.put(level.m_46472_(), currentTime);

            for (Entity entity : level.m_8583_()) {
                if (entity instanceof net.minecraft.world.entity.Mob mob && mob.m_6084_()) {
                    if (hasConquerorsHaki(mob)) {
                        knownHakiMobs.putIfAbsent(mob.m_20148_(), mob);
                    }
                }
            }
        }

        // Drop dead mobs and mobs that no longer have haki
        knownHakiMobs.values().removeIf(mob -> !mob.m_6084_() || !hasConquerorsHaki(mob));

        // Combat AI for each known haki mob in this level
        for (net.minecraft.world.entity.Mob mob : knownHakiMobs.values()) {
            // The cache holds mobs from every level; only mobs in the ticking level are processed
            // here.
            if (mob.m_9236_() != level)
                continue;

            net.minecraft.world.entity.LivingEntity target = mob.m_5448_();
            if (target != null && target.m_6084_()) {
                processAI(mob, target, level, currentTime);
            }
        }

        // Move/cleanup mob-spawned visual haki entities every tick
        activeHakiEntities.entrySet().removeIf(entry -> {
            UUID mobId = entry.getKey();
            EntityHaoshokuHaki2Entity hakiEntity = entry.getValue();

            if (!hakiEntity.m_6084_()) {
                hakiEntitySpawnTime.remove(mobId);
                return true;
            }

            // A missing spawn time reads as 0, which normally exceeds HAKI_HOLD_TICKS and discards
            // the entity immediately.
            long spawnTime = hakiEntitySpawnTime.getOrDefault(mobId, 0L);
            if (currentTime - spawnTime >= HAKI_HOLD_TICKS) {
                hakiEntity.m_146870_();
                hakiEntitySpawnTime.remove(mobId);
                return true;
            }

            // Returns null if the owner is unloaded or in another level, and the entity is then
            // discarded.
            Entity owner = level.m_8791_(mobId);
            if (owner instanceof net.minecraft.world.entity.Mob npc && npc.m_6084_()) {
                // Keeps the visual at 90% of the owner's height, e.g. a 2.0-block-tall mob gets it
                // at y + 1.8.
                hakiEntity.m_7678_(npc.m_20185_(), npc.m_20186_() + npc.m_20206_() * 0.9, npc.m_20189_(),
                        npc.m_146908_(), npc.m_146909_());
                return false;
            }

            hakiEntity.m_146870_();
            hakiEntitySpawnTime.remove(mobId);
            return true;
        });
    }

    private static boolean hasConquerorsHaki(LivingEntity entity) {
        // Tamed Kaido Dragons cannot use Haki
        if (KaidoDragonManager.isOwnedDragon(entity))
            return false;
        // The null check covers the effect registry object not being set, so the type check below
        // still applies.
        if (MinepieceModMobEffects.SOVEREIGN_HAKI != null
                && entity.m_21023_(MinepieceModMobEffects.SOVEREIGN_HAKI.get()))
            return true;
        return entity instanceof KaidouEntity || entity instanceof Zoro1Entity
                || entity instanceof Zoro2YearsLaterEntity || entity instanceof ZoroOnigashimaEntity;
    }

    private static void processAI(
            net.minecraft.world.entity.Mob mob,
            net.minecraft.world.entity.LivingEntity target, ServerLevel level, long currentTime) {

        UUID mobId = mob.m_20148_();
        long lastUse = lastHaoshokuUse.getOrDefault(mobId, 0L);

        // Only act when actually fighting the target
        boolean isInCombat = isInCombatWith(mob, target);
        // Having a target is not enough; one of the two must have last hurt the other.
        if (!isInCombat)
            return;

        boolean canAffect = canBeAffectedByHaoshoku(mob, target);

        if (canAffect) {
            // Target is weak enough to be affected (max HP < 40% OR strength gap >= 7)
            // Always use haki, with a cooldown of 100 ticks.
            if (currentTime - lastUse >= WEAK_TARGET_CD) {
                useHaoshokuHaki(mob, level);
                lastHaoshokuUse.put(mobId, currentTime);
            }
        } else if (isStrongEnemy(mob, target)) {
            // Target is strong (max HP >= 60% OR str >= user str - 2)
            // 15% chance to use haki and buff self
            if (Math.random() < 0.15 && currentTime - lastUse >= STRONG_TARGET_CD) {
                useHaoshokuHaki(mob, level);
                applyHaoshokuBuff(mob, level);
                lastHaoshokuUse.put(mobId, currentTime);
            }
        }
    }

    /**
     * Returns true if the target is weak enough to be affected by an active
     * Haoshoku attack.
     * Rules: 1. Player = never 2. Strength gap >= 7 OR target max HP < 40% of user's max HP
     */
    private static boolean canBeAffectedByHaoshoku(LivingEntity user, LivingEntity target) {
        // These exclusions also keep players, Kaidou, allies and other haki holders out of the
        // weak-target branch, so they can only fall into the strong-target branch.
        if (target instanceof net.minecraft.world.entity.player.Player)
            return false;
        if (target instanceof KaidouEntity)
            return false;
        if (target.m_7307_(user))
            return false;
        if (MinepieceModMobEffects.SOVEREIGN_HAKI != null
                && target.m_21023_(MinepieceModMobEffects.SOVEREIGN_HAKI.get()))
            return false;

        int userStr = getStrengthLevel(user);
        int targetStr = getStrengthLevel(target);

        // Condition 1: Strength gap >= 7
        boolean condition1 = (userStr - targetStr) >= 7;

        // Condition 2: Target's max HP is less than 40% of the user's max HP
        boolean condition2 = target.m_21233_() < (user.m_21233_() * 0.4);

        return condition1 || condition2;
    }

    /**
     * Returns true if the target is strong, meaning the user should buff itself
     * rather than only attack.
     */
    private static boolean isStrongEnemy(LivingEntity entity, LivingEntity target) {
        float entityHealth = entity.m_21233_();
        float targetHealth = target.m_21233_();

        int entityStr = getStrengthLevel(entity);
        int targetStr = getStrengthLevel(target);

        // Target max HP >= 60% of entity's
        boolean healthAdvantage = targetHealth >= entityHealth * 0.6F;
        // Target str >= entity str - 2
        boolean strAdvantage = targetStr >= entityStr - 2;

        return healthAdvantage || strAdvantage;
    }

    /**
     * Check if entity is actively fighting the target.
     */
    private static boolean isInCombatWith(net.minecraft.world.entity.Mob mob, LivingEntity target) {
        // Reference comparison; the target must be the exact entity last hurt or last hurting.
        return mob.m_21214_() == target || mob.m_21188_() == target;
    }

    /**
     * Actually trigger the Haoshoku haki:
     * 1. Set skill = 255 (skipped for UmpImuEntity)
     * 2. Apply SOVEREIGN_HAKI effect to self
     * 3. Knock down weaker entities nearby
     */
    private static void useHaoshokuHaki(net.minecraft.world.entity.Mob mob, ServerLevel level) {
        // Put (not putIfAbsent) so the cached reference becomes the current instance of this UUID.
        knownHakiMobs.put(mob.m_20148_(), mob);
        // 1. Reset then set the skill value to 255.
        if (!(mob instanceof net.mcreator.umpremake.entity.UmpImuEntity)) {
            // Writing 0 and then 255 leaves 255 stored; the first write has no lasting value of
            // its own.
            mob.getPersistentData().m_128347_("skill", 0.0);
            mob.getPersistentData().m_128347_("skill", 255.0);
        }

        // 2. Apply Sovereign Haki effect
        if (MinepieceModMobEffects.SOVEREIGN_HAKI != null) {
            // Strength 0 gives amplifier 0; the cap is reached at strength 18 (18 / 2 = 9).
            int amp = Math.min(getStrengthLevel(mob) / 2, 9);
            // 6000 ticks = 5 minutes. This raises the mob's own strength level, which widens the
            // gap on later knockdowns.
            mob.m_7292_(new MobEffectInstance(
                    MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 6000, amp, true, true));
        }

        // 3. AOE knockdown nearby weak targets
        knockdownNearbyEnemies(mob, level, 20.0);
    }

    private static void applyHaoshokuBuff(net.minecraft.world.entity.Mob mob, ServerLevel level) {
        int str = getStrengthLevel(mob);
        // Short 10-second buff; integer division, e.g. strength 5 gives resistance 2, strength 2,
        // speed 1.
        mob.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, Math.min(str / 2, 3), false, false));
        mob.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, Math.min(str / 2, 4), false, false));
        mob.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 200, Math.min(str / 3, 2), false, false));
    }

    private static boolean isCreativeOrSpectatorImmune(LivingEntity entity) {
        if (entity instanceof net.minecraft.world.entity.player.Player player) {
            // If the mode checks throw, instabuild (creative building) alone decides immunity.
            try {
                return player.m_7500_() || player.m_5833_() || player.m_150110_().f_35937_;
            } catch (Exception ignored) {
                return player.m_150110_().f_35937_;
            }
        }
        return false;
    }

    /**
     * Apply knockdown effects to weaker nearby entities.
     * duration logic: Level diff >= 20 = 3 MINUTES hard knockdown, gap >= 7 = 1
     * minute
     */
    private static void knockdownNearbyEnemies(net.minecraft.world.entity.Mob mob, ServerLevel level, double radius) {
        int userStr = getStrengthLevel(mob);
        // The radius inflates the mob's bounding box in every direction, so the search area is a
        // box, not a sphere.
        for (Entity entity : level.m_6249_(mob, mob.m_20191_().m_82400_(radius),
                (e) -> e instanceof net.minecraft.world.entity.LivingEntity)) {
            if (entity == mob)
                continue;
            if (entity.m_7307_(mob))
                continue;
            if (entity instanceof net.minecraft.world.entity.LivingEntity living
                    && !isCreativeOrSpectatorImmune(living)) {
                int targetStr = getStrengthLevel(living);
                int gap = userStr - targetStr;
                // A target with gap below 7 is left untouched. 3600 ticks = 3 min, 1200 = 1 min.
                if (gap >= 20) {
                    // Massive difference (20+ levels): 3 MINUTES hard knockdown
                    applyKnockdown(living, 3600);
                } else if (gap >= 7) {
                    applyKnockdown(living, 1200);
                }
            }
        }
    }

    private static void applyKnockdown(net.minecraft.world.entity.LivingEntity target, int duration) {
        if (isCreativeOrSpectatorImmune(target))
            return; // Creative/Spec player immunity
        // Amplifier 9 is level X of each effect, so movement, attack and mining are all heavily
        // reduced.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, 9, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, 9, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, duration, 9, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, duration, 0, false, false));
        // Clear the mob's target
        if (target instanceof net.minecraft.world.entity.Mob mob) {
            mob.m_6710_(null);
        }
        // hurtMarked forces the new velocity to be sent to clients, stopping horizontal motion
        // with a small upward nudge.
        target.m_20334_(0, 0.1, 0);
        target.f_19864_ = true;
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // While the rework game rule is off, none of the maps are cleared on death; entries stay
        // until the rule is on again.
        if (!GameRuleHelper.isConquerorsReworkEnabledServer()) return;
        java.util.UUID id = event.getEntity().m_20148_();
        lastHaoshokuUse.remove(id);
        knownHakiMobs.remove(id);
        // Removes the visual effect of a dying owner at once, instead of waiting for the next
        // tick's cleanup.
        EntityHaoshokuHaki2Entity hakiEntity = activeHakiEntities.remove(id);
        if (hakiEntity != null && hakiEntity.m_6084_()) hakiEntity.m_146870_();
        hakiEntitySpawnTime.remove(id);
    }

    /**
     * Uses the higher of strength+1 and sovereign haki+1, not their sum; 0 means neither effect is
     * present.
     */
    private static int getStrengthLevel(LivingEntity entity) {
        int level = 0;
        var strBoost = entity.m_21124_(MobEffects.f_19600_);
        if (strBoost != null)
            level = strBoost.m_19564_() + 1;
        // Sovereign Haki also contributes to strength
        if (MinepieceModMobEffects.SOVEREIGN_HAKI != null) {
            var sovereignHaki = entity
                    .m_21124_(MinepieceModMobEffects.SOVEREIGN_HAKI.get());
            if (sovereignHaki != null)
                level = Math.max(level, sovereignHaki.m_19564_() + 1);
        }
        return level;
    }
}
