/*
 * Drives a short area burst for strong sovereign haki users that can knock out nearby living
 * entities. On each living tick, when GameRuleHelper reports the rework enabled and the entity is
 * not passive, an entity holding the effect at level 4 or more, with "skill" at 255 and judged in
 * combat, starts a burst, at most once per second. A burst ends on its tenth update tick; at level
 * 6 and above, each earlier tick rolls a knockout against every living entity in range not yet hit
 * in this burst. All state sits in static UUID-keyed concurrent maps.
 */
package net.mcreator.umpremake.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.ReturnEntitySizeProcedure;
import net.mcreator.umpremake.config.ConquerorsPlayerConfig;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class ConquerorsHakiEnhancementHandler {

	/**
	 * Burst state per entity; an entry exists from activation until the burst ends.
	 */
	private static final Map<UUID, ConquerorsHakiData> activeUsers = new ConcurrentHashMap<>();
	/**
	 * Wall-clock milliseconds of the last activation, used for the one-second cooldown.
	 */
	private static final Map<UUID, Long> lastHakiUse = new ConcurrentHashMap<>();
	/**
	 * Activation count per entity; read only by getDebugInfo and not cleared on world unload.
	 */
	private static final Map<UUID, Integer> hakiMastery = new ConcurrentHashMap<>();
	/**
	 * Last seen "skill" == 255 state per entity, written while the entity is alive and not
	 * removed, dropped otherwise.
	 */
	private static final Map<UUID, Boolean> hakiSkillActiveMemory = new ConcurrentHashMap<>();

	private static class ConquerorsHakiData {
		int level = 0;
		int activeTicks = 0;
		boolean isActive = false;
		Vec3 position = Vec3.f_82478_;
		double range = 0;
		int particleTicks = 0;
		List<UUID> affectedEntities = new ArrayList<>();
	}

	@SubscribeEvent
	public static void onLivingUpdate(LivingEvent.LivingTickEvent event) {
		if (!GameRuleHelper.isConquerorsReworkEnabledServer())
			return;
		LivingEntity entity = event.getEntity();
		if (isPassiveNPC(entity))
			return;

		UUID hakiUserId = entity.m_20148_();
		boolean skillNow = entity.getPersistentData().m_128459_("skill") == 255;
		boolean wasActive = Boolean.TRUE.equals(hakiSkillActiveMemory.get(hakiUserId));
		if (entity.m_6084_() && !entity.m_213877_()) {
			hakiSkillActiveMemory.put(hakiUserId, skillNow);
		} else {
			hakiSkillActiveMemory.remove(hakiUserId);
		}

		// Level 4+ sovereign haki with the skill selected triggers the enhanced burst during combat
		MobEffect sovereign = sovereignEffect();
		if (sovereign != null && entity.m_21023_(sovereign)) {
			MobEffectInstance effect = entity.m_21124_(sovereign);
			if (effect != null) {
				// The amplifier is zero-based, so amplifier 3 gives level 4, the lowest level that
				// can trigger a burst.
				int level = effect.m_19564_() + 1;
				if (level >= 4 && entity.getPersistentData().m_128459_("skill") == 255 && isInCombat(entity)) {
					// Runs before the update below, so an activation on this tick is already
					// counted as burst tick 1.
					activateEnhancedConquerorsHaki(entity, level);
				}
			}
		}

		UUID entityId = entity.m_20148_();
		ConquerorsHakiData data = activeUsers.get(entityId);

		if (data != null && data.isActive) {
			updateConquerorsHaki(entity, data);
		}

	}

	private static void activateEnhancedConquerorsHaki(LivingEntity user, int level) {
		if (user.m_9236_().m_5776_())
			return;

		UUID userId = user.m_20148_();
		long currentTime = System.currentTimeMillis();

		// One-second cooldown between activations
		Long lastUse = lastHakiUse.get(userId);
		// Measured in real milliseconds, not game ticks; a 10-tick burst is half a second at 20
		// ticks per second, so it always ends before the next activation is allowed.
		if (lastUse != null && (currentTime - lastUse) < 1000)
			return;

		// An existing entry is reused; resetting the ticks and clearing affectedEntities lets
		// targets hit last time be rolled again in the new burst.
		ConquerorsHakiData data = activeUsers.computeIfAbsent(userId, k -> new ConquerorsHakiData());
		data.level = level;
		data.isActive = true;
		data.activeTicks = 0;
		data.position = user.m_20182_();
		Player player = user instanceof Player ? (Player) user : null;
		float rangeMultiplier = player != null ? ConquerorsPlayerConfig.getRangeMultiplier(player) : 1.0f;

		// Range widens the user's bounding box on each side: size 1.0 with multiplier 1.0 gives
		// 64, and a size 2.0 entity reaches 128.
		data.range = 64 * getEntitySize(user) * rangeMultiplier;
		data.affectedEntities.clear();

		lastHakiUse.put(userId, currentTime);
		hakiMastery.merge(userId, 1, Integer::sum);
	}

	private static void updateConquerorsHaki(LivingEntity user, ConquerorsHakiData data) {
		if (!(user.m_9236_() instanceof ServerLevel serverLevel))
			return;

		data.activeTicks++;
		data.particleTicks++;

		// activeTicks is raised first, so knockouts run on ticks 1 to 9 and the tenth call ends
		// the burst; bursts at levels 4 and 5 reach here but never knock anyone out.
		if (data.activeTicks >= 10) {
			data.isActive = false;
			activeUsers.remove(user.m_20148_());
			return;
		}

		if (data.level >= 6) {
			applyEnhancedKnockout(serverLevel, user, data);
		}
	}

	private static boolean isCreativeOrSpectatorImmune(LivingEntity entity) {
		if (entity instanceof Player) {
			try {
				Player player = (Player) entity;
				// Creative, spectator and the abilities flag each grant immunity; if those checks
				// throw, only the abilities flag is consulted.
				return player.m_7500_() || player.m_5833_() || player.m_150110_().f_35937_;
			} catch (Exception e) {
				Player player = (Player) entity;

				return player.m_150110_().f_35937_;
			}
		}
		return false;
	}

	private static void applyEnhancedKnockout(ServerLevel level, LivingEntity user, ConquerorsHakiData data) {
		Player userPlayer = user instanceof Player ? (Player) user : null;
		boolean autoKnockoutEnabled = userPlayer != null ? ConquerorsPlayerConfig.isAutoKnockoutEnabled(userPlayer)
				: true;

		if (!autoKnockoutEnabled)
			return;

		AABB area = user.m_20191_().m_82400_(data.range);

		for (Entity entity : level.m_45933_(user, area)) {
			if (!(entity instanceof LivingEntity target) || target == user) {
				continue;
			}

			if (data.affectedEntities.contains(target.m_20148_())) {
				continue;
			}

			if (isCreativeOrSpectatorImmune(target)) {
				continue;
			}

			double distance = user.m_20270_(target);
			// Falls linearly from 1 at the user to 0 at the range; targets near the box corners
			// can lie farther than the range, giving a negative factor that no roll passes.
			double distanceFactor = 1.0 - (distance / data.range);

			// Base chance is 5% at level 6 plus 8% per level above it: a level 7 user with
			// multipliers of 1.0 and a target at half range gives (0.05 + 0.08) × 0.5 = 0.065.
			double knockoutChance = 0.05 + (data.level - 6) * 0.08;
			knockoutChance *= distanceFactor;
			float knockoutMultiplier = userPlayer != null ? ConquerorsPlayerConfig.getKnockoutChanceMultiplier(userPlayer)
					: 1.0f;
			knockoutChance *= knockoutMultiplier;

			// Much weaker haki users are twice as likely to be knocked out
			int targetHakiLevel = getConquerorsLevel(target);
			// With a level 7 user, targets below level 4, including those without the effect at
			// level 0, get the doubled chance.
			if (targetHakiLevel < data.level - 3) {
				knockoutChance *= 2.0;
			}

			if (Math.random() < knockoutChance) {
				// Duration grows toward the user: at a factor of 0.5 it is 80 + 20 = 100 ticks,
				// and the third effect lasts half of that, 50 ticks.
				int duration = 80 + (int) (distanceFactor * 40);
				target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, 3, false, true));
				target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, 3, false, true));
				target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, duration / 2, 0, false, true));

				// The mob's current target is cleared so it stops attacking while overwhelmed.
				if (target instanceof Mob) {
					((Mob) target).m_6710_(null);
				}

				// Recorded only on success, so a target that survives a roll is rolled again on
				// the next burst tick.
				data.affectedEntities.add(target.m_20148_());

				if (target instanceof Player) {
					((Player) target).m_5661_(
							Component.m_237113_("§4§l!! OVERWHELMED BY CONQUEROR'S HAKI! !!"), true);
				}
			}
		}
	}

	private static MobEffect sovereignEffect() {
		try {
			// Returns null when the registry object is absent or its lookup throws, so callers
			// treat the effect as missing.
			if (MinepieceModMobEffects.SOVEREIGN_HAKI == null)
				return null;
			return MinepieceModMobEffects.SOVEREIGN_HAKI.get();
		} catch (Exception e) {
			return null;
		}
	}

	private static double getEntitySize(LivingEntity entity) {
		try {
			// Falls back to size 1.0 if the procedure throws, which gives the base 64 range.
			return ReturnEntitySizeProcedure.execute(entity);
		} catch (Exception e) {
			return 1.0;
		}
	}

	private static int getConquerorsLevel(LivingEntity entity) {
		MobEffect sovereign = sovereignEffect();
		if (sovereign != null && entity.m_21023_(sovereign)) {
			MobEffectInstance effect = entity.m_21124_(sovereign);
			if (effect != null)
				return effect.m_19564_() + 1;
		}
		return 0;
	}

	/**
	 * Passive entities never start bursts and, as a mob's target, never count as combat: null,
	 * villagers, horses, animals, ambient creatures, armor stands, and any mob that is neither
	 * Monster nor Raider.
	 */
	private static boolean isPassiveNPC(LivingEntity entity) {
		if (entity == null)
			return true;

		if (entity instanceof AbstractVillager || entity instanceof AbstractHorse
				|| entity instanceof Animal || entity instanceof AmbientCreature
				|| entity instanceof ArmorStand) {
			return true;
		}

		if (entity instanceof Mob mob) {
			if (!(mob instanceof Monster) && !(mob instanceof Raider)) {
				return true;
			}
		}

		// A Passive tag set to true marks any entity as passive, including monsters and players.
		if (entity.getPersistentData().m_128441_("Passive")
				&& entity.getPersistentData().m_128471_("Passive")) {
			return true;
		}

		if (entity.m_5647_() != null) {
			if (entity.m_5647_().m_83536_(entity.m_9236_().m_6188_().m_83489_(""))) {
				return true;
			}
		}

		return false;
	}

	private static boolean isInCombat(LivingEntity entity) {
		if (entity == null)
			return false;

		if (entity instanceof Player) {
			try {
				Player player = (Player) entity;
				if (player.m_150110_().f_35937_ || player.m_7500_() || player.m_5833_()) {
					return false;
				}
			} catch (Exception e) {
				Player player = (Player) entity;
				if (player.m_150110_().f_35937_) {
					return false;
				}
			}
		}

		// Any exception during the checks below makes the result false, not in combat.
		try {
			// Mobs only count as fighting a nearby, hostile target that targets them back
			if (entity instanceof Mob) {
				Mob mob = (Mob) entity;
				LivingEntity target = mob.m_5448_();

				if (target == null) {
					return false;
				}

				if (entity.m_20270_(target) > 20.0) {
					return false;
				}

				if (isPassiveNPC(target)) {
					return false;
				}

				// A mob whose target is itself a mob must be targeted back; a player target needs
				// no such check.
				if (target instanceof Mob) {
					Mob targetMob = (Mob) target;
					if (targetMob.m_5448_() != entity) {
						return false;
					}
				}
			}

			// Being freshly hurt with a recorded damage source counts as combat for any entity
			// that got past the checks above.
			if (entity.m_21225_() != null && entity.f_20916_ > 0) {
				return true;
			}

			if (entity instanceof Player) {
				Player player = (Player) entity;

				if (player.f_20916_ > 0) {
					return true;
				}

				// A player also counts as fighting for 100 ticks after hitting something, but only
				// while holding an item in the main hand.
				if (!player.m_21205_().m_41619_() && player.m_21214_() != null) {
					if (player.f_19797_ - player.m_21215_() < 100) {
						return true;
					}
				}

				return false;

			} else if (entity instanceof Mob) {
				// Otherwise a mob counts only if these persistent keys exist, whatever their
				// values.
				return entity.getPersistentData().m_128441_("lastAttackTime") ||
						entity.getPersistentData().m_128441_("lastHurtTime");
			}
		} catch (Exception e) {
		}

		return false;
	}

	@SubscribeEvent
	public static void onEntityLeave(EntityLeaveLevelEvent event) {
		// A despawned mob never ticks again, so its entry is dropped when it leaves for good.
		if (event.getEntity().m_146911_() != null && event.getEntity().m_146911_().m_146965_())
			hakiSkillActiveMemory.remove(event.getEntity().m_20148_());
	}

	@SubscribeEvent
	public static void onWorldUnload(LevelEvent.Unload event) {
		// Unloading any level clears all bursts, cooldowns and skill memory, but only while the
		// rework is enabled.
		if (!GameRuleHelper.isConquerorsReworkEnabledServer())
			return;
		activeUsers.clear();
		lastHakiUse.clear();
		hakiSkillActiveMemory.clear();
	}

	public static String getDebugInfo(LivingEntity entity) {
		UUID id = entity.m_20148_();
		ConquerorsHakiData data = activeUsers.get(id);
		int mastery = hakiMastery.getOrDefault(id, 0);

		// Example output: "Active: true | Level: 6 | Ticks: 3 | Range: 64.0 | Mastery: 5"; an
		// ended or missing burst gives "Not active | Mastery: 5".
		if (data != null && data.isActive) {
			return String.format("Active: %s | Level: %d | Ticks: %d | Range: %.1f | Mastery: %d",
					data.isActive, data.level, data.activeTicks, data.range, mastery);
		}
		return "Not active | Mastery: " + mastery;
	}

}
