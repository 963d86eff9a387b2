/*
 * Grants two bounty-rank advancements once a player's bounty reaches 4,500,000 or 5,500,000, and
 * holds the matching Max Energy floor (5000 or 6500) across ticks, login, logout, respawn, death
 * cloning and dimension changes. Each claim is stored as a boolean flag in the player's persistent
 * data. Those flags, together with the live bounty, pick the tier that reassertBonusIfPresent and
 * ensureMaxEnergy raise the player to. The per-tick handler also forces the player's bounty limit
 * and a game rule up to fixed minimums, even when the bonus rule is off. Max and former energy are
 * only ever raised, so repeated calls from several events leave reached values in place.
 */
package net.mcreator.umpremake.advancement;

import net.mcreator.minepiece.init.MinepieceModGameRules;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// One-way advancement claim on reaching bounty ranks + sticky Max Energy bonuses.
@Mod.EventBusSubscriber(modid = "umpremake")
public class BountyRankAdvancementHandler {

	/**
	 * Advancement ids granted at each tier; when an id is not loaded, grantAdvancement returns
	 * false and no flag is set.
	 */
	private static final String ADV_EMPEROR = "minepiece:grade_4500_m";
	private static final String ADV_KING = "minepiece:grade_5500_m";
	/**
	 * The claim flags keep a tier after the bounty drops; the last-bounty key lets the tick
	 * handler skip ticks where nothing changed.
	 */
	private static final String NBT_GRANTED_EMPEROR = "umpremake_bounty_emperor_granted";
	private static final String NBT_GRANTED_KING = "umpremake_bounty_king_granted";
	private static final String NBT_LAST_BOUNTY = "umpremake_bounty_last";
	/**
	 * Bounties are compared with >=, so exactly 4,500,000 already qualifies for the lower tier and
	 * exactly 5,500,000 for the higher.
	 */
	private static final double EMPEROR_THRESHOLD = 4_500_000D;
	private static final double KING_THRESHOLD = 5_500_000D;
	private static final double EMPEROR_MAX_ENERGY = 5000D;
	private static final double KING_MAX_ENERGY = 6500D;
	/**
	 * Number of ticks between forced checks; on other ticks the grant pass runs only when the
	 * bounty has moved since the stored value.
	 */
	private static final int RECONCILE_INTERVAL = 100;

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Each tick fires in two phases; handling only END makes the work run once per tick.
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		// Player instances that are not server players are skipped, so all grants and syncs happen
		// on the server.
		if (!(event.player instanceof ServerPlayer player)) {
			return;
		}

		// Keep our bounty cap consistent on all worlds and migrate the limit.
		ensureBountyCap(player);

		// The cap is enforced before this check, so it applies even when the bonus rule is
		// disabled.
		if (!isEnabled(player.m_9236_())) {
			return;
		}

		// True on every 100th value of f_19797_, such as 0, 100 and 200, which forces a full grant
		// pass even if the bounty is unchanged.
		boolean fullCheck = (player.f_19797_ % RECONCILE_INTERVAL) == 0;
		MinepieceModVariables.PlayerVariables pv = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null)
			return;

		// Re-assert tiered Max Energy from the claim flags or the current bounty.
		reassertBonusIfPresent(player, pv);

		double currentBounty = pv.PlayerBounty;
		double lastBounty = player.getPersistentData().m_128459_(NBT_LAST_BOUNTY);
		// Example: a stored 4,499,999.8 and a current 4,500,000 differ by 0.2, so nothing happens
		// until the next check tick; a gain of 1 passes at once.
		if (!fullCheck && Math.abs(currentBounty - lastBounty) < 0.5D) {
			return;
		}

		// Grant higher tier first, then the lower one if needed, then re-assert final Max Energy.
		tryGrantKing(player, pv, currentBounty);
		tryGrantEmperor(player, pv, currentBounty);
		reassertBonusIfPresent(player, pv);
		// Storing the bounty after the pass is what lets later ticks return early at the 0.5
		// comparison.
		player.getPersistentData().m_128347_(NBT_LAST_BOUNTY, currentBounty);
	}

	/**
	 * Raises the player's bounty limit to at least 6,000,000 and syncs only if it changed, then
	 * raises the bounty-limit game rule to at least 60. It runs every server tick for every
	 * player. Any exception from the rule lookup or update is swallowed and the rule is left as it
	 * was.
	 */
	private static void ensureBountyCap(ServerPlayer player) {
		MinepieceModVariables.PlayerVariables pv = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null)
			return;

		if (pv.PlayerBountyLimit < 6_000_000D) {
			pv.PlayerBountyLimit = 6_000_000D;
			pv.syncPlayerVariables(player);
		}

		try {
			var level = player.m_9236_();
			var rules = level.m_46469_();
			int cur = rules.m_46215_(MinepieceModGameRules.MINEPIECE_PLAYER_BOUNTY_LIMIT);
			if (cur < 6 * 10) {
				// The rule is only raised, never lowered: a value of 80 is left alone.
				rules.<GameRules.IntegerValue>m_46170_(MinepieceModGameRules.MINEPIECE_PLAYER_BOUNTY_LIMIT).m_151489_(6 * 10, player.m_20194_());
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * On logout, writes the highest claimed tier into the capability so the stored values carry
	 * the bonus; King wins when both flags are set.
	 */
	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (player.m_9236_().m_5776_())
			return;
		if (!isEnabled(player.m_9236_()))
			return;
		MinepieceModVariables.PlayerVariables pv = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null)
			return;

		// Persist highest tier Max Energy (6500 > 5000).
		if (hasKingBonus(player)) {
			ensureMaxEnergy(pv, KING_MAX_ENERGY, player);
		} else if (hasEmperorBonus(player)) {
			ensureMaxEnergy(pv, EMPEROR_MAX_ENERGY, player);
		}
	}

	/**
	 * Raises Max and former energy to the tier target without refilling, and only clamps current
	 * energy down to Max. It syncs only when something changed, so calling it every tick does not
	 * resend data. Example: a King flag keeps 6500 after the bounty falls to 1,000,000, and a
	 * 4,600,000 bounty earns 5000 even if the advancement was never granted.
	 */
	private static void reassertBonusIfPresent(ServerPlayer player, MinepieceModVariables.PlayerVariables pv) {
		// Prefer persisted claim flags; also infer from current bounty if flags are missing.
		boolean isKing = hasKingBonus(player) || pv.PlayerBounty >= KING_THRESHOLD;
		boolean isEmperor = hasEmperorBonus(player) || pv.PlayerBounty >= EMPEROR_THRESHOLD;
		if (!isEmperor) {
			// Read only when neither the Emperor flag nor the bounty qualifies; hasEmperorBonus
			// already checks this key too.
			isEmperor = player.getPersistentData().m_128471_("umpremake_bounty_yonko_granted");
		}

		double target;
		if (isKing) {
			target = KING_MAX_ENERGY;
		} else if (isEmperor) {
			target = EMPEROR_MAX_ENERGY;
		} else {
			return;
		}

		// Tier bonus is based on the current bounty: Emperor(4.5M) -> 5000, King(5.5M) -> 6500.
		if (pv.PlayerBounty >= KING_THRESHOLD) {
			target = KING_MAX_ENERGY;
		}

		boolean changed = false;
		if (pv.PlayerEnergyMAX < target) {
			pv.PlayerEnergyMAX = target;
			changed = true;
		}
		if (pv.PlayerEnergyFormer < target) {
			pv.PlayerEnergyFormer = target;
			changed = true;
		}
		// Max may already sit above the target from other sources and is never lowered here, but
		// energy above it is cut down.
		if (pv.PlayerEnergy > pv.PlayerEnergyMAX) {
			pv.PlayerEnergy = pv.PlayerEnergyMAX;
			changed = true;
		}
		if (changed) {
			pv.syncPlayerVariables(player);
		}
	}

	/**
	 * Below the threshold nothing happens, and with the flag set it only re-asserts energy.
	 * Otherwise the flag, bonus and chat message all depend on grantAdvancement returning true. A
	 * player who already completed the advancement gets no flag and relies on the bounty check in
	 * reassertBonusIfPresent.
	 */
	private static void tryGrantEmperor(ServerPlayer player, MinepieceModVariables.PlayerVariables pv, double bounty) {
		if (bounty < EMPEROR_THRESHOLD)
			return;

		if (player.getPersistentData().m_128471_(NBT_GRANTED_EMPEROR)) {
			reassertBonusIfPresent(player, pv); // backfill existing players
			return;
		}

		if (grantAdvancement(player, ADV_EMPEROR)) {
			player.getPersistentData().m_128379_(NBT_GRANTED_EMPEROR, true);
			applyMaxEnergyBonus(pv, EMPEROR_MAX_ENERGY, player);
			player.m_5661_(Component.m_237113_("\u00a76[\u00a7eBounty\u00a76] \u00a7aYou have risen to \u00a7eEmperor of the Sea\u00a7a! \u00a77(Max Energy -> 5000)"), false);
		}
	}

	/**
	 * Same flow as tryGrantEmperor for the higher tier; it does not set the Emperor flag.
	 */
	private static void tryGrantKing(ServerPlayer player, MinepieceModVariables.PlayerVariables pv, double bounty) {
		if (bounty < KING_THRESHOLD)
			return;

		if (player.getPersistentData().m_128471_(NBT_GRANTED_KING)) {
			reassertBonusIfPresent(player, pv); // backfill existing players
			return;
		}

		if (grantAdvancement(player, ADV_KING)) {
			player.getPersistentData().m_128379_(NBT_GRANTED_KING, true);
			applyMaxEnergyBonus(pv, KING_MAX_ENERGY, player);
			player.m_5661_(Component.m_237113_("\u00a76[\u00a7eBounty\u00a76] \u00a7aYou are the \u00a74\u00a7lKing of the Pirates\u00a7r\u00a7a! \u00a77(Max Energy -> 6500)"), false);
		}
	}

	/**
	 * Unlike reassertBonusIfPresent, this refills current energy to Max and always syncs. Example:
	 * with Max at 7000 and a target of 5000, Max stays 7000 and energy is refilled to 7000.
	 */
	private static void applyMaxEnergyBonus(MinepieceModVariables.PlayerVariables pv, double targetMax, ServerPlayer player) {
		// Use max() so re-running never reduces.
		double currentMax = pv.PlayerEnergyMAX;
		double newMax = Math.max(currentMax, targetMax);
		if (newMax > currentMax) {
			pv.PlayerEnergyMAX = newMax;
		}

		// Keep "former/base" Max Energy at least at the target.
		if (pv.PlayerEnergyFormer < targetMax) {
			pv.PlayerEnergyFormer = targetMax;
		}

		// If current energy is lower than max, refill to max.
		if (pv.PlayerEnergy < pv.PlayerEnergyMAX) {
			pv.PlayerEnergy = pv.PlayerEnergyMAX;
		}

		pv.syncPlayerVariables(player);
	}

	/**
	 * Does the same raise and refill as applyMaxEnergyBonus for logout, respawn and the delayed
	 * respawn task; a higher Max is left untouched.
	 */
	private static void ensureMaxEnergy(MinepieceModVariables.PlayerVariables pv, double targetMax, ServerPlayer player) {
		// Raise max and former Max Energy to at least the target, then refill energy.
		if (pv.PlayerEnergyMAX < targetMax) {
			pv.PlayerEnergyMAX = targetMax;
		}
		if (pv.PlayerEnergyFormer < targetMax) {
			pv.PlayerEnergyFormer = targetMax;
		}
		if (pv.PlayerEnergy < pv.PlayerEnergyMAX) {
			pv.PlayerEnergy = pv.PlayerEnergyMAX;
		}
		pv.syncPlayerVariables(player);
	}

	/**
	 * Returns false when the id is not loaded or the advancement is already complete. Otherwise it
	 * awards each remaining criterion and returns true without checking each award's result.
	 */
	private static boolean grantAdvancement(ServerPlayer player, String advancementId) {
		Advancement advancement = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(advancementId));
		if (advancement == null)
			return false;
		AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
		if (progress.m_8193_())
			return false;
		for (String criteria : progress.m_8219_()) {
			player.m_8960_().m_135988_(advancement, criteria);
		}
		return true;
	}

	/**
	 * At login, a King-range bounty tries only the King tier and an Emperor-range bounty only the
	 * Emperor tier, so unlike the tick pass a 6,000,000 login claims King alone. The second block
	 * repeats that choice when no tier flag is set, such as after grantAdvancement returned false.
	 * Storing the bounty makes the next tick skip unless the bounty changed or it is a check tick.
	 */
	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (player.m_9236_().m_5776_())
			return;
		if (!isEnabled(player.m_9236_())) {
			return;
		}
		MinepieceModVariables.PlayerVariables pv = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null)
			return;

		double bounty = pv.PlayerBounty;

		// Grant immediately if they already qualify.
		if (bounty >= KING_THRESHOLD)
			tryGrantKing(player, pv, bounty);
		else if (bounty >= EMPEROR_THRESHOLD)
			tryGrantEmperor(player, pv, bounty);

		// Reconcile in case advancements got out of sync with bounty.
		if (!hasKingBonus(player) && !hasEmperorBonus(player)) {
			if (bounty >= EMPEROR_THRESHOLD) {
				if (bounty >= KING_THRESHOLD)
					tryGrantKing(player, pv, bounty);
				else
					tryGrantEmperor(player, pv, bounty);
			}
		}

		// Always re-assert the tier Max Energy on login.
		reassertBonusIfPresent(player, pv);
		player.getPersistentData().m_128347_(NBT_LAST_BOUNTY, bounty);
	}

	// Re-apply the correct Max Energy after dimension travel too.
	@SubscribeEvent
	public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		// Only re-asserts the tier, so travel grants no advancement and does not refill energy.
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (player.m_9236_().m_5776_())
			return;
		if (!isEnabled(player.m_9236_())) {
			return;
		}
		MinepieceModVariables.PlayerVariables pv = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null)
			return;
		reassertBonusIfPresent(player, pv);
	}

	// -- enforce tier Max Energy on respawn --
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (player.m_9236_().m_5776_())
			return;
		if (!isEnabled(player.m_9236_())) {
			return;
		}

		MinepieceModVariables.PlayerVariables pv = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null)
			return;
		// LOWEST priority makes this run after higher-priority handlers of the same event, so its
		// raise and refill come last.
		if (hasKingBonus(player)) {
			ensureMaxEnergy(pv, KING_MAX_ENERGY, player);
		} else if (hasEmperorBonus(player)) {
			ensureMaxEnergy(pv, EMPEROR_MAX_ENERGY, player);
		}

		// Enforce once more on the next tick.
		MinecraftServer server = player.m_20194_();
		if (server != null) {
			// Scheduled for the server's next tick count. The task skips a player that has since
			// been removed and otherwise repeats the tier raise.
			server.m_6937_(new TickTask(server.m_129921_() + 1, () -> {
				if (player.m_213877_() || player.m_9236_() == null)
					return;
				MinepieceModVariables.PlayerVariables pv2 = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
				if (pv2 == null)
					return;
				if (hasKingBonus(player)) {
					ensureMaxEnergy(pv2, KING_MAX_ENERGY, player);
				} else if (hasEmperorBonus(player)) {
					ensureMaxEnergy(pv2, EMPEROR_MAX_ENERGY, player);
				}
			}));
		}
	}

	// -- carry flags over to the new player entity --
	@SubscribeEvent
	public static void onPlayerClone(PlayerEvent.Clone event) {
		// Copies the two claim flags and the last bounty to the new entity on every clone, death
		// or not; the Yonko key is not copied.
		Player newPlayer = event.getEntity();
		Player oldPlayer = event.getOriginal();

		boolean oldEmp = oldPlayer.getPersistentData().m_128471_(NBT_GRANTED_EMPEROR);
		boolean oldKing = oldPlayer.getPersistentData().m_128471_(NBT_GRANTED_KING);
		double oldBounty = oldPlayer.getPersistentData().m_128459_(NBT_LAST_BOUNTY);

		newPlayer.getPersistentData().m_128379_(NBT_GRANTED_EMPEROR, oldEmp);
		newPlayer.getPersistentData().m_128379_(NBT_GRANTED_KING, oldKing);
		newPlayer.getPersistentData().m_128347_(NBT_LAST_BOUNTY, oldBounty);

		// Ensure base/current Max Energy are not below the tier after death.
		if (event.isWasDeath()) {
			MinepieceModVariables.PlayerVariables newPv = newPlayer.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
			if (newPv != null) {
				// King wins: with both flags, Max is raised to 6500 and the Emperor branch is
				// skipped; a Max already above the tier is kept.
				if (oldKing && newPv.PlayerEnergyMAX < KING_MAX_ENERGY) {
					newPv.PlayerEnergyMAX = KING_MAX_ENERGY;
				} else if (oldEmp && newPv.PlayerEnergyMAX < EMPEROR_MAX_ENERGY) {
					newPv.PlayerEnergyMAX = EMPEROR_MAX_ENERGY;
				}

				if (oldKing && newPv.PlayerEnergyFormer < KING_MAX_ENERGY) {
					newPv.PlayerEnergyFormer = KING_MAX_ENERGY;
				} else if (oldEmp && newPv.PlayerEnergyFormer < EMPEROR_MAX_ENERGY) {
					newPv.PlayerEnergyFormer = EMPEROR_MAX_ENERGY;
				}

				// After death, energy is refilled to Max before syncing to the new entity.
				if (newPv.PlayerEnergy < newPv.PlayerEnergyMAX) {
					newPv.PlayerEnergy = newPv.PlayerEnergyMAX;
				}

				newPv.syncPlayerVariables(newPlayer);
			}
		}
	}

	/**
	 * Either the Emperor flag or the Yonko flag counts, and neither depends on the current bounty.
	 */
	public static boolean hasEmperorBonus(Player player) {
		if (player.getPersistentData().m_128471_(NBT_GRANTED_EMPEROR)) {
			return true;
		}
		// A Yonko grant flag also counts as Emperor tier.
		return player.getPersistentData().m_128471_("umpremake_bounty_yonko_granted");
	}

	public static boolean hasKingBonus(Player player) {
		return player.getPersistentData().m_128471_(NBT_GRANTED_KING);
	}

	/**
	 * True when any tier flag is set, including the Yonko key through hasEmperorBonus.
	 */
	public static boolean hasAnyBountyBonus(Player player) {
		return hasEmperorBonus(player) || hasKingBonus(player);
	}

	// Re-apply limit/cap on server start.
	@SubscribeEvent
	public static void onServerStarted(ServerStartedEvent event) {
		// Applies the same minimums as ensureBountyCap at server start: the game rule to at least
		// 60, then each online player's bounty limit to 6,000,000.
		var server = event.getServer();
		var rules = server.m_129900_();
		try {
			int currentLimit = rules.m_46215_(MinepieceModGameRules.MINEPIECE_PLAYER_BOUNTY_LIMIT);
			if (currentLimit < 6 * 10) {
				rules.<GameRules.IntegerValue>m_46170_(MinepieceModGameRules.MINEPIECE_PLAYER_BOUNTY_LIMIT).m_151489_(6 * 10, server);
			}
		} catch (Exception ignored) {
		}

		// Firm-ensure cap for all currently online players.
		for (ServerPlayer p : server.m_6846_().m_11314_()) {
			MinepieceModVariables.PlayerVariables pv = p.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
			if (pv == null)
				continue;
			if (pv.PlayerBountyLimit < 6_000_000D) {
				pv.PlayerBountyLimit = 6_000_000D;
				pv.syncPlayerVariables(p);
			}
		}
	}

	// Whether the bounty rank energy bonus game rule is enabled.
	private static boolean isEnabled(Level level) {
		// When this returns false, the tick, login, logout, respawn and dimension handlers return
		// early, though the tick handler has already enforced the cap.
		return GameRuleHelper.isBountyRankEnergyBonusEnabled(level);
	}
}
