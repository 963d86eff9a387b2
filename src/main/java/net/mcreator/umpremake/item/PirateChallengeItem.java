package net.mcreator.umpremake.item;

import net.mcreator.umpremake.system.GrandLineTrial;

/** Challenge item for the Pirate faction ({@link GrandLineTrial.Faction#PIRATE}). */
public class PirateChallengeItem extends ChallengeItem {
	public PirateChallengeItem() {
		// The faction is fixed for every stack of this item.
		super(GrandLineTrial.Faction.PIRATE);
	}
}
