package net.mcreator.umpremake.fruitfx;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.mcreator.umpremake.network.FruitFxSyncPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * Server-side trigger for the per-limb fruit effect, on players and other
 * entities alike.
 *
 * A minepiece:start_animation attack starts a technique window from the
 * entity's fruit and current skill. A real hit on a fruit user (other than
 * wood) lights the struck body part, chosen from the damage source's
 * position relative to the entity. Every 10 ticks, entities with an active
 * skill get their window refreshed, and armed windows of non-player
 * entities are kept alive.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public final class FruitFxServerHandler {

    private FruitFxServerHandler() {
    }

    private static final ResourceKey<DamageType> START_ANIMATION = ResourceKey.m_135785_(
            Registries.f_268580_, new ResourceLocation("minepiece", "start_animation"));

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAnimationStart(LivingAttackEvent e) {
        LivingEntity le = e.getEntity();
        // Client-side copies are skipped; only the server sends sync packets.
        if (le.m_9236_().f_46443_) return;
        if (!e.getSource().m_276093_(START_ANIMATION)) return;
        try {
            int el = FruitFxProfiles.elementOf(ReturnCharactorDevilFrutiProcedure.execute(le));
            if (el == FruitFx.NONE) return;
            /* skill id read from the persistent "skill" value, folded into 0..49 */
            double raw = le.getPersistentData().m_128459_("skill");
            // Keeps the remainder, so 72 becomes 22; a negative value stays negative and never
            // matches a profile.
            int skill = (int) (raw % 50.0);
            int limbs = FruitFxProfiles.limbs(el, skill, le instanceof Player,
                    attr(le, MinepieceModAttributes.ANIMATION_1),
                    attr(le, MinepieceModAttributes.ANIMATION_2));
            // Zero comes back only for a player on an unlisted skill; no packet is sent then.
            if (limbs == FruitFx.NONE) return;
            PacketHandler.sendToTrackingAndSelf(new FruitFxSyncPacket(le.m_19879_(),
                    el, limbs, FruitFxProfiles.ticks(el, skill)), le);
        } catch (Throwable ignored) {
        }
    }

    /** Lights the struck body part of a fruit user on a real hit. */
    @SubscribeEvent
    public static void onLogiaHit(LivingHurtEvent e) {
        LivingEntity target = e.getEntity();
        if (target == null) return;
        if (target.m_9236_().f_46443_) return;
        // Cancelled or zero-damage hurts do not count as real hits.
        if (e.isCanceled() || e.getAmount() <= 0.0f) return;
        if (!target.m_6084_()) return;
        if (target instanceof Player p && p.m_5833_()) return;   /* spectator */
        /* the zero-damage animation trigger is not a hit */
        if (e.getSource().m_276093_(START_ANIMATION)) return;
        try {
            int el = FruitFxProfiles.elementOf(ReturnCharactorDevilFrutiProcedure.execute(target));
            // Wood users never glow on being hit, only during their own techniques.
            if (el == FruitFx.NONE || el == FruitFx.WOOD) return;
            long now = target.m_9236_().m_46467_();
            long last = target.getPersistentData().m_128454_("fruitfx_logia_at");
            // With no stored time, last reads 0, so the first hit always passes; a hit lands at
            // most once per 10 ticks per target.
            if (now - last < LOGIA_COOLDOWN) return;   /* per-target cooldown */
            // Written before the send, so a failed send still starts the cooldown.
            target.getPersistentData().m_128356_("fruitfx_logia_at", now);
            int limbs = logiaLimbs(target, e.getSource());
            PacketHandler.sendToTrackingAndSelf(new FruitFxSyncPacket(target.m_19879_(),
                    el, limbs, LOGIA_TICKS), target);
        } catch (Throwable ignored) {
        }
    }

    /** The body part follows the hit point relative to the entity: head
     *  near the top, torso at chest height, otherwise the leg on the side
     *  the hit came from, or both legs. Without a source position the
     *  whole body (ALL) is used. */
    private static int logiaLimbs(LivingEntity target, DamageSource src) {
        Vec3 at = src.m_7270_();
        if (at == null) return FruitFx.ALL;
        // Hit height as a fraction of the entity's height from its feet: on a 1.8-tall entity, a
        // hit 1.5 above the feet gives 0.83, which is the head.
        double frac = (at.f_82480_ - target.m_20186_()) / target.m_20206_();
        if (frac >= 0.80) return FruitFx.HEAD;
        if (frac >= 0.45) return FruitFx.TORSO;
        Vec3 look = target.m_20154_();
        double tx = at.f_82479_ - target.m_20185_(), tz = at.f_82481_ - target.m_20189_();
        double side = 0.0, ll = look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_, tl = tx * tx + tz * tz;
        // Cross product of look and hit direction over both lengths, the sine of the angle between
        // them; the positive side gives R_LEG. Near-zero vectors leave side at 0, so both legs
        // light.
        if (ll > 1.0E-6 && tl > 1.0E-6) side = (look.f_82479_ * tz - look.f_82481_ * tx) / Math.sqrt(ll * tl);
        // 0.35 is about 20 degrees off straight ahead or behind; inside that cone both legs light.
        if (side > 0.35) return FruitFx.R_LEG;
        if (side < -0.35) return FruitFx.L_LEG;
        return FruitFx.LEGS;
    }

    /** effect window of a hit (ticks) */
    private static final int LOGIA_TICKS = 24;
    /** per-target hit cooldown (ticks) */
    private static final long LOGIA_COOLDOWN = 10;

    /**
     * Entity id to the game time of its last refresh send, used to rate-limit onLivingTick.
     */
    private static final Map<Integer, Long> KEEP_ALIVE = new ConcurrentHashMap<>();

    /** Armed technique windows of non-player entities, keyed by entity id;
     *  the stored uuid keeps a reused id from inheriting a window. */
    private static final class NpcFx {
        int skill; long until; UUID uuid;
    }
    private static final Map<Integer, NpcFx> NPC_FX = new ConcurrentHashMap<>();

    /** Arm (or extend) an entity's technique window. */
    public static void armNpc(LivingEntity le, int skill, int dur) {
        if (le == null || le.m_9236_().f_46443_) return;
        long now = le.m_9236_().m_46467_();
        // Runs atomically per key. A reused entry gets the new uuid and keeps the later end time,
        // so it can only grow here.
        NPC_FX.compute(le.m_19879_(), (k, old) -> {
            NpcFx f = old != null ? old : new NpcFx();
            f.skill = skill;
            f.uuid = le.m_20148_();
            // Six spare ticks past the duration; an old entry from a reused id can carry its later
            // end forward.
            f.until = Math.max(f.until, now + dur + 6);
            return f;
        });
        /* drop long-expired windows once the map grows large */
        if (NPC_FX.size() > 600) {
            // Only windows expired more than 100 ticks ago are pruned; live ones stay whatever the
            // size.
            long cutoff = now - 100;
            NPC_FX.entrySet().removeIf(en -> en.getValue().until < cutoff);
        }
    }

    /** Re-sends an armed window of a non-player entity while it lasts. */
    private static void tickNpcFx(LivingEntity le) {
        if (le instanceof Player) return;
        NpcFx fx = NPC_FX.get(le.m_19879_());
        // An entry whose uuid does not match belongs to an earlier entity that held this id, so it
        // is dropped.
        if (fx == null || !le.m_20148_().equals(fx.uuid)) {
            if (fx != null) NPC_FX.remove(le.m_19879_());
            return;
        }
        long now = le.m_9236_().m_46467_();
        if (!le.m_6084_() || le.m_213877_() || now > fx.until) {
            NPC_FX.remove(le.m_19879_());
            return;
        }
        try {
            int el = FruitFxProfiles.elementOf(ReturnCharactorDevilFrutiProcedure.execute(le));
            if (el == FruitFx.NONE) { NPC_FX.remove(le.m_19879_()); return; }
            int limbs = FruitFxProfiles.limbs(el, fx.skill, false,
                    attr(le, MinepieceModAttributes.ANIMATION_1),
                    attr(le, MinepieceModAttributes.ANIMATION_2));
            if (limbs == FruitFx.NONE) return;
            // Resent with a fixed 30 ticks each time, longer than the 10-tick tick interval, so
            // the glow does not lapse between sends.
            PacketHandler.sendToTrackingAndSelf(new FruitFxSyncPacket(le.m_19879_(),
                    el, limbs, 30), le);
        } catch (Throwable ignored) {
        }
    }

    /** every 10 ticks: refresh the window of an entity with an active skill */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent e) {
        LivingEntity le = e.getEntity();
        if (le == null || le.m_9236_().f_46443_) return;
        // Entity tick count, so each entity is checked on its own 10-tick phase.
        if (le.f_19797_ % 10 != 0) return;
        try {
            /* no active skill: forget the keep-alive and fall back to the armed window */
            double raw = le.getPersistentData().m_128459_("skill");
            // Clearing the keep-alive here lets the next active skill send at once.
            if (raw == 0.0) { KEEP_ALIVE.remove(le.m_19879_()); tickNpcFx(le); return; }
            int skill = (int) (raw % 50.0);
            int el = FruitFxProfiles.elementOf(ReturnCharactorDevilFrutiProcedure.execute(le));
            // Returns without touching NPC_FX, so an armed window waits while a skill is active.
            if (el == FruitFx.NONE) return;
            int limbs = FruitFxProfiles.limbs(el, skill, le instanceof Player,
                    attr(le, MinepieceModAttributes.ANIMATION_1),
                    attr(le, MinepieceModAttributes.ANIMATION_2));
            if (limbs == FruitFx.NONE) return;
            long now = le.m_9236_().m_46467_();
            Long last = KEEP_ALIVE.get(le.m_19879_());
            // Also stops a second send in the same 10-tick span, for example when the event fires
            // twice.
            if (last != null && now - last < 10) return;
            KEEP_ALIVE.put(le.m_19879_(), now);
            // Prunes entries older than 100 ticks once the map passes 400 entries.
            if (KEEP_ALIVE.size() > 400) {
                long cutoff = now - 100;
                KEEP_ALIVE.entrySet().removeIf(en -> en.getValue() < cutoff);
            }
            /* at least 30 ticks, well past the 10-tick refresh interval */
            int dur = Math.max(FruitFxProfiles.ticks(el, skill), 30);
            PacketHandler.sendToTrackingAndSelf(new FruitFxSyncPacket(le.m_19879_(),
                    el, limbs, dur), le);
        } catch (Throwable ignored) {
        }
    }

    private static double attr(LivingEntity le, RegistryObject<Attribute> ro) {
        // A missing attribute reads 0, which matches no leg-pose pair.
        if (ro == null || !ro.isPresent()) return 0.0;
        AttributeInstance i = le.m_21051_(ro.get());
        return i == null ? 0.0 : i.m_22135_();
    }
}
