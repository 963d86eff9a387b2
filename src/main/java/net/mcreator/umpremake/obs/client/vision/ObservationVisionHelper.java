package net.mcreator.umpremake.obs.client.vision;

import net.mcreator.umpremake.obs.handler.HakiUtils;
import net.mcreator.umpremake.obs.handler.VisionHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Logic helper that decides whether an entity should be revealed by Observation Vision,
 * and supplies the text and colors for the overlay.
 * <p>
 * No OpenGL or render-pipeline references here.
 */
public final class ObservationVisionHelper {

	/** Minimum Haki level required to activate Observation Vision. */
	public static final int MIN_HAKI_LEVEL = 2;

	/** Registry ID of the vision mode effect. */
	public static final ResourceLocation VISION_MODE_ID =
			new ResourceLocation("umpremake", "vision_mode");

	private static final int HAKI_CACHE_TICKS = 5;
	private static Player cachedPlayer = null;
	private static boolean cachedActive = false;
	private static int cacheTick = -1_000;
	private static double cachedRange = 0.0;

	private ObservationVisionHelper() {
	}

	public static boolean isLocalVisionActive() {
		Minecraft mc = Minecraft.m_91087_();
		Player local = mc == null ? null : mc.f_91074_;
		if (local == null || mc.f_91073_ == null)
			return false;
		int tick = local.f_19797_;
		// Recomputes when the local player object changes, such as on respawn or rejoin, or when
		// more than 5 ticks have passed; otherwise state is at most 5 ticks stale.
		if (local != cachedPlayer || tick - cacheTick > HAKI_CACHE_TICKS) {
			cachedPlayer = local;
			cachedActive = computeActive(local);
			// Range is only computed while active; when inactive it stays 0, which shouldReveal
			// treats as off.
			cachedRange = cachedActive ? computeRange(HakiUtils.getLocalHakiLevel(local)) : 0.0;
			cacheTick = tick;
		}
		return cachedActive;
	}

	private static boolean computeActive(Player local) {
		// Both the haki level and the vision mode effect are needed; a missing registry entry
		// counts as inactive.
		if (HakiUtils.getLocalHakiLevel(local) < MIN_HAKI_LEVEL)
			return false;
		MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(VISION_MODE_ID);
		return effect != null && local.m_21023_(effect);
	}

	/**
	 * Reveal radius, in blocks. Returns 0 when we should hide the overlay.
	 * <p>
	 * The active state and range are cached and refreshed every few ticks.
	 */
	public static double getRevealRange() {
		if (!isLocalVisionActive())
			return 0.0;
		return cachedRange;
	}

	/**
	 * Compute the reveal radius for the given haki level.
	 */
	public static double computeRange(int hakiLevel) {
		return VisionHandler.getVisionRange(hakiLevel);
	}

	/** Force-reset the cached state. */
	public static void invalidate() {
		cachedPlayer = null;
		cachedActive = false;
		cachedRange = 0.0;
		cacheTick = -1_000;
	}

	/**
	 * Should this entity be revealed right now?
	 *
	 * @param entity any entity; non-living ones are always rejected.
	 * @return {@code true} if the observation-vision overlay should draw this entity.
	 */
	public static boolean shouldReveal(Entity entity) {
		if (!isLocalVisionActive())
			return false;
		if (entity == null)
			return false;
		Minecraft mc = Minecraft.m_91087_();
		Player local = mc.f_91074_;
		if (local == null || entity == local)
			return false;
		if (!(entity instanceof LivingEntity living))
			return false;
		if (!living.m_6084_())
			return false;
		// Hide spectators.
		if (living.m_5833_())
			return false;
		// Reads the cache directly; isLocalVisionActive above has just refreshed it.
		double range = cachedRange;
		if (range <= 0)
			return false;
		double distSq = entity.m_20280_(local);
		// Compares squared distances to avoid a square root; range 16 allows a distSq of 256 or
		// less.
		return distSq <= range * range;
	}

	// ------------------------------------------------------------------
	//  Helper-text for the overlay (separate from the GL pipeline)
	// ------------------------------------------------------------------

	/**
	 * Tint for a ghost render: gold for players, blue for aggressive mobs,
	 * cyan for everything else.
	 */
	public static float[] getGhostColor(LivingEntity entity) {
		if (entity instanceof Player) {
			return new float[]{1.0f, 0.85f, 0.2f};
		}
		if (entity instanceof Mob mob && mob.m_5912_()) {
			return new float[]{0.2f, 0.75f, 1.0f};
		}
		return new float[]{0.35f, 0.9f, 1.0f};
	}

	public static String getTargetName(LivingEntity entity) {
		try {
			return entity.m_5446_().getString();
		} catch (Exception e) {
			// Falls back to the type's description id if the display name throws.
			return entity.m_6095_().m_20675_();
		}
	}

	public static float getHpFraction(LivingEntity entity) {
		float max = entity.m_21233_();
		// A non-positive max health gives 0, which avoids dividing by zero.
		if (max <= 0)
			return 0.0f;
		return Math.max(0.0f, Math.min(1.0f, entity.m_21223_() / max));
	}

	public static int getHpColor(LivingEntity entity) {
		float frac = getHpFraction(entity);
		if (frac > 0.6f)
			return 0x55FF55;
		if (frac > 0.3f)
			return 0xFFDD55;
		return 0xFF5555;
	}

	public static String getHpLine(LivingEntity entity) {
		// Rounds up, so 0.5 health shows as 1 and a living entity never shows 0.
		int hp = (int) Math.ceil(entity.m_21223_());
		int max = (int) Math.ceil(entity.m_21233_());
		return hp + "/" + max;
	}

	public static int getTargetHakiLevel(LivingEntity entity) {
		if (entity instanceof Player player)
			return HakiUtils.getHakiLevel(player);
		return 0;
	}

	public static int getNameColor(LivingEntity entity) {
		if (entity instanceof Player)
			return 0xFFD75F;
		if (entity instanceof Mob m && m.m_5912_())
			return 0x55DDFF;
		return 0xFFFFFF;
	}

	public static String getStatsLine(LivingEntity entity) {
		StringBuilder sb = new StringBuilder();
		int haki = getTargetHakiLevel(entity);
		if (haki > 0)
			sb.append("Haki ").append(haki);
		int armor = 0;
		double toughness = 0;
		try {
			armor = entity.m_21230_();
			toughness = entity.m_21133_(Attributes.f_22285_);
		} catch (Exception ignored) {
		}
		if (armor > 0) {
			// Separator added only when a Haki entry comes first.
			if (sb.length() > 0)
				sb.append(" \u00b7 ");
			sb.append("Armor ").append(armor);
			if (toughness > 0) {
				sb.append(" (").append((int) toughness).append(")");
			}
		}
		return sb.toString();
	}
}
