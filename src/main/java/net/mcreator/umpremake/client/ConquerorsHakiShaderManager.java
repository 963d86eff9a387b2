package net.mcreator.umpremake.client;

import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Gestionnaire de shaders pour Conqueror's Haki
 * Applique le shader manga/sketch pendant la durée demandée
 */
@OnlyIn(Dist.CLIENT)
public class ConquerorsHakiShaderManager {

    /**
     * All state is static, so only one Conqueror's Haki shader can run at a time; a new call
     * replaces the running one.
     */
    private static boolean shaderActive = false;
    private static int shaderTicks = 0;
    private static int shaderDuration = 0;
    private static ResourceLocation currentShader = null;
    private static float intensity = 1.0f;
    private static float pulseSpeed = 0.1f;
    private static float pulseOffset = 0;

    /**
     * Applique le shader Conqueror's Haki
     */
    public static void applyConquerorsShader(int durationTicks) {
        Minecraft mc = Minecraft.m_91087_();
        
        // Protection contre null
        if (mc == null || mc.f_91063_ == null) {
            System.err.println("[Conqueror's Haki] Minecraft instance not ready");
            return;
        }
        
        // Exécuter sur le thread du jeu si nécessaire
        if (!mc.m_18695_()) {
            mc.execute(() -> applyConquerorsShader(durationTicks));
            return;
        }

        // Shader manga/sketch pour Conqueror's Haki
        ResourceLocation shaderLocation = new ResourceLocation("umpremake", "shaders/post/conquerors_haki.json");
        
        try {
            // Ignorer les durées trop courtes
            if (durationTicks < 5) {
                System.out.println("[Conqueror's Haki] Duration too short: " + durationTicks + " ticks");
                return;
            }
            
            // Supprimer shader précédent si existant
            if (shaderActive) {
                mc.f_91063_.m_109086_();
                System.out.println("[Conqueror's Haki] Previous shader removed");
            }
            
            // Appliquer le nouveau shader
            mc.f_91063_.m_109128_(shaderLocation);
            shaderActive = true;
            shaderTicks = 0;
            shaderDuration = durationTicks;
            currentShader = shaderLocation;
            intensity = 1.0f;
            // A random phase and speed, 0.15 to 0.25 per tick, keep successive activations from
            // pulsing in step.
            pulseOffset = (float)(Math.random() * Math.PI * 2);
            pulseSpeed = 0.15f + (float)(Math.random() * 0.1);
            
            // Ticks are shown as seconds at 20 ticks per second, e.g. 60 ticks prints 3.0 seconds.
            System.out.println("[Conqueror's Haki] Manga shader applied for " + (durationTicks / 20.0) + " seconds");
            
            // Son d'activation (via SoundEvent enregistré)
            if (mc.f_91074_ != null) {
                // A sound failure is swallowed so it cannot undo the shader that was just applied.
                try {
                    mc.f_91074_.m_5496_(
                        umpremakeSoundEvents.OBSERVATION_HAKI_ACTIVATE.get(), 
                        1.2f, 0.5f);
                } catch (Exception e) {
                    // Pas de son, continue quand même
                }
            }
            
        } catch (Exception e) {
            System.err.println("[Conqueror's Haki] Failed to load shader: " + e.getMessage());
            e.printStackTrace();
            // A failed load leaves the manager inactive, so update() will not count down a shader
            // that never started.
            shaderActive = false;
        }
    }

    /**
     * Met à jour le timer et l'intensité du shader
     * Appelé chaque tick côté client
     */
    public static void update() {
        // Must be called once per client tick; the duration is counted in these calls, not wall
        // time.
        if (!shaderActive) return;

        shaderTicks++;
        
        // Animation pulsante du shader
        pulseOffset += pulseSpeed;
        // Intensity stays between 0.6 and 1.0, centred on 0.8 with a 0.2 swing.
        intensity = 0.8f + 0.2f * (float)Math.sin(pulseOffset * 0.5f);
        
        // Debug: afficher progression du timer toutes les secondes
        if (shaderTicks % 20 == 0) {
            // Integer division truncates, so 39 remaining ticks prints 1s.
            int remainingSeconds = (shaderDuration - shaderTicks) / 20;
            System.out.println("[Conqueror's Haki] Remaining: " + remainingSeconds + "s (" + (shaderDuration - shaderTicks) + " ticks)");
        }
        
        // Supprimer le shader après la durée
        if (shaderTicks >= shaderDuration) {
            System.out.println("[Conqueror's Haki] Duration expired, removing shader");
            removeShader();
        }
    }

    /**
     * Supprime le shader actif
     */
    public static void removeShader() {
        // Does nothing when no shader is active, so repeated calls are harmless.
        if (!shaderActive) return;
        
        Minecraft mc = Minecraft.m_91087_();
        
        // Protection contre null
        if (mc == null || mc.f_91063_ == null) {
            return;
        }
        
        // Off the game thread the removal is queued, and the state is reset only when that queued
        // call runs.
        if (!mc.m_18695_()) {
            mc.execute(() -> removeShader());
            return;
        }

        try {
            mc.f_91063_.m_109086_();
            System.out.println("[Conqueror's Haki] Shader removed successfully");
        } catch (Exception e) {
            System.err.println("[Conqueror's Haki] Error removing shader: " + e.getMessage());
        }

        // Réinitialiser toutes les variables
        shaderActive = false;
        shaderTicks = 0;
        shaderDuration = 0;
        currentShader = null;
        intensity = 1.0f;
    }

    // ===== GETTERS =====
    
    public static boolean isShaderActive() {
        return shaderActive;
    }

    public static int getRemainingTicks() {
        // Clamped at zero so callers never see a negative count once the duration has passed.
        return Math.max(0, shaderDuration - shaderTicks);
    }

    public static float getRemainingSeconds() {
        return getRemainingTicks() / 20.0f;
    }

    public static float getShaderIntensity() {
        return intensity;
    }
    
    /**
     * Force la suppression du shader (nettoyage complet)
     */
    public static void forceCleanup() {
        // Unlike removeShader(), this resets state first and never checks the thread or whether a
        // shader is active.
        shaderActive = false;
        shaderTicks = 0;
        shaderDuration = 0;
        currentShader = null;
        intensity = 1.0f;
        
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91063_ != null) {
            try {
                mc.f_91063_.m_109086_();
            } catch (Exception e) {
                // Ignore
            }
        }
    }
}
