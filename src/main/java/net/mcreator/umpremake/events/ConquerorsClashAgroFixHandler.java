/*
 * Tracks, per entity UUID, a pending post-clash retarget, two-way crew links and per-entity crew
 * clash permissions, all in static concurrent maps. A caller records a clash with
 * markEntityInClashMode, and at the end of each server tick onServerTick takes every due entry
 * flagged to resume. It finds that entity and its remembered opponent in each level, points a mob
 * back at the opponent or searches for another target, then drops the entry. areCrewmates reads
 * the crew links and m_5647_ values, and both the flagging and the retargeting consult it, so
 * crewmates do not resume fighting each other. snapToClashFormation separately turns two fighters
 * to face each other and, when their gap is outside a configured band, moves them onto a line at
 * the ideal spacing.
 */
package net.mcreator.umpremake.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.umpremake.config.ConquerorsClashConfig;
import net.mcreator.umpremake.config.ConquerorsPlayerConfig;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "umpremake")
public class ConquerorsClashAgroFixHandler {
    
    /**
     * One entry per entity that will retarget; a newer clash for the same UUID replaces the older
     * entry through put.
     */
    private static final Map<UUID, ClashAgroData> clashAgroMemory = new ConcurrentHashMap<>();
    /**
     * addToCrew stores each link in both directions; removeFromCrew empties sets but leaves their
     * keys in place, so getStatistics still counts those keys.
     */
    private static final Map<UUID, Set<UUID>> crewRelationships = new ConcurrentHashMap<>();
    /**
     * An entity with no entry here falls back to the global config value in canCrewmatesClash.
     */
    private static final Map<UUID, CrewSettings> crewSettings = new ConcurrentHashMap<>();
    
    /**
     * Defaults are fixed at construction; markEntityInClashMode overwrites shouldResumeCombat, and
     * agroPriority is only read back by getDebugInfo in this class.
     */
    public static class ClashAgroData {
        public UUID targetId;
        public long clashEndTime;
        public boolean shouldResumeCombat = (boolean) ConquerorsClashConfig.RESUME_COMBAT_AFTER_CLASH.get();
        public int agroPriority = 10;
    }
    
    /**
     * lastConfigChange starts at creation time and drives the thirty-minute expiry in
     * cleanOldCrewSettings.
     */
    public static class CrewSettings {
        public boolean allowConquerorClashes = (boolean) ConquerorsClashConfig.CREWMATES_CAN_CLASH.get();
        public long lastConfigChange = System.currentTimeMillis();
    }
    
    /**
     * Players take their delay and resume flag from the per-player config, other entities from the
     * global config. With a delay of 3 seconds the entry becomes due 3000 ms after this call.
     */
    public static void markEntityInClashMode(LivingEntity entity, LivingEntity opponent) {
        UUID entityId = entity.m_20148_();
        UUID opponentId = opponent.m_20148_();

        ClashAgroData data = new ClashAgroData();
        data.targetId = opponentId;

        int delaySeconds;
        boolean shouldResume;

        if (entity instanceof Player) {
            Player player = (Player) entity;
            delaySeconds = ConquerorsPlayerConfig.getCombatResumeDelay(player);
            shouldResume = ConquerorsPlayerConfig.shouldResumeCombatAfterClash(player);
        } else {
            delaySeconds = (int) ConquerorsClashConfig.COMBAT_RESUME_DELAY.get();
            shouldResume = (boolean) ConquerorsClashConfig.RESUME_COMBAT_AFTER_CLASH.get();
        }

        // The 1000L makes the product a long, so a large delay in seconds cannot overflow int
        // arithmetic.
        data.clashEndTime = System.currentTimeMillis() + (delaySeconds * 1000L);
        data.shouldResumeCombat = shouldResume;

        // Runs after the config values are applied, so a crew link always wins: the entry is kept
        // but will never resume combat.
        if (areCrewmates(entity, opponent)) {
            data.shouldResumeCombat = false;
            data.agroPriority = 1;
        }

        clashAgroMemory.put(entityId, data);
        
        System.out.println("[Clash Agro] " + entity.m_7755_().getString() + " will target " + 
                         opponent.m_7755_().getString() + " after clash. Resume: " + 
                         data.shouldResumeCombat + " in " + delaySeconds + " seconds");
    }

    /**
     * Uses a band around the configured ideal distance. With ideal 4 the band is minD 2.5 to maxD
     * 6; a gap inside it only rotates the fighters, a gap outside it moves them.
     */
    public static void snapToClashFormation(LivingEntity entity1, LivingEntity entity2) {
        if (entity1 == null || entity2 == null) return;

        try {
            double ideal = (double) ConquerorsClashConfig.CLASH_FORMATION_DISTANCE.get();
            // The floor of 2 keeps some gap for small settings: with ideal 2, minD is 2 rather
            // than 1.25 and maxD is 3.
            double minD  = Math.max(2.0, ideal * 0.625);
            double maxD  = ideal * 1.5;

            Vec3 pa = entity1.m_20182_();
            Vec3 pb = entity2.m_20182_();

            // Only X and Z count, so a height difference neither changes the band test nor moves
            // anyone vertically.
            double dx = pb.f_82479_ - pa.f_82479_, dz = pb.f_82481_ - pa.f_82481_;
            double dist = Math.sqrt(dx*dx + dz*dz);

            Vec3 axis;
            // For nearly stacked fighters the axis comes from the horizontal part of entity1's
            // m_20154_ vector, with +X as a fallback when that part is near zero, so the
            // normalising step never works on a zero vector.
            if (dist < 1e-3) {
                Vec3 look = entity1.m_20154_();
                if (look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_ < 1e-4) look = new Vec3(1, 0, 0);
                axis = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
            } else {
                axis = new Vec3(dx / dist, 0, dz / dist);
            }

            // Inside the band the fighters stay where they are. With dx 0 and dz 3, ya works out
            // to 0 degrees and yb to 180, so the two yaws always differ by half a turn.
            if (!(dist < minD) && !(dist > maxD)) {
                float ya = (float)(Math.atan2(-dx, dz) * 180.0 / Math.PI);
                float yb = (float)(Math.atan2( dx, -dz) * 180.0 / Math.PI);
                placeFighter(entity1, pa, ya);
                placeFighter(entity2, pb, yb);
                return;
            }

            // The new spots are centred on the current midpoint, so the pair shifts symmetrically
            // rather than one fighter walking to the other.
            double mx = (pa.f_82479_ + pb.f_82479_) * 0.5;
            double mz = (pa.f_82481_ + pb.f_82481_) * 0.5;

            // Example: pa at z 0, pb at z 10, ideal 4 gives axis (0,0,1) and midpoint z 5, so na
            // lands at z 3 and nb at z 7, four blocks apart. Each fighter keeps its own Y.
            Vec3 na = new Vec3(mx - axis.f_82479_ * (ideal * 0.5), pa.f_82480_, mz - axis.f_82481_ * (ideal * 0.5));
            Vec3 nb = new Vec3(mx + axis.f_82479_ * (ideal * 0.5), pb.f_82480_, mz + axis.f_82481_ * (ideal * 0.5));

            // The yaws are taken from the new spots even when a fighter later stays at its old
            // position.
            float ya = (float)(Math.atan2(-(nb.f_82479_ - na.f_82479_), (nb.f_82481_ - na.f_82481_)) * 180.0 / Math.PI);
            float yb = (float)(Math.atan2(-(na.f_82479_ - nb.f_82479_), (na.f_82481_ - nb.f_82481_)) * 180.0 / Math.PI);

            // Each fighter falls back to its current position on its own, so when only one move is
            // blocked the final gap is not the ideal distance.
            if (!collidesAt(entity1, na)) placeFighter(entity1, na, ya); else placeFighter(entity1, pa, ya);
            if (!collidesAt(entity2, nb)) placeFighter(entity2, nb, yb); else placeFighter(entity2, pb, yb);

        } catch (Exception ex) {
            // If entity2's placement throws, entity1 has already been moved and stays moved.
            System.err.println("[Clash Formation] Snap failed: " + ex.getMessage());
        }
    }

    /**
     * Places the entity at the given yaw with pitch 0. Server players are moved through
     * f_8906_.m_9774_ and other entities through m_7678_; a mob then has m_21573_().m_26573_()
     * called and null passed to m_6710_.
     */
    private static void placeFighter(LivingEntity e, Vec3 pos, float yaw) {
        if (e == null || pos == null) return;

        // Motion is zeroed both before and after the move, so the entity ends at rest whatever the
        // move call leaves behind.
        e.m_20256_(Vec3.f_82478_);
        e.f_19789_ = 0.0F;

        if (e instanceof ServerPlayer sp) {
            sp.f_8906_.m_9774_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, 0.0F);
        } else {
            e.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, 0.0F);
        }

        e.m_20256_(Vec3.f_82478_);
        e.f_19864_ = true;

        if (e instanceof Mob mob) {
            // A failure here is swallowed so the null still reaches m_6710_ below.
            try { mob.m_21573_().m_26573_(); } catch (Exception ignored) {}
            mob.m_6710_(null);
        }
    }

    /**
     * Returns true when the spot is blocked. It shifts the current bounding box by the offset to
     * dest and asks the level about that shifted box. Any exception also counts as blocked, which
     * leaves the fighter where it is.
     */
    private static boolean collidesAt(LivingEntity e, Vec3 dest) {
        try {
            AABB box = e.m_20191_().m_82386_(dest.f_82479_ - e.m_20185_(), dest.f_82480_ - e.m_20186_(), dest.f_82481_ - e.m_20189_());
            return !e.m_9236_().m_45756_(e, box);
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Only the clash memory is touched; crew links and settings remain. The log line appears only
     * when an entry existed.
     */
    public static void markEntityLeavingClashMode(LivingEntity entity) {
        UUID entityId = entity.m_20148_();

        ClashAgroData removed = clashAgroMemory.remove(entityId);
        if (removed != null) {
            System.out.println("[Clash Agro] " + entity.m_7755_().getString() + " removed from clash memory");
        }
    }
    
    /**
     * A link stored in either direction is enough, and so are equal non-null m_5647_ values. Links
     * are pairwise, not transitive: A–B and B–C do not make A and C crewmates.
     */
    public static boolean areCrewmates(LivingEntity entity1, LivingEntity entity2) {
        if (entity1 == null || entity2 == null) return false;

        UUID entity1Id = entity1.m_20148_();
        UUID entity2Id = entity2.m_20148_();

        Set<UUID> crew1 = crewRelationships.get(entity1Id);
        Set<UUID> crew2 = crewRelationships.get(entity2Id);

        if (crew1 != null && crew1.contains(entity2Id)) {
            return true;
        }
        if (crew2 != null && crew2.contains(entity1Id)) {
            return true;
        }

        if (entity1.m_5647_() != null && entity2.m_5647_() != null) {
            if (entity1.m_5647_().equals(entity2.m_5647_())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Existing settings are kept; new ones take the current config default.
     */
    public static void addToCrew(LivingEntity entity1, LivingEntity entity2) {
        UUID entity1Id = entity1.m_20148_();
        UUID entity2Id = entity2.m_20148_();

        crewRelationships.computeIfAbsent(entity1Id, k -> ConcurrentHashMap.newKeySet()).add(entity2Id);
        crewRelationships.computeIfAbsent(entity2Id, k -> ConcurrentHashMap.newKeySet()).add(entity1Id);

        crewSettings.computeIfAbsent(entity1Id, k -> new CrewSettings());
        crewSettings.computeIfAbsent(entity2Id, k -> new CrewSettings());
        
        System.out.println("[Crew] Added " + entity1.m_7755_().getString() + " and " + 
                         entity2.m_7755_().getString() + " to same crew");
    }

    /**
     * Logs even when the two were never linked. Settings are left as they are.
     */
    public static void removeFromCrew(LivingEntity entity1, LivingEntity entity2) {
        UUID entity1Id = entity1.m_20148_();
        UUID entity2Id = entity2.m_20148_();

        Set<UUID> crew1 = crewRelationships.get(entity1Id);
        Set<UUID> crew2 = crewRelationships.get(entity2Id);

        if (crew1 != null) crew1.remove(entity2Id);
        if (crew2 != null) crew2.remove(entity1Id);
        
        System.out.println("[Crew] Removed " + entity1.m_7755_().getString() + " and " + 
                         entity2.m_7755_().getString() + " from same crew");
    }

    /**
     * Creates settings when missing and always resets the timestamp, which restarts the
     * thirty-minute expiry.
     */
    public static void setCrewClashAllowed(LivingEntity entity, boolean allowed) {
        UUID entityId = entity.m_20148_();
        CrewSettings settings = crewSettings.get(entityId);

        if (settings == null) {
            settings = new CrewSettings();
            crewSettings.put(entityId, settings);
        }

        settings.allowConquerorClashes = allowed;
        settings.lastConfigChange = System.currentTimeMillis();
        
        System.out.println("[Crew] " + entity.m_7755_().getString() + " crew clash allowed: " + allowed);
    }

    /**
     * Non-crewmates may always clash. Crewmates need both per-entity flags and the global flag, so
     * with both entities set to true but the global flag false the result is false.
     */
    public static boolean canCrewmatesClash(LivingEntity entity1, LivingEntity entity2) {
        if (!areCrewmates(entity1, entity2)) {
            return true;
        }

        UUID entity1Id = entity1.m_20148_();
        UUID entity2Id = entity2.m_20148_();

        CrewSettings settings1 = crewSettings.get(entity1Id);
        CrewSettings settings2 = crewSettings.get(entity2Id);

        boolean canClash1 = settings1 != null ? settings1.allowConquerorClashes : 
                           (boolean) ConquerorsClashConfig.CREWMATES_CAN_CLASH.get();
        boolean canClash2 = settings2 != null ? settings2.allowConquerorClashes : 
                           (boolean) ConquerorsClashConfig.CREWMATES_CAN_CLASH.get();

        return canClash1 && canClash2 && (boolean) ConquerorsClashConfig.CREWMATES_CAN_CLASH.get();
    }
    
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (!GameRuleHelper.isConquerorsReworkEnabledServer()) {
            return;
        }

        // ServerTickEvent fires in a START and an END phase, so this check keeps the work to once
        // per tick.
        if (event.phase != TickEvent.Phase.END) return;
        
        // Uses wall-clock time, so a lagging server still resumes after the configured real
        // seconds.
        long currentTime = System.currentTimeMillis();
        List<UUID> toRemove = new ArrayList<>();

        // Entries whose shouldResumeCombat is false never pass the test below, so only
        // markEntityLeavingClashMode or clearAllData removes them.
        for (Map.Entry<UUID, ClashAgroData> entry : clashAgroMemory.entrySet()) {
            UUID entityId = entry.getKey();
            ClashAgroData data = entry.getValue();

            if (data.shouldResumeCombat && currentTime >= data.clashEndTime) {
                // Each level is searched, and a pair acts only when the entity and its target are
                // found in the same level.
                for (ServerLevel server : event.getServer().m_129785_()) {
                    Entity entity = server.m_8791_(entityId);
                    Entity target = server.m_8791_(data.targetId);

                    if (entity instanceof Mob mob && target instanceof LivingEntity livingTarget) {
                        // An alive target within range is retargeted unless it is a crewmate. A
                        // dead target triggers a nearest-target search. An alive target out of
                        // range, or an entity that is not a Mob, gets nothing.
                        if (livingTarget.m_6084_() && mob.m_20280_(livingTarget) < 10000) { // 100 block range
                            if (!areCrewmates(mob, livingTarget)) {
                                mob.m_6710_(livingTarget);
                                mob.m_21561_(true);
                                
                                System.out.println("[Clash Agro] " + mob.m_7755_().getString() + 
                                                 " resumed combat with " + livingTarget.m_7755_().getString());
                            } else {
                                System.out.println("[Clash Agro] " + mob.m_7755_().getString() + 
                                                 " is crewmate with " + livingTarget.m_7755_().getString() + 
                                                 " - not resuming combat");
                            }
                        } else if (!livingTarget.m_6084_()) {
                            System.out.println("[Clash Agro] " + mob.m_7755_().getString() + 
                                             " target " + livingTarget.m_7755_().getString() + 
                                             " is dead - finding new target");
                            findNewTarget(mob, server);
                        }
                    }
                }

                // The entry is dropped after this single attempt whatever happened, including when
                // neither UUID was found in any level.
                toRemove.add(entityId);
            }
        }

        toRemove.forEach(clashAgroMemory::remove);

        // Cleanup runs only on ticks where m_129921_ returns a multiple of 12000.
        if (event.getServer().m_129921_() % 12000 == 0) {
            cleanOldCrewSettings(currentTime);
        }
    }

    /**
     * Only the given level is searched for the remembered target, with the same alive, range and
     * crew filters as the tick handler. Otherwise it falls back to the nearest-target search. The
     * memory entry is left in place.
     */
    public static void forceTargetSearch(LivingEntity entity, ServerLevel level) {
        if (!(entity instanceof Mob mob)) return;

        ClashAgroData data = clashAgroMemory.get(entity.m_20148_());
        if (data != null && data.targetId != null) {
            Entity target = level.m_8791_(data.targetId);
            if (target instanceof LivingEntity livingTarget &&
                livingTarget.m_6084_() &&
                mob.m_20280_(livingTarget) < 10000 &&
                !areCrewmates(mob, livingTarget)) {

                mob.m_6710_(livingTarget);
                mob.m_21561_(true);
                return;
            }
        }

        findNewTarget(mob, level);
    }

    /**
     * The search box is the mob's box grown by 16 on each side. The smallest m_20280_ value among
     * non-crewmate living entities accepted by m_6779_ wins, and on a tie the first one found is
     * kept. With no candidate the mob's target is left unchanged.
     */
    private static void findNewTarget(Mob mob, ServerLevel level) {
        AABB searchArea = mob.m_20191_().m_82400_(16.0);
        LivingEntity bestTarget = null;
        double bestDistance = Double.MAX_VALUE;

        for (Entity entity : level.m_45933_(mob, searchArea)) {
            if (entity instanceof LivingEntity living &&
                !areCrewmates(mob, living) &&
                mob.m_6779_(living)) {

                double distance = mob.m_20280_(living);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestTarget = living;
                }
            }
        }

        if (bestTarget != null) {
            mob.m_6710_(bestTarget);
            mob.m_21561_(true);
            System.out.println("[Clash Agro] " + mob.m_7755_().getString() + 
                             " found new target: " + bestTarget.m_7755_().getString());
        }
    }

    /**
     * The first pass drops crew keys, and their settings, whose UUID is found in no level; other
     * members' sets still hold those UUIDs. The second pass drops any settings untouched for
     * thirty minutes, even for entities still present, so they revert to the config default.
     */
    private static void cleanOldCrewSettings(long currentTime) {
        // 30 × 60 × 1000 = 1,800,000 ms.
        final long THIRTY_MINUTES = 1800000L;
        
        List<UUID> toRemove = new ArrayList<>();

        for (UUID entityId : crewRelationships.keySet()) {
            boolean entityExists = false;
            for (ServerLevel server : ServerLifecycleHooks.getCurrentServer().m_129785_()) {
                if (server.m_8791_(entityId) != null) {
                    entityExists = true;
                    break;
                }
            }
            
            if (!entityExists) {
                toRemove.add(entityId);
            }
        }

        toRemove.forEach(id -> {
            crewRelationships.remove(id);
            crewSettings.remove(id);
        });

        List<UUID> oldSettings = new ArrayList<>();
        for (Map.Entry<UUID, CrewSettings> entry : crewSettings.entrySet()) {
            if (currentTime - entry.getValue().lastConfigChange > THIRTY_MINUTES) {
                oldSettings.add(entry.getKey());
            }
        }

        oldSettings.forEach(crewSettings::remove);
        
        if (!toRemove.isEmpty() || !oldSettings.isEmpty()) {
            System.out.println("[Clash Agro] Cleaned up " + toRemove.size() + " dead entities and " + 
                             oldSettings.size() + " old settings");
        }
    }

    public static String getDebugInfo(LivingEntity entity) {
        if (entity == null) return "Entity is null";
        
        UUID id = entity.m_20148_();
        ClashAgroData agroData = clashAgroMemory.get(id);
        Set<UUID> crew = crewRelationships.get(id);
        CrewSettings settings = crewSettings.get(id);
        
        StringBuilder sb = new StringBuilder();
        sb.append("=== Clash Agro Debug Info ===\n");
        sb.append("Entity: ").append(entity.m_7755_().getString()).append("\n");
        sb.append("UUID: ").append(id).append("\n");
        sb.append("Alive: ").append(entity.m_6084_()).append("\n");
        
        sb.append("\n--- Clash Memory ---\n");
        if (agroData != null) {
            sb.append("Target: ").append(agroData.targetId).append("\n");
            sb.append("Resume Combat: ").append(agroData.shouldResumeCombat).append("\n");
            // Integer division truncates: 1500 ms left shows as 1s, and 800 ms shows as READY even
            // though the tick handler will not act yet.
            long timeLeft = (agroData.clashEndTime - System.currentTimeMillis()) / 1000;
            sb.append("Time Left: ").append(timeLeft > 0 ? timeLeft + "s" : "READY").append("\n");
            sb.append("Priority: ").append(agroData.agroPriority).append("\n");
        } else {
            sb.append("None\n");
        }
        
        sb.append("\n--- Crew Info ---\n");
        if (crew != null && !crew.isEmpty()) {
            sb.append("Crew Members: ").append(crew.size()).append("\n");
            int aliveCrew = 0;
            // Counts crew UUIDs found in any level; a found entity is counted whether or not it is
            // alive.
            for (UUID crewId : crew) {
                boolean alive = false;
                for (ServerLevel server : ServerLifecycleHooks.getCurrentServer().m_129785_()) {
                    if (server.m_8791_(crewId) != null) {
                        alive = true;
                        break;
                    }
                }
                if (alive) aliveCrew++;
            }
            sb.append("Alive Crew: ").append(aliveCrew).append("/").append(crew.size()).append("\n");
        } else {
            sb.append("None\n");
        }
        
        sb.append("\n--- Crew Settings ---\n");
        if (settings != null) {
            sb.append("Allow Clashes: ").append(settings.allowConquerorClashes).append("\n");
            sb.append("Config Age: ").append((System.currentTimeMillis() - settings.lastConfigChange) / 1000).append("s\n");
        } else {
            sb.append("Default (Config: ").append(ConquerorsClashConfig.CREWMATES_CAN_CLASH.get()).append(")\n");
        }
        
        sb.append("\n--- Config Values ---\n");
        sb.append("Crewmates Can Clash: ").append(ConquerorsClashConfig.CREWMATES_CAN_CLASH.get()).append("\n");
        sb.append("Resume Combat: ").append(ConquerorsClashConfig.RESUME_COMBAT_AFTER_CLASH.get()).append("\n");
        sb.append("Resume Delay: ").append(ConquerorsClashConfig.COMBAT_RESUME_DELAY.get()).append("s\n");
        // A stored fraction such as 0.25 is shown as 25.0%.
        sb.append("Crew Clash Suppression: ").append((double) ConquerorsClashConfig.CREW_CLASH_SUPPRESSION.get() * 100).append("%\n");

        if (entity instanceof Mob mob) {
            sb.append("\n--- Current Target ---\n");
            if (mob.m_5448_() != null) {
                LivingEntity target = mob.m_5448_();
                sb.append("Target: ").append(target.m_7755_().getString()).append("\n");
                sb.append("Target Alive: ").append(target.m_6084_()).append("\n");
                sb.append("Distance: ").append(String.format("%.1f", mob.m_20270_(target))).append(" blocks\n");
                sb.append("Is Crewmate: ").append(areCrewmates(mob, target)).append("\n");
            } else {
                sb.append("No target\n");
            }
        }
        
        return sb.toString();
    }

    public static void clearAllData() {
        // The sizes are read before clearing so that the log can report what was removed.
        int memorySize = clashAgroMemory.size();
        int crewSize = crewRelationships.size();
        int settingsSize = crewSettings.size();
        
        clashAgroMemory.clear();
        crewRelationships.clear();
        crewSettings.clear();
        
        System.out.println("[Clash Agro] Cleared all data: " + memorySize + " memories, " + 
                         crewSize + " crews, " + settingsSize + " settings");
    }

    public static String getStatistics() {
        StringBuilder stats = new StringBuilder();
        stats.append("=== Clash Agro Statistics ===\n");
        stats.append("Active Clash Memories: ").append(clashAgroMemory.size()).append("\n");
        stats.append("Crew Relationships: ").append(crewRelationships.size()).append("\n");
        // Every link sits in two sets, so one A–B pair adds 2 to this total.
        stats.append("Total Crew Members: ").append(crewRelationships.values().stream().mapToInt(Set::size).sum()).append("\n");
        stats.append("Crew Settings: ").append(crewSettings.size()).append("\n");
        
        // Uses the same due test as onServerTick, so the count matches what the next END tick
        // would process, barring time passing in between.
        long readyToResume = clashAgroMemory.values().stream()
            .filter(data -> data.shouldResumeCombat && System.currentTimeMillis() >= data.clashEndTime)
            .count();
        stats.append("Ready to Resume: ").append(readyToResume).append("\n");
        
        return stats.toString();
    }

    /**
     * Only logs the current config values; it neither reads nor resets the maps.
     */
    public static void initialize() {
        System.out.println("[Clash Agro] Initializing with config values:");
        System.out.println("  Crewmates Can Clash: " + ConquerorsClashConfig.CREWMATES_CAN_CLASH.get());
        System.out.println("  Resume Combat After Clash: " + ConquerorsClashConfig.RESUME_COMBAT_AFTER_CLASH.get());
        System.out.println("  Combat Resume Delay: " + ConquerorsClashConfig.COMBAT_RESUME_DELAY.get() + "s");
        System.out.println("  Crew Clash Suppression: " + ((double) ConquerorsClashConfig.CREW_CLASH_SUPPRESSION.get() * 100) + "%");
    }
}
