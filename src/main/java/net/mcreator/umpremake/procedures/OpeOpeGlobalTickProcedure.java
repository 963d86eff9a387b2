/*
 * Runs server-side bookkeeping for player skills stored as "skill" and "cnt1" in each entity's
 * persistent data. Skill is always read modulo 50, so a stored 71 is treated as 21. Each END-phase
 * level tick walks the level's players to detect key releases, refresh rooms through
 * OpeOpeRoomManager and time out long-running skills, then ticks the terrain, platform and gravity
 * flight managers. Maps keyed by entity id remember the last skill seen and the release times
 * between ticks. Logout, respawn, dimension change and death reset that tracking and most of the
 * helper managers, so old state does not carry over.
 */
package net.mcreator.umpremake.procedures;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.umpremake;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class OpeOpeGlobalTickProcedure {

    // handle released key tracking
    private static final Map<Integer, Double> PREVIOUS_SKILLS = new ConcurrentHashMap<>();

    // room activation cooldown - disabled
    private static final Map<Integer, Long> LAST_ROOM_ACTIVATION = new ConcurrentHashMap<>();
    private static final long ROOM_ACTIVATION_COOLDOWN = 0; // disabled

    // key release tracking
    private static final Map<Integer, Map<Double, Long>> LAST_KEY_RELEASE = new ConcurrentHashMap<>();
    /**
     * The map above is keyed per entity id and then per released skill value, so releasing skill
     * 22 does not delay a release of skill 23 within the same 500 ms window.
     */
    private static final long KEY_RELEASE_COOLDOWN = 500; // 500ms between release handling

    // SERVER + WORLD + END ONLY
    @SubscribeEvent
    public static void onWorldTick(TickEvent.LevelTickEvent event) {

        if (!GameRuleHelper.isOpeOpeEnabledServer()) return;

        // Only the END phase is handled, so this logic runs once per level tick rather than twice.
        if (event.phase != TickEvent.Phase.END)
            return;

        if (event.level.m_5776_())
            return;

        LevelAccessor world = event.level;

        // get all players in the world
        List<? extends Entity> players = world.m_6907_();

        // checkForKeyRelease records the skill before updateSkillCooldowns may zero it. A timeout
        // on one tick is therefore seen as a release of that skill on the next tick, which for the
        // skills handled in handleSkillKeyRelease calls endSkillManually once more.
        for (Entity entity : players) {
            // check for key release
            checkForKeyRelease(entity, world);

            // update room system
            updateRoomSystem(world, entity);

            // prevent rapid room activation
            preventRapidRoomActivation(entity);

            // handle skill cooldowns
            updateSkillCooldowns(entity);
        }

        // The shared managers are ticked once per level tick, after all players are processed, not
        // once per player.
        TerrainSurfaceTearManager.tick(world);
        GravityPlatformManager.tick(world);

        // tick gravity flight for each player
        for (Entity e : players) {
            // Only Player instances get gravity flight, and any other entries in the list are
            // skipped.
            if (e instanceof Player p) {
                GravityFlightProcedure.tick(world, p);
            }
        }
    }

    // detect key release
    private static void checkForKeyRelease(Entity entity, LevelAccessor world) {
        // A release is a change from a positive skill to exactly 0 between two ticks. Previous 22
        // and current 0 triggers one, while 22 to 23 is a switch with no release. The first tick
        // for an id has no previous value and never triggers.
        int playerId = entity.m_19879_();

        double currentSkill = entity.getPersistentData().m_128459_("skill") % 50.0;
        // The current value is stored before the release test, so it is updated on every tick,
        // including ticks where the release is then throttled.
        Double previousSkill = PREVIOUS_SKILLS.get(playerId);

        // store current skill for next check
        PREVIOUS_SKILLS.put(playerId, currentSkill);

        // check for key release (skill was active and now it's 0)
        if (previousSkill != null && previousSkill > 0 && currentSkill == 0) {

            // cooldown for release detection
            Map<Double, Long> bySkill = LAST_KEY_RELEASE.computeIfAbsent(playerId, k -> new HashMap<>());
            long now = System.currentTimeMillis();
            Long last = bySkill.get(previousSkill);

            // Throttling is per skill. A release of skill 22 at 1000 ms followed by another at
            // 1300 ms is dropped (300 < 500), while one at 1600 ms is handled. The timestamp is
            // refreshed only when a release is handled.
            if (last != null && now - last < KEY_RELEASE_COOLDOWN) {
                return; // wait for cooldown period
            }

            bySkill.put(previousSkill, now);

            umpremake.LOGGER.debug("[GLOBAL TICK] Key released for skill: {}", previousSkill);

            // handle release for specific skills
            handleSkillKeyRelease(entity, previousSkill, world);
        }
    }

    // handle what happens when different skill keys are released
    private static void handleSkillKeyRelease(Entity entity, double skill, LevelAccessor world) {
        // The double is truncated to int, so 22.7 dispatches as 22. Values with no case, such as
        // 25, do nothing here.
        switch ((int) skill) {
            // Releasing the room key leaves the room in place, and updateRoomSystem keeps updating
            // it on later ticks.
            case 21: // room
                umpremake.LOGGER.debug("[ROOM] Key released - room remains active");
                break;

            case 22:
            case 23:
            case 24:
            case 26:
            case 27:
                endSkillManually(entity);
                break;

            case 28: // gravity flight
                // Flight is turned off only when the level is a ServerLevel, the entity is a
                // Player and flight is active. The skill values are reset either way.
                if (world instanceof ServerLevel sl && entity instanceof Player player
                        && GravityFlightProcedure.isActive(player)) {
                    GravityFlightProcedure.deactivate(sl, player);
                }
                endSkillManually(entity);
                break;

        }
    }

    // end skill manually when key released
    private static void endSkillManually(Entity entity) {
        // Clears the skill and its counter together, so updateSkillCooldowns no longer sees a
        // running skill on later ticks. It is called from key release, from timeouts and from
        // forceCleanupAllSkills.
        entity.getPersistentData().m_128347_("skill", 0);
        entity.getPersistentData().m_128347_("cnt1", 0);

        // remove skill mob effect if present
        if (entity instanceof LivingEntity living &&
                living.m_21023_((MobEffect) MinepieceModMobEffects.SKILL.get())) {
            // The SKILL effect is removed only when present, so on an entity without it only the
            // data reset and the log happen.
            living.m_21195_((MobEffect) MinepieceModMobEffects.SKILL.get());
        }

        umpremake.LOGGER.debug("[GLOBAL TICK] Manually ended skill for player {}", entity.m_19879_());
    }

    // update room system continuously
    private static void updateRoomSystem(LevelAccessor world, Entity entity) {
        // always update room effects for time control
        OpeOpeRoomManager.updateRoom(world, entity);

        // debug
        if (entity.m_9236_().m_46467_() % 200 == 0) {
            // This lookup runs only when the level's m_46467_ value is a multiple of 200, which
            // limits the radius log to one line per 200 of that counter.
            boolean hasRoom = OpeOpeRoomManager.hasActiveRoom(entity);
            if (hasRoom) {
                double radius = OpeOpeRoomManager.getRoomRadius(entity);
                umpremake.LOGGER.debug("[ROOM DEBUG] Player {} has room with radius: {}",
                        entity.m_7755_().getString(), radius);
            }
        }
    }

    // cooldown for room activation (DISABLED)
    private static void preventRapidRoomActivation(Entity entity) {
        // Any stored value that leaves 21 after modulo 50 counts as the room skill.
        double currentSkill = entity.getPersistentData().m_128459_("skill") % 50.0;

        if (currentSkill == 21) { // room skill
            int playerId = entity.m_19879_();
            long currentTime = System.currentTimeMillis();

            Long lastActivation = LAST_ROOM_ACTIVATION.get(playerId);
            // The else branch refreshes the timestamp on every tick the skill stays at 21, so
            // elapsed time is measured from the previous tick, not from the first activation.
            if (lastActivation != null &&
                    currentTime - lastActivation < ROOM_ACTIVATION_COOLDOWN) {
                // too soon to activate again
                entity.getPersistentData().m_128347_("skill", 0);
                umpremake.LOGGER.debug("[ROOM COOLDOWN] Blocked rapid activation for player {}", playerId);

                // notify player
                if (entity instanceof Player player) {
                    player.m_5661_(Component.m_237113_(
                            "§cRoom on cooldown (1 second)"), true);
                }
            } else {
                LAST_ROOM_ACTIVATION.put(playerId, currentTime);
            }
        }
    }

    // handle skill cooldowns and auto-cleanup
    private static void updateSkillCooldowns(Entity entity) {
        // The two checks are independent. cnt1 above 1000 catches any non-zero skill other than
        // 21, including a negative remainder such as -3. cnt1 above 200 catches only positive
        // skills other than 21. Both read the local copies, so they can fire on the same tick and
        // call endSkillManually twice.
        double cnt1 = entity.getPersistentData().m_128459_("cnt1");
        double skill = entity.getPersistentData().m_128459_("skill") % 50.0;

        // auto-cleanup stuck skills (except room which should persist)
        if (cnt1 > 1000 && skill != 21 && skill != 0) {
            umpremake.LOGGER.debug("[GLOBAL TICK] Cleaning up stuck skill: {}", skill);
            endSkillManually(entity);
        }

        // end non-room skills after certain time
        if (skill > 0 && skill != 21 && cnt1 > 200) {
            // auto-end skills after 10 seconds (200 ticks)
            umpremake.LOGGER.debug("[GLOBAL TICK] Auto-ending skill {} (timeout)", skill);
            // For example, skill 22 with cnt1 at 201 is ended here, while skill 21 is exempt
            // however high cnt1 goes.
            endSkillManually(entity);
        }
    }

    // For player-specific updates
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Uses the per-player rule check rather than the server-wide one used by the other
        // handlers.
        if (event.player != null && !GameRuleHelper.isOpeOpeEnabled(event.player))
            return;

        if (event.phase != TickEvent.Phase.END)
            return;

        Entity entity = event.player;

        // check for player-specific conditions
        checkPlayerState(entity);
    }

    /**
     * Repairs mismatches between the skill value and the room and effect state. None of these
     * branches change skill or cnt1.
     */
    private static void checkPlayerState(Entity entity) {
        // clean up the room of a dead player
        if (!entity.m_6084_() && OpeOpeRoomManager.hasActiveRoom(entity)) {
            // player died with active room - clean up
            umpremake.LOGGER.debug("[GLOBAL TICK] Player died with active room, cleaning up");
            OpeOpeRoomManager.cleanupPlayer(entity);
        }

        // skill 0 means no skill effect should remain
        double skill = entity.getPersistentData().m_128459_("skill") % 50.0;
        // A SKILL effect left over while skill is 0 is removed here, whether or not
        // endSkillManually ran.
        if (skill == 0 && entity instanceof LivingEntity living &&
                living.m_21023_((MobEffect) MinepieceModMobEffects.SKILL.get())) {
            // orphaned skill effect - clean up
            umpremake.LOGGER.debug("[GLOBAL TICK] Removing orphaned skill effect");
            living.m_21195_((MobEffect) MinepieceModMobEffects.SKILL.get());
        }

        // room still active while no skill is set - only logged
        if (skill == 0 && OpeOpeRoomManager.hasActiveRoom(entity)) {
            umpremake.LOGGER.debug("[GLOBAL TICK] Skill 0 but room active, forcing room update");
        }
    }

    /**
     * Drops the entry for this id from all three per-id maps, so the id starts again with no
     * previous skill and no release throttle.
     */
    private static void clearPlayerTracking(int playerId) {
        PREVIOUS_SKILLS.remove(playerId);
        LAST_ROOM_ACTIVATION.remove(playerId);
        LAST_KEY_RELEASE.remove(playerId);
    }

    // Player logout - clean up room
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!GameRuleHelper.isOpeOpeEnabledServer()) return;

        Entity entity = event.getEntity();
        umpremake.LOGGER.debug("[GLOBAL TICK] Player logging out: {}", entity.m_7755_().getString());
        // The room manager takes the entity, while clearPlayerTracking and the tear manager take
        // the int id and the platform and flight managers take the m_20148_ value.
        OpeOpeRoomManager.cleanupPlayer(entity);
        clearPlayerTracking(entity.m_19879_());
        GravityPlatformManager.clearPlayer(entity.m_20148_());
        GravityFlightProcedure.clearPlayer(entity.m_20148_());
        TerrainSurfaceTearManager.clearPlayer(entity.m_19879_());
    }

    // when player respawns
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!GameRuleHelper.isOpeOpeEnabledServer()) return;

        Entity entity = event.getEntity();
        umpremake.LOGGER.debug("[GLOBAL TICK] Player respawning: {}", entity.m_7755_().getString());

        // clean up any existing room
        OpeOpeRoomManager.cleanupPlayer(entity);
        // Tracking is dropped and then skill and cnt1 are zeroed, so the next checkForKeyRelease
        // has no previous value and sees no release.
        clearPlayerTracking(entity.m_19879_());
        GravityPlatformManager.clearPlayer(entity.m_20148_());
        GravityFlightProcedure.clearPlayer(entity.m_20148_());

        // reset skill values
        entity.getPersistentData().m_128347_("skill", 0);
        entity.getPersistentData().m_128347_("cnt1", 0);
        TerrainSurfaceTearManager.clearPlayer(entity.m_19879_());
    }

    // when player changes dimension
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!GameRuleHelper.isOpeOpeEnabledServer()) return;

        Entity entity = event.getEntity();
        umpremake.LOGGER.debug("[GLOBAL TICK] Player changing dimension: {}", entity.m_7755_().getString());

        // clean up room
        OpeOpeRoomManager.cleanupPlayer(entity);
        // Unlike respawn, logout and death, a dimension change does not clear the terrain tear
        // manager.
        clearPlayerTracking(entity.m_19879_());
        GravityPlatformManager.clearPlayer(entity.m_20148_());
        GravityFlightProcedure.clearPlayer(entity.m_20148_());

        // reset skill values
        entity.getPersistentData().m_128347_("skill", 0);
        entity.getPersistentData().m_128347_("cnt1", 0);
    }

    // when player dies
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!GameRuleHelper.isOpeOpeEnabledServer()) return;

        // Only Player deaths are handled. Skill and cnt1 are left as they are here, and
        // onPlayerRespawn zeroes them.
        if (event.getEntity() instanceof Player player) {
            umpremake.LOGGER.debug("[GLOBAL TICK] Player died: {}", player.m_7755_().getString());
            // clean up room
            OpeOpeRoomManager.cleanupPlayer(player);
            clearPlayerTracking(player.m_19879_());
            GravityPlatformManager.clearPlayer(player.m_20148_());
            GravityFlightProcedure.clearPlayer(player.m_20148_());
            TerrainSurfaceTearManager.clearPlayer(player.m_19879_());
        }
    }

    // debug utility methods
    public static String getPlayerDebugInfo(Entity player) {
        if (player == null) return "No player";

        // Skill is shown modulo 50, as the tick logic sees it, while cnt1 is shown raw.
        StringBuilder info = new StringBuilder();
        info.append("Player: ").append(player.m_7755_().getString()).append("\n");
        info.append("Skill: ").append(player.getPersistentData().m_128459_("skill") % 50.0).append("\n");
        info.append("cnt1: ").append(player.getPersistentData().m_128459_("cnt1")).append("\n");
        info.append("Has Room: ").append(OpeOpeRoomManager.hasActiveRoom(player)).append("\n");

        if (OpeOpeRoomManager.hasActiveRoom(player)) {
            info.append("Room Radius: ")
                    .append(OpeOpeRoomManager.getRoomRadius(player))
                    .append("\n");
        }

        return info.toString();
    }

    public static void forceCleanupAllSkills(Entity player) {
        if (player == null) return;

        // stop all skill effects
        endSkillManually(player);
        // Clears the room and two of the tracking maps. The release-throttle map stays, so a
        // release of the same skill within 500 ms is still throttled.
        OpeOpeRoomManager.cleanupPlayer(player);
        PREVIOUS_SKILLS.remove(player.m_19879_());
        LAST_ROOM_ACTIVATION.remove(player.m_19879_());
    }
}
