package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.procedures.ReturnEntitySizeProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Scales the size returned by {@link ReturnEntitySizeProcedure#execute(Entity)}
 * for the Charged El Thor skill (skill %50 == 22).
 *
 * <p>When the entity carries {@code chargedElThorRangeScale > 0}, the returned
 * size is multiplied by that scale, capped at 2.5.</p>
 */
@Mixin(value = ReturnEntitySizeProcedure.class, remap = false)
public class ReturnEntitySizeProcedureMixin {

	/**
	 * Runs at RETURN so the procedure's own size is known and can be replaced.
	 */
	@Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)D",
			at = @At("RETURN"), cancellable = true, remap = false)
	private static void onGetSize(Entity entity, CallbackInfoReturnable<Double> cir) {
		if (entity == null) return;
		if (!GameRuleHelper.isKaidoDragonEnabled(entity)) return;
		double scale = entity.getPersistentData().m_128459_("chargedElThorRangeScale");
		if (scale <= 0.0) return;
		// Example: skill 72 or 122 passes. Any other remainder keeps the original size.
		if ((entity.getPersistentData().m_128459_("skill")) % 50 != 22) return;
		// Multiply the size the procedure is returning.
		double base = cir.getReturnValueD();
		double cap  = 2.5;
		// Example: base 1.2 with scale 4.0 gives 3.0. A scale between 0 and 1 shrinks the size.
		double applied = Math.min(scale, cap);
		cir.setReturnValue(base * applied);
	}
}
