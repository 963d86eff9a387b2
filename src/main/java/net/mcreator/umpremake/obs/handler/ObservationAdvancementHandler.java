/*
 * Grants a player's Observation Haki dodge-ability and tier advancements once their haki level,
 * grade advancements and, for tier 4, Kaido kill count meet the thresholds in the index-aligned
 * arrays below, then sends the tier flags to the client. Server player ticks run evaluateAndGrant
 * every 20 ticks and save kill counters every 600. Login loads counters from the player's
 * persistent NBT before evaluating and syncing, and logout saves them and drops the in-memory
 * entry. Other handlers ask about unlocks through the static can* methods, while range and
 * auto-dodge chance come from the synced client cache.
 */
package net.mcreator.umpremake.obs.handler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.entity.CharlotteKatakuriEntity;
import net.mcreator.minepiece.entity.GolDRogerEntity;
import net.mcreator.minepiece.entity.ImuEntity;
import net.mcreator.minepiece.entity.KaidouEntity;
import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.entity.ShanksEntity;
import net.mcreator.umpremake.KaidoDragonManager;
import net.mcreator.umpremake.obs.capability.DodgeChargesCapability;
import net.mcreator.umpremake.obs.network.ObservationAdvancementSyncPacket;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Handles Observation Haki tier progression based on haki level + kills + grade advancements.
 *
 * Tier unlock requirements:
 *
 *   Tier 1 (umpremake:observation_tier1)
 *     - grade_30_m advancement
 *     - Haki level 3
 *
 *   Tier 2 (umpremake:observation_tier2)
 *     - grade_100_m advancement
 *     - Haki level 5
 *     - Requires Tier 1
 *
 *   Tier 3 (umpremake:observation_tier3)
 *     - grade_300_m advancement
 *     - Haki level 7
 *     - Requires Tier 2
 *
 *   Tier 4 (umpremake:observation_tier4)
 *     - grade_500_m advancement
 *     - Haki level 8
 *     - Requires Tier 3 + 1 Kaido kill
 *
 *   Tier 5 (umpremake:observation_tier5)
 *     - grade_1500_m advancement
 *     - Haki level 9
 *     - Requires Tier 4
 */
public class ObservationAdvancementHandler {

	/**
	 * Kill counters keyed by player UUID. Entries are created lazily by getData, replaced by
	 * loadPlayerData at login and removed at logout, so between sessions they exist only in the
	 * player's persistent NBT.
	 */
	private static final Map<UUID, PlayerObservationData> playerData = new ConcurrentHashMap<>();

	// Tier advancement IDs
	private static final String[] TIER_IDS = {
		"umpremake:observation_tier1",
		"umpremake:observation_tier2",
		"umpremake:observation_tier3",
		"umpremake:observation_tier4",
		"umpremake:observation_tier5"
	};

	// Grade advancements as prerequisites
	private static final String[] TIER_GRADES = {
		"minepiece:grade_30_m",   // Tier 1
		"minepiece:grade_100_m",  // Tier 2
		"minepiece:grade_300_m",  // Tier 3
		"minepiece:grade_500_m",  // Tier 4
		"minepiece:grade_1500_m"  // Tier 5
	};

	/**
	 * Minimum haki level per tier, index-aligned with TIER_IDS and TIER_GRADES; index 3 (tier 4)
	 * needs level 8.
	 */
	private static final int[] TIER_LEVELS = {3, 5, 7, 8, 9};

	// Dodge ability advancement IDs
	private static final String[] DODGE_IDS = {
		"umpremake:observation_entity_detection",
		"umpremake:observation_dodge_unlocked",
		"umpremake:observation_auto_dodge",
		"umpremake:observation_teleport_dodge",
		"umpremake:observation_future_sight"
	};
	/**
	 * Index-aligned with DODGE_IDS and DODGE_GRADES; for example, observation_auto_dodge at index
	 * 2 needs haki level 5 plus grade_300_m.
	 */
	private static final int[] DODGE_LEVELS = {2, 4, 5, 7, 10};
	private static final String[] DODGE_GRADES = {
		"minepiece:grade_30_m",
		"minepiece:grade_100_m",
		"minepiece:grade_300_m",
		"minepiece:grade_500_m",
		"minepiece:grade_1500_m"
	};

	// Boss entity classes
	static final Class<?>[] BOSS_CLASSES = {
		KaidouEntity.class,
		ImuEntity.class,
		ShanksEntity.class,
		GolDRogerEntity.class,
		CharlotteKatakuriEntity.class,
		LuffyWanoCountryEntity.class
	};

	/**
	 * Only the END phase on the server does work, so it runs once per tick. The player's tick
	 * counter spaces evaluation every 20 ticks and a counter save every 600, which is once a
	 * second and once every 30 seconds at 20 ticks per second.
	 */
	@SubscribeEvent
	public void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.player != null && !GameRuleHelper.isObservationReworkEnabled(event.player)) return;
		if (event.phase != TickEvent.Phase.END) return;
		if (!(event.player instanceof ServerPlayer player)) return;
		if (player.m_9236_().m_5776_()) return;

		if (player.f_19797_ % 20 == 0) {
			evaluateAndGrant(player);
		}
		if (player.f_19797_ % 600 == 0) {
			savePlayerData(player);
		}
	}

	/**
	 * Counters are loaded before evaluateAndGrant so the first evaluation sees the saved Kaido
	 * kill count rather than a fresh zero entry from getData.
	 */
	@SubscribeEvent
	public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		if (!GameRuleHelper.isObservationReworkEnabledServer()) return;
		if (event.getEntity() instanceof ServerPlayer player) {
			loadPlayerData(player);
			evaluateAndGrant(player);
			syncToClient(player);
		}
	}

	/**
	 * Saves before removing so the counters survive in NBT; savePlayerData writes nothing when no
	 * entry exists.
	 */
	@SubscribeEvent
	public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (!GameRuleHelper.isObservationReworkEnabledServer()) return;
		Player player = event.getEntity();
		if (player != null) {
			savePlayerData(player);
			playerData.remove(player.m_20148_());
		}
	}

	@SubscribeEvent
	public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
		if (!GameRuleHelper.isObservationReworkEnabledServer()) return;
		if (event.getEntity() instanceof ServerPlayer player) {
			evaluateAndGrant(player);
			syncToClient(player);
		}
	}

	@SubscribeEvent
	public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (!GameRuleHelper.isObservationReworkEnabledServer()) return;
		if (event.getEntity() instanceof ServerPlayer player) {
			syncToClient(player);
		}
	}

	/**
	 * Counts a kill only when the damage source's responsible entity is a server player. Entities
	 * that KaidoDragonManager reports as owned dragons are not counted as Kaido. Each counted
	 * Kaido kill is saved at once and announced in chat with the running total. Imu kills are
	 * saved silently and are not read by evaluateAndGrant.
	 */
	@SubscribeEvent
	public void onEntityKilled(LivingDeathEvent event) {
		if (!GameRuleHelper.isObservationReworkEnabledServer()) return;
		if (event.getSource().m_7639_() instanceof ServerPlayer player) {
			PlayerObservationData data = getData(player);

			if (event.getEntity() instanceof KaidouEntity
				&& !KaidoDragonManager.isOwnedDragon(event.getEntity())) {
				data.kaidouKills++;
				savePlayerData(player);
				player.m_213846_(Component.m_237113_("§6Kaido defeated! (" + data.kaidouKills + " kills)"));
			}

			if (event.getEntity() instanceof ImuEntity) {
				data.imuKills++;
				savePlayerData(player);
			}
		}
	}

	/**
	 * Runs three passes: dodge abilities, then tiers, then Future Sight. Each candidate is checked
	 * with hasAdvancement first, so owned advancements are skipped and the unlock effect plays
	 * only on a new grant. An ID the server does not know reads as not owned, so its gate never
	 * opens. The method always ends by sending a sync packet, so tick-driven calls send one about
	 * every second.
	 */
	public void evaluateAndGrant(ServerPlayer player) {
		int level = HakiUtils.getHakiLevel(player);
		PlayerObservationData data = getData(player);

		// Dodge ability advancements
		for (int i = 0; i < DODGE_IDS.length; i++) {
			if (level >= DODGE_LEVELS[i]
				&& hasAdvancement(player, DODGE_GRADES[i])
				&& !hasAdvancement(player, DODGE_IDS[i])) {
				grantAdvancement(player, DODGE_IDS[i]);
				unlockEffect(player, 1);
			}
		}

		// Tier advancements — grade is the gate, boss only for tier 4 (Kaido)
		for (int i = 0; i < 5; i++) {
			// Tiers must come in order, so index i needs tier i-1 already granted. Because the
			// loop runs upward, granting tier 1 lets tier 2 pass in the same call when its other
			// gates are met.
			boolean prevTier = (i == 0) || hasAdvancement(player, TIER_IDS[i - 1]);
			// Only index 3 (tier 4) has a boss gate. Example: level 9 with grade_500_m,
			// grade_1500_m and tiers 1 to 3 but zero Kaido kills fails here, and tier 5 then fails
			// its prevTier check too.
			boolean bossReq = (i != 3) || data.kaidouKills >= 1;

			if (level >= TIER_LEVELS[i]
				&& hasAdvancement(player, TIER_GRADES[i])
				&& prevTier && bossReq
				&& !hasAdvancement(player, TIER_IDS[i])) {

				grantAdvancement(player, TIER_IDS[i]);
				unlockEffect(player, i + 1);
				syncToClient(player);
			}
		}

		// Tier 5 at level 10 → Future Sight unlock
		if (level >= 10
			&& hasAdvancement(player, "umpremake:observation_tier5")
			&& !hasAdvancement(player, "umpremake:observation_future_sight")) {
			grantAdvancement(player, "umpremake:observation_future_sight");
			unlockEffect(player, 5);
			syncToClient(player);
		}

		// Sync Future Sight tier advancements
		LazyOptional<DodgeChargesCapability> capOpt = player.getCapability(DodgeChargesCapability.CAPABILITY);
		// The Future Sight sub-tier advancements follow the capability's tier counter.
		// grantAdvancement awards nothing when every criterion is already done, so repeating this
		// on each evaluation grants nothing new.
		capOpt.ifPresent(cap -> {
			int fsTier = cap.getFutureSightTier();
			if (fsTier >= 1) grantAdvancement(player, "umpremake:future_sight_t1");
			if (fsTier >= 2) grantAdvancement(player, "umpremake:future_sight_t2");
			if (fsTier >= 3) grantAdvancement(player, "umpremake:future_sight_t3");
		});

		syncToClient(player);
	}

	/**
	 * Sends the unlock text to the player's chat, then places tier*12 particles evenly on a
	 * horizontal ring of radius 1.5, one block above the player's position, and plays a sound.
	 * Example: tier 5 gives 60 particles spaced 6 degrees apart.
	 */
	private void unlockEffect(ServerPlayer player, int tier) {
		player.m_5661_(Component.m_237113_("§b§l⚡ OBSERVATION UNLOCKED ⚡"), false);
		if (player.m_9236_() instanceof ServerLevel serverLevel) {
			Vec3 pos = player.m_20182_();
			int count = tier * 12;
			for (int i = 0; i < count; i++) {
				double angle = 2.0 * Math.PI * i / count;
				serverLevel.m_8767_(
					net.minecraft.core.particles.ParticleTypes.f_123760_,
					pos.f_82479_ + Math.cos(angle) * 1.5,
					pos.f_82480_ + 1.0,
					pos.f_82481_ + Math.sin(angle) * 1.5,
					1, 0, 0.15, 0, 0.03);
			}
			serverLevel.m_5594_(null, player.m_20183_(),
				net.minecraft.sounds.SoundEvents.f_12275_,
				net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.0F);
		}
	}

	/** Grant any advancement by ID. */
	public static void grantObservationAdvancement(ServerPlayer player, String id) {
		// Completes the advancement by awarding each remaining criterion. With no server or an
		// unknown ID it returns without a message, unlike grantAdvancement, which logs a warning.
		if (player.m_20194_() == null) return;
		net.minecraft.advancements.Advancement adv =
			player.m_20194_().m_129889_().m_136041_(
				new net.minecraft.resources.ResourceLocation(id));
		if (adv == null) return;
		net.minecraft.advancements.AdvancementProgress progress =
			player.m_8960_().m_135996_(adv);
		if (!progress.m_8193_()) {
			for (String criterion : progress.m_8219_()) {
				player.m_8960_().m_135988_(adv, criterion);
			}
		}
	}

	/**
	 * Uses the same completion steps as grantObservationAdvancement. evaluateAndGrant calls this
	 * one, so an unregistered ID in the arrays appears in the log.
	 */
	public void grantAdvancement(ServerPlayer player, String id) {
		if (player.m_20194_() == null) return;
		net.minecraft.advancements.Advancement adv =
			player.m_20194_().m_129889_().m_136041_(
				new net.minecraft.resources.ResourceLocation(id));
		if (adv == null) {
			net.mcreator.umpremake.umpremake.LOGGER.warn("Advancement not found: {}", id);
			return;
		}
		net.minecraft.advancements.AdvancementProgress progress =
			player.m_8960_().m_135996_(adv);
		if (!progress.m_8193_()) {
			for (String criterion : progress.m_8219_()) {
				player.m_8960_().m_135988_(adv, criterion);
			}
		}
	}

	/**
	 * Returns true only when the advancement exists and is fully done; partly met criteria count
	 * as not owned.
	 */
	public boolean hasAdvancement(ServerPlayer player, String id) {
		if (player.m_20194_() == null) return false;
		net.minecraft.advancements.Advancement adv =
			player.m_20194_().m_129889_().m_136041_(
				new net.minecraft.resources.ResourceLocation(id));
		if (adv == null) return false;
		return player.m_8960_().m_135996_(adv).m_8193_();
	}

	// ========== PUBLIC UTILITIES ==========

	public static boolean canManualDodge(ServerPlayer player) {
		return hasAdvancementStatic(player, "umpremake:observation_dodge_unlocked");
	}

	public static boolean canAutoDodge(ServerPlayer player) {
		return hasAdvancementStatic(player, "umpremake:observation_auto_dodge");
	}

	public static boolean canTeleportDodge(ServerPlayer player) {
		return hasAdvancementStatic(player, "umpremake:observation_teleport_dodge");
	}

	public static boolean canFutureSight(ServerPlayer player) {
		return hasAdvancementStatic(player, "umpremake:observation_future_sight");
	}

	private static boolean hasAdvancementStatic(ServerPlayer player, String id) {
		if (player.m_20194_() == null) return false;
		net.minecraft.advancements.Advancement adv =
			player.m_20194_().m_129889_().m_136041_(
				new net.minecraft.resources.ResourceLocation(id));
		return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
	}

	/**
	 * Builds the five tier flags and three Future Sight flags from completed advancements and
	 * sends them to the player. The dodge-ability advancements are not part of this packet.
	 */
	public void syncToClient(ServerPlayer player) {
		ObservationAdvancementSyncPacket.ClientCache cache =
			new ObservationAdvancementSyncPacket.ClientCache();

		cache.tier1 = hasAdvancement(player, "umpremake:observation_tier1");
		cache.tier2 = hasAdvancement(player, "umpremake:observation_tier2");
		cache.tier3 = hasAdvancement(player, "umpremake:observation_tier3");
		cache.tier4 = hasAdvancement(player, "umpremake:observation_tier4");
		cache.tier5 = hasAdvancement(player, "umpremake:observation_tier5");

		cache.futureSightT1 = hasAdvancement(player, "umpremake:future_sight_t1");
		cache.futureSightT2 = hasAdvancement(player, "umpremake:future_sight_t2");
		cache.futureSightT3 = hasAdvancement(player, "umpremake:future_sight_t3");

		net.mcreator.umpremake.obs.network.NetworkHandler.sendToPlayer(
			new ObservationAdvancementSyncPacket(cache), player);
	}

	/**
	 * Looks up the client cache by the player's UUID and returns the range of the highest owned
	 * tier: 15, 25, 40, 60 or 80, or 0 with no tier. Checks run from tier 5 down, so a player
	 * holding tiers 1 to 3 gets 40.
	 */
	public int getObservationRange(net.minecraft.world.entity.player.Player player, int baseLevel) {
		ObservationAdvancementSyncPacket.ClientCache cache =
			net.mcreator.umpremake.obs.network.ObservationAdvancementSyncPacket
				.getClientCache(player.m_20148_());

		if (cache.tier5) return 80;
		if (cache.tier4) return 60;
		if (cache.tier3) return 40;
		if (cache.tier2) return 25;
		if (cache.tier1) return 15;
		return 0;
	}

	/**
	 * Uses the same highest-tier-wins lookup as getObservationRange, giving a probability from
	 * 0.04 at tier 1 up to 0.25 at tier 5.
	 */
	public double getAutoDodgeChance(net.minecraft.world.entity.player.Player player) {
		ObservationAdvancementSyncPacket.ClientCache cache =
			net.mcreator.umpremake.obs.network.ObservationAdvancementSyncPacket
				.getClientCache(player.m_20148_());

		if (cache.tier5) return 0.25;
		if (cache.tier4) return 0.18;
		if (cache.tier3) return 0.12;
		if (cache.tier2) return 0.07;
		if (cache.tier1) return 0.04;
		return 0.0;
	}

	// ========== INTERNAL DATA ==========

	private static class PlayerObservationData {
		int kaidouKills = 0;
		int imuKills = 0;
	}

	/**
	 * Creates a zeroed entry on first use, so callers always get a record.
	 */
	private static PlayerObservationData getData(ServerPlayer player) {
		return playerData.computeIfAbsent(player.m_20148_(), k -> new PlayerObservationData());
	}

	/**
	 * Replaces the ObservationProgress compound in the player's persistent NBT with the current
	 * counters.
	 */
	private static void savePlayerData(net.minecraft.world.entity.player.Player player) {
		PlayerObservationData data = playerData.get(player.m_20148_());
		if (data != null) {
			CompoundTag nbt = new CompoundTag();
			nbt.m_128405_("KaidouKills", data.kaidouKills);
			nbt.m_128405_("ImuKills", data.imuKills);
			player.getPersistentData().m_128365_("ObservationProgress", nbt);
		}
	}

	/**
	 * Replaces the map entry only when saved data exists; otherwise getData later creates one with
	 * zero counters. Keys missing inside the compound read as 0.
	 */
	private static void loadPlayerData(net.minecraft.world.entity.player.Player player) {
		if (player.getPersistentData().m_128441_("ObservationProgress")) {
			CompoundTag nbt = player.getPersistentData().m_128469_("ObservationProgress");
			PlayerObservationData data = new PlayerObservationData();
			data.kaidouKills = nbt.m_128451_("KaidouKills");
			data.imuKills = nbt.m_128451_("ImuKills");
			playerData.put(player.m_20148_(), data);
		}
	}
}
