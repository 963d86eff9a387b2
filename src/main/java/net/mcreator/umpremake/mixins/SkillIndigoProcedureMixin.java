/*
 * Tests the absolute skill value, not its remainder by 50. On a match it runs the mod's handler
 * with only the world and entity, then cancels MinePiece's procedure so that it does not run as
 * well. Any value outside 2100-2499, including the 0 read from a missing key, falls through to the
 * original.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.procedures.SkillIndigoProcedure;
import net.mcreator.umpremake.procedures.CustomSkillGabanProcedure;
import net.mcreator.umpremake.procedures.CustomSkillImuProcedure;
import net.mcreator.umpremake.procedures.CustomSkillJjkProcedure;
import net.mcreator.umpremake.procedures.CustomSkillRayleighProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Routes the custom skill ranges 2100-2499 to this mod's handlers instead of
 * MinePiece's {@link SkillIndigoProcedure}: 2100-2199 Imu, 2200-2299 Gaban,
 * 2300-2399 Rayleigh, 2400-2499 Jjk.
 */
@Mixin(value = SkillIndigoProcedure.class, remap = false)
public class SkillIndigoProcedureMixin {

	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void onExecute(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		// A null entity is left to the original procedure.
		if (entity == null) return;
		double skill = entity.getPersistentData().m_128459_("skill");
		// Each range is half-open: 2200 goes to Gaban, not Imu, and 2350 goes to Rayleigh.
		if (skill >= 2100 && skill < 2200) {
			CustomSkillImuProcedure.execute(world, entity);
			ci.cancel();
		} else if (skill >= 2200 && skill < 2300) {
			CustomSkillGabanProcedure.execute(world, entity);
			ci.cancel();
		} else if (skill >= 2300 && skill < 2400) {
			CustomSkillRayleighProcedure.execute(world, entity);
			ci.cancel();
		} else if (skill >= 2400 && skill < 2500) {
			CustomSkillJjkProcedure.execute(world, entity);
			ci.cancel();
		}
	}
}
