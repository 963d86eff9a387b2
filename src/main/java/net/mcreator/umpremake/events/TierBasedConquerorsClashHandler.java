/*
 * Detects and runs Conqueror's Haki clashes between two players, from the power comparison through
 * pinning, client effects, resolution and cleanup. initiateConquerorsClash checks combat,
 * creative, crewmate, active-clash, cooldown and tier conditions, scores both sides with
 * calculateClashPower, and picks a winner and outcome tier from the signed power gap.
 * setupAndStartClash registers one shared ClashData under both fighters' UUIDs, pins them at
 * anchors and sends START packets. An overwhelming gap is resolved in the same call. Otherwise
 * updateClash advances the clash tick by tick until resolveClash applies outcome-scaled effects.
 * All state lives in static concurrent maps shared by every clash, and finalizeClash frees both
 * fighters.
 */
package net.mcreator.umpremake.events;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.umpremake.advancement.HaoshokuAdvancementHandler;
import net.mcreator.umpremake.advancement.SoulStrengthAdvancementHandler;
import net.mcreator.umpremake.config.ConquerorsClashConfig;
import net.mcreator.umpremake.config.ConquerorsPlayerConfig;
import net.mcreator.umpremake.config.HakiClashVFXConfig;
import net.mcreator.umpremake.network.HakiClashSyncPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.procedures.ConquerorsHakiClashCinematicTrigger;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class TierBasedConquerorsClashHandler {
	
	// Track all entities with Conqueror's Haki
	private static final Map<UUID, ConquerorsData> conquerorsUsers = new ConcurrentHashMap<>();
	/**
	 * Each clash is stored twice, once under each opponent's UUID, so a lookup by either fighter
	 * finds the same ClashData; finalizeClash removes both keys.
	 */
	private static final Map<UUID, ClashData> activeClashes = new ConcurrentHashMap<>();
	/**
	 * Wall-clock start time in milliseconds of each fighter's latest clash, compared against
	 * CLASH_COOLDOWN_MS before a new clash may begin.
	 */
	private static final Map<UUID, Long> lastClashTime = new ConcurrentHashMap<>();
	private static final Map<UUID, Long> lastSoundTime = new ConcurrentHashMap<>();
	private static final Set<UUID> processingClashes = ConcurrentHashMap.newKeySet();
	
	// Per-Haki-user memory of who they've already clashed with
	private static final Map<UUID, Set<UUID>> conquerorsResistanceMemory = new ConcurrentHashMap<>();
	/**
	 * Keyed by the string userUUID + "_" + targetUUID and kept in step with the per-user sets in
	 * conquerorsResistanceMemory; an entry without its set entry (or the reverse) counts as not
	 * affected.
	 */
	private static final Map<String, Long> resistanceMemoryTimestamps = new ConcurrentHashMap<>();
	/**
	 * Holds clashId for the start message and clashId + "_resolution" for the winner message, so
	 * each message is broadcast at most once per clash id.
	 */
	private static final Set<String> shownClashMessages = ConcurrentHashMap.newKeySet();
	
	/**
	 * Milliseconds, compared against System.currentTimeMillis() differences in
	 * hasBeenAffectedRecently; a gap of exactly 30000 still counts as remembered.
	 */
	private static final long RESISTANCE_MEMORY_DURATION = 30000L; // 30 seconds
	
	/**
	 * Per-entity tracking record; getData fills the tiers and effectivePower once when the entry
	 * is created and never refreshes them.
	 */
	private static class ConquerorsData {
		int haoshokuTier = 0;
		int soulStrengthTier = 0;
		double effectivePower = 0;
		boolean isActive = false;
		int activeTicks = 0;
		long lastActivation = 0;
		boolean preFightStance = false;
		int preFightTicks = 0;
		
		UUID currentTarget = null;
		Vec3 lastKnownPosition = Vec3.f_82478_;
		long lastCombatAction = 0;
		boolean inCombat = false;
	}
	
	/**
	 * Shared state of one clash between two fighters, referenced from both activeClashes keys, so
	 * a change made through either fighter is seen by the other.
	 */
	private static class ClashData {
		final UUID opponent1;
		final UUID opponent2;
		int clashTicks = 0;
		Vec3 clashCenter = Vec3.f_82478_;
		double power1 = 0;
		double power2 = 0;
		double powerGap = 0;
		UUID winner = null;
		boolean isActive = true;
		int powerStruggleTicks = 0;
		double shockwaveRadius = 10.0;
		boolean resolved = false;
		double clashDistance = 0;
		Vec3 lastOpponent1Pos = Vec3.f_82478_;
		Vec3 lastOpponent2Pos = Vec3.f_82478_;
		Vec3 anchor1 = Vec3.f_82478_;
		Vec3 anchor2 = Vec3.f_82478_;
		boolean anchorsSet = false;
		boolean instantWin = false;
		boolean overwhelmingVictory = false;
		List<UUID> summonedEntities = new ArrayList<>();
		boolean messageBroadcasted = false;
		String clashId = "";
		/**
		 * The field initializer reads the clock, then the constructor reads it again and
		 * overwrites it; the value travels unchanged in every START, TICK and END packet.
		 */
		long startedAtMs = System.currentTimeMillis(); // sent in HakiClashSyncPacket
		
		ClashData(UUID opp1, UUID opp2) {
			this.opponent1 = opp1;
			this.opponent2 = opp2;
			// Unique per pair and millisecond, in the form "<uuid1>_vs_<uuid2>_<millis>", so the
			// same two fighters clashing again get a fresh id and their messages show again.
			this.clashId = opp1.toString() + "_vs_" + opp2.toString() + "_" + System.currentTimeMillis();
			this.startedAtMs = System.currentTimeMillis();
		}
	}
	
	
	
	// Clash Power Calculation
	
	private static double calculateClashPower(LivingEntity entity) {
	    // Only players have power; any other LivingEntity scores 0 and also fails
	    // hasConquerorsHaki, so mobs never start a clash here.
	    if (entity instanceof Player player) {
	        int haoshokuTier = HaoshokuAdvancementHandler.getHaoshokuTier(player);
	        int soulTier = SoulStrengthAdvancementHandler.getSoulStrengthTier(player);
	        
	        // Haoshoku tier counts fully and soul tier counts half, e.g. tiers 3 and 2 give 3 +
	        // 1.0 = 4.0.
	        double power = (double) haoshokuTier + ((double) soulTier * 0.5);
	        
	        // The boost needs both the player's synergy setting and an actual fruit, e.g. 4.0 *
	        // 1.15 = 4.6.
	        if (ConquerorsPlayerConfig.hasDevilFruitSynergy(player) && hasDevilFruit(player)) {
	            power *= 1.15;
	        }
	        
	        // Scales linearly by the player's configured bloom intensity; a value of 1.0 leaves
	        // power unchanged.
	        power *= ConquerorsPlayerConfig.getHakiBloomIntensity(player);
	        
	        // With anime style off the result is cut by 10%, e.g. 4.6 becomes 4.14, so this
	        // setting can change the gap enough to move a clash between outcome tiers.
	        if (!ConquerorsPlayerConfig.isAnimeStyleEnabled(player)) {
	            power *= 0.9;
	        }
	        
	        return power;
	    }
	    
	    return 0;
	}

	
	
	/**
	 * Checks two sources in order, a persistent-data string then a capability field. Any exception
	 * from either path yields false rather than propagating.
	 */
	private static boolean hasDevilFruit(Player player) {
	    try {
	        if (player == null) return false;

	        // 1) NBT fast path
	        if (player.getPersistentData().m_128441_("DevilFruit")
	                && !player.getPersistentData().m_128461_("DevilFruit").isEmpty()) return true;

	        // 2) Capability lookup
	        try {
	            // orElse(null) turns a missing capability into null, which is treated as having no
	            // fruit.
	            Object capOpt = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
	            if (capOpt == null) return false;

	            // getField only finds public fields, so a missing or non-public "PlayerDevilFruit"
	            // field throws and lands in the catch below as false.
	            Field f = capOpt.getClass().getField("PlayerDevilFruit");

	            Object val = f.get(capOpt);
	            // Only an ItemStack value counts; any other field type yields false.
	            if (val instanceof ItemStack s) return !s.m_41619_();
	            return false;
	        } catch (Exception exCap) {
	            // If anything goes wrong with reflection or capability, fall back to false
	            return false;
	        }
	    } catch (Exception e) {
	        return false;
	    }
	}

	
	
	/**
	 * A player has Conqueror's Haki when their haoshoku tier is above zero; non-players never do.
	 */
	private static boolean hasConquerorsHaki(LivingEntity entity) {
		if (entity instanceof Player player) {
			return HaoshokuAdvancementHandler.getHaoshokuTier(player) > 0;
		}
		return false;
	}
	
	/**
	 * Returns the raw tier, which can be 0; the cinematic call in setupAndStartClash raises it to
	 * at least 1.
	 */
	private static int getConquerorsLevel(LivingEntity entity) {
		if (entity instanceof Player player) {
			return HaoshokuAdvancementHandler.getHaoshokuTier(player);
		}
		return 0;
	}
	
	// Resistance memory system
	
	private static boolean hasBeenAffectedRecently(UUID conquerorsUser, UUID target) {
		// Both the per-user set entry and the timestamp must exist. Expiry is lazy: a stale pair
		// is pruned only when it is queried here.
		Set<UUID> affectedTargets = conquerorsResistanceMemory.get(conquerorsUser);
		if (affectedTargets == null) return false;
		
		Long timestamp = resistanceMemoryTimestamps.get(conquerorsUser + "_" + target);
		if (timestamp == null) return false;
		
		long currentTime = System.currentTimeMillis();
		
		// Example: marked at 10000 ms and queried at 40001 ms gives 30001 > 30000, so both records
		// are dropped and false is returned. Queried at 40000 ms, the pair is still remembered.
		if (currentTime - timestamp > RESISTANCE_MEMORY_DURATION) {
			affectedTargets.remove(target);
			resistanceMemoryTimestamps.remove(conquerorsUser + "_" + target);
			return false;
		}
		
		return affectedTargets.contains(target);
	}
	
	private static void markAsAffected(UUID conquerorsUser, UUID target) {
		// The concurrent key set lets different fighters be marked without external locking;
		// marking an existing pair again refreshes its timestamp, restarting the 30-second window.
		Set<UUID> affectedTargets = conquerorsResistanceMemory.computeIfAbsent(conquerorsUser, k -> ConcurrentHashMap.newKeySet());
		affectedTargets.add(target);
		resistanceMemoryTimestamps.put(conquerorsUser + "_" + target, System.currentTimeMillis());
	}
	
	/**
	 * Only players can be immune. If the two later checks throw, the player is judged on the
	 * ability field alone.
	 */
	private static boolean isCreativeModeImmune(LivingEntity entity) {
		if (entity instanceof Player player) {
			try {
				return player.m_150110_().f_35937_ || player.m_7500_() || player.m_5833_();
			} catch (Exception e) {
				return player.m_150110_().f_35937_;
			}
		}
		return false;
	}
	
	
	
	// Get or create Haoshoku-based tracking data
	
	private static ConquerorsData getData(LivingEntity entity) {
		// computeIfAbsent runs the initializer only on first insertion, so a player who gains a
		// tier keeps the old snapshot until their entry is removed, for instance by onDeath.
		return conquerorsUsers.computeIfAbsent(entity.m_20148_(), k -> {
			ConquerorsData data = new ConquerorsData();
			data.effectivePower = calculateClashPower(entity);
			if (entity instanceof Player player) {
				data.haoshokuTier = HaoshokuAdvancementHandler.getHaoshokuTier(player);
				data.soulStrengthTier = SoulStrengthAdvancementHandler.getSoulStrengthTier(player);
			}
			return data;
		});
	}
	
	// Tier-based clash outcome logic
	
	private enum ClashOutcome {
		EVEN_MATCH,           // Power: 0-0.5 difference
		MINOR_ADVANTAGE,      // Power: 0.5-2.0 difference
		STRONG_ADVANTAGE,     // Power: 2.0-3.0 difference
		OVERWHELMING_VICTORY  // Power: 3.0+ difference
	}
	
	/**
	 * Uses the absolute gap, so the direction is ignored, and each bound is inclusive below: 0.5
	 * gives MINOR_ADVANTAGE, 2.0 gives STRONG_ADVANTAGE, 3.0 gives OVERWHELMING_VICTORY. Example:
	 * a gap of -2.4 gives 2.4 and STRONG_ADVANTAGE.
	 */
	private static ClashOutcome determineOutcome(double powerGap) {
		double absGap = Math.abs(powerGap);
		
		if (absGap < 0.5) return ClashOutcome.EVEN_MATCH;
		if (absGap < 2.0) return ClashOutcome.MINOR_ADVANTAGE;
		if (absGap < 3.0) return ClashOutcome.STRONG_ADVANTAGE;
		return ClashOutcome.OVERWHELMING_VICTORY;
	}
	
	// Initiate clash with tier-based logic
	
	private static void initiateConquerorsClash(LivingEntity entity1, LivingEntity entity2, ServerLevel level) {
		// The checks run in this order, and each can end the attempt silently: combat, creative
		// immunity, crewmate rules, active clash, cooldown, then Haki tier.
		if (!isInCombat(entity1) || !isInCombat(entity2)) {
			return;
		}
		
		if (isCreativeModeImmune(entity1) || isCreativeModeImmune(entity2)) {
			return;
		}
		// Crewmates may clash only if both sides allow it. A non-player side falls back to the
		// global CREWMATES_CAN_CLASH setting.
		if (ConquerorsClashAgroFixHandler.areCrewmates(entity1, entity2)) {

		    // Compute if crewmate clashes are allowed in either direction
		    Player player1 = entity1 instanceof Player ? (Player) entity1 : null;
		    Player player2 = entity2 instanceof Player ? (Player) entity2 : null;

		    boolean canClash1 = player1 != null
		            ? ConquerorsPlayerConfig.canCrewmatesClash(player1)
		            : ((Boolean)ConquerorsClashConfig.CREWMATES_CAN_CLASH.get()).booleanValue();

		    boolean canClash2 = player2 != null
		            ? ConquerorsPlayerConfig.canCrewmatesClash(player2)
		            : ((Boolean)ConquerorsClashConfig.CREWMATES_CAN_CLASH.get()).booleanValue();

		    if (!canClash1 || !canClash2) {
		        return;
		    }

		    // If they can still clash, check suppression chance
		    float suppression1 = player1 != null
		            ? ConquerorsPlayerConfig.getCrewClashSuppression(player1)
		            : ((Double)ConquerorsClashConfig.CREW_CLASH_SUPPRESSION.get()).floatValue();

		    float suppression2 = player2 != null
		            ? ConquerorsPlayerConfig.getCrewClashSuppression(player2)
		            : ((Double)ConquerorsClashConfig.CREW_CLASH_SUPPRESSION.get()).floatValue();

		    // The higher of the two suppression chances applies, e.g. 0.3 and 0.6 skip the clash
		    // 60% of the time. Because Math.random() is in [0, 1), a value of 0 or less never
		    // suppresses and 1 or more always does.
		    if (Math.random() < Math.max(suppression1, suppression2)) {
		        return;
		    }
		}
		
		
		UUID id1 = entity1.m_20148_();
		UUID id2 = entity2.m_20148_();
		
		// Because both fighters are registered under their own UUIDs, either one already fighting
		// blocks a new clash.
		if (activeClashes.containsKey(id1) || activeClashes.containsKey(id2)) {
			return;
		}
		
		Long lastClash1 = lastClashTime.get(id1);
		Long lastClash2 = lastClashTime.get(id2);
		long currentTime = System.currentTimeMillis();
		
		// Either fighter still on cooldown blocks the clash. Example: with a 10000 ms cooldown and
		// a clash that started 4000 ms ago, no clash starts.
		if ((lastClash1 != null && currentTime - lastClash1 < (Long)ConquerorsClashConfig.CLASH_COOLDOWN_MS.get()) ||
				(lastClash2 != null && currentTime - lastClash2 < (Long)ConquerorsClashConfig.CLASH_COOLDOWN_MS.get())) {
			return;
		}
		
		boolean hasConquerors1 = hasConquerorsHaki(entity1);
		boolean hasConquerors2 = hasConquerorsHaki(entity2);
		
		if (!hasConquerors1 || !hasConquerors2) {
			return;
		}
		
		double power1 = calculateClashPower(entity1);
		double power2 = calculateClashPower(entity2);
		// Signed gap: positive favors entity1, negative favors entity2.
		double powerGap = power1 - power2;
		
		ClashData clash = new ClashData(id1, id2);
		clash.clashCenter = entity1.m_20182_().m_82549_(entity2.m_20182_()).m_82490_(0.5);
		clash.clashDistance = entity1.m_20270_(entity2);
		clash.power1 = power1;
		clash.power2 = power2;
		clash.powerGap = powerGap;
		
		// Gaps within [-0.5, 0.5] are settled by a fair coin flip between the two ids; outside
		// that band the stronger side always wins.
		if (powerGap > 0.5) {
			clash.winner = id1;
		} else if (powerGap < -0.5) {
			clash.winner = id2;
		} else {
			clash.winner = Math.random() < 0.5 ? id1 : id2;
		}
		
		ClashOutcome outcome = determineOutcome(powerGap);
		// instantWin holds only at a gap of 3.0 or more, while overwhelmingVictory also covers 2.0
		// to 3.0. Example: a gap of 2.5 sets overwhelmingVictory true and instantWin false.
		clash.instantWin = (outcome == ClashOutcome.OVERWHELMING_VICTORY);
		clash.overwhelmingVictory = (outcome == ClashOutcome.STRONG_ADVANTAGE || outcome == ClashOutcome.OVERWHELMING_VICTORY);
		
		// Runs before the resistance memory is written, and for an instant win the clash is
		// already resolved and finalized when this returns.
		setupAndStartClash(level, entity1, entity2, clash);
		
		// Recorded in both directions so each fighter's memory lists the other.
		markAsAffected(id1, id2);
		markAsAffected(id2, id1);
	}
	
	// Setup and start clash
	private static void setupAndStartClash(ServerLevel level, LivingEntity entity1, LivingEntity entity2, ClashData clash) {
		// Both UUIDs go into activeClashes before any effect runs, so a second initiation for
		// either fighter is rejected from this point. The cooldown is measured from the start of
		// the clash, not its end.
		UUID id1 = entity1.m_20148_();
		UUID id2 = entity2.m_20148_();
		
		long currentTime = System.currentTimeMillis();
		activeClashes.put(id1, clash);
		activeClashes.put(id2, clash);
		lastClashTime.put(id1, currentTime);
		lastClashTime.put(id2, currentTime);
		
		// The snap happens before the center is recomputed and the anchors are captured, so both
		// use the post-snap positions.
		ConquerorsClashAgroFixHandler.snapToClashFormation(entity1, entity2);
		
		clash.clashCenter = entity1.m_20182_().m_82549_(entity2.m_20182_()).m_82490_(0.5);
		
		entity1.m_20256_(Vec3.f_82478_);
		entity2.m_20256_(Vec3.f_82478_);
		entity1.f_19864_ = true;
		entity2.f_19864_ = true;
		entity1.f_19789_ = 0;
		entity2.f_19789_ = 0;
		
		// For mobs, the m_21573_ call is wrapped on its own so a failure there does not skip the
		// two calls after it.
		if (entity1 instanceof Mob mob1) {
			try {
				mob1.m_21573_().m_26573_();
			} catch (Exception e) {}
			mob1.m_6710_(null);
			mob1.m_21561_(false);
		}
		
		if (entity2 instanceof Mob mob2) {
			try {
				mob2.m_21573_().m_26573_();
			} catch (Exception e) {}
			mob2.m_6710_(null);
			mob2.m_21561_(false);
		}
		
		// Anchors are captured here and anchorsSet is raised, so lockFighters keeps these
		// positions instead of taking new ones on later ticks.
		clash.anchor1 = entity1.m_20182_();
		clash.anchor2 = entity2.m_20182_();
		clash.anchorsSet = true;
		
		lockFighters(entity1, entity2, clash);
		
		ConquerorsClashAgroFixHandler.markEntityInClashMode(entity1, entity2);
		ConquerorsClashAgroFixHandler.markEntityInClashMode(entity2, entity1);
		
		// BASE_INTENSITY plus the average of the two powers, e.g. base 1.0 with powers 4.0 and 3.0
		// gives 4.5. broadcastClashVFX bounds this before sending it.
		double intensity = (Double)ConquerorsClashConfig.BASE_INTENSITY.get() + ((clash.power1 + clash.power2) * 0.5);
		summonHaoshokuHakiEntity(level, entity1, clash, intensity);
		summonHaoshokuHakiEntity(level, entity2, clash, intensity);
		
		// Server-side burst effects only when client VFX is disabled
		if (!HakiClashVFXConfig.ENABLED.get()) {
			// These server-side bursts run only when client VFX is disabled, so the two effect
			// systems are not shown together.
			spawnAnimatedClashRings(level, clash, entity1, entity2);
			spawnClashInitiationEffects(level, clash, entity1, entity2);
		}
		
		playClashSound(level, clash.clashCenter, "clash_explosion", 5.0f, 0.3f);
		playClashSound(level, clash.clashCenter, "clash_thunder", 3.0f, 0.5f);
		
		// Guarded by both the flag and the shared id set, so the start message cannot repeat for
		// this clashId.
		if (!clash.messageBroadcasted && !shownClashMessages.contains(clash.clashId)) {
			broadcastTierBasedClashMessage(level, entity1, entity2, clash);
			clash.messageBroadcasted = true;
			shownClashMessages.add(clash.clashId);
		}
		
		// An instant win ends the clash inside setup: its bolts are started, then stopped by the
		// onClashEnd in resolveClashImmediately, and no START VFX or cinematic is sent.
		if (clash.instantWin) {
			HakiClashBoltHandler.onClashStart(entity1, entity2, level);
			resolveClashImmediately(level, clash, entity1, entity2);
			return;
		}
		// Start bolts between `entity1` and `entity2`
		HakiClashBoltHandler.onClashStart(entity1, entity2, level);
		
		// Client VFX (no-op when disabled via HakiClashVFXConfig.ENABLED)
		broadcastClashVFX(level, clash, entity1, entity2, intensity, HakiClashSyncPacket.Kind.START, 0);
		// Tiers are raised to at least 1 before the cinematic is sent.
		ConquerorsHakiClashCinematicTrigger.broadcast(level, entity1, entity2, Math.max(1, getConquerorsLevel(entity1)), Math.max(1, getConquerorsLevel(entity2)));
	}

	
	private static void broadcastTierBasedClashMessage(ServerLevel level, LivingEntity entity1, LivingEntity entity2, ClashData clash) {
		// Recipients are found in a box around the clash center expanded by 100.0 in each
		// direction.
		AABB area = new AABB(clash.clashCenter, clash.clashCenter).m_82400_(100.0);
		
		// The S figure comes from getSoulClashPower, a separate call from the soulTier * 0.5 term
		// used by calculateClashPower; non-players show 0 for both parts.
		String powerInfo1 = String.format("%.1f (H:%d + S:%.1f)", clash.power1, 
				entity1 instanceof Player ? HaoshokuAdvancementHandler.getHaoshokuTier((Player)entity1) : 0,
				entity1 instanceof Player ? SoulStrengthAdvancementHandler.getSoulClashPower((Player)entity1) : 0.0);
		
		String powerInfo2 = String.format("%.1f (H:%d + S:%.1f)", clash.power2,
				entity2 instanceof Player ? HaoshokuAdvancementHandler.getHaoshokuTier((Player)entity2) : 0,
				entity2 instanceof Player ? SoulStrengthAdvancementHandler.getSoulClashPower((Player)entity2) : 0.0);
		
		ClashOutcome outcome = determineOutcome(clash.powerGap);
		// The text uses § formatting codes, and the outcome label comes from the same
		// determineOutcome tiers that drive the effects.
		String outcomeText = switch (outcome) {
		case EVEN_MATCH -> "\u00a7eEVEN MATCH!";
		case MINOR_ADVANTAGE -> "\u00a76SLIGHT ADVANTAGE";
		case STRONG_ADVANTAGE -> "\u00a7cSTRONG ADVANTAGE";
		case OVERWHELMING_VICTORY -> "\u00a74\u00a7lOVERWHELMING POWER!";
		};
		
		String message = String.format(
				"\u00a74\u00a7l!!!!!! CONQUEROR'S HAKI CLASH! !!!!!!\n" +
						"\u00a7c%s \u00a77(%s) \u00a74VS \u00a7c%s \u00a77(%s)\n%s",
						entity1.m_7755_().getString(), powerInfo1,
						entity2.m_7755_().getString(), powerInfo2,
						outcomeText
				);
		
		// Only players who have clash messages enabled in their own config receive the text.
		for (Entity entity : level.m_45933_(null, area)) {
			if (entity instanceof Player player && ConquerorsPlayerConfig.areClashMessagesEnabled(player)) {
				player.m_5661_(Component.m_237113_(message), false);
			}
		}
	}
	
	// Resolve clash immediately for overwhelming victory
	private static void resolveClashImmediately(ServerLevel level, ClashData clash, LivingEntity entity1, LivingEntity entity2) {
		// Send client VFX END
		if (HakiClashVFXConfig.ENABLED.get() && clash.opponent1 != null && clash.opponent2 != null) {
			// This END packet goes only to players near the clash center within
			// CLASH_IMPACT_RADIUS, with intensity 0, and a send failure is ignored so the
			// resolution still runs.
			try {
				PacketHandler.sendToAllNear(
						new HakiClashSyncPacket(
								HakiClashSyncPacket.Kind.END,
								clash.opponent1, clash.opponent2,
								(int)(clash.power1 + clash.power2),
								0f,
								clash.startedAtMs,
								clash.clashTicks,
								clash.shockwaveRadius,
								(float)(clash.power1 - clash.power2)
								),
						clash.clashCenter.f_82479_, clash.clashCenter.f_82480_, clash.clashCenter.f_82481_,
						ConquerorsClashConfig.CLASH_IMPACT_RADIUS.get(), level, null
						);
			} catch (Exception ignored) {}
		}
		
		// Keep bolts consistent with effects
		HakiClashBoltHandler.onClashEnd(entity1, entity2, level);
		
		// The winner is matched by UUID against entity1; any other id makes entity2 the winner.
		LivingEntity winner = (clash.winner.equals(entity1.m_20148_()) ? entity1 : entity2);
		LivingEntity loser = (winner == entity1 ? entity2 : entity1);
		
		// A creative or otherwise immune loser ends the clash with no effects or message, cleaning
		// up at once instead of after a delay.
		if (isCreativeModeImmune(loser)) {
			cleanupClash(clash, level.m_7654_());
			return;
		}
		
		ConquerorsClashAgroFixHandler.markEntityLeavingClashMode(entity1);
		ConquerorsClashAgroFixHandler.markEntityLeavingClashMode(entity2);
		
		// The loser gets three effects, lasting 200, 200 and 100 ticks with amplifiers 4, 4 and 2,
		// and is stopped; the winner gets one effect for 200 ticks at amplifier 2.
		loser.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 4, false, true));
		loser.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 4, false, true));
		loser.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 2, false, true));
		loser.m_20256_(Vec3.f_82478_);
		winner.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, 2, false, true));
		
		spawnInstantWinEffects(level, clash, winner, loser);
		playClashSound(level, clash.clashCenter, "clash_impact", 6.0f, 0.2f);
		
		broadcastWinnerMessage(level, winner, loser, clash.powerGap, true);
		
		// Removal of summoned entities waits 5000 ms, but finalizeClash frees both fighters in
		// activeClashes right away.
		scheduleCleanup(clash, level.m_7654_(), 5000);
		finalizeClash(clash);
	}

	// Lock fighters at their anchors
	private static void lockFighters(LivingEntity entity1, LivingEntity entity2, ClashData clash) {
		// When anchors were not set yet, the current positions become the anchors, so the first
		// call fixes where both fighters stay.
		if (entity1 == null || entity2 == null || clash == null) return;
		
		if (!clash.anchorsSet) {
			clash.anchor1 = entity1.m_20182_();
			clash.anchor2 = entity2.m_20182_();
			clash.anchorsSet = true;
		}
		
		pinFighter(entity1, clash.anchor1);
		pinFighter(entity2, clash.anchor2);
	}
	
	/**
	 * Runs every tick of a clash. The whole body is inside one catch, so a failure partway through
	 * skips the remaining steps for that tick.
	 */
	private static void pinFighter(LivingEntity entity, Vec3 anchor) {
		if (entity == null || anchor == null) return;
		
		try {
			entity.m_20256_(Vec3.f_82478_);
			entity.f_19864_ = true;
			entity.f_19789_ = 0;
			entity.m_6858_(false);
			
			double distanceSq = entity.m_20275_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
			// 0.0025 is 0.05 squared, so drift under 0.05 blocks is tolerated and only larger
			// drift moves the entity back to its anchor.
			if (distanceSq > 0.0025) {
				entity.m_6021_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
				entity.m_20256_(Vec3.f_82478_);
			}
			
			if (entity instanceof Mob mob) {
				try {
					mob.m_21573_().m_26573_();
				} catch (Exception e) {}
				mob.m_6710_(null);
				mob.m_21561_(false);
				mob.m_6862_(false);
			}
			
			// Both effects last only 10 ticks, with amplifiers 9 and 250, and are hidden: not
			// ambient, no particles, no icon. Because pinFighter reapplies them each tick, they
			// expire shortly after pinning stops.
			entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 9, false, false, false));
			entity.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 10, 250, false, false, false));
			
		} catch (Exception e) {}
	}
	
	// Advance an active clash by one tick
	private static void updateClash(LivingEntity entity1, LivingEntity entity2, ClashData clash, MinecraftServer server) {
		// Both counters advance together, once per call; clashTicks alone decides when the clash
		// is resolved.
		clash.clashTicks++;
		clash.powerStruggleTicks++;
		
		// Lock them in place
		lockFighters(entity1, entity2, clash);
		
		// Track positions
		clash.lastOpponent1Pos = entity1.m_20182_();
		clash.lastOpponent2Pos = entity2.m_20182_();
		// The center follows the fighters' live positions, so later packets and resolution sounds
		// use this tick's midpoint.
		clash.clashCenter = entity1.m_20182_().m_82549_(entity2.m_20182_()).m_82490_(0.5);
		
		// Unlike the start intensity, this omits BASE_INTENSITY, e.g. powers 4.0 and 3.0 give 3.5,
		// and TICK packets carry this lower value.
		double intensity = (clash.power1 + clash.power2) * 0.5;
		
		// Server-side continuous effects only when client VFX is disabled
		if (clash.clashTicks % 1 == 0 && !HakiClashVFXConfig.ENABLED.get()) {
			spawnClashContinuousEffects((ServerLevel) entity1.m_9236_(), clash, entity1, entity2, intensity);
		}
		
		
		
		
		// The current motion vector is scaled to a tenth each tick, on top of the pinning above.
		entity1.m_20256_(entity1.m_20184_().m_82490_(0.1));
		entity2.m_20256_(entity2.m_20184_().m_82490_(0.1));
		
		// Resolves 40 ticks before CLASH_DURATION_TICKS, e.g. 200 resolves on tick 160. The return
		// comes before the sync step, so the final tick sends END but no TICK packet.
		if (clash.clashTicks >= (Integer)ConquerorsClashConfig.CLASH_DURATION_TICKS.get() - 40) {
			resolveClash(server, clash);
			return;
		}
		// Client VFX bus tick (no-op when disabled via HakiClashVFXConfig.ENABLED)
		if ((clash.clashTicks % Math.max(1, HakiClashVFXConfig.SYNC_INTERVAL_TICKS.get())) == 0) {
			broadcastClashVFX(
					(ServerLevel) entity1.m_9236_(), clash, entity1, entity2, intensity,
					HakiClashSyncPacket.Kind.TICK, clash.clashTicks
					);
		}
	}
	
	private static void resolveClash(MinecraftServer server, ClashData clash) {
		// The resolved flag makes resolution run once even if it is called again for the same
		// clash.
		if (clash.resolved) return;
		clash.resolved = true;
		// Send client VFX END
		if (HakiClashVFXConfig.ENABLED.get() && clash.opponent1 != null && clash.opponent2 != null) {
			try {
				// Unlike the instant-win path, this END packet goes to every player through
				// sendToAll, not only those near the clash.
				PacketHandler.sendToAll(
						new HakiClashSyncPacket(
								HakiClashSyncPacket.Kind.END,
								clash.opponent1, clash.opponent2,
								(int)(clash.power1 + clash.power2),
								0f,
								clash.startedAtMs,
								clash.clashTicks,
								clash.shockwaveRadius,
								(float)(clash.power1 - clash.power2)
								)
						);
			} catch (Exception ignored) {}
		}

		// Stop bolts when resolving the clash
		// Find the two entities via UUID so we can disconnect them
		for (ServerLevel lvl : server.m_129785_()) {
			// The bolt handler is told once, using the first level that holds both fighters; if
			// none holds both, no onClashEnd call is made.
			LivingEntity e1 = lvl.m_8791_(clash.opponent1) instanceof LivingEntity ? (LivingEntity) lvl.m_8791_(clash.opponent1) : null;
			LivingEntity e2 = lvl.m_8791_(clash.opponent2) instanceof LivingEntity ? (LivingEntity) lvl.m_8791_(clash.opponent2) : null;
			if (e1 != null && e2 != null) {
				HakiClashBoltHandler.onClashEnd(e1, e2, lvl);
				break;
			}
		}

		
		
		LivingEntity winner = null;
		LivingEntity loser = null;
		ServerLevel level = null;
		
		// The winner's level is kept for effects and messages. The loser may be found in another
		// level.
		for (ServerLevel lvl : server.m_129785_()) {
			if (winner == null && clash.winner != null) {
				Entity w = lvl.m_8791_(clash.winner);
				if (w instanceof LivingEntity) {
					winner = (LivingEntity)w;
					level = lvl;
				}
			}
			
			// With no winner id, opponent1 is taken as the loser; otherwise the loser is whichever
			// opponent is not the winner.
			UUID loserId = (clash.winner != null && clash.winner.equals(clash.opponent1)) ? clash.opponent2 : clash.opponent1;
			if (loser == null) {
				Entity l = lvl.m_8791_(loserId);
				if (l instanceof LivingEntity) {
					loser = (LivingEntity)l;
				}
			}
			
			if (winner != null && loser != null) break;
		}
		
		// Effects and messages need both fighters found and passing m_6084_; otherwise the clash
		// is only scheduled for cleanup and finalized.
		if (winner != null && loser != null && winner.m_6084_() && loser.m_6084_()) {
			if (isCreativeModeImmune(loser)) {
				cleanupClash(clash, server);
				return;
			}
			
			ConquerorsClashAgroFixHandler.markEntityLeavingClashMode(winner);
			ConquerorsClashAgroFixHandler.markEntityLeavingClashMode(loser);
			
			ClashOutcome outcome = determineOutcome(clash.powerGap);
			applyClashEffects(winner, loser, outcome, level);
			
			spawnClashResolutionEffects(level, clash, winner, loser);
			playClashSound(level, clash.clashCenter, "clash_explosion", 6.0f, 0.2f);
			
			// The resolution message has its own key, separate from the start message, so each
			// shows once per clashId.
			if (!shownClashMessages.contains(clash.clashId + "_resolution")) {
				broadcastWinnerMessage(level, winner, loser, clash.powerGap, false);
				shownClashMessages.add(clash.clashId + "_resolution");
			}
		}
		
		// A 3000 ms delay here, against 5000 ms after an instant win.
		scheduleCleanup(clash, server, 3000);
		finalizeClash(clash);
	}
	
	/**
	 * Durations and amplifiers rise with the outcome tier, e.g. the loser's first effect goes
	 * 60/0, 100/1, 140/2 (ticks and amplifier). OVERWHELMING_VICTORY adds nothing here because
	 * instantWin covers that same gap range, and those clashes get their effects in
	 * resolveClashImmediately.
	 */
	private static void applyClashEffects(LivingEntity winner, LivingEntity loser, ClashOutcome outcome, ServerLevel level) {
		switch (outcome) {
		case EVEN_MATCH:
			loser.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0, false, true));
			winner.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, 0, false, true));
			break;
			
		case MINOR_ADVANTAGE:
			loser.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1, false, true));
			loser.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 0, false, true));
			winner.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 100, 1, false, true));
			break;
			
		case STRONG_ADVANTAGE:
			loser.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 140, 2, false, true));
			loser.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 1, false, true));
			loser.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 0, false, true));
			winner.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 140, 2, false, true));
			winner.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 1, false, true));
			break;
			
		case OVERWHELMING_VICTORY:
			break;
		}
	}
	
	// Summon Haoshoku Haki entity
	private static void summonHaoshokuHakiEntity(ServerLevel level, LivingEntity entity, ClashData clash, double intensity) {
	}
		
	// Spawn animated clash rings
	private static void spawnAnimatedClashRings(ServerLevel level, ClashData clash, LivingEntity entity1, LivingEntity entity2) {
	}

	private static void spawnClashInitiationEffects(ServerLevel level, ClashData clash, LivingEntity e1, LivingEntity e2) {
	}

	private static void spawnClashContinuousEffects(ServerLevel level, ClashData clash, LivingEntity e1, LivingEntity e2, double intensity) {
	}
	
	private static void spawnClashResolutionEffects(ServerLevel level, ClashData clash, LivingEntity winner, LivingEntity loser) {
	}
	
	private static void spawnInstantWinEffects(ServerLevel level, ClashData clash, LivingEntity winner, LivingEntity loser) {
	}
	
	// Play clash sound
	private static void playClashSound(ServerLevel level, Vec3 position, String soundType, float volume, float pitch) {
	}
	
	// Broadcast winner message
	private static void broadcastWinnerMessage(ServerLevel level, LivingEntity winner, LivingEntity loser, double powerGap, boolean instant) {
		// Recipients are found around the winner's position, not the clash center.
		AABB area = new AABB(winner.m_20182_(), winner.m_20182_()).m_82400_(100.0);
		
		String dominance;
		// An instant win always reads OVERWHELMS. Otherwise the absolute gap picks the word, e.g.
		// -2.2 gives 2.2 and DOMINATES, and 3.0 or more gives CRUSHES.
		if (instant) {
			dominance = "OVERWHELMS";
		} else if (Math.abs(powerGap) >= 3.0) {
			dominance = "CRUSHES";
		} else if (Math.abs(powerGap) >= 2.0) {
			dominance = "DOMINATES";
		} else {
			dominance = "DEFEATS";
		}
		
		String message = String.format(
				"\u00a74\u00a7l!! %s %s %s! !!\n\u00a77Power Gap: \u00a76%.1f",
				winner.m_7755_().getString(), dominance, loser.m_7755_().getString(), Math.abs(powerGap)
				);
		
		for (Entity e : level.m_45933_(null, area)) {
			if (e instanceof Player player && ConquerorsPlayerConfig.areClashMessagesEnabled(player)) {
				player.m_5661_(Component.m_237113_(message), false);
			}
		}
	}
	
	// Schedule cleanup
	private static void scheduleCleanup(ClashData clash, MinecraftServer server, long delay) {
		// The task fires on the Timer's own thread, so the entity removal is handed back to the
		// server thread through server.execute.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				server.execute(() -> cleanupSummonedEntities(clash, server));
			}
		}, delay);
	}
	
	private static void cleanupSummonedEntities(ClashData clash, MinecraftServer server) {
		// Every summoned id is looked up in every level; the list is cleared afterwards so running
		// cleanup again removes nothing.
		for (UUID entityId : clash.summonedEntities) {
			for (ServerLevel level : server.m_129785_()) {
				Entity entity = level.m_8791_(entityId);
				if (entity != null && entity.m_6084_()) {
					entity.m_146870_();
				}
			}
		}
		clash.summonedEntities.clear();
	}
	
	/**
	 * Immediate variant with no timer, used when the loser is immune.
	 */
	private static void cleanupClash(ClashData clash, MinecraftServer server) {
		cleanupSummonedEntities(clash, server);
		finalizeClash(clash);
	}
	
	/**
	 * Removes both registrations and marks the clash resolved so resolveClash ignores it
	 * afterwards; lastClashTime is kept, so the cooldown still applies.
	 */
	private static void finalizeClash(ClashData clash) {
		clash.isActive = false;
		clash.resolved = true;
		activeClashes.remove(clash.opponent1);
		activeClashes.remove(clash.opponent2);
	}
	
	
	// Send clash VFX sync packet to nearby clients
	
	private static void broadcastClashVFX(
			ServerLevel level, ClashData clash, LivingEntity e1, LivingEntity e2,
			double totalIntensity, HakiClashSyncPacket.Kind kind, int tick) {

		// With client VFX disabled, no packet is built or sent.
		if (!HakiClashVFXConfig.ENABLED.get()) return;
		
		if (level == null || clash == null || e1 == null || e2 == null || e1.m_20148_() == null || e2.m_20148_() == null) return;
		try {
			// The intensity is passed through Mth.m_14008_ with bounds 0.4 and 4.0 before being
			// narrowed to float.
			float intensity = (float) Mth.m_14008_(totalIntensity, 0.4, 4.0);
			// Signed like powerGap: positive means opponent1 is stronger.
			float powerDelta = (float) (clash.power1 - clash.power2);
			HakiClashSyncPacket pkt = new HakiClashSyncPacket(
					kind,
					e1.m_20148_(), e2.m_20148_(),
					(int)(clash.power1 + clash.power2),
					intensity,
					clash.startedAtMs,
					tick,
					clash.shockwaveRadius,   // radius
					powerDelta
					);
			// Only players near the clash center within CLASH_IMPACT_RADIUS receive the packet; a
			// send failure is ignored.
			PacketHandler.sendToAllNear(
					pkt,
					clash.clashCenter.f_82479_, clash.clashCenter.f_82480_, clash.clashCenter.f_82481_,
					ConquerorsClashConfig.CLASH_IMPACT_RADIUS.get(),
					level, null
					);
		} catch (Exception ignored) {}
	}
	
	private static boolean isInCombat(LivingEntity entity) {
		return true;
	}
	
	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (!GameRuleHelper.isConquerorsReworkEnabledServer()) return;
		if (!GameRuleHelper.isHakiClashEnabledServer()) return;
	}
	
	
	
	// Clean up tracking on death
	
	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		// Cleanup is skipped when the rework game rule is off. Only the dying entity's own entries
		// are removed, which also clears its cooldown.
		if (!GameRuleHelper.isConquerorsReworkEnabledServer()) return;
		UUID id = event.getEntity().m_20148_();
		conquerorsUsers.remove(id);
		activeClashes.remove(id);
		lastClashTime.remove(id);
	}
	
	
	
}
