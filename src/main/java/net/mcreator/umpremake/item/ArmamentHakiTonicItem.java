/*
 * Fills the tonic base's hooks for Armament Haki: its effect, the name and color prefix in its
 * messages, and a backing level attribute.
 */
package net.mcreator.umpremake.item;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;

/** Tonic that raises Armament Haki by one level every time it is drunk. */
public class ArmamentHakiTonicItem extends HakiAmpTonicItem {

	public ArmamentHakiTonicItem() {
		super(new Item.Properties());
	}

	@Override
	protected MobEffect effect() {
		return MinepieceModMobEffects.ARMAMENT_HAKI.get();
	}

	@Override
	protected String hakiName() {
		return "Armament";
	}

	@Override
	protected String accent() {
		return "\u00A78";
	}

	@Override
	protected Attribute levelAttribute() {
		// Being non-null, the base reads the current level from it and writes each new level back.
		return MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get();
	}
}
