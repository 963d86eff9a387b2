package net.mcreator.minepiece.awakening;

public final class AwakeningConfig {
	private AwakeningConfig() {
	}

	/** global multiplier on every awakening skill's DAMAGE (1.0 = as designed). */
	public static float DAMAGE_SCALE = 1.0f;

	/** restrict targeting to the mod's LogicAttackProcedure. Off = only exclude allies/self/creative/spectators. */
	public static boolean USE_MOD_TARGET_FILTER = true;

	/** Awakened Mera Daibu ignites blocks. */
	public static boolean MERA_IGNITES_BLOCKS = true;

	/** Awakened Goro skills use vanilla lightning bolts. */
	public static boolean GORO_VANILLA_BOLTS = true;

	/** Render the 3D models alongside the particle VFX. false = particles only. */
	public static boolean MODELS_3D = true;

	/** Multiplier on awakening particle counts/clouds. 1.0 = as designed. */
	public static float PARTICLE_SCALE = 1.0f;

	/** Screen shake on awakening casts/impacts within range. */
	public static boolean CAMERA_SHAKE = true;

	/** Screen flash on awakening impacts. */
	public static boolean SCREEN_FLASH = true;

	/** Camera shake multiplier. 1.0 = as designed. */
	public static float SHAKE_STRENGTH = 1.0f;
}
