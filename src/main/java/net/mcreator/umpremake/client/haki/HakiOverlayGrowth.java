package net.mcreator.umpremake.client.haki;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mcreator.umpremake.client.NpcHakiClientData;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Per-entity Haki overlay state and coating activation progress.
 *
 * <p>The coating activation animation is a state machine keyed by entity UUID
 * (players and coated NPCs): a target appears => the progress grows 0→1 (hands
 * faster, full body slower); the overlay is replaced mid-animation => the old one
 * retracts and the new one begins (no instant loss); the overlay fully disappears
 * => the "collapse" animation.
 */
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public final class HakiOverlayGrowth {

	private HakiOverlayGrowth() {
	}

	/** Coating growth speed: hands ~12 ticks (0.6 s). */
	public static final float HANDS_TICKS = 12f;
	/** Full-body — 24 ticks (1.2 s). */
	public static final float FULLBODY_TICKS = 24f;
	/** Full retract — 10 ticks (0.5 s). */
	public static final float RETRACT_TICKS = 10f;

	private static final class Entry {
		HakiOverlayState state = HakiOverlayState.NONE;
		float prev, cur;
		boolean growing;
		/** Entity id, used to look up coated NPCs. */
		int entityId;
		boolean npc;
		/** The client tick when the entry was last seen. */
		long stamp;
	}

	private static final Map<UUID, Entry> MAP = new HashMap<>();
	private static final List<LivingEntity> COATED_NPCS = new ArrayList<>();
	private static long tickNo;

	/** Advances every tracked entity's coating animation once per client tick. */
	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		Minecraft mc = Minecraft.m_91087_();
		// Rebuilt from scratch every tick, so the list returned by coatedNpcs() only holds
		// entities that are loaded right now.
		COATED_NPCS.clear();
		// With no level loaded, all state is dropped so nothing carries over into the next world.
		if (mc.f_91073_ == null) {
			MAP.clear();
			NpcHakiClientData.clear();
			return;
		}
		// Counted only while a level is loaded; an entry whose stamp differs from tickNo was not
		// reported this tick.
		tickNo++;
		// players
		for (AbstractClientPlayer p : mc.f_91073_.m_6907_()) {
			process(p.m_20148_(), p.m_19879_(), false, HakiOverlayState.resolve(p));
		}
		// NPCs with a coat
		for (int id : NpcHakiClientData.ids()) {
			Entity e = mc.f_91073_.m_6815_(id);
			if (e instanceof LivingEntity le && !(le instanceof Player)) {
				// Players are excluded here so a player is never stepped twice in one tick.
				process(le.m_20148_(), id, true, HakiOverlayState.fromNpcStyle(NpcHakiClientData.style(id)));
			}
		}
		// whoever did NOT come this tick = the coating disappeared => retract
		for (Entry en : MAP.values()) {
			// Each unseen entry advances one retract step per tick until it reaches NONE.
			if (en.stamp != tickNo) {
				step(en, HakiOverlayState.NONE);
			}
		}
		// cleanup of the fully retracted
		Iterator<Entry> it = MAP.values().iterator();
		while (it.hasNext()) {
			Entry en = it.next();
			if (en.state == HakiOverlayState.NONE) {
				// NONE entries are removed only after stepping, so an entry that finishes
				// retracting this tick drops out right away.
				it.remove();
			} else if (en.npc) {
				Entity e = mc.f_91073_.m_6815_(en.entityId);
				if (e instanceof LivingEntity le) {
					COATED_NPCS.add(le);
				}
			}
		}
	}

	private static void process(UUID uuid, int entityId, boolean npc, HakiOverlayState target) {
		Entry en = MAP.get(uuid);
		if (en == null) {
			if (target == HakiOverlayState.NONE) {
				return; // seen but not coated - no entry needed
			}
			en = new Entry();
			MAP.put(uuid, en);
		}
		en.stamp = tickNo;
		en.entityId = entityId;
		en.npc = npc;
		step(en, target);
	}

	private static void step(Entry en, HakiOverlayState target) {
		en.prev = en.cur;
		if (target != HakiOverlayState.NONE) {
			if (en.state == HakiOverlayState.NONE) {
				en.state = target;
				// prev is reset together with cur, so the first frame does not interpolate from an
				// old value.
				en.cur = en.prev = 0f;
			} else if (en.state != target) {
				// overlay replacement: retract the old one, then grow the new one from scratch
				en.growing = false;
				en.cur -= 1f / RETRACT_TICKS;
				if (en.cur > 0f) {
					// Still retracting; state keeps the old style so renderers keep drawing it
					// meanwhile.
					return;
				}
				en.cur = en.prev = 0f;
				en.state = target;
			}
			// growing to the target
			en.growing = true;
			// Growth step per tick: 1/12 for hand styles, 1/24 for full body.
			float dur = en.state == HakiOverlayState.FULLBODY ? FULLBODY_TICKS : HANDS_TICKS;
			en.cur = Math.min(1f, en.cur + 1f / dur);
		} else if (en.state != HakiOverlayState.NONE) {
			en.growing = false;
			en.cur -= 1f / RETRACT_TICKS;
			if (en.cur <= 0f) {
				en.cur = en.prev = 0f;
				en.state = HakiOverlayState.NONE;
			}
		}
	}

	/** @return the current overlay state (by the state machine), HakiOverlayState.NONE if none. */
	public static HakiOverlayState state(LivingEntity entity) {
		Entry en = MAP.get(entity.m_20148_());
		return en == null ? HakiOverlayState.NONE : en.state;
	}

	/**
	 * The eased growth and the retraction, both normalized 0..1.
	 *
	 * <p>Growth uses <b>ease-out</b>: the motion starts fast and smoothly
	 * decelerates toward the end. Without the easing the coat glides forward at a
	 * constant rate and "pops" when it stops. On retraction the rate is linear.
	 */
	public static float progress(LivingEntity entity, float partialTick) {
		Entry en = MAP.get(entity.m_20148_());
		if (en == null) {
			return 0f;
		}
		// Clamped because the retract step can push cur below 0 before the reset catches it.
		float lin = Mth.m_14036_(Mth.m_14179_(partialTick, en.prev, en.cur), 0f, 1f);
		if (!en.growing) {
			return lin;
		}
		float rem = 1f - lin;
		// Example: linear 0.5 eases to 0.75.
		return 1f - rem * rem; // ease-out quad
	}

	/** Whether the coating is still growing toward full. */
	public static boolean isGrowing(LivingEntity entity) {
		Entry en = MAP.get(entity.m_20148_());
		// False once cur reaches 1, even though the growing flag stays true.
		return en != null && en.growing && en.cur < 1f;
	}

	/** The NPCs coated as of the last client tick. */
	public static List<LivingEntity> coatedNpcs() {
		return Collections.unmodifiableList(COATED_NPCS);
	}
}
