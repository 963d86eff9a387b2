/*
 * Declares the mod's game rule keys as non-final static fields and fills them in during common
 * setup. Each rule is created with an id prefixed umpremake_, a category, and a value built from
 * the boolean or integer passed in. Until that queued work has run, every field is null, so code
 * that reads a rule through these keys must run after setup. GameruleCleanupHandler reflects over
 * these static key fields and treats any umpremake_ id it can read from them as allowed. A rule
 * dropped from this class therefore becomes a removal target for that handler unless its id is in
 * the handler's hardcoded list.
 */
package net.mcreator.umpremake.init;

import net.minecraft.world.level.GameRules;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * The class sits on the mod bus because FMLCommonSetupEvent is a mod-bus lifecycle event;
 * registered on the Forge bus, onCommonSetup would never be called.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD)
public class umpremakeGameRules {

	// ===============================================================
	//               REWORK / PLAYER RULES
	// ===============================================================

	public static GameRules.Key<GameRules.BooleanValue> HAKI_STAMINA_ENABLED;
	/**
	 * Each key is assigned exactly once inside onCommonSetup's queued work and stays null before
	 * that.
	 */
	public static GameRules.Key<GameRules.BooleanValue> OPE_OPE_REWORK_ENABLED;
	public static GameRules.Key<GameRules.BooleanValue> ZUSHI_ZUSHI_REWORK_ENABLED;
	public static GameRules.Key<GameRules.BooleanValue> ITO_ITO_REWORK_ENABLED;
	public static GameRules.Key<GameRules.BooleanValue> DORU_DORU_REWORK_ENABLED;
	public static GameRules.Key<GameRules.BooleanValue> GOMU_GOMU_REWORK_ENABLED;
	public static GameRules.Key<GameRules.BooleanValue> SORU_SORU_REWORK_ENABLED;
	public static GameRules.Key<GameRules.BooleanValue> GORO_GORO_REWORK_ENABLED;
	public static GameRules.Key<GameRules.BooleanValue> TORI_TORI_REWORK_ENABLED;
	public static GameRules.Key<GameRules.BooleanValue> GOE_GOE_REWORK_ENABLED;
	public static GameRules.Key<GameRules.BooleanValue> RAKI_RAKI_REWORK_ENABLED;
	/**
	 * The ids for MOCHI_MOCHI through RAYLEIGH are missing from GameruleCleanupHandler's hardcoded
	 * list, so that handler keeps them only when it can read their ids from these fields.
	 */
	public static GameRules.Key<GameRules.BooleanValue> MOCHI_MOCHI_REWORK_ENABLED;
	public static GameRules.Key<GameRules.BooleanValue> IMU_REWORK_ENABLED;
	public static GameRules.Key<GameRules.BooleanValue> GABAN_REWORK_ENABLED;
	public static GameRules.Key<GameRules.BooleanValue> RAYLEIGH_REWORK_ENABLED;
	public static GameRules.Key<GameRules.BooleanValue> AWAKENING_ENABLED;
	public static GameRules.Key<GameRules.BooleanValue> ARMAMENT_HAKI_REWORK_ENABLED;
	public static GameRules.Key<GameRules.BooleanValue> OBSERVATION_HAKI_REWORK_ENABLED;
	public static GameRules.Key<GameRules.BooleanValue> CONQUERORS_HAKI_REWORK_ENABLED;
	/**
	 * Declared with the player rules, but its rule is created in the MOBS category.
	 */
	public static GameRules.Key<GameRules.BooleanValue> NPC_AUTO_DODGE_ENABLED;
	public static GameRules.Key<GameRules.BooleanValue> BOUNTY_RANK_ENERGY_BONUS_ENABLED;

	// ===============================================================
	//               MOBS / DROPS RULES
	// ===============================================================

	public static GameRules.Key<GameRules.BooleanValue> MARINE_NEUTRALITY_ENABLED;
	/**
	 * The two IntegerValue keys are the only non-boolean rules here; both are built in the DROPS
	 * category.
	 */
	public static GameRules.Key<GameRules.IntegerValue> WARLORD_DROP_CHANCE;
	public static GameRules.Key<GameRules.BooleanValue> CHALLENGE_ARENA_ENABLED;
	public static GameRules.Key<GameRules.IntegerValue> CHALLENGE_DROP_CHANCE;
	public static GameRules.Key<GameRules.BooleanValue> LUFFY_GEAR5_CUTSCENE_ENABLED;

	// ===============================================================
	//                    REGISTER ALL RULES
	// ===============================================================

	@SubscribeEvent
	public static void onCommonSetup(final FMLCommonSetupEvent event) {
		// enqueueWork defers the lambda to the main thread after the parallel setup phase, so
		// these rule registrations do not run concurrently with other mods' setup handlers.
		event.enqueueWork(() -> {

			// ============================================
			//            REWORK / PLAYER RULES
			// ============================================

			HAKI_STAMINA_ENABLED =
					GameRules.m_46189_("umpremake_hakiStaminaEnabled", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(false));

			// Every rework rule from here through BOUNTY_RANK uses PLAYER and is built from true,
			// except NPC_AUTO_DODGE, which uses MOBS and false; HAKI_STAMINA above is the other
			// rule built from false.
			OPE_OPE_REWORK_ENABLED =
					GameRules.m_46189_("umpremake_opeOpeReworkEnabled", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

			ZUSHI_ZUSHI_REWORK_ENABLED =
					GameRules.m_46189_("umpremake_zushiZushiReworkEnabled", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

			ITO_ITO_REWORK_ENABLED =
					GameRules.m_46189_("umpremake_itoItoReworkEnabled", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

			DORU_DORU_REWORK_ENABLED =
					GameRules.m_46189_("umpremake_doruDoruReworkEnabled", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

			GOMU_GOMU_REWORK_ENABLED =
					GameRules.m_46189_("umpremake_gomuGomuReworkEnabled", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

			SORU_SORU_REWORK_ENABLED =
					GameRules.m_46189_("umpremake_soruSoruReworkEnabled", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

			GORO_GORO_REWORK_ENABLED =
					GameRules.m_46189_("umpremake_goroGoroReworkEnabled", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

			TORI_TORI_REWORK_ENABLED =
					GameRules.m_46189_("umpremake_toriToriReworkEnabled", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

			GOE_GOE_REWORK_ENABLED =
					GameRules.m_46189_("umpremake_goeGoeReworkEnabled", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

			RAKI_RAKI_REWORK_ENABLED =
					GameRules.m_46189_("umpremake_rakiRakiReworkEnabled", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

			MOCHI_MOCHI_REWORK_ENABLED =
					GameRules.m_46189_("umpremake_mochiMochiReworkEnabled", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

			IMU_REWORK_ENABLED =
					GameRules.m_46189_("umpremake_imuReworkEnabled", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

			GABAN_REWORK_ENABLED =
					GameRules.m_46189_("umpremake_gabanReworkEnabled", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

			RAYLEIGH_REWORK_ENABLED =
					GameRules.m_46189_("umpremake_rayleighReworkEnabled", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

			AWAKENING_ENABLED =
					GameRules.m_46189_("umpremake_awakeningEnabled", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

			ARMAMENT_HAKI_REWORK_ENABLED =
					GameRules.m_46189_("umpremake_armamentReworkEnabled", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

			OBSERVATION_HAKI_REWORK_ENABLED =
					GameRules.m_46189_("umpremake_observationReworkEnabled", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

			CONQUERORS_HAKI_REWORK_ENABLED =
					GameRules.m_46189_("umpremake_conquerorsReworkEnabled", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

			NPC_AUTO_DODGE_ENABLED =
					GameRules.m_46189_("umpremake_npcAutoDodgeEnabled", GameRules.Category.MOBS, GameRules.BooleanValue.m_46250_(false));

			BOUNTY_RANK_ENERGY_BONUS_ENABLED =
					GameRules.m_46189_("umpremake_bountyRankEnergyBonusEnabled", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

			// ============================================
			//                  MOBS / DROPS
			// ============================================

			MARINE_NEUTRALITY_ENABLED =
					GameRules.m_46189_("umpremake_marineNeutralityEnabled", GameRules.Category.MOBS, GameRules.BooleanValue.m_46250_(true));

			// The values 20 here and 15 for CHALLENGE_DROP_CHANCE are passed through as given, and
			// this code applies no range check to them.
			WARLORD_DROP_CHANCE =
					GameRules.m_46189_("umpremake_warlordDropChance", GameRules.Category.DROPS, GameRules.IntegerValue.m_46312_(20));

			CHALLENGE_ARENA_ENABLED = GameRules.m_46189_("umpremake_challengeArenaEnabled", GameRules.Category.MOBS,
					GameRules.BooleanValue.m_46250_(true));
			CHALLENGE_DROP_CHANCE =
					GameRules.m_46189_("umpremake_challengeDropChance", GameRules.Category.DROPS, GameRules.IntegerValue.m_46312_(15));

			// This is the only rule in the mobs and drops block whose id is absent from
			// GameruleCleanupHandler's hardcoded list, so it depends on the reflective read of
			// this field to be kept.
			LUFFY_GEAR5_CUTSCENE_ENABLED =
					GameRules.m_46189_("umpremake_luffyGear5CutsceneEnabled", GameRules.Category.MOBS, GameRules.BooleanValue.m_46250_(true));
		});
	}
}
