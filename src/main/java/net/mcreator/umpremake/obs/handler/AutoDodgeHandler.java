/*
 * Cancels incoming attacks on eligible server players and replaces the hit with a dash away from
 * the attacker plus an afterimage ghost. onLivingAttack passes the event through a chain of gates:
 * the game rule, a resolved living attacker, the config switch, haki level 4 or above, the
 * advancement check and the damage type. It then works out a chance from the attacker's and
 * player's levels; a chance below 1.0 also needs a winning random roll, the 300 ms cooldown and a
 * stored dodge charge. On success it cancels the event, sets and sends the player's motion, spawns
 * a ghost and plays effects. Two static maps keyed by player UUID hold the last dodge time and the
 * ids of live ghosts, and onPlayerLogout drops both entries.
 */
package net.mcreator.umpremake.obs.handler;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;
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
import net.mcreator.umpremake.obs.entity.AutoDodgeGhostEntity;
import net.mcreator.umpremake.obs.init.ModEntities;
import net.mcreator.umpremake.obs.init.ModParticleTypes;
import net.mcreator.umpremake.obs.init.ModSoundEvents;
import net.mcreator.umpremake.obs.network.CapabilitySyncMessage;
import net.mcreator.umpremake.obs.network.NetworkHandler;
import net.mcreator.umpremake.umpremake;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * AutoDodgeHandler — Tier-4+ players auto-dodge incoming damage from living
 * attackers (directly or via their projectiles) by dashing away and spawning
 * a fading "afterimage" ghost at the original position.
 */
public class AutoDodgeHandler {

    /**
     * Checked only when the chance is below 1.0, against System.currentTimeMillis values stored in
     * lastAutoDodgeTime. Guaranteed dodges skip the check but still refresh the stored time.
     */
    private static final long COOLDOWN_MS = 300L;
    private static final Map<UUID, Long> lastAutoDodgeTime = new ConcurrentHashMap<UUID, Long>();

    /** Ghost-cap per player. */
    private static final int MAX_LIVE_GHOSTS_PER_PLAYER = 4;
    /** UUID → ordered queue of live ghost entity ids (oldest first). */
    private static final Map<UUID, Deque<Integer>> liveGhostIds = new ConcurrentHashMap<UUID, Deque<Integer>>();

    /** Velocity magnitude for the dodge dash. */
    private static final double DASH_STRENGTH = 1.0;
    /** Small upward nudge so the dash does not catch friction. */
    private static final double VERTICAL_BOOST = 0.15;

    /**
     * Optional `umpremake:bypass_dodge` damage-type tag. Sources in this tag
     * are never dodged; null if the tag key could not be created.
     */
    private static final TagKey<DamageType> BYPASS_DODGE;
    static {
        // Any NoSuchFieldError or exception while building the key leaves BYPASS_DODGE null, and
        // isDodgeableSource checks for null before using it.
        TagKey<DamageType> bypass = null;
        try {
            bypass = TagKey.m_203882_(
                Registries.f_268580_,
                new ResourceLocation("umpremake", "bypass_dodge")
            );
        } catch (NoSuchFieldError | Exception ignored) {
            // lookup failed — leave the tag unset
        }
        BYPASS_DODGE = bypass;
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!GameRuleHelper.isObservationReworkEnabledServer()) return;
        if (event.getEntity() instanceof ServerPlayer player) {
            // Removes both per-player entries, so a later session starts with no cooldown and no
            // tracked ids. The ghost entities themselves are not touched here.
            lastAutoDodgeTime.remove(player.m_20148_());
            liveGhostIds.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
        if (!GameRuleHelper.isObservationReworkEnabledServer()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_5776_()) return;

        // Resolve attacker — melee, projectile, or any LivingEntity source.
        Entity direct = event.getSource().m_7639_();
        // Only the source's m_7639_ is examined. A LivingEntity is the attacker itself, and a
        // Projectile counts through its m_19749_ owner when that owner is living. Anything else,
        // or the player as its own attacker, ends here.
        LivingEntity attacker = null;
        if (direct instanceof LivingEntity) {
            attacker = (LivingEntity) direct;
        } else if (direct instanceof Projectile projectile
            && projectile.m_19749_() instanceof LivingEntity owner) {
            attacker = owner;
        }
        if (attacker == null || attacker == player) return; // pure world hazards

        // AutoDodge master switch gate.
        if (!ObservationHakiConfig.isAutoDodgeEnabled()) return;

        int playerLevel = HakiUtils.getHakiLevel(player);
        // Players below haki level 4 never dodge.
        if (playerLevel < 4) return;

        if (!ObservationAdvancementHandler.canAutoDodge(player)) return;
        if (!isDodgeableSource(event.getSource())) return;

        // For example, an attacker level of 0 gives a chance of 1.0, so the roll, the cooldown and
        // the charge below are all skipped.
        int attackerLevel = getAttackerLevel(event.getSource());
        double chance = calculateAutoDodgeChance(playerLevel, attackerLevel);
        // Within this branch the roll comes first and the 300 ms cooldown second, so a failed roll
        // neither checks nor updates the timestamp. With a chance of 0.4, only Math.random values
        // from 0.0 up to just under 0.4 get through.
        if (chance < 1.0) {
            if (Math.random() >= chance) return;
            Long lastTime = lastAutoDodgeTime.get(player.m_20148_());
            if (lastTime != null && System.currentTimeMillis() - lastTime < COOLDOWN_MS) return;
        }
        // Stored before the charge check, so a dodge later rejected for lack of a charge still
        // starts the cooldown.
        lastAutoDodgeTime.put(player.m_20148_(), System.currentTimeMillis());

        // Capability charge gate — only enforced when the dodge isn't guaranteed.
        boolean needsCharge = chance < 1.0;
        if (needsCharge) {
            LazyOptional<DodgeChargesCapability> capOpt = player.getCapability(DodgeChargesCapability.CAPABILITY);
            // Fails when the capability is absent, when the maximum charge count is zero or less,
            // or when useAutoDodgeCharge returns false. On success it resets the regen cooldown
            // from the player's level and sends the updated capability to the player.
            boolean consumed = capOpt.map(cap -> {
                if (cap.getAutoDodgeMaxCharges() <= 0) return false;
                if (!cap.useAutoDodgeCharge()) return false;
                cap.setAutoDodgeRegenCooldown(DodgeChargesCapability.getAutoDodgeRegenRate(playerLevel));
                NetworkHandler.sendToPlayer(new CapabilitySyncMessage(cap), player);
                return true;
            }).orElse(false);
            if (!consumed) return;
        }

        // Cancelling the LivingAttackEvent stops the incoming attack; everything after this point
        // is the visible dodge.
        event.setCanceled(true);

        // Read before any motion is applied; the ghost and the particles use this spot.
        Vec3 origin = player.m_20182_();
        Vec3 dashDir = calculateDodgeDirection(player, event.getSource());
        // Only x and z of the unit direction are scaled by DASH_STRENGTH, and y is replaced by
        // VERTICAL_BOOST, so an attacker far above or below gives a small horizontal push. For
        // example, direction (0.6, 0, 0.8) becomes motion (0.6, 0.15, 0.8).
        player.m_20334_(dashDir.f_82479_ * DASH_STRENGTH, VERTICAL_BOOST, dashDir.f_82481_ * DASH_STRENGTH);
        player.f_19812_ = true;
        player.f_19864_ = true;
        // The motion is also sent to the player's own connection as a
        // ClientboundSetEntityMotionPacket.
        player.f_8906_.m_9829_((Packet<?>) new ClientboundSetEntityMotionPacket(player));

        spawnGhost(player, origin);

        // The particles appear 0.9 above the origin, not at the player's new position.
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            ParticleOptions flash = ModParticleTypes.WHITE_AFTERIMAGE.get();
            serverLevel.m_8767_(flash,
                origin.f_82479_, origin.f_82480_ + 0.9, origin.f_82481_,
                8, 0.2, 0.4, 0.2, 0.01);
        }
        // The sound plays at the player's current position, with 0.7 scaled by the configured
        // sound volume.
        if (ObservationHakiConfig.areSoundEffectsEnabled()) {
            player.m_9236_().m_6263_(null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSoundEvents.OBSERVATION_HAKI_ACTIVATE.get(),
                SoundSource.PLAYERS, 0.7f * ObservationHakiConfig.getSoundVolume(), 0.3f);
        }
    }

    /** Spawn an {@link AutoDodgeGhostEntity} at {@code origin} and enqueue it. */
    private void spawnGhost(ServerPlayer player, Vec3 origin) {
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return;
        UUID playerId = player.m_20148_();
        // Keeps at most MAX_LIVE_GHOSTS_PER_PLAYER tracked ghosts. Stale ids are pruned first so
        // they don't count, then the oldest are discarded until there is room. For example, with
        // four live ids one is polled and discarded, leaving three, and the new ghost makes four
        // again.
        Deque<Integer> live = liveGhostIds.computeIfAbsent(
            playerId, k -> new ArrayDeque<Integer>(MAX_LIVE_GHOSTS_PER_PLAYER));
        // Drop dead references first.
        pruneStaleGhosts(serverLevel, live);
        // Discard oldest if we hit the cap.
        while (live.size() >= MAX_LIVE_GHOSTS_PER_PLAYER) {
            Integer oldestId = live.pollFirst();
            if (oldestId == null) break;
            // An id that no longer resolves to an AutoDodgeGhostEntity is just dropped from the
            // queue.
            Entity e = serverLevel.m_6815_(oldestId);
            if (e instanceof AutoDodgeGhostEntity old) {
                old.m_146870_();
            }
        }
        AutoDodgeGhostEntity ghost = new AutoDodgeGhostEntity(
            ModEntities.AUTO_DODGE_GHOST.get(), serverLevel);
        // capturePose runs before m_7967_ adds the ghost, so its synchronized pose values are
        // already written at that point; m_7678_ places it at the origin with the player's two
        // rotation values.
        ghost.capturePose(player);
        ghost.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_,
            player.m_146908_(), player.m_146909_());
        serverLevel.m_7967_(ghost);
        // The id is read after m_7967_ and appended at the tail, which keeps the deque
        // oldest-first.
        live.addLast(ghost.m_19879_());

        umpremake.LOGGER.debug("[AutoDodge] Spawned afterimage ghost #{} for {}",
            ghost.m_19879_(), player.m_7755_().getString());
    }

    private static void pruneStaleGhosts(ServerLevel level, Deque<Integer> live) {
        // Uses the iterator's remove so entries can be dropped while walking the deque. An id is
        // kept only if it resolves to an AutoDodgeGhostEntity for which m_6084_ is true.
        Iterator<Integer> it = live.iterator();
        while (it.hasNext()) {
            Integer id = it.next();
            Entity e = level.m_6815_(id);
            if (!(e instanceof AutoDodgeGhostEntity) || !e.m_6084_()) {
                it.remove();
            }
        }
    }

    private static boolean isDodgeableSource(DamageSource source) {
        // Un-dodgeable damage categories.
        if (source.m_269533_(DamageTypeTags.f_268415_)) return false;
        if (source.m_276093_(DamageTypes.f_268515_)) return false;
        if (source.m_269533_(DamageTypeTags.f_268490_)) return false;
        if (source.m_269533_(DamageTypeTags.f_268738_)) return false;
        if (BYPASS_DODGE != null && source.m_269533_(BYPASS_DODGE)) return false;
        return true;
    }

    private static int getAttackerLevel(DamageSource source) {
        // Unlike onLivingAttack, this doesn't follow a Projectile from m_7639_ to its owner; any
        // value that isn't living gives 0, which calculateAutoDodgeChance turns into 1.0.
        if (!(source.m_7639_() instanceof LivingEntity attacker)) return 0;
        // Prefer the attacker's observation haki level; known top-tier bosses
        // without one count as level 10.
        int level = readObservationHakiLevel(attacker);
        // The top-tier fallback applies only when the read level is 0 or less. For example, a
        // listed boss with no effect and haki level 0 counts as 10; against a level 6 player that
        // gives a diff of 4 and a chance of about 0.2.
        if (level <= 0 && isTopTierHakiUser(attacker)) {
            level = 10; // Yonkou-caliber so chance scales correctly
        }
        return level;
    }

    /** Returns observation_haki effect amplifier + 1, or the attacker's haki level if the effect is absent. */
    private static int readObservationHakiLevel(LivingEntity attacker) {
        // The registry lookup repeats on every call. If no effect with that id is registered, or
        // the attacker lacks it, HakiUtils supplies the level; an amplifier of 2 returns 3.
        MobEffect obsHaki =
            ForgeRegistries.MOB_EFFECTS
                .getValue(new ResourceLocation(
                    "minepiece", "observation_haki"));
        if (obsHaki != null && attacker.m_21023_(obsHaki)) {
            MobEffectInstance inst =
                attacker.m_21124_(obsHaki);
            if (inst != null) return inst.m_19564_() + 1;
        }
        return HakiUtils.getHakiLevel(attacker);
    }

    /** Whitelisted Yonkou-caliber NPCs. */
    private static boolean isTopTierHakiUser(LivingEntity entity) {
        // Dragons owned through KaidoDragonManager never count as top-tier.
        if (KaidoDragonManager.isOwnedDragon(entity)) {
            return false;
        }
        return entity instanceof KaidouEntity
            || entity instanceof ShanksEntity
            || entity instanceof ShanksFourEmperorsEntity
            || entity instanceof ShanksKnightsofGodEntity
            || entity instanceof GolDRogerEntity
            || entity instanceof CharlotteKatakuriEntity
            || entity instanceof LuffyWanoCountryEntity;
    }

    /**
     * Example: player 6 against attacker 8 gives diff 2 and a chance of 0.4; diff 5 or more is
     * clamped to 0.
     */
    private static double calculateAutoDodgeChance(int playerLevel, int attackerLevel) {
        // Full table: an attacker level of 0 or less, or a diff of -2 or lower, gives 1.0; a diff
        // of -1 gives 0.7. A diff from 0 through 3 gives 0.4, since for 1 to 3 the formula yields
        // 0.8, 0.6 and 0.4 before the 0.4 cap. A diff of 4 gives about 0.2.
        if (attackerLevel <= 0) return 1.0;
        int diff = attackerLevel - playerLevel;
        if (diff <= -2) return 1.0; // attacker is much weaker — guaranteed dodge
        if (diff == -1) return 0.7;
        if (diff == 0) return 0.4;
        return Math.min(0.4, Math.max(0.0, 1.0 - diff * 0.2));
    }

    /**
     * Compute the dash direction: the normalized vector from the attacker to
     * the player. Falls back to the player's own facing if the attacker is
     * missing or too close.
     */
    private static Vec3 calculateDodgeDirection(ServerPlayer player, DamageSource source) {
        Vec3 attackerDir;
        if (source.m_7639_() instanceof LivingEntity attacker) {
            // The offset points from the attacker to the player, so the dash moves away from the
            // attacker; it includes the vertical difference, which the normalization keeps.
            attackerDir = player.m_20182_().m_82546_(attacker.m_20182_());
            // The 0.01 threshold applies to m_82556_ of the offset; at or below it, as with an
            // attacker in the same spot, the facing fallback is used.
            if (attackerDir.m_82556_() > 0.01) {
                return attackerDir.m_82541_();
            }
        }
        // Fallback: dash along the player's facing direction.
        double yaw = Math.toRadians(player.m_146908_());
        return new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
    }
}
