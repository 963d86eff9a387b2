package net.mcreator.umpremake.client.fruitfx;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.umpremake.client.haki.HakiNpcLayerInstaller;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side store of active fruit body-FX: which limbs (bitmask) are encased in
 * which element, plus a per-entry start and end tick driving the grow-in, hold and
 * retract timeline. Consumed by the first-person arm hook, the particles and the
 * mob layer.
 */
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public final class FruitFxClientData {

	// growth/retract durations (ticks)
	public static final float GROW_TICKS = 9f;
	public static final float RETRACT_TICKS = 10f;

	private FruitFxClientData() {
	}

	private static final class Entry {
		int element;
		int limbs;
		long start; // world game time the effect began
		long end;   // world game time the effect ends
	}

	private static final Map<Integer, Entry> DATA = new ConcurrentHashMap<>();

	/** Encase {@code limbs} of an entity in {@code element} for {@code ticks}. */
	public static void handle(int entityId, int element, int limbs, int ticks) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null)
			return;
		long now = mc.f_91073_.m_46467_();
		Entry en = DATA.get(entityId);
		// A new entry starts when none exists, the old one has expired, or the element differs; a
		// different element replaces the limbs and restarts the grow timeline.
		if (en == null || en.end <= now || en.element != element) {
			en = new Entry();
			en.element = element;
			en.limbs = limbs;
			en.start = now;
			en.end = now + ticks;
			DATA.put(entityId, en);
		} else {
			// Same element while still running: limbs accumulate and the end only ever moves
			// later, so a shorter repeat never cuts the effect short.
			en.limbs |= limbs; // merge another limb into the running effect
			en.end = Math.max(en.end, now + ticks);
		}
		Entity e = mc.f_91073_.m_6815_(entityId);
		if (e != null && !(e instanceof Player))
			HakiNpcLayerInstaller.ensure(e); // make sure non-player mobs carry the render layer
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent e) {
		if (e.phase != TickEvent.Phase.END)
			return;
		Minecraft mc = Minecraft.m_91087_();
		// No world loaded: drop every entry, since entity ids from the old level mean nothing in
		// the next one.
		if (mc.f_91073_ == null) {
			DATA.clear();
			return;
		}
		long now = mc.f_91073_.m_46467_();
		// Entries survive until the tick after their end so progress can reach zero on the
		// retract; removal through the iterator is allowed on a ConcurrentHashMap view.
		Iterator<Entry> it = DATA.values().iterator();
		while (it.hasNext())
			if (it.next().end < now)
				it.remove();
	}

	/** Element id (0 = none) currently on this entity. */
	public static int element(LivingEntity e) {
		Entry en = DATA.get(e.m_19879_());
		return en == null ? 0 : en.element;
	}

	public static int limbs(LivingEntity e) {
		Entry en = DATA.get(e.m_19879_());
		return en == null ? 0 : en.limbs;
	}

	/** 0..1 envelope: ease-out grow in, hold, retract. */
	public static float progress(LivingEntity e, float partialTick) {
		Entry en = DATA.get(e.m_19879_());
		Minecraft mc = Minecraft.m_91087_();
		if (en == null || mc.f_91073_ == null)
			return 0f;
		// Worked example: start 100, end 140, now 135, partial 0.5 gives t 35.5, total 40; up = 1,
		// down = (40-35.5)/10 = 0.45.
		float t = (float) (mc.f_91073_.m_46467_() - en.start) + partialTick;
		float total = en.end - en.start;
		float up = Mth.m_14036_(t / GROW_TICKS, 0f, 1f);
		float down = Mth.m_14036_((total - t) / RETRACT_TICKS, 0f, 1f);
		// Whichever ramp is lower wins, so an effect shorter than grow plus retract never reaches
		// 1.
		float x = Math.min(up, down);
		// Ease-out curve: x 0.45 gives 1 - 0.55² = 0.6975; 0 and 1 map to themselves.
		return 1f - (1f - x) * (1f - x); // ease-out
	}

	/** Ids of entities with an active effect. */
	public static Set<Integer> ids() {
		// Returns the live key view, not a copy; callers see removals as they happen and may
		// iterate while the tick handler prunes.
		return DATA.keySet();
	}
}
