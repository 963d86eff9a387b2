package net.mcreator.umpremake.client.haki;

import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiecevisuals.config.MpvConfig;
import net.mcreator.umpremake.client.ConquerorCoatingClientData;
import net.mcreator.umpremake.client.EmissionClientData;
import net.mcreator.umpremake.client.HardeningClientData;
import net.mcreator.umpremake.client.NpcHakiClientData;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Visual Haki overlay state of an entity: WHICH look to paint -
 * Armament / full-body / Emission / Conqueror.
 *
 * <p>Players resolve from the synced attributes/effects; NPCs from the synced
 * style ({@link NpcHakiClientData}).
 */
@OnlyIn(Dist.CLIENT)
public enum HakiOverlayState {
	NONE,
	/** Armament — over the hands. */
	NORMAL,
	/** Full-body hardening (needs level 5+). */
	FULLBODY,
	/** Emission (needs level 7+). */
	EMISSION,
	/** Conqueror coating (needs level 10+). */
	CONQUEROR;

	/** The minimum Armament Haki level for Conqueror Coating. */
	public static final int CONQUEROR_MIN_LEVEL = 10;

	public static HakiOverlayState resolve(AbstractClientPlayer player) {
		// Spectators never get an overlay.
		if (player == null || player.m_5833_()) {
			return NONE;
		}
		// priority: Emission > hardening > Armament (Conqueror when also toggled on)
		int lvl = armamentLevel(player);
		UUID id = player.m_20148_();
		if (EmissionClientData.isEmissionActive(id)) {
			// An active Emission below level 7 gives NONE and does not fall back to Armament.
			return lvl >= 7 ? EMISSION : NONE;
		}
		if (HardeningClientData.isHardeningActive(id)) {
			return lvl >= 5 ? FULLBODY : NONE;
		}
		// Armament active: Conqueror Coating replaces the plain hand overlay when enabled
		if (lvl >= 2 && hasArmament(player)) {
			// armamentLevel returns Integer.MAX_VALUE when the attribute is missing, so every
			// level gate passes then.
			if (lvl >= CONQUEROR_MIN_LEVEL && ConquerorCoatingClientData.isCoatingEnabled(player.m_20148_())) {
				return CONQUEROR;
			}
			return NORMAL;
		}
		return NONE;
	}

	/**
	 * The "Conqueror coating is on" check: Armament level ≥10, the Armament effect
	 * active and the coating toggled on via {@link ConquerorCoatingClientData}.
	 */
	public static boolean conquerorActive(AbstractClientPlayer player) {
		if (player == null || player.m_5833_()) {
			return false;
		}
		return armamentLevel(player) >= CONQUEROR_MIN_LEVEL && hasArmament(player)
				&& ConquerorCoatingClientData.isCoatingEnabled(player.m_20148_());
	}

	/**
	 * The palette index: 0..5 = red / yellow / purple / green / blue / white.
	 * The local player colors her own coat (the "Player color" setting of
	 * {@link net.mcreator.minepiecevisuals.config.MpvConfig}); an NPC — the index
	 * received from the server. A value outside 0..5 means red.
	 */
	public static int palette(LivingEntity living) {
		if (!(living instanceof Player)) {
			return NpcHakiClientData.palette(living.m_19879_());
		}
		// Any failure while reading the config falls back to red (0).
		try {
			// only the local player's own color comes from the config; other players get red
			if (living != Minecraft.m_91087_().f_91074_) {
				return 0;
			}
			int n = MpvConfig.numI(MpvConfig.C_PLAYER_COLOR, 0);
			// Out-of-range config values become red, which keeps the index valid for the palette
			// arrays.
			return (n < 0 || n >= 6) ? 0 : n;
		} catch (Throwable t) {
			return 0;
		}
	}

	/** The RGB tint (0..1) tied to this palette index. */
	public static float[] paletteRgb(int pal) {
		switch (pal) {
			case 1:
				return new float[] {1f, 0.82f, 0.25f}; // yellow
			case 2:
				return new float[] {0.65f, 0.30f, 1f}; // purple
			case 3:
				return new float[] {0.20f, 1f, 0.50f}; // green
			case 4:
				return new float[] {0.25f, 0.65f, 1f}; // blue
			case 5:
				return new float[] {0.88f, 0.92f, 1f}; // white
			default:
				return new float[] {1f, 0.10f, 0.10f}; // red
		}
	}

	/**
	 * The NPC style by the server code: 0 none, 1 Armament, 2 Full-Body,
	 * 3 Emission, 4 Conqueror.
	 */
	public static HakiOverlayState fromNpcStyle(int style) {
		switch (style) {
			case 1:
				return NORMAL;
			case 2:
				return FULLBODY;
			case 3:
				return EMISSION;
			case 4:
				return CONQUEROR;
			default:
				return NONE;
		}
	}

	/** Whether the player has the Armament Haki effect. */
	private static boolean hasArmament(Player player) {
		try {
			if (MinepieceModMobEffects.ARMAMENT_HAKI == null) {
				return false;
			}
			MobEffect e = MinepieceModMobEffects.ARMAMENT_HAKI.get();
			return e != null && player.m_21023_(e);
		} catch (Throwable t) {
			return false;
		}
	}

	/** Whether the player has the Sovereign Haki effect. */
	private static boolean hasSovereign(Player player) {
		try {
			if (MinepieceModMobEffects.SOVEREIGN_HAKI == null) {
				return false;
			}
			MobEffect e = MinepieceModMobEffects.SOVEREIGN_HAKI.get();
			return e != null && player.m_21023_(e);
		} catch (Throwable t) {
			return false;
		}
	}

	/** The Armament Haki level attribute. No attribute — max, no limits. */
	public static int armamentLevel(Player player) {
		try {
			if (MinepieceModAttributes.ARMAMENT_HAKI_LEVEL == null) {
				// A missing registry, attribute or lookup failure all count as unlimited level.
				return Integer.MAX_VALUE;
			}
			Attribute holder = MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get();
			if (holder == null || !player.m_21204_().m_22171_(holder)) {
				return Integer.MAX_VALUE;
			}
			// Truncates the fractional attribute value, so 6.9 counts as level 6.
			return (int) player.m_21051_(holder).m_22135_();
		} catch (Throwable t) {
			return Integer.MAX_VALUE;
		}
	}
}
