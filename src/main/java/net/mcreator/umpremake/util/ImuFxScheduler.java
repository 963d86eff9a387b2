package net.mcreator.umpremake.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntConsumer;
import java.util.function.IntPredicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side tick scheduler for the Imu attack FX (sequenced sweeps, blade
 * waves and shockwaves).
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ImuFxScheduler {
	private ImuFxScheduler() {
	}

	/**
	 * Mutable per-task state is only touched from the server tick thread; the list itself is
	 * locked.
	 */
	private static final class Task {
		final ServerLevel level;
		int delay, remaining, step;
		final IntConsumer body;
		IntPredicate cond;

		Task(ServerLevel level, int delay, int duration, IntConsumer body) {
			this.level = level;
			this.delay = delay;
			this.remaining = duration;
			this.body = body;
		}
	}

	private static final List<Task> TASKS = new ArrayList<>();

	/** Runs {@code body.accept(step)} every tick, starting after {@code delay}
	 * ticks, for {@code duration} steps (step = 0..duration-1). */
	public static void every(ServerLevel level, int delay, int duration, IntConsumer body) {
		synchronized (TASKS) {
			// Negative delays start on the next tick and durations under 1 still run once.
			TASKS.add(new Task(level, Math.max(0, delay), Math.max(1, duration), body));
		}
	}

	/** Runs once after {@code delay} ticks. */
	public static void later(ServerLevel level, int delay, Runnable body) {
		every(level, delay, 1, s -> body.run());
	}

	/** Runs {@code body.test(step)} every tick until it returns false or throws. */
	public static void until(ServerLevel level, int delay, IntPredicate body) {
		// Integer.MAX_VALUE is only a placeholder here; predicate tasks end when remaining is set
		// to 0.
		Task t = new Task(level, Math.max(0, delay), Integer.MAX_VALUE, null);
		t.cond = body;
		synchronized (TASKS) {
			TASKS.add(t);
		}
	}

	@SubscribeEvent
	public static void onStopped(ServerStoppedEvent e) {
		synchronized (TASKS) {
			TASKS.clear(); // a stale task must never tick into a later world session
		}
	}

	@SubscribeEvent
	public static void onTick(TickEvent.ServerTickEvent e) {
		// Runs once per tick, at the end phase, so tasks see that tick's world state.
		if (e.phase != TickEvent.Phase.END)
			return;
		List<Task> snapshot;
		synchronized (TASKS) {
			if (TASKS.isEmpty())
				return;
			// Tasks run on a copy so their bodies may schedule new tasks without a
			// concurrent-modification error; new tasks start next tick.
			snapshot = new ArrayList<>(TASKS);
		}
		List<Task> done = new ArrayList<>();
		for (Task t : snapshot) {
			// A delay of N skips N ticks; the body first runs on tick N+1.
			if (t.delay > 0) {
				t.delay--;
				continue;
			}
			// per-task isolation: one failing task ends only itself.
			try {
				if (t.cond != null) {
					if (!t.cond.test(t.step++))
						t.remaining = 0; // cond false ends the task
				} else
					t.body.accept(t.step++);
			} catch (Throwable ex) {
				t.remaining = 0;
			}
			// Predicate tasks do not count down; body tasks do, so duration 1 runs exactly once.
			if (t.cond != null ? t.remaining <= 0 : --t.remaining <= 0)
				done.add(t);
		}
		if (!done.isEmpty())
			synchronized (TASKS) {
				TASKS.removeAll(done);
			}
	}

	// ---------- ground shockwave ----------
	/**
	 * Expanding ring around {@code center}: every valid living entity the ring
	 * reaches takes {@code damage} once, is knocked outward, optionally stunned.
	 * The radius grows over {@code ticks} steps up to {@code maxR}.
	 */
	public static void shockFront(ServerLevel sl, LivingEntity caster, Vec3 center, double maxR,
			int ticks, float damage, double knock, int stun, int delay) {
		Set<UUID> hit = new HashSet<>();
		// Each step widens the ring by maxR / ticks; ticks must be above 0 or the band is
		// infinite.
		double band = maxR / ticks;
		every(sl, delay, ticks, step -> {
			double r = band * (step + 1);
			// The box reaches 2.5 below and 3.5 above the centre, so entities above or below that
			// band are never reached.
			AABB box = new AABB(center.f_82479_ - r, center.f_82480_ - 2.5, center.f_82481_ - r,
					center.f_82479_ + r, center.f_82480_ + 3.5, center.f_82481_ + r);
			for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, x -> ImuCombat.canHit(caster, x))) {
				if (hit.contains(e.m_20148_()))
					continue;
				double dx = e.m_20185_() - center.f_82479_;
				double dz = e.m_20189_() - center.f_82481_;
				// within this step's radius (entity able to touch the wave)
				if (Math.sqrt(dx * dx + dz * dz) > r + e.m_20205_() * 0.5)
					continue;
				// The UUID set is shared across steps, so each entity takes damage at most once
				// per wave.
				hit.add(e.m_20148_());
				ImuCombat.hurt(sl, caster, e, damage);
				ImuCombat.knock(e, new Vec3(dx, 0, dz), knock, 0.35);
				if (stun > 0) ImuCombat.stun(e, stun);
			}
		});
	}

	// ---------- sweeping blade wave ----------
	/**
	 * Travelling blade wave along the horizontal part of {@code dir}: each step
	 * advances a segment of {@code length / ticks} and hits, once each, anything
	 * within {@code halfWidth} of it.
	 */
	public static void bladeWave(ServerLevel sl, LivingEntity caster, Vec3 from, Vec3 dir,
			double length, double halfWidth, int ticks, float damage, double knock, int delay) {
		Set<UUID> hit = new HashSet<>();
		// A vertical or zero dir cannot be normalized into a usable direction, and the wave then
		// hits nothing predictable.
		Vec3 d = new Vec3(dir.f_82479_, 0, dir.f_82481_).m_82541_();
		double per = length / ticks;
		every(sl, delay, ticks, step -> {
			double lo = per * step, hi = per * (step + 1);
			Vec3 mid = from.m_82549_(d.m_82490_((lo + hi) / 2));
			// The box is padded by one segment length so targets near the segment ends are still
			// found.
			AABB box = new AABB(mid.f_82479_ - halfWidth - per, from.f_82480_ - 1.5,
					mid.f_82481_ - halfWidth - per, mid.f_82479_ + halfWidth + per, from.f_82480_ + 3.0,
					mid.f_82481_ + halfWidth + per);
			for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, x -> ImuCombat.canHit(caster, x))) {
				if (hit.contains(e.m_20148_()))
					continue;
				// only targets inside this step's segment
				Vec3 rel = e.m_20182_().m_82546_(from);
				double along = rel.f_82479_ * d.f_82479_ + rel.f_82481_ * d.f_82481_;
				double side = Math.abs(rel.f_82479_ * -d.f_82481_ + rel.f_82481_ * d.f_82479_);
				// A 0.5 margin on both ends of the segment keeps fast targets from slipping
				// between steps.
				if (along < lo - 0.5 || along > hi + 0.5 || side > halfWidth + e.m_20205_() * 0.5)
					continue;
				hit.add(e.m_20148_());
				ImuCombat.hurt(sl, caster, e, damage);
				ImuCombat.knock(e, d, knock, 0.30);
			}
		});
	}

}
