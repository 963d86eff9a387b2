package net.mcreator.umpremake.procedures;

import net.mcreator.umpremake.advancement.AwakeningProgression;
import net.mcreator.umpremake.init.umpremakeModBlocks;
import net.mcreator.umpremake.util.AwakenedTerrain;
import net.mcreator.umpremake.util.AwakeningEffects;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/**
 * String Fruit (Ito Ito no Mi) awakening add-on for the Ito skill slots (21..29):
 * hits the aim point with bonus damage, then fills the blast zone with string blocks.
 */
public class CustomSkillItoItoAwakenedProcedure {

	/**
	 * Base bonus damage before the multiplier; the hit deals 10 × 1.15 = 11.5.
	 */
	private static final double BASE_BONUS = 10.0;
	private static final double BONUS_MUL = 0.15;
	private static final double TERRAIN_RADIUS = 3.0;
	private static final int TERRAIN_CAP = 24;

	private CustomSkillItoItoAwakenedProcedure() {
		// Static utility class — not instantiable.
	}

	public static boolean isItoSlot(int slot) {
		return slot >= 21 && slot <= 29;
	}

	/**
	 * Every guard returns silently, so a caller gets no sign whether the awakened add-on ran. It
	 * needs a server level, a living caster, an Ito slot, the game rule on and awakening stage 3
	 * active.
	 */
	public static void upgrade(LevelAccessor world, Entity entity, int slot) {
		if (entity == null || world == null)
			return;
		if (!(world instanceof ServerLevel serverLevel))
			return;
		if (!(entity instanceof LivingEntity caster))
			return;
		if (!isItoSlot(slot))
			return;
		if (!GameRuleHelper.isAwakeningEnabled(serverLevel))
			return;
		if (!AwakeningProgression.isActive(caster, 3))
			return; // not unlocked → vanilla skill only
		try {
			// Aim distance grows with the caster's width, so a wider caster reaches further: width
			// 0.6 gives 3.6 blocks.
			Vec3 aim = AwakeningEffects.aimPoint(caster, 3.0 + caster.m_20205_());
			AwakeningEffects.hit(serverLevel, caster, aim, 2.6, bonusDamage(BASE_BONUS), 0.45);
			// Terrain is placed after the hit, so the blast damages before string blocks fill the
			// zone. At most TERRAIN_CAP blocks are placed, within TERRAIN_RADIUS of the aim point.
			AwakenedTerrain.burst(serverLevel, aim, TERRAIN_RADIUS, umpremakeModBlocks.STRING_BLOCK.get(), TERRAIN_CAP);
		} catch (Throwable t) {
			System.out.println("[umpremake] awakened Ito slot " + slot + " failed: " + t);
		}
	}

	/** ×1.15 on the given damage. */
	private static double bonusDamage(double vanilla) {
		return vanilla * (1.0 + BONUS_MUL);
	}

	/** Clears the awakened Ito animation marker if it is set. */
	public static void tickItoAnim(Entity entity) {
		if (entity == null) {
			return;
		}
		try {
			long stamp = entity.getPersistentData().m_128454_("umpremake_awaken_ito_anim");
			// Only a positive stamp is removed; a missing key reads as 0 and is left alone.
			if (stamp > 0L) {
				entity.getPersistentData().m_128473_("umpremake_awaken_ito_anim");
			}
		} catch (Throwable ignored) {
		}
	}
}
