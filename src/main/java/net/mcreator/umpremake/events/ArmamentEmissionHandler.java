/*
 * Runs the emission mode layered on Armament Haki, with per-player state kept in two static maps
 * keyed by UUID. Callers first use toggleEmissionMode, which checks an advancement, the haki level
 * and an active Armament effect before flipping the mode. The server tick handler then counts
 * active ticks, charges a periodic cost and switches the mode off on limits. While the mode is on,
 * hurt events scale the player's damage and performShockwave can release an area attack on a
 * cooldown. Every state change is broadcast with EmissionSyncPacket, and logout clears both maps.
 */
package net.mcreator.umpremake.events;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.minepiece.procedures.GainHakiEXPProcedure;
import net.mcreator.minepiecevisuals.entity.ArmamentImpactEntity;
import net.mcreator.umpremake.advancement.ArmamentAdvancementHandler;
import net.mcreator.umpremake.network.EmissionSyncPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handler for Armament Haki Emission System
 * Emission mode amplifies Armament Haki significantly
 * Damage is multiplied by 1.3 plus 0.3 per emission level (1-3)
 * Shockwave is an AoE attack around the player
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class ArmamentEmissionHandler {
    
    /**
     * Holds the wall-clock time in milliseconds of each player's last successful shockwave. It is
     * concurrent because handlers and packet callers may reach it from different threads.
     */
    private static final Map<UUID, Long> shockwaveCooldowns = new ConcurrentHashMap<>();
    /**
     * Created lazily on the first toggle and kept until logout, even while the mode is off.
     */
    private static final Map<UUID, EmissionModeData> emissionModes = new ConcurrentHashMap<>();
    
    private static class EmissionModeData {
        boolean isActive = false;
        int activeTicks = 0;
        int emissionLevel = 1;
        /**
         * The constructor sets this to the creation time, but the debounce only reads it while the
         * mode is active, so a new entry is never blocked.
         */
        long lastToggleTime = 0;
        
        EmissionModeData() {
            this.lastToggleTime = System.currentTimeMillis();
        }
    }
    
    /**
     * Flips emission mode for the player, using the same requirement checks whether the call turns
     * the mode on or off.
     */
    public static void toggleEmissionMode(Player player) {
        UUID playerId = player.m_20148_();
        EmissionModeData data = emissionModes.computeIfAbsent(playerId, k -> new EmissionModeData());
        
        long currentTime = System.currentTimeMillis();
        // Only switching off is debounced: a second press within 500 ms of the last toggle is
        // ignored. A failed check below does not reset the timer.
        if (data.isActive && currentTime - data.lastToggleTime < 500) {
            return; 
        }
        
        if (!ArmamentAdvancementHandler.hasAdvancement(player, "umpremake:armament/emission_awakening")) {
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12347_, SoundSource.PLAYERS, 0.6f, 1.0f);
            return;
        }
        
        // A haki level under 7 refuses the toggle with the same sound used for the other refusals.
        int level = getArmamentLevel(player);
        if (level < 7) {
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12347_, SoundSource.PLAYERS, 0.6f, 1.0f);
            return;
        }
        
        if (!hasArmamentActive(player)) {
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12347_, SoundSource.PLAYERS, 0.6f, 1.0f);
            return;
        }
        
        // Resetting activeTicks on every toggle restarts both the duration limit and the periodic
        // cost from zero.
        data.isActive = !data.isActive;
        data.lastToggleTime = System.currentTimeMillis();
        data.activeTicks = 0;
        
        // The tier is recomputed on every toggle: levels 7 to 9 give 1, levels 10 to 12 give 2,
        // and level 13 or higher gives 3. A level gained mid-session only takes effect at the next
        // toggle.
        if (level >= 13) {
            data.emissionLevel = 3; // Super Emission
        } else if (level >= 10) {
            data.emissionLevel = 2; // Advanced Emission
        } else {
            data.emissionLevel = 1; // Basic Emission
        }
        
        if (data.isActive) {
            if (player.m_9236_() instanceof ServerLevel serverLevel) {
                spawnEmissionActivationEffect(serverLevel, player, data.emissionLevel);
            }
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 0.8f, 1.2f);
        } else {
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 0.6f, 0.8f);
        }
        
        // Broadcasts the new state to every client, including when the mode turns off.
        PacketHandler.sendToAll(new EmissionSyncPacket(playerId, data.isActive));
    }
    
    private static void spawnEmissionActivationEffect(ServerLevel level, Player player, int emissionLevel) {
    }
    
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.player != null && !net.mcreator.umpremake.util.GameRuleHelper.isArmamentReworkEnabled(event.player)) return;
        // Handling only the END phase makes the counting below run once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) return;
        
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;
        
        UUID playerId = player.m_20148_();
        
        EmissionModeData data = emissionModes.get(playerId);
        // Losing the Armament effect ends emission immediately and skips the rest of this tick.
        if (data != null && data.isActive && !hasArmamentActive(player)) {
            data.isActive = false;
            PacketHandler.sendToAll(new EmissionSyncPacket(playerId, false));
            return;
        }
        
        if (data != null && data.isActive) {
            data.activeTicks++;
            // The aura call runs on every third active tick.
            if (data.activeTicks % 3 == 0 && player.m_9236_() instanceof ServerLevel serverLevel) {
                spawnEmissionAura(serverLevel, player, data.emissionLevel);
            }
            
            // Every 20 ticks, m_36399_ is charged 0.4 per tier, so tier 3 pays 1.2. Emission also
            // ends once m_36324_().m_38702_() reaches 3 or less.
            if (data.activeTicks % 20 == 0) {
                player.m_36399_(0.4f * data.emissionLevel);
                if (player.m_36324_().m_38702_() <= 3) {
                    data.isActive = false;
                    PacketHandler.sendToAll(new EmissionSyncPacket(playerId, false));
                }
            }
            
            // The duration limit shrinks as the tier rises: tier 1 lasts 1200 ticks, tier 2 lasts
            // 600 and tier 3 lasts 400.
            int maxDuration = 1200 / data.emissionLevel;
            if (data.activeTicks >= maxDuration) {
                data.isActive = false;
                PacketHandler.sendToAll(new EmissionSyncPacket(playerId, false));
            }
        }
    }
    
    private static void spawnEmissionAura(ServerLevel level, Player player, int emissionLevel) {
    }
    
    @SubscribeEvent
    public static void onEntityHurt(LivingHurtEvent event) {
        // The game-rule check is made against the entity being hurt, not against the attacker.
        if (event.getEntity() != null && !net.mcreator.umpremake.util.GameRuleHelper.isArmamentReworkEnabled(event.getEntity())) return;
        if (event.getSource().m_7639_() instanceof Player attacker) {
            if (isEmissionModeActive(attacker)) {
                int emissionLevel = getEmissionLevel(attacker);
                // Tier 1 multiplies damage by 1.6, tier 2 by 1.9 and tier 3 by 2.2; for example, a
                // 10-damage hit at tier 2 becomes 19.
                float damageMultiplier = 1.3f + (emissionLevel * 0.3f); 
                event.setAmount(event.getAmount() * damageMultiplier);
                
                LivingEntity target = event.getEntity();
                if (attacker.m_9236_() instanceof ServerLevel serverLevel) {
                    long tNow = System.currentTimeMillis();
                    // The impact's seed mixes the current time with the attacker's UUID hash. Its
                    // direction is the horizontal offset from attacker to target, and its size
                    // grows from 2.1 at tier 1 to 3.1 at tier 3.
                    ArmamentImpactEntity.spawnImpact(serverLevel,
                            target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(),
                            12,
                            1.6f + 0.5f * emissionLevel,
                            0.22f,
                            0,
                            (int) (tNow ^ attacker.m_20148_().hashCode()),
                            target.m_20185_() - attacker.m_20185_(),
                            0.0,
                            target.m_20189_() - attacker.m_20189_());
                    
                    // Strike sound
                    attacker.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12089_, SoundSource.PLAYERS, 0.7f, 1.4f);
                }
                
                GainHakiEXPProcedure.execute(attacker.m_9236_(), attacker, 0.0);
            }
        }
    }
    
    // ===== SHOCKWAVE =====
    
    public static void performShockwave(Player player) {
        // Without active emission the shockwave is refused with a sound, and no cooldown is
        // recorded.
        if (!isEmissionModeActive(player)) {
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12347_, SoundSource.PLAYERS, 0.6f, 1.0f);
            return;
        }
        
        int emissionLevel = getEmissionLevel(player);
        int hakiLevel = getArmamentLevel(player);
        UUID playerId = player.m_20148_();
        
        Long lastUse = shockwaveCooldowns.get(playerId);
        long currentTime = System.currentTimeMillis();
        // The cooldown is 13000 ms at tier 1, 11000 ms at tier 2 and 9000 ms at tier 3.
        long cooldownMs = 15000 - (emissionLevel * 2000);
        
        if (lastUse != null && currentTime - lastUse < cooldownMs) {
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12347_, SoundSource.PLAYERS, 0.5f, 1.2f);
            return;
        }
        
        // The cooldown is stored before the effect runs, so it applies even if the level is not a
        // ServerLevel.
        shockwaveCooldowns.put(playerId, currentTime);
        
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            performEnhancedShockwaveEffect(serverLevel, player, hakiLevel, emissionLevel);
        }
        
        GainHakiEXPProcedure.execute(player.m_9236_(), player, 0.0);
    }
    
    private static void performEnhancedShockwaveEffect(ServerLevel level, Player player, int hakiLevel, int emissionLevel) {
        Vec3 pos = player.m_20182_();
        // The radius is 6 blocks at tier 1, 8 at tier 2 and 10 at tier 3. The impact visual is
        // drawn at 0.45 of this radius.
        double baseShockwaveRadius = 4.0 + (emissionLevel * 2.0);

        spawnEnhancedShockwaveRings(level, pos, baseShockwaveRadius, emissionLevel);
        Vec3 forward = player.m_20154_();
        ArmamentImpactEntity.spawnImpact(level,
                pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_,
                14,
                (float) (baseShockwaveRadius * 0.45),
                0.3f,
                0,
                player.m_20148_().hashCode() ^ (int) System.currentTimeMillis(),
                forward.f_82479_,
                0.0,
                forward.f_82481_);
        
        // Shockwave release sound
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2f + (emissionLevel * 0.1f), 0.5f);

        // The box reaches into its corners beyond the radius, so the distance check below trims
        // the hits to a sphere.
        AABB area = new AABB(pos, pos).m_82400_(baseShockwaveRadius);
        List<Entity> entities = level.m_45933_(player, area);
        
        for (Entity entity : entities) {
            if (!(entity instanceof LivingEntity)) continue;
            LivingEntity livingEntity = (LivingEntity) entity;
            if (livingEntity == player) continue;
            
            double distance = pos.m_82554_(livingEntity.m_20182_());
            if (distance > baseShockwaveRadius) continue;
            
            // Damage and knockback fall off linearly to zero at the edge. For example, at tier 2
            // (radius 8) an entity 4 blocks away gets factor 0.5, so it takes 5 of the base 10
            // damage.
            double factor = 1.0 - (distance / baseShockwaveRadius);
            float baseDamage = 6.0f + (emissionLevel * 2.0f);
            float finalDamage = baseDamage * (float) factor;
            
            livingEntity.m_6469_(player.m_269291_().m_269075_(player), finalDamage);
            
            Vec3 pushDir = livingEntity.m_20182_().m_82546_(pos).m_82541_();
            // The horizontal push is 1.2 times factor times the tier, and the lift is 0.5 times
            // factor; at factor 0.5 and tier 2 that gives a push of 1.2 and a lift of 0.25.
            Vec3 kbVec = pushDir.m_82490_((1.2 * factor) * emissionLevel).m_82520_(0, 0.5 * factor, 0);
            
            livingEntity.m_20256_(livingEntity.m_20184_().m_82549_(kbVec));
            livingEntity.f_19864_ = true;
        }
    }
    
    private static void spawnEnhancedShockwaveRings(ServerLevel level, Vec3 pos, double maxRadius, int emissionLevel) {
        Commands commandDispatcher = level.m_7654_().m_129892_();
        // The command source has permission level 4 and no entity, so the particle commands below
        // can run at the ring position on this server.
        CommandSourceStack commandSource = new CommandSourceStack(CommandSource.f_80164_, pos, Vec2.f_82462_, level, 4, "", Component.m_237113_(""), level.m_7654_(), null).m_81324_();
        
        // Draws 2 + tier evenly spaced rings out to maxRadius, with about ten particles per block
        // of radius. At tier 1 with radius 6, the rings sit at 2, 4 and 6 with 20, 40 and 60
        // points.
        for (int r = 0; r < 2 + emissionLevel; r++) {
            double radius = (maxRadius / (2 + emissionLevel)) * (r + 1);
            int particles = (int)(radius * 10);
            
            for (int i = 0; i < particles; i++) {
                double angle = (Math.PI * 2.0 * i) / particles;
                double x = pos.f_82479_ + (Math.cos(angle) * radius);
                double z = pos.f_82481_ + (Math.sin(angle) * radius);
                double y = pos.f_82480_ + 0.1;
                
                level.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_SHOCKWAVE.get(), x, y, z, 1, 0, 0, 0, 0);
                
                if (i % 2 == 0) {
                    level.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get(), x, y + 0.2, z, 1, 0, 0.05, 0, 0.01);
                }
                
                if (i % 3 == 0) { 
                    level.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get(), x, y + 0.3, z, 1, 0, 0.08, 0, 0.015);
                }
                
                // Orange dust particles spawned through particle commands
                if (i % 2 == 0) { 
                    // Locale.ROOT makes sure the coordinates are formatted with a dot as the
                    // decimal separator whatever the server's default locale is, so the command
                    // can parse them.
                    commandDispatcher.m_230957_(commandSource, String.format(Locale.ROOT, "particle dust 1.0 0.42 0.05 1.2 %.2f %.2f %.2f 0 0 0 0 1 force", x, y + 0.4, z));
                }
                
                // Tiers 2 and 3 add a larger, paler dust particle at every fourth point.
                if (emissionLevel >= 2 && i % 4 == 0) {
                    commandDispatcher.m_230957_(commandSource, String.format(Locale.ROOT, "particle dust 1.0 0.55 0.1 1.8 %.2f %.2f %.2f 0 0 0 0 1 force", x, y + 0.5, z));
                }
            }
        }
    }
    
    public static boolean isEmissionModeActive(Player player) {
        EmissionModeData data = emissionModes.get(player.m_20148_());
        return data != null && data.isActive;
    }
    
    public static int getEmissionLevel(Player player) {
        EmissionModeData data = emissionModes.get(player.m_20148_());
        // Returns 0 whenever the mode is off, so callers can treat any non-zero value as both
        // active and tier.
        return (data != null && data.isActive) ? data.emissionLevel : 0;
    }
    
    private static int getArmamentLevel(LivingEntity entity) {
        // A player without the attribute counts as level 0, and a fractional attribute value is
        // cut down to a whole number by the cast.
        if (entity.m_21204_().m_22171_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get())) {
            return (int) entity.m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get()).m_22135_();
        }
        return 0;
    }
    
    private static boolean hasArmamentActive(LivingEntity entity) {
        // Returns false when either the registry object or the effect it resolves to is null,
        // instead of failing.
        if (MinepieceModMobEffects.ARMAMENT_HAKI == null) return false;
        MobEffect activeEffect = MinepieceModMobEffects.ARMAMENT_HAKI.get();
        if (activeEffect == null) return false;
        return entity.m_21023_(activeEffect);
    }
    
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // When the server-side rule is off, this handler returns at once and the player's entries
        // are not removed.
        if (!net.mcreator.umpremake.util.GameRuleHelper.isArmamentReworkEnabledServer()) return;
        UUID playerId = event.getEntity().m_20148_();
        EmissionModeData data = emissionModes.get(playerId);
        boolean wasActive = data != null && data.isActive;
        emissionModes.remove(playerId);
        shockwaveCooldowns.remove(playerId);
        // A packet is only sent when the mode was on, so clients clear their state without being
        // sent packets that change nothing.
        if (wasActive) {
            PacketHandler.sendToAll(new EmissionSyncPacket(playerId, false));
        }
    }
    
    /**
     * Works from a UUID alone, for callers that do not have a Player object.
     */
    public static boolean isEmissionActive(UUID playerId) {
        EmissionModeData data = emissionModes.get(playerId);
        return data != null && data.isActive;
    }
}
