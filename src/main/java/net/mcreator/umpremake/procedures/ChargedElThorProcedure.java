/*
 * Tracks a charged El Thor attack in an entity's persistent data. startCharging resets the keys
 * and sets the active flag. continueCharging runs once per tick: it raises the charge level every
 * 40 ticks and pays energy from the player's capability. releaseChargedAttack turns the reached
 * level into a range scale, extra cycles and counter values for other code to read, and
 * clearChargedState resets those release results. Players get action-bar messages, while particles
 * and sound appear only for ServerLevel or Level worlds.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.ResetCounterProcedure;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

public class ChargedElThorProcedure {

    /**
     * Indexed by the level being reached: reaching level 1 costs 200 energy, level 2 costs 500 and
     * level 3 costs 1000, while index 0 is free.
     */
    private static final double[] ENERGY_COSTS = {0, 200, 500, 1000};

    private static final String KEY_ACTIVE  = "chargedElThorActive";
    private static final String KEY_LEVEL   = "chargedElThorLevel";
    private static final String KEY_TICKS   = "chargedElThorTicks";
    private static final String KEY_RELEASED = "chargedElThorReleased";
    private static final String KEY_RELEASE_LEVEL = "chargedElThorLevel";
    private static final String KEY_EXTRA_CYCLES  = "chargedElThorExtraCycles";

    private static final int MAX_LEVEL = 3;
    /**
     * With three levels at 40 ticks each, full charge comes on the 120th call to continueCharging,
     * as long as energy holds out.
     */
    private static final int TICKS_PER_LEVEL = 40;

    private static SimpleParticleType light() {
        return MinepieceModParticleTypes.PARTICLE_THUNDER_LIGHT_BLUE.get();
    }

    /**
     * Suppression flag for the big smoke effect of charged El Thor.
     */
    private static boolean bigSmokeSuppressed = false;
    /**
     * The flag is static, so one value is shared by every entity and world, not kept per charger.
     */
    public static void setBigSmokeSuppressed(boolean value)  { bigSmokeSuppressed = value; }
    public static boolean isBigSmokeSuppressed()             { return bigSmokeSuppressed;  }

    // ---- Query ----

    public static boolean isCharging(Entity entity) {
        // A missing key reads as false, so an entity that never started charging reports false.
        return entity != null && entity.getPersistentData().m_128471_(KEY_ACTIVE);
    }

    // ---- Per-tick charge accumulation ----

    public static boolean continueCharging(LevelAccessor world, Entity entity) {
        if (entity == null) return false;

        // The tick counter is advanced and stored before the level check, so the first call writes
        // 1 and level-ups fall on calls 40, 80 and 120.
        double ticks = entity.getPersistentData().m_128459_(KEY_TICKS) + 1;
        int level = (int) entity.getPersistentData().m_128459_(KEY_LEVEL);
        entity.getPersistentData().m_128347_(KEY_TICKS, ticks);

        // --- Ramp-up charge ---
        if (ticks % TICKS_PER_LEVEL == 0 && level < MAX_LEVEL && ticks > 0) {
            // The new level is stored before paying, and drainEnergy is given that new level; if
            // payment fails, the level is written back one lower.
            level++;
            entity.getPersistentData().m_128347_(KEY_LEVEL, level);

            // Pay energy for this level
            if (!drainEnergy(entity, level)) {
                // The tick count is kept, so the next try comes 40 ticks later. Returning true is
                // the only way this method reports that energy ran out.
                entity.getPersistentData().m_128347_(KEY_LEVEL, level - 1);
                if (entity instanceof net.minecraft.world.entity.player.Player) {
                    ((net.minecraft.world.entity.player.Player) entity)
                            .m_5661_(Component.m_237113_("\u00a7cNot enough energy!"), true);
                }
                return true; // not enough energy: level reverted
            }

            if (entity instanceof net.minecraft.world.entity.player.Player)
                ((net.minecraft.world.entity.player.Player) entity)
                        .m_5661_(Component.m_237113_("\u00a7bEl Thor \u00a77" + level + "\u00a77/" + MAX_LEVEL), true);

            if (world instanceof ServerLevel) {
                ServerLevel sl = (ServerLevel) world;
                // The burst grows with the new level, from 8 particles at level 1 to 12 at level
                // 3, centred at half the entity's height.
                sl.m_8767_(light(), entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(), 6 + level * 2, 0.5, 0.5, 0.5, 0.03);
            }
        } else if (level >= MAX_LEVEL && entity instanceof net.minecraft.world.entity.player.Player) {
            ((net.minecraft.world.entity.player.Player) entity)
                    .m_5661_(Component.m_237113_("\u00a7dMAX CHARGE!"), true);
        }

        // Ambient particles every 10 ticks
        if (world instanceof ServerLevel && ticks % 10 == 0) {
            ServerLevel sl = (ServerLevel) world;
            // Placed at the top of the entity's bounding box, and it also fires on ticks where a
            // level was just reached, since 40 is a multiple of 10.
            sl.m_8767_(light(), entity.m_20185_(), entity.m_20186_() + entity.m_20206_(), entity.m_20189_(), 1, 0.3, 0.1, 0.3, 0.01);
        }

        return false;
    }

    // ---- Release ----

    public static void releaseChargedAttack(LevelAccessor world, Entity entity,
                                            double x, double y, double z) {
        if (entity == null) return;

        // The level must be read here, before the keys below are reset.
        int level = (int) entity.getPersistentData().m_128459_(KEY_LEVEL);

        // Clear tracking state
        entity.getPersistentData().m_128379_(KEY_ACTIVE, false);
        entity.getPersistentData().m_128347_(KEY_LEVEL,  0);
        entity.getPersistentData().m_128347_(KEY_TICKS,  0);

        // Mark the release and keep the reached level
        entity.getPersistentData().m_128379_(KEY_RELEASED, true);
        entity.getPersistentData().m_128347_(KEY_RELEASE_LEVEL, level);

        // Extra cycles per charge level: level2 -> 4, level3 -> 10
        double extraCycles = level >= 3 ? 10 : level == 2 ? 4 : 0;
        // Levels 0 and 1 give no extra cycles, and any level of 3 or more, including a forced
        // higher one, gives 10.
        entity.getPersistentData().m_128347_(KEY_EXTRA_CYCLES, extraCycles);

        // Reset the combat counters
        ResetCounterProcedure.execute(entity);

        if (level > 0) {
            // Range = base * level: lvl1 x1.5, lvl2 x2.0, lvl3 x2.5
            double scale = Math.min(1.0 + level * 0.5, 2.5);
            // The cap only matters for forced levels above 3: level 4 would give 3.0 and is held
            // at 2.5.
            entity.getPersistentData().m_128347_("chargedElThorRangeScale", scale);

            // cnt6 scales with level (8 per level)
            entity.getPersistentData().m_128347_("cnt6", level * 8.0);

            // Thunder
            if (world instanceof Level) {
                Level lworld = (Level) world;
                // The pitch rises 0.15 per level, from 0.85 at level 1 to 1.15 at level 3.
                lworld.m_5594_(null, entity.m_20183_(),
                        (SoundEvent) ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.thunder")),
                        SoundSource.NEUTRAL, 5f, 0.7f + level * 0.15f);
            }
        } else {
            // Released before first level → normal scale
            entity.getPersistentData().m_128347_("chargedElThorRangeScale", 0);
        }
        // cnt10 is set to 1 whether or not any level was reached.
        entity.getPersistentData().m_128347_("cnt10", 1);
    }

    // ---- Release with a forced level ----
    // Sets level immediately then runs full release logic in the same tick.

    public static void releaseChargedAttack(LevelAccessor world, Entity entity,
                                            double x, double y, double z, int forcedLevel) {
        if (entity == null) return;
        // Any int is accepted here. Values above 3 are limited by the caps in the main release,
        // and zero or negative values take the no-charge branch.
        entity.getPersistentData().m_128347_(KEY_LEVEL, forcedLevel);
        releaseChargedAttack(world, entity, x, y, z);
    }

    // ---- Tap path: starts charging ----

    public static void startCharging(Entity entity) {
        if (entity == null) return;
        // Level, ticks, range scale and extra cycles all start from zero for each new charge.
        entity.getPersistentData().m_128379_(KEY_ACTIVE,  true);
        entity.getPersistentData().m_128347_(KEY_LEVEL,    0);
        entity.getPersistentData().m_128347_(KEY_TICKS,    0);

        entity.getPersistentData().m_128347_("chargedElThorRangeScale", 0);
        entity.getPersistentData().m_128347_(KEY_LEVEL, 0);

        entity.getPersistentData().m_128347_(KEY_EXTRA_CYCLES, 0);
        if (entity instanceof net.minecraft.world.entity.player.Player)
            ((net.minecraft.world.entity.player.Player) entity)
                    .m_5661_(Component.m_237113_("\u00a7bEl Thor \u00a77Charging..."), true);
    }

    /**
     * Clear all charged state after the full sequence completes.
     */
    public static void clearChargedState(Entity entity) {
        if (entity == null) return;
        entity.getPersistentData().m_128379_(KEY_RELEASED, false);
        entity.getPersistentData().m_128347_("chargedElThorRangeScale", 0);
        entity.getPersistentData().m_128347_(KEY_LEVEL, 0);
        entity.getPersistentData().m_128347_(KEY_EXTRA_CYCLES, 0);
    }

    // ---- Energy drain ----

    private static boolean drainEnergy(Entity entity, int targetLevel) {
        // An out-of-range level counts as a failed payment, which continueCharging treats like a
        // lack of energy.
        if (targetLevel < 0 || targetLevel >= ENERGY_COSTS.length) return false;
        double cost = ENERGY_COSTS[targetLevel];
        if (cost <= 0) return true;
        try {
            // If the entity has no such capability, the check runs against a newly created
            // PlayerVariables object instead.
            MinepieceModVariables.PlayerVariables playerVars =
                    (MinepieceModVariables.PlayerVariables)
                            entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                                    .orElse(new MinepieceModVariables.PlayerVariables());
            if (playerVars.PlayerEnergy < cost) return false;
            // Energy is deducted only after the check passes, and then syncPlayerVariables is
            // called with the entity.
            playerVars.PlayerEnergy -= cost;
            playerVars.syncPlayerVariables(entity);
            return true;
        } catch (Exception e) {
            // Any exception while reading or paying also ends as a failed payment instead of
            // propagating to the caller.
            return false;
        }
    }
}
