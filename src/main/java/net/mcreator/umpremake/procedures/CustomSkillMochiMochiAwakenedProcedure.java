package net.mcreator.umpremake.procedures;

import java.util.Random;

import net.mcreator.minepiece.entity.EntityMusoDonatsuEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.procedures.GetEntityByUUIDProcedure;
import net.mcreator.minepiece.procedures.ReturnEntitySizeProcedure;
import net.mcreator.minepiece.procedures.SetSummonedEntityProcedure;
import net.mcreator.umpremake.advancement.AwakeningProgression;
import net.mcreator.umpremake.init.umpremakeModBlocks;
import net.mcreator.umpremake.util.AwakenedTerrain;
import net.mcreator.umpremake.util.AwakeningEffects;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Awakened (stage 4) upgrade of the vanilla Mochi skill slots.
 *
 * <p>Every supported slot deals a bonus hit and places a small burst of mochi blocks at the
 * aim point. Slot 29 additionally spawns two extra donuts beside the caster, tracked by UUID
 * in the caster's persistent data. Failures are caught and printed.
 */
public class CustomSkillMochiMochiAwakenedProcedure {

    // --- Bonus damage (vanilla magnitude * (1 + BONUS_MUL)) -------
    private static final double BASE_BONUS = 10.0;
    /**
     * BONUS_MUL of 0.15 turns BASE_BONUS 10.0 into a 11.5 bonus hit through bonusDamage.
     */
    private static final double BONUS_MUL = 0.15;

    private static final double TERRAIN_RADIUS = 3.0;
    /**
     * At most 24 mochi blocks are placed per call, whatever TERRAIN_RADIUS covers.
     */
    private static final int TERRAIN_CAP = 24; // cap on mochi-block placements per call

    // --- Extra donuts for slot 29, UUID tracked -------------
    private static final int EXTRA_DONUTS = 2;
    /**
     * Donuts sit at yaw +45 and -45 degrees; the sign comes from whether the slot index is odd.
     */
    private static final double EXTRA_DONUT_ANGLE = 45.0;
    private static final double DONUT_DISTANCE = 5.0;
    /**
     * Prefix only; slot indices 3 and 4 are appended, giving the persistent keys DONUT_UUID3 and
     * DONUT_UUID4.
     */
    private static final String DONUT_UUID = "DONUT_UUID";

    /**
     * One shared generator gives each donut its initial random yaw before it takes on the caster's
     * facing.
     */
    private static final Random RANDOM = new Random();

    private CustomSkillMochiMochiAwakenedProcedure() {
    }

    /** Only the vanilla Mochi slots are upgraded; anything else is rejected. */
    public static boolean isVanillaMochiSlot(int slot) {
        // Vanilla Mochi slots are 21 to 24, 28 and 29; 25 to 27 are deliberately not upgraded.
        return slot == 21 || slot == 22 || slot == 23 || slot == 24 || slot == 28 || slot == 29;
    }

    /**
     * Upgrade one of the vanilla Mochi effect slots at awakening stage 4. Non-vanilla slots,
     * a disabled awakening rule and a too-low stage are rejected. Any failure is caught and
     * printed.
     */
    public static void upgrade(LevelAccessor world, double x, double y, double z, Entity entity, int slot) {
        // Checks run cheapest first, so the game rule and stage are only read for a live
        // server-side caster.
        if (entity == null || world == null)
            return;
        if (!(world instanceof ServerLevel serverWorld))
            return;
        if (!(entity instanceof LivingEntity living))
            return;
        if (!isVanillaMochiSlot(slot))
            return;
        if (!GameRuleHelper.isAwakeningEnabled(serverWorld))
            return;
        if (!AwakeningProgression.isActive(living, 4))
            return;

        // Throwable is caught so a failing helper or registry lookup does not stop the caller's
        // tick.
        try {
            // Impact point a little in front of the caster, pushed out by its width.
            Vec3 impact = AwakeningEffects.aimPoint(living, 3.0 + living.m_20205_());
            AwakeningEffects.hit(serverWorld, living, impact,
                    2.6, bonusDamage(BASE_BONUS),
                    0.45);
            AwakenedTerrain.burst(serverWorld, impact, TERRAIN_RADIUS,
                    umpremakeModBlocks.MOCHI_BLOCK.get(), TERRAIN_CAP);

            // Slot 29 also gets the two extra donuts.
            if (slot == 29)
                spawnExtraDonuts(serverWorld, living);
        } catch (Throwable t) {
            System.out.println("[umpremake] awakened Mochi slot " + slot + " failed: " + t);
        }
    }

    /**
     * Spawn two extra donuts (45° either side of the caster), register each in the caster's
     * {@code DONUT_UUID3}/{@code DONUT_UUID4} persistent data (discarding any previous extras
     * first), and set each donut's size attribute to twice the caster's size.
     */
    private static void spawnExtraDonuts(ServerLevel serverWorld, LivingEntity living) {
        CompoundTag nbt = living.getPersistentData();
        // Discard the previous extra donuts instead of stacking new ones on top of them.
        for (int posi = 3; posi <= 4; posi++) {
            // A missing key reads as an empty string, so a caster with no earlier extras skips the
            // cleanup.
            String oldUuid = nbt.m_128461_(DONUT_UUID + posi);
            if (!oldUuid.isEmpty()) {
                Entity old = GetEntityByUUIDProcedure.execute(serverWorld, oldUuid);
                if (old != null)
                    old.m_146870_();
                // The key is removed even when the old entity is no longer loaded, so a stale UUID
                // is not looked up again.
                nbt.m_128473_(DONUT_UUID + posi);
            }
        }
        for (int i = 0; i < EXTRA_DONUTS; i++) {
            int posi = 3 + i;
            // Index 3 gives +45 degrees and index 4 gives -45, so the two extras mirror each
            // other.
            double sign = posi % 2 == 1 ? 1 : -1;
            double ang = sign * EXTRA_DONUT_ANGLE;
            // Adding 90 degrees turns the yaw into a trig angle, so cos drives X and sin drives Z.
            double dirX = Math.toRadians(living.m_146908_() + 90 + (float) ang);
            // The offset grows with the caster's width, so wide casters get donuts placed clear of
            // their own body.
            double px = living.m_20185_() + Math.cos(dirX) * (DONUT_DISTANCE + living.m_20205_());
            double py = living.m_20186_();
            double pz = living.m_20189_() + Math.sin(dirX) * (DONUT_DISTANCE + living.m_20205_());
            // Step down (up to 32 blocks) to find a spawn height.
            for (int py1 = 0; py1 < 32; py1++) {
                if (!serverWorld.m_46859_(BlockPos.m_274561_(px, py, pz))) {
                    py += 1;
                } else if (serverWorld.m_46859_(BlockPos.m_274561_(px, py - 1, pz))) {
                    py -= 1;
                } else {
                    break;
                }
            }
            BlockPos spawn = BlockPos.m_274561_(px, py, pz);
            // The donut is created without being added to the world, so the steps below run before
            // it appears.
            Entity donut = ((EntityType<?>) MinepieceModEntities.ENTITY_MUSO_DONATSU.get()).m_262451_(serverWorld, null,
                    null, spawn, MobSpawnType.MOB_SUMMONED, false, false);
            // If creation returns null, that donut is skipped without writing its UUID, so the key
            // stays absent.
            if (donut == null)
                continue;
            donut.m_146922_(RANDOM.nextFloat() * 360);
            SetSummonedEntityProcedure.execute(living, donut);
            nbt.m_128359_(DONUT_UUID + posi, donut.m_20149_());
            makeInvulnerable(serverWorld, donut);
            if (donut instanceof EntityMusoDonatsuEntity) {
                // The position index tells the donut which side it sits on, matching the UUID slot
                // number.
                donut.m_20088_().m_135381_(EntityMusoDonatsuEntity.DATA_position, posi);
            }
            if (donut instanceof LivingEntity livingDonut
                    && livingDonut.m_21204_().m_22171_((Attribute) MinepieceModAttributes.SIZE.get())) {
                livingDonut.m_21051_((Attribute) MinepieceModAttributes.SIZE.get())
                        .m_22100_(ReturnEntitySizeProcedure.execute(living) * 2.0D);
            }
            // Share the caster's facing.
            float yRot = living.m_146908_();
            float xRot = living.m_146909_();
            donut.m_146922_(yRot);
            donut.m_146926_(xRot);
            donut.m_5616_(yRot);
            donut.m_5618_(yRot);
            // The previous-tick rotations are set as well, so the donut does not turn visibly on
            // its first tick.
            donut.f_19859_ = yRot;
            donut.f_19860_ = xRot;
            if (donut instanceof LivingEntity livingDonut) {
                livingDonut.f_20886_ = yRot;
                livingDonut.f_20884_ = yRot;
            }
            // The donut is added last, after its UUID, attributes and facing are all set.
            serverWorld.m_7967_(donut);
        }
    }

    /** Runs a data merge command making the entity invulnerable and AI-less; failures are ignored. */
    private static void makeInvulnerable(ServerLevel serverWorld, Entity target) {
        // This guard never fires for a ServerLevel; it is kept for the command dispatch.
        if (serverWorld.m_5776_())
            return;
        MinecraftServer server = serverWorld.m_7654_();
        if (server == null)
            return;
        try {
            // Permission level 4 lets the data command run whatever the caster's own rights are;
            // @s resolves to the donut.
            CommandSourceStack source = new CommandSourceStack(CommandSource.f_80164_, target.m_20182_(),
                    target.m_20155_(), serverWorld, 4, target.m_7755_().getString(), target.m_5446_(), server, target);
            server.m_129892_().m_230957_(source, "data merge entity @s {Invulnerable:1b,NoAI:1b}");
        } catch (Throwable ignored) {
        }
    }

    /** vanilla * 1.15 (the shared {@link #BONUS_MUL}). */
    private static double bonusDamage(double vanilla) {
        return vanilla * (1 + BONUS_MUL);
    }

    /**
     * Per-tick: clear the awakened-Mochi animation marker if it is set.
     */
    public static void tickMochiAnim(Entity entity) {
        if (entity == null)
            return;
        try {
            // A missing key reads as 0, so the marker is removed only when one was actually
            // stored.
            long until = entity.getPersistentData().m_128454_("umpremake_awaken_mochi_anim");
            if (until > 0) {
                entity.getPersistentData().m_128473_("umpremake_awaken_mochi_anim");
            }
        } catch (Throwable ignored) {
        }
    }
}
