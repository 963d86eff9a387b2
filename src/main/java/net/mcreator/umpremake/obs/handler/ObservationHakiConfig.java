/*
 * Serves Observation Haki options from a properties file and reloads it at most every 5 seconds.
 * Each getter calls get(), which reloads when the cache is empty or older than 5000 ms. invalidate
 * forces the next call to read the file again.
 */
package net.mcreator.umpremake.obs.handler;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import net.mcreator.umpremake.umpremake;

/**
 * Reads Observation Haki settings from
 * config/umpremake_observation_haki.properties.
 * Changes apply within 5 seconds without restarting the game.
 */
public final class ObservationHakiConfig {

	private static final String CONFIG_FILE = "config/umpremake_observation_haki.properties";
	/**
	 * Both fields are volatile, so each thread sees the most recently assigned Properties and load
	 * time.
	 */
	private static volatile Properties cache = null;
	private static volatile long lastLoad = 0L;

	private ObservationHakiConfig() {}

	private static Properties get() {
		long now = System.currentTimeMillis();
		// A missing file gives empty Properties, so every getter returns its default. A read error
		// is logged, and the empty or partly filled result is still cached for the next 5 seconds.
		if (cache == null || now - lastLoad > 5000) {
			Properties props = new Properties();
			File f = new File(CONFIG_FILE);
			if (f.exists()) {
				try (InputStream in = Files.newInputStream(f.toPath())) {
					props.load(in);
				} catch (Exception e) {
					umpremake.LOGGER.warn("[Observation Haki] Failed to read config: {}", e.getMessage());
				}
			}
			cache = props;
			lastLoad = now;
		}
		return cache;
	}

	/** Force-invalidates the file cache so the next call re-reads from disk. */
	public static void invalidate() {
		cache = null;
		lastLoad = 0L;
	}

	public static boolean isOverlayEnabled() {
		// Boolean.parseBoolean never throws and returns true only for the text true in any letter
		// case. A value such as yes or 1 therefore turns this option off, even though its default
		// is true.
		try { return Boolean.parseBoolean(get().getProperty("overlayEnabled", "true")); }
		catch (Exception e) { return true; }
	}

	public static boolean isAutoGlowEnabled() {
		try { return Boolean.parseBoolean(get().getProperty("autoGlowEnabled", "true")); }
		catch (Exception e) { return true; }
	}

	public static boolean areSoundEffectsEnabled() {
		try { return Boolean.parseBoolean(get().getProperty("soundEffects", "true")); }
		catch (Exception e) { return true; }
	}

	public static boolean areDodgeEffectsEnabled() {
		try { return Boolean.parseBoolean(get().getProperty("dodgeEffects", "true")); }
		catch (Exception e) { return true; }
	}

	public static boolean areVisionParticlesEnabled() {
		try { return Boolean.parseBoolean(get().getProperty("visionParticlesEnabled", "true")); }
		catch (Exception e) { return true; }
	}

	/** Default 3. */
	public static int getParticleDensity() {
		// A non-numeric value makes parseInt throw, and the catch returns the default 3. No range
		// is enforced, so zero or negative numbers are passed through as written.
		try { return Integer.parseInt(get().getProperty("particleDensity", "3")); }
		catch (Exception e) { return 3; }
	}

	/** Default 1.0. */
	public static float getSoundVolume() {
		try { return Float.parseFloat(get().getProperty("soundVolume", "1.0")); }
		catch (Exception e) { return 1.0f; }
	}

	public static boolean isAutoDodgeEnabled() {
		try { return Boolean.parseBoolean(get().getProperty("autoDodgeEnabled", "true")); }
		catch (Exception e) { return true; }
	}

	/** Default 6. */
	public static int getDodgeCooldown() {
		try { return Integer.parseInt(get().getProperty("dodgeCooldown", "6")); }
		catch (Exception e) { return 6; }
	}

	/** Multiplier on dodge distance (default 1.0). */
	public static float getDodgeDistanceMultiplier() {
		try { return Float.parseFloat(get().getProperty("dodgeDistanceMultiplier", "1.0")); }
		catch (Exception e) { return 1.0f; }
	}

	public static boolean isDashEnabled() {
		try { return Boolean.parseBoolean(get().getProperty("dashEnabled", "true")); }
		catch (Exception e) { return true; }
	}

	public static boolean isReducedMotion() {
		try { return Boolean.parseBoolean(get().getProperty("reducedMotion", "false")); }
		catch (Exception e) { return false; }
	}

	public static boolean isHideOwnGlow() {
		try { return Boolean.parseBoolean(get().getProperty("hideOwnGlow", "false")); }
		catch (Exception e) { return false; }
	}

	/** Default 0. */
	public static int getVisionStyle() {
		try { return Integer.parseInt(get().getProperty("visionStyle", "0")); }
		catch (Exception e) { return 0; }
	}
}
