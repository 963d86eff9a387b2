package net.mcreator.umpremake.phoenix;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.umpremake.gear5.Gear5Network;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Particle effects for the phoenix form moves, using the custom PhoenixParticleTypes, plus a small
 * queue of tasks delayed by server ticks.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public final class PhoenixFx {
    private PhoenixFx() {}

    /**
     * Each task's remaining delay sits in a one-element array so the removeIf lambda can count it
     * down in place, since record fields are final.
     */
    private record Task(ServerLevel level, int[] ticks, Runnable run) {}
    /**
     * Guarded by its own monitor, so later() may be called from any thread; the tick handler only
     * reads or removes entries while holding it.
     */
    private static final List<Task> TASKS = new ArrayList<>();

    /**
     * A delay of zero or less is clamped to 1, so the task runs at the end of the next server tick
     * and never during the current call.
     */
    public static void later(ServerLevel level, int delay, Runnable r) {
        synchronized (TASKS) { TASKS.add(new Task(level, new int[]{Math.max(1, delay)}, r)); }
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Without this check the handler would count down at both START and END, halving every
        // delay.
        if (event.phase != TickEvent.Phase.END) return;
        List<Runnable> ready = new ArrayList<>();
        synchronized (TASKS) {
            // Due tasks are only collected here and run after the lock is released, so a task may
            // call later() itself without changing the list while it is being iterated.
            TASKS.removeIf(t -> { if (--t.ticks[0] <= 0) { ready.add(t.run); return true; } return false; });
        }
        // One failing task is swallowed so the tasks after it in the same tick still run.
        for (Runnable r : ready) { try { r.run(); } catch (Exception ignored) {} }
    }

    public static ParticleOptions blue() { return PhoenixParticleTypes.FLAME; }
    public static ParticleOptions gold() { return PhoenixParticleTypes.FLAME_GOLD; }

    /** Flattened expanding ground ring. {@code growth} widens the radius by that many blocks over the
     *  ring's {@code life}; {@code r0} is its starting radius. count = 0, so the x/y/z offsets carry
     *  growth, life and start radius. */
    public static void ring(ServerLevel l, Vec3 c, double growth, int life, double r0, boolean gold) {
        // The spawn is lifted 0.08 above the centre, presumably so the flat ring is not hidden
        // inside the ground surface.
        l.m_8767_(gold ? PhoenixParticleTypes.RING_GOLD : PhoenixParticleTypes.RING,
                c.f_82479_, c.f_82480_ + 0.08, c.f_82481_, 0, growth, life, r0, 1);
    }

    /** Slowly swelling glow disc: starts at 0.2 of {@code radius} and grows to the full radius over
     *  {@code life} ticks. */
    public static void bloom(ServerLevel l, Vec3 c, double radius, int life) {
        // The x offset is the growth per tick. For radius 5 and life 10 it is 5 * 0.8 / 10 = 0.4,
        // and 1 + 0.4 * 10 = 5 reaches the full radius. A life of 0 divides by zero.
        l.m_8767_(PhoenixParticleTypes.BLOOM,
                c.f_82479_, c.f_82480_ + 0.06, c.f_82481_, 0, radius * 0.8 / life, life, radius * 0.2, 1);
    }

    /** A single core flash at the point; size is passed in the x offset. */
    public static void flash(ServerLevel l, Vec3 c, double size) {
        l.m_8767_(PhoenixParticleTypes.FLASH, c.f_82479_, c.f_82480_, c.f_82481_, 0, size, 0, 0, 1);
    }

    /** Fire burst: blue and gold flames plus faster embers. */
    public static void flames(ServerLevel l, Vec3 c, int n, double spread, double speed) {
        l.m_8767_(blue(), c.f_82479_, c.f_82480_, c.f_82481_, n, spread, spread, spread, speed);
        // Gold gets half as many flames, and at least one, so a small n still shows both colours.
        // For n = 1, 1 / 2 = 0 becomes 1.
        l.m_8767_(gold(), c.f_82479_, c.f_82480_, c.f_82481_, Math.max(1, n / 2), spread, spread, spread, speed);
        l.m_8767_(PhoenixParticleTypes.EMBER, c.f_82479_, c.f_82480_, c.f_82481_, n, spread, spread, spread, speed * 1.5);
    }

    public static void feathers(ServerLevel l, Vec3 c, int n, double spread, double speed) {
        // Vertical spread is halved, so feathers scatter wider than they rise.
        l.m_8767_(PhoenixParticleTypes.FEATHER, c.f_82479_, c.f_82480_, c.f_82481_, n, spread, spread * 0.5, spread, speed);
    }

    /** Soft glow particles around a point. */
    public static void glow(ServerLevel l, Vec3 c, int n, double spread) {
        l.m_8767_(PhoenixParticleTypes.GLOW, c.f_82479_, c.f_82480_, c.f_82481_, n, spread, spread, spread, 0.02);
    }

    /** Single-point blast: a core flash, flames, feathers and two ground rings (blue, then gold).
     *  {@code power} scales size and particle counts. */
    public static void boom(ServerLevel l, Vec3 at, double power) {
        flash(l, at.m_82520_(0, 0.8, 0), 3.0 + power * 1.5);                               // core flash
        flames(l, at.m_82520_(0, 0.6, 0), (int) (20 + 10 * power), 0.60 * power, 0.18 * power);   // flames
        feathers(l, at.m_82520_(0, 0.8, 0), (int) (6 + 4 * power), 0.80 * power, 0.12 * power);   // feathers
        ring(l, at, 0.30 * power, 18, 0.5, false);                                   // blue ground ring
        ring(l, at, 0.22 * power, 22, 0.3, true);                                    // gold ring close behind it
    }

    /** Column blast that rises over time instead of appearing at once. Builds up bottom-to-top
     *  over {@code ticks} ticks. {@code h} = full pillar height. */
    public static void pillar(ServerLevel l, Vec3 from, double h, int ticks) {
        // There is one step per whole block of height, with at least 2 steps. For h = 6 and ticks
        // = 12, step i fires after 1 + 2i ticks at height i, so the top step sits at 5, one step
        // below h.
        int steps = Math.max(2, (int) h);
        for (int i = 0; i < steps; i++) {
            final int idx = i;
            // The integer division i * ticks / steps spreads the steps over the ticks. If ticks is
            // smaller than steps, several steps land on the same tick.
            later(l, 1 + i * ticks / steps, () -> {
                Vec3 p = from.m_82520_(0, idx * h / steps, 0);
                flames(l, p, 5, 0.35, 0.05);
                glow(l, p, 1, 0.2);
            });
        }
    }

    /** A line of glow particles from a to b, one about every {@code step} blocks. */
    public static void beam(ServerLevel l, Vec3 a, Vec3 b, double step) {
        Vec3 d = b.m_82546_(a);
        // n counts whole steps only, and the loop places n + 1 points including both ends. The
        // Math.max below avoids dividing by zero when a and b lie closer than one step, which
        // leaves a single point at a.
        int n = (int) (d.m_82553_() / step);
        for (int i = 0; i <= n; i++) {
            Vec3 p = a.m_82549_(d.m_82490_((double) i / Math.max(n, 1)));
            l.m_8767_(PhoenixParticleTypes.GLOW, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.1, 0.1, 0.1, 0);
        }
    }

    /** Screen shake delegated to Gear5Network; {@code durationTicks} is not used. */
    public static void shake(ServerLevel level, Vec3 center, double range, float amplitude, int durationTicks) {
        Gear5Network.shake(level, center, range, amplitude);
    }
}
