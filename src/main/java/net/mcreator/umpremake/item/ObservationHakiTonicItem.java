/*
 * Supplies the Observation-specific pieces to the shared tonic base: the mob effect to grant, a
 * display name, a text formatting prefix and the attribute that holds the player's level.
 */
package net.mcreator.umpremake.item;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;

/**
 * Haki tonic for Observation Haki ({@link MinepieceModMobEffects#OBSERVATION_HAKI},
 * level attribute {@link MinepieceModAttributes#OBSERVATION_HAKI_LEVEL}).
 */
public class ObservationHakiTonicItem extends HakiAmpTonicItem {

	public ObservationHakiTonicItem() {
		super(new Item.Properties());
	}

	@Override
	protected MobEffect effect() {
		// Resolved through the registry supplier on each call rather than stored in a field.
		return MinepieceModMobEffects.OBSERVATION_HAKI.get();
	}

	@Override
	protected String hakiName() {
		return "Observation";
	}

	@Override
	protected String accent() {
		return "§b";
	}

	@Override
	protected Attribute levelAttribute() {
		// Also read through its supplier at call time.
		return MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get();
	}
}
