package net.mcreator.umpremake.seamonster;

import net.mcreator.minepiece.procedures.EastBlueProcedure;
import net.mcreator.minepiece.procedures.GrandLineProcedure;
import net.mcreator.minepiece.procedures.NewWorldProcedure;
import net.minecraft.world.level.LevelAccessor;

/**
 * East Blue / Grand Line / New World — the sea region a monster is in, computed on the fly
 * from {@link EastBlueProcedure}, {@link GrandLineProcedure}, and {@link NewWorldProcedure}.
 *
 * <p>Each region caps how many sea monsters spawn together and sets bite strength, health
 * scaling, a Haki amplifier, damage reduction and dodge chance.</p>
 */
public enum SeaMonsterRegion {
	/**
	 * Columns follow the constructor: maxTogether, biteFraction, healthMult, hakiAmplifier,
	 * damageReduction, dodgeChance.
	 */
	EAST_BLUE(2, 0.15, 1.00, 0, 0.15, 0.00),
	GRAND_LINE(3, 0.22, 1.30, 1, 0.25, 0.05),
	NEW_WORLD(4, 0.30, 1.60, 2, 0.35, 0.10);

	/** Radius around a spawn point in which other sea monsters are counted. */
	public static final int CAP_RADIUS = 80;

	/** Sea monsters allowed within {@link #CAP_RADIUS} of a natural spawn point here. */
	public final int maxTogether;
	/** Bite strength as a fraction. */
	public final double biteFraction;
	/** Multiplier applied to the monster's max health. */
	public final double healthMult;
	/** Amplifier of the effect standing in for "Haki". */
	public final int hakiAmplifier;
	/** Fraction of incoming damage shrugged off. */
	public final double damageReduction;
	/** Chance that a hit from an attacker is dodged entirely. */
	public final double dodgeChance;

	SeaMonsterRegion(int maxTogether, double biteFraction, double healthMult, 
			int hakiAmplifier, double damageReduction, double dodgeChance) {
		this.maxTogether = maxTogether;
		this.biteFraction = biteFraction;
		this.healthMult = healthMult;
		this.hakiAmplifier = hakiAmplifier;
		this.damageReduction = damageReduction;
		this.dodgeChance = dodgeChance;
	}

	/**
	 * The region containing the given column. New World is checked first, then Grand Line,
	 * then East Blue; a failing check is skipped, and East Blue is the default.
	 */
	public static SeaMonsterRegion at(LevelAccessor level, double x, double z) {
		// Order matters: a column that satisfies several checks gets the strongest region, New
		// World before Grand Line.
		try {
			if (NewWorldProcedure.execute(level, x, z))
				return NEW_WORLD;
		} catch (Throwable ignored) {
		}
		try {
			if (GrandLineProcedure.execute(level, x, z))
				return GRAND_LINE;
		} catch (Throwable ignored) {
		}
		try {
			if (EastBlueProcedure.execute(level, x, z))
				return EAST_BLUE;
		} catch (Throwable ignored) {
		}
		// Reached both when all checks return false and when they all throw.
		return EAST_BLUE;
	}
}
