package net.mcreator.umpremake.item;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;

/** Tonic that raises Conqueror's (Sovereign) Haki by one level every time it is drunk.
 *  It has no backing attribute, so its level lives only in the effect amplifier. */
public class ConquerorHakiTonicItem extends HakiAmpTonicItem {

	public ConquerorHakiTonicItem() {
		super(new Item.Properties());
	}

	@Override
	protected MobEffect effect() {
		// With no attribute, the amplifier of this effect is the only place the level is kept.
		return MinepieceModMobEffects.SOVEREIGN_HAKI.get();
	}

	@Override
	protected String hakiName() {
		return "Conqueror's";
	}

	@Override
	protected String accent() {
		return "\u00A7c";
	}

	@Override
	protected Attribute levelAttribute() {
		// Effect-only Haki.
		return null;
	}
}
