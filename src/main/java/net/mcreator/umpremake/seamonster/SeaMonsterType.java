package net.mcreator.umpremake.seamonster;

/**
 * The sea monster species: one {@link SeaMonsterEntity} class specialized by this stat
 * block and the assets named by {@link #id} (geo json, texture, animation json).
 */
public enum SeaMonsterType {
	//        id                  scl  w    h    mouth hp  dmg speed turn  bite xp   egg    spot    roar   roarR
	COBRA_KING("cobra_king", 4.5F, 6.0F, 5.0F, 6.75, 350, 16.0, 1.1, 5.0F, 6.0, 70, 0x3C923A, 0xE2D644, 0.0, 0.0), 
	/**
	 * Id "lord_of_the_coast" is longer than the constant name, and asset paths use the id, not the
	 * enum name.
	 */
	LORD_COAST("lord_of_the_coast", 5.0F, 8.0F, 7.0F, 6.25, 500, 20.0, 0.8, 4.0F, 7.0, 100, 0x24685A, 0xE0862C, 0.0, 0.0), 
	/**
	 * Storm Eel and Leviathan are the only species with a nonzero roar; the others keep 0.0 for
	 * both roar fields.
	 */
	STORM_EEL("storm_eel", 3.5F, 3.0F, 3.0F, 3.5, 200, 10.0, 1.6, 8.0F, 4.5, 45, 0x14141E, 0xF4D62C, 5.0, 12.0), 
	LEVIATHAN("leviathan", 5.5F, 11.0F, 9.0F, 8.6, 800, 30.0, 0.7, 3.0F, 9.0, 200, 0x8C1C24, 0xD6C8A8, 7.5, 16.0), 
	MEGA_SHARK("mega_shark", 5.5F, 7.0F, 8.0F, 4.8, 600, 24.0, 1.3, 5.0F, 6.0, 120, 0x6A7686, 0xECEFF3, 0.0, 0.0), 
	ANGLERFISH("anglerfish", 4.5F, 9.0F, 9.0F, 3.8, 700, 26.0, 0.7, 4.0F, 6.0, 130, 0x46302A, 0x96FFEB, 0.0, 0.0), 
	SWORDFISH("swordfish", 5.0F, 5.0F, 5.0F, 17.5, 350, 22.0, 1.8, 5.0F, 5.0, 80, 0x1E408A, 0xCDD6E6, 0.0, 0.0), 
	PIRANHA("piranha", 5.0F, 6.0F, 9.0F, 5.3, 250, 14.0, 1.7, 7.0F, 5.0, 50, 0x68747C, 0xDE5C28, 0.0, 0.0);

	/**
	 * Forms asset paths, so it must match the file names under geo, textures and animations.
	 */
	public final String id;
	/** Render scale of the model. */
	public final float scale;
	/**
	 * Collision box size in blocks, separate from the render scale.
	 */
	public final float width;
	public final float height;
	/** Distance from the body to the mouth. */
	public final double mouthOffset;
	public final int health;
	public final double damage;
	public final double speed;
	public final float turnRate;
	/**
	 * Reach of a bite in blocks, listed apart from mouthOffset.
	 */
	public final double biteRange;
	public final int xp;
	/** Spawn-egg colors. */
	public final int eggBase;
	public final int eggSpot;
	/** Roar strength and range; 0 for species without a roar. */
	public final double roarPower;
	public final double roarRange;

	/**
	 * Argument order must match the column header above each row; the float, double and int
	 * positions are easy to swap.
	 */
	SeaMonsterType(String id, float scale, float width, float height, double mouthOffset, 
			int health, double damage, double speed, float turnRate, double biteRange, 
			int xp, int eggBase, int eggSpot, double roarPower, double roarRange) {
		this.id = id;
		this.scale = scale;
		this.width = width;
		this.height = height;
		this.mouthOffset = mouthOffset;
		this.health = health;
		this.damage = damage;
		this.speed = speed;
		this.turnRate = turnRate;
		this.biteRange = biteRange;
		this.xp = xp;
		this.eggBase = eggBase;
		this.eggSpot = eggSpot;
		this.roarPower = roarPower;
		this.roarRange = roarRange;
	}
}
