package net.mcreator.umpremake.obs.handler;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.mcreator.umpremake.events.FutureSightNPCSystem;
import net.mcreator.umpremake.network.FutureSightShaderPacket;
import net.mcreator.umpremake.obs.capability.DodgeChargesCapability;
import net.mcreator.umpremake.obs.init.ModMobEffects;
import net.mcreator.umpremake.obs.init.ModSoundEvents;
import net.mcreator.umpremake.obs.network.CapabilitySyncMessage;
import net.mcreator.umpremake.obs.network.NetworkHandler;
import net.mcreator.umpremake.umpremake;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Observation Haki - "See the Future" ability with 3 tiers.
 * Unlocked through taking damage.
 *
 * - Tier 1: shortest range, briefest duration, longest cooldown
 * - Tier 2: medium range/duration/cooldown
 * - Tier 3: longest range/duration, shortest cooldown
 *
 * Tiers unlock on taking damage:
 * - No tier yet → 1 in 100 chance to unlock Tier 1
 * - Continue taking damage → rarer chances at Tier 2, then Tier 3
 * - Requires Observation level 10+ first
 */
public class FutureSightHandler {

    // Future Sight Tier 1 - weakest
    private static final int FS_T1_DURATION = 140; // 7 seconds
    /**
     * Cooldowns are in ticks at 20 per second, and they shrink as the tier rises: 1200, then 800,
     * then 400.
     */
    private static final int FS_T1_COOLDOWN = 1200; // 60 seconds
    private static final double FS_T1_RADIUS = 22.0;
    private static final float FS_T1_COUNTER = 1.05f;

    // Future Sight Tier 2 - mid
    private static final int FS_T2_DURATION = 180; // 9 seconds
    private static final int FS_T2_COOLDOWN = 800;  // 40 seconds
    private static final double FS_T2_RADIUS = 28.0;
    private static final float FS_T2_COUNTER = 1.05f;

    // Future Sight Tier 3 - strongest
    private static final int FS_T3_DURATION = 240; // 12 seconds
    private static final int FS_T3_COOLDOWN = 400;  // 20 seconds
    private static final double FS_T3_RADIUS = 36.0;
    private static final float FS_T3_COUNTER = 1.05f;

    // ━━━ Grant Future Sight tiers on taking damage ━━━

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        // A null entity passes this check, but the ServerPlayer pattern below then returns.
        if (event.getEntity() != null && !GameRuleHelper.isObservationReworkEnabled(event.getEntity())) return;
        if (event.isCanceled()) return;

        // The pattern test also keeps this server-only, since the capability and the messages are
        // only handled for ServerPlayer.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Both the level gate and the advancement gate must pass before any unlock roll happens.
        if (HakiUtils.getHakiLevel(player) < 10) return;
        if (!ObservationAdvancementHandler.canFutureSight(player)) return;

        var capOpt = player.getCapability(DodgeChargesCapability.CAPABILITY);
        capOpt.ifPresent(cap -> {
            int tier = cap.getFutureSightTier();

            // Only one roll happens per hurt event, and only for the next tier up. A player climbs
            // one tier at a time; at tier 3 or above nothing more happens.
            if (tier < 1) {
                // Chance to unlock T1
                if (ThreadLocalRandom.current().nextDouble() < 0.01) {
                    cap.setFutureSightUnlocked(true);
                    cap.setFutureSightTier(1);
                    player.m_213846_(Component.m_237113_("§5§lFUTURE SIGHT T1 UNLOCKED!"));
                    // This grants the advancements for every tier up to the current one, not just
                    // the new tier.
                    grantFutureSightAdvancement(player);
                    // The client copy is pushed at once so it does not wait for the periodic sync.
                    NetworkHandler.sendToPlayer(new CapabilitySyncMessage(cap), player);
                }
            } else if (tier < 2) {
                // Chance to unlock T2 (need more damage)
                if (ThreadLocalRandom.current().nextDouble() < 0.005) {
                    cap.setFutureSightTier(2);
                    player.m_213846_(Component.m_237113_("§5§lFUTURE SIGHT T2 UNLOCKED!"));
                    grantFutureSightAdvancement(player);
                    NetworkHandler.sendToPlayer(new CapabilitySyncMessage(cap), player);
                }
            } else if (tier < 3) {
                // Chance to unlock T3 (very rare)
                if (ThreadLocalRandom.current().nextDouble() < 0.001) {
                    cap.setFutureSightTier(3);
                    player.m_213846_(Component.m_237113_("§5§lFUTURE SIGHT T3 UNLOCKED!"));
                    grantFutureSightAdvancement(player);
                    NetworkHandler.sendToPlayer(new CapabilitySyncMessage(cap), player);
                }
            }
        });
    }

    /** Grant the advancements for every FS tier the player has unlocked. */
    private void grantFutureSightAdvancement(ServerPlayer player) {
        var capOpt = player.getCapability(DodgeChargesCapability.CAPABILITY);
        capOpt.ifPresent(cap -> {
            // The tier is read after the caller has already stored the new value, so the newly
            // reached tier's advancement is included.
            int tier = cap.getFutureSightTier();
            // Grant base advancement
            ObservationAdvancementHandler.grantObservationAdvancement(player, "umpremake:observation_future_sight");
            // Grant tier-specific advancements
            if (tier >= 1) {
                ObservationAdvancementHandler.grantObservationAdvancement(player, "umpremake:future_sight_t1");
            }
            if (tier >= 2) {
                ObservationAdvancementHandler.grantObservationAdvancement(player, "umpremake:future_sight_t2");
            }
            if (tier >= 3) {
                ObservationAdvancementHandler.grantObservationAdvancement(player, "umpremake:future_sight_t3");
            }
        });
    }

    // ━━━ Per-tick updates ━━━

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.player != null && !GameRuleHelper.isObservationReworkEnabled(event.player)) return;
        // Only the END phase runs, so this work happens once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Client-side worlds are skipped; charges, cooldowns and sync are handled server-side
        // only.
        if (player.m_9236_().m_5776_()) return;

        // Update charges and cooldowns
        var capOpt = player.getCapability(DodgeChargesCapability.CAPABILITY);
        capOpt.ifPresent(cap -> {
            int hakiLevel = HakiUtils.getHakiLevel(player);
            // Charge limits are refreshed every tick from the current Haki level, so a changed
            // level takes effect without relogging.
            cap.updateForLevel(hakiLevel);
            cap.updateAutoDodgeForLevel(hakiLevel);
            cap.tickCooldowns(hakiLevel);

            // Dodge trail
            if (cap.getDodgeTrailTicks() > 0) {
                DodgeHandler.tickDodgeTrail(player);
            }

            // Periodic sync
            if (player.f_19797_ % 5 == 0) {
                NetworkHandler.sendToPlayer(new CapabilitySyncMessage(cap), player);
            }
        });

        // Check if Future Sight is about to expire (1 tick before end)
        if (player.m_21023_(ModMobEffects.FUTURE_SIGHT_T3.get())) {
            MobEffectInstance fs = player.m_21124_(ModMobEffects.FUTURE_SIGHT_T3.get());
            // The check fires when the remaining duration is 1, the last tick before the effect is
            // removed. After that the effect is gone and this never matches again.
            if (fs != null && fs.m_19557_() == 1) {
                endFutureSight(player, 3);
            }
        } else if (player.m_21023_(ModMobEffects.FUTURE_SIGHT_T2.get())) {
            MobEffectInstance fs = player.m_21124_(ModMobEffects.FUTURE_SIGHT_T2.get());
            if (fs != null && fs.m_19557_() == 1) {
                endFutureSight(player, 2);
            }
        } else if (player.m_21023_(ModMobEffects.FUTURE_SIGHT.get())) {
            MobEffectInstance fs = player.m_21124_(ModMobEffects.FUTURE_SIGHT.get());
            if (fs != null && fs.m_19557_() == 1) {
                endFutureSight(player, 1);
            }
        }
    }

    // ━━━ Future Sight Activation ━━━

    /** Activate the best available Future Sight tier.
     *  Checks both capability tier AND advancement-based access. */
    public static void activateFutureSight(ServerPlayer player) {
        // Check advancement-based access first
        boolean hasBaseAdv = HakiUtils.hasFutureSightAdvancement(player);
        boolean hasT1Adv = hasAdvancement(player, "umpremake:future_sight_t1");
        boolean hasT2Adv = hasAdvancement(player, "umpremake:future_sight_t2");
        boolean hasT3Adv = hasAdvancement(player, "umpremake:future_sight_t3");
        boolean hasAnyFS = hasBaseAdv || hasT1Adv || hasT2Adv || hasT3Adv;

        // Determine advancement-based tier (highest the player has access to)
        int advTier = hasT3Adv ? 3 : hasT2Adv ? 2 : hasT1Adv ? 1 : hasBaseAdv ? 1 : 0;

        // Must be Observation Haki level 10+ OR have a Future Sight advancement
        int hakiLevel = HakiUtils.getHakiLevel(player);
        // Either path is enough here: level 10 or more, or any Future Sight advancement.
        if (hakiLevel < 10 && !hasAnyFS) {
            player.m_213846_(Component.m_237113_("§cFuture Sight requires Observation Haki Level 10!"));
            return;
        }

        // Check if an enemy Future Sight user negates the player's buffs/debuffs
        boolean negated = FutureSightNPCSystem.hasOpposingFutureSightUser(player);

        var capOpt = player.getCapability(DodgeChargesCapability.CAPABILITY);
        capOpt.ifPresent(cap -> {
            boolean isCreative = player.m_7500_();

            // Must have Future Sight unlocked via damage OR have an advancement
            if (!cap.isFutureSightUnlocked() && !hasAnyFS) {
                player.m_213846_(Component.m_237113_("§cYou haven't unlocked Future Sight yet! Take damage to unlock it."));
                return;
            }

            // Use the HIGHER of capability tier or advancement-based tier
            int tier = Math.max(cap.getFutureSightTier(), advTier);
            if (tier < 1) tier = 1; // At minimum Tier 1
            if (tier > 3) tier = 3;

            // Check cooldown (creative bypasses)
            if (!isCreative && cap.getFutureSightCooldown() > 0) {
                // The cooldown is in ticks, and integer division gives whole seconds. For example,
                // 390 ticks shows as 19s.
                player.m_213846_(Component.m_237113_("§cFuture Sight cooldown: " + (cap.getFutureSightCooldown() / 20) + "s"));
                return;
            }

            // Clear these effects before activation
            player.m_21195_(MobEffects.f_19597_);
            player.m_21195_(MobEffects.f_19599_);
            player.m_21195_(MobEffects.f_19613_);
            player.m_21195_(MobEffects.f_19619_);

            // ALWAYS apply FutureSight effect (visual) even if opposing user exists
            switch (tier) {
                case 2 -> {
                    player.m_7292_(new MobEffectInstance(ModMobEffects.FUTURE_SIGHT_T2.get(), FS_T2_DURATION, 0, false, false));
                    if (!negated) applySlowToNearby(player, FS_T2_RADIUS, FS_T2_DURATION);
                    // In creative mode the existing cooldown is left unchanged rather than reset.
                    if (!isCreative) cap.setFutureSightCooldown(FS_T2_COOLDOWN);
                    cap.setFutureSightCounterMultiplier(FS_T2_COUNTER);
                }
                case 3 -> {
                    player.m_7292_(new MobEffectInstance(ModMobEffects.FUTURE_SIGHT_T3.get(), FS_T3_DURATION, 0, false, false));
                    if (!negated) applySlowToNearby(player, FS_T3_RADIUS, FS_T3_DURATION);
                    if (!isCreative) cap.setFutureSightCooldown(FS_T3_COOLDOWN);
                    cap.setFutureSightCounterMultiplier(FS_T3_COUNTER);
                }
                // Tier 1 and any unexpected tier value fall through to here.
                default -> { // Tier 1
                    player.m_7292_(new MobEffectInstance(ModMobEffects.FUTURE_SIGHT.get(), FS_T1_DURATION, 0, false, false));
                    if (!negated) applySlowToNearby(player, FS_T1_RADIUS, FS_T1_DURATION);
                    if (!isCreative) cap.setFutureSightCooldown(FS_T1_COOLDOWN);
                    cap.setFutureSightCounterMultiplier(FS_T1_COUNTER);
                }
            }

            // Apply buffs ONLY if NO enemy Future Sight user nearby
            if (!negated) {
                applyPlayerBuffs(player, isCreative, tier);
            }

            player.m_213846_(Component.m_237113_("§5§lFUTURE SIGHT TIER " + tier + " ACTIVATED"));

            if (ObservationHakiConfig.areSoundEffectsEnabled()) {
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        ModSoundEvents.OBSERVATION_HAKI_ACTIVATE.get(), SoundSource.PLAYERS,
                        0.7f * ObservationHakiConfig.getSoundVolume(), 0.3f);
            }

            // Activation particles
            net.minecraft.server.level.ServerLevel serverLevel = (net.minecraft.server.level.ServerLevel) player.m_9236_();
            serverLevel.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 2.0, player.m_20189_(),
                    60, 2.0, 2.0, 2.0, 0.5);

            // Send shader packet to all players within 64 blocks (so others see the FS visions on their screen)
            int fsDuration = (tier == 3) ? FS_T3_DURATION : (tier == 2) ? FS_T2_DURATION : FS_T1_DURATION;
            for (ServerPlayer sp : serverLevel.m_6907_()) {
                // Squared distance: 4096 is 64 squared, so this means within 64 blocks. The
                // activating player is also included.
                if (sp.m_20280_(player) <= 4096.0) {
                    net.mcreator.umpremake.network.PacketHandler.sendToPlayer(
                            new FutureSightShaderPacket(fsDuration), sp);
                }
            }

            umpremake.LOGGER.debug("Player {} activated Future Sight Tier {}!", player.m_7755_().getString(), tier);
        });
    }

    /** Apply tier-scaled buffs to the player. */
    private static void applyPlayerBuffs(ServerPlayer player, boolean isCreative, int tier) {
        int dur = (tier == 3) ? FS_T3_DURATION : (tier == 2) ? FS_T2_DURATION : FS_T1_DURATION;
        // Amplifiers are zero-based: amplifier 4 is shown as level V.
        int resLevel = tier + 3; // T1=4, T2=5, T3=6
        int regenLevel = tier - 1; // T1=0, T2=1, T3=2
        // The cap at 255 keeps the value within the amplifier range; tiers 1 to 3 never reach it.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, dur, Math.min(255, resLevel), false, false));
        // For tier 1, regenLevel is 0, so max() only guards values below tier 1.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, dur, Math.max(0, regenLevel), false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, dur, 1, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, dur, 1, false, false));
        // This fifth buff is added only for tier 2 and above.
        if (tier >= 2) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, dur, 1, false, false));
        }
    }

    /** Apply debuffs to nearby hostile mobs.
     *  Scales with tier radius so higher tiers apply stronger slowness. */
    private static void applySlowToNearby(ServerPlayer player, double radius, int duration) {
        // Scale slow level with tier: T1=Slow V, T2=Slow VI, T3=Slow VII
        int slowLevel = 4 + (radius > 25 ? 1 : 0) + (radius > 32 ? 1 : 0);
        // The search box is a cube with half-width radius, not a sphere, so corners reach about
        // 1.7 times the radius.
        List<LivingEntity> nearby = player.m_9236_().m_6443_(
                LivingEntity.class,
                new net.minecraft.world.phys.AABB(
                        player.m_20185_() - radius, player.m_20186_() - radius, player.m_20189_() - radius,
                        player.m_20185_() + radius, player.m_20186_() + radius, player.m_20189_() + radius),
                e -> e.m_6084_() && e != player && e instanceof Monster
        );
        for (LivingEntity entity : nearby) {
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, slowLevel, false, false));
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19599_, duration, slowLevel, false, false)); // Level matches slow
            // This effect uses a fixed amplifier of 4, whatever the tier.
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, 4, false, false));
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19619_, duration, 0, false, false));
        }
    }

    // ━━━ Advancement check ━━━

    /** Check if player has a specific advancement. */
    private static boolean hasAdvancement(ServerPlayer player, String id) {
        // With no server available, the player is treated as lacking the advancement.
        if (player.m_20194_() == null) return false;
        Advancement adv = player.m_20194_().m_129889_().m_136041_(new ResourceLocation(id));
        // An unknown advancement id also counts as not having it, rather than throwing.
        return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
    }

    // ━━━ End effects ━━━

    private static void endFutureSight(ServerPlayer player, int tier) {
        player.m_213846_(Component.m_237113_("§7Future Sight T" + tier + " Ended"));

        net.minecraft.server.level.ServerLevel serverLevel = (net.minecraft.server.level.ServerLevel) player.m_9236_();
        serverLevel.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 1.5, player.m_20189_(),
                20, 1.0, 1.0, 1.0, 0.05);
    }
}
