package net.mcreator.umpremake.obs.client;

import net.mcreator.umpremake.obs.client.gui.ObservationHakiConfigScreen;
import net.mcreator.umpremake.obs.client.shader.ObservationShaderManager;
import net.mcreator.umpremake.obs.client.shader.ShaderUnlocks;
import net.mcreator.umpremake.obs.handler.ObservationHakiConfig;
import net.mcreator.umpremake.obs.init.ModKeyMappings;
import net.mcreator.umpremake.obs.network.DodgeMessage;
import net.mcreator.umpremake.obs.network.FutureSightMessage;
import net.mcreator.umpremake.obs.network.NetworkHandler;
import net.mcreator.umpremake.obs.network.ToggleVisionMessage;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Client-only handler on the Forge bus that turns key presses into server messages and keeps the
 * vision shader in step with the vision effect each tick.
 */
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class KeybindHandler {

    /**
     * Last-accepted press time per key in wall-clock milliseconds; zero lets the first press
     * through at once.
     */
    private static long lastDodgeMs           = 0;
    private static long lastVisionMs          = 0;
    private static long lastFutureSightMs     = 0;
    private static long lastConfigMs          = 0;
    private static final long DEBOUNCE_MS     = 100;

    /**
     * Vision state seen on the previous tick, so shader changes happen only on a gain or a loss.
     */
    private static boolean wasVisionActive    = false;

    private static final ResourceLocation VISION_MODE_ID =
            new ResourceLocation("umpremake", "vision_mode");

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null) return;
        // Keys are ignored while any screen is open, so typing in chat or a menu triggers nothing.
        if (mc.f_91080_ != null) return;

        long now = System.currentTimeMillis();

        // DODGE
        KeyMapping dodgeKey = ModKeyMappings.KEY_DODGE;
        // The configured cooldown is in ticks and is floored at 3, so a config value of 0 or less
        // still gives a real gap.
        int configuredCooldown = Math.max(3, ObservationHakiConfig.getDodgeCooldown()); // min 3 ticks
        // Ticks become milliseconds at 50 ms per tick; the 3-tick floor gives 150 ms, and a value
        // of 20 gives 1000 ms.
        int dodgeCooldownMs = configuredCooldown * 50;
        if (dodgeKey != null && dodgeKey.m_90859_() && now - lastDodgeMs > dodgeCooldownMs) {
            // The cooldown timer restarts on every accepted press, even when no dodge is sent
            // because vision mode is absent.
            lastDodgeMs = now;
            // Looked up by id on each press, and may be null if the effect is not registered.
            MobEffect vision = ForgeRegistries.MOB_EFFECTS.getValue(VISION_MODE_ID);
            // Without vision mode the rest of this key event is skipped
            if (vision == null || !mc.f_91074_.m_21023_(vision)) return;
            // Direction is built from the held movement keys; opposite keys cancel to 0, and
            // diagonals give components of plus or minus 1 that are not normalised.
            double jx = 0, jz = 0;
            if (mc.f_91066_.f_92086_.m_90857_()) jx -= 1;
            if (mc.f_91066_.f_92088_.m_90857_()) jx += 1;
            if (mc.f_91066_.f_92085_.m_90857_()) jz -= 1;
            if (mc.f_91066_.f_92087_.m_90857_()) jz += 1;
            boolean sneaking = mc.f_91066_.f_92090_.m_90857_();
            // Only the key input is sent; the server decides what the dodge does.
            NetworkHandler.CHANNEL.sendToServer(new DodgeMessage(jx, jz, sneaking));
        }

        // VISION TOGGLE
        KeyMapping visionKey = ModKeyMappings.KEY_TOGGLE_VISION;
        // Later keys are still checked after a dodge is sent, but a dodge press without vision
        // returns before reaching them.
        if (visionKey != null && visionKey.m_90859_() && now - lastVisionMs > DEBOUNCE_MS) {
            lastVisionMs = now;
            NetworkHandler.CHANNEL.sendToServer(new ToggleVisionMessage());
        }

        // FUTURE SIGHT
        KeyMapping futureSightKey = ModKeyMappings.KEY_FUTURE_SIGHT;
        if (futureSightKey != null && futureSightKey.m_90859_() && now - lastFutureSightMs > DEBOUNCE_MS) {
            lastFutureSightMs = now;
            NetworkHandler.CHANNEL.sendToServer(new FutureSightMessage());
        }

        // CONFIG GUI
        KeyMapping configKey = ModKeyMappings.KEY_CONFIG;
        if (configKey != null && configKey.m_90859_() && now - lastConfigMs > DEBOUNCE_MS) {
            lastConfigMs = now;
            // Opening the screen here makes later presses return early at the screen check until
            // it closes.
            mc.m_91152_(new ObservationHakiConfigScreen());
        }
    }

    // Tick-driven shader sync only
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, at the end phase only, so the shader manager is not updated twice.
        if (event.phase != TickEvent.Phase.END) return;

        // The manager update runs before the sync, so the sync acts on the state it just updated.
        ObservationShaderManager.update();
        syncShaderWithEffects();
    }

    /**
     * Per-tick check: did we just get / lose the vision effect?
     * The shader is (re)chosen only when the effect is gained or lost; while the
     * effect is absent, any remaining vision shader is cleared.
     */
    private static void syncShaderWithEffects() {
        Minecraft mc = Minecraft.m_91087_();
        // No player means no world yet; the previous vision state is left unchanged.
        if (mc.f_91074_ == null) return;

        MobEffect vision = ForgeRegistries.MOB_EFFECTS.getValue(VISION_MODE_ID);
        boolean hasVisionNow = vision != null && mc.f_91074_.m_21023_(vision);

        // Edge: effect gained or removed — (de)activate shader
        if (hasVisionNow != wasVisionActive) {
            applyVisionShader(hasVisionNow);
        }
        // Always stored, so a change is acted on only once.
        wasVisionActive = hasVisionNow;

        // Guard: effect gone but a vision shader is still running — clear it
        if (!hasVisionNow && ObservationShaderManager.isVisionShaderActive()) {
            ObservationShaderManager.deactivateVision();
        }
    }

    /**
     * Called only on the rising/falling edge of the vision effect (not every tick).
     * Decides which shader (if any) to activate based on the GUI selection.
     */
    private static void applyVisionShader(boolean hasVisionNow) {
        if (!hasVisionNow) {
            ObservationShaderManager.deactivateVision();
            return;
        }

        // A style change made while the effect is already active takes effect only on the next
        // gain.
        int style = ObservationHakiConfigScreen.getVisionStyle();

        if (style == 4) {
            // NONE selected — ensure no vision shader is running
            ObservationShaderManager.deactivateVision();
            return;
        }

        ObservationShaderManager.ShaderType shaderToActivate = resolveVisionShader(style);

        if (shaderToActivate != null) {
            // A start value of 0 is passed on each activation.
            ObservationShaderManager.activateShader(shaderToActivate, 0L);
        } else {
            // Style not yet unlocked — clear any leftover shader
            ObservationShaderManager.deactivateVision();
        }
    }

    /**
     * Maps a style index (0-4) to the appropriate ShaderType, respecting unlock gates.
     * Returns null for NONE (style==4) or if the required tier is not yet unlocked.
     *
     * Style index convention:
     *   0 = AUTO          → highestUnlocked()
     *   1 = Basic         → VISION_BASIC        (requires hasBasic())
     *   2 = Intermediate  → VISION_INTERMEDIATE (requires hasIntermediate())
     *   3 = Expert        → VISION_EXPERT       (requires hasExpert())
     *   4 = None          → null (no shader)
     */
    private static ObservationShaderManager.ShaderType resolveVisionShader(int style) {
        return switch (style) {
            case 0 -> ShaderUnlocks.highestUnlocked();
            case 1 -> ShaderUnlocks.hasBasic()
                    ? ObservationShaderManager.ShaderType.VISION_BASIC : null;
            case 2 -> ShaderUnlocks.hasIntermediate()
                    ? ObservationShaderManager.ShaderType.VISION_INTERMEDIATE : null;
            case 3 -> ShaderUnlocks.hasExpert()
                    ? ObservationShaderManager.ShaderType.VISION_EXPERT : null;
            case 4 -> null; // NONE — no shader at all
            // Any index outside 0 to 4 falls back to the same result as AUTO.
            default -> ShaderUnlocks.highestUnlocked();
        };
    }
}
