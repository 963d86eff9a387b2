package net.mcreator.umpremake.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.entity.CharlotteKatakuriEntity;
import net.mcreator.minepiece.entity.GolDRogerEntity;
import net.mcreator.minepiece.entity.KaidouEntity;
import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.entity.ShanksEntity;
import net.mcreator.minepiece.entity.ShanksFourEmperorsEntity;
import net.mcreator.minepiece.entity.ShanksKnightsofGodEntity;
import net.mcreator.umpremake.KaidoDragonManager;
import net.mcreator.umpremake.obs.capability.DodgeChargesCapability;
import net.mcreator.umpremake.obs.handler.HakiUtils;
import net.mcreator.umpremake.obs.init.ModMobEffects;
import net.mcreator.umpremake.obs.init.ModSoundEvents;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Future Sight handling for selected One Piece NPCs and eligible players.
 *
 * Mutual Future Sight negation: when two non-allied Future Sight users are in combat
 * within 64 blocks of each other, holders of a Future Sight effect are marked as negated
 * and lose their buffs; the others just have their Future Sight debuffs cleared.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class FutureSightNPCSystem {

    /**
     * A 5% multiplier for Future Sight counters.
     */
    private static final float FS_COUNTER_MULTIPLIER = 1.05f;

    /** Tracks UUIDs of Future Sight users currently negated by a mutual opposing match. */
    private static final Set<UUID> negatedFSUsers = ConcurrentHashMap.newKeySet();

    // ── Server Tick ────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the game-rule check runs here; the tick does no Future Sight work beyond it.
        if (!GameRuleHelper.isObservationReworkEnabledServer()) return;
    }

    /** An NPC debuffed with any of these engages from a wider range. */
    private static boolean hasFutureSightDebuffs(LivingEntity npc) {
        // The same four effects that activateFutureSight applies to hostiles and that
        // removeFutureSightDebuffs strips.
        return npc.m_21023_(MobEffects.f_19597_)
            || npc.m_21023_(MobEffects.f_19599_)
            || npc.m_21023_(MobEffects.f_19613_)
            || npc.m_21023_(MobEffects.f_19619_);
    }

    /**
     * A mob NPC activates against its live target: within 48 blocks when debuffed,
     * otherwise within 32 blocks and only if one of them recently hit the other.
     */
    private static boolean shouldActivateFutureSight(LivingEntity npc) {
        if (!(npc instanceof Mob mob)) return false;

        LivingEntity target = mob.m_5448_();
        if (target == null || !target.m_6084_()) return false;

        // Distances are squared: 2304 = 48², 1024 = 32².
        if (hasFutureSightDebuffs(npc)) return target.m_20280_(npc) <= 2304.0D; // 48 blocks debuffed
        if (target.m_20280_(npc) > 1024.0D) return false;
        // Outside the debuffed case a target in range is not enough; the mob must have been hurt
        // by it or have hurt it recently.
        if (mob.m_21188_() != target && mob.m_21214_() != target) return false;
        return true;
    }

    private static boolean isHostileTo(LivingEntity npc, LivingEntity candidate) {
        // NPC has the candidate as its combat target
        if (npc instanceof Mob npcMob && npcMob.m_5448_() == candidate) return true;
        // Candidate mob has the NPC as its combat target
        if (candidate instanceof Mob candMob && candMob.m_5448_() == npc) return true;
        // Recent hits in either direction
        return npc.m_21188_() == candidate || npc.m_21214_() == candidate;
    }

    // ── Public API ─────────────────────────────────────────────────────────────

    /** True if this entity is currently negated by mutual Future Sight cancellation. */
    public static boolean isNegated(LivingEntity entity) {
        // Lookup is by UUID, so the mark survives entity reloads until the stale-entry pass drops
        // it.
        return negatedFSUsers.contains(entity.m_20148_());
    }

    /**
     * Returns true if another non-allied Future Sight user within 64 blocks is in combat with this entity.
     */
    public static boolean hasOpposingFutureSightUser(LivingEntity self) {
        if (!(self.m_9236_() instanceof ServerLevel sl)) return false;
        // Scans every entity in the level, so each call costs time in proportion to the level's
        // entity count.
        for (Entity e : sl.m_8583_()) {
            if (!(e instanceof LivingEntity other)) continue;
            if (other == self || !other.m_6084_()) continue;
            if (!isFutureSightUser(other)) continue;
            if (self.m_7307_(other)) continue;
            // 64² = 4096 squared blocks.
            if (self.m_20280_(other) > 64.0D * 64.0D) continue;
            if (areInCombat(self, other)) return true;
        }
        return false;
    }

    // ── Mutual Negation Logic ──────────────────────────────────────────────────

    private static void negateMutualFutureSight(ServerLevel sl) {
        // Step 1: Clean stale UUIDs
        negatedFSUsers.removeIf(uuid -> {
            Entity e = sl.m_8791_(uuid);
            // Entries are dropped once the entity is gone, dead, or no longer holds any Future
            // Sight effect, so a negation lasts only as long as that effect.
            return !(e instanceof LivingEntity le) || !le.m_6084_() || !hasFutureSightEffect(le);
        });

        // Step 2: Collect living Future Sight users
        List<LivingEntity> users = new ArrayList<>();
        for (Entity e : sl.m_8583_()) {
            if (e instanceof LivingEntity le && le.m_6084_() && isFutureSightUser(le)) {
                users.add(le);
            }
        }

        // Step 3: Check pairwise — negate on mutual combat within 64 blocks
        for (int i = 0; i < users.size(); i++) {
            LivingEntity a = users.get(i);
            for (int j = i + 1; j < users.size(); j++) {
                LivingEntity b = users.get(j);
                if (a.m_7307_(b)) continue;
                if (a.m_20280_(b) > 64.0D * 64.0D) continue;
                if (!areInCombat(a, b)) continue;

                // Mark holders of a Future Sight effect as negated and strip their buffs
                if (hasFutureSightEffect(a)) {
                    negatedFSUsers.add(a.m_20148_());
                    negateFutureSightEffects(a);
                } else {
                    removeFutureSightDebuffs(a);
                }
                if (hasFutureSightEffect(b)) {
                    negatedFSUsers.add(b.m_20148_());
                    negateFutureSightEffects(b);
                } else {
                    removeFutureSightDebuffs(b);
                }
            }
        }
    }

    /**
     * Negation removes the debuffs and five positive effects, so a negated user loses both sides
     * of Future Sight.
     */
    private static void negateFutureSightEffects(LivingEntity entity) {
        removeFutureSightDebuffs(entity);

        // Also strip positive buffs
        entity.m_21195_(MobEffects.f_19606_);
        entity.m_21195_(MobEffects.f_19605_);
        entity.m_21195_(MobEffects.f_19596_);
        entity.m_21195_(MobEffects.f_19598_);
        entity.m_21195_(MobEffects.f_19603_);
    }

    private static void removeFutureSightDebuffs(LivingEntity entity) {
        entity.m_21195_(MobEffects.f_19597_);
        entity.m_21195_(MobEffects.f_19599_);
        entity.m_21195_(MobEffects.f_19613_);
        entity.m_21195_(MobEffects.f_19619_);
    }

    // ── Helpers ────────────────────────────────────────────────────────────────

    private static boolean isFutureSightNPC(LivingEntity npc) {
        // Dragons owned by a player never count
        if (KaidoDragonManager.isOwnedDragon(npc)) return false;
        return npc instanceof ShanksEntity
            || npc instanceof ShanksFourEmperorsEntity
            || npc instanceof ShanksKnightsofGodEntity
            || npc instanceof GolDRogerEntity
            || npc instanceof KaidouEntity
            || npc instanceof CharlotteKatakuriEntity
            || npc instanceof LuffyWanoCountryEntity;
    }

    /**
     * ShanksFourEmperorsEntity must be checked before ShanksEntity in case it is a subtype.
     * Nothing returns 2, so the tier-2 branches below are never reached from here.
     */
    private static int getFutureSightTier(LivingEntity npc) {
        if (npc instanceof ShanksFourEmperorsEntity) return 3;
        if (npc instanceof ShanksEntity
                || npc instanceof ShanksKnightsofGodEntity) return 1;
        return 3; // all other Future Sight NPCs
    }

    private static int durationForTier(int tier) {
        // Durations are in ticks at 20 per second: 240 ticks = 12 s.
        if (tier >= 3) return 240;  // 12s
        if (tier == 2) return 180;  // 9s
        return 140;                 // 7s
    }

    private static int cooldownForTier(int tier) {
        // Higher tiers get shorter cooldowns: 4200 ticks = 210 s for tier 3, up to 6600 ticks =
        // 330 s for tier 1.
        if (tier >= 3) return 4200; // 210s
        if (tier == 2) return 5400; // 270s
        return 6600;                // 330s
    }

    private static double radiusForTier(int tier) {
        if (tier >= 3) return 36.0D; // Tier 3 NPCs get the largest radius
        if (tier == 2) return 28.0D;
        return 22.0D;
    }

    /** Returns the correct tier effect based on the NPC's type. */
    private static MobEffect getFutureSightEffectFor(LivingEntity npc) {
        return switch (getFutureSightTier(npc)) {
            case 1 -> ModMobEffects.FUTURE_SIGHT.get();
            case 2 -> ModMobEffects.FUTURE_SIGHT_T2.get();
            default -> ModMobEffects.FUTURE_SIGHT_T3.get();
        };
    }

    /** Returns true if this entity is definitively a Future Sight user — NPC or eligible player. */
    private static boolean isFutureSightUser(LivingEntity entity) {
        if (isFutureSightNPC(entity)) return true;
        if (entity instanceof ServerPlayer sp) {
            // Accept if player has the Future Sight advancement OR has Future Sight unlocked
            if (HakiUtils.hasFutureSightAdvancement(sp)) return true;
            LazyOptional<DodgeChargesCapability> cap = sp.getCapability(DodgeChargesCapability.CAPABILITY);
            // A missing capability counts as not unlocked rather than throwing.
            return cap.isPresent() && cap.resolve().get().isFutureSightUnlocked();
        }
        return false;
    }

    /** Returns true if a and b have an active explicit combat relationship. */
    private static boolean areInCombat(LivingEntity a, LivingEntity b) {
        // Any one of target or last-hurt links, in either direction, counts as combat.
        if (a instanceof Mob ma && ma.m_5448_() == b) return true;
        if (b instanceof Mob mb && mb.m_5448_() == a) return true;
        return a.m_21188_() == b || a.m_21214_() == b
            || b.m_21188_() == a || b.m_21214_() == a;
    }

    private static boolean hasFutureSightEffect(LivingEntity npc) {
        return npc.m_21023_(ModMobEffects.FUTURE_SIGHT_T3.get())
            || npc.m_21023_(ModMobEffects.FUTURE_SIGHT_T2.get())
            || npc.m_21023_(ModMobEffects.FUTURE_SIGHT.get());
    }

    private static void activateFutureSight(ServerLevel sl, LivingEntity npc) {
        int tier = getFutureSightTier(npc);
        int duration = durationForTier(tier);
        double radius = radiusForTier(tier);

        // 1. Grant the correct Future Sight effect for this NPC
        npc.m_7292_(new MobEffectInstance(getFutureSightEffectFor(npc), duration, 0, false, false));

        // 2. Strip the NPC's own Future Sight debuffs
        npc.m_21195_(MobEffects.f_19597_);
        npc.m_21195_(MobEffects.f_19599_);
        npc.m_21195_(MobEffects.f_19613_);
        npc.m_21195_(MobEffects.f_19619_);

        // 3. Debuff nearby hostiles — skip if an opposing FS user is already
        //    in range (mutual negation handles them instead)
        if (!hasOpposingFutureSightUser(npc)) {
            List<LivingEntity> nearby = sl.m_6443_(LivingEntity.class,
                new AABB(
                    npc.m_20185_() - radius, npc.m_20186_() - radius, npc.m_20189_() - radius,
                    npc.m_20185_() + radius, npc.m_20186_() + radius, npc.m_20189_() + radius),
                e -> e.m_6084_() && e != npc && !(e instanceof Player pl && pl.m_7500_()) && isHostileTo(npc, e)
            );

            for (LivingEntity entity : nearby) {
                // Amplifiers are zero-based, so 6 means level VII and 4 means level V; all last as
                // long as the NPC's effect.
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, 6, false, false));
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19599_, duration, 6, false, false));
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, 4, false, false));
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19619_, duration, 0, false, false));
            }
        }

        // 4. Visual effect
        sl.m_8767_(ParticleTypes.f_123789_,
            npc.m_20185_(), npc.m_20186_() + 2.0, npc.m_20189_(), 60, 2.0, 2.0, 2.0, 0.5);

        // 5. Sound
        sl.m_5594_(null, npc.m_20183_(),
            ModSoundEvents.OBSERVATION_HAKI_ACTIVATE.get(),
            SoundSource.HOSTILE, 1.2F, 0.3F);
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim == null) return;
        if (!GameRuleHelper.isObservationReworkEnabled(victim)) return;
    }

    @SubscribeEvent
    public static void onNPCDeath(LivingDeathEvent event) {
        if (!GameRuleHelper.isObservationReworkEnabledServer()) return;
        LivingEntity dead = event.getEntity();

        // Clean up tracking
        lastActivation.remove(dead.m_20148_());
    }

    // ── Activation Tracking ────────────────────────────────────────────────────

    private static final Map<UUID, Long> lastActivation = new java.util.concurrent.ConcurrentHashMap<>();
}
