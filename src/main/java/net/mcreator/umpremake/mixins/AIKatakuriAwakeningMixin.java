package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.awakening.AwakeningSkill;
import net.mcreator.minepiece.entity.CharlotteKatakuriEntity;
import net.mcreator.minepiece.procedures.AIKatakuriProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * AIKatakuriAwakeningMixin
 *
 * Intercepts the StartTechniqueEntityProcedure.execute(...) call inside
 * AIKatakuriProcedure.execute via @Redirect and, when the caller is an
 * awakened Charlotte Katakuri with a target in range, often swaps the chosen
 * skill slot for a distance-based pick.
 *
 * NO change for normal Katakuri — we only act when
 * AwakeningSkill.isAwakenedKatakuri() is true.
 */
@Mixin(value = AIKatakuriProcedure.class, remap = false)
public class AIKatakuriAwakeningMixin {

	// Probability that an awakened Katakuri swaps a regular skill slot for a picked one.
	private static final float AWAKENED_CHANCE = 0.75f;

	@Redirect(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/minepiece/procedures/StartTechniqueEntityProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;DDD)V", remap = false), remap = false)
	private static void ump$awakenedSlot(LevelAccessor world, Entity entity, double technique, double skillSlot,
			double duration) {
		// Any other caller keeps the original call unchanged, so normal Katakuri behaviour is
		// preserved.
		if (!(entity instanceof CharlotteKatakuriEntity le) || !AwakeningSkill.isAwakenedKatakuri(le)) {
			// Not an awakened Katakuri — call the original exactly as before.
			StartTechniqueEntityProcedure.execute(world, entity, technique, skillSlot, duration);
			return;
		}
		// No target, target too far, or slot 50+ → keep the original call.
		if (le.m_5448_() == null || le.m_20270_(le.m_5448_()) > 40 || skillSlot >= 50) {
			StartTechniqueEntityProcedure.execute(world, entity, technique, skillSlot, duration);
			return;
		}

		// Awakened: swap less often from slot 0 than from other slots.
		float chance = (skillSlot <= 0) ? 0.35f : AWAKENED_CHANCE;
		RandomSource rnd = le.m_217043_();
		if (rnd.m_188501_() >= chance) {
			// Keep the original skill.
			StartTechniqueEntityProcedure.execute(world, entity, technique, skillSlot, duration);
			return;
		}

		// The replacement call passes technique 0 and duration 0, not the original arguments.
		StartTechniqueEntityProcedure.execute(world, entity, 0, pick(le), 0);
	}

	/** Distance-aware skill slot pick. */
	private static int pick(LivingEntity e) {
		RandomSource rnd = e.m_217043_();
		// 16 falls into the mid-range branch when there is no target.
		double d = 16;
		if (e instanceof Mob m && m.m_5448_() != null)
			d = e.m_20270_(m.m_5448_());

		// Long range
		if (d > 24)
			return rnd.m_188501_() < 0.65f ? 26 : 30;
		// Mid range
		if (d > 10)
			return rnd.m_188501_() < 0.45f ? 27 : (rnd.m_188501_() < 0.7f ? 26 : 30);
		// Close range
		return rnd.m_188501_() < 0.45f ? 30 : (rnd.m_188501_() < 0.6f ? 27 : 25);
	}
}
