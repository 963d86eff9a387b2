/*
 * Cycles a player's selected technique number and hands the result on to TechniqueDecideProcedure.
 * The number is read from the player's MinepieceModVariables capability and stepped up or down
 * depending on entity.m_6047_(). The search continues until it reaches a slot whose advancement
 * gate passes or that is the plain attack slot. The final number is written back and synced before
 * TechniqueDecideProcedure.execute receives the name, cost and flags. hasAdvancement supplies the
 * gate for each slot.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/**
 * Imu 用の技セレクタ(プレイヤー)。
 *
 * 設定値:
 *  - GameRuleHelper.isImuEnabled(world) で全体 ON/OFF ガード
 *  - advancement "minepiece:grade_NNN_m" による gating (creative は常に解放)
 */
public class ImuSkillSelectProcedure {

	// Imu 固有 skill の select number
	public static final int BASIC_ATTACK = 1;
	public static final int NEMESIS = 6;
	public static final int NEMESIS_DASH = 13;
	public static final int DOMINION = 7;
	public static final int OMEN = 8;
	public static final int NOVA_ECLIPSE = 9;
	public static final int GRAM = 10;
	public static final int PERFECT_GUARD = 11;
	public static final int SWEEP = 12;
	public static final int DOMI_REVERSI = 14;

	public static final int GUARD_COUNTER = 30;

	// ローテーション上限
	private static final int LAP = 20;

	/**
	 * Returns without touching player variables when the entity is null or
	 * GameRuleHelper.isImuEnabled reports false.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		if (!GameRuleHelper.isImuEnabled(world))
			return;

		// If the capability is absent, a fresh default PlayerVariables is used, and the stored
		// number and sync then act on that object.
		MinepieceModVariables.PlayerVariables playerVars = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(new MinepieceModVariables.PlayerVariables());

		double selectNumber = playerVars.PlayerSelectNumber;
		// With noChangeTechnique set, the current number is tried first and kept if it passes its
		// gate; otherwise the search starts one step away.
		if (!playerVars.noChangeTechnique) {
			selectNumber = entity.m_6047_() ? (selectNumber - 1) : (selectNumber + 1);
		}

		String name = "-----";
		double cost = 0;
		boolean oneshot = false;
		boolean physicalTech = false;

		// 次の gating を満たす技を見つけるまで最大 LAP 回ローテーション
		for (int i = 0; i < (LAP); i++) {
			// Reset at the start of every pass so each candidate number is judged on its own.
			oneshot = false;
			physicalTech = false;
			cost = 0;
			name = "-----";

			// The double is truncated, so 6.0 hits NEMESIS; numbers with no case fall to default
			// and stay unnamed.
			switch ((int) selectNumber) {
				case NEMESIS: {
					if (!hasAdvancement(entity, "grade_100_m"))
						break;
					name = translatable("umpremake.technique.imu_nemesis");
					cost = 250;
					break;
				}
				case DOMINION: {
					if (!hasAdvancement(entity, "grade_300_m"))
						break;
					name = translatable("umpremake.technique.imu_dominion");
					cost = 350;
					break;
				}
				case OMEN: {
					if (!hasAdvancement(entity, "grade_300_m"))
						break;
					name = translatable("umpremake.technique.imu_omen");
					cost = 300;
					break;
				}
				case NOVA_ECLIPSE: {
					if (!hasAdvancement(entity, "grade_1500_m"))
						break;
					name = translatable("umpremake.technique.imu_nova_eclipse");
					cost = 600;
					break;
				}
				case GRAM: {
					if (!hasAdvancement(entity, "grade_500_m"))
						break;
					name = translatable("umpremake.technique.imu_gram");
					cost = 450;
					break;
				}
				case PERFECT_GUARD: {
					if (!hasAdvancement(entity, "grade_100_m"))
						break;
					name = translatable("umpremake.technique.imu_perfect_guard");
					cost = 250;
					break;
				}
				case DOMI_REVERSI: {
					if (!hasAdvancement(entity, "grade_500_m"))
						break;
					name = translatable("umpremake.technique.imu_domi_reversi");
					cost = 400;
					break;
				}
				default:
					break;
			}

			// Imu 固有 skill にヒットしなかった場合、通常攻撃にフォールバック
			if (name.equals("-----") && selectNumber >= 1 && selectNumber <= 1) {
				name = translatable("minepiece.technique.attack" + Math.round(selectNumber + 1));
				physicalTech = true;
				cost = 0;
			}

			if (!name.equals("-----"))
				break;

			// Steps in the same direction as the first step and wraps across 0..LAP. For example,
			// stepping up from 20 gives 21, which becomes 0; stepping down from 0 gives -1, which
			// becomes 20.
			selectNumber = entity.m_6047_() ? (selectNumber - 1) : (selectNumber + 1);
			if (selectNumber < 0)
				selectNumber = LAP;
			else if (selectNumber > LAP)
				selectNumber = 0;
		}

		// Stored even after LAP misses; in that case name stays "-----" and cost stays 0.
		playerVars.PlayerSelectNumber = selectNumber;
		playerVars.syncPlayerVariables(entity);

		// 確定時は常に物理技として渡す
		physicalTech = true;

		// oneshot is never set true in this method, so it is always passed as false.
		TechniqueDecideProcedure.execute(entity, oneshot, physicalTech, cost, selectNumber, name);
	}

	private static String translatable(String key) {
		// Builds a component from the key and returns its string form, so the name is resolved at
		// the time of this call.
		return Component.m_237115_(key).getString();
	}

	/**
	 * advancement 取得判定。プレイヤーが creative なら常に true。server player では advancement が
	 * 見つからなければ false、見つかれば達成状況を返す。
	 */
	private static boolean hasAdvancement(Entity entity, String gradeId) {
		// Players whose m_150110_().f_35937_ flag is set pass every gate without any advancement
		// lookup.
		if (entity instanceof Player p && p.m_150110_().f_35937_) {
			return true;
		}
		if (entity instanceof ServerPlayer sp) {
			// Looks up "minepiece:<gradeId>" through the server's advancement manager; an unknown
			// id counts as not earned, otherwise the player's progress flag m_8193_ decides. Any
			// entity that is not a ServerPlayer, including non-player entities, falls through to
			// true.
			Advancement adv = sp.f_8924_.m_129889_().m_136041_(new ResourceLocation("minepiece", gradeId));
			if (adv == null)
				return false;
			return sp.m_8960_().m_135996_(adv).m_8193_();
		}
		// サーバー以外 (client) では判定不能なので true を返す
		return true;
	}
}
