package net.mcreator.umpremake.client.hakiclash;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity;
import net.mcreator.umpremake.client.hakiclash.beam.HakiClashVFXRenderer;
import net.mcreator.umpremake.config.ConquerorsPlayerConfig;
import net.mcreator.umpremake.config.HakiClashVFXConfig;
import net.mcreator.umpremake.network.HakiClashSyncPacket;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registre client-side des clashes Haki EN COURS.
 * Alimente par {@link HakiClashSyncPacket}. Recoit aussi les collisions
 * des 2 projectiles via {@link #onBoltCollision} pour en conserver la
 * position serveur exacte.
 *
 * <p>Architecture single-state :
 * <ul>
 *   <li>{@code ACTIVE} : map cle-de-clash &rarr; {@link HakiClashState}. Une seule
 *       entree par clash.</li>
 *   <li>{@code BOLT_POSITIONS} : positions des 2 bolts de chaque clash. Cle =
 *       hash des 2 UUID. Absente si l'un des deux bolts n'est pas trouve.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HakiClashVFXClient {

    /** Snapshot d'une collision de bolts recue cote client. */
    public static final class BoltSnap {
        /**
         * Server-side collision point and data; tick is compared with the clash tick to decide
         * when it fades.
         */
        public double x, y, z;
        public float intensity;
        public int tick;
        public BoltSnap(double x, double y, double z, float intensity, int tick) {
            this.x = x; this.y = y; this.z = z;
            this.intensity = intensity;
            this.tick = tick;
        }
    }

    /**
     * All three maps share clashKey values and are only touched from client event and packet
     * handlers, which rely on a single thread.
     */
    private static final Map<Long, HakiClashState> ACTIVE = new HashMap<>();
    private static final Map<Long, BoltPositions> BOLT_POSITIONS = new HashMap<>();
    private static final Map<Long, BoltSnap> RECENT_SNAPS = new HashMap<>();
    /** Duree de validite d'un snap apres sa reception (en ticks
     *  serveur). Au-dela, le snap est ignore. */
    private static final int SNAP_FADE_TICKS = 14;

    /** Roll/pitch deg derniers consommes par le calcul screen-shake. */
    private static float lastShakeRollDeg = 0f;
    private static float lastShakePitchDeg = 0f;
    private static long shakeStartMs = 0L;
    private static int shakeDurationTicks = 0;
    private static float shakeBaseMag = 0f;
    private static float shakePerLevelMag = 0f;

    /** Etat de position des bolts pour un clash (single) donne. */
    public static final class BoltPositions {
        public double x1, y1, z1;
        public double x2, y2, z2;
        /** True si les deux bolts referencent des entities vivantes. */
        public boolean bothAlive;
        /**
         * partialTick is ignored; the position is the one stored on the last client tick.
         */
        public Vec3 getBolt1(float partialTick) { return new Vec3(x1, y1, z1); }
        public Vec3 getBolt2(float partialTick) { return new Vec3(x2, y2, z2); }
    }

    private HakiClashVFXClient() {}

    /**
     * Handler de paquet unique, avec les 2 attaquants explicites.
     * Populate/cleanup l'entree cle du clash dans ACTIVE. Chaque paquet
     * autre que END declenche un screen-shake si la config ne l'interdit pas.
     *
     * @param id1 un des participants du clash
     * @param id2 l'autre participant
     */
    public static void handle(HakiClashSyncPacket.Kind kind, UUID id1, UUID id2,
            int totalLevel, float intensity, long startedAtMs, int tick,
            double shockwaveRadius, float powerDelta) {
        if (!HakiClashVFXConfig.ENABLED.get()) {
            // Even when disabled, still clean up state if END arrives.
            if (kind == HakiClashSyncPacket.Kind.END) {
                // With VFX disabled, END clears every clash, not just this pair, so nothing is
                // left over when VFX is enabled again.
                ACTIVE.clear();
                BOLT_POSITIONS.clear();
                RECENT_SNAPS.clear();
            }
            return;
        }
        // Skip packets without both participants.
        if (id1 == null || id2 == null) return;
        // The key is symmetric, so A vs B and B vs A update the same entry.
        long key = clashKey(id1, id2);
        if (kind == HakiClashSyncPacket.Kind.END) {
            ACTIVE.remove(key);
            BOLT_POSITIONS.remove(key);
            RECENT_SNAPS.remove(key);
            return;
        }
        // Created on first sight, then every field is rewritten from the packet, so the newest
        // packet always wins.
        HakiClashState state = ACTIVE.computeIfAbsent(key, x ->
                new HakiClashState(startedAtMs, totalLevel, intensity, tick, shockwaveRadius));
        state.setOpponents(id1, id2);
        state.startedAtMs = startedAtMs;
        state.totalLevel = totalLevel;
        state.intensity = intensity;
        state.tick = tick;
        state.shockwaveRadius = shockwaveRadius;
        state.powerDelta = powerDelta;
        // Refreshed on each packet; onRenderLevelStage drops the clash after 1500 ms without one.
        state.lastPacketAtMs = System.currentTimeMillis();

        // Screen-shake : declenche a chaque paquet (hors END).
        triggerShake(totalLevel, intensity);
    }

    /**
     * Notifie le client de la collision des 2 bolts. Enregistre
     * l'emplacement + meta pour le rendu si un clash est actif pour cette
     * paire. Les attaquants null sont ignores.
     */
    public static void onBoltCollision(UUID f1, UUID f2, double x, double y, double z,
            float intensity, int tick) {
        if (!HakiClashVFXConfig.ENABLED.get()) return;
        if (f1 == null || f2 == null) return;
        long key = clashKey(f1, f2);
        // Collisions for a pair with no active clash are dropped, so a snap cannot appear before
        // its state exists.
        if (!ACTIVE.containsKey(key)) return;
        RECENT_SNAPS.put(key, new BoltSnap(x, y, z, intensity, tick));
    }

    /** Retourne le dernier snap pour une cle de clash, ou null si aucun ou
     *  s'il a fane (au-dela de {@link #SNAP_FADE_TICKS} ticks serveur). */
    public static BoltSnap getRecentSnap(long key) {
        BoltSnap s = RECENT_SNAPS.get(key);
        if (s == null) return null;
        HakiClashState state = ACTIVE.get(key);
        if (state == null) return null;
        // Age is counted in server ticks from the state; with a snap at tick 100, it expires once
        // the state passes tick 114.
        if (state.tick - s.tick > SNAP_FADE_TICKS) {
            RECENT_SNAPS.remove(key);
            return null;
        }
        return s;
    }

    /**
     * Genere une cle deterministe pour une paire de UUID. Symetrique pour
     * {@code clashKey(a,b) == clashKey(b,a)}. Les collisions de cle sont possibles.
     */
    public static long clashKey(UUID a, UUID b) {
        // XOR makes the key independent of argument order; two identical UUIDs give 0 for both
        // parts, so key 0.
        long x = a.getLeastSignificantBits() ^ b.getLeastSignificantBits();
        long y = a.getMostSignificantBits() ^ b.getMostSignificantBits();
        // Different pairs can share a key, and then they share one state entry.
        return x * 31L + y;
    }

    // -------------------------------------------------------------------
    // Screen-shake state machine
    // -------------------------------------------------------------------

    private static void triggerShake(int totalLevel, float intensity) {
        // Respecte les preferences visuelles du joueur local.
        Player local = Minecraft.m_91087_().f_91074_;
        if (local == null) return;
        if (!ConquerorsPlayerConfig.areVisualEffectsEnabled(local)) return;
        if (ConquerorsPlayerConfig.shouldReduceScreenShake(local)) return;
        // Under reduced motion a running shake is never restarted; otherwise each packet restarts
        // the timer.
        if (ConquerorsPlayerConfig.isReducedMotionEnabled(local) && shakeStartMs != 0L) {
            // In reduced motion mode, ne demarre pas un nouveau shake si
            // l'anterieur ne s'est pas termine.
            return;
        }
        // The casts assume these config values hold Double.
        shakeBaseMag = ((Double) HakiClashVFXConfig.SCREEN_SHAKE_BASE.get()).floatValue();
        shakePerLevelMag = ((Double) HakiClashVFXConfig.SCREEN_SHAKE_PER_LEVEL.get()).floatValue();
        shakeDurationTicks = HakiClashVFXConfig.SCREEN_SHAKE_DURATION_TICKS.get();
        // A start time of 0 means no shake; any real timestamp marks a running one.
        shakeStartMs = System.currentTimeMillis();
    }

    /** Calcule le roll en degres ajoute a la camera pour le frame courant.
     *  Appele par {@link #onCameraSetup}. Consomme le
     *  roll jusqu'a la fin de sa duree. */
    public static float consumeShakeRoll() {
        return consumeShakeOffset(true);
    }

    /** Version pitch. */
    public static float consumeShakePitch() {
        return consumeShakeOffset(false);
    }

    private static float consumeShakeOffset(boolean roll) {
        // Roll and pitch are computed on their own, and either call can end the shake once it
        // expires.
        if (shakeStartMs == 0L) return 0f;
        long elapsed = System.currentTimeMillis() - shakeStartMs;
        // Ticks become ms at 50 ms per tick, with at least 50 ms; 10 ticks gives 500 ms.
        long maxMs = Math.max(50L, shakeDurationTicks * 50L);
        if (elapsed > maxMs) {
            shakeStartMs = 0L;
            lastShakeRollDeg = 0f;
            lastShakePitchDeg = 0f;
            return 0f;
        }
        float t = (float) elapsed / (float) maxMs;
        // Envelope triangulaire : ramp-up rapide puis decay lineaire.
        float env = t < 0.25f ? (t / 0.25f) : (1f - (t - 0.25f) / 0.75f);
        env = Mth.m_14036_(env, 0f, 1f);
        // The per-level magnitude is always scaled by 4; totalLevel is not used here.
        float pulse = shakeBaseMag + shakePerLevelMag * 4f;
        // Seed : millisecondes de depart + axe, pour une valeur distincte par axe.
        long seed = shakeStartMs + (roll ? 1L : 2L);
        // The value depends only on the start time and axis, so the offset is fixed for one shake
        // and only the envelope varies by frame.
        float rand = (float) (Math.sin(seed * 0.001) + Math.cos(seed * 0.0007));
        // rand lies in [-2, 2], so the factor spans -0.2 to 1.4 and can reverse the direction.
        float deg = env * pulse * (0.6f + 0.4f * rand);
        if (roll) lastShakeRollDeg = deg; else lastShakePitchDeg = deg;
        return deg;
    }

    // -------------------------------------------------------------------
    // Rendering
    // -------------------------------------------------------------------

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        if (!HakiClashVFXConfig.ENABLED.get()) return;
        if (ACTIVE.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        long now = System.currentTimeMillis();
        // The explicit iterator allows removing entries while looping.
        Iterator<Map.Entry<Long, HakiClashState>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            HakiClashState s = it.next().getValue();
            // Clashes with no packet for 1500 ms, or with a missing or dead fighter, are pruned
            // here before drawing.
            if (now - s.lastPacketAtMs > 1500L) { it.remove(); continue; }
            LivingEntity a = s.getOpponent1();
            LivingEntity b = s.getOpponent2();
            if (a == null || b == null || !a.m_6084_() || !b.m_6084_()) {
                it.remove();
            }
        }
        if (ACTIVE.isEmpty()) return;

        PoseStack poseStack = event.getPoseStack();
        Camera camera = event.getCamera();
        float partialTick = event.getPartialTick();

        for (HakiClashState s : ACTIVE.values()) {
            HakiClashVFXRenderer.render(s, poseStack, camera, partialTick);
        }

    }

    @SubscribeEvent
    public static void onCameraSetup(ViewportEvent.ComputeCameraAngles event) {
        if (!HakiClashVFXConfig.ENABLED.get()) return;
        if (shakeStartMs == 0L) return;
        float roll = consumeShakeRoll();
        float pitch = consumeShakePitch();
        // Tiny offsets are skipped so near-zero values do not alter the camera.
        if (Math.abs(roll) > 1e-4f) event.setRoll(event.getRoll() + roll);
        if (Math.abs(pitch) > 1e-4f) event.setPitch(event.getPitch() + pitch);
    }

    /** Getter public pour consommateurs externes qui veulent savoir si un
     *  clash est en cours. */
    public static Iterable<HakiClashState> activeClashes() {
        // This returns the live map view, not a copy; callers must not hold it while the client
        // changes ACTIVE.
        return ACTIVE.values();
    }

    public static boolean hasAny() {
        return !ACTIVE.isEmpty();
    }

    /** Getter read-only sur les positions actuelles des 2 bolts d'un clash
     *  donne. Null si aucune position n'est connue pour cette cle. */
    public static BoltPositions getBoltPositions(long key) {
        return BOLT_POSITIONS.get(key);
    }

    /**
     * Chaque tick client : scanne les {@link EntityHaoshokuHaki2Entity} marques
     * {@code ump_clash_bolt} et alimente BOLT_POSITIONS pour chaque clash.
     * On collecte d'abord les bolts par clashKey, puis on met a jour
     * BOLT_POSITIONS.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // With no active clash all bolt positions are dropped and no entity scan happens.
        if (ACTIVE.isEmpty()) {
            BOLT_POSITIONS.clear();
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        Map<Long, Entity[]> perClash = new HashMap<>();

        for (Entity e : mc.f_91073_.m_104735_()) {
            if (!(e instanceof EntityHaoshokuHaki2Entity)) continue;
            CompoundTag nbt = e.getPersistentData();
            if (!nbt.m_128471_("ump_clash_bolt")) continue;
            UUID o1 = nbt.m_128342_("ump_clash_bolt_owner1");
            UUID o2 = nbt.m_128342_("ump_clash_bolt_owner2");
            if (o1 == null || o2 == null) continue;
            long key = clashKey(o1, o2);
            // Only slots 1 and 2 count; a missing tag reads as 0 and is ignored.
            int slot = nbt.m_128451_("ump_clash_bolt_slot");
            Entity[] arr = perClash.computeIfAbsent(key, k -> new Entity[2]);
            // If two bolts share a slot, the one found later in the scan wins.
            if (slot == 1) arr[0] = e;
            else if (slot == 2) arr[1] = e;
        }

        // Commit : pour chaque clash actif, on remplit ou on supprime la
        // BoltPositions. Si l'un des 2 slots n'a pas delivre d'entity, on
        // efface l'entree.
        for (Map.Entry<Long, HakiClashState> entry : ACTIVE.entrySet()) {
            long key = entry.getKey();
            Entity[] arr = perClash.get(key);
            // Positions are stored only when both slots were filled on this tick; otherwise the
            // old entry is removed.
            if (arr == null) { BOLT_POSITIONS.remove(key); continue; }
            Entity b1 = arr[0], b2 = arr[1];
            if (b1 == null || b2 == null) {
                BOLT_POSITIONS.remove(key);
                continue;
            }
            BoltPositions pos = BOLT_POSITIONS.computeIfAbsent(key, k -> new BoltPositions());
            pos.x1 = b1.m_20185_(); pos.y1 = b1.m_20186_(); pos.z1 = b1.m_20189_();
            pos.x2 = b2.m_20185_(); pos.y2 = b2.m_20186_(); pos.z2 = b2.m_20189_();
            // This flag can be false even when both positions are stored, if either bolt has just
            // died.
            pos.bothAlive = b1.m_6084_() && b2.m_6084_();
        }
    }

}
