/*
 * Runs a timed spherical "room" ability for one NPC, keeping a per-entity record in a static map
 * keyed by the NPC's integer id. execute sets the room's center 0.8 blocks ahead of the NPC at
 * half its height and plays sounds and particles. It then spawns a room entity and starts a
 * background thread. That thread posts work to the server executor: two seconds pinning the
 * entity, then 25 seconds of particle shell, then dismissNPCRoom, which resets state to 0. The
 * public queries, cleanup methods and updateNPCs read and clear the same map, and updateNPCs
 * force-dismisses rooms older than the 30-second cooldown.
 */
package net.mcreator.umpremake.procedures;

import java.util.HashMap;
import java.util.UUID;

import net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.procedures.ParticleGeneratorCircleProcedure;
import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public class NPCLawSimpleRoomProcedure {

    /**
     * Mutable per-NPC record shared between execute, the background threads' posted tasks and the
     * public queries; state 1 means a room is running and 0 means idle.
     */
    private static class NPCRoomData {
        public int state = 0;
        /**
         * The center is copied from the sphere point in execute, so both triples hold the same
         * coordinates.
         */
        public double centerX, centerY, centerZ;
        public double sphereX, sphereY, sphereZ;
        public double radius = 64.0;
        public Entity roomEntity = null;
        /**
         * Wall-clock milliseconds from System.currentTimeMillis, compared against COOLDOWN_MS.
         */
        public long activationTime = 0;
        public float yaw = 0.0f;
        /**
         * Stored so hasActiveRoom can reject a record whose integer key now belongs to a different
         * entity.
         */
        public UUID npcUUID = null;
    }

    /**
     * Keyed by the value of m_19879_ on the NPC; a record is only stored after execute has filled
     * it.
     */
    private static final HashMap<Integer, NPCRoomData> NPC_ROOMS = new HashMap<>();
    /**
     * The timed phases total about 27 seconds (2 s plus 25 s), so a normal run returns to state 0
     * before this 30-second window ends.
     */
    private static final long COOLDOWN_MS = 30000;
    /**
     * Starting radius of the expanding rings in createNPCExpansionEffect.
     */
    private static final double SMALL_SPHERE_RADIUS = 0.3;
    private static final double SPHERE_DISTANCE = 0.8;
    private static final double FIXED_RADIUS = 64.0;

    /**
     * Entry point; it does nothing unless the world is a ServerLevel and the NPC is non-null.
     */
    public static void execute(LevelAccessor world, Entity npc) {
        if (npc == null || !(world instanceof ServerLevel serverLevel)) return;
        
        int npcId = npc.m_19879_();
        // A fresh record is used for an unseen NPC; it enters the map only at the put further
        // down.
        NPCRoomData data = NPC_ROOMS.getOrDefault(npcId, new NPCRoomData());
        
        // A running room blocks re-activation until 30 seconds after its activation time; after
        // that the whole setup runs again over the same record.
        if (data.state == 1) {
            long timeSinceActivation = System.currentTimeMillis() - data.activationTime;
            if (timeSinceActivation < COOLDOWN_MS) {
                return;
            }
        }
        
        data.yaw = npc.m_146908_();
        // Negating the yaw before sin/cos puts the point in front of the NPC; for yaw 90, radYaw
        // is -π/2, so X shifts by -0.8 and Z by about 0.
        double radYaw = Math.toRadians(-data.yaw);
        
        data.sphereX = npc.m_20185_() + Math.sin(radYaw) * SPHERE_DISTANCE;
        // Half the value of m_20206_ above the base Y; a value of 1.8 gives an offset of 0.9.
        data.sphereY = npc.m_20186_() + npc.m_20206_() * 0.5;
        data.sphereZ = npc.m_20189_() + Math.cos(radYaw) * SPHERE_DISTANCE;
        
        data.centerX = data.sphereX;
        data.centerY = data.sphereY;
        data.centerZ = data.sphereZ;
        
        data.radius = FIXED_RADIUS;
        data.state = 1;
        data.activationTime = System.currentTimeMillis();
        data.npcUUID = npc.m_20148_();
        
        serverLevel.m_5594_(null, BlockPos.m_274561_(data.centerX, data.centerY, data.centerZ), 
            umpremakeSoundEvents.LAW_TRAFALGAR.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
        
        // Устанавливаем анимацию удара рукой
        if (npc instanceof LivingEntity livingEntity) {
            // Called with InteractionHand.MAIN_HAND and true so the NPC plays its arm-swing
            // animation along with the sounds.
            livingEntity.m_21011_(InteractionHand.MAIN_HAND, true);
        }
        
        createNPCSmallSwirlingSphere(serverLevel, data);
        
        serverLevel.m_5594_(null, BlockPos.m_274561_(data.centerX, data.centerY, data.centerZ), 
            umpremakeSoundEvents.LAW_ROOM.get(), SoundSource.HOSTILE, 1.2f, 1.0f);
        
        createNPCExpansionEffect(serverLevel, data);
        
        spawnNPCEntity(serverLevel, npc, data);

        // Выброс радиального импульса (OpeOpe burst) и визуальные данные
        net.mcreator.umpremake.procedures.OpeOpeVisualDriver.roomBurst(serverLevel, npc, new Vec3(data.centerX, data.centerY, data.centerZ), FIXED_RADIUS * 0.8);
        
        NPC_ROOMS.put(npcId, data);
        
        // Runs last, so the threads read a record that already has its center, entity and state
        // set.
        startNPCUpdates(serverLevel, npc, data);
    }

    private static void createNPCSmallSwirlingSphere(ServerLevel serverLevel, NPCRoomData data) {
        // The angle argument steps by 3.6 degrees, so 100 calls sweep 0 to 356.4, a full turn
        // around the sphere point.
        for (int i = 0; i < 100; ++i) {
            double radius = 2.0;
            double additionalRadius = 0.3;
            
            ParticleGeneratorCircleProcedure.execute(serverLevel, 30.0, 0.0, additionalRadius, 
                additionalRadius, radius, data.sphereX, data.sphereX, data.sphereY, data.sphereY, 
                i * 3.6, data.sphereZ, data.sphereZ, "minepiece:particle_blue");
        }
        
        serverLevel.m_8767_(ParticleTypes.f_123747_, data.sphereX, data.sphereY, data.sphereZ, 
            5, 0.5, 0.5, 0.5, 0.0);
    }

    private static void createNPCExpansionEffect(ServerLevel serverLevel, NPCRoomData data) {
        // Each of the 20 rings is 3 blocks wider than the last, from 0.3 to 57.3, and its angle
        // argument rotates by 18 degrees, covering 0 to 342.
        for (int i = 0; i < 20; ++i) {
            double currentRadius = SMALL_SPHERE_RADIUS + i * 3.0;
            double radius2 = FIXED_RADIUS * 0.9;
            
            ParticleGeneratorCircleProcedure.execute(serverLevel, 40.0, 0.0, currentRadius, 
                radius2, 4.0, data.sphereX, data.sphereX, data.sphereY, data.sphereY, 
                i * 18, data.sphereZ, data.sphereZ, "minepiece:particle_blue");
        }
        
        serverLevel.m_5594_(null, BlockPos.m_274561_(data.sphereX, data.sphereY, data.sphereZ), 
            SoundEvents.f_11736_, SoundSource.HOSTILE, 1.8f, 1.6f);
    }

    private static void spawnNPCEntity(ServerLevel serverLevel, Entity npc, NPCRoomData data) {
        // Discards any room entity left from an earlier activation so only one exists per record.
        if (data.roomEntity != null && data.roomEntity.m_6084_()) {
            data.roomEntity.m_146870_();
        }
        
        Entity entity = MinepieceModEntities.ENTITY_HAOSHOKU_HAKI_2.get()
            .m_262496_(serverLevel, BlockPos.m_274561_(data.sphereX, data.sphereY, data.sphereZ), 
            MobSpawnType.MOB_SUMMONED);
        
        // The entity is configured only if the spawn returned one; otherwise roomEntity keeps its
        // previous reference.
        if (entity != null) {
            entity.m_20242_(true);
            entity.f_19794_ = true;
            // Gives the entity a random facing from the level's random source scaled by 360.
            entity.m_146922_(serverLevel.f_46441_.m_188501_() * 360);
            
            if (entity instanceof EntityHaoshokuHaki2Entity haoshokuRoom) {
                haoshokuRoom.setTexture("haki_blue");
                haoshokuRoom.m_20331_(true);
                haoshokuRoom.m_21557_(true);
                // The persistent boolean is_npc_room marks this entity as spawned by an NPC room.
                haoshokuRoom.getPersistentData().m_128379_("is_npc_room", true);
            }
            
            // Repositions to the exact sphere point, because the spawn used a rounded block
            // position.
            entity.m_7678_(data.sphereX, data.sphereY, data.sphereZ, entity.m_146908_(), entity.m_146909_());
            data.roomEntity = entity;
        }
    }

    /**
     * A plain thread only sleeps and schedules; every entity and particle call is posted through
     * m_7654_().execute to run on the server side.
     */
    private static void startNPCUpdates(ServerLevel serverLevel, Entity npc, NPCRoomData data) {
        final double updateInterval = 50.0;
        final long totalDuration = 2000;
        
        new Thread(() -> {
            try {
                long startTime = System.currentTimeMillis();
                
                while (System.currentTimeMillis() - startTime < totalDuration) {
                    long currentTime = System.currentTimeMillis();
                    
                    // The elapsed time is captured before posting, so the ambient pattern uses the
                    // loop's own clock, not the time the task runs.
                    serverLevel.m_7654_().execute(() -> {
                        // Stops acting if the NPC fails the m_6084_ check or the room was
                        // dismissed or cleaned up meanwhile.
                        if (!npc.m_6084_() || data.state != 1) return;
                        
                        if (data.roomEntity != null && data.roomEntity.m_6084_()) {
                            // Pins the room entity at the center and zeroes its motion on every 50
                            // ms pass.
                            data.roomEntity.m_6021_(data.centerX, data.centerY, data.centerZ);
                            data.roomEntity.m_20256_(Vec3.f_82478_);
                        }
                        
                        createNPCAmbientParticles(serverLevel, data, currentTime - startTime);
                    });
                    
                    Thread.sleep((long) updateInterval);
                }
                
                serverLevel.m_7654_().execute(() -> {
                    // If this guard fails, the sphere phase never starts and state stays 1 until
                    // updateNPCs or cleanup clears it.
                    if (!npc.m_6084_() || data.state != 1) return;
                    
                    if (data.roomEntity != null && data.roomEntity.m_6084_()) {
                        data.roomEntity.m_146870_();
                        data.roomEntity = null;
                    }
                    
                    startNPCSpherePhase(serverLevel, npc, data);
                });
                
            } catch (InterruptedException e) {
                // An interrupt ends the loop early, and the hand-off to the sphere phase is
                // skipped.
                e.printStackTrace();
            }
        }).start();
    }

    private static void createNPCAmbientParticles(ServerLevel serverLevel, NPCRoomData data, long time) {
        // Converts milliseconds into 50 ms steps; the ring fires when the integer step is a
        // multiple of 5, about every quarter second.
        double t = time / 50.0;
        
        if ((int)t % 5 == 0) {
            for (int i = 0; i < 12; i++) {
                // Twelve points, 30 degrees apart, on a circle of radius 1 around the center.
                double angle = Math.toRadians(i * 30);
                double radius = 1.0;
                
                serverLevel.m_8767_(ParticleTypes.f_175830_,
                    data.centerX + Math.cos(angle) * radius,
                    data.centerY,
                    data.centerZ + Math.sin(angle) * radius,
                    2, 0.1, 0.1, 0.1, 0.02);
            }
        }
    }

    private static void startNPCSpherePhase(ServerLevel serverLevel, Entity npc, NPCRoomData data) {
        final double updateInterval = 50.0;
        // About 25 seconds of visuals at one pass per 50 ms before the room is dismissed.
        final long totalDuration = 25000;
        
        new Thread(() -> {
            try {
                long startTime = System.currentTimeMillis();
                
                while (System.currentTimeMillis() - startTime < totalDuration) {
                    long currentTime = System.currentTimeMillis();
                    // The step count drives every cadence below; for example, at t = 60 all five
                    // effects fire.
                    double t = (currentTime - startTime) / updateInterval;
                    
                    serverLevel.m_7654_().execute(() -> {
                        if (!npc.m_6084_() || data.state != 1) return;
                        
                        if ((int)t % 3 == 0) {
                            createNPCRoomCircle(serverLevel, data, t);
                        }
                        
                        if ((int)t % 2 == 0) {
                            createNPCSphereShell(serverLevel, data, t);
                        }
                        
                        if ((int)t % 2 == 0) {
                            createNPCAmbientSphereParticles(serverLevel, data);
                        }
                        
                        // Every 20 steps, one burst is spread over most of the room volume and a
                        // small one sits at the center.
                        if ((int)t % 20 == 0) {
                            serverLevel.m_8767_(ParticleTypes.f_175830_, 
                                data.centerX, data.centerY, data.centerZ, 
                                50, data.radius * 0.8, data.radius * 0.5, data.radius * 0.8, 0.1);
                        }
                        
                        if ((int)t % 20 == 0) {
                            serverLevel.m_8767_(ParticleTypes.f_175830_, 
                                data.centerX, data.centerY, data.centerZ, 
                                5, 1.0, 1.0, 1.0, 0.05);
                        }
                    });
                    
                    Thread.sleep((long) updateInterval);
                }
                
                // Dismissal runs even if the guard above has been skipping ticks, so the room
                // entity and dome are still removed.
                serverLevel.m_7654_().execute(() -> 
                    dismissNPCRoom(serverLevel, npc, data)
                );
                
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    private static void createNPCRoomCircle(ServerLevel serverLevel, NPCRoomData data, double t) {
        // A random start angle makes each ring's 72 points, 5 degrees apart, land in different
        // spots while still closing the full 360.
        double angle = Math.toRadians(Math.random() * 360);
        double radius = data.radius;
        
        for (int k = 0; k < 72; k += 1) {
            double currentAngle = angle + Math.toRadians(k * 5);
            double x = data.centerX + Math.sin(currentAngle) * radius;
            double z = data.centerZ + Math.cos(currentAngle) * radius;
            // Vertical jitter of up to ±1.5 blocks thickens the ring into a band.
            double y = data.centerY + (Math.random() - 0.5) * 3.0;
            
            serverLevel.m_8767_(ParticleTypes.f_175830_, 
                x, y, z, 2, 0.1, 0.2, 0.1, 0.05);
        }
    }

    private static void createNPCSphereShell(ServerLevel serverLevel, NPCRoomData data, double t) {
        int latitudes = 12;
        int longitudes = 24;
        
        for (int i = 0; i < latitudes; i++) {
            // Theta runs from 0 up to 165 degrees in 15-degree steps, so the ring of points at the
            // bottom pole is never drawn.
            double theta = Math.PI * i / latitudes;
            double sinTheta = Math.sin(theta);
            double cosTheta = Math.cos(theta);
            
            for (int j = 0; j < longitudes; j++) {
                // About 30 percent of the points are skipped at random each pass, which makes the
                // shell flicker.
                if (Math.random() > 0.7) continue;
                
                // Adding t*0.02 to phi slowly rotates the whole shell as the steps advance.
                double phi = 2 * Math.PI * j / longitudes + t * 0.02;
                double sinPhi = Math.sin(phi);
                double cosPhi = Math.cos(phi);
                
                double x = data.centerX + data.radius * sinTheta * cosPhi;
                double y = data.centerY + data.radius * cosTheta;
                double z = data.centerZ + data.radius * sinTheta * sinPhi;
                
                serverLevel.m_8767_(ParticleTypes.f_175830_, 
                    x, y, z, 1, 0.05, 0.05, 0.05, 0.03);
            }
        }
    }

    private static void createNPCAmbientSphereParticles(ServerLevel serverLevel, NPCRoomData data) {
        for (int i = 0; i < 15; i++) {
            // Samples a cube of side 2×radius around the center; only points inside the sphere are
            // kept, about 52 percent of the samples.
            double x = data.centerX + (Math.random() - 0.5) * data.radius * 2;
            double y = data.centerY + (Math.random() - 0.5) * data.radius * 2;
            double z = data.centerZ + (Math.random() - 0.5) * data.radius * 2;
            
            double dx = x - data.centerX;
            double dy = y - data.centerY;
            double dz = z - data.centerZ;
            double distSq = dx * dx + dy * dy + dz * dz;
            
            if (distSq < data.radius * data.radius) {
                serverLevel.m_8767_(ParticleTypes.f_175830_, 
                    x, y, z, 1, 0.1, 0.1, 0.1, 0.05);
            }
        }
    }

    private static void dismissNPCRoom(ServerLevel serverLevel, Entity npc, NPCRoomData data) {
        // Only the entity is removed here; the map entry stays, so a later execute reuses it.
        if (data.roomEntity != null && data.roomEntity.m_6084_()) {
            data.roomEntity.m_146870_();
        }
        
        for (int i = 0; i < 50; i++) {
            double angle1 = Math.random() * Math.PI * 2;
            double angle2 = Math.random() * Math.PI;
            // Start points lie on a shell between 0.8 and 1.2 times the room radius.
            double radius = data.radius * (0.8 + Math.random() * 0.4);
            
            double startX = data.centerX + Math.sin(angle2) * Math.cos(angle1) * radius;
            double startY = data.centerY + Math.cos(angle2) * radius;
            double startZ = data.centerZ + Math.sin(angle2) * Math.sin(angle1) * radius;
            
            // Count is 0 here, and the three offset arguments are a quarter of the vector back
            // toward the center.
            serverLevel.m_8767_(ParticleTypes.f_175830_, 
                startX, startY, startZ, 0, 
                (data.centerX - startX) * 0.25, 
                (data.centerY - startY) * 0.25, 
                (data.centerZ - startZ) * 0.25, 
                0.8);
        }
        
        serverLevel.m_5594_(null, BlockPos.m_274561_(data.centerX, data.centerY, data.centerZ), 
            SoundEvents.f_11738_, SoundSource.HOSTILE, 2.0f, 1.2f);
        // Снятие визуального купола
        net.mcreator.umpremake.procedures.OpeOpeVisualDriver.discardRoomDome(serverLevel, npc);
        // Returning to state 0 makes hasActiveRoom false and lets execute run again without
        // waiting for the cooldown.
        data.state = 0;
        data.roomEntity = null;
    }

    public static boolean hasActiveRoom(Entity npc) {
        if (npc == null || !npc.m_6084_()) return false;
        NPCRoomData data = NPC_ROOMS.get(npc.m_19879_());
        // Requires a running room and a matching UUID, so a reused integer id does not report
        // another entity's room.
        return data != null && data.state == 1 && data.npcUUID != null && data.npcUUID.equals(npc.m_20148_());
    }

    public static Vec3 getRoomCenter(Entity npc) {
        // Returns null whenever no room is active, so callers must check for it.
        if (!hasActiveRoom(npc)) return null;
        NPCRoomData data = NPC_ROOMS.get(npc.m_19879_());
        return new Vec3(data.centerX, data.centerY, data.centerZ);
    }

    public static double getRoomRadius(Entity npc) {
        // Returns 0.0 when inactive; otherwise the fixed 64.0 set by execute.
        if (!hasActiveRoom(npc)) return 0.0;
        NPCRoomData data = NPC_ROOMS.get(npc.m_19879_());
        return data.radius;
    }

    /**
     * Removes the record outright and discards the dome when the NPC's level is a ServerLevel; any
     * running thread still holds its own reference to the record.
     */
    public static void cleanupNPC(Entity npc) {
        if (npc == null) return;
        
        int npcId = npc.m_19879_();
        NPCRoomData data = NPC_ROOMS.get(npcId);
        if (data != null && data.roomEntity != null) {
            data.roomEntity.m_146870_();
        }
        
        NPC_ROOMS.remove(npcId);
        if (npc.m_9236_() instanceof ServerLevel serverLevel) {
            net.mcreator.umpremake.procedures.OpeOpeVisualDriver.discardRoomDome(serverLevel, npc);
        }
    }

    /**
     * Discards every live room entity and empties the map; the domes are not touched here.
     */
    public static void cleanupAll() {
        for (NPCRoomData data : NPC_ROOMS.values()) {
            if (data.roomEntity != null && data.roomEntity.m_6084_()) {
                data.roomEntity.m_146870_();
            }
        }
        NPC_ROOMS.clear();
    }

    public static void updateNPCs(LevelAccessor world) {
        if (!(world instanceof ServerLevel serverLevel)) return;
        
        long currentTime = System.currentTimeMillis();
        for (NPCRoomData data : NPC_ROOMS.values()) {
            // Dismisses rooms still in state 1 more than 30 seconds after activation, for example
            // one whose sphere phase never started.
            if (data.state == 1 && (currentTime - data.activationTime) > COOLDOWN_MS) {
                Entity npc = null;
                if (data.npcUUID != null) {
                    npc = serverLevel.m_8791_(data.npcUUID);
                }
                
                // If no entity is found for the stored UUID in this level, the record stays in
                // state 1.
                if (npc != null) {
                    dismissNPCRoom(serverLevel, npc, data);
                }
            }
        }
    }
}
