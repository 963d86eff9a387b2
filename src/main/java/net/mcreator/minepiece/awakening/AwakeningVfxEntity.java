package net.mcreator.minepiece.awakening;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

/**
 * Base for skill-effect entities. The SERVER runs {@link #serverTick} once per tick and streams
 * queued one-shot camera/effect events to the client through a synced compound; the CLIENT runs
 * {@link #clientStep} for every tick it has not yet stepped (up to 6 missed ticks are replayed,
 * longer gaps jump straight to the current tick).
 *
 * <p>Concrete entities implement {@link #serverTick} (authoritative) and {@link #clientStep} (visual,
 * client-local state only). The server's tick count is synced to the client so both sides share the
 * same timeline.
 *
 * <p><b>perf</b> — each server tick and each client step is timed, and a {@code [vfx] slow ... tick}
 * warning is logged when it takes {@value #SLOW_TICK_MS}ms or more.
 *
 * <p><b>net</b> — besides the spawn packet, only the synced owner id, aim, tick count and the event
 * compound reach the client.
 */
public abstract class AwakeningVfxEntity extends Entity {

    // ── synced data ──
    /** The casting entity's id, -1 if none. */
    private static final EntityDataAccessor<Integer> OWNER_ID =
            SynchedEntityData.m_135353_(AwakeningVfxEntity.class, EntityDataSerializers.f_135028_);
    /** Server-set aim direction of the effect. */
    private static final EntityDataAccessor<Vector3f> AIM =
            SynchedEntityData.m_135353_(AwakeningVfxEntity.class, EntityDataSerializers.f_268676_);
    /** Server tick count, written after each server tick; the client adopts it as its own tick count. */
    private static final EntityDataAccessor<Integer> SYNC_T =
            SynchedEntityData.m_135353_(AwakeningVfxEntity.class, EntityDataSerializers.f_135028_);
    /** One-shot event feed: a fresh compound replaces the previous one whenever a server tick queued
     *  events; the client collects its events when the value changes. */
    private static final EntityDataAccessor<CompoundTag> EVT =
            SynchedEntityData.m_135353_(AwakeningVfxEntity.class, EntityDataSerializers.f_135042_);

    /** One pending one-shot effect event (server-queued, replicated via {@link #EVT}). */
    public record FxEvent(int kind, Vec3 a, Vec3 b, int i) {}

    public static final int FX_SHAKE = 900;
    public static final int FX_FLASH = 901;
    public static final int FX_KICK  = 902;

    private final List<FxEvent> outbox = new ArrayList<>();
    private int evtSeq;
    private final List<FxEvent> inbox = new ArrayList<>();
    private int lastStep = -1;

    protected AwakeningVfxEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;  // no physics / collision
        this.f_19811_ = true;  // never frustum-culled
    }

    // ── timeline (subclass overridables) ───────────────────────

    /** Hard life end, tick — the entity is discarded once its age reaches this. */
    protected abstract int lifetime();

    /** Until this tick (after the first 2 ticks) the entity is discarded as soon as the owner is no
     *  longer casting. */
    protected abstract int castEnd();

    /** Authoritative server logic, called once per server tick at age {@code t}. Queue camera FX
     *  through {@link #shake}/{@link #flash}/{@link #fovKick} — those flush once after this returns.
     *  {@code owner} may be null. */
    protected abstract void serverTick(ServerLevel level, @Nullable LivingEntity owner, int t);

    /** Client-local render step for timeline tick {@code step}. {@code owner} may be null when the
     *  owner entity is not tracked. */
    protected abstract void clientStep(Level level, @Nullable Entity owner, int step, RandomSource random);

    /** Client-side handler for a non-camera {@link FxEvent} kind — delivered once per event, before
     *  that tick's {@link #clientStep}. Override for one-shot render work. */
    protected void onFxEvent(Level level, FxEvent evt) {}

    /** Server-side spawn wiring. */
    public void setOwner(Entity owner) {
        this.f_19804_.m_135381_(OWNER_ID, owner.m_19879_());
    }

    /** Null when no owner is set or the owner entity is not present in this level. */
    @Nullable
    public Entity getOwner() {
        int id = this.f_19804_.m_135370_(OWNER_ID);
        // Returns null when the id is negative or when the level does not resolve it.
        return id < 0 ? null : this.m_9236_().m_6815_(id);
    }

    /** Sets the synced aim direction. */
    public void setAim(Vec3 aim) {
        // The aim is stored at float precision, so aim() returns a float-rounded copy of the
        // vector that was set.
        this.f_19804_.m_135381_(AIM, new Vector3f((float) aim.f_82479_, (float) aim.f_82480_, (float) aim.f_82481_));
    }

    public Vec3 aim() {
        Vector3f v = this.f_19804_.m_135370_(AIM);
        return new Vec3(v.x(), v.y(), v.z());
    }

    /** Entity age plus the partial tick. */
    public float timeline(float partial) {
        return this.f_19797_ + partial;
    }

    // ── one-shot camera FX: queue server-side, flushed once per tick ───────
    /** Screen shake at a world origin, within the given range. */
    protected final void shake(Vec3 origin, float amplitude, int ticks, float radius) {
        fx(FX_SHAKE, new Vec3(amplitude, ticks, radius), origin);
    }

    /** Screen flash (RGB 0..1) at a world origin, within the given range. */
    protected final void flash(Vec3 origin, float r, float g, float b, float alpha, int ticks, float radius) {
        // alpha as percent in bits 0-7, ticks in bits 8-15, range in bits 16-30
        int packed = ((int) (alpha * 100f) & 0xFF) | (Math.min(255, ticks) << 8) | (Math.min(32767, (int) radius) << 16);
        fx(FX_FLASH, new Vec3(r, g, b), origin, packed);
    }

    /** FOV kick at a world origin, within the given range. */
    protected final void fovKick(Vec3 origin, float amplitude, int ticks, float radius) {
        fx(FX_KICK, new Vec3(amplitude, ticks, radius), origin);
    }

    protected final void fx(int kind, Vec3 a, Vec3 b) {
        fx(kind, a, b, 0);
    }

    /** Queue a raw one-shot event (flushed once per tick after {@link #serverTick}). */
    protected final void fx(int kind, Vec3 a, Vec3 b, int i) {
        // Events are queued only on the server. On the client, calls are dropped, because the
        // event feed is written server-side only.
        if (!this.m_9236_().f_46443_) this.outbox.add(new FxEvent(kind, a, b, i));
    }

    /** Ship this tick's queued events as one full-compound overwrite of {@link #EVT}. */
    private void flushOutbox() {
        // No write on a quiet tick, so the client does not re-collect the previous tick's events.
        if (this.outbox.isEmpty()) return;
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (FxEvent e : this.outbox) {
            net.minecraft.nbt.CompoundTag c = new net.minecraft.nbt.CompoundTag();
            c.m_128405_("k", e.kind());
            c.m_128405_("i", e.i());
            c.m_128347_("ax", e.a().f_82479_);
            c.m_128347_("ay", e.a().f_82480_);
            c.m_128347_("az", e.a().f_82481_);
            c.m_128347_("bx", e.b().f_82479_);
            c.m_128347_("by", e.b().f_82480_);
            c.m_128347_("bz", e.b().f_82481_);
            list.add(c);
        }
        this.outbox.clear();
        net.minecraft.nbt.CompoundTag pack = new net.minecraft.nbt.CompoundTag();
        // The sequence number makes every flushed compound differ from the last one, even when it
        // holds the same events. Without it, a repeat with the same content might not be seen as a
        // change and might not reach the client.
        pack.m_128405_("s", ++this.evtSeq);
        pack.m_128365_("e", list);
        // Each flush replaces the previous compound with only this tick's events. The client
        // therefore receives each batch just once, as a change.
        this.f_19804_.m_135381_(EVT, pack); // overwrite — never accumulates
    }

    // ── client sync ─────────────────────────────────────────────────────────
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Only the client consumes the synced tick and the event feed. The server is the writer of
        // both.
        if (!this.m_9236_().f_46443_) return;
        if (SYNC_T.equals(key)) {
            int st = this.f_19804_.m_135370_(SYNC_T);
            // The registered default is 0, and adopting it would rewind the client timeline, so
            // only positive server ticks are taken.
            if (st > 0) this.f_19797_ = st;        // ignore the initial 0
        } else if (EVT.equals(key)) {
            net.minecraft.nbt.CompoundTag pack = this.f_19804_.m_135370_(EVT);
            // Reads the "e" list of compounds, type 10. An empty compound, such as the default,
            // yields no events.
            net.minecraft.nbt.ListTag list = pack.m_128437_("e", 10);
            for (int n = 0; n < list.size(); n++) {
                net.minecraft.nbt.CompoundTag c = list.m_128728_(n);
                this.inbox.add(new FxEvent(c.m_128451_("k"), new Vec3(c.m_128459_("ax"), c.m_128459_("ay"), c.m_128459_("az")),
                        new Vec3(c.m_128459_("bx"), c.m_128459_("by"), c.m_128459_("bz")), c.m_128451_("i")));
            }
        }
    }

    // ── perf guard (warn on slow ticks) ─────
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger("umpremake-mochi");
    private static final long SLOW_TICK_MS = 50L;

    // ── tick driver ─────────────────────────────────────────────────────────
    @Override
    public void m_8119_() {
        super.m_8119_();
        // The age is captured after super.tick.
        final int t = this.f_19797_;
        Entity owner = getOwner();
        Level lvl = this.m_9236_();

        if (lvl instanceof ServerLevel sl) {
            // The lifetime check runs before anything else, so serverTick is never called at an
            // age of lifetime() or more.
            if (t >= lifetime()) { this.m_146870_(); return; }
            // after a 2-tick grace, the entity dies once the owner stops casting before castEnd
            boolean casting = owner instanceof LivingEntity c
                    && AwakeningSkill.isCasting(c);
            // The first two ticks are exempt, and the cast check stops at castEnd. After that, the
            // entity lives on until lifetime regardless of the owner.
            if (t > 2 && t < castEnd() && !casting) {
                this.m_146870_();
                return;
            }

            long t0 = System.nanoTime();
            serverTick(sl, owner instanceof LivingEntity le ? le : null, t);
            // The flush runs right after serverTick, so everything queued during this tick ships
            // as a single batch. It falls inside the timed window.
            flushOutbox();
            long ms = (System.nanoTime() - t0) / 1_000_000L;
            if (ms >= SLOW_TICK_MS) {
                LOG.warn("[vfx] slow server tick {} t={} {}ms", this.getClass().getSimpleName(), t, ms);
            }
            // The tick count is written after the tick's work, so the client's timeline matches
            // the age that serverTick just ran at.
            this.f_19804_.m_135381_(SYNC_T, t);
        } else {
            // The client uses its own age, which may have been overwritten from SYNC_T, as the
            // target step.
            clientTickInternal(lvl, owner, t);
        }
    }

    private void clientTickInternal(Level lvl, @Nullable Entity owner, int t) {
        // Events are delivered before this tick's steps, so one-shot handlers run ahead of the
        // matching clientStep. The inbox is cleared afterwards so that each event fires only once.
        for (FxEvent e : this.inbox) dispatchEvent(lvl, e);
        this.inbox.clear();
        // On the first client tick, or after more than 6 missed ticks, start from t-1 so only the
        // current tick is stepped. For example, with lastStep 10 and t 14, steps 11 to 14 are
        // replayed, but with t 20 only step 20 runs.
        if (this.lastStep < 0 || t - this.lastStep > 6) this.lastStep = t - 1; // first frame / long gap → just render now
        for (int s = this.lastStep + 1; s <= t; s++) {
            long t0 = System.nanoTime();
            clientStep(lvl, owner, s, lvl.f_46441_);
            long ms = (System.nanoTime() - t0) / 1_000_000L;
            if (ms >= SLOW_TICK_MS) {
                LOG.warn("[vfx] slow client tick {} t={} {}ms", this.getClass().getSimpleName(), s, ms);
            }
        }
        // Keeps lastStep from moving backwards when the synced tick count jumps behind it, so
        // steps already rendered are not replayed.
        if (t > lastStep) lastStep = t;
    }

    /** Generic one-shot dispatch: camera kinds go to the camera FX, all other kinds are handed to
     *  {@link #onFxEvent}. */
    private void dispatchEvent(Level lvl, FxEvent e) {
        switch (e.kind()) {
            case FX_SHAKE -> net.mcreator.minepiece.awakening.client.AwakeningCameraFx.addShake(
                    e.b(), (float) e.a().f_82479_, (int) e.a().f_82480_, (float) e.a().f_82481_);
            case FX_FLASH -> {
                // Turns the 0..1 colour channels into a 0xRRGGBB integer, so (1, 0.5, 0) gives
                // 0xFF7F00. Channels outside 0..1 spill into the neighbouring bits.
                int rgb = ((int) (e.a().f_82479_ * 255) << 16) | ((int) (e.a().f_82480_ * 255) << 8)
                        | (int) (e.a().f_82481_ * 255);
                int k = e.i();
                net.mcreator.minepiece.awakening.client.AwakeningCameraFx.addFlash(e.b(), rgb,
                        (k & 0xFF) / 100f, (k >> 8) & 0xFF, (k >> 16) & 0x7FFF);
            }
            case FX_KICK -> net.mcreator.minepiece.awakening.client.AwakeningCameraFx.addKick(
                    e.b(), (float) e.a().f_82479_, (int) e.a().f_82480_, (float) e.a().f_82481_);
            default -> onFxEvent(lvl, e);
        }
    }

    // ── defaults & infra ────────────────────────────────────────────────────
    @Override
    protected void m_8097_() {
        // The defaults are an owner id of -1 (no owner), a zero aim, tick 0 (ignored by the
        // client) and an empty event compound (no events).
        this.f_19804_.m_135372_(OWNER_ID, -1);
        this.f_19804_.m_135372_(AIM, new Vector3f());
        this.f_19804_.m_135372_(SYNC_T, 0);
        this.f_19804_.m_135372_(EVT, new net.minecraft.nbt.CompoundTag());
    }

    /**
     * Nothing is saved or loaded, so a reloaded entity starts with default synced data and age.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // A Forge spawning packet is used.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /** Render only within 256 blocks. */
    @Override
    public boolean m_6783_(double distance) {
        return distance < 256.0 * 256.0;
    }

    @Override public boolean m_6087_() { return false; }
    /**
     * Every damage source is ignored.
     */
    @Override public boolean m_6673_(DamageSource source) { return true; }
    /**
     * Hurting the entity is always refused.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }

    /** Mth.lerp wrapper usable in subclass keyframe sampling (double precision). */
    protected static double lerp(double t, double start, double end) {
        return Mth.m_14139_(t, start, end);
    }
}
