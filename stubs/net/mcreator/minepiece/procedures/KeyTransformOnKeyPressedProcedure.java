// Stand-in for the base mod: the transform key, toggling the FORM attribute between 0 and 1.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.LevelAccessor;

public class KeyTransformOnKeyPressedProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity instanceof LivingEntity living && living.m_21051_(MinepieceModAttributes.FORM.get()) != null) {
			AttributeInstance form = living.m_21051_(MinepieceModAttributes.FORM.get());
			form.m_22100_(form.m_22135_() > 0 ? 0 : 1);
		}
	}
}
