// Stand-in for the base mod: the Charlotte Katakuri character.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CharlotteKatakuriEntity extends MinepieceGeoMob {
	public CharlotteKatakuriEntity(EntityType<? extends CharlotteKatakuriEntity> type, Level world) {
		super(type, world);
	}
}
