package net.mcreator.umpremake.advancement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.mcreator.umpremake.gear5.Gear5PlayerAwakening;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.network.AwakeningSyncPacket;
import net.mcreator.umpremake.procedures.CustomSkillGuraGuraAwakenedProcedure;
import net.mcreator.umpremake.procedures.CustomSkillItoItoAwakenedProcedure;
import net.mcreator.umpremake.procedures.CustomSkillMeraMeraAwakenedProcedure;
import net.mcreator.umpremake.procedures.CustomSkillMochiMochiAwakenedProcedure;
import net.mcreator.umpremake.util.AwakenedTerrain;
import net.mcreator.umpremake.util.AwakeningEffects;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.mcreator.umpremake.util.MeraGroundFire;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Awakening progression.
 *
 * <p>Each fruit can awaken <b>once</b> (no tier ladder). Once awakened, its
 * awakened effects can be toggled on and off in-world; they start on.
 *
 * <p>Acquisition:
 * <ol>
 *   <li>Hold the matching fruit and have the {@link #GATE_ADVANCEMENT}
 *       advancement. Until then the fruit can't awaken at all.</li>
 *   <li>A rare <b>spark</b> may light — see {@link #rollSpark}. It may
 *       never light at all.</li>
 *   <li>When a sparked player's health drops to {@link #DEATH_DOOR} of max
 *       HP or below, the fruit <b>awakens</b> and the awakening cinematic
 *       starts.</li>
 *   <li>Later, the player <b>toggles</b> the awakened state in-world.</li>
 * </ol>
 *
 * <p>This class owns the per-fruit booleans, the on/off toggle, the gate, the
 * spark roll, and the client sync.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class AwakeningProgression {

    public static final int FRUIT_NONE = 0;
    public static final int FRUIT_MERA = 1;
    public static final int FRUIT_GURA = 2;
    public static final int FRUIT_ITO = 3;
    public static final int FRUIT_MOCHI = 4;
    public static final int FRUIT_GOMU = 5;
    /** Any devil fruit without a dedicated awakened tree. Fruit id only. */
    public static final int FRUIT_GENERIC = 6;

    // ── Advancement tree roots ─────────────────────────────────────────────────
    /** Root of the awakening system. */
    public static final String ROOT = "umpremake:awakening/root";
    public static final String MERA_ROOT = "umpremake:awakening/mera/root";
    public static final String MERA_AWAKENED = "umpremake:awakening/mera/awakened";
    public static final String GURA_ROOT = "umpremake:awakening/gura/root";
    public static final String GURA_AWAKENED = "umpremake:awakening/gura/awakened";
    public static final String ITO_ROOT = "umpremake:awakening/ito/root";
    public static final String ITO_AWAKENED = "umpremake:awakening/ito/awakened";
    public static final String MOCHI_ROOT = "umpremake:awakening/mochi/root";
    public static final String MOCHI_AWAKENED = "umpremake:awakening/mochi/awakened";
    public static final String GOMU_ROOT = "umpremake:awakening/gomu/root";
    public static final String GOMU_AWAKENED = "umpremake:awakening/gomu/awakened";
    /** Legacy IDs are revoked when the current awakening advancements are granted. */
    private static final String[] LEGACY_MERA = {"umpremake:awakening/mera/tier1_spark", "umpremake:awakening/mera/tier2_flame", "umpremake:awakening/mera/tier3_motherflame"};
    private static final String[] LEGACY_GURA = {"umpremake:awakening/gura/tier1_tremor", "umpremake:awakening/gura/tier2_seaquake", "umpremake:awakening/gura/tier3_island_shaking"};
    private static final String[] LEGACY_ITO = {"umpremake:awakening/ito/tier1_thread", "umpremake:awakening/ito/tier2_puppet", "umpremake:awakening/ito/tier3_birdcage"};
    private static final String[] LEGACY_MOCHI = {"umpremake:awakening/mochi/tier1_ricecake", "umpremake:awakening/mochi/tier2_donuts", "umpremake:awakening/mochi/tier3_mirrorworld"};
    private static final String[] LEGACY_GOMU = {"umpremake:awakening/gomu/tier1_drums"};

    public static final double AWAKENED_BONUS = 0.25;

    private static final String NBT_KEY = "AwakeningProgress";
    public static final String TOGGLE_KEY = "AwakeningActive";

    /** Bounty gate for sparking and awakening. */
    public static final String GATE_ADVANCEMENT = "minepiece:grade_1500_m";

    /** Rare-spark: probability per eligible spark attempt. */
    public static final double SPARK_CHANCE = 0.01;

    /** Awaken fires when a sparked player's HP ratio is at or below this (desperate moment). */
    public static final double DEATH_DOOR = 0.15;

    // ── Per-player spark state (per fruit) ────────────────────────────────────
    private static final String SPARK_MERA_KEY = "umpremake_awaken_spark_mera";
    private static final String SPARK_GURA_KEY = "umpremake_awaken_spark_gura";
    private static final String SPARK_ITO_KEY = "umpremake_awaken_spark_ito";
    private static final String SPARK_MOCHI_KEY = "umpremake_awaken_spark_mochi";
    private static final String SPARK_GOMU_KEY = "umpremake_awaken_spark_gomu";
    private static final String ROLLED_KEY = "umpremake_awaken_rolled"; // skill value we last rolled at

    // ── Per-fruit state ────────────────────────────────────────────────────────
    private static class Progress {
        // Awakened = permanently gained at the awakening moment.
        boolean meraAwakened;
        boolean guraAwakened;
        boolean itoAwakened;
        boolean mochiAwakened;
        boolean gomuAwakened;

        // Legacy global "awakening mode ON" flag.
        boolean toggle;
        // Per-fruit awakened-effects switch. Effective = awakened AND enabled.
        boolean meraEnabled = true;
        boolean guraEnabled = true;
        boolean itoEnabled = true;
        boolean mochiEnabled = true;
        boolean gomuEnabled = true;
        // Last state sent to the client, to debounce packet sends.
        // -1 = never sent, so the first sync always goes out.
        int lastSentTier = -1;
        int lastSentFruit = -1;
        boolean lastSentToggle;
    }

    /** Per-fruit awakened-effects switch (default ON). */
    private static boolean enabledOf(Progress p, int fruit) {
        if (fruit == FRUIT_MERA) return p.meraEnabled;
        if (fruit == FRUIT_GURA) return p.guraEnabled;
        if (fruit == FRUIT_ITO) return p.itoEnabled;
        if (fruit == FRUIT_MOCHI) return p.mochiEnabled;
        if (fruit == FRUIT_GOMU) return p.gomuEnabled;
        return false;
    }

    private static void setEnabled(Progress p, int fruit, boolean v) {
        if (fruit == FRUIT_MERA) p.meraEnabled = v;
        else if (fruit == FRUIT_GURA) p.guraEnabled = v;
        else if (fruit == FRUIT_ITO) p.itoEnabled = v;
        else if (fruit == FRUIT_MOCHI) p.mochiEnabled = v;
        else if (fruit == FRUIT_GOMU) p.gomuEnabled = v;
    }

    private static final Map<UUID, Progress> DATA = new ConcurrentHashMap<>();

    private static Progress getData(Player player) {
        // The map is filled lazily from persistent NBT on first access; login and respawn remove
        // the entry first so the next call reloads from the saved tag rather than keeping stale
        // in-memory state.
        return DATA.computeIfAbsent(player.m_20148_(), k -> {
            Progress p = new Progress();
            if (player.getPersistentData().m_128441_(NBT_KEY)) {
                load(p, player.getPersistentData().m_128469_(NBT_KEY));
            }
            return p;
        });
    }

    // ── Bounty gate ────────────────────────────────────────────────────────────

    /** Whether the player has a given advancement. Returns false if the player
     * isn't a ServerPlayer (so this is safe to call from anywhere). */
    public static boolean hasAdvancement(Player player, String id) {
        if (!(player instanceof ServerPlayer sp)) return false;
        // Unknown ids return null and count as not held, so a missing advancement never grants
        // anything.
        Advancement adv = sp.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
        if (adv == null) return false;
        return sp.m_8960_().m_135996_(adv).m_8193_();
    }

    /** Awards every remaining criterion of the advancement. */
    private static void grantAdvancement(ServerPlayer player, String id) {
        Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
        if (adv == null) return;
        AdvancementProgress progress = player.m_8960_().m_135996_(adv);
        if (!progress.m_8193_()) {
            // Criteria still unmet are awarded one by one; if the advancement is already done
            // nothing is awarded.
            for (String c : progress.m_8219_()) {
                player.m_8960_().m_135988_(adv, c);
            }
        }
    }

    /** 0 none, 1 Mera, 2 Gura, 3 Ito, 4 Mochi, 5 Nika (Gomu Gomu) — awakening recognised only for these five. */
    public static int fruitOf(Entity entity) {
        if (entity == null) return FRUIT_NONE;
        try {
            // Players read the fruit from MinepieceModVariables; other entities use
            // ReturnCharactorDevilFrutiProcedure.
            ItemStack fruit = entity instanceof Player p
                ? minepieceFruit(p)
                : ReturnCharactorDevilFrutiProcedure.execute(entity);
            if (fruit == null || fruit.m_41619_()) return FRUIT_NONE;
            if (fruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_MERA_MERA.get()) return FRUIT_MERA;
            if (fruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_GURA_GURA.get()) return FRUIT_GURA;
            if (fruit.m_41720_() == umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get()) return FRUIT_ITO;
            if (fruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_MOCHI_MOCHI.get()) return FRUIT_MOCHI;
            if (fruit.m_41720_() == umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get()) return FRUIT_GOMU;
            return FRUIT_NONE;
        } catch (Exception e) {
            return FRUIT_NONE;
        }
    }

    /** True if this entity has the Goro Goro fruit. */
    public static boolean isGoroUser(Entity entity) {
        try {
            ItemStack fruit = entity instanceof Player p ? minepieceFruit(p) : ReturnCharactorDevilFrutiProcedure.execute(entity);
            return fruit != null && !fruit.m_41619_()
                && fruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_GORO_GORO.get();
        } catch (Exception e) {
            return false;
        }
    }

    /** Reads a copy of the player's fruit item from MinepieceModVariables. */
    private static ItemStack minepieceFruit(Player player) {
        try {
            // With no capability present a fresh PlayerVariables is used in its place.
            MinepieceModVariables.PlayerVariables vars = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new MinepieceModVariables.PlayerVariables());
            return vars.PlayerDevilFruit.m_41777_();
        } catch (Exception e) {
            // On failure the empty stack is returned, which callers treat as no fruit.
            return ItemStack.f_41583_;
        }
    }

    public static int tierOf(ServerPlayer player, int fruit) {
        // Binary: 1 = awakened, 0 = not yet.
        return isAwakened(player, fruit) ? 1 : 0;
    }

    public static boolean isAwakened(ServerPlayer player, int fruit) {
        if (player == null) return false;
        Progress p = getData(player);
        if (fruit == FRUIT_MERA) return p.meraAwakened;
        if (fruit == FRUIT_GURA) return p.guraAwakened;
        if (fruit == FRUIT_ITO) return p.itoAwakened;
        if (fruit == FRUIT_MOCHI) return p.mochiAwakened;
        if (fruit == FRUIT_GOMU) return p.gomuAwakened;
        return false;
    }

    /** The effective "awakened visuals/effects active" flag for a given fruit. */
    public static boolean isActive(Entity entity, int fruit) {
        if (entity == null || fruit == FRUIT_NONE) return false;
        if (entity instanceof ServerPlayer player) {
            // The gamerule check comes first, so switching it off disables awakened effects even
            // for players who already awakened.
            if (!GameRuleHelper.isAwakeningEnabled(player.m_9236_())) return false;
            if (!isAwakened(player, fruit)) return false;
            // Effective activity requires both the permanent awakened flag and the per-fruit
            // switch.
            return enabledOf(getData(player), fruit);
        }
        if (entity.m_9236_() == null || !entity.m_9236_().m_5776_()) return false;
        // On the client no Progress exists, so state comes from the last packet for this entity:
        // index 0 is the fruit and index 2 is the active flag.
        int[] st = AwakeningSyncPacket.get(entity.m_20148_());
        // The client only knows the fruit from its last sync packet (st[0]) and
        // whether it is active (st[2]); any other fruit is reported inactive.
        return st[2] == 1 && st[0] == fruit;
    }

    /** Toggle the current fruit's awakened effects ON/OFF in-world. Returns false if the fruit hasn't awakened. */
    public static boolean toggle(ServerPlayer player) {
        if (player == null) return false;
        int fruit = fruitOf(player);
        if (!isAwakened(player, fruit)) {
            // Any fruit other than Mera, Gura, Ito or Mochi, including FRUIT_NONE, is named as
            // Gomu in this message.
            String name = (fruit == FRUIT_MERA) ? "Mera Mera no Mi" : (fruit == FRUIT_GURA) ? "Gura Gura no Mi" : (fruit == FRUIT_ITO ? "Ito Ito no Mi" : (fruit == FRUIT_MOCHI ? "Mochi Mochi no Mi" : "Gomu Gomu no Mi"));
            player.m_5661_(Component.m_237113_("\u00a7c" + name + " has not awakened yet. \u00a77Reach \u00a761.5B bounty\u00a77, let your fruit taste battle \u2014 then survive death itself."), true);
            player.m_5496_(SoundEvents.f_12347_, 0.6F, 1.0F);
            return false;
        }
        Progress p = getData(player);
        // Flips only the current fruit's switch; switches for other awakened fruits are left as
        // they were.
        boolean now = !enabledOf(p, fruit);
        setEnabled(p, fruit, now);
        // The legacy global flag follows the last toggled fruit, so it does not reflect the other
        // fruits' switches.
        p.toggle = now; // legacy global flag kept in sync
        // Save before sync so the persisted state matches what the client is told.
        save(player);
        sync(player);
        String name = (fruit == FRUIT_MERA) ? "Mera Mera no Mi" : (fruit == FRUIT_GURA) ? "Gura Gura no Mi" : (fruit == FRUIT_ITO ? "Ito Ito no Mi" : (fruit == FRUIT_MOCHI ? "Mochi Mochi no Mi" : "Gomu Gomu no Mi"));
        player.m_5661_(Component.m_237113_(now
            ? "\u00a7a\u00a7lAWAKENED \u00a77\u2014 " + name + " techniques are running awakened."
            : "\u00a77\u00a7lASLEEP \u00a77\u2014 " + name + " techniques are back to their base form."), true);
        player.m_5496_(now ? SoundEvents.f_12275_ : SoundEvents.f_11678_, 0.6F, 1.0F);
        return true;
    }

    private static void markAwakened(Progress p, int fruit) {
        if (fruit == FRUIT_MERA) p.meraAwakened = true;
        else if (fruit == FRUIT_GURA) p.guraAwakened = true;
        else if (fruit == FRUIT_ITO) p.itoAwakened = true;
        else if (fruit == FRUIT_MOCHI) p.mochiAwakened = true;
        else if (fruit == FRUIT_GOMU) p.gomuAwakened = true;
    }

    private static String rootAdvancement(int fruit) {
        if (fruit == FRUIT_GURA) return GURA_ROOT;
        if (fruit == FRUIT_ITO) return ITO_ROOT;
        if (fruit == FRUIT_MOCHI) return MOCHI_ROOT;
        if (fruit == FRUIT_GOMU) return GOMU_ROOT;
        // FRUIT_NONE, FRUIT_GENERIC and any unknown id fall through to the Mera values in these
        // lookups.
        return MERA_ROOT;
    }

    private static String awakenedAdvancement(int fruit) {
        if (fruit == FRUIT_GURA) return GURA_AWAKENED;
        if (fruit == FRUIT_ITO) return ITO_AWAKENED;
        if (fruit == FRUIT_MOCHI) return MOCHI_AWAKENED;
        if (fruit == FRUIT_GOMU) return GOMU_AWAKENED;
        return MERA_AWAKENED;
    }

    private static String[] legacyAdvancements(int fruit) {
        if (fruit == FRUIT_GURA) return LEGACY_GURA;
        if (fruit == FRUIT_ITO) return LEGACY_ITO;
        if (fruit == FRUIT_MOCHI) return LEGACY_MOCHI;
        if (fruit == FRUIT_GOMU) return LEGACY_GOMU;
        return LEGACY_MERA;
    }

    private static boolean hasAny(ServerPlayer player, String... ids) {
        for (String id : ids) {
            if (hasAdvancement(player, id)) return true;
        }
        return false;
    }

    private static void grantAwakeningAdvancements(ServerPlayer player, int fruit) {
        grantAdvancement(player, rootAdvancement(fruit));
        grantAdvancement(player, awakenedAdvancement(fruit));
        for (String legacy : legacyAdvancements(fruit)) revoke(player, legacy);
    }

    private static void revokeAwakeningAdvancements(ServerPlayer player, int fruit) {
        // The fruit's ROOT advancement is left in place.
        revoke(player, awakenedAdvancement(fruit));
        for (String legacy : legacyAdvancements(fruit)) revoke(player, legacy);
    }

    /** Carries awakened and legacy advancements over into the awakened flags
     * and re-grants the current advancements, without resetting progress. */
    public static void syncFromAdvancements(ServerPlayer player) {
        Progress p = getData(player);
        // Flags are only ever set to true here, never cleared, so having an advancement can
        // restore awakening but losing one never removes it.
        if (hasAny(player, MERA_AWAKENED) || hasAny(player, LEGACY_MERA)) p.meraAwakened = true;
        if (hasAny(player, GURA_AWAKENED) || hasAny(player, LEGACY_GURA)) p.guraAwakened = true;
        if (hasAny(player, ITO_AWAKENED) || hasAny(player, LEGACY_ITO)) p.itoAwakened = true;
        if (hasAny(player, MOCHI_AWAKENED) || hasAny(player, LEGACY_MOCHI)) p.mochiAwakened = true;
        // Unlike the other fruits, holding only the Gomu root advancement also counts as awakened.
        if (hasAny(player, GOMU_ROOT, GOMU_AWAKENED) || hasAny(player, LEGACY_GOMU)) p.gomuAwakened = true;
        // Re-granting also revokes the fruit's legacy tier advancements, moving players with old
        // advancements onto the current ids.
        if (p.meraAwakened) grantAwakeningAdvancements(player, FRUIT_MERA);
        if (p.guraAwakened) grantAwakeningAdvancements(player, FRUIT_GURA);
        if (p.itoAwakened) grantAwakeningAdvancements(player, FRUIT_ITO);
        if (p.mochiAwakened) grantAwakeningAdvancements(player, FRUIT_MOCHI);
        if (p.gomuAwakened) grantAwakeningAdvancements(player, FRUIT_GOMU);
        save(player);
    }

    private static void sync(ServerPlayer player) {
        Progress p = getData(player);
        int fruit = fruitOf(player);
        int awakened = isAwakened(player, fruit) ? 1 : 0;
        boolean active = awakened > 0 && enabledOf(p, fruit);
        // Sends only when fruit, awakened state or active state changed since the last packet;
        // lastSentTier starts at -1 so the first call always sends.
        if (p.lastSentTier == awakened && p.lastSentFruit == fruit && p.lastSentToggle == active) return;
        p.lastSentTier = awakened;
        p.lastSentFruit = fruit;
        p.lastSentToggle = active;
        AwakeningSyncPacket.sendTo(player, fruit, awakened, active);
    }

    /** Public force-resync — clears the lastSentTier cache so sync() is guaranteed
     * to send, then calls it. */
    public static void resync(ServerPlayer player) {
        if (player == null) return;
        // Setting -1 can never equal the 0 or 1 computed in sync, which forces the next comparison
        // to fail and a packet to go out.
        getData(player).lastSentTier = -1;
        sync(player);
    }

    /** No-op. */
    public static void recordCast(Entity caster, int fruit) { }

    // ── Rare-spark acquisition ────────────────────────────────────────────────
    // A spark is a per-fruit "the fruit is now listening for a death-door event"
    // flag stored in the player's persistent data. It is very unlikely
    // (SPARK_CHANCE) and can stay dark forever. Lighting the spark does NOT
    // awaken the fruit; only the death-door awakening does.

    private static String sparkKey(int fruit) {
        if (fruit == FRUIT_GURA) return SPARK_GURA_KEY;
        if (fruit == FRUIT_ITO) return SPARK_ITO_KEY;
        if (fruit == FRUIT_MOCHI) return SPARK_MOCHI_KEY;
        if (fruit == FRUIT_GOMU) return SPARK_GOMU_KEY;
        // Unknown fruit ids map to the Mera spark key, so callers must pass one of the five
        // awakenable fruits to affect the right flag.
        return SPARK_MERA_KEY;
    }

    public static boolean hasSpark(Entity entity, int fruit) {
        if (entity == null) return false;
        return entity.getPersistentData().m_128471_(sparkKey(fruit));
    }

    private static void clearSpark(Entity entity, int fruit) {
        if (entity == null) return;
        entity.getPersistentData().m_128473_(sparkKey(fruit));
    }

    /**
     * Roll for a spark for the player if the given fruit is their CURRENT
     * devil fruit, can awaken and hasn't awakened yet. Rolls at most once per
     * "skill" value.
     */
    public static void rollSpark(Entity entity, int fruit) {
        if (entity == null || fruit == FRUIT_NONE) return;
        if (entity.m_9236_().m_5776_()) return;

        if (!(entity instanceof ServerPlayer player)) return;

        // No sparks on dead/downed, creative or spectator players.
        if (player.m_21224_() || player.m_7500_() || player.m_5833_()) return;
        // Global switch: no awakening when its gamerule is off.
        if (!GameRuleHelper.isAwakeningEnabled(player.m_9236_())) return;
        // Fruit must match what the player has equipped right now.
        if (fruit != fruitOf(player)) return;
        // Already awakened — nothing to spark.
        if (isAwakened(player, fruit)) return;
        // Spark already lit for this fruit — wait for the death door.
        if (hasSpark(player, fruit)) return;
        // Bounty gate.
        if (!hasAdvancement(player, GATE_ADVANCEMENT)) return;

        // A skill value of 0 blocks rolling entirely; the tick handler also clears the rolled
        // stamp at 0 so the next nonzero value gets a fresh roll.
        double skillTier = player.getPersistentData().m_128459_("skill");
        if (skillTier == 0) return;
        // Roll at most once per skill value. We stamp the skill value we last
        // rolled at; we only roll again when that changes.
        if (player.getPersistentData().m_128459_(ROLLED_KEY) == skillTier) return;
        // The stamp is written before the roll, so a failed roll still uses up the chance for this
        // skill value.
        player.getPersistentData().m_128347_(ROLLED_KEY, skillTier);

        // nextDouble is in [0, 1), so the spark lights with probability SPARK_CHANCE, about 1 roll
        // in 100 at 0.01.
        if (player.m_217043_().m_188500_() >= SPARK_CHANCE) return;
        player.getPersistentData().m_128379_(sparkKey(fruit), true);
    }

    /**
     * Called every player tick. If the player has a lit spark for their
     * current fruit and their health ratio has dropped to {@link #DEATH_DOOR}
     * or below, trigger the awakening.
     */
    static void checkNearDeathAwakening(ServerPlayer player) {
        if (player == null || player.m_21224_()) return;
        if (player.m_7500_() || player.m_5833_()) return;
        // Guards the division below against a max health of zero or less.
        if (player.m_21233_() <= 0) return;
        // At zero health the player is already dying, so awakening no longer fires.
        if (player.m_21223_() <= 0) return; // already dying
        // Example: with 20 max HP the ratio reaches 0.15 at 3 HP, so awakening can fire at 3 HP or
        // below.
        if (player.m_21223_() / player.m_21233_() > DEATH_DOOR) return;
        // Skip every check below when no fruit is even sparked.
        if (!player.getPersistentData().m_128471_(SPARK_MERA_KEY)
                && !player.getPersistentData().m_128471_(SPARK_GURA_KEY)
                && !player.getPersistentData().m_128471_(SPARK_ITO_KEY)
                && !player.getPersistentData().m_128471_(SPARK_MOCHI_KEY)
                && !player.getPersistentData().m_128471_(SPARK_GOMU_KEY)) return;
        if (!GameRuleHelper.isAwakeningEnabled(player.m_9236_())) return;
        int fruit = fruitOf(player);
        // A spark for a fruit the player no longer holds does not trigger; only the current
        // fruit's spark counts.
        if (fruit != FRUIT_MERA && fruit != FRUIT_GURA && fruit != FRUIT_ITO && fruit != FRUIT_MOCHI && fruit != FRUIT_GOMU) return;
        if (isAwakened(player, fruit)) return;
        if (!hasSpark(player, fruit)) return;
        if (!hasAdvancement(player, GATE_ADVANCEMENT)) return;
        // Don't re-trigger if we're already mid-cinematic for this player.
        if (AwakeningCinematic.isRunning(player)) return;

        triggerAwakening(player, fruit);
    }

    /**
     * Awaken a fruit: clear its spark, mark it awakened, grant its
     * advancements, enable its effects and start the awakening moment.
     * Called automatically by {@link #checkNearDeathAwakening}.
     */
    public static void triggerAwakening(ServerPlayer player, int fruit) {
        if (player == null || player.m_21224_()) return;
        if (fruit != FRUIT_MERA && fruit != FRUIT_GURA && fruit != FRUIT_ITO
                && fruit != FRUIT_MOCHI && fruit != FRUIT_GOMU) return;
        // Awakening happens once per fruit; a second call for an awakened fruit does nothing.
        if (isAwakened(player, fruit)) return;

        Progress p = getData(player);
        // The spark is cleared before the awakened flag is set, so it cannot trigger a second
        // awakening.
        clearSpark(player, fruit);
        markAwakened(p, fruit);
        grantAwakeningAdvancements(player, fruit);
        // Awakened effects start ON for that fruit.
        p.toggle = true;
        setEnabled(p, fruit, true);
        save(player);
        sync(player);

        // Gear 5 (Nika) runs its own awakening sequence in Gear5PlayerAwakening.
        if (fruit == FRUIT_GOMU) {
            Gear5PlayerAwakening.begin(player);
        } else {
            AwakeningCinematic.start(player, fruit);
        }
    }

    // ── Debug/admin commands ──────────────────────────────────────────────────

    /** Force a spark on the player's current fruit (skips the random roll). */
    public static boolean forceSpark(ServerPlayer player) {
        if (player == null) return false;
        int fruit = fruitOf(player);
        if (fruit != FRUIT_MERA && fruit != FRUIT_GURA && fruit != FRUIT_ITO && fruit != FRUIT_MOCHI && fruit != FRUIT_GOMU) return false;
        player.getPersistentData().m_128379_(sparkKey(fruit), true);
        player.m_5661_(Component.m_237113_("\u00a75[test] Spark lit for " + fruitName(fruit) + ". Drop to 15% HP to awaken."), false);
        return true;
    }

    /** Instantly awaken the fruit (for testing the cinematic without taking damage). */
    public static boolean forceAwaken(ServerPlayer player) {
        if (player == null) return false;
        int fruit = fruitOf(player);
        if (fruit != FRUIT_MERA && fruit != FRUIT_GURA && fruit != FRUIT_ITO && fruit != FRUIT_MOCHI && fruit != FRUIT_GOMU) return false;
        // If not yet awakened, mark it and start the cinematic. If already
        // awakened, just re-run the cinematic (for re-watching the moment).
        if (!isAwakened(player, fruit)) {
            Progress p = getData(player);
            clearSpark(player, fruit);
            markAwakened(p, fruit);
            grantAwakeningAdvancements(player, fruit);
            p.toggle = true;
            setEnabled(p, fruit, true);
            save(player);
            sync(player);
        }
        if (fruit == FRUIT_GOMU) {
            Gear5PlayerAwakening.begin(player);
        } else {
            AwakeningCinematic.start(player, fruit);
        }
        return true;
    }

    /** Reset all awakening state for the player's current fruit (no cinematic). */
    public static boolean debugReset(ServerPlayer player) {
        if (player == null) return false;
        int fruit = fruitOf(player);
        if (fruit != FRUIT_MERA && fruit != FRUIT_GURA && fruit != FRUIT_ITO && fruit != FRUIT_MOCHI && fruit != FRUIT_GOMU) return false;
        Progress p = getData(player);
        if (fruit == FRUIT_MERA) p.meraAwakened = false;
        else if (fruit == FRUIT_GURA) p.guraAwakened = false;
        else if (fruit == FRUIT_ITO) p.itoAwakened = false;
        else if (fruit == FRUIT_GOMU) {
            p.gomuAwakened = false;
            player.getPersistentData().m_128473_("um_g5pw_t");
        }
        else p.mochiAwakened = false;
        revokeAwakeningAdvancements(player, fruit);
        clearSpark(player, fruit);
        // Clearing the rolled stamp lets the next rollSpark roll again at the current skill value.
        player.getPersistentData().m_128473_(ROLLED_KEY);
        // Clear any cinematic-in-progress markers too.
        player.getPersistentData().m_128473_("umpremake_awaken_logged");
        player.getPersistentData().m_128473_("umpremake_awaken_cine_start");
        player.getPersistentData().m_128473_("umpremake_awaken_cine_fruit");
        save(player);
        sync(player);
        player.m_5661_(Component.m_237113_("\u00a77[test] Awakening reset for " + fruitName(fruit) + "."), false);
        return true;
    }

    private static String fruitName(int fruit) {
        if (fruit == FRUIT_GURA) return "Gura";
        if (fruit == FRUIT_ITO) return "Ito";
        if (fruit == FRUIT_MOCHI) return "Mochi";
        if (fruit == FRUIT_GOMU) return "Nika";
        return "Mera";
    }

    private static void revoke(ServerPlayer player, String id) {
        try {
            Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
            if (adv == null) return;
            AdvancementProgress progress = player.m_8960_().m_135996_(adv);
            // Copy first so revoking doesn't modify the collection being iterated.
            List<String> done = new ArrayList<>();
            // Completed criteria are copied into a list before revoking each one.
            for (String c : progress.m_8220_()) done.add(c);
            for (String c : done) {
                player.m_8960_().m_135998_(adv, c);
            }
        } catch (Exception ignored) {
            // Best-effort cleanup.
        }
    }

    /** Stamps the game time 20 ticks ahead as "umpremake_awaken_touch" when a skill is cast. */
    public static void markSkillTouch(Entity owner) {
        if (owner == null) return;
        // Stores game time plus 20 ticks, one second ahead at 20 ticks per second.
        owner.getPersistentData().m_128356_("umpremake_awaken_touch", owner.m_9236_().m_46467_() + 20L);
    }

    // ── Tick handler ───────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase and the server side run this handler, so everything below runs once
        // per tick on the server.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Creative players have cooldown effects and the COOLDOWN_TICKS key removed every tick.
        clearCreativeCooldowns(player);
        // Server-side per-tick drivers for the awakened skills and their terrain effects.
        CustomSkillMeraMeraAwakenedProcedure.tickMeraAnim(player);
        CustomSkillGuraGuraAwakenedProcedure.tickGuraAnim(player);
        CustomSkillItoItoAwakenedProcedure.tickItoAnim(player);
        CustomSkillMochiMochiAwakenedProcedure.tickMochiAnim(player);
        MeraGroundFire.tick(player);
        AwakenedTerrain.tick(player);
        // While awakened Mera is not active, keep putting out ground fire around
        // the player for 100 ticks after the stamped time, then drop the stamp.
        String baseTs = "umpremake_mera_base_ts";
        if (player.getPersistentData().m_128441_(baseTs) && !isActive(player, FRUIT_MERA)
                && player.m_9236_() instanceof ServerLevel tsl) {
            // Elapsed ticks since the stamped time; ground fire near the player is put out for the
            // first 100 ticks, then the stamp is removed.
            long dt = player.m_9236_().m_46467_() - player.getPersistentData().m_128454_(baseTs);
            if (dt < 100) {
                AwakeningEffects.extinguishGroundFire(tsl, player.m_20182_(), 6.0, 120);
            } else {
                player.getPersistentData().m_128473_(baseTs);
            }
        }
        // The death-door check runs before the cinematic tick, so an awakening triggered this tick
        // is advanced in the same tick.
        checkNearDeathAwakening(player);
        // Drive the staged cinematic.
        AwakeningCinematic.tick(player);
        // Re-arm: clear the "rolled at" stamp whenever skill is reset to 0
        // so a fresh chance can be rolled.
        if (player.getPersistentData().m_128459_("skill") == 0 && player.getPersistentData().m_128441_(ROLLED_KEY)) {
            player.getPersistentData().m_128473_(ROLLED_KEY);
        }
        // Persists every 600 ticks in addition to the saves after each state change, limiting how
        // much is lost if the logout save never runs.
        if (player.f_19797_ % 600 == 0) {
            save(player);
        }
        // Periodic safety-net resync. Cheap (debounced inside sync).
        if (player.f_19797_ % 100 == 0) {
            // Runs every 100 ticks, so an advancement granted or revoked by other means reaches
            // the awakened flags and the client within five seconds at 20 ticks per second.
            syncFromAdvancements(player);
            sync(player);
        }
    }

    /** Keep cooldown NBT/effects clear for creative players. */
    private static void clearCreativeCooldowns(ServerPlayer player) {
        if (!player.m_7500_()) return;
        if (MinepieceModMobEffects.COOLDOWN_TIME != null
                && player.m_21023_(MinepieceModMobEffects.COOLDOWN_TIME.get()))
            player.m_21195_(MinepieceModMobEffects.COOLDOWN_TIME.get());
        if (MinepieceModMobEffects.COOLDOWN_TIME_COMBAT != null
                && player.m_21023_(MinepieceModMobEffects.COOLDOWN_TIME_COMBAT.get()))
            player.m_21195_(MinepieceModMobEffects.COOLDOWN_TIME_COMBAT.get());
        if (player.getPersistentData().m_128441_("COOLDOWN_TICKS"))
            player.getPersistentData().m_128473_("COOLDOWN_TICKS");
    }

    // ── Persistence ────────────────────────────────────────────────────────────

    private static void save(Player player) {
        // Only players already held in DATA are written; if the entry is missing nothing is saved,
        // so state never loaded is never overwritten with defaults.
        Progress p = DATA.get(player.m_20148_());
        if (p == null) return;
        CompoundTag nbt = new CompoundTag();
        // Awakened flags.
        nbt.m_128379_("MeraAwakened", p.meraAwakened);
        nbt.m_128379_("GuraAwakened", p.guraAwakened);
        nbt.m_128379_("ItoAwakened", p.itoAwakened);
        nbt.m_128379_("MochiAwakened", p.mochiAwakened);
        nbt.m_128379_("GomuAwakened", p.gomuAwakened);
        // Also write the legacy MeraT1/GuraT1 keys.
        nbt.m_128379_("MeraT1", p.meraAwakened);
        nbt.m_128379_("GuraT1", p.guraAwakened);
        nbt.m_128379_("Toggle", p.toggle);
        nbt.m_128379_("MeraEnabled", p.meraEnabled);
        nbt.m_128379_("GuraEnabled", p.guraEnabled);
        nbt.m_128379_("ItoEnabled", p.itoEnabled);
        nbt.m_128379_("MochiEnabled", p.mochiEnabled);
        nbt.m_128379_("GomuEnabled", p.gomuEnabled);
        // The whole compound is replaced each save, so keys no longer written here are dropped
        // from the player's data on the next save.
        player.getPersistentData().m_128365_(NBT_KEY, nbt);
    }

    private static void load(Progress p, CompoundTag nbt) {
        // Read the awakened flag with fallback to the legacy T1/T2/T3 tier markers.
        p.meraAwakened = nbt.m_128471_("MeraAwakened") || nbt.m_128471_("MeraT1") || nbt.m_128471_("MeraT2") || nbt.m_128471_("MeraT3");
        p.guraAwakened = nbt.m_128471_("GuraAwakened") || nbt.m_128471_("GuraT1") || nbt.m_128471_("GuraT2") || nbt.m_128471_("GuraT3");
        p.itoAwakened = nbt.m_128471_("ItoAwakened") || nbt.m_128471_("ItoT1") || nbt.m_128471_("ItoT2") || nbt.m_128471_("ItoT3");
        p.mochiAwakened = nbt.m_128471_("MochiAwakened") || nbt.m_128471_("MochiT1") || nbt.m_128471_("MochiT2") || nbt.m_128471_("MochiT3");
        // Gomu had no tier markers, so only the current key is read.
        p.gomuAwakened = nbt.m_128471_("GomuAwakened");
        p.toggle = nbt.m_128471_("Toggle");
        // Saves without the per-fruit enabled fields default to enabled.
        p.meraEnabled = nbt.m_128441_("MeraEnabled") ? nbt.m_128471_("MeraEnabled") : true;
        p.guraEnabled = nbt.m_128441_("GuraEnabled") ? nbt.m_128471_("GuraEnabled") : true;
        p.itoEnabled = nbt.m_128441_("ItoEnabled") ? nbt.m_128471_("ItoEnabled") : true;
        p.mochiEnabled = nbt.m_128441_("MochiEnabled") ? nbt.m_128471_("MochiEnabled") : true;
        p.gomuEnabled = nbt.m_128441_("GomuEnabled") ? nbt.m_128471_("GomuEnabled") : true;
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Save before removing the cached entry, since save reads from DATA and does nothing once
        // the entry is gone.
        save(event.getEntity());
        DATA.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        // Reload from NBT.
        DATA.remove(player.m_20148_());
        getData(player);
        // Push current state to client so render/keybind immediately reflect
        // it after re-entry.
        if (player instanceof ServerPlayer sp) {
            syncFromAdvancements(sp);
            sync(sp);
        }
    }

    /** Re-sync awakening state after respawn so client renderers pick up the
     * correct toggle state immediately. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        Player player = event.getEntity();
        // The respawned player's data is reloaded from persistent NBT, so any unsaved in-memory
        // change is discarded here.
        DATA.remove(player.m_20148_());
        getData(player);
        if (player instanceof ServerPlayer sp) {
            syncFromAdvancements(sp);
            sync(sp);
        }
    }

    /** Re-sync after dimension change so client entity state is fresh. */
    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            syncFromAdvancements(sp);
            sync(sp);
        }
    }

    // ── Debug ──────────────────────────────────────────────────────────────────

    public static String getDebugInfo(Player player) {
        Progress p = getData(player);
        // There is no Gomu spark line in the debug output.
        boolean sparkMera = player.getPersistentData().m_128471_(SPARK_MERA_KEY);
        boolean sparkGura = player.getPersistentData().m_128471_(SPARK_GURA_KEY);
        boolean sparkIto = player.getPersistentData().m_128471_(SPARK_ITO_KEY);
        boolean sparkMochi = player.getPersistentData().m_128471_(SPARK_MOCHI_KEY);
        boolean cine = (player instanceof ServerPlayer sp) && AwakeningCinematic.isRunning(sp);
        boolean gate = (player instanceof ServerPlayer sp) && hasAdvancement(sp, GATE_ADVANCEMENT);
        return String.format(
            "=== Awakening (1.5B gate %s) ===%n"
                + "Mera: %s (spark %s)%n"
                + "Gura: %s (spark %s)%n"
                + "Ito: %s (spark %s)%n"
                + "Mochi: %s (spark %s)%n"
                + "cinematic %s",
            gate ? "PASS" : "missing",
            p.meraAwakened ? "AWAKENED" : "-", sparkMera ? "LIT" : "-",
            p.guraAwakened ? "AWAKENED" : "-", sparkGura ? "LIT" : "-",
            p.itoAwakened ? "AWAKENED" : "-", sparkIto ? "LIT" : "-",
            p.mochiAwakened ? "AWAKENED" : "-", sparkMochi ? "LIT" : "-",
            cine ? "RUNNING" : "-"
        );
    }
}
