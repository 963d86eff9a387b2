package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.StoneOpeOpeProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/**
 * Custom version of the Op Op no Mi case procedure, gated behind a game rule.
 * Skill numbers:
 *   21 - ROOM (only a hint; ROOM is toggled with the passive key)
 *   22 - SCALPEL
 *   23 - Stone
 *   24 - COUNTER SHOCK
 *   25 - GAMMA KNIFE
 *   26 - TACT (requires ROOM)
 *   27 - SHAMBLES (requires ROOM)
 *   28 - TACT Extension (requires ROOM)
 */
public class CustomSkillOpeOpeProcedure {

	public static void execute(LevelAccessor world, Entity entity) {
		if (!GameRuleHelper.isOpeOpeEnabled(world)) {
			return;
		}
		if (entity == null) {
			return;
		}

		// Taking the value modulo 50 folds skill numbers from any base onto the 21 to 28 range
		// used below.
		double cast3 = (entity.getPersistentData().m_128459_("skill")) % 50;
		// dash is read but not used in this method.
		double dash = entity.getPersistentData().m_128459_("cnt1");
		try {
			double previousSkill = entity.getPersistentData().m_128459_("previousSkill");

			// If TACT EXTENSION was active but the skill number changed,
			// clean it up.
			if (previousSkill == 28 && (int) cast3 != 28) {
				OpeOpeTactExtensionProcedure.cleanup(entity);
				entity.getPersistentData().m_128347_("previousSkill", 0);
			}

			switch ((int) cast3) {
				case 21:
					// The click path is blocked: ROOM only toggles through the passive key.
					if (entity instanceof Player _player)
						_player.m_5661_(Component.m_237113_("\u00A7b\u00A7lROOM \u00A7r\u00A77- Use the \u00A7bPassive Key\u00A77 to toggle Room, not Z!"), true);
					endSkill(entity);
					break;

				case 22:
					OpeOpeScalpelProcedure.execute(world, entity);
					break;

				case 23:
					StoneOpeOpeProcedure.execute(world, entity);
					break;

				case 24:
					OpeOpeCounterShockProcedure.execute(world, entity);
					break;

				case 25:
					OpeOpeGammaKnifeProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
					break;

				case 26:
					// TACT: only works while ROOM is active.
					if (OpeOpeRoomManager.hasActiveRoom(entity)) {
						OpeOpeTactProcedure.execute(world, entity);
					} else {
						if (entity instanceof Player _player)
							_player.m_5661_(Component.m_237113_("\u00A7c\u00A7lTACT requires ROOM to be active!"), true);
						endSkill(entity);
					}
					break;

				case 27:
					// SHAMBLES: only works while ROOM is active.
					if (OpeOpeRoomManager.hasActiveRoom(entity)) {
						OpeOpeShamblesProcedure.execute(world, entity);
					} else {
						if (entity instanceof Player _player)
							_player.m_5661_(Component.m_237113_("\u00A7c\u00A7lSHAMBLES requires ROOM to be active!"), true);
						endSkill(entity);
					}
					break;

				case 28:
					// TACT Extension: only works while ROOM is active; remembered in previousSkill.
					if (OpeOpeRoomManager.hasActiveRoom(entity)) {
						OpeOpeTactExtensionProcedure.execute(world, entity);
						// The marker is set on every successful tick, so a later change of skill
						// number triggers cleanup.
						entity.getPersistentData().m_128347_("previousSkill", 28);
					} else {
						if (entity instanceof Player _player)
							_player.m_5661_(Component.m_237113_("\u00A7c\u00A7lTACT EXTENSION requires ROOM to be active!"), true);
						endSkill(entity);
						// The cleanup runs here too, in case an extension outlived its ROOM.
						OpeOpeTactExtensionProcedure.cleanup(entity);
					}
					break;

				default:
					// If the skill was cleared after TACT EXTENSION, clean it up.
					if ((int) cast3 == 0 && entity.getPersistentData().m_128459_("previousSkill") == 28) {
						OpeOpeTactExtensionProcedure.cleanup(entity);
						entity.getPersistentData().m_128347_("previousSkill", 0);
					}
					endSkill(entity);
					break;
			}
		} catch (Throwable secretOpeOpeError) {
			secretOpeOpeError.printStackTrace();
			OpeOpeTactExtensionProcedure.cleanup(entity);
			entity.getPersistentData().m_128347_("previousSkill", 0);
			endSkill(entity);
		}
	}

	/**
	 * Ends the current activation: resets skill and cnt1 and removes the SKILL effect.
	 */
	private static void endSkill(Entity entity) {
		// Zeroing skill makes the next call take the default branch; zeroing cnt1 resets the
		// skill's tick counter.
		entity.getPersistentData().m_128347_("skill", 0);
		entity.getPersistentData().m_128347_("cnt1", 0);
		if (entity instanceof LivingEntity _livEnt)
			_livEnt.m_21195_(MinepieceModMobEffects.SKILL.get());
	}

	/**
	 * Removes any ROOM belonging to the player and cleans up any active TACT Extension.
	 */
	public static void cleanupPlayer(Entity entity) {
		if (entity == null) {
			return;
		}
		OpeOpeRoomManager.cleanupPlayer(entity);
		OpeOpeTactExtensionProcedure.cleanup(entity);
		entity.getPersistentData().m_128347_("previousSkill", 0);
	}
}
