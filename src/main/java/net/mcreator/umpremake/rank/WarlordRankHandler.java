/*
 * Keeps a player's Warlord, traitor and Marine-stance flags in persistent player data and uses
 * them to stop Marine mobs from targeting or damaging protected players. Promotion sets the
 * Warlord flag and saves the current bounty. A tick handler writes that value back into the bounty
 * capability every 10 ticks, so the bounty cannot move while the rank lasts. Death events drive
 * both ends of the loop: killing a listed Warlord mob may drop the invitation item, and a Warlord
 * who kills a listed officer is stripped of the rank and flagged as a traitor. Striking a Marine
 * stamps it with the striker's id and game time, and every neutrality check lets that Marine keep
 * fighting its striker for a time window. The flags are copied onto the new player object on
 * clone, and chat commands let players resign, check status and set their Marine stance, and let
 * operators pardon.
 */
package net.mcreator.umpremake.rank;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Set;

import javax.annotation.Nullable;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.umpremake.advancement.BountyRankAdvancementHandler;
import net.mcreator.umpremake.init.umpremakeGameRules;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.system.GrandLineTrial;
import net.minecraft.advancements.Advancement;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Shichibukai progression loop.
 *
 *  MONSTER DROP (slaying a Warlord NPC):
 *    A gamerule sets the chance that a Shichibukai Letter drops.
 *
 *  BETRAYAL (slaying a Vice Admiral / Admiral as a Warlord):
 *    - You lose Warlord rank immediately.
 *    - Your bounty unfreezes and can rise again.
 *    - Marines will assault you again.
 *    - You stay marked as a traitor until an operator pardons you.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class WarlordRankHandler {

    // Persistent NBT flags
    public static final String NBT_WARLORD         = "umpremake_warlord";
    /**
     * While this flag is set, isWarlord reports false whatever NBT_WARLORD holds. Only
     * becomeWarlord and the pardon command clear it.
     */
    public static final String NBT_TRAITOR         = "umpremake_traitor";
    /**
     * Bounty saved at promotion. enforceBountyFreeze writes it back into the capability, and
     * stripWarlord removes it.
     */
    public static final String NBT_FROZEN_BOUNTY   = "umpremake_warlord_frozen_bounty";

    // Emperor (Yonko): bounty at or above this counts as Emperor.
    public static final double EMPEROR_THRESHOLD = 4_500_000D;
    /**
     * True means the player asked to be hunted: setMarineStance stores its hostile argument here
     * and wantsMarineHostility reads it back.
     */
    public static final String NBT_MARINE_OPTOUT   = "umpremake_marine_hostile";

    // Which player struck a Marine, and when.
    public static final String NBT_PROVOKED_BY = "umpremake_provoked_by"; // marine's hit-er UUID
    /**
     * Example: a Marine struck at game time 1000 still counts as provoked at 3399 (3399 - 1000 =
     * 2399, which is below 2400). At 3400 it no longer counts.
     */
    public static final String NBT_PROVOKED_AT = "umpremake_provoked_at"; // gameTime when struck
    /** How long (ticks) striking a Marine lets THAT Marine retaliate / stay hostile. 2400 ticks = 2 min. */
    public static final long PROVOKE_TICKS = 2400L;

    /**
     * Matched against the runtime class's simple name, so a subclass with a different simple name
     * is not treated as a Warlord.
     */
    private static final Set<String> WARLORD_PREY = Set.of(
        "BoaHancockEntity", "MihawkEntity", "KumaEntity",
        "MarshallDTeachEntity", "GeckoMoriaEntity", "CrocodileEntity",
        "TrafalgarDWaterLawSevenWarlordsoftheSeaEntity", "JinbeEntity"
    );

    // Kill any of these to betray the World Government
    private static final Set<String> BETRAYAL_PREY = Set.of(
        "AkainuEntity", "AkainuFleetAdmiraEntity",
        "AokijiEntity", "KuzanEntity",
        "KizaruEntity", "FujitoraEntity", "RyokugyuEntity",
        "SengokuEntity", "MonkeyDGarpEntity", "MonkeyDGarp2Entity",
        "SmokerEntity", "Smoker2YearsEntity",
        "MomongaEntity", "DobermanEntity",
        "YamakajiEntity", "VergoEntity"
    );

    // ─── Identity ──────────────────────────────────────────────────────────────

    public static boolean isWarlord(Player player) {
        if (player == null) return false;
        try {
            // Both flags must agree. A player who holds the Warlord flag and is also flagged as a
            // traitor is not a Warlord, so the traitor flag alone lifts protection. Any failure
            // while reading counts as not a Warlord.
            return player.getPersistentData().m_128471_(NBT_WARLORD)
                && !player.getPersistentData().m_128471_(NBT_TRAITOR);
        } catch (Exception e) { return false; }
    }

    /**
     * Reads only the traitor flag, so a pardoned player reads false even though the Warlord flag
     * stays false.
     */
    public static boolean isTraitor(Player player) {
        if (player == null) return false;
        try { return player.getPersistentData().m_128471_(NBT_TRAITOR); } catch (Exception e) { return false; }
    }

    /**
     * Yonko status: the player holds the Emperor or King bonus, has a bounty at or above
     * EMPEROR_THRESHOLD, or has one of the top grading advancements.
     */
    public static boolean isEmperor(Player player) {
        if (player == null) return false;
        // 1) Emperor or King bonus from the bounty rank handler.
        try {
            // The three checks return on the first hit. Each one sits in its own try block, so if
            // one throws, control falls through to the next check instead of failing the whole
            // test.
            if (BountyRankAdvancementHandler.hasEmperorBonus(player)
                    || BountyRankAdvancementHandler.hasKingBonus(player))
                return true;
        } catch (Exception ignored) {}
        // 2) Direct bounty read from the player capability.
        try {
            var pv = player.getCapability(
                    MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(null);
            // The threshold is inclusive: a bounty of exactly 4,500,000 qualifies, and 4,499,999
            // does not qualify through this path.
            if (pv != null && pv.PlayerBounty >= EMPEROR_THRESHOLD) return true;
        } catch (Exception ignored) {}
        // 3) Fallback: known grading-milestone advancements.
        if (player instanceof ServerPlayer sp) {
            // Only a server player has an advancement tracker, so a player that is not a
            // ServerPlayer and fails the first two checks is not an Emperor.
            try {
                return hasAdvancement(sp, "minepiece:grade_4500_m")
                    || hasAdvancement(sp, "minepiece:grade_5500_m");
            } catch (Exception e) { return false; }
        }
        return false;
    }

    /** A player the Marines should leave alone (Warlord or Yonko). */
    public static boolean isProtectedFromMarines(Player player) {
        // The OR short-circuits, so the Emperor lookups run only for players who are not Warlords.
        return isWarlord(player) || isEmperor(player);
    }

    /** A protected player has explicitly opted back into Marine hostility. */
    public static boolean wantsMarineHostility(Player player) {
        if (player == null) return false;
        try { return player.getPersistentData().m_128471_(NBT_MARINE_OPTOUT); } catch (Exception e) { return false; }
    }

    /** Neutral = protected status AND has NOT opted into hostility. */
    public static boolean isMarineNeutralToward(Player player) {
        // Every neutrality check goes through this method. An Emperor who ran /marines on loses
        // neutrality. The stored flag would also cancel a Warlord's neutrality, although only the
        // Emperor-gated command sets it.
        return isProtectedFromMarines(player) && !wantsMarineHostility(player);
    }

    /**
     * True if this player struck the Marine within PROVOKE_TICKS. Such a Marine may
     * retaliate / stay hostile toward THAT player despite Warlord/Emperor neutrality.
     */
    private static boolean isProvokedBy(Entity marine, Player player) {
        try {
            if (marine == null || player == null) return false;
            // The Marine must carry this exact player's UUID string. A later strike by another
            // player overwrites the id, so only the most recent striker gets the exemption.
            if (!player.m_20149_().equals(marine.getPersistentData().m_128461_(NBT_PROVOKED_BY)))
                return false;
            long now = marine.m_9236_().m_46467_();
            // The game time elapsed since the strike must be strictly below PROVOKE_TICKS.
            return now - marine.getPersistentData().m_128454_(NBT_PROVOKED_AT) < PROVOKE_TICKS;
        } catch (Exception e) { return false; }
    }

    // ─── Promotion / resignation ───────────────────────────────────────────────

    /** Promote the player to Warlord of the Sea. */
    public static void becomeWarlord(ServerPlayer player) {
        player.getPersistentData().m_128379_(NBT_WARLORD, true);
        // This must be cleared, because isWarlord ignores the Warlord flag while the traitor flag
        // is set, so a promoted former traitor would otherwise get no protection.
        player.getPersistentData().m_128379_(NBT_TRAITOR, false);

        try {
            var pv = player.getCapability(
                MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null
            ).orElse(null);
            if (pv != null) {
                // Saves the bounty as it stands now. If the capability is absent, no value is
                // saved, and the freeze then pins the bounty to whatever the missing key reads as.
                player.getPersistentData().m_128347_(NBT_FROZEN_BOUNTY, pv.PlayerBounty);
            }
        } catch (Exception ignored) {}

        player.m_5661_(Component.m_237113_(
            "§6[§eWarlord§6] §aYou are now a §6Warlord of the Sea§a! §7Marines will no longer attack you. §8(Your bounty is frozen.)"),
            false);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12496_, SoundSource.PLAYERS, 0.8f, 1.2f);
        // Particles are sent only through a server level. Any other level gets the sound alone.
        if (player.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123748_,
                player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(), 40, 0.5, 0.7, 0.5, 0.15);
        }
    }

    /** Strip Warlord rank. If betrayed, mark as TRAITOR. */
    public static void stripWarlord(ServerPlayer player, boolean betrayed) {
        player.getPersistentData().m_128379_(NBT_WARLORD, false);
        // Removing the saved value together with the flag ends the freeze, because
        // enforceBountyFreeze returns early once isWarlord is false.
        player.getPersistentData().m_128473_(NBT_FROZEN_BOUNTY);

        // A resignation leaves the traitor flag untouched, so a player who resigns can still earn
        // a letter drop by killing a listed Warlord.
        if (betrayed) {
            player.getPersistentData().m_128379_(NBT_TRAITOR, true);
            player.m_5661_(Component.m_237113_(
                "§6[§eWarlord§6] §4§lBETRAYAL! §cYou slew a Marine officer and are now a §4§lTRAITOR§c! " +
                "Marines will hunt you again."), false);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12563_, SoundSource.PLAYERS, 0.7f, 1f);
        } else {
            player.m_5661_(Component.m_237113_(
                "§6[§eWarlord§6] §7You have resigned your Warlord title. Marines will hunt you again and " +
                "your bounty can rise once more."), false);
        }
    }

    // ─── /marines on|off  (Yonko command) ─────────────────────────────────────

    private static int setMarineStance(CommandSourceStack src, boolean hostile) {
        // Sources that are not backed by a server player, such as the server console, are refused
        // with a result of 0.
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }
        // Stance is reserved for Emperors. A Warlord who is not an Emperor cannot change it and
        // stays neutral.
        if (!isEmperor(player)) {
            src.m_81352_(Component.m_237113_(
                "§cOnly a §6§lYonko §c(Emperor of the Sea) can dictate Marine terms."));
            return 0;
        }
        // Stored as given: "on" writes true (hunted) and "off" writes false (neutral).
        player.getPersistentData().m_128379_(NBT_MARINE_OPTOUT, hostile);
        if (hostile) {
            src.m_288197_(() -> Component.m_237113_(
                "§6[§eMarines§6] §c§lHOSTILE §7— the Marines will hunt you now. §8(/marines off to stand down)"), false);
        } else {
            src.m_288197_(() -> Component.m_237113_(
                "§6[§eMarines§6] §a§lAVOIDED §7— the Marines will leave you alone."), false);
        }
        // Brigadier treats the returned int as the success count. Each refusal above returns 0.
        return 1;
    }

    /** Resolve the player killer whether hit directly OR by a thrown/slung projectile. */
    @Nullable
    private static ServerPlayer resolvePlayerKiller(LivingEntity dead,
                                                    DamageSource source) {
        try {
            // Direct player hit (or player-fired projectile) — killer is the attacker.
            Entity killer = source != null ? source.m_7639_() : null;
            // If the source names no player, a non-player killer such as a mob does not end the
            // search here.
            if (killer instanceof ServerPlayer sp) return sp;
            // Not resolved to a player → fall back to last-hurt player.
            if (dead.m_21188_() instanceof ServerPlayer sp) return sp;
            // Neither the source nor the last attacker was a server player, so the death earns no
            // drop and no betrayal.
            return null;
        } catch (Exception e) { return null; }
    }

    private static boolean hasAdvancement(ServerPlayer player, String id) {
        // Looks the id up in the server's loaded advancements. An id that is not loaded returns
        // false instead of throwing, and otherwise the player's progress on that advancement
        // decides the result.
        Advancement adv = player.f_8924_.m_129889_()
            .m_136041_(new ResourceLocation(id));
        if (adv == null) return false;
        return player.m_8960_().m_135996_(adv).m_8193_();
    }

    // ─── Marine identity ─────────────────────────────────────────────────────

    /**
     * Is this attacker a Marine? Checked by the "Marine" NBT flag, then the class
     * name, then the registry id. Brass whose class name lacks "Marine" are listed
     * explicitly.
     */
    private static final Set<String> MARINE_BRASS = Set.of(
        "MarineEntity", "CorpsMarineEntity", "JangoMarineEntity",
        "AkainuEntity", "AkainuFleetAdmiraEntity", "AokijiEntity", "KizaruEntity",
        "FujitoraEntity", "RyokugyuEntity", "SengokuEntity",
        "MonkeyDGarpEntity", "MonkeyDGarp2Entity"
    );

    /**
     * Three layers are checked and the first hit wins. The class-name test is a substring match,
     * so any class whose simple name contains "Marine" qualifies, not only the listed ones. The
     * registry id is lower-cased before the substring tests, so the case of the id does not
     * matter.
     */
    public static boolean isMarineAttacker(Entity entity) {
        if (entity == null) return false;
        try { if (entity.getPersistentData().m_128471_("Marine")) return true; } catch (Exception ignored) {}
        String simple = entity.getClass().getSimpleName();
        if (simple.contains("Marine") || MARINE_BRASS.contains(simple)) return true;
        try {
            var key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            if (key == null) return false; // unresolvable type → fail safe (do NOT neutralize)
            String id = key.toString().toLowerCase();
            return id.contains("marine") || id.contains("akainu") || id.contains("aokiji")
                || id.contains("kizaru") || id.contains("fujitora") || id.contains("ryokugyu")
                || id.contains("sengoku") || id.contains("garp");
        } catch (Exception e) { return false; }
    }

    /**
     * Defaults to enabled when the level is null, the gamerule was never registered, or reading it
     * throws. Neutrality therefore stays on unless a server turns the rule off. The same rule also
     * gates Warlord drops and betrayal.
     */
    private static boolean neutralityEnabled(Level level) {
        try {
            if (level == null || umpremakeGameRules.MARINE_NEUTRALITY_ENABLED == null)
                return true;
            return level.m_46469_().m_46207_(umpremakeGameRules.MARINE_NEUTRALITY_ENABLED);
        } catch (Exception e) { return true; }
    }

    private static int warlordDropPercent(Level level) {
        try {
            if (level == null || umpremakeGameRules.WARLORD_DROP_CHANCE == null)
                return 20;
            // Clamped to the range 0 to 100: a rule value of 150 reads as 100 and -5 reads as 0.
            // An unregistered rule or a read error gives 20.
            return Math.max(0, Math.min(100,
                level.m_46469_().m_46215_(umpremakeGameRules.WARLORD_DROP_CHANCE)));
        } catch (Exception e) { return 20; }
    }

    // ─── Marine neutrality enforcement ───────────────────────────────────────

    @SubscribeEvent
    public static void onMarineTarget(LivingChangeTargetEvent event) {
        // Runs whenever a living entity picks a new target. Cancelling the event stops a Marine
        // from switching onto a neutral player. The checks run from the cheapest type tests to the
        // NBT reads, and each one returns without cancelling.
        try {
            LivingEntity newTarget = event.getNewTarget();
            if (!(newTarget instanceof Player player)) return;
            if (!isMarineAttacker(event.getEntity())) return;
            // Grand Line Trial challengers bypass every neutrality layer.
            if (GrandLineTrial.isChallenging(player)) return;
            // With the neutrality gamerule off, every Marine may target protected players.
            if (!neutralityEnabled(event.getEntity().m_9236_())) return;
            // An engaged Marine may still target the player who struck it.
            if (isProvokedBy(event.getEntity(), player)) return;
            if (isMarineNeutralToward(player)) event.setCanceled(true);
        } catch (Exception ignored) {}
    }

    /**
     * Second layer behind targeting: a Marine already aimed at a neutral player still deals no
     * damage, because the attack event is cancelled before damage applies. This handler acts only
     * on player victims and onMarineHurt acts only on Mob victims of the same event type. A player
     * is never a Mob, so the two never act on one event.
     */
    @SubscribeEvent
    public static void onMarineDamage(LivingAttackEvent event) {
        try {
            if (!(event.getEntity() instanceof Player player)) return;
            if (GrandLineTrial.isChallenging(player)) return;
            if (!isMarineNeutralToward(player)) return;
            Entity src = event.getSource().m_7639_();
            // When the source names no causing entity, its other entity is tried before deciding
            // the attacker is not a Marine.
            if (src == null) src = event.getSource().m_7640_();
            // isMarineAttacker returns false for null, so damage with no entity behind it is never
            // suppressed.
            if (!isMarineAttacker(src)) return;
            // Never suppress damage from a Marine you provoked.
            if (isProvokedBy(src, player)) return;
            if (!neutralityEnabled(player.m_9236_())) return;
            event.setCanceled(true);
        } catch (Exception ignored) {}
    }

    /** Record who struck a Marine and turn it on the attacker. */
    @SubscribeEvent
    public static void onMarineHurt(LivingAttackEvent event) {
        try {
            // Only Mobs can be given a target, and excluding players keeps this handler apart from
            // onMarineDamage.
            if (!(event.getEntity() instanceof Mob marine)) return;
            // Provocation is recorded on the server only, where the persistent data and targeting
            // are authoritative.
            if (marine.m_9236_().f_46443_) return;
            if (!isMarineAttacker(marine)) return;

            Entity src = event.getSource().m_7639_();
            if (src == null) src = event.getSource().m_7640_();
            if (!(src instanceof ServerPlayer player)) return;
            // A dead player is not recorded, so a dead player cannot provoke a Marine.
            if (!player.m_6084_()) return;

            // Written before the retarget below, so the target-change event it raises sees this
            // player as the provoker and onMarineTarget does not cancel it.
            marine.getPersistentData().m_128359_(NBT_PROVOKED_BY, player.m_20149_());
            marine.getPersistentData().m_128356_(NBT_PROVOKED_AT, marine.m_9236_().m_46467_());
            try { marine.m_6710_(player); } catch (Exception ignored) {}
        } catch (Exception ignored) {}
    }

    // ─── Drop system: kill a Warlord NPC ────────────────────────────────────────

    @SubscribeEvent
    public static void onWarlordSlain(LivingDeathEvent event) {
        // Handles the drop half of the loop. All gates must pass: server side, a listed Warlord
        // class, neutrality enabled, a player killer who is neither a traitor nor a Warlord, and a
        // winning roll.
        try {
            LivingEntity dead = event.getEntity();
            if (dead.m_9236_().m_5776_()) return;
            if (!WARLORD_PREY.contains(dead.getClass().getSimpleName())) return;
            // Drops also depend on the neutrality gamerule, so with neutrality off Warlord kills
            // drop nothing.
            if (!neutralityEnabled(dead.m_9236_())) return;

            ServerPlayer player = resolvePlayerKiller(dead, event.getSource());
            if (player == null) return;

            // Traitors and existing Warlords get no drop.
            if (isTraitor(player)) return;
            if (isWarlord(player)) return;

            // GameRule-controlled chance, 20% by default.
            int chance = warlordDropPercent(dead.m_9236_());
            // Returns early so that a 0% rule never draws a random number.
            if (chance <= 0) return;
            // The roll runs from 0 to 99, so a chance of 20 drops on rolls 0 to 19 (20 of 100),
            // and a chance of 100 drops on every roll.
            if (player.m_217043_().m_188503_(100) >= chance) return;

            ItemStack letter = new ItemStack(
                umpremakeModItems.WARLORD_INVITATION.get());
            // Spawned half a block above the body, at the dead mob's position rather than the
            // killer's.
            ItemEntity drop = new ItemEntity(
                (ServerLevel) dead.m_9236_(),
                dead.m_20185_(), dead.m_20186_() + 0.5, dead.m_20189_(), letter);
            drop.m_32060_();
            dead.m_9236_().m_7967_(drop);

            player.m_213846_(Component.m_237113_(
                "§6[§eWarlord§6] §7A §6Shichibukai Letter §7drops from the fallen Warlord. " +
                "Right-click to claim the rank!"));
        } catch (Exception ignored) {}
    }

    // ─── BETRAYAL: kill a Vice Admiral or Admiral ───────────────────────────────

    @SubscribeEvent
    public static void onOfficerSlain(LivingDeathEvent event) {
        // Handles the betrayal half of the loop. A player who is not a Warlord, including an
        // existing traitor, kills these officers with no effect here.
        try {
            LivingEntity dead = event.getEntity();
            if (dead.m_9236_().m_5776_()) return;
            if (!BETRAYAL_PREY.contains(dead.getClass().getSimpleName())) return;
            // Betrayal is also off while the neutrality gamerule is disabled.
            if (!neutralityEnabled(dead.m_9236_())) return;

            ServerPlayer player = resolvePlayerKiller(dead, event.getSource());
            if (player == null) return;
            if (!isWarlord(player)) return; // Only Warlords can turn traitor.

            // With betrayed set to true, stripWarlord both removes the rank and sets the traitor
            // flag in one call.
            stripWarlord(player, true);
        } catch (Exception ignored) {}
    }

    // ─── Freeze bounty every 10 ticks while player is Warlord ───────────────────

    private static void enforceBountyFreeze(ServerPlayer player) {
        try {
            // Ends the freeze for anyone without active Warlord status, including traitors whose
            // Warlord flag was never cleared.
            if (!isWarlord(player)) return;
            var pv = player.getCapability(
                MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null
            ).orElse(null);
            if (pv == null) return;
            double frozen = player.getPersistentData().m_128459_(NBT_FROZEN_BOUNTY);

            boolean changed = false;
            if (pv.PlayerBounty != frozen) { pv.PlayerBounty = frozen; changed = true; }
            // Both the current and the previous bounty are pinned, so any comparison between them
            // sees no change.
            if (pv.PlayerBountyOld != frozen) { pv.PlayerBountyOld = frozen; changed = true; }
            // The client is synced only when a value was actually reset, so steady Warlords send
            // no packet every 10 ticks.
            if (changed) pv.syncPlayerVariables(player);
        } catch (Exception ignored) {}
    }

    /**
     * Runs two periodic jobs for each server player: the bounty freeze and a sweep that clears
     * Marine aggro around neutral players.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        try {
            // The tick event fires in both phases, so filtering on END runs the jobs once per
            // tick. At tick counts 10, 20 and 30 only the freeze runs. At 40 both jobs run,
            // because 40 is divisible by 10 and by 40.
            if (event.phase != TickEvent.Phase.END) return;
            if (!(event.player instanceof ServerPlayer player)) return;

            // Bounty freeze runs every 10 ticks for Warlords.
            if (player.f_19797_ % 10 == 0) enforceBountyFreeze(player);

            // For a neutral player, periodically clear Marine aggro off the player.
            if (player.f_19797_ % 40 != 0) return; // every 2s
            // Grand Line Trial challenger must remain a legitimate Marine aggro target.
            if (GrandLineTrial.isChallenging(player)) return;
            if (!isMarineNeutralToward(player)) return;
            if (!neutralityEnabled(player.m_9236_())) return;

            // Scans every Mob in the player's bounding box grown by 32 blocks on each side.
            for (Mob mob : player.m_9236_().m_45976_(Mob.class, player.m_20191_().m_82400_(32.0))) {
                try {
                    // Leave alone any Marine engaged with the player who provoked it.
                    if (isProvokedBy(mob, player)) continue;
                    // Only mobs currently targeting this player are touched, so a Marine aimed at
                    // someone else keeps its target.
                    if (mob.m_5448_() != player) continue;
                    if (!isMarineAttacker(mob)) continue;
                    // The new target is null rather than a Player, so onMarineTarget lets this
                    // change through.
                    mob.m_6710_(null);
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
    }

    // ─── Persist rank across death ──────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Only true flags are copied, so a false flag leaves the new player with its defaults.
        // This carries the rank, traitor mark and stance across a respawn.
        try {
            boolean was     = event.getOriginal().getPersistentData().m_128471_(NBT_WARLORD);
            boolean traitor = event.getOriginal().getPersistentData().m_128471_(NBT_TRAITOR);
            // Read every time but written only for Warlords, so a player who is not a Warlord
            // never gains a saved bounty value.
            double frozen   = event.getOriginal().getPersistentData().m_128459_(NBT_FROZEN_BOUNTY);
            if (was) {
                event.getEntity().getPersistentData().m_128379_(NBT_WARLORD, true);
                event.getEntity().getPersistentData().m_128347_(NBT_FROZEN_BOUNTY, frozen);
            }
            // Copied on its own, so a traitor whose Warlord flag is false stays marked after
            // respawning.
            if (traitor) {
                event.getEntity().getPersistentData().m_128379_(NBT_TRAITOR, true);
            }
            if (event.getOriginal().getPersistentData().m_128471_(NBT_MARINE_OPTOUT)) {
                event.getEntity().getPersistentData().m_128379_(NBT_MARINE_OPTOUT, true);
            }
        } catch (Exception ignored) {}
    }

    // ─── Commands ────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Registers two command trees. /marines is gated by Emperor status inside each handler,
        // and only /warlord pardon carries a permission requirement.
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();

        // /marines on|off|status — the Yonko toggles Marine hostility
        d.register(Commands.m_82127_("marines")
            .then(Commands.m_82127_("on").executes(ctx -> setMarineStance(ctx.getSource(), true)))
            .then(Commands.m_82127_("off").executes(ctx -> setMarineStance(ctx.getSource(), false)))
            .then(Commands.m_82127_("status").executes(ctx -> {
                var entity = ctx.getSource().m_81373_();
                if (entity instanceof ServerPlayer player) {
                    // Same Emperor gate as setMarineStance, so a non-Emperor cannot even read the
                    // stance.
                    if (!isEmperor(player)) {
                        ctx.getSource().m_81352_(Component.m_237113_(
                            "§cOnly a §6§lYonko §c(Emperor of the Sea) can dictate Marine terms."));
                        return 0;
                    }
                    boolean hostile = wantsMarineHostility(player);
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                        "§6[§eMarines§6] §7Stance: " + (hostile
                            ? "§c§lHOSTILE §7— Marines will hunt you."
                            : "§a§lAVOIDED §7— Marines leave you alone. §8(/marines on to change)")), false);
                    return 1;
                }
                ctx.getSource().m_81352_(Component.m_237113_("Only players can use this command."));
                return 0;
            }))
        );

        // /warlord resign | /warlord status (available to anyone)
        d.register(Commands.m_82127_("warlord")
            .then(Commands.m_82127_("resign").executes(ctx -> {
                var entity = ctx.getSource().m_81373_();
                if (entity instanceof ServerPlayer player) {
                    // Refuses a traitor as well, because isWarlord is false while the traitor flag
                    // is set.
                    if (!isWarlord(player)) {
                        ctx.getSource().m_81352_(Component.m_237113_(
                            "§6[§eWarlord§6] §7You do not hold the Warlord rank."));
                        return 0;
                    }
                    // Passing false means a resignation never brands the player a traitor.
                    stripWarlord(player, false);
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                        "§6[§eWarlord§6] §7Resigned."), false);
                    return 1;
                }
                ctx.getSource().m_81352_(Component.m_237113_("Only players can use this command."));
                return 0;
            }))
            .then(Commands.m_82127_("status").executes(ctx -> {
                var entity = ctx.getSource().m_81373_();
                if (entity instanceof ServerPlayer player) {
                    // Traitor is tested first. isWarlord is already false for traitors, so the
                    // order only picks which message a traitor sees.
                    if (isTraitor(player)) {
                        ctx.getSource().m_288197_(() -> Component.m_237113_(
                            "§6[§eWarlord§6] §4Status: §lTRAITOR §c— the Government will never take you back."),
                            false);
                    } else if (isWarlord(player)) {
                        double frozen = player.getPersistentData().m_128459_(NBT_FROZEN_BOUNTY);
                        // The cast to long drops the fraction, so a saved value of 1234567.9 is
                        // shown as 1234567.
                        ctx.getSource().m_288197_(() -> Component.m_237113_(
                            "§6[§eWarlord§6] §aStatus: Warlord of the Sea. §7Bounty frozen at §e" +
                            (long) frozen + "§7. Kill no Vice Admiral or Admiral, or you will be branded a traitor."),
                            false);
                    } else {
                        ctx.getSource().m_288197_(() -> Component.m_237113_(
                            "§6[§eWarlord§6] §7Status: no rank. Slay a Warlord NPC for a chance at a Shichibukai Letter."),
                            false);
                    }
                    return 1;
                }
                ctx.getSource().m_81352_(Component.m_237113_("Only players can use this command."));
                return 0;
            }))
            // /warlord pardon <player> — permission level 2 only
            .then(Commands.m_82127_("pardon")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                    .executes(ctx -> {
                        // The requires clause above limits this to permission level 2, and the
                        // argument resolves to exactly one player.
                        ServerPlayer target = EntityArgument
                            .m_91474_(ctx, "target");
                        // Only the traitor flag is cleared. The Warlord flag stays false as
                        // stripWarlord left it, so a pardoned player gains no rank but can earn a
                        // letter drop again.
                        target.getPersistentData().m_128379_(NBT_TRAITOR, false);
                        // The true argument also broadcasts this success to other operators.
                        ctx.getSource().m_288197_(() -> Component.m_237113_(
                            "§6[§eWarlord§6] §aPardoned " + target.m_36316_().getName() +
                            ". They may hold a letter again."), true);
                        target.m_213846_(
                            Component.m_237113_("§6[§eWarlord§6] §aThe World Government has pardoned your treason."));
                        return 1;
                    })))
        );
    }
}
