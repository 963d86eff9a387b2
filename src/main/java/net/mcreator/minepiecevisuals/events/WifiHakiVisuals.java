package net.mcreator.minepiecevisuals.events;

import java.util.UUID;

import net.mcreator.minepiecevisuals.entity.ConquerorVisualEntity;
import net.mcreator.minepiecevisuals.util.MpvRules;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Per-tick wind storm kept alive at the target point for the duration of
 * {@code wifi_haki_state ∈ {1, 2, 3}}.
 *
 * <p>A single long-lasting {@link ConquerorVisualEntity} storm is tracked by UUID in the
 * player's persistent data and its lifetime extended each tick. Individual strikes are
 * drawn via {@link #strike}, which spawns a short-duration trail.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public final class WifiHakiVisuals {
	private WifiHakiVisuals() {
	}

	/** Persistent-data key set on the player entity holding the storm's UUID (string). */
	private static final String K_STORM = "mpv_wifi_storm_uuid";
	private static final String K_PREV = "mpv_wifi_prev_state";

	/**
	 * True when Wi-fi Haki visuals are enabled and configured to hide particles.
	 */
	public static boolean hideParticles() {
		try {
			if (!MpvRules.wifiOn())
				return false;
			return MpvRules.wifiHideParticles();
		} catch (Throwable ignored) {
			return false;
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent ev) {
		if (ev.phase != TickEvent.Phase.END)
			return;
		if (!(ev.player instanceof ServerPlayer sp))
			return;
		if (!(sp.m_9236_() instanceof ServerLevel sl))
			return;
		try {
			CompoundTag p = sp.getPersistentData();
			int state = sp.m_6084_() ? (int) p.m_128459_("wifi_haki_state") : 0;
			// The previous state lives in the player's own data, so the 0 to 1 edge is detected
			// per player and survives without a separate map.
			int prev = p.m_128451_(K_PREV);
			// Nothing to do while idle on both this and the previous tick.
			if (state == 0 && prev == 0)
				return;
			// With the feature off, any live storm is removed at once, and the previous state is
			// still recorded so that turning the feature back on does not replay the launch burst.
			if (!MpvRules.wifiOn()) {
				killStorm(sl, p, 0);
				p.m_128405_(K_PREV, state);
				return;
			}
			int palette = MpvRules.conquerorPalette(sl, sp);

			double cx = p.m_128459_("wifi_haki_tx");
			double cy = p.m_128459_("wifi_haki_ty");
			double cz = p.m_128459_("wifi_haki_tz");

			if (prev == 0 && state == 1) {
				// Fist just launched: spawn bursts at the player's original position
				// plus an impact storm at the target.
				double px = p.m_128459_("wifi_haki_px");
				double py = p.m_128459_("wifi_haki_py");
				double pz = p.m_128459_("wifi_haki_pz");
				// This seed differs per player and per tick. The three launch spawns use seed,
				// seed+1 and seed+2 so each looks different.
				int seed = sp.f_19797_ * 7919 + sp.m_19879_();
				// Bright punch line at the player.
				ConquerorVisualEntity.spawnWifi(sl, px, py + 0.2, pz,
						46, 12.0f, 1.0f, 10, seed,
						0f, 1f, 0f, palette, 0);
				// Second burst at the player's position.
				ConquerorVisualEntity.spawnWifi(sl, px, py, pz,
						128, 1.0f, 1.0f, 11, seed + 1,
						0f, 1f, 0f, palette, 0);
				// Replace any existing storm with the impact storm.
				killStorm(sl, p, 0);
				ConquerorVisualEntity st = ConquerorVisualEntity.spawnWifi(sl, cx, cy, cz,
						30, 22.0f, 12.0f, 12, seed + 2,
						0f, 1f, 0f, palette, /*skill=*/1);
				if (st != null) p.m_128359_(K_STORM, st.m_20149_());
			}

			// Maintain/refresh the storm entity after the impact handoff.
			if (state >= 1 && state <= 3) {
				ConquerorVisualEntity st = findStorm(sl, p);
				if (st == null) {
					// If the tracked storm is missing or was replaced, a new one is spawned at the
					// target so states 1 to 3 always have a storm.
					st = ConquerorVisualEntity.spawnWifi(sl, cx, cy, cz,
							30, 22.0f, 12.0f, 12, sp.f_19797_ + 2,
							0f, 1f, 0f, palette, state);
					if (st != null) p.m_128359_(K_STORM, st.m_20149_());
				}
				if (st != null) {
					// Lifetime is pushed 12 ticks past the storm's current age on every tick. If
					// the refreshes stop, it expires within 12 ticks on its own.
					st.m_20088_().m_135381_(ConquerorVisualEntity.LIFETIME, st.f_19797_ + 12);
					st.m_20088_().m_135381_(ConquerorVisualEntity.SKILL, state);
					st.m_20088_().m_135381_(ConquerorVisualEntity.TINT, palette);
				}
			} else if (state == 0) {
				// Returning to idle gives the storm a 14-tick fade instead of an instant removal.
				killStorm(sl, p, 14);
			}

			p.m_128405_(K_PREV, state);
		} catch (Throwable ignored) {
		}
	}

	private static ConquerorVisualEntity findStorm(ServerLevel sl, CompoundTag p) {
		try {
			String uuid = p.m_128461_(K_STORM);
			if (uuid == null || uuid.isEmpty())
				return null;
			Entity e = sl.m_8791_(UUID.fromString(uuid));
			if (!(e instanceof ConquerorVisualEntity c))
				return null;
			// Only colour mode 12, the storm mode used when spawning it, is accepted. Any other
			// entity found under that UUID is ignored.
			if (c.m_213877_() || c.getColorMode() != 12)
				return null;
			return c;
		} catch (Exception ignored) {
			return null;
		}
	}

	private static void killStorm(ServerLevel sl, CompoundTag p, int fadeTicks) {
		ConquerorVisualEntity st = findStorm(sl, p);
		if (st != null) {
			if (fadeTicks > 0)
				st.m_20088_().m_135381_(ConquerorVisualEntity.LIFETIME, st.f_19797_ + fadeTicks);
			else
				st.m_146870_();
		}
		// The key is cleared even when no storm was found, so a dangling UUID is never looked up
		// again.
		p.m_128473_(K_STORM);
	}

	/**
	 * One-shot strike trail. Spawns a short-lived swirl at the impact point
	 * oriented along the vector back to the launch origin.
	 *
	 * @param sender player whose Conqueror palette tints the trail
	 * @param tx,ty,tz impact point
	 * @param sx,sy,sz launch origin
	 * @param seed visual seed
	 */
	public static void strike(ServerLevel sl, Player sender,
			double tx, double ty, double tz,
			double sx, double sy, double sz,
			int seed) {
		try {
			if (!MpvRules.wifiOn())
				return;
			int palette = MpvRules.conquerorPalette(sl, sender);
			// Trail along the launch vector.
			ConquerorVisualEntity.spawnWifi(sl, tx, ty, tz,
					48, 5.5f, 1.0f, 13, seed,
					(float) (sx - tx), (float) (sy - ty), (float) (sz - tz),
					palette, 0);
		} catch (Throwable ignored) {
		}
	}
}
