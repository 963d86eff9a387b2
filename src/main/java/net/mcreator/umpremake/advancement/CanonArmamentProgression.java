/*
 * Tracks per-player progress toward five armament tiers from Forge hurt, death, tick and login
 * events, and grants each tier's advancement once its counter, the earlier tiers, a haki level
 * attribute and a grade advancement all line up. Progress is cached in a map keyed by player UUID,
 * loaded lazily from the player's persistent NBT and written back after most changes, every 600
 * ticks and on logout. Advancements the player already holds are copied back into the flags, so
 * either side can mark a tier done. A second map, keyed by victim UUID, records boss fights to
 * detect bosses killed without melee contact, which is another way to reach tier 3.
 */
package net.mcreator.umpremake.advancement;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.util.ArmamentVisualMath;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class CanonArmamentProgression {

    /**
     * Advancement ids granted by unlock, one per tier; HAOSHOKU_GATE is only read, as an extra
     * requirement for tier 5.
     */
    public static final String T1_HARDENING    = "umpremake:armament/basic_armament";
    public static final String T2_FULLBODY     = "umpremake:armament/fullbody_armament";
    public static final String T3_EMISSION     = "umpremake:armament/emission_awakening";
    public static final String T4_INTERNAL     = "umpremake:armament/internal_destruction";
    public static final String T5_CONQUEROR    = "umpremake:armament/conqueror_coating";
    public static final String HAOSHOKU_GATE   = "umpremake:haoshoku/tier4_beast_slayer";

    /**
     * Both arrays are indexed by tier minus one, so tier 3 needs a level of at least 7 and the
     * grade_300_m advancement.
     */
    public static final int[] TIER_LEVELS  = {2, 5, 7, 9, 10};
    public static final String[] TIER_GRADES = {
        "minepiece:grade_30_m",
        "minepiece:grade_100_m",
        "minepiece:grade_300_m",
        "minepiece:grade_1500_m",
        "minepiece:grade_3000_m"
    };

    /**
     * Counter thresholds; damage survived is the sum of hurt amounts taken while the armament
     * effect is active.
     */
    public static final int REQ_FIST_HITS        = 100;
    public static final double REQ_DAMAGE_SURVIVED = 1500;
    public static final int REQ_RANGED_KILLS     = 10;
    /**
     * A kill counts as ranged only when the killer is strictly farther than this from the victim
     * at the moment of death.
     */
    public static final double RANGED_KILL_DISTANCE = 6.0;
    /**
     * A hit counts as melee contact when the attacker is the direct source and is at most this far
     * from the victim.
     */
    public static final double MELEE_CONTACT_DISTANCE = 3.5;
    public static final int REQ_ARMORED_KILLS    = 3;
    public static final int REQ_KAIDO_KILLS      = 1;
    /**
     * Any non-player with a max health of at least this value is treated as a boss.
     */
    public static final double BOSS_MAX_HP       = 200.0;

    private static final String NBT_KEY = "CanonArmament";

    /**
     * Counters only grow while their own tier is locked, because every increment is guarded by the
     * matching flag being false.
     */
    private static class Progress {
        int fistHits = 0;
        double damageSurvived = 0;
        int rangedKills  = 0;
        int armoredKills = 0;
        int kaidouKills  = 0;
        boolean t1, t2, t3, t4, t5;
    }

    /**
     * Owned by the first player to hurt the boss; entries older than 300000 ms are pruned in the
     * player tick.
     */
    private static class BossFight {
        UUID playerId;
        boolean meleeContact = false;
        long startTime = System.currentTimeMillis();
    }

    private static final Map<UUID, Progress>  DATA = new ConcurrentHashMap<>();
    private static final Map<UUID, BossFight> BOSS_FIGHTS = new ConcurrentHashMap<>();

    /**
     * Loads at most once per cache entry: on a miss it reads the NBT_KEY compound if present,
     * otherwise starts from zeros.
     */
    private static Progress getData(Player player) {
        return DATA.computeIfAbsent(player.m_20148_(), k -> {
            Progress p = new Progress();
            if (player.getPersistentData().m_128441_(NBT_KEY))
                load(p, player.getPersistentData().m_128469_(NBT_KEY));
            return p;
        });
    }

    /**
     * Returns false for non-server players and for ids the server does not know, as well as for
     * advancements not yet done.
     */
    public static boolean hasAdvancement(Player player, String id) {
        if (player instanceof ServerPlayer) {
            ServerPlayer sp = (ServerPlayer) player;
            Advancement adv = sp.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
            if (adv != null) {
                AdvancementProgress progress = sp.m_8960_().m_135996_(adv);
                return progress.m_8193_();
            }
            return false;
        }
        return false;
    }

    /**
     * Awards every criterion still remaining; does nothing for an unknown id or an advancement
     * already done.
     */
    private static void grantAdvancement(ServerPlayer player, String id) {
        Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
        if (adv == null) return;
        AdvancementProgress progress = player.m_8960_().m_135996_(adv);
        if (!progress.m_8193_()) {
            for (String c : progress.m_8219_())
                player.m_8960_().m_135988_(adv, c);
        }
    }

    /**
     * Returns 0 when the attribute is missing or any exception is thrown, and truncates the value,
     * so 6.9 reads as 6.
     */
    public static int getArmamentLevel(Player player) {
        try {
            if (!player.m_21204_().m_22171_((Attribute) MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get())) return 0;
            return (int) player.m_21051_((Attribute) MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get()).m_22135_();
        } catch (Exception e) { return 0; }
    }

    /**
     * Tier N needs the flags of tiers 1 to N-1, for example tier 4 needs t1, t2 and t3, plus level
     * 9 and grade_1500_m; tiers outside 1 to 5 fail.
     */
    public static boolean meetsGates(ServerPlayer player, int tier) {
        if (tier < 1 || tier > 5) return false;
        Progress p = getData(player);
        if (tier >= 2 && !p.t1) return false;
        if (tier >= 3 && !p.t2) return false;
        if (tier >= 4 && !p.t3) return false;
        if (tier >= 5 && !p.t4) return false;
        if (getArmamentLevel(player) < TIER_LEVELS[tier - 1]) return false;
        if (!hasAdvancement(player, TIER_GRADES[tier - 1])) return false;
        return true;
    }

    /**
     * For example, tier 2 gives "Lv.5 + grade_100_m"; an invalid tier gives an empty string.
     */
    public static String getGateText(int tier) {
        if (tier < 1 || tier > 5) return "";
        return "Lv." + TIER_LEVELS[tier - 1] + " + "
                   + TIER_GRADES[tier - 1].replace("minepiece:", "");
    }

    private static boolean hasArmamentActive(LivingEntity entity) {
        if (MinepieceModMobEffects.ARMAMENT_HAKI == null) return false;
        MobEffect effect = MinepieceModMobEffects.ARMAMENT_HAKI.get();
        return effect != null && entity.m_21023_(effect);
    }

    /**
     * Players are never bosses; other entities qualify by max health or by their class's simple
     * name containing one of these substrings.
     */
    private static boolean isBoss(LivingEntity entity) {
        if (entity instanceof Player) return false;
        if (entity.m_21233_() >= BOSS_MAX_HP) return true;
        String name = entity.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        return name.contains("kaidou") || name.contains("kaido")
                   || name.contains("enel") || name.contains("imu");
    }

    private static boolean isKaidou(LivingEntity entity) {
        String name = entity.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        return name.contains("kaidou") || name.contains("kaido");
    }

    /**
     * A victim counts as armored when it has the armament effect active or when it qualifies as a
     * boss.
     */
    private static boolean isVictimArmored(LivingEntity victim) {
        if (hasArmamentActive(victim)) return true;
        return isBoss(victim);
    }

    // ── UNLOCK ───────────────────────────────────────────────
    private static boolean unlock(ServerPlayer player, int tier) {
        // Returns true when the tier is granted now or was already held in both the flag and the
        // advancement; a set flag whose advancement is missing falls through and is granted again
        // if its checks still pass.
        Progress p = getData(player);
        String id = switch (tier) {
            case 1 -> T1_HARDENING;
            case 2 -> T2_FULLBODY;
            case 3 -> T3_EMISSION;
            case 4 -> T4_INTERNAL;
            case 5 -> T5_CONQUEROR;
            default -> null;
        };
        if (id == null) return false;

        boolean already = switch (tier) {
            case 1 -> p.t1 == true; case 2 -> p.t2 == true;
            case 3 -> p.t3 == true; case 4 -> p.t4 == true;
            case 5 -> p.t5 == true; default -> true;
        };
        if (already && hasAdvancement(player, id)) return true;

        // Tier 5 has no counter of its own: it needs tier 4 plus the haoshoku gate advancement.
        boolean countersDone = switch (tier) {
            case 1 -> p.fistHits >= REQ_FIST_HITS;
            case 2 -> p.damageSurvived >= REQ_DAMAGE_SURVIVED;
            case 3 -> p.rangedKills >= REQ_RANGED_KILLS;
            case 4 -> p.armoredKills >= REQ_ARMORED_KILLS && p.kaidouKills >= REQ_KAIDO_KILLS;
            case 5 -> p.t4 && hasAdvancement(player, HAOSHOKU_GATE);
            default -> false;
        };
        // Tier 3 can also be reached through the boss trial, so its counter is not required here
        if (!countersDone && tier != 3) {
            save(player);
            return false;
        }
        // Level and grade gates are checked even when counters are done; the save keeps the
        // counters gathered so far.
        if (!meetsGates(player, tier)) {
            save(player);
            return false;
        }

        // Counters are raised to at least their threshold so the debug text stays consistent with
        // the flag; kaidouKills is left as it is.
        switch (tier) {
            case 1 -> { p.t1 = true; p.fistHits = Math.max(p.fistHits, REQ_FIST_HITS); }
            case 2 -> { p.t2 = true; p.damageSurvived = Math.max(p.damageSurvived, REQ_DAMAGE_SURVIVED); }
            case 3 -> { p.t3 = true; p.rangedKills = Math.max(p.rangedKills, REQ_RANGED_KILLS); }
            case 4 -> { p.t4 = true; p.armoredKills = Math.max(p.armoredKills, REQ_ARMORED_KILLS); }
            case 5 -> { p.t5 = true; }
        }
        grantAdvancement(player, id);

        // Particles and sound only play when the player's level is a ServerLevel; tier 5 uses its
        // own burst, and tiers 4 and 5 use a lower pitch.
        if (player.m_9236_() instanceof ServerLevel sl) {
            if (tier == 5) {
                ArmamentVisualMath.conquerorCoatingBurst(sl, player.m_20182_().m_82520_(0, 1, 0), player.m_20148_().hashCode());
            } else {
                ArmamentVisualMath.unlockBurst(sl, player.m_20182_().m_82520_(0, 1, 0), tier, player.m_20148_().hashCode());
            }
            sl.m_5594_(null, player.m_20183_(), SoundEvents.f_12275_,
                    SoundSource.PLAYERS, 1.0F, tier >= 4 ? 0.6F : 1.0F);
        }
        save(player);
        return true;
    }

    /**
     * Grants tier 3 without the ranged-kill counter, but only when tier 2 is held, tier 3 is not,
     * and the tier 3 gates pass.
     */
    private static boolean unlockBossTrial(ServerPlayer player) {
        Progress p = getData(player);
        if (p.t3 || !p.t2) return false;
        if (!meetsGates(player, 3)) {
            save(player);
            return false;
        }
        p.t3 = true;
        p.rangedKills = Math.max(p.rangedKills, REQ_RANGED_KILLS);
        grantAdvancement(player, T3_EMISSION);
        if (player.m_9236_() instanceof ServerLevel sl) {
            ArmamentVisualMath.unlockBurst(sl, player.m_20182_().m_82520_(0, 1, 0), 3, player.m_20148_().hashCode());
            sl.m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        save(player);
        return true;
    }

    /**
     * Tiers are tried in order and each check re-reads the flags, so one call can cascade: if tier
     * 1 unlocks and damageSurvived is already 1500, tier 2 is tried in the same call.
     */
    private static void tryGatedUnlocks(ServerPlayer player) {
        Progress p = getData(player);
        if (!p.t1 && p.fistHits >= REQ_FIST_HITS) unlock(player, 1);
        if (p.t1 && !p.t2 && p.damageSurvived >= REQ_DAMAGE_SURVIVED) unlock(player, 2);
        if (p.t2 && !p.t3 && p.rangedKills >= REQ_RANGED_KILLS) unlock(player, 3);
        if (p.t3 && !p.t4 && p.armoredKills >= REQ_ARMORED_KILLS && p.kaidouKills >= REQ_KAIDO_KILLS) unlock(player, 4);
        // Once tier 4 is held, tier 5 is retried on every call until the haoshoku gate and level
        // gates are met.
        if (p.t4 && !p.t5) unlock(player, 5);
    }

    /**
     * Flags only move from false to true here and are never cleared; the progress is saved on
     * every call.
     */
    public static void syncFromAdvancements(ServerPlayer player) {
        Progress p = getData(player);
        if (hasAdvancement(player, T1_HARDENING) && !p.t1) {
            p.t1 = true;
            p.fistHits = Math.max(p.fistHits, REQ_FIST_HITS);
        }
        if (hasAdvancement(player, T2_FULLBODY) && !p.t2) {
            p.t2 = true;
            p.damageSurvived = Math.max(p.damageSurvived, REQ_DAMAGE_SURVIVED);
        }
        if (hasAdvancement(player, T3_EMISSION) && !p.t3) {
            p.t3 = true;
            p.rangedKills = Math.max(p.rangedKills, REQ_RANGED_KILLS);
        }
        if (hasAdvancement(player, T4_INTERNAL) && !p.t4) {
            p.t4 = true;
            p.armoredKills = Math.max(p.armoredKills, REQ_ARMORED_KILLS);
        }
        if (hasAdvancement(player, T5_CONQUEROR)) {
            p.t5 = true;
        }
        save(player);
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        DamageSource src = event.getSource();
        
        // Player attacks a non-player entity
        if (src.m_7639_() instanceof ServerPlayer attacker) {
            LivingEntity victim = event.getEntity();
            
            // Fist hits count only against non-player victims, only while tier 1 is locked, and
            // only when the attacker's held stack is empty.
            if (!(victim instanceof Player)) {
                Progress p = getData(attacker);
                if (!p.t1 && attacker.m_21205_().m_41619_()) {
                    p.fistHits++;
                    if (p.fistHits >= REQ_FIST_HITS) unlock(attacker, 1);
                    else save(attacker);
                }
            }
            
            // The first player to hurt a living boss owns its fight entry; hits from other players
            // never change it.
            if (!victim.m_21224_() && isBoss(victim)) {
                BossFight fight = BOSS_FIGHTS.computeIfAbsent(victim.m_20148_(), k -> {
                    BossFight f = new BossFight();
                    f.playerId = attacker.m_20148_();
                    return f;
                });
                // A projectile hit has a direct entity other than the attacker, so only the
                // owner's close-range direct hits mark melee contact.
                if (fight.playerId.equals(attacker.m_20148_())) {
                    boolean directMelee = src.m_7640_() == attacker
                            && attacker.m_20270_(victim) <= MELEE_CONTACT_DISTANCE;
                    if (directMelee) fight.meleeContact = true;
                }
            }
        }
        
        // Player takes damage (damage survived for T2)
        if (event.getEntity() instanceof ServerPlayer defender) {
            Progress p = getData(defender);
            // Damage counts only in the tier 2 stage (tier 1 held, tier 2 not) and only while the
            // defender's armament effect is active.
            if (p.t1 && !p.t2 && hasArmamentActive(defender)) {
                p.damageSurvived += event.getAmount();
                if (p.damageSurvived >= REQ_DAMAGE_SURVIVED) unlock(defender, 2);
                else save(defender);
            }
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        
        // Only kills by a server player feed the counters; any other death just drops the victim's
        // boss fight entry.
        if (event.getSource().m_7639_() instanceof ServerPlayer killer) {
            LivingEntity victim = event.getEntity();
            if (victim instanceof Player) return;
            
            Progress p = getData(killer);
            double distance = killer.m_20270_(victim);
            
            // Kaidou kills count toward the T4 requirement
            if (isKaidou(victim)) {
                // Kaidou kills are counted in any stage, so one made early still satisfies tier 4
                // later.
                p.kaidouKills++;
                save(killer);
                if (p.t3 && !p.t4) tryGatedUnlocks(killer);
            }

            if (p.t2 && !p.t3 && distance > RANGED_KILL_DISTANCE) {
                p.rangedKills++;
                // If this unlocks tier 3, the same kill can then pass the armored check below,
                // because p.t3 is read again.
                if (p.rangedKills >= REQ_RANGED_KILLS) unlock(killer, 3);
                else save(killer);
            }
            
            // The entry is removed on every kill by a player, so a boss fight can lead to the
            // trial only once.
            BossFight fight = BOSS_FIGHTS.remove(victim.m_20148_());
            // The trial needs the killer to own the fight and no melee contact to have been
            // recorded during it.
            if (p.t2 && !p.t3 && isBoss(victim) && fight != null
                    && fight.playerId.equals(killer.m_20148_()) && !fight.meleeContact) {
                unlockBossTrial(killer);
            }

            // A boss kill can count in several places: a kaido kill in the tier 4 stage raises
            // both kaidouKills and armoredKills.
            if (p.t3 && !p.t4 && isVictimArmored(victim)) {
                p.armoredKills++;
                if (p.armoredKills >= REQ_ARMORED_KILLS && p.kaidouKills >= REQ_KAIDO_KILLS) unlock(killer, 4);
                else save(killer);
            }

            // If the player already has T4, attempt the gated T5 unlock
            if (p.t4 && !p.t5) tryGatedUnlocks(killer);
        } else {
            BOSS_FIGHTS.remove(event.getEntity().m_20148_());
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the END phase, and only for server players.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player instanceof ServerPlayer) {
            ServerPlayer player = (ServerPlayer) event.player;
            // Saves every 600 ticks; every 100 ticks it syncs from advancements, retries unlocks
            // and prunes fight entries older than 300000 ms.
            if (player.f_19797_ % 600 == 0) save(player);
            if (player.f_19797_ % 100 == 0) {
                syncFromAdvancements(player);
                tryGatedUnlocks(player);
                long now = System.currentTimeMillis();
                Iterator<Map.Entry<UUID, BossFight>> it = BOSS_FIGHTS.entrySet().iterator();
                while (it.hasNext()) {
                    if (now - it.next().getValue().startTime > 300_000L) it.remove();
                }
            }
        }
    }

    /**
     * Does nothing when the player has no cache entry; otherwise replaces the whole NBT_KEY
     * compound with the current values.
     */
    private static void save(Player player) {
        Progress p = DATA.get(player.m_20148_());
        if (p == null) return;
        CompoundTag nbt = new CompoundTag();
        nbt.m_128405_("FistHits", p.fistHits);
        nbt.m_128347_("DamageSurvived", p.damageSurvived);
        nbt.m_128405_("RangedKills", p.rangedKills);
        nbt.m_128405_("ArmoredKills", p.armoredKills);
        nbt.m_128405_("KaidouKills", p.kaidouKills);
        nbt.m_128379_("T1", p.t1);
        nbt.m_128379_("T2", p.t2);
        nbt.m_128379_("T3", p.t3);
        nbt.m_128379_("T4", p.t4);
        nbt.m_128379_("T5", p.t5);
        player.getPersistentData().m_128365_(NBT_KEY, nbt);
    }

    /**
     * Reads the LogiaHits key when FistHits is absent; any other missing key reads as zero or
     * false.
     */
    private static void load(Progress p, CompoundTag nbt) {
        if (nbt.m_128441_("FistHits")) {
            p.fistHits = nbt.m_128451_("FistHits");
        } else if (nbt.m_128441_("LogiaHits")) {
            p.fistHits = nbt.m_128451_("LogiaHits");
        }
        p.damageSurvived = nbt.m_128459_("DamageSurvived");
        p.rangedKills = nbt.m_128451_("RangedKills");
        p.armoredKills = nbt.m_128451_("ArmoredKills");
        p.kaidouKills = nbt.m_128451_("KaidouKills");
        p.t1 = nbt.m_128471_("T1");
        p.t2 = nbt.m_128471_("T2");
        p.t3 = nbt.m_128471_("T3");
        p.t4 = nbt.m_128471_("T4");
        p.t5 = nbt.m_128471_("T5");
    }

    /**
     * Saves before evicting so the cached progress reaches the persistent data.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        save(event.getEntity());
        DATA.remove(event.getEntity().m_20148_());
    }

    /**
     * Drops any stale cache entry, reloads from persistent NBT, then merges in advancements the
     * player already holds.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Player p = event.getEntity();
        DATA.remove(p.m_20148_());
        getData(p);
        if (p instanceof ServerPlayer) {
            syncFromAdvancements((ServerPlayer) p);
        }
    }

    /**
     * Writes the cached progress into the event player's persistent data, then rebuilds the cache
     * from that data and syncs advancements.
     */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        Player p = event.getEntity();
        save(p);
        DATA.remove(p.m_20148_());
        getData(p);
        if (p instanceof ServerPlayer) {
            syncFromAdvancements((ServerPlayer) p);
        }
    }

    /**
     * Only syncs flags from advancements; the cache entry is kept.
     */
    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer) {
            syncFromAdvancements((ServerPlayer) event.getEntity());
        }
    }

    /**
     * May create or load the cache entry as a side effect; the level shows 0 for players that are
     * not server players.
     */
    public static String getDebugInfo(Player player) {
        Progress p = getData(player);
        int level = 0;
        if (player instanceof ServerPlayer) {
            level = getArmamentLevel((ServerPlayer) player);
        }
        return String.format(
                "=== Armament (Lv.%d) ===%nT1 Hardening: %s (%d/%d fist hits, %s)%nT2 Full-Body: %s (%.0f/%.0f dmg survived, %s)%nT3 Emission: %s (%d/%d ranged kills, %s)%nT4 Internal: %s (%d/%d armored kills, %d/%d kaido, %s)%nT5 ConquerorCoat: %s (%s + haoshoku T4)",
                level, p.t1, p.fistHits, REQ_FIST_HITS, getGateText(1), p.t2, p.damageSurvived, REQ_DAMAGE_SURVIVED, getGateText(2),
                p.t3, p.rangedKills, REQ_RANGED_KILLS, getGateText(3), p.t4, p.armoredKills, REQ_ARMORED_KILLS, p.kaidouKills, REQ_KAIDO_KILLS, getGateText(4),
                p.t5, getGateText(5));
    }
}
