package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.procedures.ParticleGeneratorCircleProcedure;
import net.mcreator.umpremake.procedures.ChargedElThorProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Scale down big-smoke particle bursts.
 *
 * While Charged El Thor suppresses big smoke, any call to MinePiece's
 * {@code ParticleGeneratorCircleProcedure.execute(...)} with the particle id
 * "minepiece:particle_big_smoke" is cancelled and re-issued right away with a
 * quarter of the count and half of the spread values.
 */
@Mixin(value = ParticleGeneratorCircleProcedure.class, remap = false)
public class ParticleGeneratorCircleProcedureMixin {

	// Guards against intercepting our own re-issued call.
	private static boolean reducing = false;

	// Method signature: execute(LevelAccessor, double, double, double, double, double, double, double, double, double, double, double, double, String)
	@Inject(
		method = "execute",
		at = @At("HEAD"),
		cancellable = true,
		remap = false
	)
	private static void onExecute(LevelAccessor world,
			double count, double x, double y,
			double dx, double dy, double dz,
			double speed, double r, double g, double b,
			double size, double life, String particle,
			CallbackInfo ci) {
		// The rule check comes first, so with terrain destruction off every burst runs at full
		// size, even while big smoke is suppressed.
		if (!GameRuleHelper.isTerrainDestructionEnabled(world)) return;
		// The re-issued call below enters this same HEAD injector; without this flag it would be
		// intercepted again and recurse without end.
		if (reducing) return;
		if (!ChargedElThorProcedure.isBigSmokeSuppressed()) return;
		if (!"minepiece:particle_big_smoke".equals(particle)) return;

		// Cancel first so the full burst never runs. Example: count 40 and dx 2.0 are re-issued as
		// 10 and 1.0.
		ci.cancel();
		reducing = true;
		try {
			// Emit a quarter of the particles with halved offsets.
			ParticleGeneratorCircleProcedure.execute(world,
					count * 0.25,
					x, y,
					dx * 0.5, dy * 0.5, dz * 0.5,
					speed, r, g, b, size, life,
					particle);
		} finally {
			// Reset in finally so a throwing inner call cannot leave every later burst unreduced.
			reducing = false;
		}
	}
}
