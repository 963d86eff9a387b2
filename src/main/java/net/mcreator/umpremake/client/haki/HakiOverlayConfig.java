package net.mcreator.umpremake.client.haki;

/**
 * Tunable visual parameters of the Haki "coat" - one place instead of the constants
 * scattered across the layers. Change the behavior here.
 */
public final class HakiOverlayConfig {

	private HakiOverlayConfig() {
	}

	/** Draw the hands in first person too. */
	public static final boolean FIRST_PERSON_ARMS = true;

	/**
	 * ITEM COAT: a jittering bright lightning frame over the held item's textured
	 * geometry, following its silhouette.
	 */
	public static final boolean ITEM_COAT = true;

	/**
	 * When set, the item coat is left off food items.
	 */
	public static final boolean ITEM_COAT_SKIP_FOOD = true;
	/**
	 * When set, the item coat is left off block items.
	 */
	public static final boolean ITEM_COAT_SKIP_BLOCKS = true;

	/** Emission-style hand shell scale. */
	public static final float EMISSION_SHELL_SCALE = 1.03f;

	/** Conqueror per-limb shell scale. */
	public static final float CONQUEROR_SHELL_SCALE = 1.05f;

	/** Emission-style shell alpha. */
	public static final float EMISSION_SHELL_ALPHA = 0.45f;

	/** Conqueror shell alpha. */
	public static final float CONQUEROR_SHELL_ALPHA = 0.55f;

	/** Overlay texture scale over the item geometry. */
	public static final float ITEM_TEXTURE_SCALE = 1.6f;

	/** FULLBODY glow-everywhere layer ("hardening" look) alpha. */
	public static final float FULLBODY_GLOW_ALPHA = 0.30f;

	/** Whether NPCs get the persistent full-body effect. */
	public static final boolean NPC_FULL_BODY = false;

	/** Whether NPCs show a short activation cue. */
	public static final boolean NPC_ACTIVATION_CUE = true;
}
