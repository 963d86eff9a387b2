/*
 * Runs a per-entity room ability as a four-state machine whose data lives in a static map keyed by
 * the entity's integer id. Each execute call toggles the room: from idle it starts charging, and
 * from any later state it dismisses the room back to idle. Repeated updateRoom calls advance the
 * current phase, and the room becomes active after 60 charging calls plus 40 hold calls. The
 * public getters only report a room in state 3, and cleanupPlayer drops an entity's entry together
 * with its visuals.
 */
package net.mcreator.umpremake.procedures;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiecevisuals.events.OpeVisuals;
import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.mcreator.umpremake.umpremake;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class OpeOpeRoomManager {
    /**
     * Mutable per-caster state; one instance is reused across start and dismiss cycles, so
     * startRoom must reset whatever a previous cycle left behind.
     */
    private static class RoomData {
        /**
         * 0 is idle, 1 is charging, 2 is the spawned-entity hold and 3 is the active room,
         * matching the switches in execute and updateRoom.
         */
        public int state = 0;
        public double centerX, centerY, centerZ;
        public double sphereX, sphereY, sphereZ;
        /**
         * The default of 64 is never read in a room, because startRoom overwrites it with
         * FIXED_RADIUS before any phase runs.
         */
        public double radius = 64.0;
        public int timer = 0;
        public Entity roomEntity = null;
        public boolean entitySpawned = false;
        public boolean sphereCreated = false;
        public boolean voice1Played = false;
        public boolean voice2Played = false;
        public int casterId = -1;
        public UUID casterUUID = null;
        public float yaw = 0f;
    }

    /**
     * Shared across all levels and keyed by the entity's integer id, so that id must stay the same
     * between execute, updateRoom and the getters.
     */
    private static final HashMap<Integer, RoomData> PLAYER_ROOMS = new HashMap<>();
    /**
     * Number of updateRoom calls spent in state 1 before the switch to state 2.
     */
    private static final int CHARGE_TIME = 60;
    /**
     * Number of updateRoom calls spent in state 2 before the room becomes active.
     */
    private static final int ENTITY_TIME = 40;
    private static final double FIXED_RADIUS = 40.0;
    private static final double SMALL_SPHERE_RADIUS = 0.3;
    private static final double SPHERE_DISTANCE = 0.8;
    private static final double EXPANSION_SPEED = 3.0;

    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null || !(world instanceof ServerLevel)) return;

        ServerLevel serverLevel = (ServerLevel) world;
        int playerId = entity.m_19879_();
        // A fresh RoomData only exists locally until the put below stores it, which is what lets
        // updateRoom find it afterwards.
        RoomData data = PLAYER_ROOMS.getOrDefault(playerId, new RoomData());

        umpremake.LOGGER.debug("[ROOM] Player {} state: {}", playerId, data.state);

        switch (data.state) {
            case 0:
                startRoom(serverLevel, entity, data);
                break;
            case 1:
            case 2:
            case 3:
                dismissRoom(serverLevel, entity, data);
                break;
        }

        // Stored unconditionally, so even a dismissed room keeps its entry in state 0 and a later
        // execute reuses it.
        PLAYER_ROOMS.put(playerId, data);
    }

    /**
     * Does nothing until execute has stored an entry, and does nothing in state 0, so an idle or
     * unknown entity costs only a map lookup.
     */
    public static void updateRoom(LevelAccessor world, Entity entity) {
        if (entity == null) return;

        int playerId = entity.m_19879_();
        RoomData data = PLAYER_ROOMS.get(playerId);
        if (data == null) return;

        if (!(world instanceof ServerLevel)) return;

        ServerLevel serverLevel = (ServerLevel) world;

        switch (data.state) {
            case 1:
                updateChargingPhase(serverLevel, entity, data);
                break;
            case 2:
                updateEntityPhase(serverLevel, entity, data);
                break;
            case 3:
                updateSpherePhase(serverLevel, entity, data);
                // Add projectile redirection when room is active
                redirectProjectilesInRoom(serverLevel, entity, data);
                break;
        }
    }

    /**
     * Passes the live centre and radius, so redirection uses exactly the sphere the getters
     * report.
     */
    private static void redirectProjectilesInRoom(ServerLevel serverLevel, Entity caster, RoomData data) {
        // Call the RoomProjectileRedirectProcedure
        RoomProjectileRedirectProcedure.execute(serverLevel, caster,
                data.centerX, data.centerY, data.centerZ, data.radius);
    }

    // ========== PHASE 1: START ROOM ==========
    private static void startRoom(ServerLevel serverLevel, Entity entity, RoomData data) {
        // Get yaw for positioning
        data.yaw = entity.m_146908_();

        // Calculate position in front of player
        double radYaw = Math.toRadians(-data.yaw);
        // The yaw is negated before sin and cos so the point lands in front of the entity. With
        // yaw 0 the offset is (0, +0.8) on X and Z, and with yaw 90 it is (-0.8, 0).
        data.sphereX = entity.m_20185_() + Math.sin(radYaw) * SPHERE_DISTANCE;
        // Half the entity's height puts the sphere at mid-body rather than at the feet.
        data.sphereY = entity.m_20186_() + entity.m_20206_() * 0.5;
        data.sphereZ = entity.m_20189_() + Math.cos(radYaw) * SPHERE_DISTANCE;

        // Set center
        data.centerX = data.sphereX;
        data.centerY = data.sphereY;
        data.centerZ = data.sphereZ;
        // The centre is copied once from the sphere point and never moves afterwards, even if the
        // caster walks away.
        data.radius = FIXED_RADIUS;
        // Timer and flags are reset here because dismissRoom leaves timer and the voice flags at
        // their old values.
        data.state = 1;
        data.timer = 0;
        data.entitySpawned = false;
        data.sphereCreated = false;
        data.voice1Played = false;
        data.voice2Played = false;
        data.casterId = entity.m_19879_();
        data.casterUUID = entity.m_20148_();

        // Play FIRST voice line (LAW_TRAFALGAR)
        playVoiceSound(serverLevel, data.centerX, data.centerY, data.centerZ,
                (SoundEvent)umpremakeSoundEvents.LAW_TRAFALGAR.get(), 1.0f, 1.0f);
        // Marked as played straight away, since the first line only plays on entry and nothing
        // later checks this flag.
        data.voice1Played = true;

        // Send message to player
        if (entity instanceof Player) {
            ((Player)entity).m_5661_(Component.m_237113_("§b§lSigh..."), true);
        }

        // Swing the main hand
        if (entity instanceof LivingEntity) {
            LivingEntity living = (LivingEntity)entity;
            living.m_21011_(InteractionHand.MAIN_HAND, true);
        }
    }

    // ========== PHASE 2: CHARGING (60 ticks) ==========
    private static void updateChargingPhase(ServerLevel serverLevel, Entity entity, RoomData data) {
        // The timer is incremented before the checks, so the tick-50 spawn happens on the 50th
        // call after execute and the phase change on the 60th.
        data.timer++;

        // Small swirling sphere at chest level
        ServerPlayer caster = entity instanceof ServerPlayer ? (ServerPlayer)entity : null;
        if (caster != null) {
            createSmallSwirlingSphere(serverLevel, caster, data);
        }

        // At tick 50: Create expanding sphere and spawn entity
        if (data.timer == 50 && !data.entitySpawned) {
            // The entitySpawned guard keeps a second spawn from happening if the timer were ever
            // held at 50.
            spawnEntityAndExpand(serverLevel, entity, data);
            data.entitySpawned = true;
        }

        // At tick 60: Play voice 2 and move to next phase
        if (data.timer >= CHARGE_TIME) {
            // The voice2Played guard plays the ROOM line and message only once, although the state
            // change below also ends this branch after one pass.
            if (!data.voice2Played) {
                playVoiceSound(serverLevel, data.centerX, data.centerY, data.centerZ,
                        (SoundEvent)umpremakeSoundEvents.LAW_ROOM.get(), 1.2f, 1.0f);
                data.voice2Played = true;

                if (entity instanceof Player) {
                    ((Player)entity).m_5661_(Component.m_237113_("§b§l§nROOM!"), true);
                }
            }

            // The timer is reset so updateEntityPhase counts its 40 calls from zero.
            data.state = 2;
            data.timer = 0;
        }
    }

    private static void createSmallSwirlingSphere(ServerLevel serverLevel, ServerPlayer caster, RoomData data) {
        Vec3 pos = new Vec3(data.sphereX, data.sphereY, data.sphereZ);
        // The sine term swings the factor between 0.6 and 1.0, so pulse runs from 0.18 to 0.30.
        // Times 2.2 that gives about 0.40 to 0.66, so the floor of 0.35 is never reached.
        double pulse = SMALL_SPHERE_RADIUS * (0.8 + 0.2 * Math.sin(data.timer * 0.18));
        // Visuals are sent only on even timer values, halving the packet rate while keeping the
        // swirl.
        if (data.timer % 2 == 0) {
            OpeOpeVisualDriver.roomCharge(serverLevel, caster, pos, Math.max(0.35, pulse * 2.2));
        }
    }

    // ========== PHASE 3: SPAWN + EXPANSION ==========
    private static void spawnEntityAndExpand(ServerLevel serverLevel, Entity player, RoomData data) {
        // Spawn entity
        Entity roomEntity = ((EntityType<?>)MinepieceModEntities.ENTITY_HAOSHOKU_HAKI_2.get())
                .m_262496_(serverLevel, BlockPos.m_274561_(data.sphereX, data.sphereY, data.sphereZ),
                        MobSpawnType.MOB_SUMMONED);

        // The spawn can return null, in which case no entity is tracked and no burst is played,
        // though charging still goes on to state 2.
        if (roomEntity != null) {
            roomEntity.m_20242_(true);
            roomEntity.f_19794_ = true;

            // Set texture if it's a custom entity
            if (roomEntity instanceof EntityHaoshokuHaki2Entity) {
                ((EntityHaoshokuHaki2Entity)roomEntity).setTexture("haki_blue");
            }

            // Kept so that updateEntityPhase can pin it and dismissRoom or cleanupPlayer can
            // remove it.
            data.roomEntity = roomEntity;

            // Start synchronized expansion
            createSynchronizedExpansion(serverLevel, player, data);
        }
    }

    private static void createSynchronizedExpansion(ServerLevel serverLevel, Entity entity, RoomData data) {
        // The burst and the beacon sound are skipped entirely for casters that are not server
        // players.
        if (!(entity instanceof ServerPlayer)) return;

        Vec3 pos = new Vec3(data.sphereX, data.sphereY, data.sphereZ);
        OpeOpeVisualDriver.roomBurst(serverLevel, entity, pos, 32.0);
        playSound(serverLevel, data.sphereX, data.sphereY, data.sphereZ, "block.beacon.activate", 1.8f, 1.6f);
    }

    // ========== PHASE 4: ENTITY CALCULATING (40 ticks) ==========
    private static void updateEntityPhase(ServerLevel serverLevel, Entity entity, RoomData data) {
        data.timer++;

        // Keep entity in place
        if (data.roomEntity != null && data.roomEntity.m_6084_()) {
            // Position and motion are re-set on every call, so the entity cannot drift away from
            // the fixed centre during the hold.
            data.roomEntity.m_6021_(data.centerX, data.centerY, data.centerZ);
            data.roomEntity.m_20256_(Vec3.f_82478_);
        }

        // After 40 ticks, move to sphere phase and discard entity
        if (data.timer >= ENTITY_TIME) {
            // The reference is cleared after discarding so the later dismiss and cleanup paths do
            // not touch a removed entity.
            if (data.roomEntity != null) {
                data.roomEntity.m_146870_();
                data.roomEntity = null;
            }

            // Move to sphere phase
            data.state = 3;
            data.timer = 0;
            // Set after discarding the entity, so state 3 never starts with a tracked entity.
            data.sphereCreated = true;

            playSound(serverLevel, data.centerX, data.centerY, data.centerZ,
                    "block.beacon.activate", 2.0f, 1.8f);

            if (entity instanceof Player) {
                ((Player)entity).m_5661_(Component.m_237113_("§b§lROOM §aACTIVE§r §7- Tact & Shambles available!"), true);
            }
        }
    }

    // ========== PHASE 5: SPHERE EXISTS (DURATION) ==========
    private static void updateSpherePhase(ServerLevel serverLevel, Entity entity, RoomData data) {
        // In state 3 the timer only drives the once-per-20-calls pulse and effects; the room has
        // no end on its own and lasts until execute dismisses it.
        data.timer++;

        // Keep radius permanent
        data.radius = FIXED_RADIUS;
        // The dome is refreshed on every call, while the pulse and the effects below run only when
        // the timer is a multiple of 20.
        Vec3 center = new Vec3(data.centerX, data.centerY, data.centerZ);
        OpeOpeVisualDriver.refreshRoomDome(serverLevel, entity, center, data.radius);

        // Visual effects output
        if (data.timer % 20 == 0) {
            OpeOpeVisualDriver.roomPulse(serverLevel, center, data.radius, data.timer);
        }

        // Apply effects to entities inside
        if (data.timer % 20 == 0) { // Apply every second
            // The effects last 30 and 40 ticks but are reapplied every 20 calls, so they overlap
            // while a target stays inside and run out shortly after it leaves.
            applyRoomEffects(serverLevel, entity, data.centerX, data.centerY, data.centerZ, data.radius);
        }
    }

    // ========== PHASE 6: DISMISS ROOM ==========
    private static void dismissRoom(ServerLevel serverLevel, Entity entity, RoomData data) {
        // Clean up entity if still exists
        if (data.roomEntity != null && data.roomEntity.m_6084_()) {
            // The field itself is not cleared here; a later spawn overwrites it.
            data.roomEntity.m_146870_();
        }

        // Play dismissal sound
        playSound(serverLevel, data.centerX, data.centerY, data.centerZ,
                "block.beacon.deactivate", 2.0f, 1.2f);

        if (entity instanceof Player) {
            ((Player)entity).m_5661_(Component.m_237113_("§7Room dismissed"), true);
        }

        // Visual failures are swallowed so that the reset below always runs and the room cannot
        // get stuck in an active state.
        try {
            OpeOpeVisualDriver.roomPulse(serverLevel, new Vec3(data.centerX, data.centerY, data.centerZ), data.radius, data.timer);
            OpeOpeVisualDriver.discardRoomDome(serverLevel, entity);
        } catch (Exception ignored) {}

        // Reset data
        data.state = 0;
        // The centre, timer and flags are left as they were; startRoom recomputes them on the next
        // use.
        data.radius = FIXED_RADIUS; // Reset to fixed radius
        data.entitySpawned = false;
        data.sphereCreated = false;
        data.casterUUID = null;
    }

    /**
     * A cheap box query comes first, then the exact sphere test on each candidate, so corner
     * entities inside the box are excluded.
     */
    private static void applyRoomEffects(ServerLevel serverLevel, Entity caster, double x, double y, double z, double radius) {
        AABB effectBox = new AABB(
                x - radius, y - radius, z - radius,
                x + radius, y + radius, z + radius
        );

        List<Entity> entities = serverLevel.m_45976_(Entity.class, effectBox);

        for (Entity target : entities) {
            // The caster is compared by reference and never affects itself.
            if (target == caster) continue;

            if (target instanceof LivingEntity) {
                // A target 30 blocks east and 30 blocks up sits at distance sqrt(1800), about
                // 42.4, which is outside radius 40 and gets no effects despite being in the box.
                double distance = Math.sqrt(target.m_20275_(x, y, z));
                if (distance < radius) {
                    LivingEntity living = (LivingEntity)target;
                    // Apply slowness and weakness
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1, false, false));
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 30, 0, false, false));
                    // Mark targets with glowing
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0, false, false));
                }
            }
        }
    }

    // ========== SOUND HELPERS ==========
    private static void playVoiceSound(ServerLevel serverLevel, double x, double y, double z,
                                       SoundEvent sound, float volume, float pitch) {
        // Voice lines use the PLAYERS sound category, while playSound uses NEUTRAL.
        serverLevel.m_5594_(null, BlockPos.m_274561_(x, y, z),
                sound, SoundSource.PLAYERS, volume, pitch);
    }

    private static void playSound(ServerLevel serverLevel, double x, double y, double z,
                                  String soundName, float volume, float pitch) {
        // A name without a namespace, like the beacon names used here, resolves in the minecraft
        // namespace.
        ResourceLocation soundLoc = new ResourceLocation(soundName);
        SoundEvent soundEvent = ForgeRegistries.SOUND_EVENTS.getValue(soundLoc);
        // An unknown name makes the sound silently skipped rather than failing.
        if (soundEvent != null) {
            serverLevel.m_5594_(null, BlockPos.m_274561_(x, y, z),
                    soundEvent, SoundSource.NEUTRAL, volume, pitch);
        }
    }

    // ========== PUBLIC GETTERS ==========
    public static boolean hasActiveRoom(Entity player) {
        if (player == null) return false;
        RoomData data = PLAYER_ROOMS.get(player.m_19879_());
        // Only state 3 counts as active, so a charging or holding room reads as no room.
        return data != null && data.state == 3;
    }

    public static boolean isInsideRoom(Entity player, double x, double y, double z) {
        if (!hasActiveRoom(player)) return false;

        RoomData data = PLAYER_ROOMS.get(player.m_19879_());
        double distSq = (x - data.centerX) * (x - data.centerX) +
                (y - data.centerY) * (y - data.centerY) +
                (z - data.centerZ) * (z - data.centerZ);
        // The squared distances are compared strictly, so a point exactly 40 blocks from the
        // centre is outside. An offset of (30, 0, 30) gives 1800, which is not below 1600, so the
        // result is false.
        return distSq < data.radius * data.radius;
    }

    public static double getRoomRadius(Entity player) {
        // Returns 0 rather than failing when there is no active room, so callers cannot tell an
        // inactive room from a zero radius.
        if (!hasActiveRoom(player)) return 0;
        RoomData data = PLAYER_ROOMS.get(player.m_19879_());
        return data.radius;
    }

    public static Vec3 getRoomCenter(Entity player) {
        // Callers must handle null, which is returned whenever the room is not in state 3.
        if (!hasActiveRoom(player)) return null;
        RoomData data = PLAYER_ROOMS.get(player.m_19879_());
        return new Vec3(data.centerX, data.centerY, data.centerZ);
    }

    public static void cleanupPlayer(Entity player) {
        if (player == null) return;
        int playerId = player.m_19879_();
        RoomData data = PLAYER_ROOMS.get(playerId);
        // Whatever entity is still tracked is removed first, because removing the map entry loses
        // the only reference to it.
        if (data != null && data.roomEntity != null) {
            data.roomEntity.m_146870_();
        }
        PLAYER_ROOMS.remove(playerId);
        try {
            // Dome removal needs a ServerLevel, so on any other level type only the second visual
            // clear runs.
            if (player.m_9236_() instanceof ServerLevel sl) OpeOpeVisualDriver.discardRoomDome(sl, player);
        } catch (Exception ignored) {}
        // Each visual clear has its own try block, so a failure in dome removal does not stop
        // OpeVisuals.clear from running.
        try {
            OpeVisuals.clear(player);
        } catch (Exception ignored) {}
    }
}
