package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.entity.Luffy2YearsLaterEntity;
import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.AIDevilFruitUserProcedure;
import net.mcreator.minepiece.procedures.AIRokushikiProcedure;
import net.mcreator.minepiece.procedures.GetDistanceProcedure;
import net.mcreator.minepiece.procedures.LogicCooldownCombatProcedure;
import net.mcreator.minepiece.procedures.LogicStartProcedure;
import net.mcreator.minepiece.procedures.ResetCounterProcedure;
import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.mcreator.umpremake.gear5.NpcAwakening;
import net.mcreator.umpremake.gear5.NpcGear5Handler;
import net.mcreator.umpremake.util.NikaFruitState;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/**
 * Combat AI for the Luffy entities (LuffyWanoCountryEntity and
 * Luffy2YearsLaterEntity), including their Gear-4 / Gear-5 forms and water escape.
 */
public final class AILuffy1Procedure {

    private AILuffy1Procedure() {}

    /** True for the Luffy entity types driven by this procedure. */
    public static boolean drives(Entity entity) {
        return entity instanceof LuffyWanoCountryEntity || entity instanceof Luffy2YearsLaterEntity;
    }

    /** Skill slots. */
    private static final double SLOT_PISTOL = 21; // Gum-Gum Pistol
    private static final double SLOT_ROCKET = 22; // Gum-Gum Rocket
    private static final double SLOT_GATLING = 24; // Gum-Gum Gatling
    /** GEAR CHANGE slot. */
    private static final double SLOT_GEAR_CHANGE = 25;

    /** Haki & combat levels. */
    private static final double SLOT_SOVEREIGN_HAKI = 255;
    private static final double SLOT_MELEE = 0; // not used by Luffy

    /** Ranges / thresholds. */
    private static final double CLOSE_RANGE = 20;
    private static final double ROCKET_MIN_RANGE = 16;
    private static final double SOVEREIGN_HAKI_POWER = 10;

    private static final double LEVEL_COMBAT = 1;
    private static final double LEVEL_NORMAL = 0;

    /** Pacing. Beat is 10 ticks; above FAST_BEAT_POWER the counter restarts at 5, halving it. */
    private static final double BEAT_INTERVAL = 10;
    private static final double FAST_BEAT_POWER = 19;
    private static final double BEAT_RESET_FAST = 5;
    private static final double BEAT_RESET_NORMAL = 0;

    /** Attack cooldowns, in ticks. */
    private static final double PISTOL_COOLDOWN_GEAR3 = 200;
    private static final double PISTOL_COOLDOWN = 50;
    private static final double GATLING_COOLDOWN_GEAR3 = 300;
    private static final double GATLING_COOLDOWN = 110;
    private static final double ROCKET_COOLDOWN = 75;

    /** Gear amplifiers (-1 none / 3 fourth). */
    private static final int GEAR4_AMP = 3;
    private static final int NO_GEAR_AMP = -1;

    /**
     * Minimum ticks an NPC keeps Gear-4 before it may drop it.
     */
    private static final int FORM_MIN_TICKS = 100;
    /**
     * How long an NPC stays out of Gear-4 after the form lapses, before it re-ups.
     */
    private static final int FORM_REST_TICKS = 100;

    /* ===================== NPC Gear 5 ===================== */

    /** Gear-5 form amplifier. */
    private static final int GEAR5_AMP = 10;
    /** Per-skill NPC cooldown keys for the gear-5 rotation (slot id → expiry tick). */
    private static final String G5_CD_KEY_PREFIX = "g5_cd_";
    /** Lockouts for slots 29 and 30, in ticks. */
    private static final String KEY_NPC_KAMI_LOCK = "um_npc_kam_lock";
    private static final long NPC_KAMI_LOCK = 1200;
    private static final String KEY_NPC_FIST_LOCK = "um_npc_fist_lock";
    private static final long NPC_FIST_LOCK = 2400;
    /** Water-escape cooldown (ticks) + counter defaults. */
    private static final double WATER_ESCAPE_COOLDOWN = 75;
    private static final double WATER_ESCAPE_CNT2 = 10;
    private static final double WATER_ESCAPE_CNT7 = 2;
    private static final String KEY_FORM_START = "um_luffy_form_start";
    private static final String KEY_IN_G4 = "um_luffy_in_g4";
    private static final String KEY_REST_UNTIL = "um_luffy_rest";
    /** Marks an entity as driven by this procedure. */
    public static final String KEY_AI_ACTIVE = "um_luffy_ai";
    private static final String KEY_REGEN = "um_luffy_regen";
    private static final String KEY_G5_TEX = "um_luffy_g5tex", KEY_G5_ARMOR = "um_luffy_g5armor";

    public static void execute(LevelAccessor world, Entity entity) {
        if (world == null || entity == null)
            return;
        if (!drives(entity))
            return; // Luffy path only
        // Entities that are not alive are left untouched, and their markers are not written.
        if (!entity.m_6084_())
            return;
        if (!(entity instanceof LivingEntity luffy))
            return;
        // The active marker is written before the awakening and target checks, so isActive reports
        // true even on ticks that return early.
        luffy.getPersistentData().m_128347_(KEY_AI_ACTIVE, 1.0);
        // Luffy always carries the Gomu fruit flag.
        if (!NikaFruitState.has(luffy))
            NikaFruitState.set(luffy, true);
        // Stand down while the awakening is playing.
        if (NpcAwakening.active(luffy))
            return;
        // Keep the form texture and regen in sync with the current gear.
        syncGear5Texture(luffy);
        syncRegen(luffy);
        AIActiveProcedure.execute(world, entity);
        AIDevilFruitUserProcedure.execute(entity);
        // Rokushiki runs only at gear amplifier 1.
        if (gearAmplifier(entity) == 1)
            AIRokushikiProcedure.execute(entity);
        // Stats vary by variant.
        if (entity instanceof LuffyWanoCountryEntity)
            SetStatusProcedure.execute(entity, 26, 3, 8, 8);
        else if (entity instanceof Luffy2YearsLaterEntity)
            SetStatusProcedure.execute(entity, 12, 3, 3, 3);

        double power = hakiPower(luffy);

        // Clean up a Gear-4 form that has lapsed.
        tidyLapsedForm(luffy);

        if (luffy.m_20069_())
            waterEscape(world, luffy);

        // Drop creative/spectator targets; with no target, reset the beat counter.
        Mob mob = (entity instanceof Mob m) ? m : null;
        LivingEntity target = mob != null ? mob.m_5448_() : null;
        // A creative or spectator target is dropped, and the beat counter is reset, so a later
        // target starts a full beat from zero.
        if (target instanceof Player tp && (tp.m_7500_() || tp.m_5833_())) {
            if (mob != null) mob.m_6710_(null); // creative/spectator
            luffy.getPersistentData().m_128347_("cnt_x", 0);
            return;
        }
        // With no target the beat counter resets every tick, so no pick fires until a target has
        // been held past BEAT_INTERVAL.
        if (target == null) {
            luffy.getPersistentData().m_128347_("cnt_x", 0); // no target → reset beat
            return;
        }

        // Attack-cadence counter (beat interval; high power = faster).
        double counter = luffy.getPersistentData().m_128459_("cnt_x") + 1;
        luffy.getPersistentData().m_128347_("cnt_x", counter);
        if (counter <= BEAT_INTERVAL)
            return; // beat not met — nothing to pick

        // The counter must climb past BEAT_INTERVAL before a pick fires. Restarting at 0 gives a
        // pick every 11 ticks. Restarting at 5 gives a pick every 6 ticks once the haki amplifier
        // exceeds 19.
        luffy.getPersistentData().m_128347_("cnt_x", power > FAST_BEAT_POWER ? BEAT_RESET_FAST : BEAT_RESET_NORMAL);

        double slot = SLOT_MELEE; // default = no-op for Luffy
        double level = LEVEL_NORMAL;
        double skillCooldown = 0;

        // Raising gear uses up the whole beat, including the Sovereign Haki check below.
        if (gearStep(luffy, target)) {
            return; // raising gear this beat
        }

        // In Gear-4 and above the attack cooldowns are cleared.
        if (gearAmplifier(entity) >= GEAR4_AMP) {
            luffy.m_21195_(MinepieceModMobEffects.COOLDOWN_TIME.get());
            luffy.m_21195_(MinepieceModMobEffects.COOLDOWN_TIME_COMBAT.get());
        }

        if (LogicStartProcedure.execute(entity)) {
            double distance = GetDistanceProcedure.execute(entity);
            // Gear-5 uses only its own weighted rotation. A null pick leaves the slot at 0, which
            // does nothing for Luffy.
            if (gearAmplifier(entity) >= GEAR5_AMP) {
                // Gear-5: weighted pick from the gear-5 skills unless a gear-5 skill is still running.
                if (!NpcGear5Handler.busy(luffy)) {
                    double[] g5 = gear5Pick(luffy, distance);
                    if (g5 != null) {
                        slot = g5[0];
                        skillCooldown = g5[1];
                        faceTarget(luffy, target);
                    }
                }
            } else {
                // Random Pistol / Gatling at close range.
                if (distance < CLOSE_RANGE) {
                    if (Math.random() < 0.5) {
                        slot = SLOT_PISTOL;
                        // An amplifier of exactly 2 uses the longer Gear-3 cooldowns.
                        skillCooldown = gearAmplifier(entity) == 2 ? PISTOL_COOLDOWN_GEAR3 : PISTOL_COOLDOWN;
                    }
                    // This roll runs after the Pistol roll and overwrites it. Gatling lands 25% of
                    // the time, Pistol 0.5 × 0.75 = 37.5%, and nothing is picked 37.5% of the
                    // time.
                    if (Math.random() < 0.25) {
                        slot = SLOT_GATLING;
                        skillCooldown = gearAmplifier(entity) == 2 ? GATLING_COOLDOWN_GEAR3 : GATLING_COOLDOWN;
                    }
                }
                // Rocket at range, only while the ground depth is at most 15.
                if (gearAmplifier(entity) < GEAR5_AMP && distance > ROCKET_MIN_RANGE && Math.random() < 0.5
                        && net.mcreator.umpremake.util.NpcLuffyForms.groundDepth(luffy) <= 15) {
                    // Rocket is rolled last, so at distances between 16 and 20 it replaces a
                    // Pistol or Gatling pick.
                    slot = SLOT_ROCKET;
                    skillCooldown = ROCKET_COOLDOWN;
                }
            }
        }

        // Sovereign Haki when off combat cooldown, strong enough and not already active.
        if (!LogicCooldownCombatProcedure.execute(entity)) {
            if (power >= SOVEREIGN_HAKI_POWER && !luffy.m_21023_(MinepieceModMobEffects.SOVEREIGN_HAKI.get())) {
                // Sovereign Haki overrides whatever attack was picked above, and clears its
                // cooldown.
                slot = SLOT_SOVEREIGN_HAKI;
                level = LEVEL_COMBAT;
                skillCooldown = 0;
            }
        }

        StartTechniqueEntityProcedure.execute(world, luffy, level, slot, skillCooldown);
    }

    /* ============================ GEAR PROGRESSION ============================ */

    /**
     * NPC Gear-4 driver. While in Gear-4, drops the form once it has been held for
     * FORM_MIN_TICKS and the target is no longer worth it. Otherwise, after the rest
     * period, raises Gear-4 against a worthwhile target.
     *
     * @return true if gear was raised this beat (caller skips the skill pick).
     */
    private static boolean gearStep(LivingEntity luffy, LivingEntity target) {
        net.minecraft.nbt.CompoundTag pd = luffy.getPersistentData();
        int amp = gearAmplifier(luffy);
        long now = luffy.m_9236_().m_46467_();

        if (amp >= GEAR4_AMP) {
            // A stored start of 0 or less counts as unset, so the first Gear-4 tick records the
            // start time.
            if (pd.m_128459_(KEY_FORM_START) <= 0)
                pd.m_128347_(KEY_FORM_START, now);
            // Only an amplifier of exactly 3 can be dropped here. Gear-5 and higher are never
            // dropped by this step.
            if (amp == GEAR4_AMP && now - (long) pd.m_128459_(KEY_FORM_START) >= FORM_MIN_TICKS
                    && !net.mcreator.umpremake.util.GearFourTargetRules.evaluate(luffy, target).worthwhile()
                    && net.mcreator.umpremake.events.NpcGearFourHandler.canDropForm(luffy))
                luffy.m_21195_(MinepieceModMobEffects.GEAR.get());
            return false;
        }

        // Not in G4: honor the rest period before re-raising.
        pd.m_128473_(KEY_FORM_START);
        if (now < (long) pd.m_128459_(KEY_REST_UNTIL))
            return false;
        if (!net.mcreator.minepiece.procedures.LogicStartProcedure.execute(luffy))
            return false;
        if (!net.mcreator.umpremake.util.GearFourTargetRules.evaluate(luffy, target)
                .worthwhile())
            return false;
        if (!net.mcreator.umpremake.events.NpcGearFourHandler.canDropForm(luffy))
            return false;

        // The transform heal is armed only when the current amplifier is at least 2.
        if (amp >= 2) net.mcreator.umpremake.procedures.CustomGearChangeProcedure.armGear4TransformHeal(luffy);
        ResetCounterProcedure.execute(luffy);
        // Setting skill to 25 with an endless SKILL effect starts the gear-change slot. The caller
        // then skips the attack pick for this beat.
        pd.m_128347_("skill", 25);
        luffy.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), Integer.MAX_VALUE, 0, false, false));
        return true;
    }

    /**
     * Keeps regeneration matched to the gear: level 1 at Gear-5, level 0 at Gear-4.
     * When out of those forms, removes only the regeneration this procedure applied.
     */
    private static void syncRegen(LivingEntity luffy) {
        int amp = gearAmplifier(luffy);
        int want = amp >= GEAR5_AMP ? 1 : amp == GEAR4_AMP ? 0 : NO_GEAR_AMP;
        net.minecraft.nbt.CompoundTag pd = luffy.getPersistentData();
        if (want >= 0) {
            // Re-apply when missing, at the wrong level, or running low.
            net.minecraft.world.effect.MobEffectInstance cur = luffy.m_21124_(net.minecraft.world.effect.MobEffects.f_19605_);
            // Refreshing below 200 remaining ticks keeps the effect from running out between
            // checks.
            if (cur == null || cur.m_19564_() != want || cur.m_19557_() < 200)
                luffy.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.f_19605_, Integer.MAX_VALUE, want, false, false));
            // The level is stored plus one, and the removal branch subtracts it back, so level 0
            // is recorded as 1.0 rather than 0.
            pd.m_128347_(KEY_REGEN, want + 1.0);
        } else if (pd.m_128441_(KEY_REGEN)) {
            int mine = (int) pd.m_128459_(KEY_REGEN) - 1;
            net.minecraft.world.effect.MobEffectInstance cur = luffy.m_21124_(net.minecraft.world.effect.MobEffects.f_19605_);
            // Removal happens only when the current level matches the one this procedure applied,
            // so regeneration at another level from elsewhere is kept.
            if (cur != null && cur.m_19564_() == mine)
                luffy.m_21195_(net.minecraft.world.effect.MobEffects.f_19605_);
            pd.m_128473_(KEY_REGEN);
        }
    }

    /** Armor slots the form swap strips. */
    private static final net.minecraft.world.entity.EquipmentSlot[] ARMOR_SLOTS = {
            net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.entity.EquipmentSlot.CHEST,
            net.minecraft.world.entity.EquipmentSlot.LEGS, net.minecraft.world.entity.EquipmentSlot.FEET };

    /** Public hook that applies the Gear-5 look regardless of the current gear amplifier. */
    public static void applyGear5Look(LivingEntity luffy) {
        syncGear5Texture(luffy, true);
    }

    private static void syncGear5Texture(LivingEntity luffy) {
        syncGear5Texture(luffy, false);
    }

    private static void syncGear5Texture(LivingEntity luffy, boolean forced) {
        int amp = gearAmplifier(luffy);
        boolean g5 = forced || amp >= GEAR5_AMP, g4 = !g5 && amp == GEAR4_AMP;
        String cur = currentTexture(luffy);
        if (cur == null)
            return; // not a texture-swap body
        net.minecraft.nbt.CompoundTag pd = luffy.getPersistentData();
        boolean wano = luffy instanceof net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
        String want = g5 ? (wano ? "luffy2_gear5" : "luffy_gear5") : g4 ? (wano ? "luffy2_gear4" : "luffy_gear4") : null;
        if (want != null) {
            if (!cur.equals(want)) {
                // The base texture is saved only while the backup is empty, so later ticks in form
                // never overwrite it with the form texture.
                if (pd.m_128461_(KEY_G5_TEX).isEmpty())
                    pd.m_128359_(KEY_G5_TEX, cur); // remember the base texture once
                setTexture(luffy, want);
            } else if (pd.m_128461_(KEY_G5_TEX).isEmpty()) {
                // Already wearing the form texture with no backup: record the variant's base texture.
                pd.m_128359_(KEY_G5_TEX, (wano ? "luffy2" : "luffy"));
            }
            // Strip armor while transformed, backing it up to NBT once.
            if (!pd.m_128441_(KEY_G5_ARMOR)) {
                net.minecraft.nbt.CompoundTag armor = new net.minecraft.nbt.CompoundTag();
                boolean any = false;
                for (net.minecraft.world.entity.EquipmentSlot s : ARMOR_SLOTS) {
                    net.minecraft.world.item.ItemStack st = luffy.m_6844_(s);
                    if (!st.m_41619_()) { armor.m_128365_(s.m_20751_(), st.m_41739_(new net.minecraft.nbt.CompoundTag())); any = true; }
                }
                // The backup key is written only when some armor existed. With no armor, every
                // tick takes this branch and clears empty slots again.
                if (any) pd.m_128365_(KEY_G5_ARMOR, armor);
                for (net.minecraft.world.entity.EquipmentSlot s : ARMOR_SLOTS) luffy.m_8061_(s, net.minecraft.world.item.ItemStack.f_41583_);
            } else {
                // This removes armor put on while transformed. That armor is not added to the
                // backup.
                for (net.minecraft.world.entity.EquipmentSlot s : ARMOR_SLOTS)
                    if (!luffy.m_6844_(s).m_41619_()) luffy.m_8061_(s, net.minecraft.world.item.ItemStack.f_41583_);
            }
        } else if (!pd.m_128461_(KEY_G5_TEX).isEmpty()) {
            // Restoring happens only when a base texture was saved. Armor backed up without a
            // texture backup stays stored.
            setTexture(luffy, pd.m_128461_(KEY_G5_TEX));
            pd.m_128473_(KEY_G5_TEX);
            // When no armor backup exists, the compound is empty and no slot is restored.
            net.minecraft.nbt.CompoundTag armor = pd.m_128469_(KEY_G5_ARMOR);
            for (net.minecraft.world.entity.EquipmentSlot s : ARMOR_SLOTS)
                if (armor.m_128441_(s.m_20751_()))
                    luffy.m_8061_(s, net.minecraft.world.item.ItemStack.m_41712_(armor.m_128469_(s.m_20751_())));
            pd.m_128473_(KEY_G5_ARMOR);
        }
    }

    private static String currentTexture(LivingEntity luffy) {
        if (luffy instanceof net.mcreator.minepiece.entity.LuffyWanoCountryEntity w)
            return w.getTexture();
        if (luffy instanceof net.mcreator.minepiece.entity.Luffy2YearsLaterEntity l)
            return l.getTexture();
        return null;
    }

    private static void setTexture(LivingEntity luffy, String tex) {
        if (luffy instanceof net.mcreator.minepiece.entity.LuffyWanoCountryEntity w)
            w.setTexture(tex);
        else if (luffy instanceof net.mcreator.minepiece.entity.Luffy2YearsLaterEntity l)
            l.setTexture(tex);
    }

    /**
     * Marks the NPC while in Gear-4. Once the form has lapsed, clears the form
     * markers, removes the Gear-4 modifiers and starts the rest period.
     */
    private static void tidyLapsedForm(LivingEntity luffy) {
        net.minecraft.nbt.CompoundTag pd = luffy.getPersistentData();
        if (gearAmplifier(luffy) >= GEAR4_AMP) {
            // The marker lets a later tick spot the moment the amplifier falls below Gear-4, so
            // the tidy-up runs once per lapse.
            pd.m_128347_(KEY_IN_G4, 1); // marker for the moment the effect lapses
            return;
        }
        if (pd.m_128459_(KEY_IN_G4) <= 0)
            return;
        pd.m_128473_(KEY_IN_G4);
        pd.m_128473_(KEY_FORM_START);
        net.mcreator.umpremake.procedures.CustomGearChangeProcedure.removeGear4Modifiers(luffy);
        // Example: a lapse at world time 5000 blocks re-raising until 5100.
        pd.m_128347_(KEY_REST_UNTIL, luffy.m_9236_().m_46467_() + FORM_REST_TICKS);
    }

    /* ============================ NPC GEAR 5 RUNTIME ============================ */

    /**
     * Distance-weighted random pick for the gear-5 skill rotation. Slots on cooldown
     * or under their lockout are skipped. Returns double[]{slot, cooldown}, or null
     * when nothing is available.
     */
    private static double[] gear5Pick(LivingEntity n, double distance) {
        long now = n.m_9236_().m_46467_();
        net.minecraft.nbt.CompoundTag pd = n.getPersistentData();
        int[] slots = { 28, 23, 26, 27, 21, 24, 29, 30 };
        double[] w = { 0, 0, 0, 0, 0, 0, 0, 0 };
        int[] cd = { 20, 20, 30, 20, 20, 30, 45, 60 };
        if (distance <= 8)
            w[0] = 5;
        if (distance <= 10)
            w[1] = 3;
        if (distance <= 24)
            w[2] = 4;
        // Example: at distance 20, slot 27 gets weight 6. At distance 10 it gets 4. At distance 6
        // or less it gets 0.
        if (distance > 6 && distance <= 30)
            w[3] = distance > 14 ? 6 : 4; // favoured at longer range
        if (distance <= 45)
            w[4] = 3;
        if (distance >= 6 && distance <= 36)
            w[5] = 3;
        if (distance >= 6 && distance <= 44 && net.mcreator.umpremake.gear5.Gear5Skills.canKaminari(n))
            w[6] = 2;
        if (distance >= 8 && distance <= 58)
            w[7] = 2.5;
        // Per-slot cooldowns + lockouts.
        double total = 0;
        for (int i = 0; i < slots.length; i++) {
            // An absent key reads as 0, which never blocks a slot.
            if (pd.m_128454_(G5_CD_KEY_PREFIX + slots[i]) > now)
                w[i] = 0;
            if (slots[i] == 29 && pd.m_128454_(KEY_NPC_KAMI_LOCK) > now)
                w[i] = 0;
            if (slots[i] == 30 && pd.m_128454_(KEY_NPC_FIST_LOCK) > now)
                w[i] = 0;
            total += w[i];
        }
        if (total <= 0)
            return null;
        // The roll falls in [0, total). Example: with weights 5 and 3 only, total is 8. A roll of
        // 6.1 leaves 1.1 after the first slot, then -1.9, so the second slot wins.
        double r = Math.random() * total;
        for (int i = 0; i < slots.length; i++) {
            r -= w[i];
            // The w[i] > 0 test keeps a zero-weight slot from winning when r is already exactly 0.
            if (w[i] > 0 && r <= 0) {
                // The lockouts start at pick time, so slot 29 is barred for 1200 ticks and slot 30
                // for 2400 ticks, whether or not the skill actually lands.
                if (slots[i] == 29)
                    pd.m_128356_(KEY_NPC_KAMI_LOCK, now + NPC_KAMI_LOCK);
                if (slots[i] == 30)
                    pd.m_128356_(KEY_NPC_FIST_LOCK, now + NPC_FIST_LOCK);
                return new double[] { slots[i], cd[i] };
            }
        }
        // This line is reached only if floating-point subtraction leaves r slightly above 0 after
        // the last slot.
        return null;
    }

    /** Turns the NPC toward the target's mid-height. */
    private static void faceTarget(LivingEntity n, LivingEntity target) {
        if (target == null) return;
        net.mcreator.minepiece.procedures.RotateEntityProcedure.execute(
                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), n);
    }

    /**
     * NPC water escape: runs the avoid-water launcher, then, unless still in water
     * above a water block, ends Sea Power and starts the Rocket skill aimed at the
     * target with an upward pitch.
     */
    private static void waterEscape(LevelAccessor world, LivingEntity luffy) {
        net.mcreator.minepiece.procedures.AvoidWaterProcedure.execute(world, luffy);
        boolean stillOverWater = luffy.m_9236_()
                .m_8055_(net.minecraft.core.BlockPos.m_274561_(luffy.m_20185_(), luffy.m_20186_(), luffy.m_20189_()))
                .m_60734_() == net.minecraft.world.level.block.Blocks.f_49990_;
        // Return only when the entity is still in water and standing in a water block. If either
        // no longer holds, the Rocket escape proceeds.
        if (luffy.m_20069_() && stillOverWater) return;
        luffy.m_21195_(MinepieceModMobEffects.SEA_POWER.get());
        ResetCounterProcedure.execute(luffy);
        // Slot 22 is SLOT_ROCKET. The COOLDOWN_TIME effect below lasts WATER_ESCAPE_COOLDOWN,
        // which is 75 ticks.
        luffy.getPersistentData().m_128347_("skill", 22); // ROCKET slot
        luffy.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), Integer.MAX_VALUE, 0, false, false));
        luffy.m_7292_(new MobEffectInstance(MinepieceModMobEffects.COOLDOWN_TIME.get(),
                (int) WATER_ESCAPE_COOLDOWN, 0, false, false));
        luffy.getPersistentData().m_128347_("cnt2", WATER_ESCAPE_CNT2);
        luffy.getPersistentData().m_128347_("cnt7", WATER_ESCAPE_CNT7);
        // Aim at the current target, if any.
        if (luffy instanceof net.minecraft.world.entity.Mob mob) {
            LivingEntity target = mob.m_5448_();
            if (target != null)
                net.mcreator.minepiece.procedures.RotateEntityProcedure.execute(
                        target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), luffy);
        }
        // The yaw is copied into the body, head and previous-rotation fields, so every rotation
        // field holds the same angle as the current yaw.
        luffy.m_146922_(luffy.m_146908_());
        // Clamp pitch upward to between -22.5 and -5 degrees.
        luffy.m_146926_((float) Math.max(Math.min(luffy.m_146909_(), -5.0f), -22.5));
        luffy.m_5618_(luffy.m_146908_());
        luffy.m_5616_(luffy.m_146908_());
        luffy.f_19859_ = luffy.m_146908_();
        luffy.f_19860_ = luffy.m_146909_();
        luffy.f_20884_ = luffy.m_146908_();
        luffy.f_20886_ = luffy.m_146908_();
        // The final yaw and pitch are saved to persistent data under "yaw" and "pitch".
        luffy.getPersistentData().m_128347_("yaw", luffy.m_146908_());
        luffy.getPersistentData().m_128347_("pitch", luffy.m_146909_());
    }

    private static double hakiPower(LivingEntity luffy) {
        MobEffectInstance inst = luffy.m_21124_(MobEffects.f_19600_);
        // The power is the effect amplifier, so an amplifier of 0 reads the same as having no
        // effect.
        return inst != null ? inst.m_19564_() : 0;
    }

    private static int gearAmplifier(Entity entity) {
        // Anything that is not a LivingEntity counts as having no gear (-1).
        return entity instanceof LivingEntity le ? net.mcreator.umpremake.util.NpcLuffyForms.gearAmplifier(le) : NO_GEAR_AMP;
    }

    /** True when the entity is currently driven by this procedure. */
    public static boolean isActive(Entity entity) {
        return entity != null && entity.getPersistentData().m_128459_(KEY_AI_ACTIVE) > 0;
    }
}
