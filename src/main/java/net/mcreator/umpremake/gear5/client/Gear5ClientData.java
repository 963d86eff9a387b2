package net.mcreator.umpremake.gear5.client;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side cache of the Gear 5 flags per entity id. */
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public final class Gear5ClientData {
	private Gear5ClientData() {
	}

	private static final Map<Integer, Integer> FLAGS = new ConcurrentHashMap<>();

	/** Reveal and fade-out durations in ticks. */
	public static final float REVEAL_TICKS = 150f, FADE_OUT_TICKS = 30f;
	private static final int MIN_AGE_FOR_ANIM = 40; // younger entities pop straight to the end state, no reveal

	private static final Map<Integer, Long> START = new ConcurrentHashMap<>();
	private static final Map<Integer, Long> ENDED = new ConcurrentHashMap<>();

	/** Randomness for the cosmetic steam particles. */
	private static final Random RNG = new Random();

	public static void set(int entityId, int flags) {
		// Bit 0 is the Gear 5 flag and bit 1 the giant flag; a flags value of 0 removes the entry
		// so the map holds only active entities.
		boolean wasOn = (FLAGS.getOrDefault(entityId, 0) & 1) != 0;
		if (flags == 0)
			FLAGS.remove(entityId);
		else
			FLAGS.put(entityId, flags);
		boolean isOn = (flags & 1) != 0;
		Minecraft mc = Minecraft.m_91087_();
		Entity e = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(entityId);
		// Entities of 40 ticks or less, or not yet loaded, are treated as just spawned and skip
		// the reveal and fade.
		boolean established = e != null && e.f_19797_ > MIN_AGE_FOR_ANIM;
		// Only on/off edges touch the timers; repeated packets with the same bit leave a running
		// reveal or fade alone.
		if (isOn && !wasOn) {
			ENDED.remove(entityId);
			if (established)
				START.put(entityId, mc.f_91073_.m_46467_());
			else
				START.remove(entityId); // spawn-in: born as the end state
		} else if (!isOn && wasOn) {
			START.remove(entityId);
			if (established)
				ENDED.put(entityId, mc.f_91073_.m_46467_());
		}
	}

	/**
	 * 0..1 visibility: rises over REVEAL_TICKS after Gear 5 turns on, stays at 1 while on, and fades over
	 * FADE_OUT_TICKS after it turns off.
	 */
	public static float visual(Entity e, float partialTick) {
		if (e == null)
			return 0f;
		int id = e.m_19879_();
		long now = e.m_9236_().m_46467_();
		if (isGear5(e)) {
			Long s = START.get(id);
			if (s == null)
				return 1f;
			// Progress is measured in world ticks since the start; e.g. 75 ticks in gives p = 0.5.
			float p = (now + partialTick - s) / REVEAL_TICKS;
			if (p >= 1f) {
				// The finished start time is dropped, so later calls take the quick return above.
				START.remove(id);
				return 1f;
			}
			// Kept just above 0 so callers can tell an active reveal from being off.
			return Math.max(p, 0.001f);
		}
		Long en = ENDED.get(id);
		if (en == null)
			return 0f;
		float q = 1f - (now + partialTick - en) / FADE_OUT_TICKS;
		if (q <= 0f) {
			ENDED.remove(id);
			return 0f;
		}
		return q;
	}

	public static boolean isGear5(Entity e) {
		return e != null && (FLAGS.getOrDefault(e.m_19879_(), 0) & 1) != 0;
	}

	public static boolean isGiant(Entity e) {
		return e != null && (FLAGS.getOrDefault(e.m_19879_(), 0) & 2) != 0;
	}

	@SubscribeEvent
	public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
		// Entity ids are per-session, so all caches are cleared on logout to keep stale ids from
		// matching new entities.
		FLAGS.clear();
		START.clear();
		ENDED.clear();
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent e) {
		if (e.phase != TickEvent.Phase.END)
			return;
		Minecraft mc = Minecraft.m_91087_();
		// The per-player scan is skipped while paused or when no entity holds a flag.
		if (mc.f_91073_ == null || mc.m_91104_() || FLAGS.isEmpty())
			return;
		for (Player p : mc.f_91073_.m_6907_()) {
			if (!isGear5(p))
				continue;
			steam(p);
		}
		// Nika NPCs within range of the local player get steam too.
		if (mc.f_91074_ != null)
			for (LivingEntity le : mc.f_91073_.m_6443_(LivingEntity.class, mc.f_91074_.m_20191_().m_82400_(64),
					Gear5NpcLayer::isNika))
				steam(le);

	}

	// Light steam wisps only: a faint, drifting trail.
	private static void steam(LivingEntity p) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null)
			return;
		double w = p.m_20205_(), h = p.m_20206_();
		if (RNG.nextInt(2) == 0) // ~1 puff / 2 ticks: present but light
			mc.f_91073_.m_7106_(ParticleTypes.f_123796_, p.m_20185_() + (RNG.nextDouble() - 0.5) * w * 1.3,
					p.m_20186_() + RNG.nextDouble() * h, p.m_20189_() + (RNG.nextDouble() - 0.5) * w * 1.3, 0,
					0.03 + h * 0.01, 0);
	}
}
