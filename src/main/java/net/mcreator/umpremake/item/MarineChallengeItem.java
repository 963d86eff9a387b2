package net.mcreator.umpremake.item;

import net.mcreator.umpremake.system.GrandLineTrial;

/** Challenge item for the Marine faction ({@link GrandLineTrial.Faction#MARINE}). */
public class MarineChallengeItem extends ChallengeItem {
	public MarineChallengeItem() {
		// The faction is fixed for every stack of this item.
		super(GrandLineTrial.Faction.MARINE);
	}
}
